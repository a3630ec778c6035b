/*
 * Holds welcome scripts in two lists, one for scripts that use the audience name and one for those
 * that do not, next to the inherited apply flags. Each add reassigns a list to what
 * AppUtils.appendAll returns for the old list and the new array, and each read converts a list
 * with AppUtils.listToArray.
 */
package com.garrato.af_pub.plans.Interactions;

import app.common.AppUtils;

import java.util.List;

public class WelcomeInteraction extends BasicInteraction {
    private List<String> withAudienceNameWelcomeScripts;
    private List<String> withoutAudienceNameWelcomeScripts;

    public final void addWithAudienceNameWelcomeScripts(String[] scripts) {
        withAudienceNameWelcomeScripts = AppUtils.appendAll(withAudienceNameWelcomeScripts, scripts);
        getWithAudienceNameWelcomeScripts();
    }

    public final void addWithoutAudienceNameWelcomeScripts(String[] scripts) {
        withoutAudienceNameWelcomeScripts = AppUtils.appendAll(withoutAudienceNameWelcomeScripts, scripts);
        getWithoutAudienceNameWelcomeScripts();
    }

    public final String[] getWithAudienceNameWelcomeScripts() {
        return AppUtils.listToArray(withAudienceNameWelcomeScripts);
    }

    public final String[] getWithoutAudienceNameWelcomeScripts() {
        return AppUtils.listToArray(withoutAudienceNameWelcomeScripts);
    }
}
