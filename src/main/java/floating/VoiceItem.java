package floating;

/**
 * One entry of the overlay's error list (e.g. 3 low credit, 4 text-to-speech failure, 5 minutes
 * left).
 */
public final class VoiceItem {
    public final int itemId;
    public String text;

    public VoiceItem(int itemId, String text) {
        this.itemId = itemId;
        this.text = text;
    }
}
