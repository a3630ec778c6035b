/*
 * Carries an index, an int kind and a target object into one of two actions, and the target must
 * be of the type the called method casts it to. setStateSafely treats the target as a
 * SideSheetBehavior and the index as the state to apply. onAction treats the target as a
 * ProductRelatedScriptsActivity and the index as a row of its list, then deletes that row's
 * matched entry from the stored plan. Before deleting, it checks that the remembered position
 * still points at the current content and, if not, moves to the first entry that does.
 */
package app.sidesheet;

import app.callbacks.ScriptMatch;

import app.common.ActionCallback;

import app.text.StringUtils;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import java.util.Objects;

public final class SheetActionHandler implements ActionCallback {

  public final int kind;
  public final Object target;
  public final int index;

  public SheetActionHandler(int index, int kind, Object obj) {
    this.kind = kind;
    this.target = obj;
    this.index = index;
  }

  /**
   * Returns true whenever it does not throw; indexes 1 and 2 raise IllegalArgumentException with a
   * message naming STATE_DRAGGING or STATE_SETTLING.
   */
  public boolean setStateSafely(View paramView) {
    SideSheetBehavior sheet = (SideSheetBehavior)this.target;
    if (this.index == 1 || this.index == 2) {
      throw new IllegalArgumentException(StringUtils.appendAll(new StringBuilder("STATE_"), index == 1? "DRAGGING": "SETTLING", " should not be set externally."));
    }
    // The sheet settles to the state once its view is laid out, or takes it at once without a view.
    sheet.setState(index);
    return true;
  }

  @Override
  public void onAction() {
    ProductRelatedScriptsActivity activity = (ProductRelatedScriptsActivity)this.target;
    Log.d("ProductRelatedScriptsActivity", "deleteItem: 删除位置 " + this.index);
    // The row must exist in both matchInfoList and scriptArray, since removeMessage later drops
    // it; an out-of-range index only logs an error.
    if (this.index < 0 || this.index >= activity.matchInfoList.size() || this.index >= activity.scriptArray.length) {
      Log.e("ProductRelatedScriptsActivity", "删除位置无效: " + this.index);
      return;
    }
    ScriptMatch match = (ScriptMatch)activity.matchInfoList.get(this.index);
    PlanDetails plan = activity.roleHolder.findPlanDetails(match.planId);
    if (plan == null) {
      Log.e("ProductRelatedScriptsActivity", "未找到方案: " + match.planId);
      return;
    }
    String planName = match.planName;
    // pageType 2 deletes from the plan's room messages, and any other value deletes from the
    // scripts block of type 2.
    if (activity.pageType == 2) {
      PlanInteractionInfo planInteractionInfo = plan.getInteractionInfo();
      if (planInteractionInfo == null) {
        return;
      }
      RoomMessageInteraction roomMessageInteraction = planInteractionInfo.getRoomMessageInteraction();
      if (roomMessageInteraction == null) {
        return;
      }
      String[] roomMessages = roomMessageInteraction.getMessages();
      if (roomMessages == null || match.matchIndex >= roomMessages.length) {
        return;
      }
      String originalMessage = roomMessages[match.matchIndex];
      // A message still matches if it contains originalContentName anywhere, unlike the scripts
      // branch, which needs exact equality in element 2.
      if (originalMessage == null || !originalMessage.contains(activity.originalContentName)) {
        Log.d("ProductRelatedScriptsActivity", "消息已变更或不再关联当前商品");
        boolean found = false;
        // Keeps the first hit and writes it back into the shared ScriptMatch; e.g. messages ["a",
        // "b X", "c X"] with matchIndex 0 and content "X" relocate to 1, so message 1 is removed.
        for (int i = 0; i < roomMessages.length; i++) {
          String faqEntry = roomMessages[i];
          if (faqEntry != null && faqEntry.contains(activity.originalContentName)) {
            match.matchIndex = i;
            Log.d("ProductRelatedScriptsActivity", "重新定位到新位置: " + i);
            found = true;
            break;
          }
        }
        if (!found) {
          Log.d("ProductRelatedScriptsActivity", "未找到关联的消息，可能已被删除");
          // With no matching message left, only the list row is dropped and the plan is not
          // updated.
          activity.removeMessage(this.index);
          activity.refreshAdapter();
          return;
        }
      }
      roomMessageInteraction.removeMessage(match.matchIndex);
      activity.roleHolder.updatePlan(plan);
      Log.d("ProductRelatedScriptsActivity", "已从方案 " + planName + " 中删除消息");
      activity.removeMessage(this.index);
      activity.refreshAdapter();
      // Checked after removeMessage, so it sees scriptArray as that call leaves it.
      if (activity.scriptArray.length == 0) {
        Toast.makeText(activity, "已删除所有关联消息", Toast.LENGTH_SHORT).show();
        return;
      }
    } else {
      PlanScriptsInfo planScriptsInfo = plan.getScriptsInfo();
      if (planScriptsInfo == null) {
        return;
      }
      BasicScripts basicScripts = planScriptsInfo.getScriptsBlockByType(2);
      if (basicScripts == null) {
        return;
      }
      // An entry with two or fewer elements can never match, because element 2 is compared.
      String[][] fAQData = (String[][])basicScripts.getScriptsArray();
      if (fAQData == null || match.matchIndex >= fAQData.length) {
        return;
      }
      String[] faqEntry = fAQData[match.matchIndex];
      boolean isValidFAQ = faqEntry != null && faqEntry.length > 2 && Objects.equals(faqEntry[2], activity.originalContentName);
      if (!isValidFAQ) {
        Log.d("ProductRelatedScriptsActivity", "话术已变更或不再关联当前商品");
        int i = 0;
        // Same first-match relocation as for room messages, written as a while loop.
        while (true) {
          if (i >= fAQData.length) {
            break;
          }
          String[] currentEntry = fAQData[i];
          if (currentEntry != null && currentEntry.length > 2 && Objects.equals(currentEntry[2], activity.originalContentName)) {
            match.matchIndex = i;
            Log.d("ProductRelatedScriptsActivity", "重新定位到新位置: " + i);
            isValidFAQ = true;
            break;
          }
          i++;
        }
        if (!isValidFAQ) {
          Log.d("ProductRelatedScriptsActivity", "未找到关联的话术，可能已被删除");
          // Without a matching script only the row goes, and the plan is left unchanged.
          activity.removeMessage(this.index);
          activity.refreshAdapter();
          return;
        }
      }
      basicScripts.removeScriptAt(match.matchIndex);
      activity.roleHolder.updatePlan(plan);
      Log.d("ProductRelatedScriptsActivity", "已从方案 " + planName + " 中删除话术");
      activity.removeMessage(this.index);
      activity.refreshAdapter();
      if (activity.scriptArray.length == 0) {
        Toast.makeText(activity, "已删除所有关联话术", Toast.LENGTH_SHORT).show();
        return;
      }
    }
  }
}
