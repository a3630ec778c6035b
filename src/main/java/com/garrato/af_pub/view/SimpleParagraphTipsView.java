package com.garrato.af_pub.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;

import app.guide.GuideCallback;

/**
 * A tip card: a title, a paragraph and a confirm button. The confirm button calls the listener;
 * the view does not hide itself (the listeners do).
 */
public class SimpleParagraphTipsView extends LinearLayout {

    public final TextView titleView;
    public final TextView paragraphView;
    public final Button confirmButton;
    public GuideCallback confirmListener;

    public SimpleParagraphTipsView(Context context) {
        this(context, null);
    }

    public SimpleParagraphTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        paragraphView = new TextView(context);
        paragraphView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(paragraphView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        confirmButton = new Button(context);
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onDismissed();
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        addView(confirmButton, buttonParams);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleParagraphTipsView);
        setText(titleView, a.getString(R.styleable.SimpleParagraphTipsView_tipsTitle));
        setText(paragraphView, a.getString(R.styleable.SimpleParagraphTipsView_tipsParagraph));
        String confirmText = a.getString(R.styleable.SimpleParagraphTipsView_tipsConfirmText);
        confirmButton.setText(confirmText == null ? "我知道了" : confirmText);
        a.recycle();
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public final void setOnConfirmClickListener(GuideCallback listener) {
        confirmListener = listener;
    }
}
