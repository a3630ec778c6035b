/*
 * Configures the base list screen for promotion scripts (page type 3, at most 20 scripts) and adds
 * batched AI recommendation loading. Setup is intercepted with a number dialog. loadNextPage then
 * requests at most five scripts per call until totalCount2 is reached, passing the template ids
 * saved for the planSource. Finishing and hiding the loading dialog are posted to the UI thread as
 * ScriptsPromotionTask variants.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;
import app.util.DispatchWrapper;

import app.media.seek.DispatchingCallback;

import app.callbacks.ScriptsPromotionTask;
import app.callbacks.ScriptsListActivityBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.platform.PlatformNames;

import app.sync.EventChannel;

import app.common.HttpUtils;
import app.common.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScriptsPromotionActivity extends ScriptsListActivityBase {
    public static final int DEFAULT_FLAG = 0;
    public int loadedCount = 0;
    public final ArrayList pendingItems = new ArrayList();
    public final ArrayList loadedItems = new ArrayList();
    public int totalCount2;
    public EventChannel loadingDialog;
    public String templateIds = "";
    public ExecutorService executor2;


    @Override
    public final void initViews() {
        super.initViews();
        // A single-thread executor is created for each screen and shut down in onDestroy. Template
        // ids come from private preferences under a key built from "promotion" and planSource, and
        // default to empty.
        executor2 = Executors.newSingleThreadExecutor();
        String key = AppUtils.buildTemplateKey("promotion", planSource);
        SharedPreferences preferences = getSharedPreferences("template_ids_storage", Context.MODE_PRIVATE);
        templateIds = preferences.getString(key, "");
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_scripts_promotion;
    }

    @Override
    public final String getDefaultTitle() {
        return "优惠促销话术";
    }

    @Override
    public final int getPageType() {
        return 3;
    }


    @Override
    public final int getMaxScriptCount() {
        return 20;
    }

    @Override
    public final boolean shouldBlockSetup() {
        // Returns true on every call after opening the dialog, which passes 5 and routes its
        // result through DispatchingCallback code 16.
        AppUtils.showEditNumberDialog(this, 5, new DispatchingCallback(16, this));
        return true;
    }


    public final void loadNextPage() {
        // The batch size is the smaller of 5 and what is left; for example, totalCount2 12 with 10
        // loaded requests 2. At zero or below, no request is sent: the method waits 300 ms, hides
        // loading and posts task 2.
        int remain = totalCount2 - loadedCount;
        int need = 5;
        int size;
        if (remain > need) {
            size = need;
        } else {
            size = remain;
        }
        if (size <= 0) {
            AppUtils.sleepInBackground(300L);
            hideLoading();
            runOnUiThread(new ScriptsPromotionTask(this, 2));
            return;
        }

        String platformIdentifier = planSource;
        // Appointment platforms use category 122 and all others use 121; templateIds is inserted
        // into the query exactly as stored.
        int categoryId = PlatformNames.appointmentPlatforms.contains(platformIdentifier) ? 122 : 121;

        String endpoint = String.format("%s/%d/3?availableTemplateIds=%s&count=%d", "/api/c/scheme/listRecommendScript", categoryId, templateIds, size);
        HttpUtils.postJson(endpoint, "", new DispatchWrapper(27, this));
    }

    public final void hideLoading() {
        runOnUiThread(new ScriptsPromotionTask(this, DEFAULT_FLAG));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 reloads the list.
        if (requestCode == 200) {
            refreshList();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        hideLoading();
        ExecutorService service = executor2;
        // Shutdown runs only if the executor exists and is not already shut down; hideLoading runs
        // both before and after it.
        if (service != null && !service.isShutdown()) {
            executor2.shutdown();
        }
        hideLoading();
    }
}
