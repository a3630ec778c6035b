package app.sidesheet;

import app.callbacks.ActionClickListener;
import app.callbacks.DismissDialogClickListener;
import app.callbacks.IndexCallback;
import app.callbacks.SeekBarLabelListener;
import app.text.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrato.af_pub.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The comment above each method says what it is for.
 */
public final class SideSheetUtils {
    /**
     * 判断设备的ROOT权限
     */
    public static boolean isDeviceRooted() {
        // Only checks whether a file named su exists in these fixed directories. The first hit
        // returns true.
        String su = "su";
        String[] locations = {"/system/bin/", "/system/xbin/", "/system/sbin/",
                "/sbin/", "/vendor/bin/"};
        for (String location : locations) {
            try {
                File file = new File(location + su);
                if (file.exists()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 获取当前设备品牌
     */
    /* Out of the build: OAID SDK device brand lookup (a missing SDK)
    public static BrandSupport forDeviceBrand() {
        // Brand names are compared ignoring case. Brands not listed fall through to the system
        // property probe below.
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return null;
        }
        if (brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor") || brand.equalsIgnoreCase("华为")) {
            return new LoginInteractor(1);
        } else if (brand.equalsIgnoreCase("xiaomi") || brand.equalsIgnoreCase("redmi") || brand.equalsIgnoreCase("meitu")
                || brand.equalsIgnoreCase("小米") || brand.equalsIgnoreCase("blackshark")) {
            return new DeviceBrandProvider(4);
        } else if (brand.equalsIgnoreCase("vivo")) {
            return new LoginInteractor(3);
        } else if (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("oneplus") || brand.equalsIgnoreCase("realme")) {
            DeviceSettingB brandB = new DeviceSettingB();
            brandB.flagB = false;
            return brandB;
        } else if (brand.equalsIgnoreCase("lenovo") || brand.equalsIgnoreCase("zuk")) {
            DeviceSettingA brandA = new DeviceSettingA();
            brandA.firstFlag = false;
            brandA.secondFlag = false;
            return brandA;
        } else if (brand.equalsIgnoreCase("nubia")) {
            return new LoginInteractor(2);
        } else if (brand.equalsIgnoreCase("samsung")) {
            return new DeviceBrandProvider(3);
        } else {
            // An unlisted brand still gets LoginInteractor(1) if either property is non-empty.
            // getSystemProperty returns "" when a property is absent.
            String mEmui = getSystemProperty("ro.build.version.emui");
            String mMiui = getSystemProperty("hw_sc.build.platform.version");
            if (!TextUtils.isEmpty(mEmui) || !TextUtils.isEmpty(mMiui)) {
                return new LoginInteractor(1);
            }
            // Meizu is only reached after that probe has failed, so a Meizu device reporting
            // either property gets LoginInteractor(1).
            if (brand.equalsIgnoreCase("meizu") || brand.equalsIgnoreCase("mblu")) {
                return new DeviceBrandProvider(2);
            }
        }
        return null;
    }

    */
    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String property) {
        String mPropertyValue = "";
        try {
            // Reflection is used to reach android.os.SystemProperties. Any failure, including a
            // missing class or method, is swallowed and "" is returned.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method mGet = clazz.getDeclaredMethod("get", String.class);
            mPropertyValue = (String) mGet.invoke(null, property);
        } catch (Throwable e) {
        }
        return mPropertyValue;
    }

    /**
     * 解压Zip文件
     */
    public static void unzip(String zipFilePath, String destDir) throws IOException {
        File dir = new File(destDir);
        // The destination directory is created up front, and failing to create it aborts before
        // the archive is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException(StringUtils.concat("Failed to create destination directory: ", destDir));
        }
        try (FileInputStream fis = new FileInputStream(zipFilePath); ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                File entryFile = new File(dir, zipEntry.getName());
                // Each entry's canonical path must sit strictly inside the destination. Names like
                // "../x" are rejected before anything is written. The separator suffix stops a
                // sibling such as "dest2" from passing a prefix check on "dest".
                if (!entryFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry is trying to escape the target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    if (!entryFile.isDirectory() && !entryFile.mkdirs()) {
                        throw new IOException("Failed to create directory: " + entryFile.getAbsolutePath());
                    }
                } else {
                    File parent = entryFile.getParentFile();
                    // Parent directories are created on demand because an archive may list files
                    // before their folders.
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create parent directory: " + parent.getAbsolutePath());
                    }
                    // An existing file at the entry path is overwritten.
                    try (FileOutputStream fos = new FileOutputStream(entryFile)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zis.closeEntry();
            }
        }
    }

  public static byte[] intToBytes(int num) {
    byte[] bts = new byte[4];
    // Big-endian order. 0x01020304 gives {1, 2, 3, 4}. For negative input, % 256 can be negative,
    // but the byte cast still keeps the low 8 bits, so -1 gives four 0xFF bytes.
    bts[0] = (byte) ((num >> 24) % 256);
    bts[1] = (byte) ((num >> 16) % 256);
    bts[2] = (byte) ((num >> 8) % 256);
    bts[3] = (byte) (num % 256);
    return bts;
  }

    /**
     * 判断在指定方向上rect1是否凭借光束重叠优于rect2
     */
    public static boolean isBetterCandidate(int direction, Rect source, Rect rect1, Rect rect2) {
        // Beam overlap is the first tie-breaker. Only "rect1 in beam, rect2 not" lets rect1 win on
        // this rule.
        final boolean rect1InSrcBeam = isInDirectionBeam(direction, source, rect1);
        final boolean rect2InSrcBeam = isInDirectionBeam(direction, source, rect2);
        // 只有rect1在光束内而rect2不在时，rect1才可能胜出
        if (rect2InSrcBeam || !rect1InSrcBeam) {
            return false;
        }
        // rect2不在指定方向上时，rect1胜出
        boolean rect2InDirection;
        switch (direction) {
            case View.FOCUS_LEFT:
                rect2InDirection = source.left >= rect2.right;
                break;
            case View.FOCUS_UP:
                rect2InDirection = source.top >= rect2.bottom;
                break;
            case View.FOCUS_RIGHT:
                rect2InDirection = source.right <= rect2.left;
                break;
            case View.FOCUS_DOWN:
                rect2InDirection = source.bottom <= rect2.top;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // If rect2 is not fully on the far side of source, rect1 wins outright.
        if (!rect2InDirection) {
            return true;
        }
        // 水平方向上，光束内的矩形总是胜出
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }
        // 比较rect1近边的距离与rect2远边的距离
        int farEdgeDistance;
        switch (direction) {
            case View.FOCUS_LEFT:
                farEdgeDistance = source.left - rect2.left;
                break;
            case View.FOCUS_UP:
                farEdgeDistance = source.top - rect2.top;
                break;
            case View.FOCUS_RIGHT:
                farEdgeDistance = rect2.right - source.right;
                break;
            case View.FOCUS_DOWN:
                farEdgeDistance = rect2.bottom - source.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // rect1 wins if its near gap is smaller than rect2's far-edge distance. With
        // source.top=100, rect1.bottom=93 and rect2.top=90, 7 < 10, so rect1 wins. Math.max(1, …)
        // lets a touching rect1 (gap 0) still win when rect2's far edge is level with or behind
        // source.
        return getEdgeGap(direction, source, rect1) < Math.max(1, farEdgeDistance);
    }

    /**
     * 判断rect是否与源矩形在指定方向上的光束重叠
     *
     * @param direction 用于定义光束方向的方向
     * @param src       开始的源矩形
     * @param rect      要检查的矩形
     * @return 如果rect与src在该方向的光束重叠，则返回true，否则返回false
     */
    public static boolean isInDirectionBeam(int direction, Rect src, Rect rect) {
        switch (direction) {
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                // Edges are inclusive, so rectangles that only touch the beam's border still count
                // as overlapping.
                return rect.right >= src.left && rect.left <= src.right;
            case View.FOCUS_RIGHT:
            case View.FOCUS_LEFT:
                return rect.bottom >= src.top && rect.top <= src.bottom;
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * 判断rect是否位于src的指定方向上(不要求相交)
     *
     * @param direction 用于定义方向的值
     * @param src       开始的源矩形
     * @param rect      要检查的矩形
     * @return 如果rect位于src的所需方向上，则返回true，否则返回false
     */
    public static boolean isBeyondInDirection(int direction, Rect src, Rect rect) {
        switch (direction) {
            case View.FOCUS_UP:
                // Going up, src must extend below rect (or rect must lie wholly above src), and
                // rect's top must be strictly higher than src's top. The other directions mirror
                // this.
                return (src.bottom > rect.bottom || src.top >= rect.bottom) && src.top > rect.top;
            case View.FOCUS_DOWN:
                return (src.top < rect.top || src.bottom <= rect.top) && src.bottom < rect.bottom;
            case View.FOCUS_RIGHT:
                return (src.left < rect.left || src.right <= rect.left) && src.right < rect.right;
            case View.FOCUS_LEFT:
                return (src.right > rect.right || src.left >= rect.right) && src.left > rect.left;
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * 找出rect与特定方向的源的边缘的距离
     * 这计算了rect和src之间的主轴上的空间(从位置看)，如果有的话。(如果src的顶部是100，而rect的底部是93，距离是7。)
     */
    public static int getEdgeGap(int direction, Rect src, Rect rect) {
        int distance;
        switch (direction) {
            case View.FOCUS_UP:
                distance = src.top - rect.bottom;
                break;
            case View.FOCUS_DOWN:
                distance = rect.top - src.bottom;
                break;
            case View.FOCUS_LEFT:
                distance = src.left - rect.right;
                break;
            case View.FOCUS_RIGHT:
                distance = rect.left - src.right;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // Overlapping rectangles give a negative raw distance, which is clamped to 0.
        return Math.max(0, distance);
    }

    /**
     * 次轴距离：两矩形中心点在与指定方向垂直的轴上的距离
     */
    public static int getMinorAxisDistance(int direction, Rect src, Rect rect) {
        switch (direction) {
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                // Centres use integer division. With src left 0 and width 100 (centre 50), and
                // rect left 40 and width 21 (centre 50), the result is 0.
                return Math.abs((src.left + src.width() / 2) - (rect.left + rect.width() / 2));
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                return Math.abs((src.top + src.height() / 2) - (rect.top + rect.height() / 2));
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * 获取缓存内的数据
     */
    /* Out of the build: OAID SDK cache lookup (a missing SDK)
    public static String getCachedValue(Context context, ValueProvider provider) {
        String cachedValue = "";
        // When the config switch is off the cache is never touched and "" is returned.
        if (ConfigManager.getInstance().enabled) {
            // A null context is passed through as null. Otherwise only the application context is
            // kept, so no Activity is held by the loader.
            Context appContext = context == null ? null : context.getApplicationContext();
            ContextCacheLoader loader = new ContextCacheLoader(appContext, 0);
            cachedValue = (String) CacheHelper.load(1, 1L, TimeUnit.DAYS, new CacheFactory(1), loader, true, 200L, TimeUnit.MILLISECONDS, provider, true);
        }
        return cachedValue;
    }

    */
    /**
     * 从给定字符串解析字符串值
     */
    public static String parseValue(String s) {
        String propertyValue = null;
        // Only the part between the first and second '=' is kept. "k=\"v\"" gives v, "a=b=c" gives
        // b, and input without '=' gives null.
        String[] spl = s.split("=");
        if (spl.length > 1) {
            propertyValue = spl[1];
            if (propertyValue.contains("\"")) {
                propertyValue = propertyValue.replaceAll("\"", "");
            }
        }
        return propertyValue;
    }

    /**
     * 与 Cursor.getColumnIndexOrThrow(String) 类似，但也会尝试带反引号的列名
     */
    public static final int getColumnIndexOrThrow(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        // Retries with the name wrapped in backquotes for cursors whose column names kept them.
        if (index < 0) index = c.getColumnIndex("`" + name + "`");
        index = index >= 0 ? index : -1;
        if (index >= 0) return index;
        String columnNames;
        // Collecting column names is only for the error message. If it fails, "unknown" is used
        // instead and the original lookup error is still thrown.
        try {
            String[] names = c.getColumnNames();
            columnNames = Arrays.toString(names);
        } catch (Exception e) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e);
            columnNames = "unknown";
        }
        throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: " + columnNames);
    }

    /**
     * 显示带滑动条的数值调整对话框
     */
    public static void showRatioDialog(Activity activity, String title, String desc, String curRatioText, int seek, int max, int round, IndexCallback save) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.HalfTBSDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.global_ratio_dialog_layout, null);
        // Empty strings are rejected with AssertionError after the layout is inflated but before
        // anything is shown.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(curRatioText)) {
            throw new AssertionError("Empty title/desc/currentRatioName not supported!!!");
        }
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.desc)).setText(desc);
        TextView curRatio = view.findViewById(R.id.current_seek);
        // curRatioText is a format string taking one int. "%d%%" with seek 30 shows "30%". The
        // listener reuses it for later updates.
        curRatio.setText(String.format(curRatioText, seek));
        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setMax(max);
        seekBar.setProgress(seek);
        seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(round, max, curRatio, curRatioText));
        builder.setView(view);
        final AlertDialog permissionDialog = builder.create();
        view.findViewById(R.id.cancel).setOnClickListener(new DismissDialogClickListener(permissionDialog, save));
        view.findViewById(R.id.save).setOnClickListener(new ActionClickListener(permissionDialog, save, seekBar, 13));
        permissionDialog.show();
    }
  /* Out of the build: material SideSheet offset internals under obfuscated names

  public final int getOuterBound() {
    switch (this.direction){
      case 0:
        // Direction 0 uses n + o, the other direction m - l - o. Both are clamped at 0. For
        // example, m=1080, l=300, o=16 gives 764.
        return Math.max(0, this.behavior.n + this.behavior.o);
      default:
        return Math.max(0, this.behavior.m - this.behavior.l - this.behavior.o);
    }
  }

  public final int getExpandedOffset() {
    switch (this.direction) {
      case 0:
        // Direction 0 gives -(l + o), which is never positive for non-negative fields. The other
        // direction returns m unchanged.
        return -this.behavior.l - this.behavior.o;
      default:
        return this.behavior.m;
    }
  }

  public final int getEdgeOffset(View child) {
    switch (this.direction) {
      case 0:
        // Direction 0 measures from the child's right edge plus o, the other from its left edge
        // minus o.
        return child.getRight() + this.behavior.o;
      default:
        return child.getLeft() - this.behavior.o;
    }
  }
  */
}
