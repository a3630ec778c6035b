/*
 * Microphone check screen. One button records from the microphone to an m4a file in the cache
 * directory while a prompt sound plays and a progress bar runs; another button plays the recording
 * back. The back arrow and both buttons go to DeviceCheckClickListener with codes 0 to 2, and the
 * prompt player reports to DeviceCheckCallback. startRecording calls stopPlayback first, which
 * also runs stopRecording, so at most one recorder and prompt player exist at a time. onDestroy
 * runs the same teardown, and a granted microphone permission for request 200 starts recording.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;
import androidx.media3.common.MediaItem;

import androidx.media3.exoplayer.ExoPlayer;


import app.callbacks.DeviceCheckClickListener;
import app.callbacks.DeviceCheckCallback;

import app.callbacks.MultiTypeHandler;

import tasks.RecordingProgressRunnable;

import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrato.af_pub.R;


import base.BaseActivity;

import app.common.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;


public class DeviceCheckActivity extends BaseActivity {
    public MediaRecorder recorder;
    public ExoPlayer recordPlayer;
    public ExoPlayer playbackPlayer;
    public CommonBtn recordButton, playButton;
    /**
     * A fixed path, so each recording overwrites the previous one.
     */
    public String recordFilePath;
    /**
     * True from a successful start until stopRecording runs.
     */
    public boolean recording = false; // 是否正在录制
    /**
     * Bound to the main looper, so posted progress runnables run on the UI thread and can touch
     * views; stopRecording clears everything posted here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()); // 创建 Handler
    public ProgressBar progressBar;
    public static final int defaultCode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_check);

        View rootView = findViewById(R.id.activity_root_view);
        MultiTypeHandler insetsListener = new MultiTypeHandler(25);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);

        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new DeviceCheckClickListener(this, 0));

        recordButton = findViewById(R.id.btn_record);
        playButton = findViewById(R.id.btn_play);
        recordFilePath = new File(getCacheDir(), "device_check_record.m4a").getAbsolutePath();

        recordButton.setOnClickListener(new DeviceCheckClickListener(this, 1));
        playButton.setOnClickListener(new DeviceCheckClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        // stopPlayback also stops recording, so leaving the screen frees the microphone, the
        // prompt player and the playback player.
        stopPlayback();
        super.onDestroy();
    }

    /**
     * Also ends any recording, so calling it stops everything on the screen; it then releases the
     * playback player and resets the play label.
     */
    public final void stopPlayback() {
        stopRecording();
        if (playbackPlayer != null) {
            playbackPlayer.stop();
            playbackPlayer.release();
            playbackPlayer = null;
        }
        playButton.setText("播放");
    }

    public final void startRecording() {
        stopPlayback();

        try {
            // MediaRecorder needs this order: source, format, encoder and output file before
            // prepare, and prepare before start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFilePath);
            recorder.prepare();
            recorder.start();

            //启动提示音
            recordPlayer = new ExoPlayer.Builder(this).build();
            //注册监听
            recordPlayer.addListener(new
                    DeviceCheckCallback(this, 0));
            // The prompt sound is loaded from the app's assets through the asset URI scheme.
            Uri uri = Uri.parse("asset:///audios/device_check.mp3");
            recordPlayer.setMediaItem(MediaItem.fromUri(uri));
            recordPlayer.setVolume(0.8f);
            recordPlayer.prepare();
            recordPlayer.setPlayWhenReady(true);

            // The state flag and button labels change only after the recorder and tone are set up.
            // An IOException leaves them as they were; the recorder is released and the error logged.
            recording = true; // 标记录制开始
            recordButton.setText("停止");
            playButton.setEnabled(false);

            // 显示进度条
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

            // 启动进度条
            Runnable updateProgressRunnable = new RecordingProgressRunnable(6, this);
            handler.post(updateProgressRunnable);

        } catch (IOException e) {
            Logger.errorWithThrowable("DeviceCheckActivity", "Error start recording: ", e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public final void stopRecording() {
        // Passing null removes every callback and message on this handler, which stops the
        // progress runnable.
        handler.removeCallbacksAndMessages(null); // 移除所有延迟消息

        // 隐藏进度条
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE); // 隐藏但保留占位
            progressBar.setProgress(0); // 重置进度
        }

        if (recordPlayer != null) {
            recordPlayer.stop();
            recordPlayer.release();
            recordPlayer = null;
        }

        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when stopped before any data has
                // been recorded; the exception is logged, and reset and release still run, so the
                // recorder is always freed.
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.errorWithThrowable("DeviceCheckActivity", "Error stop recording: ", e);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        recording = false;
        recordButton.setText("录制");
        playButton.setEnabled(true);
    }

    @Override
    public final void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recording starts only for request 200 when its first result is granted; anything else
        // shows the permission toast.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(this, "程序需要麦克风使用权限才能进行录制和调试", Toast.LENGTH_SHORT).show();
        }
    }
}
