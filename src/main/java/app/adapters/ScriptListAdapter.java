/*
 * Shows rows of string arrays, with column 0 as the script text, in reverse order for a script
 * activity, highlighting each occurrence of a search keyword. kind picks the host: 0 casts it to
 * ScriptsListActivityBase and shows column 1 as a tag line, while any other value casts it to
 * ScriptsProductDescActivity and shows column 2 with a product prefix. The ListSink methods let
 * the host set the keyword and the selected match and rewrite texts in the shared items array that
 * getView reads. Every clickable view is tagged with its array index, and clicks go straight back
 * to the host.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.callbacks.BaseAudioScriptsActivity;
import app.callbacks.IntPair;
import app.callbacks.ListSink;
import app.callbacks.ScriptsListActivityBase;
import androidx.core.content.ContextCompat;
import androidx.core.content.ContextCompat;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.ScriptsProductDescActivity;

public final class ScriptListAdapter extends BaseAdapter implements View.OnClickListener, ListSink
{
    /**
     * Search term to highlight; empty or null turns highlighting off.
     */
    public String keyword = "";
    /**
     * Each row is a string array: index 0 holds the text, index 1 the tag for kind 0, and index 2
     * the product remark for other kinds. Rows must be long enough for the index their kind reads.
     */
    public String[][] items;
    /**
     * The selected match: first is the row's array index, and second is the character offset of
     * the match within its text.
     */
    public IntPair selection;
    /**
     * Array index of the selected row, or -1 for none; onRange keeps it in step with selection.
     */
    public int selectedPosition = -1;
    /**
     * Array index of the row drawn with the pause icon and label; -1 matches no row.
     */
    public int playingPosition = -1;

    public final BaseAudioScriptsActivity host;

    /**
     * 0 means a ScriptsListActivityBase host and any other value a ScriptsProductDescActivity.
     * getView and onClick cast host by this value, so a mismatch throws ClassCastException.
     */
    public final int kind;

    public ScriptListAdapter(BaseAudioScriptsActivity activity, String[][] data, int kind)
    {
        this.kind = kind;
        this.host = activity;
        this.items = data;
    }

    @Override
    public void onMessage(String s)
    {
        // Both branches only store the new keyword. Nothing is redrawn here, so the change shows
        // on the next bind.
        switch (this.kind)
        {
            case 0:
                this.keyword = s;
                break;
            default:
                this.keyword = s;
                break;
        }
    }

    @Override
    public void onWarning(String res)
    {
        // Replaces the text of the selected row. With selectedPosition at -1 or past the array end
        // nothing changes, and the list is not redrawn here.
        switch (this.kind)
        {
            case 0:
                if (this.selectedPosition >= 0 && this.selectedPosition < this.items.length)
                {
                    this.items[this.selectedPosition][0] = res;
                }
                break;
            default:
                if (this.selectedPosition >= 0 && this.selectedPosition < this.items.length)
                {
                    this.items[this.selectedPosition][0] = res;
                }
                break;
        }
    }

    @Override
    public void onDialog(String original, String replaced)
    {
        // Replaces every occurrence of original in every row's text and then redraws; for example,
        // original "ab" with replaced "x" turns "abab" into "xx". As with String.replace, an empty
        // original inserts replaced before, between and after every character.
        switch (this.kind)
        {
            case 0:
                for (int i = 0; i < this.items.length; ++i)
                {
                    String text = this.items[i][0];
                    this.items[i][0] = text.replace(original, replaced);
                }
                this.notifyDataSetChanged();
                break;
            default:
                for (String[] item : this.items)
                {
                    String text = item[0];
                    item[0] = text.replace(original, replaced);
                }
                this.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRange(IntPair range)
    {
        // Stores the selected match and copies its first value into selectedPosition; null clears
        // both to none. Nothing is redrawn here.
        switch (this.kind)
        {
            case 0:
                this.selection = range;
                if (null != range)
                {
                    this.selectedPosition = range.first;
                }
                else
                {
                    this.selectedPosition = -1;
                }
                break;
            default:
                this.selection = range;
                if (null != range)
                {
                    this.selectedPosition = range.first;
                }
                else
                {
                    this.selectedPosition = -1;
                }
                break;
        }
    }

    @Override
    public int getCount()
    {
        // A null array counts as empty in either kind.
        switch (this.kind)
        {
            case 0:
                return null != this.items ? this.items.length : 0;
            default:
                return null != this.items ? this.items.length : 0;
        }
    }

    @Override
    public Object getItem(int reverseIndex)
    {
        // Rows are listed newest first: with 4 rows, reverseIndex 0 returns items[3] and
        // reverseIndex 3 returns items[0].
        switch (this.kind)
        {
            case 0:
            {
                final int position = this.getCount() - 1 - reverseIndex;
                return items[position];
            }
            default:
            {
                final int position = this.getCount() - 1 - reverseIndex;
                return items[position];
            }
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the visible row position, not the array index.
        switch (this.kind)
        {
            case 0:
                return position;
            default:
                return position;
        }
    }

    @Override
    public View getView(int reverseIndex, View itemView, ViewGroup parent)
    {
        switch (this.kind)
        {
            case 0:
            {
                // Set once any match at the stored selection is highlighted, which keeps the row
                // fully expanded.
                boolean searchForKeywordFlag = false;
                final ScriptsListActivityBase script = (ScriptsListActivityBase) this.host;
                ScriptViewHolder holder;

                // Views are recycled, so each visual property below is set on every bind;
                // otherwise an earlier row's state would carry over.
                if (itemView == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(script);
                    itemView = inflater.inflate(R.layout.layout_list_item_script, parent, false);

                    holder = new ScriptViewHolder();
                    holder.position = itemView.findViewById(R.id.item_script_position);
                    holder.content = itemView.findViewById(R.id.item_script_content);
                    holder.edit = itemView.findViewById(R.id.item_script_edit);
                    holder.delete = itemView.findViewById(R.id.item_script_delete);
                    holder.audition = itemView.findViewById(R.id.item_script_audition);
                    holder.proofread = itemView.findViewById(R.id.item_script_proofread);
                    holder.tags = itemView.findViewById(R.id.item_script_tags);
                    itemView.setTag(holder);
                }
                else
                {
                    holder = (ScriptViewHolder)itemView.getTag();
                }

                final String[] item = (String[]) this.getItem(reverseIndex);
                final String text = item[0];
                // Array index of this row. It, not reverseIndex, is compared with playingPosition
                // and selection and placed in every button tag.
                final int canonicalPos = this.getCount() - 1 - reverseIndex;

                // Clears any background color left on a recycled content view.
                holder.content.setBackgroundColor(0);

                // Only the row at playingPosition shows the blue pause icon and label; every other
                // row gets the default play icon and audition label.
                if (canonicalPos == ScriptListAdapter.this.playingPosition)
                {
                    Drawable pauseIcon = ContextCompat.getDrawable(script, R.drawable.ic_pause_circle);
                    holder.audition.setTextColor(ContextCompat.getColor(script, R.color.blue));
                    holder.audition.setCompoundDrawablesRelativeWithIntrinsicBounds(pauseIcon, null, null, null);
                    holder.audition.setText("暂停");
                }
                else
                {
                    Drawable playIcon = ContextCompat.getDrawable(script, R.drawable.ic_audition);
                    holder.audition.setTextColor(ContextCompat.getColor(script, R.color.default_color));
                    holder.audition.setCompoundDrawablesRelativeWithIntrinsicBounds(playIcon, null, null, null);
                    holder.audition.setText("试听");
                }

                // Numbers rows from 1 in display order, so the top row reads 1 even though it
                // holds the last array element.
                holder.position.setText(String.valueOf(reverseIndex + 1));
                holder.content.setText(text);

                holder.tags.setVisibility(View.VISIBLE);
                String scriptTag = item[1];
                // An empty tag shows the no-tag label in orange; otherwise the tag follows a label
                // prefix in the default color.
                if (!scriptTag.isEmpty())
                {
                    holder.tags.setText("标签：".concat(scriptTag));
                    holder.tags.setTextColor(ContextCompat.getColor(script, R.color.default_color));
                }
                else
                {
                    holder.tags.setText("无标签");
                    holder.tags.setTextColor(ContextCompat.getColor(script, R.color.orange));
                }

                // Each clickable view carries the array index, so the host's onClick can find the
                // row despite the reversed order.
                holder.content.setTag(canonicalPos);
                holder.content.setOnClickListener(this);
                holder.edit.setTag(canonicalPos);
                holder.edit.setOnClickListener(this);
                holder.delete.setTag(canonicalPos);
                holder.delete.setOnClickListener(this);
                holder.audition.setTag(canonicalPos);
                holder.audition.setOnClickListener(this);
                holder.proofread.setTag(canonicalPos);  // 校对按钮绑定
                holder.proofread.setOnClickListener(this);

                // Search mode needs three things: a non-empty keyword, the host searching by text,
                // and the host's search text equal to the keyword. When it holds, every match gets
                // the strong highlight and the row is shown in full.
                final boolean isSearchMode
                        = ((null != this.keyword && !this.keyword.isEmpty())
                        && (script.searchingByText && (null != script.searchText && !script.searchText.isEmpty() && script.searchText.equals(this.keyword))));

                if ((null != this.keyword && !this.keyword.isEmpty()) && text.contains(this.keyword))
                {
                    SpannableString ss = new SpannableString(text);
                    int kLen = this.keyword.length();
                    // Visits non-overlapping matches: for the text "abab ab" and the keyword "ab",
                    // the loop visits offsets 0, 2 and 5, and then indexOf returns -1.
                    int pos = text.indexOf(this.keyword);

                    while (pos >= 0)
                    {
                        // The match at the stored selection, or every match in search mode, gets
                        // searchBgColor2 and expands the row; all other matches get searchBgColor.
                        if ((null != this.selection
                                && this.selection.first == canonicalPos
                                && this.selection.second == pos)
                                || isSearchMode)
                        {
                            holder.content.setEllipsize(null); // 取消省略号
                            holder.content.setMaxLines(Integer.MAX_VALUE); // 设置最大行数以全部展开
                            searchForKeywordFlag = true;
                            int color = ContextCompat.getColor(script, R.color.searchBgColor2);
                            ss.setSpan(
                                    new BackgroundColorSpan(color),
                                    pos,
                                    pos + kLen,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else
                        {
                            int color = ContextCompat.getColor(script, R.color.searchBgColor);
                            ss.setSpan(
                                    new BackgroundColorSpan(color),
                                    pos,
                                    pos + kLen,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        pos = text.indexOf(this.keyword, pos + kLen);
                    }

                    // Collapses the row to 3 lines with an end ellipsis only when no match was the
                    // selected one and search mode is off.
                    if (!searchForKeywordFlag && !isSearchMode)
                    {
                        holder.content.setMaxLines(3); // 恢复行数限制或设置为您希望的最大行数
                        holder.content.setEllipsize(TextUtils.TruncateAt.END);
                    }

                    // Setting the spannable replaces the plain text set earlier in this bind.
                    holder.content.setText(ss);
                }
                else
                {
                    // With no keyword or no match, the plain text is shown, fully expanded in
                    // search mode and otherwise cut to 3 lines with an end ellipsis.
                    holder.content.setText(text);

                    if (!isSearchMode)
                    {
                        holder.content.setMaxLines(3); // 恢复行数限制或设置为您希望的最大行数
                        holder.content.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    else
                    {
                        holder.content.setMaxLines(Integer.MAX_VALUE); // 设置最大行数以全部展开
                        holder.content.setEllipsize(null); // 取消省略号
                    }
                }

                return itemView;
            }
            default:
            {
                boolean searchForKeywordFlag = false;
                // Binds like kind 0, except that the host is a ScriptsProductDescActivity and the
                // tag line shows column 2 instead of column 1.
                final ScriptsProductDescActivity script = (ScriptsProductDescActivity) this.host;
                ScriptViewHolder holder;

                if (itemView == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(script);
                    itemView = inflater.inflate(R.layout.layout_list_item_script, parent, false);

                    holder = new ScriptViewHolder();
                    holder.position = itemView.findViewById(R.id.item_script_position);
                    holder.content = itemView.findViewById(R.id.item_script_content);
                    holder.edit = itemView.findViewById(R.id.item_script_edit);
                    holder.delete = itemView.findViewById(R.id.item_script_delete);
                    holder.tags = itemView.findViewById(R.id.item_script_tags);
                    holder.audition = itemView.findViewById(R.id.item_script_audition);
                    holder.proofread = itemView.findViewById(R.id.item_script_proofread);
                    itemView.setTag(holder);
                }
                else
                {
                    holder = (ScriptViewHolder) itemView.getTag();
                }

                final String[] item = (String[])this.getItem(reverseIndex);

                holder.position.setText(String.valueOf(reverseIndex + 1));
                holder.content.setText(item[0]);

                // Column 2 is read here, so rows for this kind need at least three entries; an
                // empty remark clears the line.
                String userRemark = item[2];
                if (!userRemark.isEmpty())
                {
                    holder.tags.setText("商品：".concat(userRemark));
                }
                else
                {
                    holder.tags.setText("");
                }

                // Array index used for the playing check and for all button tags, as in kind 0.
                final int canonicalPos = this.getCount() - 1 - reverseIndex;

                if (canonicalPos == ScriptListAdapter.this.playingPosition)
                {
                    Drawable pauseIcon = ContextCompat.getDrawable(script, R.drawable.ic_pause_circle);
                    holder.audition.setTextColor(ContextCompat.getColor(script, R.color.blue));
                    holder.audition.setCompoundDrawablesRelativeWithIntrinsicBounds(pauseIcon, null, null, null);
                    holder.audition.setText("暂停");
                }
                else
                {
                    Drawable playIcon = ContextCompat.getDrawable(script, R.drawable.ic_audition);
                    holder.audition.setTextColor(ContextCompat.getColor(script, R.color.default_color));
                    holder.audition.setCompoundDrawablesRelativeWithIntrinsicBounds(playIcon, null, null, null);
                    holder.audition.setText("试听");
                }

                holder.content.setTag(canonicalPos);
                holder.content.setOnClickListener(this);
                holder.delete.setTag(canonicalPos);
                holder.delete.setOnClickListener(this);
                holder.edit.setTag(canonicalPos);
                holder.edit.setOnClickListener(this);
                holder.audition.setTag(canonicalPos);
                holder.audition.setOnClickListener(this);
                holder.proofread.setTag(canonicalPos);  // 校对按钮绑定
                holder.proofread.setOnClickListener(this);

                final String text = item[0];
                // Search mode here follows the product host's own isScriptSearch flag and
                // scriptKeyword.
                final boolean isSearchMode
                        = ((null != this.keyword && !this.keyword.isEmpty())
                        && (script.isScriptSearch && (null != script.scriptKeyword && !script.scriptKeyword.isEmpty() && script.scriptKeyword.equals(this.keyword))));

                if ((null != this.keyword && !this.keyword.isEmpty()) && text.contains(this.keyword))
                {
                    SpannableString ss = new SpannableString(text);
                    int kLen = this.keyword.length();
                    int pos = text.indexOf(this.keyword);

                    while (pos >= 0)
                    {
                        // Same rule as kind 0: the selected match, or every match in search mode,
                        // gets searchBgColor2 and the row expands.
                        if ((null != this.selection
                                && this.selection.first == canonicalPos
                                && this.selection.second == pos)
                                || isSearchMode)
                        {
                            holder.content.setEllipsize(null); // 取消省略号
                            holder.content.setMaxLines(Integer.MAX_VALUE); // 设置最大行数以全部展开
                            searchForKeywordFlag = true;
                            int color = ContextCompat.getColor(script, R.color.searchBgColor2);
                            ss.setSpan(
                                    new BackgroundColorSpan(color),
                                    pos,
                                    pos + kLen,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else
                        {
                            int color = ContextCompat.getColor(script, R.color.searchBgColor);
                            ss.setSpan(
                                    new BackgroundColorSpan(color),
                                    pos,
                                    pos + kLen,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        pos = text.indexOf(this.keyword, pos + kLen);
                    }

                    if (!searchForKeywordFlag && !isSearchMode)
                    {
                        holder.content.setMaxLines(3); // 恢复行数限制或设置为您希望的最大行数
                        holder.content.setEllipsize(TextUtils.TruncateAt.END);
                    }

                    holder.content.setText(ss);
                }
                else
                {
                    // With no keyword or no match, the plain text is shown and sized by search
                    // mode alone.
                    holder.content.setText(text);

                    if (!isSearchMode)
                    {
                        holder.content.setMaxLines(3); // 恢复行数限制或设置为您希望的最大行数
                        holder.content.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    else
                    {
                        holder.content.setMaxLines(Integer.MAX_VALUE); // 设置最大行数以全部展开
                        holder.content.setEllipsize(null); // 取消省略号
                    }
                }
                return itemView;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Forwards every click to the host's own onClick; the tapped view's tag holds its row's
        // array index.
        switch (this.kind)
        {
            case 0:
                ((ScriptsListActivityBase)this.host).onClick(v);
                break;
            default:
                ((ScriptsProductDescActivity)this.host).onClick(v);
                break;
        }
    }
}
