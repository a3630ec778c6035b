package comparators;

import java.util.Comparator;

import floating.VoiceItem;

/**
 * Orders the overlay's error entries by id (kind 4).
 */
public class ItemComparator implements Comparator<Object> {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((VoiceItem) a).itemId, ((VoiceItem) b).itemId);
    }
}
