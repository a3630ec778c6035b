/*
 * Makes a clickable text span that opens either the user agreement or the privacy policy in
 * OpenWebPageActivity, depending on mode. It also colours the link text without an underline. The
 * LoginActivity passed in is used as the Context that starts the page.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;

/**
 * Mode 0 opens the user agreement page. Any other mode opens the privacy policy page. Drawing is
 * the same for every mode.
 */
public final class AgreementSpan extends ClickableSpan {
    public final LoginActivity activity;
   public final int color;
   public final int mode;

   public AgreementSpan(LoginActivity activity, int color, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.color = color;
   }

   @Override
   public final void onClick(View view) {
      Context context = activity;
      switch (mode) {
         case 0:
            // Clears the pressed state of the clicked text view before leaving the screen. Without
            // this, it could stay highlighted when the user returns.
            view.setPressed(false);
            // OpenWebPageActivity reads the "pageTitle" and "pageUrl" extras, so both keys must
            // match what it expects.
            Intent agreementIntent = new Intent(context, OpenWebPageActivity.class);
            agreementIntent.putExtra("pageTitle", "用户协议");
            agreementIntent.putExtra("pageUrl", "https://app.example/user-agreement.html");
            context.startActivity(agreementIntent);
            break;
         // Every mode other than 0 falls here, not just 1.
         default:
            view.setPressed(false);
            Intent privacyIntent = new Intent(context, OpenWebPageActivity.class);
            privacyIntent.putExtra("pageTitle", "隐私政策");
            privacyIntent.putExtra("pageUrl", "https://app.example/privacy-policy.html");
            context.startActivity(privacyIntent);
      }
   }

   @Override
   public final void updateDrawState(TextPaint ds) {
      switch (mode) {
         case 1:
            // The base styling is applied first, so the colour and underline settings below
            // override it instead of being replaced by it.
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
            break;
         case 0:
         default:
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
      }

   }
}
