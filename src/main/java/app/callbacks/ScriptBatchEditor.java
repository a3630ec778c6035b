/*
 * Runs one of two bulk edits on the related-scripts screen, chosen by mode. Mode 0 deletes the
 * selected matches. It groups the selected matchInfoList positions by planId so each plan is
 * loaded once, removes the matching chat messages (pageType 2) or type-2 scripts from that plan
 * and saves it. It then drops the same positions from messageList and matchInfoList and refreshes
 * the screen. Any other mode replaces searchKeyword with replaceText in every script entry, writes
 * each change to its plan, tells the adapter and reruns the search.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.RoomMessageInteraction;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.common.ActionCallback;
import app.sorting.PositionComparator;

import java.util.Objects;

public final class ScriptBatchEditor implements ActionCallback {
    public final int mode;
    public final ProductRelatedScriptsActivity activity;

    public ScriptBatchEditor(ProductRelatedScriptsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        switch (mode) {
            case 0: {
                // 批量模式：删除选中项
                if (activity.selectedSet.isEmpty()) {
                    // An empty selection returns at once, without a toast and without leaving
                    // batch mode.
                    return;
                }

                int deletedCount = 0;

                // 按planId分组处理，避免重复加载
                java.util.Map<String, java.util.List<ScriptMatch>> planMatchesMap = new java.util.HashMap<>();
                for (int position : activity.selectedSet) {
                    // Positions outside matchInfoList are skipped silently rather than throwing.
                    if (position >= 0 && position < activity.matchInfoList.size()) {
                        ScriptMatch match = activity.matchInfoList.get(position);
                        if (!planMatchesMap.containsKey(match.planId)) {
                            planMatchesMap.put(match.planId, new java.util.ArrayList<>());
                        }
                        planMatchesMap.get(match.planId).add(match);
                    }
                }

                for (java.util.Map.Entry<String, java.util.List<ScriptMatch>> entry : planMatchesMap.entrySet()) {
                    String planId = entry.getKey();
                    java.util.List<ScriptMatch> matches = entry.getValue();
                    PlanDetails planDetails = activity.planManager.findPlanDetails(planId);
                    // A plan that cannot be found, or that lacks any of the nested parts below, is
                    // skipped and adds nothing to deletedCount.
                    if (planDetails == null) {
                        Log.e("ProductRelatedScriptsActivity", "未找到方案: " + planId);
                        continue;
                    }
                    // pageType 2 edits the plan's room messages; every other value edits the
                    // plan's scripts block of type 2.
                    if (activity.pageType == 2) {
                        PlanInteractionInfo interactionInfo = planDetails.getInteractionInfo();
                        if (interactionInfo == null) continue;
                        RoomMessageInteraction roomMessageInteraction = interactionInfo.getRoomMessageInteraction();
                        if (roomMessageInteraction == null) {
                            continue;
                        }

                        // 消息场景 - 删除聊天回复
                        String[] planMessages = roomMessageInteraction.getMessages();
                        if (planMessages == null || planMessages.length == 0) continue;

                        // 查找所有匹配的消息索引并收集
                        java.util.ArrayList<Integer> indicesToRemove = new java.util.ArrayList<>();
                        // updatedMessages is a mutable copy, because the fixed-size list from
                        // Arrays.asList would reject remove.
                        java.util.ArrayList<String> updatedMessages = new java.util.ArrayList<>(java.util.Arrays.asList(planMessages));

                        for (ScriptMatch match : matches) {
                            // 在planMessages中查找包含该原始内容的消息
                            for (int i = 0; i < updatedMessages.size(); i++) {
                                String msg = updatedMessages.get(i);
                                // Each match claims the first message that contains
                                // originalContentName, is not already claimed, and equals column 0
                                // of its messageList row, found at the match's own index in
                                // matchInfoList. The claimed check lets two matches with the same
                                // text take two different messages: with [A, B, A] and two A
                                // matches, index 0 and then index 2 are taken.
                                if (msg != null && !indicesToRemove.contains(i) && msg.contains(activity.originalContentName)) {
                                    int originalIndex = activity.matchInfoList.indexOf(match);
                                    if (originalIndex >= 0 && originalIndex < activity.messageList.size()) {
                                        String[] originalMessage = activity.messageList.get(originalIndex);
                                        if (originalMessage != null && originalMessage.length > 0) {
                                            if (msg.equals(originalMessage[0])) {
                                                indicesToRemove.add(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 按索引从大到小排序，从后向前删除
                        indicesToRemove.sort(java.util.Collections.reverseOrder());
                        // Removing from the highest index keeps the lower indices valid. If [0, 2]
                        // were removed in ascending order from a 3-element list, the old element 2
                        // would shift to 1 and index 2 would be out of range.
                        for (int index : indicesToRemove) {
                            if (index < updatedMessages.size()) {
                                updatedMessages.remove(index);
                                Log.d("ProductRelatedScriptsActivity", "从方案 " + planDetails.getDisplayName() + " 删除消息位置 " + index);
                            }
                        }

                        // Both branches empty the interaction and leave it holding exactly
                        // updatedMessages; the empty case just needs no re-adding. Removing from
                        // the last index down avoids the shifting described above.
                        if (updatedMessages.isEmpty()) {
                            // 清空所有消息
                            while (roomMessageInteraction.getMessageCount() > 0) {
                                roomMessageInteraction.removeMessage(0);
                            }
                        } else {
                            // 清空并重新添加消息
                            int currentCount = roomMessageInteraction.getMessageCount();
                            for (int i = currentCount - 1; i >= 0; i--) {
                                roomMessageInteraction.removeMessage(i);
                            }
                            for (String msg : updatedMessages) {
                                roomMessageInteraction.addMessage(msg);
                            }
                        }

                        activity.planManager.updatePlan(planDetails);
                        // deletedCount adds the plan's number of selected matches, not the number
                        // actually found, so it stays 0 only when every plan was skipped.
                        deletedCount += matches.size();
                    } else {
                        PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
                        if (scriptsInfo == null) continue;

                        BasicScripts basicScripts = scriptsInfo.getScriptsBlockByType(2);
                        if (basicScripts == null) continue;
                        String[][] scripts = (String[][]) basicScripts.getScriptsArray();
                        if (scripts == null || scripts.length == 0) continue;
                        java.util.ArrayList<Integer> indicesToRemove = new java.util.ArrayList<>();
                        for (ScriptMatch match : matches) {
                            // 在scripts中查找包含该原始内容的脚本
                            for (int i = 0; i < scripts.length; i++) {
                                String[] script = scripts[i];
                                // Script rows need at least three columns: column 2 must equal
                                // originalContentName, and column 0 must equal column 0 of the
                                // match's messageList row. Objects.equals treats two nulls as
                                // equal and never throws on null.
                                if (script != null && script.length > 2 && Objects.equals(script[2], activity.originalContentName)) {
                                    int originalIndex = activity.matchInfoList.indexOf(match);
                                    if (originalIndex >= 0 && originalIndex < activity.messageList.size()) {
                                        String[] originalMessage = activity.messageList.get(originalIndex);
                                        if (originalMessage != null && originalMessage.length > 0) {
                                            if (Objects.equals(script[0], originalMessage[0])) {
                                                indicesToRemove.add(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 按索引从大到小排序，从后向前删除
                        indicesToRemove.sort(java.util.Collections.reverseOrder());
                        // The indices are sorted in descending order again, so each removeScriptAt
                        // index still points at the row found above.
                        for (int index : indicesToRemove) {
                            basicScripts.removeScriptAt(index);
                            Log.d("ProductRelatedScriptsActivity", "从方案 " + planDetails.getDisplayName() + " 删除话术位置 " + index);
                        }
                        activity.planManager.updatePlan(planDetails);
                        deletedCount += matches.size();
                    }
                }

                // A count of zero means no plan was edited, so the screen leaves batch mode and
                // messageList and matchInfoList are left unchanged here.
                if (deletedCount <= 0) {
                    Toast.makeText(activity, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    activity.exitBatchMode();
                    return;
                }

                // 对选中位置排序后再删除
                java.util.ArrayList<Integer> sortedPositions = new java.util.ArrayList<>(activity.selectedSet);
                // Each dataIndex removes from messageList and matchInfoList at the same index,
                // which keeps the two lists aligned. The unboxed int selects List.remove by index,
                // not by value. Because each removal shifts later entries down, the order
                // PositionComparator(3) gives decides which entries the later indices hit.
                sortedPositions.sort(new PositionComparator(3));

                for (int dataIndex : sortedPositions) {
                    // 从messageList删除（如果存在）
                    if (dataIndex < activity.messageList.size()) {
                        activity.messageList.remove(dataIndex);
                    }
                    // 从matchInfoList删除（如果存在）
                    if (dataIndex < activity.matchInfoList.size()) {
                        activity.matchInfoList.remove(dataIndex);
                    }
                }

                // 重新转换scriptArray
                activity.refreshScriptArray();
                // scriptArray has already been rebuilt from the shortened lists, and the selection
                // is cleared and batch mode ended before refreshAdapter, so the redraw sees all
                // three.
                activity.selectedSet.clear();
                activity.exitBatchMode();
                activity.refreshAdapter();
            }
            break;
            default: {
                // 全部替换
                for (int i = 0; i < activity.scriptArray.length; i++) {
                    final String currentText = activity.getScriptAt(i);
                    // contains is case-sensitive, and replace swaps every occurrence: with keyword
                    // ab and replacement X, abcab becomes XcX. Entries without the keyword are not
                    // written back. After the loop, the adapter gets the same keyword and
                    // replacement, and the search reruns against the new text.
                    if (currentText.contains(activity.searchKeyword)) {
                        final String newContent = currentText.replace(activity.searchKeyword, activity.replaceText);
                        activity.setScriptAt(i, newContent);
                        // 更新到方案
                        activity.updatePlanScript(i, newContent);
                    }
                }
                // 通知适配器全部替换
                activity.adapter.replaceAll(activity.searchKeyword, activity.replaceText);
                // 重新搜索以刷新状态
                activity.searchMatches();
            }
            break;
        }
    }
}
