/*
 * Lets the user gather up to six images from the camera or a picker, shows them as a three-column
 * thumbnail grid, and offers a start button. The image list, the pending camera file and an
 * observed state live in OcrViewModel, so they survive configuration changes. Across process death
 * they come back from the saved Bundle as file names and hashes. refreshThumbnails reconciles the
 * grid with the list, reusing tiles keyed by file name and decoding new thumbnails on a single
 * background thread. onDestroy cancels any recognition task, stops the executor and recycles every
 * thumbnail bitmap.
 */
package com.garrato.af_pub.activity;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.garrato.af_pub.R;
import com.garrato.af_pub.view.CustomNavBar;

import androidx.appcompat.app.AppCompatActivity;

import g3.ButtonClickListener;
import g3.ActivityCallback;
import g3.ImageEntry;
import g3.InsetsListener;
import g3.LayoutChangeListener;
import g3.OcrViewModel;
import g3.ThumbnailLoader;
import g3.ThumbnailTile;
import g3.TileClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.Logger;
import W1.RecognitionTask;

public class OcrImageSelectionActivity extends AppCompatActivity {
    public OcrViewModel viewModel;
    public CommonBtn cameraButton;
    public CommonBtn albumButton;
    public CommonBtn startOcrButton;
    public GridLayout imageGrid;
    /**
     * Keyed by image file name in insertion order; refreshThumbnails and onDestroy are the only
     * places shown that add, remove or clear tiles.
     */
    public final LinkedHashMap<String, ThumbnailTile> tileViews = new LinkedHashMap<>();
    /**
     * One thread, so thumbnail loads queued by refreshThumbnails run one after another.
     */
    public final ExecutorService ocrExecutor = Executors.newSingleThreadExecutor();
    public int lastLayoutWidth;
    public boolean layoutPending;
    public RecognitionTask recognitionTask;
    public String currentStatus = "";
    /**
     * The launchers are registered in field initializers, which puts registration before the
     * activity starts, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher documentLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ActivityCallback(this, 5));
    public final ActivityResultLauncher cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityCallback(this, 6));
    public final ActivityResultLauncher pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityCallback(this, 0));

    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityCallback(this, 1));

    // At most 6 images, and none while busy or while a photo is still pending
    public final boolean canAddImage() {
        // Refusals for a busy model or a pending photo are silent; only the six-image limit shows
        // a toast, for example when a seventh image is attempted.
        if (!viewModel.isProcessing()) {
            OcrViewModel model = viewModel;
            if (model.pendingPhoto == null) {
                if (model.images.size() >= 6) {
                    showToast("\u6700\u591a\u53ef\u6dfb\u52a06\u5f20\u56fe\u7247");
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public final void launchCamera() {
        if (!canAddImage()) return;
        try {
            OcrViewModel model = viewModel;
            // The file is created before launch so the camera has a target, and a non-null
            // pendingPhoto also blocks canAddImage until the result arrives.
            model.pendingPhoto = model.createPhotoFile();
            ActivityResultLauncher launcher = cameraLauncher;
            File photo = viewModel.pendingPhoto;
            // The authority is the package name plus ".fileprovider", so it must match the
            // provider declared for this app.
            launcher.launch(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        } catch (Exception e) {
            // Any partly created file is deleted and pendingPhoto cleared so later adds are not
            // blocked; the toast differs when no camera app exists.
            File photo = viewModel.pendingPhoto;
            if (photo != null) photo.delete();
            viewModel.pendingPhoto = null;
            Logger.errorWithThrowable("PhotoOCR", "Could not launch camera", e);
            showToast(e instanceof ActivityNotFoundException ? "\u672a\u627e\u5230\u53ef\u7528\u7684\u76f8\u673a\u5e94\u7528"
                    : "\u65e0\u6cd5\u6253\u5f00\u76f8\u673a\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        viewModel = new ViewModelProvider(this).get(OcrViewModel.class);
        // The Bundle is read only once per ViewModel, because after a rotation the ViewModel
        // already holds the images and reading again would duplicate them.
        if (!viewModel.restored) {
            viewModel.restored = true;
            if (saved != null) {
                ArrayList<String> names = saved.getStringArrayList("ocr_files");
                ArrayList<String> hashes = saved.getStringArrayList("ocr_hashes");
                if (names != null && hashes != null) {
                    // Capped at six and at the shorter list, so eight names with seven hashes
                    // restore at most six entries.
                    int count = Math.min(6, Math.min(names.size(), hashes.size()));
                    for (int index = 0; index < count; index++) {
                        File file = viewModel.resolveFile(names.get(index));
                        // Files no longer on disk are skipped, so later entries move up.
                        if (file != null && file.isFile()) viewModel.images.add(new ImageEntry(file, hashes.get(index)));
                    }
                }
                viewModel.pendingPhoto = viewModel.resolveFile(saved.getString("ocr_pending"));
            }
        }

        setContentView(R.layout.activity_ocr_image_selection);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at the resource's own pixel size, with no density scaling.
        opts.inScaled = false;
        ((ImageView) findViewById(R.id.ocr_background_blur)).setImageBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.blur_icon, opts));
        ((ImageView) findViewById(R.id.ocr_background_masked_blur)).setImageBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.blur_gradient_icon, opts));
        findViewById(R.id.ocr_info_container).addOnLayoutChangeListener(new LayoutChangeListener(this, 0));

        View nav = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(nav, new InsetsListener(11));

        cameraButton = findViewById(R.id.ocr_photo_camera_btn);
        albumButton = findViewById(R.id.ocr_photo_album_btn);
        startOcrButton = findViewById(R.id.ocr_start_btn);
        imageGrid = findViewById(R.id.ocr_image_grid);
        imageGrid.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));

        CustomNavBar navBar = findViewById(R.id.ocr_custom_nav_bar);
        navBar.setOnNavBackClickListener(new ActivityCallback(this, 3));
        // The same callback code handles both the nav bar's back control and system back.
        getOnBackPressedDispatcher().addCallback(this, new ActivityCallback(this, 3));

        cameraButton.setOnClickListener(new ButtonClickListener(this, 0));
        albumButton.setOnClickListener(new ButtonClickListener(this, 1));
        startOcrButton.setOnClickListener(new ButtonClickListener(this, 2));

        viewModel.state.observe(this, new ActivityCallback(this, 4));
    }

    // Syncs the grid tiles with the current image list, three per row
    public final void refreshThumbnails() {
        // Before the first layout the grid is zero wide, so no tile size can be computed yet.
        if (isDestroyed() || imageGrid.getWidth() <= 0) return;

        int margin = getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_margin);
        // Each column takes a third of the width less two margins: width 1080 with margin 8 gives
        // 360 - 16 = 344; max(1, ...) keeps the size positive on very narrow grids.
        int tile = Math.max(1, imageGrid.getWidth() / 3 - margin * 2);

        // A copy is iterated, so the view model's list is not walked directly while tiles are
        // added and removed.
        List<ImageEntry> snapshot = new ArrayList<>(viewModel.images);
        HashSet<String> ids = new HashSet<>();

        for (ImageEntry entry : snapshot) ids.add(entry.file.getName());

        // Tiles whose file name is no longer listed are detached, their drawable cleared before
        // the bitmap is recycled, and their map entry removed through the iterator.
        Iterator<Map.Entry<String, ThumbnailTile>> iterator = tileViews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ThumbnailTile> pair = iterator.next();
            if (ids.contains(pair.getKey())) continue;
            imageGrid.removeView(pair.getValue().container);
            ThumbnailTile removed = pair.getValue();
            removed.imageView.setImageDrawable(null);
            Bitmap bitmap = removed.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
                removed.bitmap = null;
            }
            iterator.remove();
        }

        for (int index = 0; index < snapshot.size(); index++) {

            ImageEntry entry = snapshot.get(index);
            String id = entry.file.getName();
            ThumbnailTile tv = tileViews.get(id);

            // Only new images get a tile and a background thumbnail load; existing tiles are
            // reused without reloading.
            if (tv == null) {
                tv = new ThumbnailTile();
                tv.container = new FrameLayout(this);

                tv.imageView = new ImageView(this);
                tv.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tv.imageView.setBackgroundResource(R.drawable.ocr_selected_photo_bg);
                tv.imageView.setClipToOutline(true);

                tv.container.addView(tv.imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                tv.imageView.setOnClickListener(new TileClickListener(this, entry, 0));

                tv.deleteButton = new ImageView(this);
                tv.deleteButton.setImageResource(R.drawable.ocr_remove_thumbnail_btn);

                float density = getResources().getDisplayMetrics().density;
                int pad = Math.round(4 * density);
                int padEnd = Math.round(14 * density);
                // Fourteen dp at start and bottom against four dp at top and end pushes the icon
                // into the top-end corner of its 40dp touch area.
                tv.deleteButton.setPaddingRelative(padEnd, pad, pad, padEnd);

                int size = Math.round(40 * density);
                tv.container.addView(tv.deleteButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
                tv.deleteButton.setOnClickListener(new TileClickListener(this, entry, 1));

                ExecutorService executor = ocrExecutor;
                ThumbnailLoader loader = new ThumbnailLoader(this, entry, id, tv);
                executor.execute(loader);
                // The tile is registered at once, before its loader finishes, so a later refresh
                // reuses it instead of starting a second load.
                tileViews.put(id, tv);
                imageGrid.addView(tv.container);
            }

            // Row is index / 3 and column index % 3, so index 4 lands at row 1, column 1; every
            // tile is repositioned on each pass, so removals close gaps.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(index / 3), GridLayout.spec(index % 3));
            params.width = tile;
            params.height = tile;
            params.setMargins(margin, margin, margin, margin);
            tv.container.setLayoutParams(params);
            // The descriptions use a 1-based position that follows the tile's current place in the
            // grid.
            tv.imageView.setContentDescription(getString(R.string.preview_selected_photo_n, index + 1));
            tv.deleteButton.setContentDescription(getString(R.string.remove_selected_photo_n, index + 1));
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDestroy() {
        // The recognition task is cancelled first, then the executor stops accepting new loads.
        if (recognitionTask != null) {
            recognitionTask.cancel();
            recognitionTask = null;
        }
        ocrExecutor.shutdown();
        imageGrid.removeAllViews();
        for (ThumbnailTile tile : tileViews.values()) {
            // Drawables are cleared before recycling so no view is left holding a recycled bitmap.
            tile.imageView.setImageDrawable(null);
            Bitmap bitmap = tile.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
                tile.bitmap = null;
            }
        }
        tileViews.clear();
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        OcrViewModel model = viewModel;
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> hashes = new ArrayList<>();
        // Names and hashes go in matching order, because onCreate pairs them back up by index.
        for (ImageEntry entry : (ArrayList<ImageEntry>) model.images) {
            names.add(entry.file.getName());
            hashes.add(entry.hash);
        }
        outState.putStringArrayList("ocr_files", names);
        outState.putStringArrayList("ocr_hashes", hashes);
        File pending = model.pendingPhoto;
        // Only the file name is stored, or null when no photo is pending; onCreate resolves it
        // back to a file.
        outState.putString("ocr_pending", pending == null ? null : pending.getName());
        super.onSaveInstanceState(outState);
    }
}
