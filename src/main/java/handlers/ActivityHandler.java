package handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;

import java.util.Map;

import app.callbacks.BuyPointsPollTask;
import app.callbacks.BuyVipRunnable;
import app.common.AppUtils;
import app.common.Logger;

/**
 * Main-thread handler of the purchase screens. Message 1 carries the Alipay payV2 result map:
 * resultStatus "9000" (paid on the Alipay side) starts polling the server for the order status
 * (kind 1 BuyPointsActivity, kind 2 BuyVipActivity); rights come only from that server answer.
 * Any other status dismisses the loading dialog and tells the user.
 */
public final class ActivityHandler extends Handler {
    public final Object activity;
    public final int kind;

    public ActivityHandler(Object activity, Looper looper, int kind) {
        super(looper);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Map<?, ?> result = (Map<?, ?>) msg.obj;
        String status = String.valueOf(result.get("resultStatus"));
        Logger.debug("ActivityHandler", "支付结果状态：" + status);
        android.app.Activity host = (android.app.Activity) activity;
        if ("9000".equals(status)) {
            AppUtils.showLoadingDialog(host, "正在确认支付结果，请稍候…");
            if (kind == 1) {
                ((BuyPointsActivity) activity).executor.execute(new BuyPointsPollTask((BuyPointsActivity) activity, 0));
            } else {
                ((BuyVipActivity) activity).executor.execute(new BuyVipRunnable((BuyVipActivity) activity, 0));
            }
            return;
        }
        AppUtils.dismissCurrentDialog();
        Toast.makeText(host, "6001".equals(status) ? "支付已取消" : "支付失败，请重试", Toast.LENGTH_SHORT).show();
    }
}
