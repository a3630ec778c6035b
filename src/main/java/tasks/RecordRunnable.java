package tasks;

import android.media.AudioRecord;

import com.garrato.af_pub.activity.RecordVoiceActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import app.callbacks.RecordVoiceRunnable;
import app.common.Logger;

/**
 * The recording thread of RecordVoiceActivity (kind 7): writes a 44-byte WAV header for 16 kHz
 * mono 16-bit PCM to a new file in the cache, copies the AudioRecord data into it while
 * isRecording is set, then fixes the header sizes. A write error resets the screen through
 * RecordVoiceRunnable 0.
 */
public final class RecordRunnable implements Runnable {
    public final int kind;
    public final RecordVoiceActivity activity;

    public RecordRunnable(int kind, RecordVoiceActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /** The canonical 44-byte header; the two size fields are patched by updateWavHeader. */
    public static byte[] wavHeader(int sampleRate, int channels, long dataLength) {
        int byteRate = sampleRate * channels * 2;
        long riff = dataLength + 36;
        return new byte[]{
                'R', 'I', 'F', 'F',
                (byte) riff, (byte) (riff >> 8), (byte) (riff >> 16), (byte) (riff >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                16, 0, 0, 0, 1, 0, (byte) channels, 0,
                (byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), (byte) (sampleRate >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                (byte) (channels * 2), 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte) dataLength, (byte) (dataLength >> 8), (byte) (dataLength >> 16), (byte) (dataLength >> 24)
        };
    }

    @Override
    public void run() {
        RecordVoiceActivity activity = this.activity;
        activity.recordPath = activity.createRecordFilePath();
        AudioRecord recorder = activity.audioRecorder;
        byte[] buffer = new byte[Math.max(activity.bufferSize, 1024)];
        long total = 0;
        try (FileOutputStream out = new FileOutputStream(activity.recordPath)) {
            out.write(wavHeader(16000, 1, 0));
            while (activity.isRecording && recorder != null) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    total += read;
                } else if (read < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            Logger.error("RecordVoiceActivity", "写入录音文件失败: " + e.getMessage());
            activity.runOnUiThread(new RecordVoiceRunnable(activity, 0));
            return;
        }
        activity.updateWavHeader(total);
    }
}
