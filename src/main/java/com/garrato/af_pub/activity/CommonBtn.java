/*
 * Builds a button view by inflating a chosen layout into this FrameLayout and configuring the
 * TextView with id tv_btn_inner that the layout must contain. The constructor reads text, minimum
 * width, icon and icon padding from styled attributes into public fields, and inflateLayout
 * applies those fields to the inner TextView, so field values carry over to a later inflate.
 * rebuild and rebuildWithText swap in another layout at runtime, and updateLayoutParams, run after
 * each rebuild and on attach, makes the inner TextView follow this view's non-wrap width or
 * height.
 */
package com.garrato.af_pub.activity;

import styles.EmptyViewStyles;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;

import app.common.AppUtils;

public class CommonBtn extends FrameLayout {
    /**
     * Kept so that a rebuild can reapply the label; setText updates this field and the TextView
     * together.
     */
    public String text = null;
    /**
     * Minimum width in pixels for the inner TextView; -1, or any value not above 0, leaves the
     * layout's own minimum.
     */
    public int minWidth = -1;
    public int iconRes = 0; // 图标资源
    public int iconPadding = 4;
    public TextView tvBtnInner;


    public CommonBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutRes = R.layout.layout_normal_btn;
        if (attrs != null) {
            // Attribute indices into EmptyViewStyles.COMMON_BTN as read here: 0 icon, 1 layout, 2
            // min width, 3 text, 4 icon padding.
            TypedArray a = context.obtainStyledAttributes(attrs, EmptyViewStyles.COMMON_BTN);
            layoutRes = a.getResourceId(1, R.layout.layout_normal_btn);
            text = a.getString(3);
            minWidth = a.getDimensionPixelSize(2, -1);
            iconRes = a.getResourceId(0, 0);
            // Checked with hasValue so that an absent attribute keeps the field's default of 4.
            if (a.hasValue(4)) {
                iconPadding = a.getDimensionPixelSize(4, 4);
            }
            a.recycle();
        }
        inflateLayout(layoutRes);
    }

    public final void inflateLayout(int layoutRes) {
        // Inflated with attachToRoot true, so the layout's views become children of this button;
        // callers that swap layouts must remove the old children first, as rebuildWithText does.
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);

        TextView innerText = findViewById(R.id.tv_btn_inner);
        if (innerText == null) {
            throw new IllegalArgumentException("按钮布局文件中必须包含ID为 tv_btn_inner 的TextView");
        }

        tvBtnInner = innerText;
        // 恢复动态设置的基础属性
        if (text != null && !text.isEmpty()) {
            tvBtnInner.setText(text);
        }

        if (minWidth > 0) {
            tvBtnInner.setMinWidth(minWidth);
        }

        if (iconRes != 0) {
            Drawable drawable;
            drawable = getContext().getResources().getDrawable(iconRes, getContext().getTheme());

            if (drawable != null) {
                int iconSize;
                // Icon edge in dp: 22 for the delete-button layout and 24 for any other, then
                // converted to pixels.
                if (layoutRes == R.layout.layout_delete_btn) {
                    iconSize = 22;
                } else {
                    iconSize = 24;
                }
                int sizePx = AppUtils.dpToPx(getContext(), iconSize);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first or the icon has no size.
                drawable.setBounds(0, 0, sizePx, sizePx);

                innerText.setCompoundDrawables(drawable, null, null, null);
                innerText.setCompoundDrawablePadding(AppUtils.dpToPx(getContext(), iconPadding));
            }
        }
    }

    /**
     * Reads this view's own layout params, so it needs them to be set, as they are once the view
     * is attached. Each axis of the inner TextView becomes MATCH_PARENT when that axis here is
     * anything but WRAP_CONTENT. For example, a button 200px wide with wrap height gives the inner
     * view match-parent width and wrap height. When both axes wrap, the inner params are left
     * untouched.
     */
    public final void updateLayoutParams() {
        if (tvBtnInner != null) {
            ViewGroup.LayoutParams existingParams = getLayoutParams();
            if (existingParams.width != ViewGroup.LayoutParams.WRAP_CONTENT ||
                    existingParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                if (existingParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    newParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (existingParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    newParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                tvBtnInner.setLayoutParams(newParams);
            }
        }
    }

    public final void rebuild(int newLayoutRes) {
        rebuildWithText(newLayoutRes, this.text);
    }

    /**
     * Needs tvBtnInner, which the constructor's inflate always sets or else throws.
     */
    public void setText(String newText) {
        this.text = newText;
        tvBtnInner.setText(newText);
    }

    public final void rebuildWithText(int newLayoutRes, String newText) {
        removeAllViews(); // 清除原有子视图
        this.text = newText;
        // A rebuilt button has no icon and zero icon padding; the min width and the passed text
        // are kept.
        this.iconRes = 0;    // 取消图标
        this.iconPadding = 0;

        inflateLayout(newLayoutRes); // 重新加载布局
        updateLayoutParams(); // 更新布局参数
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ✅ 在视图附加到窗口后添加布局参数
        updateLayoutParams();
    }
}
