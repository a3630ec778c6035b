package g3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirm button of the selling-points screen: hands the edited points (one per non-empty line)
 * back under "selling_points", the extra the screen was started with, and closes it. Kind 0 is
 * the only kind the screen uses.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final Activity activity;
    public final EditText input;
    public final int kind;

    public ConfirmClickListener(Activity activity, EditText input, int kind) {
        this.activity = activity;
        this.input = input;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        List<String> points = new ArrayList<>();
        for (String line : input.getText().toString().split("\n")) {
            String point = line.trim();
            if (!point.isEmpty()) points.add(point);
        }
        Intent data = new Intent();
        data.putExtra("selling_points", points.toArray(new String[0]));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
