/*
 * Clickable span for the membership agreement text, shared by the points and VIP purchase screens.
 * actionType only selects which activity type the host is cast to. A click opens
 * OpenWebPageActivity with a fixed title and page address as extras. updateDrawState paints the
 * span in the supplied color without an underline.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrato.af_pub.activity.BuyPointsActivity;
import com.garrato.af_pub.activity.BuyVipActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;

import base.BaseActivity;

/**
 * 用于处理《会员开通协议》文本点击事件的 ClickableSpan。
 * <ul>
 *   <li>0 - BuyPointsActivity</li>
 *   <li>其他 - BuyVipActivity</li>
 * </ul>
 */
public final class VipAgreementSpan extends ClickableSpan {
    public final BaseActivity host;
    public final int actionType;
    public final int color;

    /**
     * actionType 0 requires a BuyPointsActivity host and any other value a BuyVipActivity host;
     * otherwise the cast in onClick throws.
     */
    public VipAgreementSpan(BaseActivity host, int color, int actionType) {
        super();
        this.actionType = actionType;
        this.host = host;
        this.color = color;
    }

    @Override
    public final void onClick(View widget) {
        BaseActivity host = this.host;
        switch (actionType) {
            case 0: {
                // Clears the widget's pressed state before the web page screen is started.
                widget.setPressed(false);
                BuyPointsActivity activity = (BuyPointsActivity) host;
                Intent intent = new Intent(activity, OpenWebPageActivity.class);
                // "pageTitle" and "pageUrl" are the extra keys passed to the web page activity.
                // Both branches send the same values.
                intent.putExtra("pageTitle", "《会员开通协议》");
                intent.putExtra("pageUrl", "https://agreement.example/vip.html");
                activity.startActivity(intent);
                break;
            }

            default: {
                widget.setPressed(false);
                BuyVipActivity activity = (BuyVipActivity) host;
                Intent intent = new Intent(activity, OpenWebPageActivity.class);
                intent.putExtra("pageTitle", "《会员开通协议》");
                intent.putExtra("pageUrl", "https://agreement.example/vip.html");
                activity.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        switch (actionType) {
            case 0: {
                // super applies the default link color and underline first. The two calls after it
                // override both, so calling super last would undo them.
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
                break;
            }

            default: {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
                break;
            }
        }
    }
}
