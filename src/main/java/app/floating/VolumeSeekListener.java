package app.floating;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A volume slider of the floating window. Kind 3 is the voice, 4 the music and 5 the ambient
 * sound. A change shows the percent, stores the fraction in "common_settings" and tells the
 * player through a local broadcast with the extra "new_volume".
 */
public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final FloatingWindow window;
    public final TextView valueView;
    public final int kind;

    public VolumeSeekListener(FloatingWindow window, TextView valueView, int kind) {
        this.window = window;
        this.valueView = valueView;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueView.setText(progress + "%");
        if (!fromUser) {
            return;
        }
        String name = kind == 3 ? "vocal" : kind == 4 ? "music" : "env";
        float volume = progress / 100f;
        Context context = window.appContext;
        context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit()
                .putFloat(name + "_volume", volume).apply();
        Intent intent = new Intent(name + "_volume_changed");
        intent.putExtra("new_volume", volume);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
