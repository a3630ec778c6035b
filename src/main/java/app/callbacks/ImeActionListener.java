/*
 * Chooses how an editor's IME action is handled by mode. Mode 0 submits a BaseInfoActivity's plan
 * on the "next" action, and any other mode submits the target SearchView's query.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.garrato.af_pub.activity.BaseInfoActivity;

public final class ImeActionListener implements TextView.OnEditorActionListener {
    /**
     * Must be a BaseInfoActivity for mode 0 and a SearchView for every other mode, since each
     * branch casts it.
     */
    public final KeyEvent.Callback target;
    public final  int mode;

    public ImeActionListener(KeyEvent.Callback target,int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final boolean onEditorAction(TextView v,
                                  int actionId,
                                  KeyEvent event) {
        switch (mode) {
            case 0:
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ((BaseInfoActivity) target).submitPlan();
                    return true;
                }
                // Returning false lets the editor handle other actions itself.
                return false;
            default:
                // Submits the current query, as the search box's own IME action does.
                ((SearchView) target).setQuery(((SearchView) target).getQuery(), true);
                return true;
        }
    }
}
