package s3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import app.common.Logger;

/** Loads the customer-service QR code (asset service_code.jpg); null when it cannot be read. */
public final class CodeHelper {
    private CodeHelper() {
    }

    public static Bitmap loadQrCode(Context context) {
        try (InputStream in = context.getAssets().open("service_code.jpg")) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error("CodeHelper", "加载二维码失败: " + e.getMessage());
            return null;
        }
    }
}
