/*
 * RecyclerView holder with five TextView slots that the constructor leaves null; binding code must
 * assign them before use.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

public final class TextViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public TextView fourthText;
    public TextView fifthText;

    public TextViewHolder(View view) {
        super(view);
    }
}
