/*
 * Builds the screen for naming a plan and choosing its platform, then saves edits to an existing
 * plan or creates a new one. onCreate reads the pageType and planId extras, loads the plan's
 * details through the MultiRoleHolder singleton and sets up the view for "edit" or "create". The
 * confirm button goes through onClick to submitPlan. In edit mode submitPlan writes the name and
 * platformId back and closes. In create mode it rejects a duplicate name, builds a new
 * PlanAbstract, seeds default script blocks and interaction scripts from a bundled JSON asset,
 * saves it and opens OverviewScriptsActivity.
 */
package com.garrato.af_pub.activity;

import app.scripts.MultiTaskHandler;

import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.ImeActionListener;
import app.callbacks.TemplateArrayAdapter;
import app.callbacks.SpinnerSelectionListener2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.ThankfulInteraction;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.ProductDescriptionScripts;
import com.garrato.af_pub.view.CustomNavBar;

import base.BaseActivity;

import app.common.Logger;
import app.common.AppUtils;

import app.platform.PlatformNames;

import app.scripts.ActivityRunnable;

import app.callbacks.MultiTypeHandler;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the int argument to SpinnerSelectionListener2 and ImeActionListener; its value is
     * zero.
     */
    public static final int NONE = 0x00000000;

    // 标题和主要内容
    public EditText nameInput;
    public CommonBtn confirmButton;

    /**
     * Either "edit" or "create", read from the intent; any other value, including null when no
     * extras arrive, makes onCreate and submitPlan skip all mode-specific work.
     */
    public String pageType;
    /**
     * Read by submitPlan: stored into the plan, passed on to the overview screen, and compared
     * against "CUSTOMIZE" and "douyinzhibo" to decide whether default script blocks are added.
     */
    public String platformId;
    public Spinner styleSpinner;
    public CustomNavBar navBar;
    /**
     * Made visible only in create mode, where it holds the step and percentage text.
     */
    public LinearLayout createStepLayout;

    // 方案相关
    // 方案管理
    public MultiRoleHolder planManager;
    // 当前页面的方案
    public PlanDetails planDetails;

    // spinner选项和样式
    public MultiTaskHandler[] options;

    /**
     * Only the confirm button is handled; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.confirm_button) {
           submitPlan();
        }
    }
    public final void submitPlan()
    {
        // The name is not trimmed, so a name made only of spaces passes the empty check below and
        // is stored as it is.
        String name = nameInput.getText().toString();

        if(name.isEmpty()) {
            Toast.makeText(this, "请填写方案名", Toast.LENGTH_SHORT).show();
            return;
        }

        // 修改方案
        if(Objects.equals(pageType, "edit"))
        {
            // Edit path: planDetails was loaded in onCreate from the planId extra, so it is
            // changed in place, saved through planManager, and the screen closes without
            // navigating anywhere.
            planDetails.setDisplayName(name);
            planDetails.setPlatformID(platformId);
            planManager.updatePlan(planDetails);
            finish();
        }
        // 创建方案
        else if(Objects.equals(pageType, "create"))
        {
            // 同名方案已存在时不创建
            ArrayList planList = (ArrayList) planManager.getPlans();
            // The duplicate check is an exact, case-sensitive String.equals over every plan's
            // display name, so "Morning" and "morning" count as different names.
            boolean nameExists = false;
            for (Object plan : planList) {
                if (((PlanAbstract) plan).getDisplayName().equals(name)) {
                    nameExists = true;
                    break;
                }
            }
            if (nameExists) {
                Logger.error("PlanManager", "方案创建失败 - 已存在同名直播方案");
                // Clearing planDetails signals the duplicate to the check below, which shows the
                // toast and returns before anything is saved.
                planDetails = null;
            } else {
                // Each new plan gets a random UUID, which also names its folder: details go to
                // <filesDir>/plan_details/<uuid>/details.json, under the Context held in
                // planManager.primary.
                String newPlanId = UUID.randomUUID().toString();
                String detailsPath = ((Context) planManager.primary).getFilesDir().getAbsolutePath()
                        + "/plan_details/" + newPlanId + "/details.json";
                Logger.debug("PlanManager", "createPlan: 正在创建" + newPlanId + name + platformId + detailsPath);
                PlanAbstract planAbstract = new PlanAbstract(newPlanId, name, platformId, detailsPath, null);
                // The new abstract is appended to the list returned by getPlans, and its details
                // object becomes the one this method fills in and saves.
                planList.add(planAbstract);
                planDetails = planAbstract.getDetails();
            }
            if(planDetails == null) {
                Toast.makeText(this, "已存在同名直播方案", Toast.LENGTH_SHORT).show();
                return;
            }

            // 更新 plan details
            PlanScriptsInfo planScriptsInfo = planDetails.getScriptsInfo();

            // Default script blocks are added for every platform except "CUSTOMIZE" and
            // "douyinzhibo", which start with no blocks; the four blocks are added in this order.
            if(!Objects.equals(platformId, "CUSTOMIZE") && !Objects.equals(platformId, "douyinzhibo")) {
                planScriptsInfo.addScriptsBlock(
                        new BasicScripts<>("开场与暖场", 1, 0)
                );
                planScriptsInfo.addScriptsBlock(
                        new ProductDescriptionScripts(1, 1.0f)
                );
                planScriptsInfo.addScriptsBlock(
                        new BasicScripts<>("优惠促销", 3, 2)
                );
                planScriptsInfo.addScriptsBlock(
                        new BasicScripts<>("售后", 4, 3)
                );
            }

            // 更新 scripts
            PlanInteractionInfo planInteractionInfo = planDetails.getInteractionInfo();
            // 欢迎数据
            WelcomeInteraction welcomeInteraction = planInteractionInfo.getWelcomeInteraction();
            // 感谢数据
            ThankfulInteraction thankfulInteraction = planInteractionInfo.getThankfulInteraction();

            // Interaction scripts come from the asset resource/interactor_scripts.json, shaped as
            // welcomeScripts{withName,withoutName} and thankfulScripts{like{withName,withoutName},
            // gift{withName,withoutName}}. Each JSON array is copied element by element into a
            // String[] before it is handed over.
            try {
                // 读取并解析JSON文件
                String jsonContent = AppUtils.readAssetText(
                        this.getAssets(), "resource/interactor_scripts.json");
                // An empty asset only logs an error: the plan is still saved and the overview page
                // still opens, just without welcome or thank-you scripts.
                if (jsonContent.isEmpty()) {
                    Logger.error("BaseInfoActivity", "JSON文件内容为空");
                } else {
                    // A missing key or an unreadable element throws JSONException; groups already
                    // added before the failure stay on the plan, because the catch below does not
                    // undo them.
                    JSONObject rootJson = new JSONObject(jsonContent);

                    // 解析欢迎话术（Welcome）
                    JSONObject welcomeScripts = rootJson.getJSONObject("welcomeScripts");
                    // 有名字的话术
                    JSONArray withNameArray = welcomeScripts.getJSONArray("withName");
                    // 无名字的话术
                    JSONArray withoutNameArray = welcomeScripts.getJSONArray("withoutName");

                    // An empty JSON array gives a zero-length String[], which is still passed on.
                    String[] withName = new String[withNameArray.length()];
                    for (int i = 0; i < withNameArray.length(); i++) {
                        withName[i] = withNameArray.getString(i);
                    }

                    String[] withoutName = new String[withoutNameArray.length()];
                    for (int i = 0; i < withoutNameArray.length(); i++) {
                        withoutName[i] = withoutNameArray.getString(i);
                    }

                    welcomeInteraction.addWithAudienceNameWelcomeScripts(withName);
                    welcomeInteraction.addWithoutAudienceNameWelcomeScripts(withoutName);

                    // 解析感谢话术（Thankful）
                    JSONObject thankfulScripts = rootJson.getJSONObject("thankfulScripts");

                    // 1. 点赞话术
                    JSONObject likeScripts = thankfulScripts.getJSONObject("like");
                    JSONArray likeWithName = likeScripts.getJSONArray("withName");
                    JSONArray likeWithoutName = likeScripts.getJSONArray("withoutName");

                    String[] likeWithNameArr = new String[likeWithName.length()];
                    for (int i = 0; i < likeWithName.length(); i++) {
                        likeWithNameArr[i] = likeWithName.getString(i);
                    }

                    String[] likeWithoutNameArr = new String[likeWithoutName.length()];
                    for (int i = 0; i < likeWithoutName.length(); i++) {
                        likeWithoutNameArr[i] = likeWithoutName.getString(i);
                    }

                    thankfulInteraction.addWithAudienceNameLikeScripts(likeWithNameArr);
                    thankfulInteraction.addWithoutAudienceNameLikeScripts(likeWithoutNameArr);

                    // 2. 礼物话术
                    JSONObject giftScripts = thankfulScripts.getJSONObject("gift");
                    JSONArray giftWithName = giftScripts.getJSONArray("withName");
                    JSONArray giftWithoutName = giftScripts.getJSONArray("withoutName");

                    String[] giftWithNameArr = new String[giftWithName.length()];
                    for (int i = 0; i < giftWithName.length(); i++) {
                        giftWithNameArr[i] = giftWithName.getString(i);
                    }

                    String[] giftWithoutNameArr = new String[giftWithoutName.length()];
                    for (int i = 0; i < giftWithoutName.length(); i++) {
                        giftWithoutNameArr[i] = giftWithoutName.getString(i);
                    }

                    thankfulInteraction.addWithAudienceNameGiftScripts(giftWithNameArr);
                    thankfulInteraction.addWithoutAudienceNameGiftScripts(giftWithoutNameArr);
                }
            } catch (JSONException e) {
                // A parse failure is reported but does not stop the method: execution goes on to
                // save the plan and navigate.
                Logger.errorWithThrowable("BaseInfoActivity", "解析JSON失败", e);
                Toast.makeText(this, "欢迎语格式错误", Toast.LENGTH_SHORT).show();
            }

            // Saved only after the scripts are attached, so the stored details include the default
            // blocks and whatever interaction scripts loaded.
            planManager.updatePlan(planDetails);

            String planId = planDetails.getId();

            // 跳转到话术概览页面
            Intent intent = new Intent(BaseInfoActivity.this, OverviewScriptsActivity.class);
            // With CLEAR_TOP, if OverviewScriptsActivity is already in the task, the activities
            // above it are closed; finish() below also removes this form, so Back does not return
            // to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("planId", planId);
            intent.putExtra("pageType", pageType);
            intent.putExtra("platformId", platformId);
            // pageType is always "create" at this point; type is sent as 1.
            intent.putExtra("type", 1);

            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_info);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new MultiTypeHandler(19));
        // 设置页面内容
        confirmButton = findViewById(R.id.confirm_button);
        nameInput = findViewById(R.id.title_input);
        styleSpinner = this.findViewById(R.id.style_spinner);
        navBar = findViewById(R.id.nav_bar);
        createStepLayout = findViewById(R.id.createStepText);

        confirmButton.setOnClickListener(this);

        // 设置返回按钮逻辑
        findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        // In both modes the back button is shown and the plan name label is hidden before the
        // mode-specific setup.
        findViewById(R.id.plan_name).setVisibility(View.GONE);

        // 获取数据
        options = PlatformNames.options;
        TemplateArrayAdapter adapter = new TemplateArrayAdapter(this, this, options, 0);
        styleSpinner.setAdapter(adapter);
        styleSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(NONE, this));

        // 从Intent中获取页面类型和方案ID
        Bundle bundle = getIntent().getExtras();
        // Without extras, planManager, planDetails and pageType all stay null, so neither mode
        // branch below runs.
        if (bundle != null) {
            String planId = bundle.getString("planId");
            pageType = bundle.getString("pageType");

            planManager = MultiRoleHolder.getInstance(BaseInfoActivity.this);
            // planDetails is looked up by the planId extra; in create mode submitPlan replaces it
            // with the new plan's details.
            planDetails = planManager.findPlanDetails(planId);
        }

        if(Objects.equals(pageType, "edit")) {
            navBar.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.confirm));

            // Edit mode reads planDetails directly, so the intent must carry a planId that
            // findPlanDetails resolves.
            String planName = planDetails.getDisplayName();
            String platform = planDetails.getPlatformID();

            nameInput.setText(planName);

            // Linear search for the spinner position whose holder equals the plan's platform; if
            // that platform is the third option, pos becomes 2. With no match pos stays -1 and the
            // spinner keeps its default selection.
            int pos = -1;
            for(int i=0; i<options.length; i++) {
                if(((String) options[i].holder).equals(platform)) {
                    pos = i;
                    break;
                }
            }
            if(pos != -1) styleSpinner.setSelection(pos);
        }
        else if(Objects.equals(pageType, "create")) {
            // 设置键盘的回车键为 NEXT
            nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            // The step line reads "步骤：" followed by the step1 and total_steps strings joined by a
            // slash; the percentage line is step1_percentage followed by %.
            createStepLayout.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_completion_status))
                    .setText("步骤："
                            + getString(R.string.step1)
                            + "/"
                            + getString(R.string.total_steps)
                    );
            ((TextView)findViewById(R.id.textPercentage))
                    .setText(getString(R.string.step1_percentage) + "%");

            // A runnable built with this activity is posted 200 ms later on a Handler tied to the
            // current thread's looper.
            new Handler().postDelayed(new ActivityRunnable(5, this), 200);

            // 设置回车键监听器
            // 为软件盘回车事件添加监听器
            nameInput.setOnEditorActionListener(new ImeActionListener(this, NONE));
            confirmButton.setText(getString(R.string.confilm_create_plan));
        }
    }
}
