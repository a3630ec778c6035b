/*
 * Records a voice sample as 16 kHz mono 16-bit PCM, rejecting anything under 10 seconds. The user
 * can play the sample back, then upload it with a reference text as a multipart form to the clone
 * endpoint. After that, the screen fetches and plays a trial clip of the cloned voice and lets the
 * user save it under a name. The steps share state through fields: recordPath (local file),
 * audioId (clone result), previewPath (trial clip), and the flags isRecording, isPreviewing,
 * isCloning and audioSaved. setRecordState switches among the idle, recording and finished
 * layouts. Capture runs on recordThread over audioRecorder, and releaseRecorder both stops the
 * recorder and waits for that thread. Cancelling the clone resets every field and asks the server
 * to delete the audio; onDestroy does the same when the audio was not saved.
 */
package com.garrato.af_pub.activity;

import app.media.seek.DispatchingCallback;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import androidx.core.view.ViewCompat;



import results.RewriteResult;

import tasks.RecordRunnable;

import app.callbacks.RecordVoiceRunnable;
import app.callbacks.MediaPreparedListener;
import app.callbacks.RecordCompletionListener;
import app.callbacks.RecordErrorListener;
import app.callbacks.RecordCompletionListener2;
import app.callbacks.RecordVoiceCallback;
import app.callbacks.ActionClickListener;
import app.callbacks.ActionDispatcher;
import app.callbacks.MultiTypeHandler;
import app.callbacks.BackPressCallback;
import app.callbacks.ActivityCountdownTimer;
import app.callbacks.DismissDialogClickListener;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.view.CustomNavBar;
import com.garrato.af_pub.view.SimpleParagraphTipsView;

import base.BaseActivity;

import app.common.HttpUtils;
import common.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionChecker;

public class RecordVoiceActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "RecordVoiceActivity";

    /**
     * 未进行录音
     */
    public static final int STATE_IDLE = 0;

    /**
     * Requested together when RECORD_AUDIO is missing, with request code 200. Only the first
     * result, RECORD_AUDIO, decides whether recording restarts.
     */
    public final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public CommonBtn startButton;

    public LinearLayout recordingLayout,finishedLayout;

    public TextView timerText;

    /**
     * Created when recording starts; stopRecording cancels it and sets it to null.
     */
    public CountDownTimer durationTimer;

    /**
     * Base time for the length check in stopRecording.
     */
    public long startTimeMillis;

    /**
     * Path of the local WAV file. Null means there is no recording, and both preview and clone
     * check for that.
     */
    public String recordPath;

    /**
     * Source of the trial clip for startPlayback. The play icon requests a new trial when this is
     * null or empty.
     */
    public String previewPath;

    /**
     * Set only through setPreviewButtonState; it decides whether the preview button pauses or
     * plays.
     */
    public boolean isPreviewing = false;

    /**
     * Shared by local preview and trial playback. Each path resets or replaces it before use.
     */
    public MediaPlayer mediaPlayer;

    /**
     * When false at onDestroy, the cloned audio is deleted on the server.
     */
    public boolean audioSaved = false;


    public android.app.Dialog dialog;

    /**
     * Set only after startRecording succeeds; stopRecording does nothing while this is false.
     */
    public boolean isRecording = false;

    public Thread recordThread;

    public AudioRecord audioRecorder;

    /**
     * Either the platform minimum buffer size or the fallback set in startRecording.
     */
    public int bufferSize;

    // 待上传克隆的录音文件
    public File recordFile;

    /**
     * Null until a clone succeeds. It is used by the trial request, the save dialog and the server
     * delete.
     */
    public String audioId;

    public LinearLayout cloneStartView,cloneResultView;

    public ImageView playIcon_iv;

    /**
     * Blocks a second upload while one is running; cancel and onDestroy reset it.
     */
    public boolean isCloning = false;

    /**
     * 通知后端删除掉这条音频
     */
    public static void deleteAudioOnServer(final String audioId) {
        // Posts the JSON body {"audioId": id}. Being static, it needs no activity instance, and
        // RewriteResult receives the answer.
        JsonObject bodyMap = new JsonObject();
        bodyMap.addProperty("audioId", audioId);
        HttpUtils.postJson("/api/c/audio/delete", bodyMap.toString(),
                new RewriteResult(audioId, (byte) 0));
    }

    /**
     * 请求试听音频
     */
    public final void requestTrialAudio() {
        String refText = getString(R.string.audio_trial_refText);
        JsonObject bodyMap = new JsonObject();
        bodyMap.addProperty("audioId", audioId);
        bodyMap.addProperty("text", refText);

        // The icon shows loading until RecordVoiceCallback handles the reply.
        playIcon_iv.setImageResource(R.drawable.ic_loading);

        HttpUtils.postJson(
                "/api/c/audio/trial",
                bodyMap.toString(),
                new RecordVoiceCallback(this,1)
        );

    }

    /**
     * Does not clear recordPath; callers that need it cleared (abandon, cancel) set it to null
     * themselves. The delete result is ignored.
     */
    public final void deleteLocalRecording() {
        if (recordPath != null) {
            File file = new File(recordPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    /**
     * 在主线程执行界面更新任务
     */
    public final void refreshUi() {
        // Uses runOnUiThread, so it can be called from any thread.
        runOnUiThread(new RecordVoiceRunnable(this,3));
    }

    public final String createRecordFilePath() {
        // 创建wav文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = "VOICE_RECORDING_" + timeStamp + ".wav";

        // 保存路径
        File dir = new File(getCacheDir(), "record");
        // The cache subfolder "record" is created the first time it is needed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * 播放试听音频
     */
    public final void startPlayback() {
        // Works as a toggle: if the player is already playing, it is released and the method
        // returns.
        if (previewPath.isEmpty()) {
            Toast.makeText(this, "没有可播放的音频", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                releasePlayer();
                return;
            }

            // 释放旧播放器实例
            if (mediaPlayer != null) {
                // The old player is released so each trial playback starts from a new instance.
                mediaPlayer.release();
            }

            // 创建并配置新播放器
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(previewPath);
            // Preparation is asynchronous; the icon switches to pause right away, before playback
            // begins.
            mediaPlayer.prepareAsync();
            setPlayIcon(true);

            // 设置播放事件
            mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this,0));
            mediaPlayer.setOnCompletionListener(new RecordCompletionListener(this));
            mediaPlayer.setOnErrorListener(new RecordErrorListener(this));

        } catch (IOException e) {
            AppLog.error(TAG, "播放音频失败: " + e.getMessage());
            setPlayIcon(false);
        }
    }

    // 释放录音资源
    public final void releaseRecorder() {
        if (audioRecorder != null) {
            try {
                // 检查录音器状态后再停止
                if (audioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecorder.stop();
                }
                audioRecorder.release();
                audioRecorder = null;
            } catch (Exception e) {
                AppLog.error(TAG, "释放AudioRecord失败: " + e.getMessage());
            }
        }


        if (recordThread != null) {
            try {
                // Waits at most one second for the capture thread. The reference is dropped
                // afterwards whether or not the thread ended.
                recordThread.join(1000); // 等待线程结束
            } catch (InterruptedException e) {
                AppLog.error(TAG, "等待录音线程结束失败: " + e.getMessage());
            }
            recordThread = null;
        }
    }

    /**
     * 开始录制
     */
    public final void startRecording() {
        // Without the permission, the method only asks for it and returns.
        // onRequestPermissionsResult calls it again once the permission is granted.
        if (PermissionChecker.check(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS,
                    200);
            return;
        }


        try {
            // 配置录音参数
            final int sampleRate = 16000; // 16kHz采样率
            final int channelConfig = AudioFormat.CHANNEL_IN_MONO; // 单声道
            final int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 16位PCM

            // 计算缓冲区大小
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // getMinBufferSize returns negative error codes for unsupported settings. The fallback
            // of sampleRate * 2 is 32000 bytes, one second of 16-bit mono audio at 16 kHz.
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                bufferSize = sampleRate * 2; // 降级方案
            }

            // 创建AudioRecord实例
            audioRecorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize
            );

            // 检查初始化状态
            if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord初始化失败");
            }

            // 启动录制
            audioRecorder.startRecording();
            isRecording = true;
            // Taken right after capture begins; stopRecording measures the duration against it.
            startTimeMillis = System.currentTimeMillis();

            // 更新UI
            setRecordState(1);

            // 启动计时器
            durationTimer = new ActivityCountdownTimer(this).start();

            // 开启录音线程
            recordThread = new Thread(new RecordRunnable(7,this));
            recordThread.start();

        } catch (Exception e) {
            AppLog.error(TAG, "录制准备失败: " + e.getMessage());
            Toast.makeText(this, "录制准备失败", Toast.LENGTH_SHORT).show();
            releaseRecorder();
            setRecordState(0);
        }
    }



    /**
     * Only stops playback and keeps the player; the preview path resets it before the next use.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        setPreviewButtonState(false);
    }

    /**
     * RandomAccessFile writes big-endian, so reverseBytes stores the little-endian sizes WAV
     * needs. It assumes the standard 44-byte header: the RIFF size at offset 4 and the data size
     * at offset 40. For example, 10 s at 16 kHz 16-bit mono is 320000 data bytes, giving a RIFF
     * size of 320036.
     */
    public final void updateWavHeader(long dataLength) {
        try {
            File file = new File(recordPath);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");

            raf.seek(4);
            raf.writeInt(Integer.reverseBytes((int)(dataLength + 36)));

            raf.seek(40);
            raf.writeInt(Integer.reverseBytes((int)dataLength));

            raf.close();
        } catch (IOException e) {
            AppLog.error(TAG, "更新WAV文件头失败: " + e.getMessage());
        }
    }

    /**
     * 停止录制.
     */
    public final void stopRecording() {
        // Calling this again, or from onDestroy after a stop, does nothing.
        if (!isRecording) return;

        long duration = System.currentTimeMillis() - startTimeMillis;

        // A 9500 ms recording is deleted and the UI returns to idle. A 12345 ms recording passes
        // and shows "12.3" seconds.
        if (duration < 10000) {
            Toast.makeText(this, "录音时间太短，至少需要10秒", Toast.LENGTH_SHORT).show();
            deleteLocalRecording();
            setRecordState(0);
        } else {
            Toast.makeText(this,
                    String.format(Locale.getDefault(), "录制完成，时长%.1f秒", duration / 1000.0),
                    Toast.LENGTH_LONG).show();
            setRecordState(2);
        }

        // Cleared after the UI state is set; then the timer is cancelled and releaseRecorder waits
        // for the capture thread.
        isRecording = false;

        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        releaseRecorder();

        timerText.setTextColor(getResources().getColor(android.R.color.black));
    }

    /**
     * Fully releases the player and sets it to null so the next playback builds a new one. The
     * icon is reset even when there was no player.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setPlayIcon(false);
    }

    /**
     * 播放状态
     * @param isPlaying 是否处于播放状态
     */
    public final void setPreviewButtonState(boolean isPlaying) {
        isPreviewing = isPlaying;
        CommonBtn btn = findViewById(R.id.preview_btn);
        // The label keeps the button's current width as its minimum, so swapping between "暂停" and
        // "试听录音" does not shrink it.
        int minWidth = btn.getWidth();
        ((TextView) btn.findViewById(R.id.btn_word_tv)).setMinWidth(minWidth);
        if (isPlaying) {
            btn.rebuildWithText(R.layout.btn_layout_85_100_2, "暂停");
        } else {
            btn.rebuildWithText(R.layout.btn_layout_85_100_1, "试听录音");
        }
    }

    public final void setPlayIcon(boolean isPlaying) {
        if (isPlaying) {
            playIcon_iv.setImageResource(R.drawable.ic_pause);
        } else {
            playIcon_iv.setImageResource(R.drawable.ic_play_trial);
        }
    }
    
    /** Same as setRecordState; used by the recording-error step. */
    public final void resetRecordState(int state) {
        setRecordState(state);
    }

    /**
     * The clone request returned an audioId: the progress dialog closes and the trial clip of the
     * new voice is requested, whose answer switches to the result layout and plays it.
     */
    public final void onAudioCloned() {
        refreshUi();
        Toast.makeText(this, "声音克隆成功", Toast.LENGTH_SHORT).show();
        requestTrialAudio();
    }

    /**
     * Hides all three layouts, then shows one: 0 is idle with the timer reset to 00:00, 1 is
     * recording, and 2 is finished with the preview button reset. Any other value leaves all three
     * hidden.
     */
    public final void setRecordState(int state){
        startButton.setVisibility(View.GONE);
        recordingLayout.setVisibility(View.GONE);
        finishedLayout.setVisibility(View.GONE);
        switch (state) {
            case STATE_IDLE -> {
                startButton.setVisibility(View.VISIBLE);
                timerText.setText("00:00");
                timerText.setTextColor(getResources().getColor(android.R.color.black));
            }
            case 1 -> {
                recordingLayout.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.VISIBLE);
            }
            case 2 -> {
                finishedLayout.setVisibility(View.VISIBLE);
                setPreviewButtonState(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.start_btn) {
            startRecording();
        } else if (viewId == R.id.stop_btn) {
            stopRecording();
        } else if (viewId == R.id.abandon_btn) {
            // Abandoning stops preview, deletes the file and clears recordPath, so preview and
            // clone then report no recording.
            stopPlayback();
            deleteLocalRecording();
            recordPath = null;
            setRecordState(0);
        } else if (viewId == R.id.preview_btn) {
            if (isPreviewing) {
                stopPlayback();
            } else {
                // 开始播放
                if (recordPath == null) {
                    Toast.makeText(this, "没有可播放的录音文件", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // 如果mediaplayer已经prepared，一定要reset停止状态
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        // reset returns the player to the idle state, which setDataSource
                        // requires.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(recordPath);
                        // Prepares synchronously on the UI thread for the local file, then starts
                        // at once.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        setPreviewButtonState(true);

                        // 播放完成后自动重置状态
                        mediaPlayer.setOnCompletionListener(new RecordCompletionListener2(this));
                    } catch (IOException e) {
                        AppLog.error(TAG, "播放录音失败: " + e.getMessage());
                        Toast.makeText(this, "播放录音失败", Toast.LENGTH_SHORT).show();
                        setPreviewButtonState(false);
                    }
                }
            }
        } else if (viewId == R.id.start_voice_clone_btn) {
            // Cloning requires a recording path and an existing file.
            if (recordPath == null) {
                Toast.makeText(this, "请先完成录音", Toast.LENGTH_SHORT).show();
            } else {
                //停止正在播放的录音
                stopPlayback();
                recordFile = new File(recordPath);
                if (recordFile.exists()) {
                    // This UI step runs on every tap, even when an upload is already in progress.
                    runOnUiThread(new RecordVoiceRunnable(this,4));

                    // Only the first tap uploads until isCloning is reset.
                    if (!isCloning) {
                        isCloning = true;

                        String refText = getString(R.string.audio_clone_refText);

                        // 上传录音文件与参考文本，发起声音克隆
                        File audioFile = recordFile;
                        RecordVoiceCallback callback = new RecordVoiceCallback(this,0);
                        if (!audioFile.exists()) {
                            // Error code -6 goes straight to the callback when the file is gone.
                            callback.onFailure(-6, "音频文件不存在");
                        } else {
                            MediaType audioType = MediaType.parse("audio/*");
                            RequestBody fileBody = RequestBody.create(audioType, audioFile);
                            // A random UUID serves as the multipart boundary.
                            String boundary = UUID.randomUUID().toString();
                            MultipartBody.Builder list = new MultipartBody.Builder(boundary);
                            MediaType formType = MultipartBody.FORM;
                            if (formType == null) {
                                throw new NullPointerException("type == null");
                            }
                            if (!formType.type().equals("multipart")) {
                                throw new IllegalArgumentException("multipart != " + formType);
                            }
                            list.addPart(MultipartBody.Part.createFormData("audioFile", audioFile.getName(), fileBody));
                            list.addPart(MultipartBody.Part.createFormData("refText", null, RequestBody.create(null, refText)));
                            if (list.build().parts().isEmpty()) {
                                throw new IllegalStateException("Multipart body must have at least one part.");
                            }
                            HttpUtils.postMultipart("/api/c/audio/clone",
                                    list.setType(formType).build(), callback);
                        }

                    }
                }

            }
        } else if (viewId == R.id.play_icon) {
            // Checks run in order: no audioId shows an error, playing audio is released, a cached
            // trial clip is played, and otherwise a trial is requested.
            if (audioId == null) {
                Toast.makeText(this, "参数异常，无法生成试听", Toast.LENGTH_SHORT).show();
            } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                releasePlayer();
            } else if (previewPath != null && !previewPath.isEmpty()) {
                startPlayback();
            } else {
                requestTrialAudio();
            }
        } else if (viewId == R.id.save_voice_btn) {
            if (TextUtils.isEmpty(audioId)) {
                Toast.makeText(this, "请先完成声音克隆", Toast.LENGTH_SHORT).show();
            } else {
                // Trial playback stops before the naming dialog opens.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    releasePlayer();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(RecordVoiceActivity.this, R.style.RoundedDialogTheme);

                // 使用 LayoutInflater 加载自定义 View
                LayoutInflater inflater = LayoutInflater.from(RecordVoiceActivity.this);
                View dialogView = inflater.inflate(R.layout.dialog_input_audio_name, null);

                EditText inputNameEdit = dialogView.findViewById(R.id.input_name_edit);

                builder.setView(dialogView);

                AlertDialog dialog = builder.create();

                // 确定按钮
                View confirmButton = dialogView.findViewById(R.id.confirm_btn);
                // The confirm listener receives the name field and the dialog.
                confirmButton.setOnClickListener(new ActionClickListener(this,inputNameEdit,dialog,10));

                // 关闭按钮
                View closeIcon = dialogView.findViewById(R.id.cancel_iv);
                closeIcon.setOnClickListener(new DismissDialogClickListener(dialog));

                dialog.show();

                // Focus moves to the name field after the dialog is shown.
                inputNameEdit.requestFocus();
            }
        } else if (viewId == R.id.cancel_clone_layout) {
            // 释放声音
            releasePlayer();
            refreshUi();
            stopPlayback();
            if (!TextUtils.isEmpty(audioId)) {
                deleteAudioOnServer(audioId);
            }
            deleteLocalRecording();
            // 重置数据
            audioId = null;
            previewPath = null;
            recordPath = null;
            audioSaved = false;
            isPreviewing = false;
            isRecording = false;
            isCloning = false;
            // 初始化相关UI
            setPlayIcon(false);
            setPreviewButtonState(false);
            setRecordState(0);
            cloneStartView.setVisibility(View.VISIBLE);
            cloneResultView.setVisibility(View.GONE);
            Toast.makeText(RecordVoiceActivity.this, "已取消本次克隆", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);

        final View rootView = this.findViewById(R.id.main);//根布局

        MultiTypeHandler handler = new MultiTypeHandler(7);

        ViewCompat.setOnApplyWindowInsetsListener(rootView,handler);

        // 1. 初始化视图元素
        startButton = findViewById(R.id.start_btn);
        recordingLayout = findViewById(R.id.recording_layout);
        finishedLayout = findViewById(R.id.finished_layout);
        timerText = findViewById(R.id.timer_text);

        cloneStartView = findViewById(R.id.before_clone_layout);
        playIcon_iv = findViewById(R.id.play_icon);

        cloneResultView = findViewById(R.id.after_clone_layout);

        CommonBtn finishedImg1 = findViewById(R.id.abandon_btn);
        CommonBtn finishedImg = findViewById(R.id.preview_btn);
        CommonBtn finishedImg3 = findViewById(R.id.start_voice_clone_btn);

        // 2. 设置点击监听器
        startButton.setOnClickListener(this);
        findViewById(R.id.stop_btn).setOnClickListener(this);
        finishedImg1.setOnClickListener(this);
        finishedImg.setOnClickListener(this);
        finishedImg3.setOnClickListener(this);

        findViewById(R.id.play_icon).setOnClickListener(this);
        findViewById(R.id.save_voice_btn).setOnClickListener(this);
        findViewById(R.id.cancel_clone_layout).setOnClickListener(this);

        setRecordState(STATE_IDLE);

        SimpleParagraphTipsView simpleParagraphTipsView = findViewById(R.id.guide_spt);
        // 查询是否需要显示上手指南
        simpleParagraphTipsView.setOnConfirmClickListener(
                new ActionDispatcher(this,19, simpleParagraphTipsView));
        SharedPreferences sharedPreferences = getApplicationContext().
                getSharedPreferences("guide_status_prefs", Context.MODE_PRIVATE);
        //默认显示
        if (sharedPreferences.getBoolean(TAG,true)) {
            simpleParagraphTipsView.setVisibility(View.VISIBLE);
        }

        // 绑定问号按钮
        CustomNavBar customNavBar = findViewById(R.id.custom_nav_bar);
        customNavBar.setOnQuestionIconClickListener(new DispatchingCallback(14,this));

        // Back presses are handled by BackPressCallback instead of the default.
        getBackPressDispatcher().addCallback(this,
                new BackPressCallback(this,4));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        refreshUi();
        isCloning = false;
        // Stopping a running recording here also applies its length check and its UI state.
        if (isRecording) {
            stopRecording();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // 未保存时通知后端删除克隆的音频
        if (!audioSaved) {
            deleteAudioOnServer(audioId);
        }

        // Releases the recorder and waits up to one second for the capture thread.
        releaseRecorder();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        releasePlayer();

        isCloning = false;


        // The timer is cancelled so it does not keep running after the screen is gone.
        if (durationTimer != null) {
            durationTimer.cancel();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Only the first result, RECORD_AUDIO, is checked; the recording then starts again
            // from the top.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, "需要录音权限才能录制音频", Toast.LENGTH_LONG).show();
            }
        }
    }

}
