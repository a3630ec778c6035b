/*
 * Carries one deferred unit of work: the constructor stores a task type, a target and a payload,
 * and run() switches on the type, casts both objects and calls the matching handler. Most handlers
 * write fields on an activity, service, fragment or player and then call back into it. Each type
 * therefore depends on target and payload having exactly the classes its case casts to; a mismatch
 * only fails with ClassCastException when run() executes. Within this file, the payment handlers
 * block on the payment SDK and return results through the activity's handler as message what 1. On
 * failure they post a new task of type 3 or 6 back through runOnUiThread.
 */
package app.dispatch;

import app.adapters.CommonAiScriptsAdapter;

import app.audio.DownloadRequest;
import app.audio.PlaybackStateListener;
import app.audio.VoicePlayer;
import app.audio.scripts.ScriptsAudioHelper;

import app.callbacks.BaseAudioScriptsActivity;
import app.callbacks.LoginResponseHandler;
import app.callbacks.PermissionCallback;
import app.callbacks.PointsOrder;
import app.callbacks.ProductListAdapter;
import app.callbacks.RecordVoiceCallback;
import app.callbacks.StoreTemplateRemover;
import app.callbacks.LogMaintenanceTask;
import app.callbacks.TemplateSpinnerListener;
import app.callbacks.VipOrder;

import app.common.AppUtils;
import app.common.CustomizeStore;
import app.common.Logger;
import app.common.VoiceItem;

import app.enums.EnumUtils;

import login.LoginInteractor;

import app.service.CoreServiceReceiver;

import app.text.TextChangeCallback;

import app.util.DispatchWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;
import com.garrato.af_pub.activity.EditScriptsActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.StoreTempActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.fragment.HomeFragmentReview;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.utils.ProductTemplateManager;
import com.garrato.af_pub.utils.StoreTempManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Represents a task to be executed, with various types and associated data.
 */
public final class MessageTask implements Runnable {

    /**
     * Selects the case in run(); only 0 through 24 and 27 have handlers.
     */
    public final int taskType;
    /**
     * The object the handler acts on. Its required class depends on taskType, for example a
     * BuyPointsActivity for types 2 and 3 or a CoreService for types 22 and 23.
     */
    public final Object target;
    /**
     * Argument data for the handler. For type 22 it is compared by reference, not by equals,
     * against the service's sessionLock.
     */
    public final Object payload;

    /**
     * Constructs a new MessageTask with the given parameters.
     *
     * @param target the target object
     * @param taskType the type of task
     * @param data the data associated with the task
     */
    public MessageTask(Object target, int taskType, Object data) {
        // No checks are made here, so a wrongly typed target or payload only surfaces when run()
        // casts it.
        this.taskType = taskType;
        this.target = target;
        this.payload = data;
    }

    /**
     * Executes the task based on the specified task type.
     */
    @Override
    public final void run() {
        // Any taskType not listed, including negative values, does nothing.
        switch (taskType) {
            // Hands the loaded typeface to the font callback that requested it.
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) payload);
                break;
            case 1:
                onSearchTextChanged((TextChangeCallback) target, (Editable) payload);
                break;
            case 2:
                // payV2 inside executePayment blocks until the payment screen returns, so types 2
                // and 5 are suited to a worker thread rather than the UI thread.
                executePayment((PointsOrder) payload, (BuyPointsActivity) target);
                break;
            case 3:
                showErrorMessage((BuyPointsActivity) target, (Exception) payload);
                break;
            case 4:
                updatePackageList((DispatchWrapper) target, (ArrayList<?>) payload);
                break;
            case 5:
                executePayment((VipOrder) payload, (BuyVipActivity) target);
                break;
            case 6:
                showErrorMessage((BuyVipActivity) target, (Exception) payload);
                break;
            case 7:
                updateVipPackageList((DispatchWrapper) target, (ArrayList<?>) payload);
                break;
            case 8:
                updateTagSpinner((TemplateSpinnerListener) target, (CustomizeStore) payload);
                break;
            case 9:
                debounceTextChange((TextChangeCallback) target, (Editable) payload);
                break;
            case 10:
                handleLoginResponse((LoginResponseHandler) target, (String) payload);
                break;
            case 11:
                onSearchTextChangedProduct((TextChangeCallback) target, (Editable) payload);
                break;
            case 12:
                showProductUpdatedDialog((ProductTempActivity) target, (ProductTemplateManager.ProductTemplate) payload);
                break;
            case 13:
                // Reads data.audioId from the clone response. Malformed JSON or a missing data or
                // audioId member throws, which is logged; audioId is then left unchanged and
                // onAudioCloned is not called.
                String response = (String) payload;
                RecordVoiceCallback cloneCallback = (RecordVoiceCallback) target;
                // Handle clone audio complete
                RecordVoiceActivity cloneActivity = cloneCallback.activity;
                try {
                    cloneActivity.audioId = JsonParser.parseString(response)
                            .getAsJsonObject().getAsJsonObject("data")
                            .get("audioId").getAsString();
                    cloneActivity.onAudioCloned();
                } catch (Exception e) {
                    Logger.error("RecordVoiceActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", "/api/c/audio/clone", e));
                }
                break;
            case 14:
                // The result view is shown before parsing, so it stays visible even if
                // data.trialUrl cannot be read. In that case the play icon is reset instead of
                // starting playback.
                String trialResponse = (String) payload;
                RecordVoiceActivity activity = ((RecordVoiceCallback) target).activity;
                // Handle clone trial
                activity.cloneStartView.setVisibility(View.GONE);
                activity.cloneResultView.setVisibility(View.VISIBLE);
                try {
                    activity.previewPath = JsonParser.parseString(trialResponse)
                            .getAsJsonObject().getAsJsonObject("data")
                            .get("trialUrl").getAsString();
                    activity.startPlayback();
                } catch (Exception e) {
                    Object[] args = new Object[]{"/api/c/audio/trial", e};
                    activity.setPlayIcon(false);
                    Logger.error("RecordVoiceActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", args));
                }
                break;
            case 15:
                // Shows the payload string as a long toast over the recording activity.
                Toast.makeText(((RecordVoiceCallback) target).activity, (String) payload, Toast.LENGTH_LONG).show();
                break;
            case 16:
                condirmDelete((StoreTempActivity) target, (StoreTempManager.StoreTemplate) payload);
                break;
            case 17:
                addCategoryGroup((VoiceActivity) target, (LinearLayout) payload);
                break;
            case 18:
                updateVoices((VoiceActivity) target, (VoiceItem[]) payload);
                break;
            case 19:
                // The target is a SessionCallback whose field c must hold the VoiceActivity.
                deleteVoiceItem((VoiceActivity) ((app.callbacks.SessionCallback) target).c, (VoiceItem) payload);
                break;
            case 20:
                onApplyVoice((CommonAiScriptsAdapter) target, (String) payload);
                break;
            case 21:
                onVoiceTip((CommonAiScriptsAdapter) target, (Runnable) payload);
                break;
            case 22:
                // Drops the completion when the payload is not the interactor currently held in
                // sessionLock, meaning a newer login has started. It is also dropped while the
                // service is stopping. Only otherwise does it toast and send message 2 to the
                // worker handler.
                if ((LoginInteractor) payload != ((CoreService) target).sessionLock)
                    Logger.error("CoreService", "handleLoginCompleted during new Interactor launch, ignore.");
                else if (((CoreService) target).stopping)
                    Logger.warn("CoreService", "Login done while service is being stopped, ignore...");
                else {
                    Logger.debug("CoreService", "Login Success.");
                    Toast.makeText((CoreService) target, ((CoreService) target).getString(R.string.toast_login_successful), Toast.LENGTH_SHORT).show();
                    ((CoreService) target).workerHandler.obtainMessage(2).sendToTarget();
                }
                break;
            // Forwards only arg1 of the given Message, as the what of an empty message to the
            // worker handler; obj and the other fields are not carried over.
            case 23:
                ((CoreService) target).workerHandler.sendEmptyMessage(((Message) payload).arg1);
                break;
            case 24:
                HomeFragmentReview fragment = (HomeFragmentReview) this.target;
                // The destroyed flag stops the update once the fragment is torn down. clear plus
                // addAll refills the existing reviewItems list in place instead of replacing the
                // field.
                if (!fragment.destroyed) {
                    fragment.reviewItems.clear();
                    fragment.reviewItems.addAll((ArrayList) payload);
                    fragment.reviewAdapter.notifyDataSetChanged();
                }
                break;
            case 27:
                // Sets up a short secondary voice clip on the player's second ExoPlayer, subject
                // to the timing and priority checks in playSecondaryAudio.
                playSecondaryAudio((VoicePlayer) target, (DownloadRequest) payload);
                break;
        }
    }

    /**
     * The owner must be a BaseAudioScriptsActivity. The trimmed query is stored on it before
     * searchMatches() is called, so the search runs with the new text.
     */
    private void onSearchTextChanged(TextChangeCallback callback, Editable editable) {
        String searchText = editable.toString().trim();
        BaseAudioScriptsActivity activity = (BaseAudioScriptsActivity) callback.owner;
        activity.searchText = searchText;
        activity.searchMatches();
    }

    /**
     * createOrder returns a two-element array: index 0 is the order number kept on the activity,
     * and index 1 is the order string given to payV2. Any exception from order creation, payment
     * or sending is routed to type 3 on the UI thread.
     */
    private void executePayment(PointsOrder order, BuyPointsActivity activity) {
        try {
            String[] order_info = BuyPointsActivity.createOrder(order);
            String orderNumber = order_info[0];
            String orderString = order_info[1];
            activity.orderNo = orderNumber;
            activity.runOnUiThread(new LogMaintenanceTask(0));

            // 调起支付宝支付界面
            PayTask payTask = new PayTask(activity);
            Map<String, String> resultMap = payTask.payV2(orderString, true);
            Logger.debug("BuyVipActivity", "支付结果：" + resultMap);

            // 将支付结果传递回主线程
            Message msg = new Message();
            // what 1 marks the message for the activity's handler as a payment result; obj holds
            // the raw map returned by payV2.
            msg.what = 1;
            msg.obj = resultMap;
            activity.handler.sendMessage(msg);
        } catch (Exception e) {
            activity.runOnUiThread(new MessageTask(activity, 3, e));
        }
    }

    /**
     * Dismisses the current dialog before toasting. A null exception message is concatenated as
     * the text "null".
     */
    private void showErrorMessage(BuyPointsActivity activity, Exception exception) {
        AppUtils.dismissCurrentDialog();
        Toast.makeText(activity, "订单创建失败：" + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * wrapper.target must be a BuyPointsActivity. The list stored is this task's payload, the same
     * object run() passes in as packages.
     */
    private void updatePackageList(DispatchWrapper wrapper, ArrayList<?> packages) {
        BuyPointsActivity activity = (BuyPointsActivity) wrapper.target;
        activity.packages = (ArrayList)payload;
        // Adapter mode 0 is used here, while the VIP screen uses mode 1.
        ProductListAdapter adapter = new ProductListAdapter(activity, activity.packages, 0);
        activity.packageList.setAdapter(adapter);
        // Runs after the new adapter is set, so the button state is computed against the new
        // package list.
        BuyPointsActivity.refreshPayButton(activity);
    }

    private void executePayment(VipOrder order, BuyVipActivity activity) {
        try {
            String[] order_info = BuyVipActivity.createOrder(order);
            String orderNumber = order_info[0];
            String orderString = order_info[1];
            activity.orderNo = orderNumber;
            activity.runOnUiThread(new LogMaintenanceTask(2));

            // 调起支付宝支付界面
            PayTask payTask = new PayTask(activity);
            Map<String, String> resultMap = payTask.payV2(orderString, true);
            Logger.debug("BuyVipActivity", "支付结果：" + resultMap);

            // 将支付结果传递回主线程
            Message msg = new Message();
            msg.what = 1;
            msg.obj = resultMap;
            activity.handler.sendMessage(msg);
        } catch (Exception e) {
            activity.runOnUiThread(new MessageTask(activity, 6, e));
        }
    }

    private void showErrorMessage(BuyVipActivity activity, Exception exception) {
        AppUtils.dismissCurrentDialog();
        Toast.makeText(activity, "订单创建失败：" + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void updateVipPackageList(DispatchWrapper wrapper, ArrayList<?> packages) {
        BuyVipActivity activity = (BuyVipActivity) wrapper.target;
        activity.packages = (ArrayList) payload;
        ProductListAdapter adapter = new ProductListAdapter(activity, activity.packages, 1);
        activity.packageList.setAdapter(adapter);
        BuyVipActivity.refreshPayButton(activity);
    }

    /**
     * Rebuilds the spinner first, then selects position size + 1 when saved tags exist; for
     * example, three saved tags select position 4. An empty tag list leaves whatever selection
     * setupTagSpinner produced.
     */
    private void updateTagSpinner(TemplateSpinnerListener listener, CustomizeStore store) {
        String[] CIRCLED_NUMBERS = EditScriptsActivity.CIRCLED_NUMBERS;
        EditScriptsActivity activity = listener.activity;
        activity.setupTagSpinner();
        List<?> tag_items = store.loadTagItems();
        if (!tag_items.isEmpty()) {
            activity.tagSpinner.setSelection(tag_items.size() + 1);
        }
    }

    /**
     * Re-splits the editor text into sentences and rewrites it with numbered labels. When a
     * sentence is selected (selectedIndex is not -1), the voice session is released and the
     * selection reset first, because the sentence list is about to change.
     */
    private void debounceTextChange(TextChangeCallback callback, Editable editable) {
        String keyword = editable.toString().trim();
        EditScriptsActivity activity = (EditScriptsActivity) callback.owner;

        if (activity.selectedIndex != -1) {
            activity.voiceSession.release();
            activity.selectedIndex = -1;
        }

        String cleaned = "";
        if (!TextUtils.isEmpty(keyword)) {
            // 去掉 ①②③ 标签
            cleaned = keyword.replaceAll("[\u2460-\u2473]", "");
        }
        List<String> sentences = Arrays.asList(AppUtils.splitSentences(cleaned));

        // 真正刷新编辑框
        if (activity.scriptsAdapter != null) {
            // Copies into a new ArrayList because the list from Arrays.asList has a fixed size.
            activity.scriptsAdapter.items = new ArrayList<String>(sentences);
            activity.scriptsAdapter.notifyDataSetChanged();

            // 先移除 TextWatcher，防止 setText 循环
            activity.scriptEditor.removeTextChangedListener(activity.textWatcher);

            // 保存当前光标位置
            int sel = activity.scriptEditor.getSelectionStart(); // 旧光标
            // 刷新带标签文本
            SpannableStringBuilder ssb = EditScriptsActivity.buildNumberedText(sentences);
            activity.scriptEditor.setText(ssb);

            // 旧光标位置 ≤ 新文本长度就保持，否则放到最后
            int len = ssb.length();
            // For example, a caret at 12 in new text of length 9 moves to 9, while a caret at 5
            // stays at 5.
            if (sel > len) sel = len;
            activity.scriptEditor.setSelection(sel);

            // 恢复 TextWatcher
            activity.scriptEditor.addTextChangedListener(activity.textWatcher);
        }
    }

    /**
     * Saves data.token under "token" in the private "account_info" preferences with apply(), which
     * writes asynchronously, then finishes with RESULT_OK. On a parse failure the error is logged
     * and the login screen stays open.
     */
    private void handleLoginResponse(LoginResponseHandler handler, String response) {
        LoginActivity activity = handler.activity;
        try {
            JsonObject resObj = JsonParser.parseString(response).getAsJsonObject();
            String token = resObj.getAsJsonObject("data").get("token").getAsString();

            SharedPreferences.Editor editor = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit();
            editor.putString("token",token);
            editor.apply();

            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } catch (Exception e) {
            Object[] args = new Object[]{"/api/c/auth/login", e};
            Logger.error("LoginActivity", String.format("\"%s\" 解析响应数据失败. message: %s;", args));
        }
    }

    /**
     * Same flow as onSearchTextChanged, but for a ProductRelatedScriptsActivity and its
     * searchKeyword field.
     */
    private void onSearchTextChangedProduct(TextChangeCallback callback, Editable editable) {
        String keyword = editable.toString().trim();
        ProductRelatedScriptsActivity activity = (ProductRelatedScriptsActivity) callback.owner;
        activity.searchKeyword = keyword;
        activity.searchMatches();
    }

    /**
     * Passes the template's product name alongside the template itself to the activity's dialog.
     */
    private void showProductUpdatedDialog(ProductTempActivity activity, ProductTemplateManager.ProductTemplate template) {
        String productName = template.productName;
        activity.showProductUpdatedDialog(productName, template);
    }

    private void condirmDelete(StoreTempActivity activity, StoreTempManager.StoreTemplate template) {
        // The template itself was removed before this dialog (StoreTemplateRemover mode 0). Only
        // the "删除" button carries a listener, which removes the related scripts.
        AppUtils.showSimpleDialog(activity, "提示", "删除该店铺信息后，基于此生成的部分开场与暖场话术可能无法继续使用。\n是否同时删除这些相关话术？", "删除", "保留", new StoreTemplateRemover(activity, template, 1), null);
    }

    /**
     * getWidth() returns 0 until the container has been laid out, so the width estimate needs a
     * measured container. For example, 1080 px with 24 dp at density 3 (72 px) gives a maximum
     * item width of (1080 - 72) / 2 = 504.
     */
    private void addCategoryGroup(VoiceActivity activity, LinearLayout container) {
        int containerWidth = container.getWidth();
        // 估算每段的最大宽度
        int spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, activity.getResources().getDisplayMetrics());
        int maxItemWidth = (containerWidth - spacingPx) / 2;

        LinearLayout rowLayout = new LinearLayout(activity);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.START);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The row is attached to the container before addVoiceItem fills it.
        container.addView(rowLayout, lp);
        activity.addVoiceItem(rowLayout, maxItemWidth, spacingPx, false);
    }

    /**
     * With no voices, the list is hidden, the refresh button is shown and voices is reset to an
     * empty list. Otherwise both containers are cleared and rebuilt.
     */
    private void updateVoices(VoiceActivity activity, VoiceItem[] items) {
        if (items == null || items.length == 0) {
            activity.scrollView.setVisibility(View.GONE);
            activity.refreshButton.setVisibility(View.VISIBLE);
            activity.voices = new ArrayList<>();
            return;
        }
        activity.scrollView.setVisibility(View.VISIBLE);
        activity.refreshButton.setVisibility(View.GONE);

        activity.voiceListContainer.removeAllViews();
        activity.voiceListEmptyContainer.removeAllViews();

        ArrayList<VoiceItem> buildInList = new ArrayList<>();
        activity.voices = new ArrayList<>();
        // Sorts voices by type: "builtin" entries go to a local list and "custom" entries become
        // activity.voices. Any other type, including null, is dropped.
        for (VoiceItem voice : items) {
            if (Objects.equals(voice.type, "builtin")) {
                buildInList.add(voice);
            } else if (Objects.equals(voice.type, "custom")) {
                activity.voices.add(voice);
            }
        }

        activity.showVoiceList(activity.voiceListContainer, buildInList, false);
        activity.showVoiceList(activity.voiceListEmptyContainer, activity.voices, true);

        // Any voiceGender other than "male" or "female", including null, selects the default tab.
        if ("male".equals(activity.voiceGender)) {
            activity.selectGender(activity.maleTab);
        } else if ("female".equals(activity.voiceGender)) {
            activity.selectGender(activity.femaleTab);
        } else {
            activity.selectGender(activity.defaultGenderTab);
        }
    }

    /**
     * Clears the selection first when the deleted voice is the selected one. It then removes both
     * audio directories and the list entry, redraws the custom list, and clears the voice id on
     * every plan that used it.
     */
    private void deleteVoiceItem(VoiceActivity activity, VoiceItem voice) {
        String selectedVoiceId = activity.selectedVoiceId;
        if (Objects.equals(selectedVoiceId, voice.id)) {
            // 当前选中的正是需要删除的项
            activity.applyVoice(null, null);
            activity.selectedVoiceView = null;
        }
        String voiceId = voice.id;
        Context context = activity;
        // Both directory variants, flag true and flag false, are removed for the voice id.
        AppUtils.deleteFileOrFolder(ScriptsAudioHelper.audioDir(context, voiceId, true));
        AppUtils.deleteFileOrFolder(ScriptsAudioHelper.audioDir(context, voiceId, false));
        activity.voices.remove(voice);
        activity.showVoiceList(activity.voiceListEmptyContainer, activity.voices, true);
        PlanAbstract[] planAbstracts = activity.planManager.getPlanArray();
        for (PlanAbstract planAbstract : planAbstracts) {
            PlanDetails newPlan = planAbstract.getDetails();
            String voiceId_ = newPlan.getVoiceId();
            String detailVoiceName = newPlan.getVoiceName();
            // Objects.equals also matches two null ids. A matching plan keeps its voice name but
            // gets null for the id and the third field, and is saved through updatePlan.
            if (Objects.equals(voiceId_, voiceId)) {
                newPlan.setVoiceInfo(null, detailVoiceName, null);
                activity.planManager.updatePlan(newPlan);
            }
        }
        Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * isCommon is true only when the adapter mode is exactly "create". The result is reported to a
     * PermissionCallback in mode 3 that holds the adapter.
     */
    private void onApplyVoice(CommonAiScriptsAdapter adapter, String voiceId) {
        boolean isCommon = Objects.equals(adapter.mode, "create");
        adapter.player.generate(voiceId, isCommon, new PermissionCallback(3, adapter));
    }

    /**
     * Enables the example voice tips, then runs the payload Runnable synchronously on the current
     * thread; the payload is the same object passed in as runnable.
     */
    private void onVoiceTip(CommonAiScriptsAdapter adapter, Runnable runnable) {
        Context ctx = adapter.context;
        AppUtils.enableExampleVoiceTips(ctx);
        ((Runnable) payload).run();
    }

    private void playSecondaryAudio(VoicePlayer voicePlayer, DownloadRequest request) {
        String category = "";
        long nowMs = System.currentTimeMillis();

        long deltaMs = nowMs - voicePlayer.scheduledTime;
        // scheduledTime is updated only when a clip actually starts, so skipped calls do not
        // restart the window. For example, a clip at 10000 ms and a request at 15000 ms gives
        // 5000, which is skipped.
        if (deltaMs < 8000) {
            Logger.verbose("VoicePlayer", String.format("Skip secondary voice play, it's been only %dms since the last one.", deltaMs));
            return;
        }

        // 检查下一个音频是否高优先级
        int currentIndex = voicePlayer.mainPlayer.getCurrentMediaItemIndex();
        // Skipped only when a current index exists, a next task exists, and that task's type
        // is anything other than 8; an index of -1 or being on the last task lets the secondary
        // voice play.
        if (currentIndex >= 0 && currentIndex + 1 < voicePlayer.tasks.size() && ((DownloadRequest) voicePlayer.tasks.get(currentIndex + 1)).type != 8) {
            Logger.verbose("VoicePlayer", "Skip secondary voice play since the next task is high priority.");
            return;
        }

        // 确保副播放器是空闲的
        if (voicePlayer.secondaryPlayer == null || voicePlayer.secondaryPlayer.getPlaybackState() == ExoPlayer.STATE_IDLE) {

            // 确定目录
            switch (EnumUtils.ordinal(request.type)) {
                case 0:
                    category = "transition";
                    break;
                case 1:
                    category = "product_desc";
                    break;
                case 2:
                    category = "promotion";
                    break;
                case 3:
                    category = "after_sale";
                    break;
            }
            // Only ordinals 0 to 3 map to a category; any other ordinal leaves the category empty
            // and aborts.
            if (TextUtils.isEmpty(category)) {
                Logger.error("VoicePlayer", "No matched secondary voice for script: " + request);
                return;
            }

            // 添加目录
            String assetDir = "audios/secondary_voices/" + voicePlayer.label + "/" + category;

            // 浏览目录并列出文件（带缓存），随机选择一个文件
            String[] files = (String[]) voicePlayer.cache.get(assetDir);
            AssetManager assetManager = voicePlayer.context.getAssets();
            if (files == null) {
                try {
                    files = assetManager.list(assetDir);
                    voicePlayer.cache.put(assetDir, files);
                } catch (IOException e) {
                    Logger.errorWithThrowable("VoicePlayer", "Error listing secondary audio files", e);
                    return;
                }
            }
            if (files == null || files.length == 0) {
                Logger.error("VoicePlayer", "No secondary file for: " + category);
                return;
            }
            // Each call uses a fresh Random, picking uniformly among the listed files.
            String randomFile = files[new Random().nextInt(files.length)];
            String randomUri = assetDir + "/" + randomFile;

            // 初始化副播放器
            if (voicePlayer.secondaryPlayer == null) {
                // The secondary player is created lazily on first use, with a
                // PlaybackStateListener in mode 1 tied to this VoicePlayer.
                voicePlayer.secondaryPlayer = new ExoPlayer.Builder(voicePlayer.context).build();
                PlaybackStateListener listener = new PlaybackStateListener(1, voicePlayer);

                voicePlayer.secondaryPlayer.addListener(listener);
            }

            // 如果启用波动效果，调整副播放器的音量和速率
            if (voicePlayer.dynamicMode) {
                Random random = new Random();

                // 实现变速变调
                float pitchVariationRate = 0.03f;
                // nextFloat lies in [0, 1), so the variation lies in [-1, 1) and speed and pitch
                // lie in [0.97, 1.03).
                float pitchVariation = random.nextFloat() * 2.0f - 1.0f;
                float speedPitch = pitchVariation * pitchVariationRate + 1.0f;

                // 实现音量波动
                float baseVolume = voicePlayer.volume * 0.8f;
                float volumeVariationRate = 0.1f;
                float volumeVariation = random.nextFloat() * 2.0f - 1.0f;
                // With player volume 1.0 and a variation of 0.5, the result is 0.8 × 1.05 = 0.84;
                // the overall range is 0.72 to 0.88 of the player volume.
                float volume = (volumeVariation * volumeVariationRate + 1.0f) * baseVolume;

                voicePlayer.secondaryPlayer.setVolume(volume);
                voicePlayer.secondaryPlayer.setPlaybackParameters(new PlaybackParameters(speedPitch, speedPitch));

                Logger.verbose("VoicePlayer", String.format("playSecondaryAudio, speed and pitch: %f, volume: %f", speedPitch, volume));
            } else {
                // Volume and playback parameters are not reset in this branch, so values set
                // during an earlier dynamic call remain on the player.
                Logger.verbose("VoicePlayer", "playSecondaryAudio with dynamic voice turned off.");
            }

            // 拼出 asset:/// 的 URI 并播放
            MediaItem request1 = MediaItem.fromUri("asset:///" + randomUri);
            voicePlayer.secondaryPlayer.setMediaItem(request1);
            voicePlayer.secondaryPlayer.prepare();
            voicePlayer.secondaryPlayer.setPlayWhenReady(true);
            // Recording the start time here is what the 8000 ms check at the top of the method
            // measures against.
            voicePlayer.scheduledTime = nowMs;
        } else {
            Logger.error("VoicePlayer", "Secondary play busy while requested to play.");
        }
    }
}
