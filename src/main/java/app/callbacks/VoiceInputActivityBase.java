/*
 * Base activity that adds voice input for an EditText. It first checks microphone permission and,
 * if it is missing, offers to enable it instead of recording. With permission, it records mono AAC
 * to a fixed cache file and shows a non-cancelable dialog with a live level meter. The dialog's
 * buttons hand the recorder to StopRecordingConfirmListener (which also gets the file path) or to
 * StopRecordingListener. onCreate registers the permission launcher, and onDestroy shuts down the
 * helper's executor.
 */
package app.callbacks;

import com.garrato.af_pub.R;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.File;
import java.util.concurrent.ExecutorService;

import app.audio.RecordingMeterTask;
import base.BaseActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.common.AppUtils;
import app.common.DialogColorListener;
import app.common.Logger;
import app.common.StopRecordingConfirmListener;
import app.common.StopRecordingListener;
import app.common.VoiceInputHelper;
import androidx.appcompat.app.AlertDialog;

public abstract class VoiceInputActivityBase extends BaseActivity
{
    public EditText textInput;
    public VoiceInputHelper voiceInputHelper;

    /**
     * Registered in onCreate, because activity-result launchers must be registered before the
     * activity is started.
     */
    public ActivityResultLauncher<String> permissionLauncher;

    /**
     * Passed to VoiceInputHelper as its callback. Its showError reports recording failures.
     */
    public final PermissionCallback inputCallback = new PermissionCallback(2, this);

    
    public final void startVoiceInput(EditText editText)
    {
        // 检查麦克风权限
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) 
                != PackageManager.PERMISSION_GRANTED) {
            
            // When permission is missing, this returns before textInput is set, so a denied
            // attempt leaves the previous target field in place.
            AppUtils.showSimpleDialog(this, "麦克风权限未开启", "程序需要使用麦克风进行语音输入，以便快速录入文本内容，请先开启麦克风权限。",
                                          "去开启", "取消",
                                          new PermissionResultHandler(this), null);
            return;
        }
        
        textInput = editText;
        
        // The helper is created once and reused on later calls, so its executor is shared until
        // onDestroy.
        if (voiceInputHelper == null) {
            voiceInputHelper = new VoiceInputHelper(this, inputCallback);
        }
        VoiceInputHelper helper = voiceInputHelper;
        VoiceInputActivityBase activity = helper.recognizer;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        MediaRecorder recorder = null;
        View view = layoutInflater.inflate(R.layout.dialog_voice_input, null);
        // The fixed file name means each recording overwrites the previous temporary file.
        String outputPath = new File(activity.getCacheDir(), "voice_input_temp.aac").getAbsolutePath();
        MediaRecorder newRecorder = new MediaRecorder();
        // Any failure in configuration, prepare or start is logged, and the recorder is released.
        // recorder then stays null, which routes to the error message below.
        try {
            // microphone source, AAC in an ADTS container
            newRecorder.setAudioSource(1);
            newRecorder.setOutputFormat(6);
            newRecorder.setAudioEncoder(3);
            newRecorder.setAudioChannels(1);
            // 24 kbps, mono, 16 kHz.
            newRecorder.setAudioEncodingBitRate(24000);
            newRecorder.setAudioSamplingRate(16000);
            newRecorder.setOutputFile(outputPath);
            newRecorder.prepare();
            newRecorder.start();
            recorder = newRecorder;
        } catch (Exception e) {
            Logger.errorWithThrowable("VoiceInputHelper", "start Recording failed", e);
            newRecorder.release();
        }
        if (recorder == null) {
            helper.callback.showError("录音失败，请稍后重试");
        } else {
            ProgressBar levelBar = (ProgressBar) view.findViewById(R.id.voice_input_level);
            // The same main-looper handler drives the level meter and is given to both button
            // listeners, so meter updates and stopping happen on the UI thread.
            levelBar.setMax(10922);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new RecordingMeterTask(recorder, levelBar, handler));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.VoiceInputDialogTheme);
            builder.setView(view);
            // Not cancelable, so the dialog closes only through a button. This ensures one of the
            // two listeners always gets the recorder.
            builder.setCancelable(false);
            StopRecordingConfirmListener confirmListener = new StopRecordingConfirmListener(helper, handler, recorder, outputPath);
            builder.setPositiveButton("完成", confirmListener);
            StopRecordingListener cancelListener = new StopRecordingListener(handler, recorder);
            builder.setNegativeButton("取消", cancelListener);
            AlertDialog dialog = builder.create();
            // The listener runs once the dialog is shown, when its buttons exist.
            dialog.setOnShowListener(new DialogColorListener(helper, dialog, 1));
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        PermissionResultHandler resultHandler = new PermissionResultHandler(this);
        permissionLauncher = registerForActivityResult(contract, resultHandler);
    }

    @Override
    public void onDestroy() {
        VoiceInputHelper helper = voiceInputHelper;
        if(helper != null)
        {
            // Shutting down and nulling the executor stops it from taking new work after the
            // activity is gone. Clearing textInput drops the reference to the view.
            ExecutorService executor = helper.executor;
            if (executor != null) {
                executor.shutdown();
                helper.executor = null;
            }
        }
        textInput = null;
        super.onDestroy();
    }
}
