/*
 * Handles the confirm button of a count dialog. It reads the number typed into the EditText, then
 * either rejects it with a toast and leaves the dialog open, or closes the dialog and passes the
 * count to the CountCallback.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public final class CountConfirmListener implements View.OnClickListener {
    public final Context context;
    public final EditText input;
    public final AlertDialog dialog;
    public final CountCallback listener;

    public CountConfirmListener(EditText editText, Context context, AlertDialog dialog, CountCallback listener) {
        this.input = editText;
        this.context = context;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        int count = AppUtils.parseIntegerInput(input);
        // The accepted range is 1 to 50 inclusive: 0 or 51 shows the toast, while 1 and 50 are
        // accepted.
        if (count <= 0 || count > 50) {
            Toast.makeText(context, "生成数量必须在1-50之间", Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            listener.onCountSelected(count);
        }
    }
}
