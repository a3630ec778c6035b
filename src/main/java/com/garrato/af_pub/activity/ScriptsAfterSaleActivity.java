/*
 * Configures the shared script-list screen for after-sale scripts: its layout, a cap of 20
 * scripts, a default title and page type 4.
 */
package com.garrato.af_pub.activity;

import app.callbacks.ScriptsListActivityBase;

import com.garrato.af_pub.R;

public class ScriptsAfterSaleActivity extends ScriptsListActivityBase {

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_scripts_after_sale;
    }

    @Override
    public final int getMaxScriptCount() {
        return 20;
    }

    @Override
    public final String getDefaultTitle() {
        return "售后话术";
    }

    @Override
    public final int getPageType() {
        return 4;
    }


}
