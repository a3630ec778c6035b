package com.garrato.af_pub.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;

/**
 * A static info card: a title and a paragraph, both from XML attributes.
 */
public class SimpleParagraphInfoView extends LinearLayout {

    public final TextView titleView;
    public final TextView paragraphView;

    public SimpleParagraphInfoView(Context context) {
        this(context, null);
    }

    public SimpleParagraphInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        paragraphView = new TextView(context);
        paragraphView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(paragraphView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleParagraphInfoView);
        String title = a.getString(R.styleable.SimpleParagraphInfoView_infoTitle);
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
        paragraphView.setText(a.getString(R.styleable.SimpleParagraphInfoView_infoParagraph));
        a.recycle();
    }
}
