package com.garrato.af_pub.activity;

import app.plans.MultiRoleHolder;

import app.callbacks.MultiTypeHandler;
import app.callbacks.CheckChangeRouter;

import app.media.seek.DispatchingCallback;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.PlanDetails;

import base.BaseActivity;

import java.util.Objects;

/**
 * 引导进行自定义背景声音设置的窗口
 */
public class InteractionBgmActivity extends BaseActivity implements View.OnClickListener {
    public String pageType;
    public TextView folderPathView, pathHintView;
    public MultiRoleHolder planManager;
    public PlanDetails planDetails;
    public PlanInteractionInfo interactionInfo;
    public String planId;
    public ActivityResultLauncher folderPicker;

    /**
     * The folder picker is registered here in onCreate because result launchers must be registered
     * before the activity is started.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interaction_bgm);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), new MultiTypeHandler(0));

        // 获取页面参数
        Bundle bundle = getIntent().getExtras();
        // Must be started with extras holding planId and pageType. planId must name an existing
        // plan, since its details are used directly.
        planId = bundle.getString("planId");
        pageType = bundle.getString("pageType");

        // 实例化文件夹选择 activity result launcher 对象
        folderPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DispatchingCallback(11, this));

        // 获取planManager对象
        planManager = MultiRoleHolder.getInstance(this);
        planDetails = planManager.findPlanDetails(planId);
        interactionInfo = planDetails.getInteractionInfo();

        // 顶部提示视图
        folderPathView = findViewById(R.id.tv_build_folder_path);
        pathHintView = findViewById(R.id.tv_build_folder_path_hint);
        selectedDirText = folderPathView;
        selectedDirLabel = pathHintView;

        // 设置选择文件夹点击事件
        findViewById(R.id.btn_select_folder).setOnClickListener(this);

        // 设置清空选择文件夹事件
        findViewById(R.id.btn_clear_folder).setOnClickListener(this);

        Switch btnEnvSoundOn = findViewById(R.id.switch_env_sound_Smode);
        btnEnvSoundOn.setChecked(interactionInfo.isEnvSoundOn());
        btnEnvSoundOn.setOnCheckedChangeListener(new CheckChangeRouter(this, 0));

        // 下一步骤按钮
        CommonBtn launchBtn = findViewById(R.id.btn_launch);
        launchBtn.setOnClickListener(this);

        // Any pageType other than "edit" or "create" keeps the layout's default button text and
        // hidden step views.
        if (Objects.equals(pageType, "edit")) {
            findViewById(R.id.divider_step).setVisibility(View.VISIBLE);
            launchBtn.setText(getString(R.string.btn_ok));
        } else if (Objects.equals(pageType, "create")) {
            ((TextView)findViewById(R.id.tv_intro_step)).setText("步骤：" + getString(R.string.interaction_voice) + "/" + getString(R.string.interaction_env_sound));
            findViewById(R.id.layout_intro_step).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_env_sound_progress)).setText(getString(R.string.interaction_bgm) + "%");
            launchBtn.setText(getString(R.string.btn_continue));
        }
        
        // 初始化文件夹路径信息显示
        refreshFolderPath();
    }

    /**
     * 更新当前选择的文件夹路径信息显示
     */
    public final void refreshFolderPath() {
        Uri folderUri = interactionInfo.getBgMusicUri();
        if (folderUri != null) {
            TextView folderPathView = this.folderPathView;
            String path = folderUri.getPath();
            // A primary-storage tree path such as "/tree/primary:Music/Bgm" is shown as
            // "Music/Bgm". Other volumes are shown unchanged.
            if (path.startsWith("/tree/primary:")) {
                path = path.substring("/tree/primary:".length());
            }
            folderPathView.setText(path);
            folderPathView.setTextColor(getColor(R.color.white_theme_container1));
        } else {
            folderPathView.setText(R.string.interaction_select_folder_hint);
            folderPathView.setTextColor(getColor(R.color.text_hint_color));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_select_folder) {
            // 创建文件夹选择 intent
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            folderPicker.launch(intent);
        } else if (viewId == R.id.btn_clear_folder) {
            // 清空选择
            interactionInfo.setBgMusicUri(null);
            planDetails.markDirty();
            refreshFolderPath();
        } else if (viewId == R.id.btn_launch){
            // Only "create" continues to VoiceActivity with the same extras; every page type
            // finishes here.
            if (Objects.equals(pageType, "create")) {
                Intent intent = new Intent(this, VoiceActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("pageType", pageType);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Edits made on this page are saved here, not as they happen; nothing is written when
        // nothing changed.
        if (planDetails.hasChanges()) {
            planManager.updatePlan(planDetails);
        }
    }

    public static final int DEFAULT_FLAGS = 0;

    /** The names the folder-picker result (DispatchingCallback 11) uses for the path views. */
    public TextView selectedDirText, selectedDirLabel;

    /** The folder setting as the folder-picker result stores it: the plan's background-music uri. */
    public final BgmSettings bgmSettings = new BgmSettings();

    public final class BgmSettings {
        public void setDirUri(Uri uri) {
            interactionInfo.setBgMusicUri(uri);
            planDetails.markDirty();
        }
    }

    /** Shows the picked folder (see refreshFolderPath). */
    public final void refreshBgmList() {
        refreshFolderPath();
    }
}
