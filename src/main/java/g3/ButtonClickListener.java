/*
 * Routes clicks on the image-selection screen to one of three actions chosen by an integer fixed
 * at construction: taking a photo, picking one from the gallery, or starting recognition over the
 * images held in the activity's view model. The two adding actions first ask the activity whether
 * another image fits; recognition copies the entries' files into a list and stores a new task on
 * the activity before starting it.
 */
package g3;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.garrato.af_pub.activity.OcrImageSelectionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import W1.RecognitionTask;

/**
 * The photo OCR screen's buttons: kind 0 camera, 1 album, 2 start recognition.
 */
public final class ButtonClickListener implements View.OnClickListener {
    private final OcrImageSelectionActivity activity;
    /**
     * Values other than 0, 1 and 2 fall to the empty default, so such a button does nothing.
     */
    private final int kind;

    public ButtonClickListener(OcrImageSelectionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        OcrViewModel model = activity.viewModel;
        switch (kind) {
            case 0:
                if (!activity.canAddImage()) return;
                // The camera opens once the permission is granted (ActivityCallback kind 1).
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.launchCamera();
                } else {
                    activity.permissionLauncher.launch(Manifest.permission.CAMERA);
                }
                return;
            case 1:
                if (!activity.canAddImage()) return;
                // The system photo picker where there is one, else any app that opens images.
                if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
                    activity.pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                } else {
                    activity.documentLauncher.launch(new String[]{"image/*"});
                }
                return;
            case 2:
                // Clicks while a run is in progress, or with no images, are ignored, so no second
                // task starts.
                if (model.isProcessing() || model.images.isEmpty()) return;
                List<File> files = new ArrayList<>();
                // Files keep the order of the model's image list.
                for (ImageEntry entry : model.images) files.add(entry.file);
                // The new task replaces any earlier one held in this field and gets the
                // application context, not the activity.
                activity.recognitionTask = new RecognitionTask(activity.getApplicationContext(), model);
                activity.recognitionTask.start(files);
                return;
            default:
        }
    }
}
