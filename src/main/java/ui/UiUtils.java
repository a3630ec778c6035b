package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrato.af_pub.activity.ExecutePlanActivity;

/**
 * Small UI helpers: page navigation by page number and the text-item popup menus.
 */
public final class UiUtils {
    /** The plan page (ExecutePlanActivity), opened with planId, pageType and platformId. */
    public static final int PAGE_PLAN = 7;

    private UiUtils() {
    }

    /**
     * Opens the page with the given number, the bundle becoming its extras. Only the plan page
     * (7) is known; any other number opens nothing.
     */
    public static void openPage(Activity activity, int page, Bundle bundle) {
        if (page != PAGE_PLAN) {
            return;
        }
        Intent intent = new Intent(activity, ExecutePlanActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * A focusable popup listing one text row per label; a tap on row i runs listeners[i]. The
     * caller shows and dismisses it. Labels and listeners must have the same length.
     */
    public static PopupWindow createMenuPopup(Context context, String[] labels, View.OnClickListener[] listeners) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        for (int i = 0; i < labels.length; i++) {
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setTextSize(14);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(listeners[i]);
            menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        popup.setElevation(padding);
        return popup;
    }
}
