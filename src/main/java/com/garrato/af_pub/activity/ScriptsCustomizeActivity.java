/*
 * Supplies the base script-list class with the custom-scripts screen's title, page type 999, a cap
 * of 20 scripts and its layout, and overrides nothing else.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;
import app.callbacks.ScriptsListActivityBase;

public class ScriptsCustomizeActivity extends ScriptsListActivityBase {


    @Override
    public final String getDefaultTitle() {
        return "自定义话术";
    }

    @Override
    public final int getPageType() {
        return 999; // 自定义分类
    }

    @Override
    public final int getMaxScriptCount() {
        return 20;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_scripts_customize;
    }

}
