package com.garrato.af_pub.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;

import app.nav.NavBackListener;
import app.nav.QuestionIconListener;

/**
 * The top bar of a screen: a back icon, a centred title (id {@code navbar_title}) and a "?" icon.
 * Back finishes the hosting activity unless a back listener is set; the "?" icon shows when the
 * XML attribute asks for it or a listener is set.
 */
public class CustomNavBar extends LinearLayout {

    public final ImageView backIcon;
    public final TextView titleView;
    public final ImageView questionIcon;
    public NavBackListener navBackListener;
    public QuestionIconListener questionIconListener;

    public CustomNavBar(Context context) {
        this(context, null);
    }

    public CustomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(48);
        int padding = dp(12);

        backIcon = new ImageView(context);
        backIcon.setImageResource(R.drawable.abc_ic_ab_back_material);
        backIcon.setPadding(padding, padding, padding, padding);
        backIcon.setContentDescription("返回");
        backIcon.setOnClickListener(v -> onBackClicked());
        addView(backIcon, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setId(R.id.navbar_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        questionIcon = new ImageView(context);
        questionIcon.setImageResource(android.R.drawable.ic_menu_help);
        questionIcon.setPadding(padding, padding, padding, padding);
        questionIcon.setContentDescription("帮助");
        questionIcon.setOnClickListener(v -> {
            if (questionIconListener != null) {
                questionIconListener.onQuestionIconClick();
            }
        });
        // The slot stays taken when hidden, so the title stays centred.
        questionIcon.setVisibility(INVISIBLE);
        addView(questionIcon, new LayoutParams(size, size));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomNavBar);
        titleView.setText(a.getString(R.styleable.CustomNavBar_navTitle));
        if (a.getBoolean(R.styleable.CustomNavBar_navShowQuestionIcon, false)) {
            questionIcon.setVisibility(VISIBLE);
        }
        a.recycle();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final void setNavTitle(String title) {
        titleView.setText(title);
    }

    /** Replaces the default back action (finishing the activity). */
    public final void setOnNavBackClickListener(NavBackListener listener) {
        navBackListener = listener;
    }

    /** Shows the "?" icon; a click calls the listener. */
    public final void setOnQuestionIconClickListener(QuestionIconListener listener) {
        questionIconListener = listener;
        questionIcon.setVisibility(VISIBLE);
    }

    private void onBackClicked() {
        if (navBackListener != null) {
            navBackListener.showErrorDialog();
            return;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
