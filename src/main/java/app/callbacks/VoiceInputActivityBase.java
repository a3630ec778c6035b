package app.callbacks;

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
import app.base.DialogBuilderParams;
import app.base.DialogHolder;
import app.common.AppUtils;
import app.common.DialogColorListener;
import app.common.Logger;
import app.common.StopRecordingConfirmListener;
import app.common.StopRecordingListener;
import app.common.VoiceInputHelper;
import app.dialog.DialogBuilder;

/**
 * Gives subclasses microphone input into an EditText. The permission launcher is registered in
 * onCreate.
 */
public abstract class VoiceInputActivityBase extends BaseActivity
{
    public EditText textInput;
    public VoiceInputHelper voiceInputHelper;

    public androidx.activity.result.d_2 permissionLauncher;

    public final PermissionCallback inputCallback = new PermissionCallback(2, this);

    
    /**
     * If RECORD_AUDIO is not granted, a dialog is shown and the method returns before textInput
     * changes.
     */
    public final void startVoiceInput(EditText editText)
    {
        // 检查麦克风权限
        if (z.g.a(this, android.Manifest.permission.RECORD_AUDIO) 
                != PackageManager.PERMISSION_GRANTED) {
            
            AppUtils.showSimpleDialog(this, "麦克风权限未开启", "程序需要使用麦克风进行语音输入，以便快速录入文本内容，请先开启麦克风权限。",
                                          "去开启", "取消",
                                          new PermissionResultHandler(this), null);
            return;
        }
        
        textInput = editText;
        
        // The helper is created once and reused for later inputs.
        if (voiceInputHelper == null) {
            voiceInputHelper = new VoiceInputHelper(this, inputCallback);
        }
        VoiceInputHelper helper = voiceInputHelper;
        VoiceInputActivityBase activity = helper.activity;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        MediaRecorder recorder = null;
        View view = layoutInflater.inflate(2131427557, null);
        // The path is fixed, so each session overwrites the previous temporary file.
        String outputPath = new File(activity.getCacheDir(), "voice_input_temp.aac").getAbsolutePath();
        MediaRecorder newRecorder = new MediaRecorder();
        try {
            // microphone source, AAC in an ADTS container
            newRecorder.setAudioSource(1);
            newRecorder.setOutputFormat(6);
            newRecorder.setAudioEncoder(3);
            newRecorder.setAudioChannels(1);
            // Mono audio at 16000 Hz, encoded at 24000 bit/s.
            newRecorder.setAudioEncodingBitRate(24000);
            newRecorder.setAudioSamplingRate(16000);
            newRecorder.setOutputFile(outputPath);
            newRecorder.prepare();
            newRecorder.start();
            // recorder is set only after start succeeds, so null below means setup failed. The
            // failed recorder has already been released in the catch block.
            recorder = newRecorder;
        } catch (Exception e) {
            Logger.errorWithThrowable("VoiceInputHelper", "start Recording failed", e);
            newRecorder.release();
        }
        if (recorder == null) {
            helper.callback.showError("录音失败，请稍后重试");
        } else {
            ProgressBar levelBar = (ProgressBar) view.findViewById(2131231078);
            levelBar.setMax(10922);
            Handler handler = new Handler(Looper.getMainLooper());
            // The meter runs on the main looper. Both button listeners get this handler and
            // recorder.
            handler.post(new RecordingMeterTask(recorder, levelBar, handler));
            DialogBuilder builder = new DialogBuilder(activity, 2131821309);
            DialogBuilderParams params = (DialogBuilderParams) builder.params;
            params.view = view;
            params.viewLayoutResId = 0;
            // The dialog cannot be dismissed by cancelling, so recording ends only through the
            // Done or Cancel button.
            params.cancelable = false;
            StopRecordingConfirmListener confirmListener = new StopRecordingConfirmListener(helper, handler, recorder, outputPath);
            params.positiveButtonText = "完成";
            params.positiveButtonListener = confirmListener;
            StopRecordingListener cancelListener = new StopRecordingListener(handler, recorder);
            params.negativeButtonText = "取消";
            params.negativeButtonListener = cancelListener;
            DialogHolder dialog = builder.create();
            dialog.setOnShowListener(new DialogColorListener(helper, dialog, 1));
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        androidx.fragment.app.B_2 contract = new androidx.fragment.app.B_2(2);
        PermissionResultHandler resultHandler = new PermissionResultHandler(this);
        // The counter gives each registration a distinct key.
        String key = "activity_rq#" + m.getAndIncrement();
        permissionLauncher = n.c(key, this, contract, resultHandler);
    }

    @Override
    public void onDestroy() {
        VoiceInputHelper helper = voiceInputHelper;
        if(helper != null)
        {
            ExecutorService executor = helper.executor;
            if (executor != null) {
                // Setting executor to null after shutdown means a repeated destroy skips it.
                executor.shutdown();
                helper.executor = null;
            }
        }
        textInput = null;
        super.onDestroy();
    }
}
