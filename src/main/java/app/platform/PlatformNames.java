package app.platform;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.garrato.af_pub.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.scripts.MultiTaskHandler;

/**
 * The live-stream platforms a plan can target: their keys, display names, the groups that decide
 * which product and after-sale fields a platform needs, and the style of a platform's badge.
 * Each platform is a {@code MultiTaskHandler(displayName, 9, key)}.
 */
public final class PlatformNames {

    private PlatformNames() {
    }

    /** Every platform, in the order the pickers list them. */
    public static final MultiTaskHandler[] platforms = {
            new MultiTaskHandler("抖音电商", 9, "douyin"),
            new MultiTaskHandler("快手电商", 9, "kuaishou"),
            new MultiTaskHandler("淘宝直播", 9, "taobao"),
            new MultiTaskHandler("视频号直播", 9, "shipinhao"),
            new MultiTaskHandler("抖音团购", 9, "douyinlaike"),
            new MultiTaskHandler("美团直播", 9, "meituan"),
            new MultiTaskHandler("积分兑换", 9, "jifenduihuan"),
            new MultiTaskHandler("抖音直播", 9, "douyinzhibo"),
            new MultiTaskHandler("自定义", 9, "CUSTOMIZE"),
    };

    /** Other names of {@link #platforms}. */
    public static final MultiTaskHandler[] options = platforms;
    public static final MultiTaskHandler[] handlers = platforms;
    public static final MultiTaskHandler[] taskHandlers = platforms;
    public static final List<MultiTaskHandler> list = Arrays.asList(platforms);

    /** E-commerce platforms: goods with an after-sale policy (AI category 121). */
    public static final Set<String> GROUP_A = setOf("douyin", "kuaishou", "taobao", "shipinhao");

    /** Local-life platforms: vouchers that need a reservation and a validity period (AI category 120). */
    public static final Set<String> GROUP_B = setOf("douyinlaike", "meituan");

    /** Voucher platforms: a product needs its original price, current price and description. */
    public static final Set<String> COUPON_PLATFORMS = GROUP_B;

    /** Points-exchange platforms: a product needs no original price, only the points and description. */
    public static final Set<String> EXCHANGE_PLATFORMS = setOf("jifenduihuan");

    /** Other names of the groups above. */
    public static final Set<String> afterSalePlatforms = GROUP_A;
    public static final Set<String> policyPlatforms = GROUP_A;
    public static final Set<String> reservationPlatforms = GROUP_B;
    public static final Set<String> appointmentPlatforms = GROUP_B;
    public static final Set<String> origPricePlatforms = COUPON_PLATFORMS;
    public static final Set<String> noOrigPricePlatforms = EXCHANGE_PLATFORMS;
    public static final Set<String> SPECIAL_PLATFORMS = EXCHANGE_PLATFORMS;

    /** What {@link #query} answers: the badge background drawable, or the badge text colour. */
    public static final int STYLE_TEXT_COLOR = 10;
    public static final int STYLE_BACKGROUND = 11;

    private static Set<String> setOf(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    /**
     * The platform with this key, or null.
     */
    public static MultiTaskHandler find(String key) {
        for (MultiTaskHandler platform : platforms) {
            if (platform.holder.equals(key)) {
                return platform;
            }
        }
        return null;
    }

    /**
     * The display name of the platform with this key; "未知平台" for an unknown key.
     */
    public static String getLabel(String key) {
        MultiTaskHandler platform = find(key);
        return platform == null ? "未知平台" : (String) platform.target;
    }

    /** Same as {@link #getLabel(String)}. */
    public static String nameOf(String key) {
        return getLabel(key);
    }

    /** Same as {@link #getLabel(String)}. */
    public static String getPlatformName(String key) {
        return getLabel(key);
    }

    /** Same as {@link #getLabel(String)}. */
    public static String getDisplayName(String key) {
        return getLabel(key);
    }

    /**
     * The badge style of the platform whose key is {@code data.getString("platformID")}:
     * {@link #STYLE_BACKGROUND} gives a drawable resource id, {@link #STYLE_TEXT_COLOR} a colour.
     * E-commerce, local-life and the other platforms each have their own style.
     */
    public static Object query(Context context, int what, Bundle data) {
        String key = data == null ? null : data.getString("platformID");
        int group = GROUP_A.contains(key) ? 0 : GROUP_B.contains(key) ? 1 : 2;
        if (what == STYLE_BACKGROUND) {
            return group == 0 ? R.drawable.bg_platform_badge_ecommerce
                    : group == 1 ? R.drawable.bg_platform_badge_local : R.drawable.bg_platform_badge_other;
        }
        return ContextCompat.getColor(context, group == 0 ? R.color.platform_badge_text_ecommerce
                : group == 1 ? R.color.platform_badge_text_local : R.color.platform_badge_text_other);
    }
}
