package g3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OcrImageSelectionActivity;

import java.io.File;
import java.io.IOException;

import app.common.Logger;
import app.nav.NavBackListener;

/**
 * The photo OCR screen's callbacks: kinds 0 and 5, a picked image (photo picker, document); 1, the
 * camera permission; 3, back (nav bar and back key); 4, the view model's state; 6, the camera's photo.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ActivityCallback extends OnBackPressedCallback
        implements ActivityResultCallback, Observer, NavBackListener {

    /** The extra of the result intent holding the recognized lines, in order. */
    public static final String EXTRA_LINES = "ocr_lines";

    private final OcrImageSelectionActivity activity;
    private final int kind;

    public ActivityCallback(OcrImageSelectionActivity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        OcrViewModel model = activity.viewModel;
        switch (kind) {
            case 0:
            case 5:
                // Null when the user backed out of the picker.
                if (result == null) return;
                try {
                    if (!model.addImage(activity.getContentResolver(), (Uri) result)) activity.showToast("该图片已添加");
                } catch (IOException | SecurityException e) {
                    Logger.errorWithThrowable("PhotoOCR", "Could not read picked image", e);
                    activity.showToast("无法读取该图片，请重试");
                }
                return;
            case 1:
                if (Boolean.TRUE.equals(result)) activity.launchCamera();
                else activity.showToast("需要相机权限才能拍照");
                return;
            case 6: {
                File photo = model.pendingPhoto;
                model.pendingPhoto = null;
                if (photo == null) return;
                // An empty file means the camera app saved nothing.
                if (!Boolean.TRUE.equals(result) || photo.length() == 0) {
                    photo.delete();
                    return;
                }
                try {
                    if (!model.addImage(photo)) activity.showToast("该图片已添加");
                } catch (IOException e) {
                    Logger.errorWithThrowable("PhotoOCR", "Could not read photo", e);
                    photo.delete();
                }
                return;
            }
            default:
        }
    }

    @Override
    public void onChanged(Object value) {
        OcrViewModel.State state = (OcrViewModel.State) value;
        activity.cameraButton.setEnabled(!state.processing);
        activity.albumButton.setEnabled(!state.processing);
        activity.startOcrButton.setEnabled(!state.processing && !activity.viewModel.images.isEmpty());
        if (!state.status.equals(activity.currentStatus)) {
            activity.currentStatus = state.status;
            activity.startOcrButton.setText(state.status.isEmpty() ? activity.getString(R.string.ocr_start_recognition) : state.status);
        }
        activity.refreshThumbnails();
        if (state.lines != null) {
            // The recognized lines go back to the screen that started this one.
            activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_LINES, state.lines));
            activity.finish();
        } else if (state.error != null) {
            activity.showToast(state.error);
            activity.viewModel.state.setValue(OcrViewModel.IDLE);
        }
    }

    @Override
    public void handleOnBackPressed() {
        showErrorDialog();
    }

    /** Nav bar back (NavBackListener) and the back key: leave the screen; onDestroy stops a running recognition. */
    @Override
    public void showErrorDialog() {
        activity.finish();
    }
}
