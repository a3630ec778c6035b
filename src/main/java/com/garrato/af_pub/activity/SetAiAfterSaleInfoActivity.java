/*
 * Collects a plan's after-sale details and requests AI-generated after-sale scripts in batches.
 * The platform id from the Intent picks one of two forms. Appointment platforms show a reservation
 * choice and a validity period, and policy platforms show a policy text field; each is prefilled
 * from per-plan JSON kept in private preferences. Pressing generate validates the active field and
 * hands it to AfterSaleSubmitCallback. loadNextPage then requests at most five scripts per call
 * until totalCount is reached, sending the form values with the stored template ids.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;
import androidx.core.view.ViewCompat;
import app.text.StringUtils;

import app.callbacks.AfterSaleInfoTask;
import app.callbacks.AfterSaleSubmitCallback;
import app.callbacks.AfterSaleScriptsCallback;
import app.callbacks.MultiTypeHandler;
import app.callbacks.VoiceInputActivityBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.gson.JsonObject;

import listeners.TipsClickListener;

import app.platform.PlatformNames;

import app.sync.EventChannel;

import app.common.HttpUtils;
import app.common.Logger;
import app.common.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAiAfterSaleInfoActivity extends VoiceInputActivityBase implements View.OnClickListener {
    public static final int DEFAULT_FLAG =0;

    public String platformId;
    public String planId;
    public String pageType;
    //抖音信息
    public AppCompatRadioButton reservationYesButton;
    public AppCompatRadioButton reservationNoButton;
    public String reservationStatus;
    public EditText validityInput;

    //托管信息
    public LinearLayout policyLayout;
    public EditText policyInput;

    public LinearLayout reservationLayout;
    public ExecutorService executor;

    public EventChannel loadingDialog;

    public String templateIds = "";
    public int totalCount;
    public final ArrayList pendingItems = new ArrayList<>();
    public final ArrayList loadedItems = new ArrayList<>();
    public int loadedCount = 0;

    public final void loadNextPage() {
        // The size is the smaller of 5 and totalCount - loadedCount; for example, 7 left gives 5
        // and 3 left gives 3. At zero or below the method waits 300 ms, hides loading and posts
        // task 4 instead of requesting.
        int remain = totalCount - loadedCount;
        int need = 5;
        int size = (remain > need) ? need : remain;
        if (size <= 0) {
            AppUtils.sleepInBackground(300L);

            hideLoading();
            runOnUiThread(new AfterSaleInfoTask(this, 4));
            return;
        }

        String platformIdentifier = platformId;
        // Appointment platforms are checked first and send reservationStatus, the validity text
        // and templateIds in the query with an empty body and callback mode 0. Policy platforms
        // send a JSON body with the trimmed policy and callback mode 1, and any other platform
        // sends nothing.
        if (PlatformNames.appointmentPlatforms.contains(platformIdentifier)) {
            String aiUrl = String.format("%s/120/4?appointmentStatus=%s&validityPeriod=%s&availableTemplateIds=%s&count=%d",
                    "/api/c/scheme/listRecommendScript", reservationStatus, validityInput.getText(), templateIds, size);
            HttpUtils.postJson(aiUrl, "", new AfterSaleScriptsCallback(this, 0));

        } else {
            String platformIdentifier2 = platformId;
            if (PlatformNames.policyPlatforms.contains(platformIdentifier2)) {
                JsonObject param = new JsonObject();
                param.addProperty("categoryId", 121);
                param.addProperty("scriptType", 4);
                param.addProperty("availableTemplateIds", templateIds);
                param.addProperty("policy", policyInput.getText().toString().trim());
                param.addProperty("count", size);
                HttpUtils.postJson("/api/c/script/aftersale", param.toString(), new AfterSaleScriptsCallback(this, 1));
            }
        }
    }

    public final void hideLoading() {
        runOnUiThread(new AfterSaleInfoTask(this, 2));

    }

    @Override
    public void onClick(View v) {
        // An empty required field posts task 0 (validity) or task 1 (policy) and stops. A platform
        // in neither group only gets a toast without returning, so, not being a policy platform,
        // it continues to the validity check below.
        if (v.getId() == R.id.btn_generate) {
            String platformIdentifier = platformId;
            if (PlatformNames.appointmentPlatforms.contains(platformIdentifier)) {
                if (TextUtils.isEmpty(validityInput.getText())) {
                    runOnUiThread(new AfterSaleInfoTask(this, 0));
                    return;
                }
            } else {
                String platformIdentifier2 = platformId;
                if (PlatformNames.policyPlatforms.contains(platformIdentifier2)) {
                    if (TextUtils.isEmpty(policyInput.getText())) {
                        runOnUiThread(new AfterSaleInfoTask(this, 1));
                        return;
                    }
                } else {
                    Toast.makeText(this, "错误的平台类型", Toast.LENGTH_SHORT).show();
                }
            }

            String platformIdentifier2 = platformId;
            // Policy platforms submit the policy text and every other platform submits the
            // validity text, each through checkTextInput with AfterSaleSubmitCallback.
            if (PlatformNames.policyPlatforms.contains(platformIdentifier2)) {
                AppUtils.checkTextInput(this, StringUtils.getText(policyInput), policyInput, new AfterSaleSubmitCallback(this));
            } else {
                AppUtils.checkTextInput(this, StringUtils.getText(validityInput), validityInput, new AfterSaleSubmitCallback(this));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ai_after_sale_info);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.after_sale_root), new MultiTypeHandler(8));
        Intent intent = getIntent();
        platformId = intent.getStringExtra("platformId");
        planId = intent.getStringExtra("planId");
        pageType = intent.getStringExtra("pageType");
        policyInput = findViewById(R.id.et_after_sale_policy);
        validityInput = findViewById(R.id.et_validity_period);

        reservationLayout = findViewById(R.id.ll_reservation);
        policyLayout = findViewById(R.id.ll_after_sale_policy);

        reservationYesButton = findViewById(R.id.rb_reservation_yes);
        reservationNoButton = findViewById(R.id.rb_reservation_no);

        findViewById(R.id.btn_generate).setOnClickListener(this);


        findViewById(R.id.iv_after_sale_tips).setOnClickListener(new TipsClickListener(8, this));
        findViewById(R.id.btn_after_sale_hidden).setVisibility(View.GONE);


        String planId = this.planId;
        // The stored data is one JSON object keyed by plan id. Each entry's needReservation,
        // validityDay and afterSalePolicy are read into indices 0, 1 and 2, and an unknown plan
        // gives three empty strings.
        SharedPreferences preferences = getSharedPreferences("afterSaleInfo", Context.MODE_PRIVATE);
        String json = preferences.getString("data", "{}");
        String[] afterSaleInfo;
        try {
            JSONObject allPlans = new JSONObject(json);
            if (allPlans.has(planId)) {
                JSONObject plan = allPlans.getJSONObject(planId);
                afterSaleInfo = new String[]{plan.getString("needReservation"), plan.getString("validityDay"), plan.getString("afterSalePolicy")};
            } else {
                afterSaleInfo = new String[]{"", "", ""};
            }
        } catch (JSONException e) {
            // getString also throws when an entry lacks any of the three fields, so a partial
            // entry, like unparsable JSON, falls back to all empty values.
            Logger.errorWithThrowable("AfterSalePrefManager", "Error getting after sale info.", e);
            afterSaleInfo = new String[]{"", "", ""};
        }

        String platformIdentifier = platformId;
        // Only the section for the platform's group is made visible here. Policy platforms are
        // checked first, and this code shows no section for a platform in neither group.
        if (PlatformNames.policyPlatforms.contains(platformIdentifier)) {
            String statusId = afterSaleInfo[2];
            policyLayout.setVisibility(View.VISIBLE);
            policyInput.setText(statusId);

        } else {
            String platformIdentifier2 = platformId;
            if (PlatformNames.appointmentPlatforms.contains(platformIdentifier2)) {
                reservationStatus = afterSaleInfo[0];
                String endDate = afterSaleInfo[1];
                reservationLayout.setVisibility(View.VISIBLE);

                validityInput.setText(endDate);
                // Only "1" selects yes; any other stored value, including an empty one, selects
                // no.
                if ("1".equals(reservationStatus)) {
                    reservationYesButton.setChecked(true);
                } else {
                    reservationNoButton.setChecked(true);
                }
            }
        }

        // The executor and the template ids are set up last; the ids are stored under a key built
        // from "after_sale" and platformId.
        executor = Executors.newSingleThreadExecutor();
        String key = AppUtils.buildTemplateKey("after_sale", platformId);
        SharedPreferences preferences2 = getSharedPreferences("template_ids_storage", Context.MODE_PRIVATE);
        templateIds = preferences2.getString(key, "");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ExecutorService service = executor;
        // The executor is shut down only if it exists and is not already shut down, and any
        // loading dialog is then hidden.
        if (service != null && !service.isShutdown()) {
            executor.shutdown();
        }
        hideLoading();
    }

}
