/*
 * Holds the state of the find-and-replace panel: its views, the current search and replace text,
 * the list of matches and the selected one. bindViews must be called before any button works,
 * since it stores the views and attaches a DebouncedTextWatcher and one ReplaceActionListener per
 * button. selectMatch moves the selection and scrolls the host list to it.
 */
package app.common;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrato.af_pub.activity.CommonBtn;

import base.BaseActivity;

import java.util.ArrayList;

import app.callbacks.IntPair;

public final class ReplaceController {

    /**
     * Holds the ListViewHost given to the constructor, typed as BaseActivity and cast back when
     * used, so the host must be both.
     */
    public final BaseActivity listView;

    public final BaseActivity context;

    public EditText searchInput;
    public EditText replaceInput;
    public TextView prevButton;
    public TextView nextButton;
    public TextView replaceButton;
    public TextView replaceAllButton;
    public LinearLayout panelLayout;
    public TextView cancelButton;
    public CommonBtn toggleButton;
    public RelativeLayout optionsLayout;
    public String searchText = "";
    public String replaceText = "";
    /**
     * Each entry is a (row, character offset) pair for one occurrence of searchText. currentIndex
     * is the selected entry, or -1 when none is selected.
     */
    public final ArrayList<IntPair> matches = new ArrayList<>();
    public int currentIndex = -1;

    public ReplaceController(ListViewHost listViewHost, BaseActivity fragment) {
        this.listView = (BaseActivity) listViewHost;
        this.context = fragment;
    }

    public final void bindViews(EditText searchInput, EditText replaceInput, TextView prevButton, TextView nextButton, TextView replaceButton, TextView replaceAllButton, CommonBtn toggleButton, LinearLayout panelLayout, TextView cancelButton, RelativeLayout optionsLayout) {
        this.searchInput = searchInput;
        this.replaceInput = replaceInput;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.replaceButton = replaceButton;
        this.replaceAllButton = replaceAllButton;
        this.toggleButton = toggleButton;
        this.panelLayout = panelLayout;
        this.cancelButton = cancelButton;
        this.optionsLayout = optionsLayout;
        // The kind numbers given here decide which branch of ReplaceActionListener each button
        // runs.
        searchInput.addTextChangedListener(new DebouncedTextWatcher(this));
        this.prevButton.setOnClickListener(new ReplaceActionListener(this, 0));
        nextButton.setOnClickListener(new ReplaceActionListener(this, 1));
        this.replaceButton.setOnClickListener(new ReplaceActionListener(this, 2));
        this.replaceAllButton.setOnClickListener(new ReplaceActionListener(this, 3));
        this.toggleButton.setOnClickListener(new ReplaceActionListener(this, 4));
        this.cancelButton.setOnClickListener(new ReplaceActionListener(this, 5));
    }

    public final void selectMatch(boolean forward) {
        // Without matches the selection stays as it is and no refresh happens.
        if (this.matches.isEmpty()) {
            return;
        }
        if (forward) {
            // Forward wraps around: with 3 matches, index 2 goes to 0, and -1 goes to 0.
            this.currentIndex = (this.currentIndex + 1) % this.matches.size();
        } else {
            // Adding the size before % keeps the result non-negative, because Java's % keeps the
            // sign of the dividend. With 3 matches, index 0 goes back to 2.
            this.currentIndex = ((this.currentIndex - 1) + this.matches.size()) % this.matches.size();
        }
        ListViewHost listViewHost = (ListViewHost) this.listView;
        // width holds the row of the selected match, which is the list position to scroll to.
        int width = this.matches.get(this.currentIndex).first;
        if (listViewHost != null && listViewHost.getListView() != null) {
            listViewHost.getListView().smoothScrollToPosition(width);
        }
        listViewHost.dismiss();
        listViewHost.notifyDataSetChanged();
    }
}
