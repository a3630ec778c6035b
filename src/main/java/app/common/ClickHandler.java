/*
 * Handles clicks in one of three ways chosen by mode: mode 0 lowers a count, mode 1 raises it, and
 * any other mode (the activity constructor sets 2) submits script text. In modes 0 and 1 the
 * EditText holds a running total kept in steps of step, and the TextView shows the prefix followed
 * by total/step, coloured with AppUtils.createColoredSpan. In mode 2 the trimmed text goes to
 * AppUtils.checkTextInput with a ScriptEditCallback built from the activity, step, ScriptMatch and
 * dialog. The loosely typed fields let one class serve both constructors, and onClick casts them
 * back according to mode.
 */
package app.common;

import android.content.Context;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.ScriptEditCallback;
import app.callbacks.ScriptMatch;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final EditText editText;
    public final int step;
    /**
     * Holds the TextView in modes 0 and 1 and the ProductRelatedScriptsActivity in mode 2; both
     * are KeyEvent.Callback, which lets one field hold either.
     */
    public final KeyEvent.Callback view;
    /**
     * The prefix String in modes 0 and 1, or the ScriptMatch in mode 2.
     */
    public final Object data;
    /**
     * A Context in modes 0 and 1, or the AlertDialog handed on to ScriptEditCallback in mode 2.
     */
    public final Object context;

    // 构造函数
    public  ClickHandler(EditText editText, int count, TextView tv, String prefix, Context context, int mode) {
        // Pass 0 or 1 here; any other value reaches the default branch, which casts view to
        // ProductRelatedScriptsActivity.
        this.mode=mode;
        this.editText = editText;
        this.step = count;
        this.view = tv;
        this.data = prefix;
        this.context=context;
    }

    public  ClickHandler(ProductRelatedScriptsActivity activity, EditText editText, int count, ScriptMatch scriptHandler, AlertDialog dialog) {
        this.mode=2;
        this.view = activity;
        this.editText = editText;
        this.step = count;
        this.data = scriptHandler;
        this.context= dialog;
    }

    @Override
    public final void onClick(View v) {
        local1: {
            Object data;
            int count;
            EditText editText;
            Context dialogContext;
            switch (this.mode){
                case 0:
                    editText = this.editText;
                    int current = AppUtils.parseIntegerInput(editText);
                    count = this.step;
                    // Lowers the total only while it exceeds one step, so it stays positive; e.g.
                    // step 5: 10 becomes 5 and the label shows prefix+1, while at 5 nothing
                    // changes.
                    if (current > count) {
                        int newCount = current - count;
                        editText.setText(String.valueOf(newCount));
                        data = this.data;
                        dialogContext = ((Context) context);
                        TextView textView=((TextView) this.view);
                        String txt = ((String) data) + (newCount / count);
                        // The prefix length tells createColoredSpan where the prefix ends and the
                        // number begins.
                        SpannableString span = AppUtils.createColoredSpan(txt, dialogContext.getColor(R.color.colorTextPrimary), ((String) data).length());
                        textView.setText(span);
                    }
                    break local1;
                case 1:
                    editText = this.editText;
                    current = AppUtils.parseIntegerInput(editText);
                    dialogContext = (Context) this.context;
                    // The cap is checked before adding, so with step 10 a total of 45 still
                    // becomes 55; only totals of 50 or more show the "at most 50 scripts per
                    // generation" toast.
                    if (current < 50) {
                        int newCount = current + this.step;
                        editText.setText(String.valueOf(newCount));
                        data = this.data;
                        TextView textView=(TextView) this.view;
                        // Integer division, so the label shows whole steps; e.g. 30 with step 10
                        // shows prefix+3.
                        String txt = ((String) data) + (newCount / this.step);
                        SpannableString span = AppUtils.createColoredSpan(txt, dialogContext.getColor(R.color.colorTextPrimary), ((String) data).length());
                        textView.setText(span);
                    } else {
                        Toast.makeText(dialogContext, "最多一次生成50条话术", Toast.LENGTH_SHORT).show();
                    }
                    break local1;
                default:
                    ProductRelatedScriptsActivity activity = (ProductRelatedScriptsActivity) this.view;
                    String text = this.editText.getText().toString().trim();
                    // Text that is empty after trimming shows a toast asking for a script, and no
                    // callback is created.
                    if (!text.isEmpty()) {
                        data = this.data;
                        AppUtils.checkTextInput(activity, text, this.editText, new ScriptEditCallback(activity, this.step, (ScriptMatch) data, text, (AlertDialog) this.context));
                    } else {
                        Toast.makeText(activity, "请输入话术", Toast.LENGTH_SHORT).show();
                    }
                    break local1;
            }
        }
    }
}
