/*
 * Gson model for a custom tag; id 0 marks an entry containsTag ignores.
 */
package app.common;

import com.google.gson.annotations.SerializedName;

public final class TagItem {
    @SerializedName("b")
    public final String text;
    @SerializedName("a")
    public int id;

    public TagItem(String text) {
        this.text = text;
    }
}
