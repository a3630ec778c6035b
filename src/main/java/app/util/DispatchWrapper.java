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

    /* Out of the build: constructors of the library-internal roles below (obfuscated media3 and Alipay types)
    public DispatchWrapper(int num) {
        this.type = num;
        switch (num) {
            case 5:
                this.target = new LinkedHashSet();
                return;
            case 10:
                this.target = new L.k_2(this);
                return;
            // Every type other than 5 and 10 gets an H3.f_2 built with minutes.
            default:
                TimeUnit unit = TimeUnit.MINUTES;
                this.target = new H3.f_2(unit);
        }
    }

    public DispatchWrapper(TextView textView) {
        this.type = 21;
        this.target = new V.g(textView);
    }

    public DispatchWrapper(EditText editText) {
        this.type = 20;
        this.target = new E2.q_2(editText);
    }
    */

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
     * Assembles a fixed-order byte layout of 24 + header.c.length bytes: 1 version, 2 code, 8
     * time, 2 random, 1+1 header, header.c, 2 sequence, 2 random, 1 zero, 0 empty, 4 random.
     */
    /* Out of the build: Alipay SDK packet builder under obfuscated names
    public static DispatchWrapper DispatchWrapper$buildPacket(String code, long timestamp, P1.a_2 header, short sequence, i2.b_2 extra) throws UnsupportedEncodingException {
        SecureRandom random = N1.a_2.a;
        byte[] version = {1};
        // code must have at least two chars, or charAt throws. Only the low byte of each char is
        // kept.
        byte[] codeBytes = {(byte) (code.charAt(0) & 0xff), (byte) (code.charAt(1) & 0xff)};
        // Timestamp is written little-endian. For example, 0x0102 becomes 02 01 00 00 00 00 00 00.
        byte[] timeBytes = {(byte) timestamp, (byte) (timestamp >> 8), (byte) (timestamp >> 16), (byte) (timestamp >> 24),
                (byte) (timestamp >> 32), (byte) (timestamp >> 40), (byte) (timestamp >> 48), (byte) (timestamp >> 56)};
        byte[] randomA = new byte[2];
        N1.a_2.a().nextBytes(randomA);
        // header.a() runs before header.a, header.b and header.c are read. Keep that order.
        header.a();
        byte[] headerA = {header.a};
        byte[] headerB = {header.b};
        byte[] headerC = (byte[]) header.c.clone();
        // Sequence is little-endian in 2 bytes, so 0x1234 becomes 34 12.
        byte[] sequenceBytes = {(byte) sequence, (byte) (sequence >> 8)};
        byte[] randomB = new byte[2];
        N1.a_2.a().nextBytes(randomB);
        byte[] empty = new byte[0];
        byte[] zero = {0};
        byte[] emptyCopy = (byte[]) empty.clone();
        byte[] randomC = new byte[4];
        N1.a_2.a().nextBytes(randomC);
        byte[][] parts = {version, codeBytes, timeBytes, randomA, headerA, headerB, headerC, sequenceBytes, randomB, zero, emptyCopy, randomC};
        int totalLength = 0;
        for (int index = 0; index < 12; index++) {
            totalLength += parts[index].length;
        }
        // concatenate all parts in order
        byte[] result = null;
        int offset = 0;
        for (int index = 0; index < 12; index++) {
            byte[] part = parts[index];
            if (result == null) {
                // The first part seeds a buffer already sized to the total, so later parts are
                // copied in at the running offset without any resizing.
                result = Arrays.copyOf(part, totalLength);
                offset = part.length;
            } else {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return new DispatchWrapper(13, result);
    }

    */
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

    /**
     * Every write to the current track entry demux.x is preceded by demux.c(id). New track-level
     * ids should keep that pairing.
     */
    /* Out of the build: media3 Matroska extractor internals under obfuscated names
    public void setElementLong(int id, long value) throws E {
        R0.d_2 demux = (R0.d_2) this.target;
        if (id != 20529) {
            if (id != 20530) {
                switch (id) {
                    case 131:
                        demux.c(id);
                        demux.x.e = (int) value;
                        break;
                    case 136:
                        demux.c(id);
                        // Only exactly 1 counts as true.
                        demux.x.X = value == 1L;
                        break;
                    case 155:
                        demux.L = demux.m(value);
                        break;
                    case 159:
                        demux.c(id);
                        demux.x.Q = (int) value;
                        break;
                    case 176:
                        demux.c(id);
                        demux.x.n = (int) value;
                        break;
                    case 179:
                        demux.b(id);
                        demux.F.b(demux.m(value));
                        break;
                    case 186:
                        demux.c(id);
                        demux.x.o = (int) value;
                        break;
                    case 215:
                        demux.c(id);
                        demux.x.d = (int) value;
                        break;
                    case 231:
                        demux.E_2 = demux.m(value);
                        break;
                    case 238:
                        demux.S = (int) value;
                        break;
                    case 241:
                        // Only the first value is stored until element 187 starts again and resets
                        // H.
                        if (!demux.H) {
                            demux.b(id);
                            demux.G.b(value);
                            demux.H = true;
                        }
                        break;
                    case 251:
                        demux.T = true;
                        break;
                    case 16871:
                        demux.c(id);
                        demux.x.h = (int) value;
                        break;
                    case 16980:
                        // These version and algorithm elements accept only the single values
                        // checked, and anything else throws E. DocTypeReadVersion allows 1 or 2.
                        if (value != 3L) {
                            throw E.a(null, "ContentCompAlgo " + value + " not supported");
                        }
                        break;
                    case 17029:
                        if (value < 1L || value > 2L) {
                            throw E.a(null, "DocTypeReadVersion " + value + " not supported");
                        }
                        break;
                    case 17143:
                        if (value != 1L) {
                            throw E.a(null, "EBMLReadVersion " + value + " not supported");
                        }
                        break;
                    case 18401:
                        if (value != 5L) {
                            throw E.a(null, "ContentEncAlgo " + value + " not supported");
                        }
                        break;
                    case 18408:
                        if (value != 1L) {
                            throw E.a(null, "AESSettingsCipherMode " + value + " not supported");
                        }
                        break;
                    case 21420:
                        // This value is relative to the segment start in demux.s. With s = 100 and
                        // value 50, A becomes 150.
                        demux.A = value + demux.s;
                        break;
                    case 21432: {
                        int stereoMode = (int) value;
                        demux.c(id);
                        // Only 0, 1, 3 and 15 are mapped. Other values leave demux.x.y unchanged.
                        switch (stereoMode) {
                            case 0:
                                demux.x.y = 0;
                                break;
                            case 1:
                                demux.x.y = 2;
                                break;
                            case 3:
                                demux.x.y = 1;
                                break;
                            case 15:
                                demux.x.y = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 21680:
                        demux.c(id);
                        demux.x.q = (int) value;
                        break;
                    case 21682:
                        demux.c(id);
                        demux.x.s = (int) value;
                        break;
                    case 21690:
                        demux.c(id);
                        demux.x.r = (int) value;
                        break;
                    case 21930:
                        demux.c(id);
                        demux.x.W = value == 1L;
                        break;
                    case 21938: {
                        demux.c(id);
                        R0.c track = demux.x;
                        // This element also sets z, as element 21947 does.
                        track.z = true;
                        track.p = (int) value;
                        break;
                    }
                    case 21998:
                        demux.c(id);
                        demux.x.g = (int) value;
                        break;
                    case 22186:
                        demux.c(id);
                        demux.x.T = value;
                        break;
                    case 22203:
                        demux.c(id);
                        demux.x.U = value;
                        break;
                    case 25188:
                        demux.c(id);
                        demux.x.R = (int) value;
                        break;
                    case 30114:
                        demux.U = value;
                        break;
                    case 30321: {
                        demux.c(id);
                        int projectionType = (int) value;
                        switch (projectionType) {
                            case 0:
                                demux.x.t = 0;
                                break;
                            case 1:
                                demux.x.t = 1;
                                break;
                            case 2:
                                demux.x.t = 2;
                                break;
                            case 3:
                                demux.x.t = 3;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 2352003:
                        demux.c(id);
                        demux.x.f = (int) value;
                        break;
                    case 2807729:
                        demux.t = value;
                        break;
                    case 21945: {
                        demux.c(id);
                        int colorRange = (int) value;
                        // Values 1 and 2 are swapped when stored. Any other value leaves C
                        // unchanged.
                        if (colorRange == 1) {
                            demux.x.C = 2;
                        } else if (colorRange == 2) {
                            demux.x.C = 1;
                        }
                        break;
                    }
                    case 21946: {
                        demux.c(id);
                        int colorTransfer = e0.f_2.g((int) value);
                        // -1 from the mapper means the value has no mapping, so the existing
                        // setting is kept.
                        if (colorTransfer != -1) {
                            demux.x.B = colorTransfer;
                        }
                        break;
                    }
                    case 21947: {
                        demux.c(id);
                        demux.x.z = true;
                        int colorSpace = e0.f_2.f((int) value);
                        if (colorSpace != -1) {
                            demux.x.A = colorSpace;
                        }
                        break;
                    }
                    case 21948:
                        demux.c(id);
                        demux.x.D = (int) value;
                        break;
                    case 21949:
                        demux.c(id);
                        demux.x.E_2 = (int) value;
                        break;
                    default:
                        break;
                }
            } else if (value != 1L) {
                throw E.a(null, "ContentEncodingScope " + value + " not supported");
            }
        } else if (value != 0L) {
            throw E.a(null, "ContentEncodingOrder " + value + " not supported");
        }
    }
    */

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

    /**
     * Starts of elements set up or reset demuxer state. The first check on demux.e0_3 runs before
     * any branch.
     */
    /* Out of the build: media3 Matroska extractor internals under obfuscated names
    public void onElementStart(int id, long position, long size) throws E {

        R0.d_2 demux = (R0.d_2) this.target;
        h0.a_2.j(demux.e0_3);
        if (id != 160) {
            if (id != 174) {
                if (id != 187) {
                    if (id != 19899) {
                        if (id != 20533) {
                            if (id != 21968) {
                                if (id != 408125543) {
                                    if (id != 475249515) {
                                        // This runs at most once, guarded by y. When d is set and
                                        // C is known, only B is raised and the seek map is not
                                        // emitted.
                                        if (id == 524531317 && !demux.y) {
                                            if (demux.d && demux.C != -1L) {
                                                demux.B = Boolean.TRUE;
                                            } else {
                                                demux.e0_3.a(new B0.b_2(demux.v));
                                                demux.y = true;
                                            }
                                        }
                                    } else {
                                        // F and G are replaced with fresh instances each time this
                                        // element starts.
                                        demux.F = new G.h(5, false);
                                        demux.G = new G.h(5, false);
                                    }
                                } else {
                                    long existingSegmentPosition = demux.s;
                                    // Re-entering the same segment position is allowed, but a
                                    // second segment at a different position throws.
                                    if (existingSegmentPosition != -1L && existingSegmentPosition != position) {
                                        throw E.a(null, "Multiple Segment elements not supported");
                                    } else {
                                        demux.s = position;
                                        demux.r = size;
                                    }
                                }
                            } else {
                                demux.c(id);
                                demux.x.z = Boolean.TRUE;
                            }
                        } else {
                            demux.c(id);
                            demux.x.i = Boolean.TRUE;
                        }
                    } else {
                        // z and A go back to -1 at the start of element 19899.
                        demux.z = -1;
                        demux.A = -1L;
                    }
                } else {
                    demux.H = Boolean.FALSE;
                }
            } else {
                // Every new track entry starts from these defaults, so fields an element does not
                // set keep these values.
                R0.c trackEntry = new R0.c();
                trackEntry.n = -1;
                trackEntry.o = -1;
                trackEntry.p = -1;
                trackEntry.q = -1;
                trackEntry.r = -1;
                trackEntry.s = 0;
                trackEntry.t = -1;
                trackEntry.u = 0.0f;
                trackEntry.v = 0.0f;
                trackEntry.w = 0.0f;
                trackEntry.x = null;
                trackEntry.y = -1;
                trackEntry.z = Boolean.FALSE;
                trackEntry.A = -1;
                trackEntry.B = -1;
                trackEntry.C = -1;
                trackEntry.D = 1000;
                trackEntry.E_2 = 200;
                trackEntry.F = -1.0f;
                trackEntry.G = -1.0f;
                trackEntry.H = -1.0f;
                trackEntry.I = -1.0f;
                trackEntry.J = -1.0f;
                trackEntry.K = -1.0f;
                trackEntry.L = -1.0f;
                trackEntry.M = -1.0f;
                trackEntry.N = -1.0f;
                trackEntry.O = -1.0f;
                trackEntry.Q = 1;
                trackEntry.R = -1;
                trackEntry.S = 8000;
                trackEntry.T = 0;
                trackEntry.U = 0;
                trackEntry.X = Boolean.TRUE;
                trackEntry.Y = "eng";

                demux.x = trackEntry;
                // The new entry takes its a value from demux.w.
                trackEntry.a = demux.w;
            }
        } else {
            // Resets T and U at the start of element 160.
            demux.T = Boolean.FALSE;
            demux.U = 0L;
        }
    }

    @Override
    */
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
    /* Out of the build: media3 Matroska extractor, loader and decoder lookups under obfuscated names

    public void readBlockData(int id, int contentSize, z0.l_2 input) throws E, j0.a_2, j0.d_2, j0.o_2, r_2, v_2, j0.z_2, EOFException {

        R0.d_2 demux = (R0.d_2) this.target;
        SparseArray<R0.c> tracks = demux.c;

        if (id == 161 || id == 163) {
            // J is a three-step state: 0 reads the block header, 1 reads timecode and lacing, and
            // 2 emits samples. Keeping it, along with M, in the demuxer lets a later call pick up
            // where an earlier one stopped.
            if (demux.J == 0) {
                R0.e_2 varIntReader = demux.b;
                demux.P = (int) varIntReader.c(input, false, true, 8);
                demux.Q = varIntReader.c;
                demux.L = -9223372036854775807L;
                demux.J = 1;
                demux.i.G(0);
            }
            R0.c track = tracks.get(demux.P);
            if (track == null) {
                // Blocks for a track number not in the track table are skipped whole, and the
                // state returns to 0 for the next block.
                input.s(contentSize - demux.Q, false);
                demux.J = 0;
                return;
            } else {
                track.Z.getClass();
                int lacing;
                if (demux.J == 1) {
                    demux.g(input, 3);
                    lacing = (demux.i.a[2] & 6) >> 1;
                    int[] laceSizesArr;
                    if (lacing == 0) {
                        demux.N = 1;
                        laceSizesArr = demux.O;
                        if (laceSizesArr == null) {
                            laceSizesArr = new int[1];
                        } else if (laceSizesArr.length < 1) {
                            // The lace size array is reused across blocks and only grows, either
                            // doubling or jumping straight to the needed count.
                            laceSizesArr = new int[Math.max(laceSizesArr.length * 2, 1)];
                        }
                        demux.O = laceSizesArr;
                        // With no lacing there is exactly one frame. Its size is the block minus
                        // the track-number varint (Q) and 3 bytes of timecode and flags. For
                        // example, 100 - 1 - 3 = 96.
                        laceSizesArr[0] = contentSize - demux.Q - 3;
                    } else {
                        demux.g(input, 4);
                        // The frame count is stored minus one, so byte 0x03 means 4 frames and at
                        // most 256 fit.
                        demux.N = (demux.i.a[3] & 255) + 1;
                        laceSizesArr = demux.O;
                        if (laceSizesArr == null) {
                            laceSizesArr = new int[demux.N];
                        } else if (laceSizesArr.length < demux.N) {
                            laceSizesArr = new int[Math.max(laceSizesArr.length * 2, demux.N)];
                        }
                        demux.O = laceSizesArr;
                        if (lacing == 2) {
                            // This lacing splits the payload into equal frames. With contentSize
                            // 101, Q 1 and 4 frames, (101-1-4)/4 = 24 bytes each.
                            int frameSize = (contentSize - demux.Q - 4) / demux.N;
                            Arrays.fill(laceSizesArr, 0, demux.N, frameSize);
                        } else if (lacing == 1) {
                            int totalSampleSizes = 0;
                            int remainingPayloadStart = 4;
                            for (int laceIndex = 0; laceIndex < demux.N - 1; ++laceIndex) {
                                laceSizesArr[laceIndex] = 0;
                                int byteValue = 0xFF;
                                // Under this lacing a size is the sum of its bytes, continuing
                                // while a byte is 0xFF. For example, 255, 255, 10 gives 520 and
                                // consumes three bytes.
                                while (byteValue == 0xFF) {
                                    int leadingByteIn = remainingPayloadStart + 1;
                                    demux.g(input, leadingByteIn);
                                    byteValue = demux.i.a[remainingPayloadStart] & 255;
                                    remainingPayloadStart = leadingByteIn;
                                    laceSizesArr[laceIndex] = laceSizesArr[laceIndex] + byteValue;
                                }
                                totalSampleSizes += laceSizesArr[laceIndex];
                            }
                            // The last lace gets no stored size. It is whatever remains of the
                            // block after the header, the lace bytes and the earlier laces.
                            laceSizesArr[demux.N - 1] = contentSize - demux.Q - remainingPayloadStart - totalSampleSizes;
                        } else {
                            if (lacing != 3) {
                                throw E.a(null, "Unexpected lacing value: " + lacing);
                            }
                            int totalSampleSizes = 0;
                            int laceIndex = 4;
                            for (int laceSizeValue = 0; laceSizeValue < demux.N - 1; ++laceSizeValue) {
                                laceSizesArr[laceSizeValue] = 0;
                                int leadingByteIn = laceIndex + 1;
                                demux.g(input, leadingByteIn);
                                // A zero leading byte has no length-marker bit set, so the varint
                                // length is undefined and the block is rejected.
                                if (demux.i.a[laceIndex] == 0) {
                                    throw E.a(null, "No valid varint length mask found");
                                }
                                long laceValue = 0L;
                                int mask = 0;
                                while (true) {
                                    if (mask >= 8) {
                                        laceIndex = leadingByteIn;
                                        break;
                                    }
                                    int mask2 = 1 << 7 - mask;
                                    if ((demux.i.a[laceIndex] & mask2) != 0) {
                                        int readEnd = leadingByteIn + mask;
                                        demux.g(input, readEnd);
                                        laceValue = demux.i.a[laceIndex] & 255 & (~mask2);

                                        int byteIndex = leadingByteIn;
                                        while (true) {
                                            if (byteIndex >= readEnd) {
                                                break;
                                            }
                                            laceValue = (laceValue << 8) | (demux.i.a[byteIndex] & 255);
                                            ++byteIndex;
                                        }

                                        // later sizes are stored as signed differences
                                        if (laceSizeValue > 0) {
                                            // Under EBML lacing, each later size is a signed
                                            // difference stored with a bias of 2^(7*length-1)-1,
                                            // where length is mask+1 bytes. One byte gives a bias
                                            // of 63, so 0xC0 (payload 64) means +1 and 0xBF
                                            // (payload 63) means 0.
                                            laceValue -= (1L << (mask * 7 + 6)) - 1L;
                                        }
                                        laceIndex = readEnd;
                                        break;
                                    }

                                    ++mask;
                                }

                                // The decoded size must fit in an int before the cast. Anything
                                // outside that range is rejected rather than silently wrapped.
                                if (laceValue < -2147483648L || laceValue > 2147483647L) {
                                    throw E.a(null, "EBML lacing sample size out of range.");
                                }

                                int laceSize = (int) laceValue;
                                // Sizes accumulate from the previous lace: deltas of 40, +5 and -3
                                // give lace sizes 40, 45 and 42.
                                laceSizesArr[laceSizeValue] = laceSizeValue == 0 ? laceSize : laceSize + laceSizesArr[laceSizeValue - 1];
                                totalSampleSizes += laceSizesArr[laceSizeValue];
                            }
                            laceSizesArr[demux.N - 1] = contentSize - demux.Q - laceIndex - totalSampleSizes;
                        }
                    }

                    byte[] inputBuffer = demux.i.a;
                    // The high byte is not masked, so the relative timecode is a signed 16-bit
                    // value: bytes 0xFF 0xFE give -2. It is then added to the cluster time in E_2.
                    int timecode = (inputBuffer[0] << 8) | (inputBuffer[1] & 255);
                    demux.K_3 = demux.m(timecode) + demux.E_2;
                    int blockFlag = (inputBuffer[2] & 128) == 128 ? 1 : 0;
                    // A frame is flagged as a key frame when track.e is 2, or for id 163 when the
                    // top bit of the flags byte is set.
                    demux.R = track.e == 2 || (id == 163 && blockFlag != 0) ? 1 : 0;
                    demux.J = 2;
                    demux.M = 0;
                }

                if (id == 163) {
                    for (; demux.M < demux.N; ++demux.M) {
                        int sampleSize = demux.n(input, track, demux.O[demux.M], false);
                        // Each lace after the first is stamped later by M * track.f / 1000,
                        // counted from the block time.
                        demux.d(track, demux.K_3 + demux.M * track.f / 1000, demux.R, sampleSize, 0);
                    }

                    // The state returns to 0 only for id 163. For id 161 it stays at 2, so a
                    // following id 165 is still read against this block.
                    demux.J = 0;
                } else {
                    while (demux.M < demux.N) {
                        int[] laceSizesArr = demux.O;
                        laceSizesArr[demux.M] = demux.n(input, track, laceSizesArr[demux.M], true);
                        ++demux.M;
                    }
                }
            }
        } else if (id == 165) {
            if (demux.J == 2) {
                R0.c track = tracks.get(demux.P);
                // Id 165 data is kept only while a block is in progress (J == 2), S is 4 and the
                // codec is "V_VP9". Otherwise it is skipped.
                if (demux.S == 4 && "V_VP9".equals(track.c)) {
                    demux.p.G(contentSize);
                    input.d(demux.p.a, 0, contentSize, false);
                } else {
                    input.s(contentSize, false);
                }
            }
        } else if (id == 16877) {
            demux.c(id);
            R0.c track = demux.x;
            int codecId = track.h;
            // Private data under id 16877 is kept only for these two codec values. For every other
            // codec it is skipped.
            if (codecId != 1685485123 && codecId != 1685480259) {
                input.s(contentSize, false);
            } else {
                track.P = new byte[contentSize];
                input.d(track.P, 0, contentSize, false);
            }
        } else if (id == 16981) {
            demux.c(id);
            demux.x.j = new byte[contentSize];
            input.d(demux.x.j, 0, contentSize, false);
        } else if (id == 18402) {
            byte[] encryptionKey = new byte[contentSize];
            input.d(encryptionKey, 0, contentSize, false);
            demux.c(id);
            demux.x.k = new H_2(1, 0, 0, encryptionKey);
        } else if (id == 21419) {
            Arrays.fill(demux.k.a, (byte) 0);
            // Up to 4 bytes are right-aligned into a zeroed 4-byte buffer. For example, 0x12 0x34
            // ends up as 00 00 12 34. More than 4 bytes would give a negative offset.
            input.d(demux.k.a, 4 - contentSize, contentSize, false);
            demux.k.J(0);
            demux.z = (int) demux.k.z();
        } else if (id == 25506) {
            demux.c(id);
            demux.x.l = new byte[contentSize];
            input.d(demux.x.l, 0, contentSize, false);
        } else if (id == 30322) {
            demux.c(id);
            demux.x.x = new byte[contentSize];
            input.d(demux.x.x, 0, contentSize, false);
        } else {
            // Any id not listed here is treated as malformed input, not skipped.
            throw E.a(null, "Unexpected id: " + id);
        }

    }

    public V_2 createResult() {
        Map map = ((R2.q_2) this.target).d();
        U_2 builder = new U_2();
        V_2 result = new V_2();
        // Only an empty map is accepted. Any entries cause IllegalArgumentException.
        if (!map.isEmpty()) {
            throw new IllegalArgumentException();
        }
        result.d = map;
        result.i = builder;
        return result;
    }

    */
    /**
     * target must be the LinkedHashSet from type 5. Removal is synchronized on this wrapper.
     */
    /* Out of the build: media3 Matroska extractor, loader and decoder lookups under obfuscated names
    public synchronized void removeListener(E3.H_2 item) {
        ((LinkedHashSet) this.target).remove(item);
    }

    public L.j_2 findDecoder(int id) {
        return null;
    }
    */
}
