/*
 * A clickable text span on HomeActivity that opens OpenWebPageActivity with a page title and web
 * address chosen by type. Type 0 opens the user agreement and any other value opens the privacy
 * policy. Both kinds are drawn in the given textColor with no underline.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;

public final class AgreementLinkSpan extends ClickableSpan {

    /**
     * Only 0 picks the user agreement; every other value falls through to the privacy-policy
     * branch in both onClick and updateDrawState.
     */
    public final int type;
    public final HomeActivity activity;
    public final int textColor;

    public AgreementLinkSpan(HomeActivity activity, int textColor, int type) {
        this.type = type;
        this.activity = activity;
        this.textColor = textColor;
    }

    @Override
    public void onClick(View widget) {
        switch (type) {
            case 0 -> {
                // Clears the widget's pressed state before the new page opens, so the link isn't
                // left drawn as pressed.
                widget.setPressed(false);
                Intent intent = new Intent(activity, OpenWebPageActivity.class);
                intent.putExtra("pageTitle", "用户协议");
                intent.putExtra("pageUrl", "https://docs.example/user-agreement.html");
                activity.startActivity(intent);
            }

            default -> {
                widget.setPressed(false);
                Intent intent = new Intent(activity, OpenWebPageActivity.class);
                intent.putExtra("pageTitle", "隐私政策");
                intent.putExtra("pageUrl", "https://docs.example/privacy-policy.html");
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        switch (type) {
            case 0 -> {
                // super runs first so the base link styling is applied, then the underline is
                // turned off and the colour replaced; the default branch does exactly the same.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(textColor);
            }

            default -> {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(textColor);
            }
        }
    }
}
