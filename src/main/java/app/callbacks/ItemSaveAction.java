/*
 * Callbacks tied to one script item on a BaseAudioScriptsActivity page. When the guide is
 * dismissed, the example-voice tips are hidden and segment generation starts for that item's text.
 * The action callback refreshes that item.
 */
package app.callbacks;

import android.view.View;

import java.util.Objects;

import app.common.ActionCallback;
import app.common.AppUtils;
import app.dispatch.MessageTask;
import app.guide.GuideCallback;

public final class ItemSaveAction implements ActionCallback, GuideCallback {

    public final BaseAudioScriptsActivity page;
    public final int itemIndex;

    public ItemSaveAction(BaseAudioScriptsActivity page, int itemIndex) {
        this.page = page;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onDismissed() {
        page.exampleVoiceTips.setVisibility(View.GONE);
        AppUtils.enableExampleVoiceTips(page);

        boolean isCreate = Objects.equals(page.pageType, "create");
        String text = page.getItemText(itemIndex);

        // isCreate is true only when pageType equals "create"; Objects.equals returns false for a
        // null pageType instead of throwing. Results go to ScriptGenerationCallback kind 1.
        page.audioPlayer.generateSegments(text, itemIndex, isCreate,
                new ScriptGenerationCallback(page, 1));
    }

    @Override
    public void onAction() {
        page.refreshItem(itemIndex);
    }
}
