package g3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garrato.af_pub.activity.OcrImageSelectionActivity;

/**
 * Decodes one tile's image at a reduced size on the worker, then shows it on the main thread if the
 * tile is still in the grid.
 */
public final class ThumbnailLoader implements Runnable {
    private static final int MAX_SIDE = 512;

    private final OcrImageSelectionActivity activity;
    private final ImageEntry entry;
    private final String id;
    private final ThumbnailTile tile;

    public ThumbnailLoader(OcrImageSelectionActivity activity, ImageEntry entry, String id, ThumbnailTile tile) {
        this.activity = activity;
        this.entry = entry;
        this.id = id;
        this.tile = tile;
    }

    @Override
    public void run() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(entry.file.getPath(), bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Halves the size until the longer side fits MAX_SIDE.
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) opts.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(entry.file.getPath(), opts);
        if (bitmap == null) return;
        activity.runOnUiThread(() -> {
            // The tile may have been removed, or the screen closed, while decoding.
            if (activity.isDestroyed() || activity.tileViews.get(id) != tile) {
                bitmap.recycle();
                return;
            }
            tile.bitmap = bitmap;
            tile.imageView.setImageBitmap(bitmap);
        });
    }
}
