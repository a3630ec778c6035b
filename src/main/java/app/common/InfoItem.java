/*
 * Gson model for one info entry, stored under JSON keys a, b and c.
 */
package app.common;

import com.google.gson.annotations.SerializedName;

public final class InfoItem {
    @SerializedName("b")
    public final String label;
    @SerializedName("c")
    public final String content;
    @SerializedName("a")
    public int id;

    public InfoItem(String label, String content) {
        this.label = label;
        this.content = content;
    }
}
