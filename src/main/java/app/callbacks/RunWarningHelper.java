/*
 * Turns a bit set of pre-run warnings into a confirmation dialog posted to the handler. Only the
 * highest-priority set bit is shown each call, in the order 256, 128, 64, 1, 2, 4, 8, 16, 32. That
 * bit is cleared, and the remaining bits are passed to AlertDialogRunnable with the same callback.
 * When none of the low nine bits is set, BoolInvoker is posted instead and no dialog appears.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.app.Activity;
import android.os.Handler;

import java.io.Serializable;

import app.common.AppUtils;
import app.text.StringUtils;

public final class RunWarningHelper implements Serializable {
   public Activity activity;
   public Handler handler;
   public SessionHolder mediaSession;

   public final void showWarning(int warning, final ExecutePlanCallback callback) {
      // 511 masks bits 1 through 256, so any bits above these are ignored.
      if ((warning & 511) == 0) {
         handler.post(new BoolInvoker(1, callback));
      } else {
         String title;
         String msg;
         if ((warning & 256) != 0) {
            title = "当前为示例方案";
            // Adding -257 clears just bit 256. For example, an input of 320 (256 + 64) shows the
            // sample-plan warning and passes 64 onward.
            warning &= -257;
            msg = activity.getString(R.string.preset_plan_warning).replace("\n", "");
         } else if ((warning & 128) != 0) {
            title = "未检测到平台登录";
            warning &= -129;
            msg = "您当前尚未登录直播平台，智能问答、自动弹幕、商品卡点击等平台互动功能将无法使用。建议登录平台后再运行方案，以获得完整体验。";
         } else if ((warning & 64) != 0) {
            title = "运行时长即将用完";
            warning &= -65;
            // The remaining minutes come from AppUtils for this activity and are formatted into
            // the message.
            msg = String.format("当前可用运行时长仅剩%d分钟，继续运行可能导致方案中途停止。", AppUtils.getRemainingMinutes(activity));
         } else if ((warning & 1) != 0) {
            title = "直播话术不足";
            warning &= -2;
            msg = "当前的直播话术条数过少。如果您计划在直播间使用AI语音，建议您先补足话术再开播，否则将出现大量重复的语音，甚至完全无法播放AI语音.";
         } else if ((warning & 2) != 0) {
            title = "直播互动不足";
            warning &= -3;
            msg = "当前的直播互动内容缺失或不足，直播间的观众互动效果将受到影响，建议您先补足互动内容再开播.";
         } else if ((warning & 4) != 0) {
            title = "未选择语音";
            warning &= -5;
            msg = "您还没有选择AI语音的音色，如果您计划在直播间使用AI语音，请先选择AI语音音色再开播.";
         } else if ((warning & 8) != 0) {
            title = "语音点数不足";
            warning &= -9;
            msg = "当前剩余语音点数已不能覆盖全部未生成的话术、互动以及问答，直播可以进行但体验可能受到影响.";
         } else if ((warning & 16) != 0) {
            title = "媒体音量过低";
            warning &= -17;
            msg = "媒体音量过低可能导致直播时AI语音无法正常工作，建议将媒体音量调至80%以上。";
         } else if ((warning & 32) != 0) {
            title = "AI语音可能被干扰";
            warning &= -33;
            msg = "手机震动或通知、来电、闹钟等声音均会对AI语音造成干扰，建议将手机切换至“静音”模式。";
         } else {
            title = "";
            msg = "";
         }

         // "Continue running?" is appended to every message. The reduced warning value lets the
         // dialog carry the warnings that have not been shown yet.
         AlertDialogRunnable alertDialogRunnable = new AlertDialogRunnable(this, title, StringUtils.concat(msg, "\n是否继续运行？"), warning, callback);
         handler.post(alertDialogRunnable);
      }
   }
}
