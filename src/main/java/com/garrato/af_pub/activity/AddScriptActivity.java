/*
 * Lets the user write one script entry, by typing, by dictation or from an imported audio file,
 * and save it into the plan named by the planId extra. The type extra picks the form: type 2 shows
 * a product-template spinner, and any other value shows a tag spinner. Both spinners begin with
 * two fixed rows, a placeholder and a create entry, so item i of the loaded list sits at spinner
 * position i + 2. onCreate must resolve planDetails and planScriptsInfo before the save button is
 * used, because saving is handed to ScriptSaveCallback with this activity.
 */
package com.garrato.af_pub.activity;

import app.callbacks.MultiTypeHandler;

import app.scripts.ActivityRunnable;

import app.text.StringUtils;
import androidx.core.view.ViewCompat;

import app.plans.MultiRoleHolder;

import app.callbacks.AudioPickClickListener;
import app.callbacks.ScriptSaveCallback;
import app.callbacks.SpinnerSelectionListener;
import app.callbacks.VoiceInputActivityBase;

import app.adapters.TextSpinnerAdapter;

import app.common.AppUtils;
import app.common.CustomizeStore;
import app.common.TagItem;
import app.common.TemplateStore;

import app.platform.PlatformNames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.utils.ProductTemplateManager.ProductTemplate;

import java.util.ArrayList;
import java.util.List;

public class AddScriptActivity extends VoiceInputActivityBase implements View.OnClickListener {

    public EditText topicInput;

    public Spinner productSpinner, tagSpinner;
    public PlanDetails planDetails;
    public PlanScriptsInfo planScriptsInfo;
    public String scriptsTypeName, planId, platformId;
    public TemplateStore productTemplateStore;
    public ArrayList<ProductTemplate> productTemplates;
    public ProductTemplate selectedTemplate = null; // 当前选中的商品模板

    public TextView statusView, countView, descriptionView, hintView;

    public RelativeLayout contentLayout;
    public TagItem selectedTag;
    public List<TagItem> tags;
    public CustomizeStore tagManager;

    public MultiRoleHolder planManager;

    /**
     * The "import audio" file picker (AudioPickClickListener kind 1 launches it under this name);
     * FilePickerResultHandler turns the picked file into text. The base class keeps its own
     * microphone-permission launcher.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> permissionLauncher;

    /**
     * Keeps DEFAULT_TYPE only when there is no intent. Otherwise onCreate sets it from the type
     * extra, which becomes -1 when that extra is missing.
     */
    public int type = DEFAULT_TYPE;
    public static final int DEFAULT_TYPE = 0;

    /**
     * Rebuilds the product spinner from the template store on every call. After the two fixed
     * rows, each label is the product name followed by its platform name in parentheses.
     */
    public final void loadProductSpinner() {
        // 获取所有商品模板
        productTemplates = productTemplateStore.getAllTemplates();

        // 创建数据列表
        ArrayList<String> productNames = new ArrayList<>();
        productNames.add("请选择商品信息");

        productNames.add("创建商品信息");

        for (ProductTemplate template : productTemplates) {
            String platform = PlatformNames.getPlatformName(template.platformId);
            productNames.add(template.productName + " (" + platform + ")");
        }

        //使用自定义的 Adapter
        TextSpinnerAdapter productSpinnerAdapter = new TextSpinnerAdapter(this, productNames);
        productSpinner.setAdapter(productSpinnerAdapter);

        // 设置 Spinner 的点击事件
        int[] select = {0};

        SpinnerSelectionListener listener = new SpinnerSelectionListener(
                this,
                1,
                select
        );
        productSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Reloads the tags and preselects the last one. With 3 tags the names list has 5 rows, so
     * position 4 is selected and tagIndex 2 picks the last tag, which matches that row. With no
     * tags, only the placeholder is selected and selectedTag is cleared.
     */
    public final void loadTagSpinner() {
        // 获取所有标签
        tags = tagManager.loadTagItems();

        // 创建数据列表
        ArrayList<String> tagNames = new ArrayList<>();
        tagNames.add("请选择标签");

        tagNames.add("创建标签");

        for (TagItem tag : tags) {
            tagNames.add(tag.text);
        }

        //使用自定义的 Adapter
        TextSpinnerAdapter tagSpinnerAdapter = new TextSpinnerAdapter(this, tagNames);
        tagSpinner.setAdapter(tagSpinnerAdapter);

        // 设置默认选中
        if (tagNames.size() > 2) {
            tagSpinner.setSelection(tagNames.size() - 1);
            int tagIndex = tagNames.size() - 3;
            if (tagIndex < tags.size()) {
                selectedTag = tags.get(tagIndex);
            }
        } else {
            tagSpinner.setSelection(0);
            selectedTag = null;
        }
    }

    /**
     * Only request code 0 with an OK result and non-null data is handled. A productTempId of 0
     * counts as none, so in that case the spinner is refreshed but nothing is selected.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            int productTempId = data.getIntExtra("productTempId", 0);
            productTemplates = productTemplateStore.getAllTemplates();

            loadProductSpinner(); // 刷新商品模板列表

            // productSpinner is only assigned in type 2 mode, so in tag mode this check skips the
            // selection. The loop stops at the first template whose id matches.
            if (productTempId != 0 && productTemplates != null && productSpinner != null) {
                for (int i = 0; i < productTemplates.size(); i++) {
                    ProductTemplate template = productTemplates.get(i);
                    if (template.id == productTempId) {
                        productSpinner.setSelection(i + 2); // +2 因为有前两项（请选择商品信息 + 创建商品信息）
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_script);
        // Registration happens here because the Activity Result API accepts it only before the
        // activity reaches the started state.
        permissionLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new app.callbacks.FilePickerResultHandler(this));

        View mainView = findViewById(R.id.main);

        MultiTypeHandler listener = new MultiTypeHandler(12);

        ViewCompat.setOnApplyWindowInsetsListener(mainView, listener);

        topicInput = findViewById(R.id.topic_input);
        statusView = findViewById(R.id.status_text);
        countView = findViewById(R.id.count_text);
        descriptionView = findViewById(R.id.description_text);
        hintView = findViewById(R.id.hint_text);
        contentLayout = findViewById(R.id.content_layout);

        Handler handler = new Handler();
        handler.postDelayed(new ActivityRunnable(5, this), 100);

        AudioPickClickListener audioPickClickListener = new AudioPickClickListener(this, 0);
        AudioPickClickListener audioPickClickListener2 = new AudioPickClickListener(this, 1);

        findViewById(R.id.voice_input_btn).setOnClickListener(audioPickClickListener);
        findViewById(R.id.import_folder_btn).setOnClickListener(audioPickClickListener2);


        CommonBtn saveScriptButton = findViewById(R.id.save_script_btn);
        saveScriptButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {

            // A missing type extra yields -1, which falls to the tag branch below. scriptsTypeName
            // is read only when type is 999 and stays null otherwise.
            type = intent.getIntExtra("type", -1);
            planId = intent.getStringExtra("planId");
            platformId = intent.getStringExtra("platformId");
            if (type == 999) {
                scriptsTypeName = intent.getStringExtra("scriptsTypeName");
            }
        }

        // 初始化商品spinner、商品模板存储器
        if (type == 2) {
            productSpinner = findViewById(R.id.product_spinner);
            productTemplateStore = new TemplateStore(this);

            findViewById(R.id.select_product_label).setVisibility(View.VISIBLE);

            loadProductSpinner();

            findViewById(R.id.create_product_layout).setVisibility(View.VISIBLE);
        } else {
            //显示标签相关的控件
            findViewById(R.id.select_tag_label).setVisibility(View.VISIBLE);
            findViewById(R.id.spinner_background).setVisibility(View.VISIBLE);

            tagSpinner = findViewById(R.id.tag_spinner);
            tagManager = CustomizeStore.getInstance(this);
            //获取所有标签
            tags = tagManager.loadTagItems();

            //创建数据列表
            ArrayList<String> tagNames = new ArrayList<>();
            tagNames.add("请选择标签");

            tagNames.add("创建标签");

            for (TagItem tag : tags) {
                tagNames.add(tag.text);
            }

            //使用自定义的 Adapter
            TextSpinnerAdapter tagSpinnerAdapter = new TextSpinnerAdapter(this, tagNames);
            tagSpinner.setAdapter(tagSpinnerAdapter);

            // Unlike loadTagSpinner, this first build selects the placeholder row and leaves
            // selectedTag null, so no tag is chosen until the user picks one.
            tagSpinner.setSelection(0);

            //设置 Spinner 的点击事件
            boolean[] select = {true};

            SpinnerSelectionListener listener2 = new SpinnerSelectionListener(
                    this,
                    0,
                    select
            );
            tagSpinner.setOnItemSelectedListener(listener2);
        }
        // planId has to name an existing plan, since getScriptsInfo is called on the lookup result
        // without a null check.
        planManager = MultiRoleHolder.getInstance(this);
        planDetails = planManager.findPlanDetails(planId);
        planScriptsInfo = planDetails.getScriptsInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_script_btn) {
            // The trimmed text decides the path. Empty text shows a toast. Text over 500
            // characters (501 and up; exactly 500 passes) asks for confirmation. Anything else
            // goes through AppUtils.checkTextInput.
            String scriptText = StringUtils.getTrimmedText(topicInput);

            if (scriptText.isEmpty()) {
                Toast.makeText(this, "请输入话术", Toast.LENGTH_SHORT).show();
            } else if(scriptText.length() > 500) {
                // 创建检测结果消息
                StringBuilder messageBuilder = new StringBuilder();

                messageBuilder.append("当前话术内容较长，可能降低播报的随机性，容易出现表达重复。\n");
                messageBuilder.append("建议将该话术拆分为多条较短内容，以获得更自然、多样的直播效果。\n");
                messageBuilder.append("是否继续保存？");

                // Confirming with the save button hands the text straight to ScriptSaveCallback,
                // and the edit button gets a null listener. This path does not call
                // AppUtils.checkTextInput.
                AppUtils.showSimpleDialog(this, "话术内容较长", messageBuilder.toString(), "保存", "去修改", new ScriptSaveCallback(this, scriptText), null);

            }else {
                AppUtils.checkTextInput(this, scriptText, topicInput, new ScriptSaveCallback(this, scriptText));
            }
        }
    }
}
