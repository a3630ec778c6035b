/*
 * Runs the screen that builds a live-stream plan from one product, either typed in or taken from a
 * saved product template, plus a store name that is either typed or picked from saved stores.
 * Choosing a type in the type spinner calls updateFormForType, which switches the hints and extra
 * fields, reloads the product spinner for that platform and prefills saved after-sale or validity
 * values. The submit button validates the form and sends the filled texts to a sensitive-text
 * check, whose callback leads into createPlan. createPlan saves new templates, adds a plan with
 * four script blocks and starts the first script request; later callbacks feed applyScripts,
 * updateProgress and finishPlanCreation. The isGenerating flag and the progress counters are
 * shared across these steps and are cleared by resetGeneratingState on failure or by
 * finishPlanCreation on success.
 */
package com.garrato.af_pub.activity;

import android.content.Context;
import app.adapters.TextSpinnerAdapter;
import com.garrato.af_pub.R;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import app.plans.MultiRoleHolder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import dispatch.CallDispatcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.ProductDescriptionScripts;
import com.garrato.af_pub.utils.ProductTemplateManager;
import com.garrato.af_pub.utils.StoreTempManager;
import com.garrato.af_pub.view.InputAssistView;

import app.common.AppUtils;
import app.common.HttpUtils;
import app.common.Logger;
import app.common.VoiceItem;

import app.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import listeners.SpinnerTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.scripts.MultiTaskHandler;
import app.platform.PlatformNames;

import tasks.ProgressUpdateTask;
import tasks.TextUpdateTask;

import ui.ActivityCallback;
import ui.ActivityUiTask;
import base.BaseActivity;
import app.callbacks.VoiceInputActivityBase;
import app.common.TemplateStore;
import android.content.Intent;
import ui.InputAssistClickListener;
import app.callbacks.MultiTypeHandler;
import ui.PlanTypeAdapter;
import app.callbacks.PopupDismissListener;
import ui.SpinnerSelectionListener;
import ui.TemplateRequestCallback;

import compat.ViewStateCache;

/**
 * 通过单个商品信息，自动创建方案页面
 * 创建方案内容：
 * 1. 根据直播类型，创建对应的方案
 * 2. 使用填写的商品信息或已保存的商品信息模板
 * 3. 添加默认脚本：开场与暖场、商品介绍、优惠促销、售后
 * 4. 可选，售后政策或有效期/是否需要预约，会先加载已保存的值，创建方案时保存
 */
public class QuickCreatePlanActivity extends VoiceInputActivityBase implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Shared instance from MultiRoleHolder.getInstance; it finds, adds and saves plans.
     */
    public MultiRoleHolder planManager;
    public TemplateStore templateStore;
    /**
     * Separate instance from the plan manager; addStoreTemplate reads its primary and secondary
     * members as SharedPreferences and Gson.
     */
    public MultiRoleHolder storeManager;

    public EditText productNameEdit;
    public EditText origPriceEdit;
    public EditText curPriceEdit;
    public EditText productDescEdit;

    public EditText titleEdit;
    public ImageView hintImage;

    public InputAssistView inputAssistView;
    public LinearLayout voiceLayout;

    public Spinner typeSpinner;
    public Spinner storeSpinner;
    public TextView typeTitleText;
    public TextView typeHintText;
    public LinearLayout templateLayout;
    public Spinner productSpinner;
    public LinearLayout bottomLayout;
    public EditText afterSaleEdit;
    public EditText validityDayEdit;
    public RadioButton reservationYesButton;
    public RadioButton reservationNoButton;

    /**
     * Saved stores as loaded in onCreate; store spinner position k+1 holds the name of entry k,
     * because position 0 is the new-store placeholder.
     */
    public List<StoreTempManager.StoreTemplate> storeTemplates = new ArrayList<>();
    /**
     * Type spinner entries: one placeholder followed by the platform options that belong to
     * GROUP_A or GROUP_B.
     */
    public MultiTaskHandler[] typeOptions;
    /**
     * Holds the sentinel "unknown" until a real type is picked; submit is refused while it stays
     * "unknown".
     */
    public String currentType;
    /**
     * Type seen on the previous updateFormForType call, used to tell a first real choice from a
     * switch between two real types.
     */
    public String lastType;
    /**
     * Null or empty means the store name is typed into titleEdit; getStoreName and createPlan both
     * rely on that.
     */
    public String selectedStoreName;
    public final ActivityResultLauncher<Intent> resultLauncher;
    /**
     * When set, buildTemplate returns it and the four product fields are ignored; createPlan then
     * skips saving a new product template.
     */
    public ProductTemplateManager.ProductTemplate selectedTemplate;

    // 生成中
    public boolean isGenerating = false;
    public ArrayList productTemplates;
    public dialogs.TaskProgressDialog progressDialog;
    /**
     * Plan being filled during generation; applyScripts and finishPlanCreation save it again after
     * each change.
     */
    public PlanDetails currentPlan;
    public boolean hasExtraInput = false;  // 是否填写了额外的可选项（售后等）
    /**
     * Total and done units for the progress percent; createPlan sets the total to 80, or 100 when
     * extra after-sale or validity input was given.
     */
    public int progressTotal = 0;
    public int progressDone = 0;
    public int successCount = 0;
    public int failCount = 0;
    public int retryCount = 0;
    public int skipCount = 0;

    public QuickCreatePlanActivity() {
        this.productTemplates = new ArrayList();
        this.currentType = "unknown";
        this.lastType = "unknown";
        // Registered in the constructor because an Activity Result launcher has to be registered
        // before the activity is started.
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallback(this, 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_quick_create_plan);
        View mainView = this.findViewById(R.id.main);
        MultiTypeHandler insetsListener = new MultiTypeHandler(19);
        WeakHashMap viewMap = ViewStateCache.viewMap;
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

        productNameEdit = findViewById(R.id.et_product_name);
        origPriceEdit = findViewById(R.id.et_orig_price);
        curPriceEdit = findViewById(R.id.et_cur_price);

        titleEdit = findViewById(R.id.et_title);
        afterSaleEdit = findViewById(R.id.et_after_sale_policy);
        validityDayEdit = findViewById(R.id.et_validity_period);
        productDescEdit = findViewById(R.id.et_product_desc);
        templateLayout = findViewById(R.id.template_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        this.voiceLayout = this.findViewById(R.id.help_layout);

        typeTitleText = findViewById(R.id.type_title);
        typeHintText = findViewById(R.id.type_hint);
        hintImage = findViewById(R.id.hint_image);

        reservationYesButton = findViewById(R.id.rb_reservation_yes);
        reservationNoButton = findViewById(R.id.rb_reservation_no);

        typeSpinner = findViewById(R.id.type_spinner);
        storeSpinner = findViewById(R.id.store_spinner);
        productSpinner = findViewById(R.id.product_spinner);

        // Plans go through the shared holder, while stores and product templates use instances
        // made just for this screen.
        this.planManager = MultiRoleHolder.getInstance(this);
        this.storeManager = new MultiRoleHolder(this);
        this.templateStore = new TemplateStore(this);

        this.findViewById(R.id.help_layout).setOnClickListener(this);
        this.findViewById(R.id.btn_submit).setOnClickListener(this);

        inputAssistView = findViewById(R.id.input_assist_view);
        inputAssistView.setOnVoiceInputClickListener(new InputAssistClickListener(this, 0));
        inputAssistView.setOnPhotoRecognitionClickListener(new InputAssistClickListener(this, 1));

        // Position 0 of the store spinner is the new-store entry, so choosing it keeps the typed
        // title field as the source of the name.
        storeTemplates = this.storeManager.loadTemplates();
        ArrayList storeNameList = new ArrayList();
        storeNameList.add("新建店铺名称");
        for(StoreTempManager.StoreTemplate storeTemplate : storeTemplates) {
            storeNameList.add(storeTemplate.storeName);
        }
        TextSpinnerAdapter storeAdapter = new TextSpinnerAdapter(this, storeNameList);
        storeSpinner.setAdapter(storeAdapter);
        storeSpinner.setSelection(0);
        // Starts in typed-name mode to match the selected placeholder, with the title field
        // editable.
        selectedStoreName = null;
        titleEdit.setVisibility(View.VISIBLE);
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.setCursorVisible(true);
        titleEdit.setLongClickable(true);
        storeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));

        MultiTaskHandler[] types = PlatformNames.options;
        ArrayList planTypeList = new ArrayList();
        // Placeholder whose value matches the "unknown" sentinel, so leaving it selected keeps
        // submit blocked and the template area hidden.
        planTypeList.add(new MultiTaskHandler("请选择直播类型", 9, "unknown"));
        for(MultiTaskHandler type : types) {
            // Only options in one of the two groups are offered; the rest of the form only knows
            // how to handle those two groups.
            if (PlatformNames.GROUP_A.contains((String) type.holder) || PlatformNames.GROUP_B.contains((String) type.holder)) {
                planTypeList.add(type);
            }
        }

        this.typeOptions = (MultiTaskHandler[])planTypeList.toArray(new MultiTaskHandler[0]);
        PlanTypeAdapter planTypeAdapter = new PlanTypeAdapter(this, this, this.typeOptions);
        typeSpinner.setAdapter(planTypeAdapter);
        // Touch and selection listeners are set after the adapter is in place, so the spinner's
        // first selection goes through the same handler as later ones.
        typeSpinner.setOnTouchListener(new SpinnerTouchListener(1, this));
        typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Posts the same UI task (code 4) that resetGeneratingState and finishPlanCreation post.
        runOnUiThread(new ActivityUiTask(this, 4));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.help_layout) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.layout_popup_eg_image, null);
            ImageView imageView = popupView.findViewById(R.id.iv);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Example image width is 90% of the screen width, e.g. 1080 px gives 972 px.
            layoutParams.width = (int)(displayMetrics.widthPixels * 0.9);
            imageView.setLayoutParams(layoutParams);
            // Group B types show the coupon example image and any other type shows the general
            // one.
            if (PlatformNames.GROUP_B.contains(this.currentType)) {
                imageView.setImageResource(R.drawable.eg_coupon);
            } else {
                imageView.setImageResource(R.drawable.eg_general);
            }

            // -1 is MATCH_PARENT for width and height, and true makes the popup focusable; the
            // transparent background lets the full-screen popup show only the image.
            PopupWindow popupWindow = new PopupWindow(popupView, -1, -1, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupView.setOnClickListener(new PopupDismissListener(popupWindow, 1));
            // Gravity 17 is Gravity.CENTER, so the popup is centred over the whole window.
            popupWindow.showAtLocation(this.getWindow().getDecorView().getRootView(), 17, 0, 0);
        } else if (v.getId() == R.id.btn_submit) {
            // Hides the keyboard and drops focus first, so any text still being typed is finished
            // before the fields are read.
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                currentFocus.clearFocus();
            }

            // 生成中不生成
            if (isGenerating) {
                return;
            }

            // Checks run in form order and stop at the first missing value with a toast; original
            // price is required only for group B types.
            String storeName = getStoreName();
            if (TextUtils.isEmpty(storeName)) {
                Toast.makeText(this, "请填写店铺名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.equals("unknown", this.currentType)) {
                Toast.makeText(this, "请选择方案类型", Toast.LENGTH_SHORT).show();
                return;
            }
            ProductTemplateManager.ProductTemplate product = buildTemplate();
            if (TextUtils.isEmpty(product.productName)) {
                Toast.makeText(this, "请填写商品名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (PlatformNames.GROUP_B.contains(currentType) && TextUtils.isEmpty(product.origPrice)) {
                Toast.makeText(this, "请填写商品原价", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(product.curPrice)) {
                Toast.makeText(this, "请填写商品价格", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(product.productDesc)) {
                Toast.makeText(this, "请填写商品描述", Toast.LENGTH_SHORT).show();
                return;
            }

            // 提交前检查填写的文本
            ProductTemplateManager.ProductTemplate checkTemplate = buildTemplate();
            ArrayList checkFields = new ArrayList();
            StringBuilder checkBuilder = new StringBuilder();
            // The store name is paired with titleEdit even when it comes from the store spinner,
            // so a flagged name is tied to that field.
            appendField(checkBuilder, checkFields, getStoreName(), titleEdit);
            appendField(checkBuilder, checkFields, checkTemplate.productName, productNameEdit);
            appendField(checkBuilder, checkFields, checkTemplate.productDesc, productDescEdit);
            if (PlatformNames.GROUP_A.contains(currentType)) {
                // After-sale text is checked only for group A, the only group where that field is
                // shown.
                appendField(checkBuilder, checkFields, getTextString(afterSaleEdit), afterSaleEdit);
            }
            String checkText = checkBuilder.toString();
            ActivityCallback onChecked = new ActivityCallback(this, 5);
            // The dispatcher gets the joined text, the matching field list and the callback that
            // continues the creation once the check returns.
            AppUtils.checkSensitiveText(checkText, new CallDispatcher(this, checkText, onChecked, checkFields, 11));
        }
    }

    /**
     * Locks or unlocks the product fields and hides or shows the voice and photo helpers with
     * them; 0 is VISIBLE and 8 is GONE.
     */
    public final void setInputsEnabled(boolean enabled) {
        setFieldEnabled(this.productNameEdit, enabled);
        setFieldEnabled(this.origPriceEdit, enabled);
        setFieldEnabled(this.curPriceEdit, enabled);
        setFieldEnabled(this.productDescEdit, enabled);
        this.inputAssistView.setShowVoiceInput(enabled);
        this.inputAssistView.setShowPhotoRecognition(enabled);
        this.voiceLayout.setVisibility(enabled ? 0 : 8);
    }

    /**
     * Enabled, focusable and focus-on-touch are set together so a disabled field cannot get the
     * keyboard, and it is dimmed to 75% opacity.
     */
    public static void setFieldEnabled(EditText editText, boolean enabled) {
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        float alpha;
        if (enabled) {
            alpha = 1.0F;
        } else {
            alpha = 0.75F;
        }

        editText.setAlpha((float)alpha);
    }

    /**
     * Clears the busy flag first, so a new submit is accepted, then posts UI tasks 4 and 0 on the
     * main thread.
     */
    public final void resetGeneratingState() {
        this.isGenerating = false;
        this.runOnUiThread(new ActivityUiTask(this, 4));
        this.runOnUiThread(new ActivityUiTask(this, 0));
    }

    public final void resetInputs() {
        this.setInputsEnabled(true);
        // A field filled from a saved template is kept as it is; only typed product input is
        // cleared.
        if (this.selectedTemplate == null) {
            this.productNameEdit.setText("");
            this.origPriceEdit.setText("");
            this.curPriceEdit.setText("");
            this.productDescEdit.setText("");
        }

    }

    /**
     * A store picked in the spinner wins over the typed title text; an empty selection falls back
     * to the text field.
     */
    public final String getStoreName() {
        return TextUtils.isEmpty(this.selectedStoreName) ? getTextString(this.titleEdit) : this.selectedStoreName;
    }

    /**
     * Empty values are skipped in both outputs, so line i of the text always belongs to field i of
     * the list; e.g. an empty description gives two lines and two fields, not three.
     */
    public static void appendField(StringBuilder textBuilder, ArrayList fieldList, String value, EditText field) {
        if (!TextUtils.isEmpty(value)) {
            textBuilder.append(value).append("\n");
            fieldList.add(field);
        }
    }

    /**
     * Runs on each type change: it rebuilds the product area and after-sale fields for the new
     * type and records it as lastType at the end.
     */
    public static void updateFormForType(QuickCreatePlanActivity activity) {
        // 是否未选择方案类型
        boolean isTypeDiff = "unknown".equals(activity.currentType);

        // 从未选择类型切换到有效类型时，清空输入的商品内容
        if (!(PlatformNames.GROUP_A.contains(activity.lastType) || PlatformNames.GROUP_B.contains(activity.lastType)) || (!PlatformNames.GROUP_A.contains(activity.currentType) && !PlatformNames.GROUP_B.contains(activity.currentType))) {
            // Clears the fields only when the previous type was the "unknown" placeholder and the
            // new one is a real type; e.g. going from one group A type to a group B type leaves
            // the text alone.
            if ((PlatformNames.GROUP_A.contains(activity.currentType) || PlatformNames.GROUP_B.contains(activity.currentType)) && (TextUtils.equals("unknown", activity.lastType))) {
                activity.productNameEdit.setText("");
                activity.origPriceEdit.setText("");
                activity.curPriceEdit.setText("");
                activity.productDescEdit.setText("");
            }
        }

        // With no type chosen the template area is hidden and the rest is skipped, but lastType is
        // still updated.
        if (isTypeDiff) {
            activity.templateLayout.setVisibility(View.GONE);
        } else {
            // 设置提示语
            activity.templateLayout.setVisibility(View.VISIBLE);
            if (PlatformNames.GROUP_A.contains(activity.currentType)) {
                activity.typeTitleText.setText(activity.getString(R.string.qc_type_title_after_sale));
                activity.typeHintText.setText(activity.getString(R.string.qc_type_hint_after_sale));
                activity.origPriceEdit.setHint(activity.getString(R.string.qc_orig_price_hint_after_sale));
                activity.curPriceEdit.setHint(activity.getString(R.string.qc_cur_price_hint_after_sale));
                activity.hintImage.setVisibility(8);
                activity.afterSaleEdit.setVisibility(0);
                activity.bottomLayout.setVisibility(8);
            } else if (PlatformNames.GROUP_B.contains(activity.currentType)) {
                activity.typeTitleText.setText(activity.getString(R.string.qc_type_title_validity));
                activity.typeHintText.setText(activity.getString(R.string.qc_type_hint_validity));
                activity.origPriceEdit.setHint(activity.getString(R.string.qc_orig_price_hint_validity));
                activity.curPriceEdit.setHint(activity.getString(R.string.qc_cur_price_hint_validity));
                activity.hintImage.setVisibility(View.VISIBLE);
                activity.afterSaleEdit.setVisibility(View.GONE);
                activity.bottomLayout.setVisibility(View.VISIBLE);
            }

            // Dropping the selected template before resetInputs means resetInputs also clears the
            // four product fields.
            activity.selectedTemplate = null;
            activity.productTemplates = new ArrayList();

            // 筛选商品模板信息
            for(ProductTemplateManager.ProductTemplate template : (ArrayList<ProductTemplateManager.ProductTemplate>) activity.templateStore.getAllTemplates()) {
                // Only templates saved for the same platform as the chosen type are offered.
                if (activity.currentType.equals(template.platformId)) {
                    activity.productTemplates.add(template);
                }
            }

            // 初始化商品下拉框内容
            ArrayList productList = new ArrayList();
            // Position 0 means new product input, so template k is at spinner position k+1.
            productList.add("新建商品信息");
            for(ProductTemplateManager.ProductTemplate template : (ArrayList<ProductTemplateManager.ProductTemplate>) activity.productTemplates) {
                productList.add(template.productName);
            }

            TextSpinnerAdapter productAdapter = new TextSpinnerAdapter(activity, productList);
            activity.productSpinner.setAdapter(productAdapter);
            activity.productSpinner.setSelection(0);
            // Enables the inputs again and clears them, since the selected template was just set
            // to null.
            activity.resetInputs();
            // The listener is added after setSelection(0) and after the fields are reset.
            activity.productSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(activity, 2));

            // 填充对应的售后信息（自动填充已保存的内容）
            activity.afterSaleEdit.setText("");
            // Fields are first set to empty values with reservation set to no, so a type with
            // nothing saved shows empty values.
            activity.validityDayEdit.setText("");
            activity.reservationNoButton.setChecked(true);
            try {
                // Reads the JSON that maps plan ids to their saved after-sale data; a missing key
                // gives an empty object.
                SharedPreferences sp = activity.getSharedPreferences("afterSaleInfo", Context.MODE_PRIVATE);
                String jsonStr = sp.getString("data", "{}");
                JSONObject saleJsonObj;
                try {
                    saleJsonObj = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    // Malformed stored JSON is treated as having no saved data, not as an error.
                    saleJsonObj = new JSONObject();
                }

                Iterator keys = saleJsonObj.keys();
                while(keys.hasNext()) {
                    String planId = (String)keys.next();
                    PlanDetails plan = activity.planManager.findPlanDetails(planId);
                    // Only plans that still exist and use the same platform as the chosen type are
                    // used.
                    if (plan != null && activity.currentType.equals(plan.getPlatformID())) {
                        JSONObject jsonObj = saleJsonObj.getJSONObject(planId);

                        if (PlatformNames.GROUP_A.contains(activity.currentType)) {
                            String afterSalePolicy = jsonObj.optString("afterSalePolicy", "");
                            if (!TextUtils.isEmpty(afterSalePolicy)) {
                                activity.afterSaleEdit.setText(afterSalePolicy);
                                // Stops at the first plan with a non-empty policy; plans with an
                                // empty value are passed over.
                                break;
                            }
                        } else if (PlatformNames.GROUP_B.contains(activity.currentType)) {
                            String validityDay = jsonObj.optString("validityDay", "");
                            if (!TextUtils.isEmpty(validityDay)) {
                                activity.validityDayEdit.setText(validityDay);
                                String needReservation = jsonObj.optString("needReservation", "");
                                // "1" means reservation needed, as written by createPlan; any
                                // other value selects no.
                                if ("1".equals(needReservation)) {
                                    activity.reservationYesButton.setChecked(true);
                                } else {
                                    activity.reservationNoButton.setChecked(true);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as an entry that is not a JSON object, is logged, and
                // the fields keep whatever was set before it.
                Logger.errorWithThrowable("QuickCreatePlanActivity", "Failed to fill saved after sale info.", e);
            }
        }
        // Set in both branches so the next call compares against this type.
        activity.lastType = activity.currentType;
    }

    /**
     * New templates carry currentType as their platform, which addProductTemplate uses to pick the
     * list to save into.
     */
    public final ProductTemplateManager.ProductTemplate buildTemplate() {
        return this.selectedTemplate != null ? this.selectedTemplate : new ProductTemplateManager.ProductTemplate(this.currentType, getTextString(this.productNameEdit), getTextString(this.origPriceEdit), getTextString(this.curPriceEdit), getTextString(this.productDescEdit));
    }

    public static String getTextString(EditText editText) {
        return StringUtils.textOf(editText);
    }

    /**
     * Empty or null text gives an empty string without calling sanitize.
     */
    public static String getSafeText(String text) {
        return TextUtils.isEmpty(text) ? "" : AppUtils.sanitize(text);
    }

    /**
     * 创建方案并开始生成话术；needShowProgress 为 true 时先保存新的店铺名称和商品模板
     */
    public final void createPlan(boolean needShowProgress) {
        // Both values are read once here and used for saving, naming and the request below.
        String storeName = getStoreName();
        ProductTemplateManager.ProductTemplate productTemplate = buildTemplate();

        // New stores and products are saved only when they were typed, not chosen from a spinner.
        if (needShowProgress) {
            if (TextUtils.isEmpty(selectedStoreName)) {
                addStoreTemplate(storeName);
            }
            if (selectedTemplate == null) {
                addProductTemplate(productTemplate);
            }
        }

        // 先生成方案
        String baseName = StringUtils.concat(productTemplate.productName, "直播方案");
        // Collects the display names of all plans so the new name can be made unique.
        ArrayList existingNames = new ArrayList();
        for (PlanAbstract plan : planManager.getPlanArray()) {
            existingNames.add(plan.getDisplayName());
        }
        String planName = StringUtils.concat(baseName, "-1");
        // Ends with the first "-N" name not in use; e.g. with "-1" and "-2" taken the loop goes to
        // -1, -2, -3 and stops at "-3".
        for (int suffix = 1; existingNames.contains(planName); suffix++) {
            planName = baseName + "-" + suffix;
        }

        currentPlan = createPlanDetails(planName, currentType);
        // A failed add clears the busy flag and stops before any scripts, saved info or requests.
        if (currentPlan == null) {
            isGenerating = false;
            Toast.makeText(this, "方案创建失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 添加默认脚本
        PlanScriptsInfo planScripts = currentPlan.getScriptsInfo();
        // The four default blocks are added in this order; applyScripts later looks a block up by
        // its type value.
        planScripts.addScriptsBlock(new BasicScripts<>("开场与暖场", 1, 0));
        planScripts.addScriptsBlock(new ProductDescriptionScripts(1, 1f));
        planScripts.addScriptsBlock(new BasicScripts<>("优惠促销", 3, 2));
        planScripts.addScriptsBlock(new BasicScripts<>("售后", 4, 3));
        // The plan id keys the saved after-sale data, which updateFormForType later reads back for
        // plans of the same platform.
        String planId = currentPlan.getId();

        // 保存售后等信息
        if (PlatformNames.GROUP_A.contains(currentType)) {
            // Saves the after-sale policy for group A, or the validity days with reservation "1"
            // for yes and "2" for no for group B, only when the main value is filled.
            String afterSalePolicy = getTextString(afterSaleEdit);
            if (!TextUtils.isEmpty(afterSalePolicy)) {
                AppUtils.saveAfterSaleInfo(this, planId, "", "", afterSalePolicy);
            }
        } else if (PlatformNames.GROUP_B.contains(currentType)) {
            String validityDay = getTextString(validityDayEdit);
            if (!TextUtils.isEmpty(validityDay)) {
                String needReservation = reservationYesButton.isChecked() ? "1" : "2";
                AppUtils.saveAfterSaleInfo(this, planId, needReservation, validityDay, "");
            }
        }
        // Saves the plan with its blocks before any request, so the plan exists even if generation
        // fails.
        planManager.updatePlan(currentPlan);

        // 是否填写了售后/有效期信息
        if (PlatformNames.GROUP_A.contains(this.currentType)) {
            // Uses the same test as the save step above, so the extra progress part counts only
            // when that info was saved.
            hasExtraInput = !TextUtils.isEmpty(this.getTextString(this.afterSaleEdit));
        } else if (PlatformNames.GROUP_B.contains(currentType)) {
            hasExtraInput = !TextUtils.isEmpty(this.getTextString(this.validityDayEdit));
        } else {
            hasExtraInput = false;
        }

        // 重置进度计数
        progressDone = 0;
        successCount = 0;
        failCount = 0;
        retryCount = 0;
        skipCount = 0;
        // 80 units for the scripts plus 20 when extra input is given, e.g. 100 with a policy and
        // 80 without.
        progressTotal = (hasExtraInput ? 20 : 0) + 80;

        // 显示进度对话框
        progressDialog = new dialogs.TaskProgressDialog(this, "正在快速创建方案");
        // The dialog is created and shown on the calling thread, so createPlan is expected to run
        // on the UI thread.
        progressDialog.setMessage("正在准备话术生成任务...");
        progressDialog.show();

        // Receives the response to this first request together with the product template.
        TemplateRequestCallback requestListener = new TemplateRequestCallback(this, productTemplate, 1);
        showProgressMessage(getString(R.string.qc_progress_first));
        // Passes the template ids already used for transitions on this platform, so that the
        // request can tell them apart.
        String usedTemplateIds = AppUtils.getUsedTemplateIds(this, "transition", currentType);
        // 产品信息
        JsonObject productInfo = new JsonObject();
        productInfo.addProperty("店铺名称", storeName);
        JsonObject json = new JsonObject();
        json.add("productInfo", productInfo);
        // Group B types send one category id and all other types another; only the store name goes
        // into productInfo for this request.
        json.addProperty("categoryId", PlatformNames.GROUP_B.contains(currentType) ? 120 : 121);
        json.addProperty("scriptType", Integer.valueOf(1));
        json.addProperty("usedTemplateIds", usedTemplateIds);
        // Asks for three scripts in this request.
        int count = 3;
        json.addProperty("count", Integer.valueOf(count));

        HttpUtils.postJson("/api/c/script/expand", json.toString(), requestListener);
    }

    /**
     * Adds to the shared done count and posts the percent to the UI; e.g. 30 of 80 gives
     * round(37.5) = 38, and a zero total shows 100.
     */
    public final void updateProgress(int progressAdded) {
        progressDone += progressAdded;
        int percent = progressTotal > 0 ? Math.round(100.0F * progressDone / progressTotal) : 100;
        runOnUiThread(new ProgressUpdateTask(percent, 3, this));
    }

    /**
     * Appends the texts as rows of [text, ""] to the block of the given type; when the plan has no
     * such block nothing is added or saved.
     */
    public final void applyScripts(int stepIndex, ArrayList scripts) {
        BasicScripts basicScripts = currentPlan.getScriptsInfo().getScriptsBlockByType(stepIndex);
        if (basicScripts != null) {
            String[][] content = new String[scripts.size()][2];
            for (int i = 0; i < scripts.size(); i++){
                content[i][0] = (String)scripts.get(i);
                content[i][1] = "";
            }
            // Appends to the block, so existing scripts stay in place and each batch adds to them.
            basicScripts.appendScripts(content);

            // 填充完把方案保存下
            planManager.updatePlan(currentPlan);
        }
    }

    /**
     * Chooses by priority: any custom item first, then the built-in item with the given name, then
     * any built-in; e.g. [builtin A, custom B] gives B.
     */
    public static VoiceItem selectDefaultScript(VoiceItem[] scripts) {
        if (scripts != null && scripts.length != 0) {
            VoiceItem[] outArray = scripts;
            for(VoiceItem script : outArray) {
                if ("custom".equals(script.type)) {
                    return script;
                }
            }
            for(VoiceItem script : outArray) {
                if ("builtin".equals(script.type) && "女主播1号".equals(script.name)) {
                    return script;
                }
            }
            for(VoiceItem script : outArray) {
                if ("builtin".equals(script.type)) {
                    return script;
                }
            }
            // Also null when no item is custom or built-in, as for a null or empty array.
            return null;
        } else {
            return null;
        }
    }

    /**
     * Expects data to hold a "scripts" array whose elements are read with getAsString, in array
     * order.
     */
    public static ArrayList parseScriptList(QuickCreatePlanActivity ctx, JsonObject data) {
        ArrayList scripts = new ArrayList();

        for(JsonElement item : data.getAsJsonArray("scripts")) {
            scripts.add(item.getAsString());
        }

        return scripts;
    }

    /**
     * Posts the text to the UI thread so request callbacks on other threads can call this.
     */
    public final void showProgressMessage(String message) {
        runOnUiThread(new TextUpdateTask(this, message, 19));
    }

    /**
     * Logs the API name, status and message, then returns the screen to a state where submit works
     * again.
     */
    public static void handleRequestFailure(QuickCreatePlanActivity activity, String apiName, int statusCode, String errorMessage) {
        Logger.error("QuickCreatePlanActivity", "request \"" + apiName + "\" onFailure. code: " + statusCode + ", message: " + errorMessage + ";");
        activity.resetGeneratingState();
    }

    /**
     * Same recovery as a request failure, for responses that arrived but could not be parsed.
     */
    public static void handleParseError(QuickCreatePlanActivity activity, String apiName, Exception error) {
        Logger.error("QuickCreatePlanActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", apiName, error));
        activity.resetGeneratingState();
    }

    /**
     * Saves the plan before clearing the busy flag, so a new submit cannot start before the last
     * save is requested.
     */
    public static void finishPlanCreation(QuickCreatePlanActivity activity) {
        activity.showProgressMessage("方案创建完成，正在整理结果...");
        activity.runOnUiThread(new ActivityUiTask(activity, 2));
        // Saves once more in case the last callback changed the plan after applyScripts.
        activity.planManager.updatePlan(activity.currentPlan);

        activity.runOnUiThread(new ActivityUiTask(activity, 4));

        // 重置状态
        activity.isGenerating = false;
        // Runs after isGenerating is cleared, so the final UI task sees the screen as idle.
        activity.runOnUiThread(new ActivityUiTask(activity, 3));
    }

    /**
     * Saves a typed store name in the store manager's "StoreTemplates" list, with the next id from
     * "current_id". A name that is already saved is not added again.
     */
    public final void addStoreTemplate(String storeName) {
        // The list is loaded again here, so templates saved since onCreate are also checked for
        // duplicates.
        List<StoreTempManager.StoreTemplate> templates = storeManager.loadTemplates();
        for (StoreTempManager.StoreTemplate existing : templates) {
            // Entries with id -1 are not counted as duplicates, so such a name can still be saved
            // with a real id.
            if (storeName.equals(existing.storeName) && existing.id != -1) {
                return;
            }
        }
        // The primary member holds the SharedPreferences used for the id counter and the store
        // list.
        SharedPreferences preferences = (SharedPreferences) storeManager.primary;
        int newId;
        // Reading and raising the counter under one lock keeps two calls in this process from
        // getting the same id; e.g. a stored 4 gives 5 and stores 5.
        synchronized (storeManager) {
            newId = preferences.getInt("current_id", 0) + 1;
            preferences.edit().putInt("current_id", newId).apply();
        }
        StoreTempManager.StoreTemplate template = new StoreTempManager.StoreTemplate();
        template.id = newId;
        template.storeName = storeName;
        templates.add(template);
        // Writes the whole list back as JSON with the holder's Gson, replacing the previous list.
        preferences.edit().putString("templates", ((com.google.gson.Gson) storeManager.secondary).toJson(templates)).apply();
    }

    /**
     * Saves a typed product in the template store under its platform, with the next id from
     * "current_id". A product whose name is already saved for the platform is not added again.
     */
    public final void addProductTemplate(ProductTemplateManager.ProductTemplate template) {
        // Only the list of the template's own platform is checked, so the same product name can be
        // saved under other platforms.
        List<ProductTemplateManager.ProductTemplate> templates = templateStore.getTemplates(template.platformId);
        for (ProductTemplateManager.ProductTemplate existing : templates) {
            if (TextUtils.equals(existing.productName, template.productName)) {
                return;
            }
        }
        int newId;
        synchronized (templateStore) {
            // Same locked read-and-raise of "current_id" as for stores, on the template store's
            // own preferences.
            newId = templateStore.preferences.getInt("current_id", 0) + 1;
            templateStore.preferences.edit().putInt("current_id", newId).apply();
        }
        // Sets the id on the passed object and clears its product id before adding it to the
        // platform list.
        template.id = newId;
        template.productId = "";
        templates.add(template);
        templateStore.saveTemplates(template.platformId, templates);
    }

    /**
     * Adds a new plan with the name and platform to the plan manager and returns its details, or
     * null when it could not be added.
     */
    public final PlanDetails createPlanDetails(String name, String platformId) {
        // The id is passed as null; any exception from building or adding the plan is logged and
        // turned into null, which createPlan treats as a failed creation.
        try {
            PlanDetails details = new PlanDetails(null, name, platformId);
            planManager.addPlan(details);
            return details;
        } catch (Exception e) {
            Logger.errorWithThrowable("QuickCreatePlanActivity", "Failed to create plan.", e);
            return null;
        }
    }
}
