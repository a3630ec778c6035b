package g3;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The views of one grid tile and the thumbnail bitmap it shows (null until loaded).
 */
public final class ThumbnailTile {
    public FrameLayout container;
    public ImageView imageView;
    public ImageView deleteButton;
    public Bitmap bitmap;
}
