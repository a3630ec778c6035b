package lists;

import java.util.ArrayList;

import floating.VoiceItem;

/**
 * The overlay's error entries as CoreService reads them: {@code items} holds every current entry,
 * {@code pendingItems} the entries the user has not seen in the error list yet.
 */
public class CallDispatcher {
    /** The open list's view and adapter; null while the list is closed. */
    public Object view;
    public Object listAdapter;
    public final ArrayList items = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();

    /**
     * Sets the text of the entry with this id in the list, adding the entry when it is missing.
     */
    public static void updateEntry(int itemId, String text, ArrayList list) {
        for (Object o : list) {
            VoiceItem item = (VoiceItem) o;
            if (item.itemId == itemId) {
                item.text = text;
                return;
            }
        }
        list.add(new VoiceItem(itemId, text));
    }
}
