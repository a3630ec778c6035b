/*
 * A click listener for the audio-scripts page whose action is chosen by mode. Mode 0 shows the
 * tips view, mode 1 shows the function area, and any other mode selects the text typed in the tag
 * search box.
 */
package app.callbacks;

import android.view.View;

import com.garrato.af_pub.R;

/**
 * 按类型分发的页面点击回调
 *
 * @see BaseAudioScriptsActivity
 */
public final class PageActionClickListener implements View.OnClickListener {

    public final int mode;
    public final BaseAudioScriptsActivity page;

    public PageActionClickListener(BaseAudioScriptsActivity page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> page.tipsView.setVisibility(View.VISIBLE);
            case 1 -> {
                //显示功能区
                page.findViewById(R.id.main_audio_scripts_func_part).
                        setVisibility(View.VISIBLE);
                // The empty state is recomputed after the function area becomes visible.
                page.updateEmptyState();
            }

            default -> {
                String input = app.text.StringUtils.getText(page.tagSearchInput);
                // Empty input does nothing; otherwise the text is selected as an item and the
                // empty state is updated.
                if (!input.isEmpty()) {
                    page.onItemSelected(input);
                    page.updateEmptyState();
                }
            }
        }
    }
}
