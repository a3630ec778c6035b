/*
 * Keeps a SeekBar on multiples of step within 0..max and writes its current value into a TextView
 * through the format string.
 */
package app.callbacks;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final int step;
    public final int max;
    public final TextView label;
    public final String format;

    public SeekBarLabelListener(int step, int max, TextView label, String format) {
        this.step = step;
        this.max = max;
        this.label = label;
        this.format = format;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String str = format;
        TextView textView = label;
        if (fromUser) {
            // Integer division rounds down to a multiple of step, so step must be non-zero. For
            // example, with step 5 and max 50, progress 13 gives 10, and the clamp then keeps that
            // within 0..50.
            int relClampedProgress = (progress / this.step * this.step);
            int destProgress = Math.max(Math.min(relClampedProgress, max), 0);
            // If snapping changed the value, setProgress calls this method back with fromUser
            // false, and that call writes the label. Returning here keeps the unsnapped value from
            // ever being shown.
            if (destProgress != progress) {
                seekBar.setProgress(destProgress);
                return;
            }
            textView.setText(String.format(str, Integer.valueOf(destProgress)));
        } else {
            textView.setText(String.format(str, Integer.valueOf(progress)));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
