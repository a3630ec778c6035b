/*
 * Stores four lists of thank-you scripts, split by whether a script uses the audience name and
 * whether it answers a gift or a like. Each add method passes the current list and the new scripts
 * to AppUtils.appendAll and stores the list it returns, so a list can start out null and is
 * reassigned on every add. Getters return arrays built with AppUtils.listToArray, and the apply
 * flags come from BasicInteraction.
 */
package com.garrato.af_pub.plans.Interactions;

import app.common.AppUtils;

import java.util.List;

public class ThankfulInteraction extends BasicInteraction {
    /**
     * Starts null; only addWithAudienceNameGiftScripts assigns it.
     */
    private List<String> withAudienceNameGiftScripts;
    private List<String> withAudienceNameLikeScripts;
    private List<String> withoutAudienceNameGiftScripts;
    private List<String> withoutAudienceNameLikeScripts;

    public final void addWithAudienceNameGiftScripts(String[] scripts) {
        withAudienceNameGiftScripts = AppUtils.appendAll(withAudienceNameGiftScripts, scripts);
        getWithAudienceNameGiftScripts();
    }

    public final void addWithAudienceNameLikeScripts(String[] scripts) {
        withAudienceNameLikeScripts = AppUtils.appendAll(withAudienceNameLikeScripts, scripts);
        getWithAudienceNameLikeScripts();
    }

    public final void addWithoutAudienceNameGiftScripts(String[] scripts) {
        withoutAudienceNameGiftScripts = AppUtils.appendAll(withoutAudienceNameGiftScripts, scripts);
        getWithoutAudienceNameGiftScripts();
    }

    public final void addWithoutAudienceNameLikeScripts(String[] scripts) {
        withoutAudienceNameLikeScripts = AppUtils.appendAll(withoutAudienceNameLikeScripts, scripts);
        getWithoutAudienceNameLikeScripts();
    }

    public final String[] getWithAudienceNameGiftScripts() {
        return AppUtils.listToArray(withAudienceNameGiftScripts);
    }

    public final String[] getWithAudienceNameLikeScripts() {
        return AppUtils.listToArray(withAudienceNameLikeScripts);
    }

    public final String[] getWithoutAudienceNameGiftScripts() {
        return AppUtils.listToArray(withoutAudienceNameGiftScripts);
    }

    public final String[] getWithoutAudienceNameLikeScripts() {
        return AppUtils.listToArray(withoutAudienceNameLikeScripts);
    }
}
