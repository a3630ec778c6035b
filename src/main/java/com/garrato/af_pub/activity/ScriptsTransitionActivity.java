/*
 * Supplies the base script-list class with the opening and warm-up screen's title, page type 1, a
 * cap of 20 scripts and its layout.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;
import app.callbacks.ScriptsListActivityBase;

public class ScriptsTransitionActivity extends ScriptsListActivityBase {
    @Override
    public final String getDefaultTitle() {
        return "开场与暖场话术";
    }

    @Override
    public final int getPageType() {
        return 1;
    }

    @Override
    public final int getMaxScriptCount() {
        return 20;
    }
    @Override
    public final int getLayoutResId() {
        return R.layout.activity_scripts_transition;
    }
}
