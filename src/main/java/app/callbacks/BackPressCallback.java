/*
 * Handles the system back button differently for each kind of screen, choosing a branch by the
 * kind value fixed at construction. The target object is cast to the activity or FragmentManager
 * that kind belongs to. Some branches finish the screen, some undo a UI state first, and some
 * disable this callback so the dispatcher's other handlers or the default behaviour take the next
 * back press.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;

import base.BaseActivity;

public final class BackPressCallback extends androidx.activity.OnBackPressedCallback {
   public final Object target;
   public final int kind;

   /**
    * Starts disabled, so fragment back-stack handling only takes effect after a caller enables it.
    * Kind 5 is served by the default branch.
    */
   public BackPressCallback(androidx.fragment.app.FragmentManager fragmentManager) {
      super(false);
      this.kind = 5;
      target = fragmentManager;
   }

   /**
    * Starts enabled. The kind must match the target's class: 0 to 4 each cast to a specific
    * activity, and any other value casts the target to FragmentManager.
    */
   public BackPressCallback(BaseActivity activity, int kind) {
      super(true);
      this.kind = kind;
      target = activity;
   }

   @Override
   public final void handleOnBackPressed() {
      switch (kind) {
         default:
            final androidx.fragment.app.FragmentManager fragmentManager = (androidx.fragment.app.FragmentManager) target;
            // Runs queued fragment transactions first, so the back-stack count below includes
            // fragments that were added but not yet committed.
            fragmentManager.executePendingTransactions();
            if (fragmentManager.getBackStackEntryCount() > 0) {
               fragmentManager.popBackStackImmediate();
            } else {
               // With an empty back stack, disabling lets the next back press reach the remaining
               // callbacks instead of being swallowed here.
               setEnabled(false);
            }
            break;
         case 4:
            final RecordVoiceActivity act4 = (RecordVoiceActivity) target;
            if (!act4.audioSaved) {
               // A recording that was never saved is removed from the server before the screen
               // closes.
               RecordVoiceActivity.deleteAudioOnServer(act4.audioId);
            }
            act4.finish();
            break;
         case 3:
            final OverviewScriptsActivity overviewActivity = (OverviewScriptsActivity) target;
            if (overviewActivity.sortMode) {
               overviewActivity.exitSortMode();
               Toast.makeText(overviewActivity, "已退出排序模式", Toast.LENGTH_SHORT).show();
            } else {
               overviewActivity.finish();
            }
            break;
         case 2:
            final OpenWebPageActivity act3 = (OpenWebPageActivity) target;
            WebView webView = act3.webView;
            if (webView != null && webView.canGoBack()) {
               act3.webView.goBack();
            } else {
               // Must be disabled before re-dispatching, or the dispatcher would call this same
               // callback again in an endless loop.
               setEnabled(false);
               act3.getOnBackPressedDispatcher().onBackPressed();
            }
            break;
         case 1:
            final HomeActivity act2 = (HomeActivity) target;
            final long nowTime = System.currentTimeMillis();
            // Exit needs two presses within 2000 ms. For example, with startTime 10000, a press at
            // 11500 finishes the screen, while a press at 13000 only resets startTime and shows
            // the hint again.
            if (nowTime - act2.startTime < 2000L) {
               act2.finish();
            } else {
               act2.startTime = nowTime;
               Toast.makeText(act2, "再次返回退出" + act2.getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }
            break;
         case 0:
            final BaseAudioScriptsActivity actionBack = (BaseAudioScriptsActivity) target;
            // Each press closes one layer, checked in a fixed order: the tag search, then the open
            // menu, then the search panel. Only when none of these is showing is the close action
            // run.
            if (actionBack.tagSearchContainer.getVisibility() == View.VISIBLE) {
               actionBack.updateEmptyState();
            } else if (actionBack.moreMenu != null && actionBack.moreMenu.isShowing()) {
               actionBack.dismissMenu();
            } else if (actionBack.searchPanel.getVisibility() == View.VISIBLE) {
               actionBack.resetSearch();
            } else {
               actionBack.onCloseClicked();
            }
      }

   }
}
