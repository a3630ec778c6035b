package app.floating;

import android.content.Context;

import java.util.ArrayList;

import floating.ItemAdapter;

/** The error list adapter under the name the floating window uses. */
public final class ErrorListAdapter extends ItemAdapter {
    public ErrorListAdapter(Context context, ArrayList items, ArrayList unseen) {
        super(context, items, unseen);
    }
}
