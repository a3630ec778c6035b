package g3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.garrato.af_pub.activity.OcrImageSelectionActivity;

/**
 * A thumbnail tile's clicks: kind 0 opens the image in a viewer, kind 1 removes it.
 */
public final class TileClickListener implements View.OnClickListener {
    private final OcrImageSelectionActivity activity;
    private final ImageEntry entry;
    private final int kind;

    public TileClickListener(OcrImageSelectionActivity activity, ImageEntry entry, int kind) {
        this.activity = activity;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", entry.file), "image/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.showToast("未找到可用的图片查看应用");
            }
        } else if (!activity.viewModel.isProcessing()) {
            // The images stay while a recognition runs over them.
            activity.viewModel.removeImage(entry);
        }
    }
}
