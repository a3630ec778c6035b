package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.audio.scripts.AudioResult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import base.BaseActivity;

/**
 * Static helpers shared by the screens: account info, dialogs, sensitive-word checks, files,
 * preferences and small conversions.
 */
public final class AppUtils {
    private static final String TAG = "AppUtils";

    /** The loading dialog that dismissCurrentDialog closes. */
    public static Dialog currentDialog;

    private AppUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Account
    // ---------------------------------------------------------------------------------------

    /** The login token, "" when logged out. */
    public static String getToken(Context context) {
        return context.getSharedPreferences("account_info", Context.MODE_PRIVATE).getString("token", "");
    }

    /**
     * Removes the stored account details (phone, membership, balances, run minutes). The token and
     * the temporary token are kept; callers that log out remove the token themselves.
     */
    public static void clearAccountInfo(Context context) {
        context.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit()
                .remove("user_phone").remove("account_type").remove("member_expire_time")
                .remove("voice_credit_balance").remove("monthly_voice_credit_balance")
                .remove("long_term_voice_credit_balance").remove("remaining_minutes")
                .apply();
    }

    /**
     * Fetches the account from GET /api/c/user/info (blocking; call off the UI thread) and stores
     * it in account_info. Returns false when the request or the response fails.
     */
    public static boolean syncAccountInfo(Context context) {
        AudioResult result = HttpUtils.get("/api/c/user/info");
        if (!result.success) {
            Logger.error(TAG, "request \"/api/c/user/info\" onFailure. code: " + result.code + ", message: " + result.body + ";");
            return false;
        }
        try {
            JsonObject data = JsonParser.parseString(result.body).getAsJsonObject().getAsJsonObject("data");
            context.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit()
                    .putString("user_phone", data.get("phone").getAsString())
                    .putInt("account_type", data.get("accountType").getAsInt())
                    .putLong("member_expire_time", data.get("memberExpireTime").getAsLong())
                    .putInt("voice_credit_balance", data.get("voiceCreditBalance").getAsInt())
                    .putInt("monthly_voice_credit_balance", data.get("monthlyVoiceCreditBalance").getAsInt())
                    .putInt("long_term_voice_credit_balance", data.get("longTermVoiceCreditBalance").getAsInt())
                    .putInt("remaining_minutes", data.get("remainingMinutes").getAsInt())
                    .apply();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, String.format("\"%s\" 解析响应数据失败. message: %s;", "/api/c/user/info", e));
            return false;
        }
    }

    /** Remaining run time of the account in minutes, as last synced. */
    public static int getRemainingMinutes(Context context) {
        return context.getSharedPreferences("account_info", Context.MODE_PRIVATE).getInt("remaining_minutes", 0);
    }

    public static void setVoiceCreditBalance(Context context, int balance) {
        context.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit()
                .putInt("voice_credit_balance", balance).apply();
    }

    /**
     * The voices the account may use, from GET /api/c/audio/list (blocking): data[] of
     * {id, name, type "builtin"/"custom", url}. Null when the request fails.
     */
    public static VoiceItem[] fetchAudioList() {
        AudioResult result = HttpUtils.get("/api/c/audio/list");
        if (!result.success) {
            Logger.error(TAG, "request \"/api/c/audio/list\" onFailure. code: " + result.code + ", message: " + result.body + ";");
            return null;
        }
        try {
            JsonArray data = JsonParser.parseString(result.body).getAsJsonObject().getAsJsonArray("data");
            return HttpUtils.gson.fromJson(data, VoiceItem[].class);
        } catch (Exception e) {
            Logger.error(TAG, String.format("\"%s\" 解析响应数据失败. message: %s;", "/api/c/audio/list", e));
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // App
    // ---------------------------------------------------------------------------------------

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** The distribution channel reported to the server. */
    public static String getChannel(Context context) {
        return "official";
    }

    public static SharedPreferences getGuidePrefs(Context context) {
        return context.getSharedPreferences("guide_status_prefs", Context.MODE_PRIVATE);
    }

    /** Marks the guide tip `key` as seen, so it is not shown again. */
    public static void disableGuideStatus(Context context, String key) {
        getGuidePrefs(context).edit().putBoolean(key, false).apply();
    }

    /** Marks the example-voice tip as seen. */
    public static void enableExampleVoiceTips(Context context) {
        context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("if_show_example_voice_tips", true).apply();
    }

    public static void createMusicNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("music_channel", "直播运行", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /** True when a wired or USB headset/microphone is connected. */
    public static boolean hasWiredHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                return true;
            }
        }
        return false;
    }

    public static void sleepInBackground(long millis) {
        if (millis <= 0) return;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------------------------

    /** Runs a positive-button callback (see showSimpleDialog). */
    private static void runPositive(Object callback) {
        if (callback instanceof ConfirmCallback) ((ConfirmCallback) callback).onConfirm();
        else if (callback instanceof ActionCallback) ((ActionCallback) callback).onAction();
        else if (callback instanceof CompletionCallback) ((CompletionCallback) callback).onComplete();
        else if (callback instanceof Runnable) ((Runnable) callback).run();
    }

    /** Runs a negative-button callback (see showSimpleDialog). */
    private static void runNegative(Object callback) {
        if (callback instanceof CancelCallback) ((CancelCallback) callback).onCancel();
        else if (callback instanceof PlanAddCallback) ((PlanAddCallback) callback).resetSelection();
        else if (callback instanceof ScrollCallback) ((ScrollCallback) callback).scrollToTop();
        else if (callback instanceof SaveCallback) ((SaveCallback) callback).saveInfo();
        else if (callback instanceof ActionCallback) ((ActionCallback) callback).onAction();
        else if (callback instanceof Runnable) ((Runnable) callback).run();
    }

    /**
     * A two-button dialog; an empty button text leaves that button out. The positive callback gets
     * ConfirmCallback.onConfirm, or else ActionCallback.onAction (CompletionCallback, Runnable).
     * The negative callback gets CancelCallback / PlanAddCallback / ScrollCallback / SaveCallback,
     * or else ActionCallback.onAction (Runnable). Either may be null.
     */
    public static AlertDialog showSimpleDialog(Context context, CharSequence title, CharSequence message,
                                               String positiveText, String negativeText,
                                               Object positiveCallback, Object negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(false);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, (d, w) -> runPositive(positiveCallback));
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (d, w) -> runNegative(negativeCallback));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** The same dialog as showSimpleDialog. */
    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                                String positiveText, String negativeText,
                                                Object positiveCallback, Object negativeCallback) {
        return showSimpleDialog(context, title, message, positiveText, negativeText, positiveCallback, negativeCallback);
    }

    /**
     * A dialog with a "不再提示" box; the positive button hands the box's state to the callback,
     * the negative button only closes.
     */
    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                                String positiveText, String negativeText, BooleanCallback callback) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText("不再提示");
        LinearLayout box = new LinearLayout(context);
        int pad = dpToPx(context, 20);
        box.setPadding(pad, 0, pad, 0);
        box.addView(checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setView(box).setCancelable(false);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, (d, w) -> {
                if (callback != null) callback.onResult(checkBox.isChecked());
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A three-button dialog: the positive button calls onPositive.onDismiss(box checked), the
     * negative one onNegative.onAction(), the neutral one onNeutral.execute(). With showCheckBox a
     * "不再提示" box is shown. Empty texts leave buttons out; callbacks may be null.
     */
    public static AlertDialog createCustomDialog(Activity activity, CharSequence title, CharSequence message,
                                                 String positiveText, String negativeText, String neutralText,
                                                 boolean showCheckBox, DismissListener onPositive,
                                                 ActionCallback onNegative, Action onNeutral) {
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText("不再提示");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(false);
        if (showCheckBox) {
            LinearLayout box = new LinearLayout(activity);
            int pad = dpToPx(activity, 20);
            box.setPadding(pad, 0, pad, 0);
            box.addView(checkBox);
            builder.setView(box);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, (d, w) -> {
                if (onPositive != null) onPositive.onDismiss(checkBox.isChecked());
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (d, w) -> {
                if (onNegative != null) onNegative.onAction();
            });
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, (d, w) -> {
                if (onNeutral != null) onNeutral.execute();
            });
        }
        AlertDialog dialog = builder.create();
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    /** Shows a non-cancelable loading dialog; dismissCurrentDialog closes it. */
    public static Dialog showLoadingDialog(Context context, String message) {
        dismissCurrentDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        currentDialog = dialog;
        return dialog;
    }

    /** Closes the loading dialog, if one is showing. */
    public static void dismissCurrentDialog() {
        Dialog dialog = currentDialog;
        currentDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window's activity is already gone.
                Logger.warn(TAG, "dismiss dialog failed: " + e.getMessage());
            }
        }
    }

    /**
     * Asks for a count (1..max, prefilled with max); the confirm button hands it to the callback
     * through CountConfirmListener, which keeps the dialog open on invalid input.
     */
    public static android.app.AlertDialog showEditNumberDialog(Context context, int max, CountCallback callback) {
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(max));
        input.setSelection(input.getText().length());
        input.setHint("请输入生成数量（1-" + max + "）");
        LinearLayout box = new LinearLayout(context);
        int pad = dpToPx(context, 20);
        box.setPadding(pad, 0, pad, 0);
        box.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setTitle("生成数量")
                .setView(box).setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        dialog.setOnShowListener(d -> dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new CountConfirmListener(input, context, dialog, callback)));
        dialog.show();
        return dialog;
    }

    /** Asks before leaving the screen; "确定" finishes the activity. */
    public static void showReturnConfirm(Activity activity, int messageRes) {
        showSimpleDialog(activity, "提示", activity.getString(messageRes), "确定", "取消", (Runnable) activity::finish, null);
    }

    /** Makes the back key ask (showReturnConfirm with messageRes) before leaving the screen. */
    public static void launchWithResult(BaseActivity activity, int messageRes) {
        activity.getOnBackPressedDispatcher().addCallback(activity, new BackPressCallback(activity, messageRes));
    }

    // ---------------------------------------------------------------------------------------
    // Sensitive words
    // ---------------------------------------------------------------------------------------

    /** The stored sensitive words (common_settings.sensitive_words, a JSON array) found in text. */
    public static String[] findSensitiveWords(Context context, String text) {
        if (TextUtils.isEmpty(text)) return new String[0];
        String stored = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getString("sensitive_words", "[]");
        Set<String> found = new LinkedHashSet<>();
        try {
            for (JsonElement element : JsonParser.parseString(stored).getAsJsonArray()) {
                String word = element.getAsString();
                if (!word.isEmpty() && text.contains(word)) found.add(word);
            }
        } catch (Exception e) {
            Logger.error(TAG, "sensitive words unreadable: " + e.getMessage());
        }
        return found.toArray(new String[0]);
    }

    /**
     * Checks one input: with no sensitive word the callback completes at once, otherwise the words
     * are highlighted and the user may still save.
     */
    public static void checkTextInput(Context context, String text, EditText editText, CompletionCallback callback) {
        new MultiTaskRunnable(context, text, callback, editText, 0).run();
    }

    /** Runs a prepared sensitive-word check of text (the check task holds text, views and callback). */
    public static void checkSensitiveText(String text, Runnable check) {
        check.run();
    }

    /**
     * Checks the edited rows of a list: texts[i] is the text of row positions[i]; the words found
     * go into wordsByRow, the highlighted ones into highlightsByRow.
     */
    public static void checkSensitiveListItems(Context context, ListView listView, CompletionCallback callback,
                                               ArrayList texts, ArrayList positions, List wordsByRow, List highlightsByRow) {
        new ListRefreshTask(context, listView, callback, positions, texts, wordsByRow, highlightsByRow).run();
    }

    /** Colours every occurrence of the words in the input. */
    public static void highlightKeywords(Context context, EditText editText, String[] words) {
        if (editText == null || words == null) return;
        Editable editable = editText.getText();
        String text = editable.toString();
        for (String word : words) {
            if (TextUtils.isEmpty(word)) continue;
            for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
                editable.setSpan(new ForegroundColorSpan(Color.RED), i, i + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Highlights the words in the input of a visible list row. */
    public static void highlightItemKeywords(ListView listView, int position, String[] words) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        EditText editText = findEditText(row);
        if (editText != null) highlightKeywords(listView.getContext(), editText, words);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Tells the user which sensitive words must be edited out. */
    public static void showItemsNeedEdit(Context context, List words) {
        showSimpleDialog(context, "提示", "内容包含敏感词：" + TextUtils.join("、", words) + "\n请修改后再提交。",
                "我知道了", "", null, null);
    }

    /** Warns about the words found; "仍然保存" runs onSave. */
    public static void showSaveConfirmDialog(Context context, String[] words, Runnable onSave) {
        showSimpleDialog(context, "提示", "内容包含敏感词：" + TextUtils.join("、", words) + "\n是否仍然保存？",
                "仍然保存", "去修改", onSave, null);
    }

    // ---------------------------------------------------------------------------------------
    // Lists and arrays
    // ---------------------------------------------------------------------------------------

    /**
     * The list as an array typed by the elements' nearest common class, or null for a null or
     * empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] listToArray(List<T> list) {
        if (list == null || list.isEmpty()) return null;
        Class<?> type = null;
        for (T item : list) {
            if (item == null) continue;
            Class<?> c = item.getClass();
            if (type == null) type = c;
            while (!type.isAssignableFrom(c)) type = type.getSuperclass();
        }
        if (type == null) type = Object.class;
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    /** Removes count elements from start and returns what is left as an array. */
    public static <T> T[] removeSubListToArray(int start, int count, List<T> list) {
        list.subList(start, start + count).clear();
        return listToArray(list);
    }

    /** Appends the items to the list, creating it when null. */
    public static List<String> appendAll(List<String> list, String[] items) {
        if (list == null) list = new ArrayList<>();
        list.addAll(Arrays.asList(items));
        return list;
    }

    /** Pads the list with nulls, or trims it, to size. */
    @SuppressWarnings("unchecked")
    public static void resizeStringList(int size, List list) {
        while (list.size() < size) list.add(null);
        while (list.size() > size) list.remove(list.size() - 1);
    }

    /** The total number of characters of the texts. */
    public static int countCharacters(String[] texts) {
        int count = 0;
        for (String text : texts) if (text != null) count += text.length();
        return count;
    }

    /** Splits a text after each sentence end (。！？；!?; or a line break), dropping blank parts. */
    public static String[] splitSentences(String text) {
        List<String> sentences = new ArrayList<>();
        if (text == null) return new String[0];
        for (String part : text.split("(?<=[。！？；!?;\\n])")) {
            if (!part.trim().isEmpty()) sentences.add(part.trim());
        }
        return sentences.toArray(new String[0]);
    }

    // ---------------------------------------------------------------------------------------
    // Text and numbers
    // ---------------------------------------------------------------------------------------

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The text coloured from start to its end. */
    public static SpannableString createColoredSpan(String text, int color, int start) {
        SpannableString span = new SpannableString(text);
        if (start < text.length()) {
            span.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The input's number, or 0 when it is not a whole number. */
    public static int parseIntegerInput(EditText input) {
        try {
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A price as the scripts read it, e.g. "99" → "99元". */
    public static String formatPriceChinese(String price) {
        String p = price.trim();
        return p.endsWith("元") ? p : p + "元";
    }

    /** The text on one line, without control characters. */
    public static String sanitize(String text) {
        return text.replaceAll("[\\r\\n\\t]+", " ").replaceAll("\\p{Cntrl}", "").trim();
    }

    /** "yyyy-MM-dd", with " HH:mm:ss" when withTime. */
    public static String formatDateTime(long millis, boolean withTime) {
        String pattern = withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // AI generation preferences
    // ---------------------------------------------------------------------------------------

    /** The template_ids_storage key of a kind ("transition", "promotion", ...) and platform. */
    public static String buildTemplateKey(String kind, String platformId) {
        return kind + "_" + platformId;
    }

    public static void saveTemplateId(Context context, String kind, String platformId, String templateIds) {
        context.getSharedPreferences("template_ids_storage", Context.MODE_PRIVATE).edit()
                .putString(buildTemplateKey(kind, platformId), templateIds).apply();
    }

    public static String getUsedTemplateIds(Context context, String kind, String platformId) {
        return context.getSharedPreferences("template_ids_storage", Context.MODE_PRIVATE)
                .getString(buildTemplateKey(kind, platformId), "");
    }

    /** Stores a plan's after-sale info in afterSaleInfo.data {planId: {needReservation, validityDay, afterSalePolicy}}. */
    public static void saveAfterSaleInfo(Context context, String planId, String needReservation, String validityDay, String afterSalePolicy) {
        SharedPreferences prefs = context.getSharedPreferences("afterSaleInfo", Context.MODE_PRIVATE);
        try {
            JSONObject all = new JSONObject(prefs.getString("data", "{}"));
            JSONObject plan = new JSONObject();
            plan.put("needReservation", needReservation);
            plan.put("validityDay", validityDay);
            plan.put("afterSalePolicy", afterSalePolicy);
            all.put(planId, plan);
            prefs.edit().putString("data", all.toString()).apply();
        } catch (JSONException e) {
            Logger.errorWithThrowable("AfterSalePrefManager", "Error saving after sale info.", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    /** A text asset, "" when it cannot be read. */
    public static String readAssetText(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.error(TAG, "read asset " + name + " failed: " + e.getMessage());
            return "";
        }
    }

    /** Reads a JSON file (with HttpUtils.gson when gson is null); null when it is missing or unreadable. */
    public static <T> T readJson(Gson gson, String path, Class<T> type) {
        File file = new File(path);
        if (!file.exists()) return null;
        try (Reader reader = new FileReader(file)) {
            return (gson != null ? gson : HttpUtils.gson).fromJson(reader, type);
        } catch (Exception e) {
            Logger.error(TAG, "read " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Writes an object as JSON (with HttpUtils.gson when gson is null), creating the parent folders. */
    public static boolean writeJson(Gson gson, Object value, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (Writer writer = new FileWriter(file)) {
            (gson != null ? gson : HttpUtils.gson).toJson(value, writer);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "write " + path + " failed: " + e.getMessage());
            return false;
        }
    }

    /** Deletes a file, or a folder with its content. */
    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteFileOrFolder(child);
        return file.delete();
    }

    public static boolean deleteDirectoryByPath(String path) {
        return path != null && deleteFileOrFolder(new File(path));
    }

    /** The display name of a content uri, or its last path segment. */
    public static String getFileNameFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null) return name;
            }
        } catch (Exception e) {
            Logger.error(TAG, "query name failed: " + e.getMessage());
        }
        return uri.getLastPathSegment();
    }

    public static boolean copyUriToFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return false;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "copy " + uri + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The AES cipher of exported/imported plan files (Cipher.ENCRYPT_MODE or DECRYPT_MODE). The key
     * and IV are the app's own, derived from its package name.
     */
    public static Cipher createAesCipher(int mode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("com.garrato.af_pub/plan-file".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
