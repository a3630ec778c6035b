/*
 * Form for creating or editing a product template: a name, two prices and a description, with
 * required fields and labels that depend on the script kind and platform passed in the Intent.
 * onCreate reads the Intent extras and prefills the inputs, either from source values or from a
 * stored template found by id. It then adjusts labels, hints and required markers and records the
 * starting values. A save click checks the required fields for the current script kind and
 * platform, then passes the text to AppUtils.checkSensitiveText with a CallDispatcher wrapping a
 * SaveProductTask. The example-image button opens a full-screen popup with a platform-specific
 * sample picture.
 */
package com.garrato.af_pub.activity;

import dispatch.CallDispatcher;

import androidx.core.view.ViewCompat;
import compat.ViewStateCache;
import app.text.StringUtils;

import app.callbacks.CharCounterWatcher;
import app.callbacks.PopupDismissListener;
import app.callbacks.SaveProductTask;
import app.callbacks.VoiceInputActivityBase;

import app.callbacks.MultiTypeHandler;

import listeners.TipsClickListener;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.utils.ProductTemplateManager;

import app.scripts.ScriptsIndex;

import app.platform.PlatformNames;

import app.common.AppUtils;
import app.common.TemplateStore;

import java.util.List;
import java.util.WeakHashMap;

public class CreateProductInfo extends VoiceInputActivityBase implements View.OnClickListener  {
    public TemplateStore infoManager;
    /**
     * Id of the template being edited; 0, the default when the extra is absent, means a new entry.
     */
    public int productTempId;
    public static final int defaultCode = 0;
    /**
     * The inputs are read in a fixed pairing that save, prefill and the starting snapshot all use:
     * descInput holds the original price and origPriceInput holds the product description. Any
     * change must keep all four places in step.
     */
    public EditText nameInput, descInput, curPriceInput, origPriceInput;
    /**
     * Values present in the inputs when onCreate finishes, after any prefill.
     */
    public String initialName, initialOrigPrice, initialCurPrice, initialDesc;
    public ScriptsIndex scriptsIndex;
    public String platformId;

    @Override
    public void onClick(View v) {
        String productName, origPrice, curPrice, productDesc;
        final int id = v.getId();
        // Values pair with inputs as described on the fields: origPrice comes from descInput and
        // productDesc from origPriceInput.
        if (id == R.id.btn_save) {
            productName = StringUtils.textOf(nameInput);
            origPrice = StringUtils.textOf(descInput);
            curPrice = StringUtils.textOf(curPriceInput);
            productDesc = StringUtils.textOf(origPriceInput);

            // The name is required in every case; any further requirements depend on the script
            // kind and the platform.
            if(TextUtils.isEmpty(productName)) {
                Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                return;
            }

            if (scriptsIndex != null) {
                // Script kinds at ordinals 1 and 4 share the same rule. On an exchange platform
                // the current price and the description are required; on a coupon platform the
                // original price is required as well. Other platforms and other ordinals need only
                // the name. For example, kind 4 on a coupon platform with an empty original price
                // shows the toast and saves nothing.
                switch (scriptsIndex.ordinal()) {
                    case 1:
                        if (PlatformNames.EXCHANGE_PLATFORMS.contains(platformId)) {
                            if (TextUtils.isEmpty(curPrice) ||
                                    TextUtils.isEmpty(productDesc)) {
                                Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (PlatformNames.COUPON_PLATFORMS.contains(platformId)) {
                            if (TextUtils.isEmpty(origPrice) || TextUtils.isEmpty(curPrice)
                                    || TextUtils.isEmpty(productDesc)) {
                                Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        break;
                    case 4:
                        if (PlatformNames.EXCHANGE_PLATFORMS.contains(platformId)) {
                            if (TextUtils.isEmpty(curPrice) ||
                                    TextUtils.isEmpty(productDesc)) {
                                Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (PlatformNames.COUPON_PLATFORMS.contains(platformId)) {
                            if (TextUtils.isEmpty(origPrice) || TextUtils.isEmpty(curPrice)
                                    || TextUtils.isEmpty(productDesc)) {
                                Toast.makeText(this, "请填写必填信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        break;
                }
            }


            // 敏感词检查
            String content =  productName + " " + productDesc;

            // The two inputs handed along with the check are the name input and the description
            // input.
            List<EditText> views = List.of(nameInput, origPriceInput);

            AppUtils.checkSensitiveText(content, new CallDispatcher(this, content,
                    new SaveProductTask(this, productName, origPrice, curPrice, productDesc), views, 11));
        } else if (id == R.id.btn_eg_image) {
            // === 显示示例图片弹窗 ===
            View inflate = LayoutInflater.from(this).inflate(R.layout.layout_popup_eg_image, null);
            ImageView iv = inflate.findViewById(R.id.iv);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The sample image is 90% of the display width, truncated to whole pixels: a display
            // 1080px wide gives 972.
            int w = (int) (dm.widthPixels*0.9);
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            params.width = w;
            iv.setLayoutParams(params);

            // 从资源中获取图片
            if (PlatformNames.COUPON_PLATFORMS.contains(platformId)) {
                iv.setImageResource(R.drawable.eg_coupon);
            } else {
                iv.setImageResource(R.drawable.eg_general);
            }

            // Full-screen and focusable; the transparent background lets the screen behind show
            // around the image.
            PopupWindow pw = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pw.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 透明背景
            // A click anywhere on the popup's content goes to a PopupDismissListener built with
            // this window.
            inflate.setOnClickListener(new PopupDismissListener(pw,0));
            pw.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0,0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_product_info);

        View rootView = findViewById(R.id.activity_root_view);
        MultiTypeHandler insetsListener = new MultiTypeHandler(23);
        // 读取静态字段以触发类初始化
        WeakHashMap<?, ?> viewMap = ViewStateCache.viewMap;
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);

        nameInput = findViewById(R.id.et_product_name);
        descInput = findViewById(R.id.et_product_desc);
        curPriceInput = findViewById(R.id.et_cur_price);
        origPriceInput = findViewById(R.id.et_orig_price);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_eg_image).setOnClickListener(this);

        infoManager = new TemplateStore(this);
        TextView charCount = findViewById(R.id.char_count);
        View infoTips = findViewById(R.id.ibtn_info_tips);
        infoTips.setOnClickListener (new TipsClickListener(4, this));

        View btnSetting = findViewById(R.id.btn_setting);
        btnSetting.setVisibility(View.GONE);

        // The character counter follows the description input, origPriceInput.
        origPriceInput.addTextChangedListener(new CharCounterWatcher(charCount, 1));

        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read only when an Intent exists; without one, the template id stays 0 and
            // the platform and script kind stay null.
            productTempId = intent.getIntExtra("productTempId", 0);
            platformId = intent.getStringExtra("platformId");
            scriptsIndex = (ScriptsIndex)intent.getSerializableExtra("scriptsIndex");

            String sourceProductName = intent.getStringExtra("sourceProductName");
            String sourceOrigPrice = intent.getStringExtra("sourceOrigPrice");
            String sourceCurPrice = intent.getStringExtra("sourceCurPrice");
            String sourceProductDesc = intent.getStringExtra("sourceProductDesc");

            // Source values prefill only a new entry; when a template id is given they are skipped
            // and the stored template fills the inputs instead.
            if (productTempId == 0 && sourceProductName != null) {
                nameInput.setText(sourceProductName);
                descInput.setText(sourceOrigPrice);
                curPriceInput.setText(sourceCurPrice);
                origPriceInput.setText(sourceProductDesc);
            }

            // 显示示例图片按钮
            // 1. 判断是否需要显示“示例图片”按钮
            if (scriptsIndex != null) {
                // The same two script kinds show the name and info required markers; only coupon
                // platforms also get the example-image button.
                switch (scriptsIndex.ordinal()) {
                    case 1:
                    case 4:
                        if (PlatformNames.COUPON_PLATFORMS.contains(platformId)) {
                            findViewById(R.id.btn_eg_image).setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.tv_product_name_required).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_info_str_required).setVisibility(View.VISIBLE);
                        break;

                }
            }

            // 2. 平台特定文案
            if (PlatformNames.EXCHANGE_PLATFORMS.contains(platformId)) { // 兑换平台
                TextView tvProductDesc = findViewById(R.id.tv_product_desc);
                TextView tvCurPrice = findViewById(R.id.tv_cur_price);
                tvProductDesc.setText(getString(R.string.exchange_condition));
                tvCurPrice.setText(getString(R.string.exchange_points));
                descInput.setHint(getString(R.string.product_desc_exchange_hint));
                curPriceInput.setHint(getString(R.string.cur_price_exchange_hint));
            }
        }

        if (productTempId != 0) {
            // 通过ID查询模版信息，并显示
            ProductTemplateManager.ProductTemplate productTemplateInfo = null;
            // A linear search through every stored template for the first one whose id matches;
            // each item is cast to ProductTemplate.
            for (Object item : infoManager.getAllTemplates()) {
                ProductTemplateManager.ProductTemplate template = (ProductTemplateManager.ProductTemplate) item;
                if (template.id == productTempId) {
                    productTemplateInfo = template;
                    break;
                }
            }

            // With no match, the inputs stay as the layout set them, because source prefill was
            // skipped for a nonzero id.
            if (productTemplateInfo != null) {
                // 填充输入框
                nameInput.setText(productTemplateInfo.productName);
                descInput.setText(productTemplateInfo.origPrice);
                curPriceInput.setText(productTemplateInfo.curPrice);
                origPriceInput.setText(productTemplateInfo.productDesc);
            }
        }

        // Taken last, so the snapshot includes whatever the Intent or the template put into the
        // inputs.
        initialName = StringUtils.textOf(nameInput);
        initialOrigPrice = StringUtils.textOf(descInput);
        initialCurPrice = StringUtils.textOf(curPriceInput);
        initialDesc = StringUtils.textOf(origPriceInput);
    }
}
