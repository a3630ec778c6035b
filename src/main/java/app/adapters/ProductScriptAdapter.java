/*
 * Feeds a list of scripts to a ListView and sends row events back to
 * ProductRelatedScriptsActivity. Each item is a String[] whose first entry is the script text. A
 * plan label comes from the last entry, and in mode 1 a product name comes from the third. The
 * ListSink callbacks either set a keyword and a current match, which getView paints as background
 * spans, or rewrite item text in place. In selection mode rows show checkboxes whose toggles
 * update the activity's selected set, and taps on edit, delete and content do nothing; otherwise
 * those taps go to the activity.
 */
package app.adapters;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.IntPair;
import app.callbacks.ListSink;
import androidx.core.content.ContextCompat;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ProductRelatedScriptsActivity;

import java.util.HashSet;

public final class ProductScriptAdapter extends BaseAdapter
        implements View.OnClickListener, ListSink, CompoundButton.OnCheckedChangeListener {
    public final ProductRelatedScriptsActivity activity;
    /**
     * Display mode, fixed at construction; only mode 1 shows the product line in each row.
     */
    public final int mode;
    public String keyword = "";
    /**
     * Row of the current match, or -1 when there is none; onWarning writes into this row.
     */
    public int selectedIndex = -1;
    // 该脚本管理列表的对象数组
    public Object[] items;
    public boolean selectionMode = false;
    /**
     * Positions, as Integer, whose checkboxes getView shows ticked; null means none are ticked.
     */
    public HashSet checkedPositions;
    /**
     * Current match as (row, character offset of the match in that row's text); null when no match
     * is selected.
     */
    public IntPair highlight;

    public ProductScriptAdapter(ProductRelatedScriptsActivity productrelatedscriptsactivity, Object[] apdatamgbean, int i)
    {
        // 绑定activity
        activity = productrelatedscriptsactivity;
        this.items = apdatamgbean;
        mode = i;
    }

    /**
     * Only stores the search keyword; nothing is redrawn here, so rows show the new highlights
     * when they are next bound.
     */
    @Override
    public final void onMessage(String s) {
        keyword = s;
    }

    /**
     * Overwrites the selected row's text with s. An index out of range, including -1, or a null or
     * empty row does nothing, and the list is not redrawn here.
     */
    @Override
    public final void onWarning(String s) {
        if(selectedIndex >= 0 && selectedIndex < items.length)
        {
            String as[] = (String[])items[selectedIndex];
            if(as != null && as.length > 0)
            {
                as[0] = s;
            }
        }
    }

    /**
     * Replaces every literal occurrence of s with s1 in each row's text, skipping null rows and
     * null text, then redraws. With an empty s, String.replace inserts s1 around every character,
     * so "ab" becomes s1 + "a" + s1 + "b" + s1.
     */
    @Override
    public final void onDialog(String s, String s1) {
        for(int i = 0; i < items.length; i++)
        {
            String as[] = (String[])items[i];
            if(as != null && as.length > 0 && as[0] != null)
            {
                as[0] = as[0].replace(s, s1);
            }
        }

        notifyDataSetChanged();
    }

    /** Replace-all as the batch editor calls it: the same as {@link #onDialog}. */
    public final void replaceAll(String keyword, String replacement) {
        onDialog(keyword, replacement);
    }

    /**
     * Sets the current match and moves selectedIndex to its row, or clears both when given null;
     * nothing is redrawn here.
     */
    @Override
    public final void onRange(IntPair intpair) {
        highlight = intpair;
        if(intpair != null)
        {
            selectedIndex = highlight.first;
        } else
        {
            selectedIndex = -1;
        }
    }

    /**
     * A null item array counts as an empty list.
     */
    @Override
    public final int getCount() {
        if(items != null)
        {
            return items.length;
        } else
        {
            return 0;
        }
    }

    @Override
    public final Object getItem(int i) {
        return items[i];
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        ScriptItemHolder viewHolder;
        int j;

        // Only a new row inflates its layout and caches its views in a holder; a recycled row
        // reuses the holder stored in its tag.
        if (view == null)
        {
            view = LayoutInflater.from(activity).inflate(R.layout.item_scripts, viewgroup, false);
            viewHolder = new ScriptItemHolder();
            viewHolder.checkBox = (CheckBox)view.findViewById(R.id.chk);
            viewHolder.indexView = (TextView)view.findViewById(R.id.indexView);
            viewHolder.contentView = (TextView)view.findViewById(R.id.contentView);
            viewHolder.planView = (TextView)view.findViewById(R.id.planView);
            viewHolder.editView = (TextView)view.findViewById(R.id.editView);
            viewHolder.deleteView = (TextView)view.findViewById(R.id.deleteView);
            viewHolder.productView = (TextView)view.findViewById(R.id.productView);
            viewHolder.productLayout = (LinearLayout)view.findViewById(R.id.productLayout);
            viewHolder.optionsLayout = (LinearLayout)view.findViewById(R.id.optionsLayout);
            view.setTag(viewHolder);
        } else
        {
            viewHolder = (ScriptItemHolder)view.getTag();
        }
        // 取出相应位置项目
        String as[] = (String[])items[i];
        if (as != null)
        {
            if (selectionMode) {
                // 多选模式：显示checkbox，隐藏索引
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.indexView.setVisibility(View.GONE);
                boolean checked = (checkedPositions != null && checkedPositions.contains(i));

                // The listener is detached before setChecked so that rebinding a recycled row does
                // not fire onCheckedChanged and change the selected set. The tag then records this
                // row's position for that listener.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(checked);
                viewHolder.checkBox.setTag(i);
                viewHolder.checkBox.setOnCheckedChangeListener(this);
            } else {
                // 正常模式：显示索引，隐藏checkbox
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.indexView.setVisibility(View.VISIBLE);
                viewHolder.indexView.setText(String.valueOf(i + 1));
            }
            if (as.length > 0 && as[0] != null)
            {
                viewHolder.contentView.setText(as[0]);
            }
            if (as.length > 1 && as[1] != null) {
                // The label text comes from the row's last entry, so a four-entry row shows its
                // fourth entry.
                viewHolder.planView.setText("方案：" + as[as.length - 1]);
            }
            // 对应布局中有 productLayout，这里可以处理

            if(mode == 1 && as.length > 2) {
                if (as[2] != null && !as[2].isEmpty()) {
                    viewHolder.productView.setText("商品：" + as[2]);
                    viewHolder.productLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.productLayout.setVisibility(View.GONE);
                }
            } else if (viewHolder.productLayout != null) {
                viewHolder.productLayout.setVisibility(View.GONE);
            }
            // Edit and delete options are hidden while selecting.
            if (selectionMode) {
                viewHolder.optionsLayout.setVisibility(View.GONE);
            } else {
                viewHolder.optionsLayout.setVisibility(View.VISIBLE);
            }

        }
        // Positions go into the tags on every bind because rows are recycled; the activity's click
        // handler reads them to tell which row was tapped.
        viewHolder.deleteView.setTag(Integer.valueOf(i));
        viewHolder.deleteView.setOnClickListener(this);
        viewHolder.editView.setTag(Integer.valueOf(i));
        viewHolder.editView.setOnClickListener(this);
        viewHolder.contentView.setTag(Integer.valueOf(i));
        viewHolder.contentView.setOnClickListener(this);

        String s1 = "";
        if (as != null && as.length > 0 && as[0] != null)
        {
            s1 = as[0];
        }
        
        boolean flag;
        flag = false;
        // Highlighting runs only when both the keyword and the text are non-empty and the text
        // contains the keyword; otherwise the plain text is shown, clamped to three lines.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(s1) && s1.contains(keyword))
        {
            SpannableString spannablestring = new SpannableString(s1);
            int k = keyword.length();
            // Matches don't overlap because the next search starts at the end of the last one, so
            // keyword "aa" in "aaaa" matches at 0 and 2 only.
            for(int l = s1.indexOf(keyword); l >= 0; l = s1.indexOf(keyword, l + k))
            {
                int i1 = l + k;
                // The match named by highlight gets the deeper colour and lifts the line limit
                // (the largest int) so the match can't be hidden by the ellipsis. Example: text
                // "abcab", keyword "ab", highlight (this row, 3) colours offsets 3 to 5 deep and 0
                // to 2 light.
                if(highlight != null && highlight.first == i && highlight.second == l)
                {
                    flag = true;
                    viewHolder.contentView.setEllipsize(null);
                    viewHolder.contentView.setMaxLines(0x7fffffff);
                    j = ContextCompat.getColor(activity, R.color.keyword_background_deep);
                    spannablestring.setSpan(new BackgroundColorSpan(j), l, i1, 33);
                } else
                {
                    j = ContextCompat.getColor(activity, R.color.keyword_background);
                    spannablestring.setSpan(new BackgroundColorSpan(j), l, i1, 33);
                }
            }

            // Rows without the current match keep the three-line clamp with a trailing ellipsis.
            if(!flag)
            {
                viewHolder.contentView.setMaxLines(3);
                viewHolder.contentView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            }
            viewHolder.contentView.setText(spannablestring);
        } else
        {
            viewHolder.contentView.setText(s1);
            viewHolder.contentView.setMaxLines(3);
            viewHolder.contentView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        }
        return view;
    }

    /**
     * Adds or removes the checkbox's position in the activity's selectedSet, then lets the
     * activity update its batch button; ignored outside selection mode.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        if(selectionMode)
        {
            Integer integer = (Integer)compoundbutton.getTag();
            HashSet selectedset = activity.selectedSet;
            if(flag)
            { selectedset.add(integer);
            } else
            { selectedset.remove(integer);
            }
            activity.updateBatchButton();
        }
        return;
    }

    /**
     * Edit, delete and content taps do nothing while selecting; otherwise the activity handles
     * them using the position tag on the view.
     */
    @Override
    public final void onClick(View view) {
        if(selectionMode) {
            return;
        }

        this.activity.onClick(view);
    }
}
