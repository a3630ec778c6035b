package app.common;

/**
 * One voice of the voice list (/api/c/audio/list): the id used as the plan's voice id, its display
 * name, its type ("builtin" or "custom") and the url of its sample audio.
 */
public final class VoiceItem {
    public String id;
    public String name;
    public String type;
    public String url;
}
