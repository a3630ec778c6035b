/*
 * Serves three callback interfaces for a BaseAudioScriptsActivity. Dismissing the guide hides the
 * tips view and turns off that page's guide flag. The action callback branches on action: 1 opens
 * login, 2 opens the voice page in edit mode for the current plan, and any other value applies the
 * search-and-replace. Choosing a count resets the batch counters, shows a progress channel and
 * starts a rewrite task on the page's executor.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.VoiceActivity;

import app.common.ActionCallback;
import app.common.AppUtils;
import app.common.CountCallback;
import app.guide.GuideCallback;
import app.sync.EventChannel;

/**
 * 多重回调接口代理
 *
 * @see BaseAudioScriptsActivity
 */
public final class MultiActionCallback implements
        GuideCallback, ActionCallback, CountCallback {

    /**
     * 1 opens login, 2 opens the voice page, and every other value saves the replacement.
     */
    public final int action;
    public final BaseAudioScriptsActivity fragment;

    public MultiActionCallback(BaseAudioScriptsActivity fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * 引导框消失回调
     */
    @Override
    public void onDismissed() {
        fragment.tipsView.setVisibility(View.GONE);
        AppUtils.disableGuideStatus(fragment, "BaseAudioScriptsActivity");
    }

    /**
     * 按类型执行的确认回调
     */
    @Override
    public void onAction() {
        switch (action) {
            case 1 -> {
                fragment.startActivity(new Intent(fragment, LoginActivity.class));
            }

            case 2 -> {
                //跳转到语音页面
                final Intent toVoice = new Intent(fragment, VoiceActivity.class);
                toVoice.putExtra("planId", fragment.planId);
                toVoice.putExtra("pageType", "edit");
                fragment.startActivity(toVoice);
            }

            default -> {
                // The replacement is saved first; only then is the list reloaded, the adapter
                // given the same search and replace texts, and the search run again.
                fragment.onSaveScript(fragment.searchText, fragment.replaceText);
                fragment.refreshList();

                //刷新列表项
                ((ListSink) fragment.scriptAdapter)
                        .onDialog(fragment.searchText, fragment.replaceText);

                fragment.searchMatches();
            }
        }
    }

    /**
     * 批量转写处理入口
     */
    @Override
    public void onCountSelected(int totalCount) {
        // A null or empty current script stops here with a toast, so the counters, tag items and
        // progress display are left untouched.
        if (TextUtils.isEmpty(fragment.currentScript)) {
            Toast.makeText(fragment, "原始话术为空，无法转写", Toast.LENGTH_SHORT).show();
            return;
        }

        // The counters and tag items are reset before the progress channel is built. A new channel
        // made from the new total replaces any earlier one in defaultCache and is shown before the
        // task starts.
        fragment.totalCount = totalCount;
        fragment.doneCount = 0;
        fragment.tagItems.clear();
        //显示进度条
        String message = fragment.getString(R.string.rewriting_progress_message);
        fragment.defaultCache =
                new EventChannel(fragment.totalCount, fragment, message);
        fragment.defaultCache.show();

        //开始转写
        fragment.executor.execute(new ScriptsActivityTask(fragment, 1));
    }
}
