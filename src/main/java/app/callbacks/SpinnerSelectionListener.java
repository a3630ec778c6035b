/*
 * Handles item selection for spinners on several screens, with kind choosing the branch and target
 * and payload cast to match it. Kinds 0, 2, 3, 4, 5 and 8 drive tag spinners: a boolean[1] payload
 * swallows one event, then position 0 clears the tag, 1 opens an add-tag dialog, and higher
 * positions pick from the screen's tags list. Kinds 1 and 7 drive product-template spinners and
 * kind 6 a customize-info spinner; there an int[1] payload remembers the last real position so the
 * create entry at position 1 can be undone before another screen opens. Any other kind filters a
 * ScriptPanel by scene and reloads it.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.CommonBtn;
import com.garrato.af_pub.activity.CreateCustomizeInfoActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.SetAiCustomizeInfoActivity;
import com.garrato.af_pub.activity.SetAiProductDescActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.utils.ProductTemplateManager;
import app.common.AppUtils;
import app.common.InfoItem;
import app.common.TagItem;
import app.floating.ScriptPanel;
import app.scripts.ScriptsIndex;
import app.platform.PlatformNames;
import app.text.StringUtils;

import java.util.List;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Selects the branch: 0 to 8 have their own cases, and any other value takes the scene-filter
     * branch in default.
     */
    public final int kind;
    /**
     * The screen the branch updates, cast to a different class per kind; the default branch
     * expects a ScriptPanel.
     */
    public final Object target;
    /**
     * Per kind, a one-element boolean or int array that the creator also holds, or in default the
     * scene Spinner whose tag stores the last applied position.
     */
    public final Object payload;

    /**
     * Parameters arrive as target, kind, payload, which is not the field order.
     */
    public SpinnerSelectionListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    private void onNothingSelectedAddScriptTag(AdapterView<?> adapterView) {
    }

    private void onNothingSelectedAfterSaleTag(AdapterView<?> adapterView) {
    }

    private void onNothingSelectedCustomizeTag(AdapterView<?> adapterView) {
    }

    private void onNothingSelectedPromotionTag(AdapterView<?> adapterView) {
    }

    private void onNothingSelectedTransitionTag(AdapterView<?> adapterView) {
    }

    private void onNothingSelectedProductDesc(AdapterView<?> adapterView) {
    }

    private void onNothingSelectedTranscriptTag(AdapterView<?> adapterView) {
    }

    private void onNothingSelectedScene(AdapterView<?> adapterView) {
    }

    // Tag spinners: position 0 is "none", position 1 opens the add-tag dialog, tags start at position 2.
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only kinds 6 and 7 use this value, as the scriptsIndex extra sent to the creation
        // screen.
        ScriptsIndex scriptsIndex = ScriptsIndex.PRODUCT_DESC;
        switch (this.kind) {
            case 0: {
                // The creator sets this flag so that the spinner's first selection event is
                // consumed without touching selectedTag. Later events go through normally.
                boolean[] isFromInit = (boolean[]) this.payload;
                if (isFromInit[0]) {
                    isFromInit[0] = false;
                } else {
                    AddScriptActivity addScriptActivity = (AddScriptActivity) this.target;
                    if (position == 0) {
                        addScriptActivity.selectedTag = null;
                    } else if (position == 1) {
                        // Every kind that opens the add-tag dialog builds the same layout; only
                        // the variant numbers given to the two button listeners differ, and these
                        // numbers choose what cancel and submit do.
                        int defaultType = AddScriptActivity.DEFAULT_TYPE;
                        Dialog addTagByName = new Dialog(addScriptActivity);
                        addTagByName.setContentView(R.layout.add_tag_name_layout);
                        // A tap outside the dialog does not close it, so the dialog stays up until
                        // one of its buttons is used.
                        addTagByName.setCanceledOnTouchOutside(false);
                        EditText addTagEdit = (EditText) addTagByName.findViewById(R.id.input_et);
                        CommonBtn addTagSubmit = (CommonBtn) addTagByName.findViewById(R.id.submit_btn);
                        CommonBtn addTagCancel = (CommonBtn) addTagByName.findViewById(R.id.cancel_btn);
                        // Variant 0 of the dismiss listener and variant 0 of ActionClickListener;
                        // the submit handler receives the EditText and the dialog so it can read
                        // the name and close the dialog.
                        addTagCancel.setOnClickListener(new DismissDialogListener2(addTagByName, 0));
                        addTagSubmit.setOnClickListener(new ActionClickListener(addScriptActivity, addTagEdit, addTagByName, 0));
                        Window window = addTagByName.getWindow();
                        if (window != null) {
                            // A fully transparent window background lets the layout's own
                            // background show without the default frame.
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams lp = window.getAttributes();
                            // The dialog is 80% of the screen width; for example, 1080 px gives
                            // 864 px.
                            lp.width = (int) (addScriptActivity.getResources().getDisplayMetrics().widthPixels * 0.8d);
                            window.setAttributes(lp);
                        }
                        addTagByName.show();
                        // Reloading and then moving off position 1 keeps the add-tag entry from
                        // staying selected. The count is read after the reload: more than 2 means
                        // a real tag sits at position 2; otherwise the spinner falls back to
                        // "none".
                        addScriptActivity.loadTagSpinner();
                        if (parent.getCount() > 2) {
                            addScriptActivity.tagSpinner.setSelection(2);
                        } else {
                            addScriptActivity.tagSpinner.setSelection(0);
                            addScriptActivity.selectedTag = null;
                        }
                    } else {
                        // Position 2 maps to tags[0], so position 4 selects tags[2].
                        int tagIdx = position - 2;
                        List tags = addScriptActivity.tags;
                        // The range check covers a tags list that is null or has changed size
                        // since the spinner was filled. On a miss, the tag is cleared, a toast is
                        // shown and the spinner is reloaded.
                        if (tags != null && tagIdx >= 0 && tagIdx < tags.size()) {
                            addScriptActivity.selectedTag = (TagItem) addScriptActivity.tags.get(tagIdx);
                        } else {
                            addScriptActivity.selectedTag = null;
                            Toast.makeText(addScriptActivity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            addScriptActivity.loadTagSpinner();
                        }
                    }
                }
                return;
            }
            case 1: {
                // spinnerTemplate[0] holds the last position that was not the create entry, so the
                // spinner can return to it.
                int[] spinnerTemplate = (int[]) this.payload;
                AddScriptActivity addScriptActivity = (AddScriptActivity) this.target;
                // Position 1 is the create entry. The previous selection is restored before
                // CreateProductInfo opens with productTempId 0 and the screen's platformId, under
                // request code 0.
                if (position == 1) {
                    addScriptActivity.productSpinner.setSelection(spinnerTemplate[0]);
                    Intent infoFactory = new Intent(addScriptActivity, CreateProductInfo.class);
                    infoFactory.putExtra("productTempId", 0);
                    infoFactory.putExtra("platformId", addScriptActivity.platformId);
                    addScriptActivity.startActivityForResult(infoFactory, 0);
                } else {
                    // The position is saved for any choice except the create entry, including 0.
                    spinnerTemplate[0] = position;
                    if (position == 0) {
                        addScriptActivity.selectedTemplate = null;
                        // 8 is View.GONE and 0 is View.VISIBLE: the detail block is hidden and the
                        // empty hint is shown.
                        addScriptActivity.findViewById(R.id.template_detail_container).setVisibility(8);
                        addScriptActivity.findViewById(R.id.template_empty_hint).setVisibility(0);
                    } else {
                        // Position 2 maps to productTemplates[0]. selectedTemplate is assigned
                        // here, before the platform check, so it holds the new template even while
                        // the confirm dialog is open.
                        String platformId = (addScriptActivity.selectedTemplate =
                                (ProductTemplateManager.ProductTemplate) addScriptActivity.productTemplates.get(position - 2)).platformId;
                        if (!platformId.equals(addScriptActivity.platformId)) {
                            String currentPlatformName = PlatformNames.getPlatformName(addScriptActivity.platformId);
                            String templatePlatformName = PlatformNames.getPlatformName(platformId);
                            String targetPlatformName = PlatformNames.getPlatformName(addScriptActivity.platformId);
                            // The template belongs to another platform, so the user is asked
                            // before it is used. Both the confirm and cancel callbacks are
                            // AddScriptProductLauncher instances on this listener.
                            AppUtils.showConfirmDialog(addScriptActivity, "提示",
                                    StringUtils.appendAll(new StringBuilder("当前直播方案属于")
                                    .append(currentPlatformName)
                                    .append("，您选择的商品信息属于")
                                    .append(templatePlatformName).append("，是否在"), targetPlatformName,
                                    "中创建此商品信息"), "确定",
                                    "取消", new AddScriptProductLauncher(this), new AddScriptProductLauncher(this));
                        } else {
                            // Same platform: the template's fields are shown directly in the
                            // detail block.
                            ProductTemplateManager.ProductTemplate template = addScriptActivity.selectedTemplate;
                            addScriptActivity.findViewById(R.id.template_detail_container).setVisibility(0);
                            // Each text field below falls back to the temp_none string when the
                            // template value is null or empty.
                            addScriptActivity.findViewById(R.id.template_empty_hint).setVisibility(8);
                            ((TextView) addScriptActivity.findViewById(R.id.product_name)).setText(template.productName);
                            ((TextView) addScriptActivity.findViewById(R.id.original_price)).setText(TextUtils.isEmpty(template.origPrice)
                                    ? addScriptActivity.getString(R.string.temp_none) : template.origPrice);
                            ((TextView) addScriptActivity.findViewById(R.id.current_price)).setText(TextUtils.isEmpty(template.curPrice)
                                    ? addScriptActivity.getString(R.string.temp_none) : template.curPrice);
                            ((TextView) addScriptActivity.findViewById(R.id.product_desc)).setText(TextUtils.isEmpty(template.productDesc)
                                    ? addScriptActivity.getString(R.string.temp_none) : template.productDesc);
                            String currentPlatformId = addScriptActivity.platformId;
                            // For platforms in SPECIAL_PLATFORMS, the current-price and
                            // description labels are replaced with the exchange_points and
                            // exchange_condition strings.
                            if (PlatformNames.SPECIAL_PLATFORMS.contains(currentPlatformId)) {
                                TextView firstLabel = (TextView) addScriptActivity.findViewById(R.id.label_current_price);
                                TextView secondLabel = (TextView) addScriptActivity.findViewById(R.id.label_product_desc);
                                firstLabel.setText(addScriptActivity.getString(R.string.exchange_points));
                                secondLabel.setText(addScriptActivity.getString(R.string.exchange_condition));
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                // Same tag flow as kind 0, for AiAfterSaleScriptsActivity; the dialog's listeners
                // use variant 1, and the reload goes through loadTagSpinner.
                boolean[] isFromInit = (boolean[]) this.payload;
                if (isFromInit[0]) {
                    isFromInit[0] = false;
                } else {
                    AiAfterSaleScriptsActivity addScriptActivity = (AiAfterSaleScriptsActivity) this.target;
                    if (position == 0) {
                        addScriptActivity.selectedTag = null;
                    } else if (position == 1) {
                        int defaultFlag = AiAfterSaleScriptsActivity.DEFAULT_FLAG;
                        Dialog addTagByName = new Dialog(addScriptActivity);
                        addTagByName.setContentView(R.layout.add_tag_name_layout);
                        addTagByName.setCanceledOnTouchOutside(false);
                        EditText addTagEdit = (EditText) addTagByName.findViewById(R.id.input_et);
                        CommonBtn addTagSubmit = (CommonBtn) addTagByName.findViewById(R.id.submit_btn);
                        CommonBtn addTagCancel = (CommonBtn) addTagByName.findViewById(R.id.cancel_btn);
                        // Variant 1 for both buttons ties the dialog to the after-sale screen's
                        // handlers.
                        addTagCancel.setOnClickListener(new DismissDialogListener2(addTagByName, 1));
                        addTagSubmit.setOnClickListener(new ActionClickListener(addScriptActivity, addTagEdit, addTagByName, 1));
                        Window window = addTagByName.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = (int) (addScriptActivity.getResources().getDisplayMetrics().widthPixels * 0.8d);
                            window.setAttributes(lp);
                        }
                        addTagByName.show();
                        addScriptActivity.loadTagSpinner();
                        if (parent.getCount() > 2) {
                            addScriptActivity.tagSpinner.setSelection(2);
                        } else {
                            addScriptActivity.tagSpinner.setSelection(0);
                            addScriptActivity.selectedTag = null;
                        }
                    } else {
                        int tagIdx = position - 2;
                        List tags = addScriptActivity.tags;
                        if (tags != null && tagIdx >= 0 && tagIdx < tags.size()) {
                            addScriptActivity.selectedTag = (TagItem) addScriptActivity.tags.get(tagIdx);
                        } else {
                            addScriptActivity.selectedTag = null;
                            Toast.makeText(addScriptActivity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            addScriptActivity.loadTagSpinner();
                        }
                    }
                }
                return;
            }
            case 3: {
                // Same tag flow for AiCustomizeScriptsActivity, with listener variant 2. Here the
                // reload goes through refreshTagSpinner, both after the dialog opens and after a
                // failed lookup.
                boolean[] isFromInit = (boolean[]) this.payload;
                if (isFromInit[0]) {
                    isFromInit[0] = false;
                } else {
                    AiCustomizeScriptsActivity addScriptActivity = (AiCustomizeScriptsActivity) this.target;
                    if (position == 0) {
                        addScriptActivity.selectedTag = null;
                    } else if (position == 1) {
                        Dialog addTagByName = new Dialog(addScriptActivity);
                        addTagByName.setContentView(R.layout.add_tag_name_layout);
                        addTagByName.setCanceledOnTouchOutside(false);
                        EditText addTagEdit = (EditText) addTagByName.findViewById(R.id.input_et);
                        CommonBtn addTagSubmit = (CommonBtn) addTagByName.findViewById(R.id.submit_btn);
                        CommonBtn addTagCancel = (CommonBtn) addTagByName.findViewById(R.id.cancel_btn);
                        addTagCancel.setOnClickListener(new DismissDialogListener2(addTagByName, 2));
                        addTagSubmit.setOnClickListener(new ActionClickListener(addScriptActivity, addTagEdit, addTagByName, 2));
                        Window window = addTagByName.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = (int) (addScriptActivity.getResources().getDisplayMetrics().widthPixels * 0.8d);
                            window.setAttributes(lp);
                        }
                        addTagByName.show();
                        addScriptActivity.refreshTagSpinner();
                        if (parent.getCount() > 2) {
                            addScriptActivity.tagSpinner.setSelection(2);
                        } else {
                            addScriptActivity.tagSpinner.setSelection(0);
                            addScriptActivity.selectedTag = null;
                        }
                    } else {
                        int tagIdx = position - 2;
                        List tags = addScriptActivity.tags;
                        if (tags != null && tagIdx >= 0 && tagIdx < tags.size()) {
                            addScriptActivity.selectedTag = (TagItem) addScriptActivity.tags.get(tagIdx);
                        } else {
                            addScriptActivity.selectedTag = null;
                            Toast.makeText(addScriptActivity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            addScriptActivity.refreshTagSpinner();
                        }
                    }
                }
                return;
            }
            case 4: {
                // Same tag flow for AiPromotionScriptsActivity, with listener variant 3 and
                // loadTags for reloads.
                boolean[] isFromInit = (boolean[]) this.payload;
                if (isFromInit[0]) {
                    isFromInit[0] = false;
                } else {
                    AiPromotionScriptsActivity activity = (AiPromotionScriptsActivity) this.target;
                    if (position == 0) {
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        int defaultIndex = AiPromotionScriptsActivity.DEFAULT_INDEX;
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(R.layout.add_tag_name_layout);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText addTagEdit = (EditText) dialog.findViewById(R.id.input_et);
                        CommonBtn addTagSubmit = (CommonBtn) dialog.findViewById(R.id.submit_btn);
                        CommonBtn addTagCancel = (CommonBtn) dialog.findViewById(R.id.cancel_btn);
                        addTagCancel.setOnClickListener(new DismissDialogListener2(dialog, 3));
                        addTagSubmit.setOnClickListener(new ActionClickListener(activity, addTagEdit, dialog, 3));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8d);
                            window.setAttributes(lp);
                        }
                        dialog.show();
                        activity.loadTags();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2);
                        } else {
                            activity.tagSpinner.setSelection(0);
                            activity.selectedTag = null;
                        }
                    } else {
                        int tagIdx = position - 2;
                        List tags = activity.tags;
                        if (tags != null && tagIdx >= 0 && tagIdx < tags.size()) {
                            // The chosen tag is stored in selectedTag as part of this assignment.
                            String tagText = (activity.selectedTag = (TagItem) activity.tags.get(tagIdx)).text;
                        } else {
                            activity.selectedTag = null;
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.loadTags();
                        }
                    }
                }
                return;
            }
            case 5: {
                // Same tag flow for AiTransitionScriptsActivity, with listener variant 4 and
                // loadTags for reloads.
                boolean[] isFromInit = (boolean[]) this.payload;
                if (isFromInit[0]) {
                    isFromInit[0] = false;
                } else {
                    AiTransitionScriptsActivity activity = (AiTransitionScriptsActivity) this.target;
                    if (position == 0) {
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        int defaultIndex = AiTransitionScriptsActivity.DEFAULT_INDEX;
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(R.layout.add_tag_name_layout);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText addTagEdit = (EditText) dialog.findViewById(R.id.input_et);
                        CommonBtn addTagSubmit = (CommonBtn) dialog.findViewById(R.id.submit_btn);
                        CommonBtn addTagCancel = (CommonBtn) dialog.findViewById(R.id.cancel_btn);
                        addTagCancel.setOnClickListener(new DismissDialogListener2(dialog, 4));
                        addTagSubmit.setOnClickListener(new ActionClickListener(activity, addTagEdit, dialog, 4));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8d);
                            window.setAttributes(lp);
                        }
                        dialog.show();
                        activity.loadTags();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2);
                        } else {
                            activity.tagSpinner.setSelection(0);
                            activity.selectedTag = null;
                        }
                    } else {
                        int tagIdx = position - 2;
                        List tags = activity.tags;
                        if (tags != null && tagIdx >= 0 && tagIdx < tags.size()) {
                            String tagText = (activity.selectedTag = (TagItem) activity.tags.get(tagIdx)).text;
                        } else {
                            activity.selectedTag = null;
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.loadTags();
                        }
                    }
                }
                return;
            }
            case 6: {
                // Customize-info spinner: the int[1] holds the last real position, as in kind 1.
                int[] spinnerTemplate = (int[]) this.payload;
                SetAiCustomizeInfoActivity setAiCustomizeInfoActivity = (SetAiCustomizeInfoActivity) this.target;
                if (position == 1) {
                    // The create entry restores the previous selection, then opens
                    // CreateCustomizeInfoActivity with productTempId 0, the platform, and
                    // scriptsIndex PRODUCT_DESC.
                    setAiCustomizeInfoActivity.infoSpinner.setSelection(spinnerTemplate[0]);
                    Intent infoFactory = new Intent(setAiCustomizeInfoActivity, CreateCustomizeInfoActivity.class);
                    infoFactory.putExtra("productTempId", 0);
                    infoFactory.putExtra("platformId", setAiCustomizeInfoActivity.platformId);
                    infoFactory.putExtra("scriptsIndex", scriptsIndex);
                    setAiCustomizeInfoActivity.startActivityForResult(infoFactory, 0);
                } else {
                    spinnerTemplate[0] = position;
                    // Position 0 clears both the selected info and the detail view.
                    if (position == 0) {
                        setAiCustomizeInfoActivity.selectedInfo = null;
                        setAiCustomizeInfoActivity.clearInfoDetail();
                    } else {
                        // Position 2 maps to infoList[0]. The selected item's content is passed
                        // together with the screen's infoStore to showSelectedInfo.
                        int infoIdx = position - 2;
                        if (infoIdx >= 0 && infoIdx < setAiCustomizeInfoActivity.infoList.size()) {
                            setAiCustomizeInfoActivity.selectedInfo = (InfoItem) setAiCustomizeInfoActivity.infoList.get(infoIdx);
                            String content = setAiCustomizeInfoActivity.selectedInfo.content;
                            setAiCustomizeInfoActivity.showSelectedInfo(setAiCustomizeInfoActivity.infoStore, content);
                        } else {
                            // An out-of-range index clears the selection and detail and shows a
                            // toast; unlike the tag branches, nothing is reloaded.
                            setAiCustomizeInfoActivity.selectedInfo = null;
                            setAiCustomizeInfoActivity.clearInfoDetail();
                            Toast.makeText(setAiCustomizeInfoActivity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
            case 7: {
                // Same template flow as kind 1, for SetAiProductDescActivity. The create screen
                // also receives scriptsIndex, and the details are drawn through showTemplate.
                int[] spinnerTemplate = (int[]) this.payload;
                SetAiProductDescActivity setAiProductDescActivity = (SetAiProductDescActivity) this.target;
                if (position == 1) {
                    setAiProductDescActivity.productSpinner.setSelection(spinnerTemplate[0]);
                    Intent infoFactory = new Intent(setAiProductDescActivity, CreateProductInfo.class);
                    infoFactory.putExtra("productTempId", 0);
                    infoFactory.putExtra("platformId", setAiProductDescActivity.platformId);
                    infoFactory.putExtra("scriptsIndex", scriptsIndex);
                    setAiProductDescActivity.startActivityForResult(infoFactory, 0);
                } else {
                    spinnerTemplate[0] = position;
                    if (position == 0) {
                        // Hides the template detail layout and shows the empty view; the selection
                        // is then cleared.
                        setAiProductDescActivity.templateDetailLayout.setVisibility(8);
                        setAiProductDescActivity.emptyView.setVisibility(0);
                        setAiProductDescActivity.selectedTemplate = null;
                    } else {
                        // Position 2 maps to templates[0], and selectedTemplate is assigned before
                        // the platform check.
                        String platformId = (setAiProductDescActivity.selectedTemplate =
                                (ProductTemplateManager.ProductTemplate) setAiProductDescActivity.templates.get(position - 2)).platformId;
                        if (!platformId.equals(setAiProductDescActivity.platformId)) {
                            String currentPlatformName = PlatformNames.getPlatformName(setAiProductDescActivity.platformId);
                            String templatePlatformName = PlatformNames.getPlatformName(platformId);
                            String targetPlatformName = PlatformNames.getPlatformName(setAiProductDescActivity.platformId);
                            // A template from another platform asks for confirmation first; both
                            // buttons get ProductInfoNavigator instances on this listener.
                            AppUtils.showConfirmDialog(setAiProductDescActivity, "提示",
                                    StringUtils.appendAll(new StringBuilder("当前直播方案属于")
                                    .append(currentPlatformName)
                                    .append("，您选择的商品信息属于")
                                    .append(templatePlatformName).append("，是否在"), targetPlatformName,
                                    "中创建此商品信息"), "确定",
                                    "取消", new ProductInfoNavigator(this), new ProductInfoNavigator(this));
                        } else {
                            // Same platform: showTemplate renders the template right away.
                            setAiProductDescActivity.showTemplate(setAiProductDescActivity.selectedTemplate);
                        }
                    }
                }
                return;
            }
            case 8: {
                // Same tag flow for TranscriptScriptActivity, with refreshTagSpinner for reloads.
                boolean[] isFromInit = (boolean[]) this.payload;
                if (isFromInit[0]) {
                    isFromInit[0] = false;
                } else {
                    TranscriptScriptActivity activity = (TranscriptScriptActivity) this.target;
                    if (position == 0) {
                        activity.selectedTag = null;
                    } else if (position == 1) {
                        Dialog dialog = new Dialog(activity);
                        dialog.setContentView(R.layout.add_tag_name_layout);
                        dialog.setCanceledOnTouchOutside(false);
                        EditText addTagEdit = (EditText) dialog.findViewById(R.id.input_et);
                        CommonBtn addTagSubmit = (CommonBtn) dialog.findViewById(R.id.submit_btn);
                        CommonBtn addTagCancel = (CommonBtn) dialog.findViewById(R.id.cancel_btn);
                        // This branch pairs dismiss variant 6 with submit variant 14.
                        addTagCancel.setOnClickListener(new DismissDialogListener2(dialog, 6));
                        addTagSubmit.setOnClickListener(new ActionClickListener(activity, addTagEdit, dialog, 14));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8d);
                            window.setAttributes(lp);
                        }
                        dialog.show();
                        activity.refreshTagSpinner();
                        if (parent.getCount() > 2) {
                            activity.tagSpinner.setSelection(2);
                        } else {
                            activity.tagSpinner.setSelection(0);
                            activity.selectedTag = null;
                        }
                    } else {
                        int tagIdx = position - 2;
                        List tags = activity.tags;
                        if (tags != null && tagIdx >= 0 && tagIdx < tags.size()) {
                            activity.selectedTag = (TagItem) activity.tags.get(tagIdx);
                        } else {
                            activity.selectedTag = null;
                            Toast.makeText(activity, "数据加载异常，请重试", Toast.LENGTH_SHORT).show();
                            activity.refreshTagSpinner();
                        }
                    }
                }
                return;
            }
            default: {
                // The scene spinner's tag must already hold an Integer; a null tag would throw
                // when unboxed.
                Spinner sceneSpinner = (Spinner) this.payload;
                // Re-selecting the position that was last applied does nothing, so no reload
                // happens for an unchanged choice.
                if (position != ((Integer) sceneSpinner.getTag()).intValue()) {
                    sceneSpinner.setTag(Integer.valueOf(position));
                    ScriptPanel scriptPanel = (ScriptPanel) this.target;
                    // Position 0 means all products (null filter). Otherwise productTags must be
                    // indexed the same way as the spinner, e.g. position 3 filters by
                    // productTags[3].
                    String[] sceneFilter = position == 0 ? null : new String[]{(String) scriptPanel.productTags.get(position)};
                    // The new filter is set, the shown items and error rows are cleared, the error
                    // adapter is told its data changed, and load(0) then starts again from the
                    // beginning under the new filter.
                    scriptPanel.loader.replaceProductBlock(sceneFilter);
                    scriptPanel.scriptItems.clear();
                    scriptPanel.errorState.errorsList.clear();
                    scriptPanel.errorState.notifyDataSetChanged();
                    scriptPanel.load(0);
                }
                return;
            }
        }
    }

    /**
     * Only kinds 1 and 6 react when the selection disappears: kind 1 clears selectedTemplate, and
     * kind 6 also clears the info detail view. Every other kind leaves its state unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                ((AddScriptActivity) this.target).selectedTemplate = null;
                break;
            case 6: {
                SetAiCustomizeInfoActivity setAiCustomizeInfoActivity = (SetAiCustomizeInfoActivity) this.target;
                setAiCustomizeInfoActivity.selectedInfo = null;
                setAiCustomizeInfoActivity.clearInfoDetail();
                return;
            }
            case 2:
            case 3:
            case 4:
            case 5:
                return;
            default:
                return;
        }
    }
}
