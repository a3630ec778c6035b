package app.util;

import app.dispatch.MessageTask;
import app.dispatch.TaskRunner;

import app.callbacks.PointsOrder;
import app.callbacks.VipOrder;
import app.callbacks.CustomizeScriptsTask;
import app.callbacks.AiDescActionRunnable;
import app.callbacks.FeedbackFinishTask;
import app.callbacks.IndexCallback;
import app.callbacks.PlanLoadToastTask;
import app.callbacks.BuyVipToastRunnable;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContentInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;
import com.garrato.af_pub.activity.FeedbackActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ScriptsPromotionActivity;
import com.garrato.af_pub.activity.SetAiCustomizeInfoActivity;
import com.garrato.af_pub.activity.SetAiProductDescActivity;

import androidx.core.splashscreen.SplashScreen;

import app.common.HttpCallback;
import app.common.Logger;
import app.common.AppUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DispatchWrapper implements HttpCallback, IndexCallback {
    /**
     * The shared instance is type 6 and has no target, so methods that cast target cannot be used
     * on it.
     */
    public static final DispatchWrapper INSTANCE = new DispatchWrapper(6, false);
    public final int type;
    public Object target;

    /**
     * type picks which interface methods are valid, and target must match it. For example, type 8
     * holds a ContentInfo, type 7 a ContentInfo.Builder and type 5 a LinkedHashSet.
     */
    public DispatchWrapper(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    public DispatchWrapper(int type, boolean unused) {
        this.type = type;
    }


    /**
     * Only the UUID is kept. version, data and keyIds are not stored.
     */
    public DispatchWrapper(UUID uuid, int version, byte[] data, UUID[] keyIds) {
        this.type = 19;
        this.target = uuid;
    }

    public DispatchWrapper(ContentInfo contentInfo) {
        this.type = 8;
        // getClass makes a null contentInfo throw immediately.
        contentInfo.getClass();
        this.target = (ContentInfo) contentInfo;
    }

    public DispatchWrapper(ClipData clipData, int flags) {
        this.type = 7;
        this.target = new ContentInfo.Builder(clipData, flags);
    }

    /**
     * Returns "" when the default locale cannot be read.
     */
    public static String DispatchWrapper$get$Locale() {
        String locale = "";
        try {
            locale = Locale.getDefault().toString();
        } catch (Throwable ignored) {
        }
        String res = "";
        if (locale != null) res = locale;
        return res;
    }

    public static String DispatchWrapper$get$TimeZone() {
        String name = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Short name without daylight saving, or "" on failure.
            name = timeZone.getDisplayName(false, 0);
        } catch (Throwable ignored) {
        }
        String res = "";
        if (name != null) res = name;
        return res;
    }

    public static String DispatchWrapper$get$BootTime() {
        String bootTimeSec = "";
        try {
            // The wall clock minus the time since boot gives the boot instant in epoch
            // milliseconds.
            long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            // The result is rounded down to a whole second but stays in milliseconds. For example,
            // 5_123_456 becomes 5_123_000.
            long secTime = bootTime - (bootTime % 1000L);
            bootTimeSec = String.valueOf(secTime);
        } catch (Throwable ignored) {}
        return bootTimeSec;
    }

    /**
     * Returns "" without the network-state permission. It returns null when there is no active
     * network or its type is neither 0 nor 1, so callers must handle both.
     */
    public static String DispatchWrapper$get$Network(Context context) {
        if (lacksPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return "";
        }
        String networkType = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == 1) {
                    networkType = "WIFI";
                } else if (networkInfo.getType() == 0) {
                    int subtype = networkInfo.getSubtype();
                    if (subtype != 4 && subtype != 1 && subtype != 2 && subtype != 7 && subtype != 11) {
                        if (subtype != 3 && subtype != 5 && subtype != 6 && subtype != 8 && subtype != 9 && subtype != 10 && subtype != 12 && subtype != 14 && subtype != 15) {
                            // Mobile subtypes outside the listed sets, including 0, are reported
                            // as "UNKNOW".
                            networkType = subtype == 13 ? "4G" : "UNKNOW";
                        } else {
                            networkType = "3G";
                        }
                    } else {
                        networkType = "2G";
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return networkType;
    }

    /**
     * Returns "0:0" when the keyguard is not secure. Otherwise it returns "1:" plus the newest
     * modification time among the key files, and "" if anything throws.
     */
    public static String DispatchWrapper$get$LockScreenState(Context context) {
        try {
            if (!((KeyguardManager) context.getSystemService("keyguard")).isKeyguardSecure()) {
                return "0:0";
            }
            String[] keyFiles = new String[]{"/data/system/password.key", "/data/system/gesture.key", "/data/system/gatekeeper.password.key", "/data/system/gatekeeper.gesture.key", "/data/system/gatekeeper.pattern.key"};
            // latest modification time among the lock key files
            long lastModified = 0L;
            for (int index = 0; index < 5; index++) {
                String path = keyFiles[index];
                long fileModified = -1L;
                try {
                    // lastModified returns 0 for a missing or unreadable file, so with no readable
                    // files the result is "1:0".
                    fileModified = new File(path).lastModified();
                } catch (Throwable ignored) {
                }
                lastModified = Math.max(fileModified, lastModified);
            }
            return "1:" + lastModified;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns "charging:level", for example "1:80" when charging or full at level 80. A missing
     * level gives -1, and a null sticky intent ends in "".
     */
    public static String DispatchWrapper$get$Battery(Context context) {
        try {
            IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            Intent batteryIntent;
            if (Build.VERSION.SDK_INT >= 33) {
                // A null receiver only reads the current sticky battery broadcast. Nothing stays
                // registered.
                batteryIntent = context.registerReceiver(null, filter, 2);
            } else {
                batteryIntent = context.registerReceiver(null, filter);
            }
            int level = batteryIntent.getIntExtra("level", -1);
            int status = batteryIntent.getIntExtra("status", -1);
            // status 2 = charging, 5 = full
            int charging = status != 2 && status != 5 ? 0 : 1;
            return new StringBuilder().append(charging != 0 ? "1" : "0").append(":").append(level).toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Only a result of 0 counts as granted. Every other value means the permission is lacking.
     */
    public static boolean lacksPermission(Context context, String permission) {
        int result = context.getPackageManager().checkPermission(permission, context.getPackageName());
        boolean lacks = true;
        if (result == 0) {
            lacks = false;
        }

        return lacks;
    }

    /**
     * Returns free bytes on the data partition as a decimal string, or "0" if StatFs fails.
     */
    public static String DispatchWrapper$get$AvailableInternal() {
        long available = 0L;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = (long) statFs.getBlockSize();
            // getAvailableBlocks is an int, but multiplying by the long block size keeps the
            // result in long range. For example, 4096 * 1_000_000 = 4_096_000_000, which exceeds
            // int.
            available = statFs.getAvailableBlocks() * blockSize;
        } catch (Throwable ignored) {
        }

        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(available);
        return builder.toString();
    }

    /**
     * Same as the internal figure, but for "/sdcard", with "0" on any failure.
     */
    public static String DispatchWrapper$get$AvailableExternal() {
        long available = 0L;
        try {
            StatFs statFs = new StatFs("/sdcard");
            available = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        } catch (Throwable ignored) {
        }

        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(available);
        return builder.toString();
    }

    /**
     * Only a setting of exactly 1 reports "1". Any other value, or a failed read, reports "0".
     */
    public static String getAirplaneMode(Context context) {
        int airplaneMode = 0;

        try {
            airplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
        } catch (Throwable ignored) {
        }

        String result;
        if (airplaneMode == 1) {
            result = "1";
        } else {
            result = "0";
        }

        return result;
    }

    /**
     * All volumes are read before any put, so a failure partway leaves "{}". Every value is stored
     * as a string.
     */
    public static String DispatchWrapper$get$AudioVolumes(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            // 是否为静音模式 (1=是, 0=否)
            int isSilent = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ? 1 : 0;
            // 各音频流音量
            int call = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int system = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int music = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int alarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            jsonObject.put("ringermode", "" + isSilent);
            jsonObject.put("call", "" + call);
            jsonObject.put("system", "" + system);
            jsonObject.put("ring", "" + ring);
            jsonObject.put("music", "" + music);
            jsonObject.put("alarm", "" + alarm);
        } catch (Throwable ignored) {}
        return jsonObject.toString();
    }

    /**
     * Only the first line of /proc/cpuinfo is used. Limit 2 keeps any later colons inside the
     * value.
     */
    public static String DispatchWrapper$get$CpuSubModel() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // An empty file makes readLine return null, and the resulting exception ends in "".
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            // value part of the first "key: value" line
            String[] parts = bufferedReader.readLine().split(":\\s+", 2);
            if (parts != null && parts.length > 1) {
                return parts[1];
            }
        } catch (Throwable ignored) {
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable ignored) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return "";
    }

    /**
     * Type 4: installs the splash screen on the target activity before its super.onCreate.
     */
    public void install() {
        SplashScreen.installSplashScreen((Activity) this.target);
    }

    public void applyActivityTheme() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ((HomeActivity) this.target).getTheme();
        theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValue, true);
        if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId);
        }
        theme.resolveAttribute(R.attr.splashScreenIconSize, typedValue, true);
        applyTheme(theme, typedValue);
    }


    public boolean handleExtraCommand(int command, int type, Bundle data) {
        return false;
    }

    /**
     * The theme is changed only when the attribute resolves to a non-zero resource.
     */
    public void applyTheme(Resources.Theme theme, TypedValue typedValue) {
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
            int resId = typedValue.resourceId;
            if (resId != 0) {
                ((HomeActivity) this.target).setTheme(resId);
            }
        }
    }

    public int a() {
        return ((ContentInfo) this.target).getFlags();
    }

    public int b(long timeUs) {
        // Paired with f: an event list exists at time 0 only, so index 0 applies before it and -1
        // (none) after.
        return timeUs < 0L ? 0 : -1;
    }

    public ClipData c() {
        return ((ContentInfo) this.target).getClip();
    }

    public DispatchWrapper d() {
        // Wraps the built ContentInfo in a new type-8 wrapper.
        return new DispatchWrapper(((ContentInfo.Builder) this.target).build());
    }

    public ContentInfo e() {
        return (ContentInfo) this.target;
    }

    public List f(long timeUs) {
        // Negative times get an empty list. From 0 onward the whole target list applies.
        return timeUs >= 0L ? (List) this.target : Collections.emptyList();
    }

    public void g(Bundle extras) {
        ((ContentInfo.Builder) this.target).setExtras(extras);
    }

    public void h(Uri linkUri) {
        ((ContentInfo.Builder) this.target).setLinkUri(linkUri);
    }

    public int i() {
        return ((ContentInfo) this.target).getSource();
    }

    public long j(int index) {
        // Only index 0 is valid, and it is at time 0, matching l() returning 1.
        if (index != 0) throw new IllegalArgumentException();
        return 0L;
    }

    /**
     * The branch is chosen by type, and target must be the matching activity for that type.
     */
    @Override
    public void onSuccess(String response) {
        switch (this.type) {
            case 23: {
                Activity activity = (BuyPointsActivity) this.target;
                try {
                    // A missing field or wrong JSON type throws and lands in the catch, which
                    // shows toast 2.
                    JsonArray data = JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("data");
                    List items = new ArrayList();
                    Iterator<JsonElement> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        JsonObject obj = iterator.next().getAsJsonObject();
                        double price = obj.get("price").getAsDouble();
                        int id = obj.get("id").getAsInt();
                        String name = obj.get("name").getAsString();
                        String priceStr = String.format("%.2f", new Object[]{price});
                        double originalPrice = obj.get("originalPrice").getAsDouble();
                        String originalPriceStr = String.format("%.2f", new Object[]{originalPrice});
                        boolean isRecommend = obj.get("isRecommend").getAsBoolean();
                        // Savings are original minus price. For example, 99.00 - 79.00 gives
                        // "立省￥20.00".
                        String info = String.format("立省￥%.2f", new Object[]{originalPrice - price});
                        items.add(new PointsOrder(id, name, priceStr, originalPriceStr, info, isRecommend));
                    }
                    // An empty list shows toast 1 instead of updating the list.
                    if (!items.isEmpty()) {
                        // select the recommended item, else the first one
                        int index = 0;
                        // Exactly one item ends up selected: the first recommended one, otherwise
                        // item 0.
                        while (true) {
                            if (index >= items.size()) {
                                ((PointsOrder) items.get(0)).selected = true;
                                break;
                            }
                            if (((PointsOrder) items.get(index)).recommended) {
                                ((PointsOrder) items.get(index)).selected = true;
                                break;
                            }
                            ++index;
                        }
                        activity.runOnUiThread(new MessageTask(this, 4, items));
                        return;
                    }
                    activity.runOnUiThread(new PlanLoadToastTask(this, 1));
                } catch (Exception e) {
                    Logger.error("BuyVipActivity", "解析套餐列表失败: " + e.getMessage());
                    activity.runOnUiThread(new PlanLoadToastTask(this, 2));
                }

                return;
            }
            case 24: {
                Activity activity = (BuyVipActivity) this.target;
                try {
                    JsonArray data = JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("data");
                    List list = new ArrayList();
                    for (JsonElement element : data) {
                        JsonObject obj = element.getAsJsonObject();
                        int memberLevel = obj.get("memberLevel").getAsInt();
                        double price = obj.get("price").getAsDouble();
                        // isRecommend is read before the filter, so an entry missing it fails the
                        // whole parse even if it would have been skipped.
                        boolean isRecommend = obj.get("isRecommend").getAsBoolean();
                        // Entries with memberLevel 0 or a price at or below 0 are left out.
                        if (memberLevel != 0 && !(price <= 0.0D)) {
                            int id = obj.get("id").getAsInt();
                            String name = obj.get("name").getAsString();
                            String priceStr = String.format("%.2f", new Object[]{price});
                            String originalPrice = String.format("%.2f", new Object[]{obj.get("originalPrice").getAsDouble()});
                            int durationDays = obj.get("durationDays").getAsInt();
                            // Daily price is price over durationDays, or over 30 when days is 0 or
                            // less. For example, 90.00 / 30 gives "每天仅需￥3.00".
                            String dailyPrice = String.format("每天仅需￥%.2f", new Object[]{durationDays > 0 ? price / durationDays : price / 30.0D});
                            list.add(new VipOrder(id, name, priceStr, originalPrice, dailyPrice, isRecommend));
                        }
                    }
                    // If every entry was filtered out, toast 0 is shown.
                    if (list.isEmpty()) {
                        activity.runOnUiThread(new BuyVipToastRunnable(this, 0));
                        return;
                    }
                    // select the recommended item, else the first one
                    int index = 0;
                    while (true) {
                        if (index < list.size()) {
                            if (((VipOrder) list.get(index)).recommended) {
                                ((VipOrder) list.get(index)).selected = true;
                                break;
                            }

                            ++index;
                            continue;
                        }

                        ((VipOrder) list.get(0)).selected = true;
                        break;
                    }
                    activity.runOnUiThread(new MessageTask(this, 7, list));
                } catch (Exception e) {
                    Logger.error("BuyVipActivity", "解析套餐列表失败: " + e.getMessage());
                    activity.runOnUiThread(new BuyVipToastRunnable(this, 1));
                }

                return;
            }
            case 25: {
                FeedbackActivity activity = (FeedbackActivity) this.target;
                activity.runOnUiThread(new FeedbackFinishTask(this, 0));
                return;
            }
            case 27: {
                ScriptsPromotionActivity activity = (ScriptsPromotionActivity) this.target;

                try {
                    JsonObject data = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("data");
                    JsonArray dataArray = data.getAsJsonArray("scripts");
                    // usedTemplateIds is saved before the scripts are read, so it persists even if
                    // the loop then throws.
                    activity.templateIds = data.get("usedTemplateIds").getAsString();
                    AppUtils.saveTemplateId(activity, "promotion", activity.planSource, activity.templateIds);
                    Iterator arrIterator = dataArray.iterator();

                    while (true) {
                        if (!arrIterator.hasNext()) {
                            // loadedItems is appended to, not cleared, so loadedCount is the
                            // full list size including earlier items.
                            activity.loadedCount = activity.loadedItems.size();
                            activity.runOnUiThread(new TaskRunner(activity.loadedCount, 3, activity));
                            // loadNextPage runs on this callback thread right after the UI task
                            // is posted.
                            activity.loadNextPage();
                            break;
                        }

                        JsonElement element = (JsonElement) arrIterator.next();
                        activity.loadedItems.add(element.getAsString());
                    }
                } catch (Exception message) {
                    Object[] args = new Object[]{"/api/c/scheme/listRecommendScript", message};
                    String errMsg = "\"%s\" 解析响应数据失败. message: %s;";
                    int defaultFlag = ScriptsPromotionActivity.DEFAULT_FLAG;
                    activity.hideLoading();
                    Logger.error("ScriptsPromotionActivity", String.format(errMsg, args));
                }

                return;
            }
            case 28: {
                SetAiCustomizeInfoActivity setAiCustomizeInfoActivity = (SetAiCustomizeInfoActivity) this.target;

                try {
                    JsonObject root = JsonParser.parseString(response).getAsJsonObject();
                    JsonObject dataObj = root.getAsJsonObject("data");
                    JsonArray scriptsArr = dataObj.getAsJsonArray("scripts");
                    Iterator it = scriptsArr.iterator();

                    while (it.hasNext()) {
                        JsonElement el = (JsonElement) it.next();
                        setAiCustomizeInfoActivity.batchItems.add(el.getAsString());
                    }

                    setAiCustomizeInfoActivity.generatedCount = setAiCustomizeInfoActivity.batchItems.size();
                    setAiCustomizeInfoActivity.runOnUiThread(new TaskRunner(setAiCustomizeInfoActivity.generatedCount, 5, setAiCustomizeInfoActivity));
                    setAiCustomizeInfoActivity.generateScripts();
                } catch (Exception e) {
                    Object[] args = new Object[]{"/api/c/script/write", e};
                    String errMsg = "\"%s\" 解析响应数据失败. message: %s;";
                    int initialSelection = SetAiCustomizeInfoActivity.INITIAL_SELECTION;
                    setAiCustomizeInfoActivity.runOnUiThread(new CustomizeScriptsTask(setAiCustomizeInfoActivity, 0));
                    Logger.error("SetAiCustomizeInfoActivity", String.format(errMsg, args));
                }

                return;
            }
            // Every type other than 23, 24, 25, 27 and 28 is handled as SetAiProductDescActivity.
            default: {
                SetAiProductDescActivity activity = (SetAiProductDescActivity) this.target;

                try {
                    JsonObject resp = JsonParser.parseString(response).getAsJsonObject();
                    JsonObject data = resp.getAsJsonObject("data");
                    JsonArray scripts = data.getAsJsonArray("scripts");
                    activity.usedTemplateIds = data.get("usedTemplateIds").getAsString();
                    AppUtils.saveTemplateId(activity, "product_desc", activity.platformId, activity.usedTemplateIds);
                    Iterator iterator = scripts.iterator();

                    while (true) {
                        if (!iterator.hasNext()) {
                            activity.generatedCount = activity.batchItems.size();
                            activity.runOnUiThread(new TaskRunner(activity.generatedCount, 6, activity));
                            activity.generateProductDesc();
                            break;
                        }

                        JsonElement element = (JsonElement) iterator.next();
                        activity.batchItems.add(element.getAsString());
                    }
                } catch (Exception message) {
                    Object[] args = new Object[]{"/api/c/script/expand", message};
                    String errMsg = "\"%s\" 解析响应数据失败. message: %s;";
                    int initialSelection = SetAiProductDescActivity.INITIAL_SELECTION;
                    activity.runOnUiThread(new AiDescActionRunnable(activity, 0));
                    Logger.error("SetAiProductDescActivity", String.format(errMsg, args));
                }
            }
        }

    }

    public int l() {
        return 1;
    }

    public void m(int flags) {
        ((ContentInfo.Builder) this.target).setFlags(flags);
    }

    @Override
    public void onFailure(int code, String msg) {
        switch (this.type) {
            case 23:
                Logger.error("BuyVipActivity", "请求套餐列表失败: " + code + ", " + msg);
                ((BuyPointsActivity) this.target).runOnUiThread(new PlanLoadToastTask(this, 0));
                break;
            case 24:
                Logger.error("BuyVipActivity", "请求套餐列表失败: " + code + ", " + msg);
                ((BuyVipActivity) this.target).runOnUiThread(new BuyVipToastRunnable(this, 2));
                break;
            // A failed feedback request is only logged. No UI task is posted.
            case 25:
                Logger.error("FeedbackActivity", "request \"/api/c/feedback\" onFailure. code: " + code + ", message: " + msg + ";");
                break;
            case 27: {
                int defaultFlag = ScriptsPromotionActivity.DEFAULT_FLAG;
                ((ScriptsPromotionActivity) this.target).hideLoading();
                Logger.error("ScriptsPromotionActivity", "request \"/api/c/scheme/listRecommendScript\" onFailure. code: " + code + ", message: " + msg + ";");
                break;
            }
            case 28: {
                int initialSelection = SetAiCustomizeInfoActivity.INITIAL_SELECTION;
                SetAiCustomizeInfoActivity activity = (SetAiCustomizeInfoActivity) this.target;
                activity.runOnUiThread(new CustomizeScriptsTask(activity, 0));
                Logger.error("SetAiCustomizeInfoActivity", "request \"/api/c/script/write\" onFailure. code: " + code + ", message: " + msg + ";");
                break;
            }
            // This default case mirrors the onSuccess default: any other type is treated as
            // SetAiProductDescActivity.
            default: {
                int initialSelection = SetAiProductDescActivity.INITIAL_SELECTION;
                SetAiProductDescActivity activity = (SetAiProductDescActivity) this.target;
                activity.runOnUiThread(new AiDescActionRunnable(activity, 0));
                Logger.error("SetAiProductDescActivity", "request \"/api/c/script/expand\" onFailure. code: " + code + ", message: " + msg + ";");
            }
        }

    }

    @Override
    public void accept(int index) {
        OverviewScriptsActivity activity = (OverviewScriptsActivity) this.target;
        // The index is applied to scriptsInfo before planManager is refreshed with planDetails.
        activity.scriptsInfo.setBlocksInterval(index);
        activity.planManager.updatePlan(activity.planDetails);
    }

    @Override
    public String toString() {
        String result;
        // Only type 8 prints its ContentInfo. Every other type uses the default Object text.
        if (this.type != 8) {
            result = super.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("ContentInfoCompat{");
            builder.append((ContentInfo) this.target);
            builder.append("}");
            result = builder.toString();
        }

        return result;
    }
}
