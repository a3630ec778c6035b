/*
 * Routes clicks from many dialogs, popups and list rows through one View.OnClickListener, with the
 * int action picking which branch of onClick runs and the three Object fields carrying whatever
 * that branch casts them to. Most branches read an EditText, validate the text, call into the host
 * activity or adapter and then dismiss the dialog or popup passed as secondary. The caller must
 * pair each action with objects of exactly the types that branch casts to, or the click throws
 * ClassCastException. Action values with no case, including the 15 set by the three-argument
 * constructor, fall to the default branch.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.FeedbackActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.SetAiProductDescActivity;
import com.garrato.af_pub.activity.SetAiTransitionInfoActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import app.common.AppUtils;
import app.common.DismissListener;
import app.common.HttpUtils;
import app.common.Logger;
import app.text.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; each case label below documents what that value does.
     */
    public final int action;
    /**
     * Usually the Dialog, AlertDialog or PopupWindow that a branch dismisses, but an extra String
     * for actions 5, 9 and 11, a ScriptViewHolder for 6 and a SeekBar for 13.
     */
    public final Object secondary;
    /**
     * The object a branch acts on: an activity for most actions, a ScriptListAdapter for 6, an
     * AlertDialog for 13 and a DismissListener for the default branch.
     */
    public final Object host;
    /**
     * The branch's input: usually an EditText, but a String for 5, 6, 9 and 11, a Bitmap for 7, an
     * IndexCallback for 13 and a CheckBox for the default branch.
     */
    public final Object input;

    /**
     * Builds the checkbox form: action 15 has no case, so onClick takes the default branch, which
     * dismisses the dialog and then reports the checkbox state to the listener.
     */
    public ActionClickListener(Dialog dialog, DismissListener dismissListener, CheckBox checkBox) {
        this.action = 15;
        this.secondary = dialog;
        this.host = dismissListener;
        this.input = checkBox;
    }

    /**
     * Parameter order here differs from the field order used elsewhere, so host, input and
     * secondary must each match what the chosen action casts them to.
     */
    public ActionClickListener(Object host, Object input, Object secondary, int action) {
        this.action = action;
        this.host = host;
        this.input = input;
        this.secondary = secondary;
    }

    @Override
    public final void onClick(View view) {
        int defaultOrder;
        Object input = this.input;
        Object host = this.host;
        Object secondary = this.secondary;
        switch (this.action) {
            // Adds a tag: the trimmed name must be non-empty and not already present, and
            // insertTag returning anything other than -1 counts as success. Only on success is the
            // dialog dismissed and the spinner reloaded; on each failure a toast shows and the
            // dialog stays open so the user can change the name.
            case 0:
                int defaultType = AddScriptActivity.DEFAULT_TYPE;
                AddScriptActivity addScriptActivity = (AddScriptActivity) host;
                addScriptActivity.getClass();
                // Trimming first means a name made only of spaces, such as "   ", becomes "" and
                // is rejected as empty instead of being stored.
                String addTagName = ((EditText) input).getText().toString().trim();
                if (TextUtils.isEmpty(addTagName)) {
                    Toast.makeText(addScriptActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (addScriptActivity.tagManager.containsTag(addTagName)) {
                    Toast.makeText(addScriptActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                    return;
                } else if (addScriptActivity.tagManager.insertTag(addTagName) != -1) {
                    ((Dialog) secondary).dismiss();
                    addScriptActivity.loadTagSpinner();
                    return;
                } else {
                    Toast.makeText(addScriptActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Same tag-add flow as action 0, run against the after-sale activity's tagManager and
            // reloading with loadTagSpinner.
            case 1:
                int afterSaleFlag = AiAfterSaleScriptsActivity.DEFAULT_FLAG;
                AiAfterSaleScriptsActivity aiAfterSaleScriptsActivity = (AiAfterSaleScriptsActivity) host;
                aiAfterSaleScriptsActivity.getClass();
                String afterSaleTagName = ((EditText) input).getText().toString().trim();
                if (TextUtils.isEmpty(afterSaleTagName)) {
                    Toast.makeText(aiAfterSaleScriptsActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiAfterSaleScriptsActivity.tagManager.containsTag(afterSaleTagName)) {
                    Toast.makeText(aiAfterSaleScriptsActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiAfterSaleScriptsActivity.tagManager.insertTag(afterSaleTagName) != -1) {
                    ((Dialog) secondary).dismiss();
                    aiAfterSaleScriptsActivity.loadTagSpinner();
                    return;
                } else {
                    Toast.makeText(aiAfterSaleScriptsActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Same tag-add flow, but this activity keeps its tags in tagStore and reloads them
            // with refreshTagSpinner.
            case 2:
                int customizeIndex = AiCustomizeScriptsActivity.DEFAULT_INDEX;
                AiCustomizeScriptsActivity aiCustomizeScriptsActivity = (AiCustomizeScriptsActivity) host;
                aiCustomizeScriptsActivity.getClass();
                String customizeTagName = ((EditText) input).getText().toString().trim();
                if (TextUtils.isEmpty(customizeTagName)) {
                    Toast.makeText(aiCustomizeScriptsActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiCustomizeScriptsActivity.tagStore.containsTag(customizeTagName)) {
                    Toast.makeText(aiCustomizeScriptsActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiCustomizeScriptsActivity.tagStore.insertTag(customizeTagName) != -1) {
                    ((Dialog) secondary).dismiss();
                    aiCustomizeScriptsActivity.refreshTagSpinner();
                    return;
                } else {
                    Toast.makeText(aiCustomizeScriptsActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Same tag-add flow; on success loadTags reloads the promotion activity's tag list.
            case 3:
                int promotionIndex = AiPromotionScriptsActivity.DEFAULT_INDEX;
                AiPromotionScriptsActivity aiPromotionScriptsActivity = (AiPromotionScriptsActivity) host;
                aiPromotionScriptsActivity.getClass();
                String promotionTagName = ((EditText) input).getText().toString().trim();
                if (TextUtils.isEmpty(promotionTagName)) {
                    Toast.makeText(aiPromotionScriptsActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiPromotionScriptsActivity.tagManager.containsTag(promotionTagName)) {
                    Toast.makeText(aiPromotionScriptsActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiPromotionScriptsActivity.tagManager.insertTag(promotionTagName) != -1) {
                    ((Dialog) secondary).dismiss();
                    aiPromotionScriptsActivity.loadTags();
                    return;
                } else {
                    Toast.makeText(aiPromotionScriptsActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Same tag-add flow for the transition activity, reloading through loadTags.
            case 4:
                int transitionIndex = AiTransitionScriptsActivity.DEFAULT_INDEX;
                AiTransitionScriptsActivity aiTransitionScriptsActivity = (AiTransitionScriptsActivity) host;
                aiTransitionScriptsActivity.getClass();
                String transitionTagName = ((EditText) input).getText().toString().trim();
                if (TextUtils.isEmpty(transitionTagName)) {
                    Toast.makeText(aiTransitionScriptsActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiTransitionScriptsActivity.tagManager.containsTag(transitionTagName)) {
                    Toast.makeText(aiTransitionScriptsActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                    return;
                } else if (aiTransitionScriptsActivity.tagManager.insertTag(transitionTagName) != -1) {
                    ((Dialog) secondary).dismiss();
                    aiTransitionScriptsActivity.loadTags();
                    return;
                } else {
                    Toast.makeText(aiTransitionScriptsActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Passes both strings to onTagSelected, then calls updateEmptyState afterwards so the
            // empty state is computed from what the selection left.
            case 5:
                BaseAudioScriptsActivity baseAudioScriptsActivity = (BaseAudioScriptsActivity) host;
                baseAudioScriptsActivity.onTagSelected((String) input, (String) secondary);
                baseAudioScriptsActivity.updateEmptyState();
                return;
            case 6:
                ScriptListAdapter scriptListAdapter = (ScriptListAdapter) host;
                Context editContext = (EditScriptsActivity) scriptListAdapter.activity;
                // An empty token means no user is logged in: a reminder dialog is shown whose
                // confirm action is a LoginVoiceActionHandler, and the script action does not run.
                if (AppUtils.getToken(editContext).isEmpty()) {
                    Context dialogContext = (EditScriptsActivity) scriptListAdapter.activity;
                    AppUtils.showSimpleDialog(dialogContext, dialogContext.getString(R.string.dialog_title_reminder), editContext.getString(R.string.msg_not_logged_in_command_warn), "立即登录", "稍后再说", new LoginVoiceActionHandler(scriptListAdapter, 1), null);
                    return;
                }
                // With a token present, the script string and its view holder are wrapped in a
                // TaskRunnable (mode 1) and handed to checkVoiceThen.
                scriptListAdapter.checkVoiceThen(new TaskRunnable(scriptListAdapter, (String) input, (ScriptViewHolder) secondary, 1));
                return;
            // Saves the Bitmap in input as a PNG named from the app name plus a fixed suffix.
            // Every path, success or failure, ends by dismissing the PopupWindow in secondary,
            // after a toast saying which outcome happened.
            case 7:
                int feedbackFlags = FeedbackActivity.DEFAULT_FLAGS;
                Context feedbackContext = (FeedbackActivity) host;
                feedbackContext.getClass();
                String fileName = AppUtils.getAppName(feedbackContext) + "客服";
                Logger.debug("Utils", "开始保存二维码图片");
                // From API 29 the image goes through MediaStore into the shared Pictures
                // collection via relative_path; a null Uri from insert skips the write and falls
                // through to the failure toast below.
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    contentValues.put("mime_type", "image/png");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                    Uri uri = feedbackContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (uri != null) {
                        try {
                            // try-with-resources closes the stream before the success toast, so an
                            // exception while writing or closing lands in the catch and reaches
                            // the failure toast instead.
                            try (OutputStream outputStream = feedbackContext.getContentResolver().openOutputStream(uri)) {
                                ((Bitmap) input).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                Logger.debug("Utils", "二维码图片保存成功");
                            }
                            Toast.makeText(feedbackContext, "图片已保存至手机相册", Toast.LENGTH_SHORT).show();
                            ((PopupWindow) secondary).dismiss();
                            return;
                        } catch (Exception e) {
                            Logger.debug("Utils", "Save image to file failed!");
                        }
                    }
                } else {
                    // Below API 29 the file is written into the app's own external Pictures
                    // directory, then passed to MediaScannerConnection so the media index picks it
                    // up.
                    File file = new File(feedbackContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
                    try {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            ((Bitmap) input).compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            MediaScannerConnection.scanFile(feedbackContext, new String[]{file.getAbsolutePath()}, null, null);
                            Logger.debug("Utils", "二维码图片保存成功");
                        }
                        Toast.makeText(feedbackContext, "图片已保存至手机相册", Toast.LENGTH_SHORT).show();
                        ((PopupWindow) secondary).dismiss();
                        return;
                    } catch (Exception e) {
                        Logger.debug("Utils", "Save image to file failed!");
                    }
                }
                // Reached only when the save did not return early: a null Uri or a caught
                // exception on either API path.
                Toast.makeText(feedbackContext, "图片保存失败！", Toast.LENGTH_SHORT).show();
                ((PopupWindow) secondary).dismiss();
                return;
            // Creates a new script group from the entered name, adds it to the plan's scripts,
            // saves the plan, redraws the list and closes the dialog.
            case 8:
                int overviewCode = OverviewScriptsActivity.defaultCode;
                OverviewScriptsActivity overviewScriptsActivity = (OverviewScriptsActivity) host;
                overviewScriptsActivity.getClass();
                String groupName = StringUtils.getText((EditText) input);
                if (groupName.isEmpty()) {
                    Toast.makeText(overviewScriptsActivity, "请输入话术组名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new block's order is one past the order of the last element of
                // getSortedScriptsBlocks, or 1 when that returns null; for example, if the last
                // block has order 4 the new one gets 5.
                BasicScripts[] existingScripts = overviewScriptsActivity.scriptsInfo.getSortedScriptsBlocks();
                if (existingScripts != null) {
                    defaultOrder = existingScripts[existingScripts.length - 1].getOrder();
                } else {
                    defaultOrder = 0;
                }
                BasicScripts basicScripts = new BasicScripts(groupName, 999, defaultOrder + 1, 1.0f, 8, 10);
                overviewScriptsActivity.scriptsInfo.addScriptsBlock(basicScripts);
                // The plan is saved through planManager only after the block has been added to
                // scriptsInfo, so the stored plan includes it.
                overviewScriptsActivity.planManager.updatePlan(overviewScriptsActivity.planDetails);
                overviewScriptsActivity.refreshScripts();
                ((AlertDialog) secondary).dismiss();
                return;
            // Opens ProductRelatedScriptsActivity with the content name, platform id and pageType
            // 1; action 11 builds the same Intent from the product-description activity.
            case 9:
                int noId = ProductTempActivity.NO_ID;
                Context productTempContext = (ProductTempActivity) host;
                productTempContext.getClass();
                Intent intent = new Intent(productTempContext, ProductRelatedScriptsActivity.class);
                intent.putExtra("originalContentName", (String) input);
                intent.putExtra("platformId", (String) secondary);
                intent.putExtra("pageType", 1);
                productTempContext.startActivity(intent);
                return;
            // Saves a recorded voice under the entered name, which after trimming must be 2 to 20
            // characters as counted by String.length; for example "A" is rejected and "AB"
            // accepted.
            case 10:
                int stateIdle = RecordVoiceActivity.STATE_IDLE;
                RecordVoiceActivity recordVoiceActivity = (RecordVoiceActivity) host;
                recordVoiceActivity.getClass();
                String voiceName = ((EditText) input).getText().toString().trim();
                if (TextUtils.isEmpty(voiceName)) {
                    Toast.makeText(recordVoiceActivity, "音色名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (voiceName.length() < 2 || voiceName.length() > 20) {
                    Toast.makeText(recordVoiceActivity, "音色名称需为2-20个字符", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Once the name is valid, an empty audioId only shows a toast, while a present
                    // one posts audioId and audioName as JSON with RecordVoiceCallback (mode 2)
                    // receiving the response; the dialog is dismissed in both cases.
                    if (TextUtils.isEmpty(recordVoiceActivity.audioId)) {
                        Toast.makeText(recordVoiceActivity, "参数异常，无法保存音色", Toast.LENGTH_SHORT).show();
                    } else {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("audioId", recordVoiceActivity.audioId);
                        jsonObject.addProperty("audioName", voiceName);
                        HttpUtils.postJson("/api/c/audio/save", jsonObject.toString(), new RecordVoiceCallback(recordVoiceActivity, 2));
                    }
                    ((AlertDialog) secondary).dismiss();
                    return;
                }
            case 11:
                int productSelection = SetAiProductDescActivity.INITIAL_SELECTION;
                Context productDescContext = (SetAiProductDescActivity) host;
                productDescContext.getClass();
                Intent descIntent = new Intent(productDescContext, ProductRelatedScriptsActivity.class);
                descIntent.putExtra("originalContentName", (String) input);
                descIntent.putExtra("platformId", (String) secondary);
                descIntent.putExtra("pageType", 1);
                productDescContext.startActivity(descIntent);
                return;
            // Requires a non-empty shop name; this branch does not dismiss the dialog itself but
            // passes the name, the EditText and a PromptCallback holding the dialog to
            // AppUtils.checkTextInput.
            case 12:
                int transitionSelection = SetAiTransitionInfoActivity.INITIAL_SELECTION;
                SetAiTransitionInfoActivity setAiTransitionInfoActivity = (SetAiTransitionInfoActivity) host;
                setAiTransitionInfoActivity.getClass();
                EditText editText = (EditText) input;
                String shopName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(shopName)) {
                    Toast.makeText(setAiTransitionInfoActivity, "请输入店铺名称", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    AppUtils.checkTextInput(setAiTransitionInfoActivity, shopName, editText, new PromptCallback(setAiTransitionInfoActivity, shopName, (AlertDialog) secondary));
                    return;
                }
            // The dialog is dismissed first, then the SeekBar's current progress is handed to the
            // IndexCallback.
            case 13:
                AlertDialog alertDialog = (AlertDialog) host;
                SeekBar seekBar = (SeekBar) secondary;
                alertDialog.dismiss();
                ((IndexCallback) input).accept(seekBar.getProgress());
                return;
            case 14:
                int transcriptFlag = TranscriptScriptActivity.DEFAULT_FLAG;
                TranscriptScriptActivity transcriptScriptActivity = (TranscriptScriptActivity) host;
                transcriptScriptActivity.getClass();
                String transcriptTagName = ((EditText) input).getText().toString().trim();
                if (TextUtils.isEmpty(transcriptTagName)) {
                    Toast.makeText(transcriptScriptActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (transcriptScriptActivity.tagManager.containsTag(transcriptTagName)) {
                    Toast.makeText(transcriptScriptActivity, "该标签名称已存在，请更换", Toast.LENGTH_SHORT).show();
                    return;
                } else if (transcriptScriptActivity.tagManager.insertTag(transcriptTagName) != -1) {
                    ((Dialog) secondary).dismiss();
                    transcriptScriptActivity.refreshTagSpinner();
                    return;
                } else {
                    Toast.makeText(transcriptScriptActivity, "标签保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Handles action 15 from the three-argument constructor and any other unmatched value:
            // the dialog closes before the listener is told whether the checkbox was checked.
            default:
                ((Dialog) secondary).dismiss();
                ((DismissListener) host).onDismiss(((CheckBox) input).isChecked());
                return;
        }
    }
}
