/*
 * A static initializer loads the platform's `IdProviderImpl` by reflection and creates an instance
 * of it. It then looks up four getter methods, keeping only `getOAID`. Any exception is logged,
 * and each field keeps whatever was obtained before the failing step; for example, a missing
 * `getUDID` leaves the class and instance set but the method null. Callers must check each field
 * for null before use.
 */
package app.oaid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 通过反射加载 com.android.id.impl.IdProviderImpl。
 */
public abstract class OaidProviderLoader {
    /** 反射得到的 IdProviderImpl 类 */
    public static final Class providerClass;
    /** 反射得到的 IdProviderImpl 实例 */
    public static final Object providerInstance;
    /** getOAID(Context) 方法 */
    public static final Method getOaidMethod;

    static {
        Class cls = null;
        Object obj = null;
        Method oaidM = null;
        try {
            cls = Class.forName("com.android.id.impl.IdProviderImpl");
            // `newInstance` needs an accessible no-argument constructor; if there is none, the
            // exception branch is taken with only the class set.
            obj = cls.newInstance();
            // 其余方法只查找、不保存，缺失时同样进入异常分支
            cls.getMethod("getUDID", Context.class);
            oaidM = cls.getMethod("getOAID", Context.class);
            cls.getMethod("getVAID", Context.class);
            cls.getMethod("getAAID", Context.class);
        } catch (Exception e) {
            Log.e("IdentifierManager", "reflect exception!", e);
        }
        // The values are assigned after the try block, so each final field is set exactly once
        // whether or not the lookup failed.
        providerClass = cls;
        providerInstance = obj;
        getOaidMethod = oaidM;
    }
}
