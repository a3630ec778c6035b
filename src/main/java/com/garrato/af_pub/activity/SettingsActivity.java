/*
 * Runs the settings screen: a list of entry rows that each open another screen, a web page, data
 * export or feedback. onCreate builds the rows through setupEntryRow, wires the logout tips views
 * and the version and document rows to helper listeners, creates a single-thread executor, then
 * calls refreshData. refreshData and onResume both hand work to that executor, so it must exist
 * before either runs. onResume recounts store templates, product templates and customize items
 * into the count fields and redraws their rows. onClick reads those counts, so a row with zero
 * items shows a toast instead of opening its screen.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import app.callbacks.SettingsActionRunnable;
import app.callbacks.SettingsLogoutHandler;
import app.callbacks.SettingsClickListener;
import app.callbacks.LogExportListener;
import app.callbacks.MultiTypeHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.backup.ActivityHost;
import app.backup.SettingsFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrato.af_pub.R;
import com.garrato.af_pub.utils.StoreTempManager;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import base.BaseActivity;

import app.common.AppUtils;
import app.common.Logger;
import app.common.TemplateStore;
import app.common.UpgradeManager;

import dataexport.DataExportLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
public class SettingsActivity extends BaseActivity implements View.OnClickListener, ActivityHost {
    /**
     * Last toast shown by confirmWithToast, kept so the next one can cancel it and so onDestroy
     * can cancel it.
     */
    public Toast toast;
    /**
     * Count shown on the stream record row; onClick opens the records screen only while it is
     * non-zero.
     */
    public int streamRecordCount;
    public int productTempCount;
    public UpgradeManager upgradeInstaller;
    /**
     * Single-thread executor created in onCreate; every SettingsActionRunnable submitted by this
     * activity runs on it one after another, and onDestroy shuts it down.
     */
    public ExecutorService executor;
    public SimpleParagraphTipsView firstTipsView;
    public SimpleParagraphTipsView secondTipsView;
    /**
     * Set in onResume from the stored template JSON; zero makes onClick toast instead of opening
     * StoreTempActivity.
     */
    public int storeTemplateCount;
    public int customizeInfoCount;

    /**
     * Matches the clicked view's id against each registered row; the four counted rows go through
     * confirmWithToast first, the others open their target straight away.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_stream_record) {
            // For example, with streamRecordCount 0 the user sees the no-record message and no
            // screen opens.
            if (confirmWithToast(streamRecordCount, getString(R.string.you_have_no_stream_record))) {
                Intent intent = new Intent(this, StreamRecordsActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.setting_product_temp) {
            if (confirmWithToast(productTempCount, getString(R.string.you_have_not_product_temp))) {
                Intent intent = new Intent(this, ProductTempActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.setting_customize_info) {
            if (confirmWithToast(customizeInfoCount, getString(R.string.you_have_not_customize_info))) {
                Intent intent = new Intent(this, CustomizeInfoActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.setting_store_temp) {
            if (confirmWithToast(storeTemplateCount, getString(R.string.you_have_not_store_template))) {
                Intent intent = new Intent(this, StoreTempActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.detect_device) {
            Intent intent = new Intent(this, DeviceCheckActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.app_document) {
            String webPageTitle = getString(R.string.app_doc_link_str);
            // Both web rows open the same OpenWebPageActivity and differ only in the title and URL
            // extras.
            String webPageUrl = "https://docs.example/docx/app-guide";
            Intent intent = new Intent(this, OpenWebPageActivity.class);
            intent.putExtra("pageTitle", webPageTitle);
            intent.putExtra("pageUrl", webPageUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.privacy_policy) {
            String webPageTitle = getString(R.string.app_privacy_link_str);
            String webPageUrl = "https://company.example/privacy-policy.html";
            Intent intent = new Intent(this, OpenWebPageActivity.class);
            intent.putExtra("pageTitle", webPageTitle);
            intent.putExtra("pageUrl", webPageUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.export_data) {
            // The count passed here is the literal 0, so confirmWithToast takes its toast branch.
            if (confirmWithToast(0, getString(R.string.data_backup))) {
                DataExportLauncher.launch(this, 8, null);
            }
        } else if (v.getId() == R.id.feedback_container) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true when itemCount is non-zero; on zero it cancels any toast still on screen, so
     * rapid taps do not queue messages, shows msg and returns false.
     */
    public final Boolean confirmWithToast(int itemCount, String msg) {
        if (itemCount == 0) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_SHORT);
            toast.show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        View root = findViewById(R.id.main);
        // Insets handling is delegated to MultiTypeHandler with the selector 12; the other
        // activities below pass their own values.
        ViewCompat.setOnApplyWindowInsetsListener(root, new MultiTypeHandler(12));

        findViewById(R.id.setting_stream_record).setOnClickListener(this);
        // The count is formatted into full-width parentheses, so a count of 3 shows as "（3）";
        // DefaultLocale is suppressed at class level because these String.format calls take no
        // Locale.
        setupEntryRow(R.id.setting_stream_record, R.drawable.ic_stream_record,
                getString(R.string.setting_stream_record),
                String.format("（%d）", streamRecordCount));

        findViewById(R.id.setting_store_temp).setOnClickListener(this);
        findViewById(R.id.setting_product_temp).setOnClickListener(this);
        findViewById(R.id.setting_customize_info).setOnClickListener(this);
        findViewById(R.id.feedback_container).setOnClickListener(this);
        // onClick handles these rows too.
        findViewById(R.id.detect_device).setOnClickListener(this);
        findViewById(R.id.app_document).setOnClickListener(this);
        findViewById(R.id.export_data).setOnClickListener(this);

        setupEntryRow(R.id.feedback_container, R.drawable.ic_feedback,
                getString(R.string.setting_feedback),
                "");

        firstTipsView = findViewById(R.id.first_logout_tips);
        secondTipsView = findViewById(R.id.second_logout_tips);
        // Both tips views share one handler class, told apart by the second argument 1 or 2.
        firstTipsView.setOnConfirmClickListener(new SettingsLogoutHandler(this, 1));
        secondTipsView.setOnConfirmClickListener(new SettingsLogoutHandler(this, 2));

        View btnPrivacyPolicy = findViewById(R.id.privacy_policy);
        btnPrivacyPolicy.setVisibility(View.VISIBLE);
        btnPrivacyPolicy.setOnClickListener(this);
        setupEntryRow(R.id.privacy_policy, R.drawable.ic_privacy_policy,
                getString(R.string.app_privacy_link_str),
                "");

        View appVersionItem = findViewById(R.id.setting_app_version);
        // Trailing spaces pad the version text inside the content view of the row.
        String appVersionName = "当前版本：" + AppUtils.getAppVersionName(this) + "  ";
        setupEntryRow(R.id.setting_app_version, R.drawable.ic_version,
                getString(R.string.setting_app_version),
                appVersionName);
        // Tap and long press on the version row go to different listeners: SettingsClickListener
        // with 0 on tap, LogExportListener on long press.
        appVersionItem.setOnClickListener(new SettingsClickListener(this, 0));
        appVersionItem.setOnLongClickListener(new LogExportListener(this));

        findViewById(R.id.setting_app_document).setOnClickListener(new SettingsClickListener(this, 1));
        // Created before refreshData, which submits to it; reversing these two lines would hit a
        // null executor.
        executor = Executors.newSingleThreadExecutor();
        refreshData();
    }

    /**
     * With a non-empty token, submits SettingsActionRunnable 0 to the background executor; with an
     * empty token, nothing is submitted and SettingsFragment replaces whatever is in
     * fragment_container. getToken's result is dereferenced, so it must not be null.
     */
    public final void refreshData() {
        if (!AppUtils.getToken(this).isEmpty()) {
            executor.execute(new SettingsActionRunnable(this, 0));
        } else {
            // No token: show the fragment in the container instead
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }

    /**
     * containerId must name a row layout that holds icon, title, content and arrow children; a row
     * without one of them would throw on the matching lookup. The arrow is made visible on every
     * row set up here.
     */
    public final void setupEntryRow(int containerId, int iconId, String titleStr, String contentStr) {
        View settingEntry = findViewById(containerId);
        ((ImageView) settingEntry.findViewById(R.id.icon)).setImageResource(iconId);
        ((TextView) settingEntry.findViewById(R.id.title)).setText(titleStr);
        ((TextView) settingEntry.findViewById(R.id.content)).setText(contentStr);
        settingEntry.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1001 and 1002 are handled the same way: reload only when the launched screen
        // reports RESULT_OK, so a cancelled return leaves the data as it was.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                refreshData();
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                refreshData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // upgradeInstaller is assigned nowhere in this class, so the pending-install check runs
        // only when other code has set it.
        if (upgradeInstaller != null) {
            if (upgradeInstaller.resumePendingInstall(this)) {
                Logger.debug("SettingsActivity", "Pending upgrade install found.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Submitted on every resume, after the onCreate submission, and queued behind it on the
        // single thread.
        executor.execute(new SettingsActionRunnable(this, 1));
        SharedPreferences sp = getSharedPreferences("StoreTemplates", Context.MODE_PRIVATE);
        // An empty default makes Gson return null rather than a list, which the null check below
        // turns into an empty list with a count of 0.
        String json = sp.getString("templates", "");
        Gson gson = new Gson();
        List<StoreTempManager.StoreTemplate> templates = gson.fromJson(
                json,
                TypeToken.getParameterized(ArrayList.class, StoreTempManager.StoreTemplate.class).getType()
        );
        if (templates == null) {
            templates = new ArrayList<>();
        }
        storeTemplateCount = templates.size();
        setupEntryRow(R.id.setting_store_temp, R.drawable.ic_store_temp,
                getString(R.string.setting_store_temp),
                String.format("（%d）", storeTemplateCount));
        // Product templates come from a fresh TemplateStore, while customize items below use the
        // shared getInstance object.
        productTempCount = (new TemplateStore(this)).getAllTemplates().size();
        setupEntryRow(R.id.setting_product_temp, R.drawable.ic_product_temp,
                getString(R.string.setting_product_temp),
                String.format("（%d）", productTempCount));
        customizeInfoCount = TemplateStore.getInstance(this).getInfoItems().size();
        setupEntryRow(R.id.setting_customize_info, R.drawable.ic_customize_info,
                getString(R.string.setting_customize_info),
                String.format("（%d）", customizeInfoCount));
        // The document row follows the token: hidden while the token is empty, shown otherwise,
        // and rechecked on each resume.
        if (AppUtils.getToken(this).isEmpty()) {
            findViewById(R.id.setting_app_document).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_app_document).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts the executor down only if it is still running; already-queued runnables are
        // allowed to finish.
        if (executor != null) {
            if (!executor.isShutdown())
            executor.shutdown();
        }
        // Cancels a toast still on screen and drops the reference.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

}
