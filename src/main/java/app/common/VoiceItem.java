package app.common;

/**
 * One voice of the voice list (/api/c/audio/list): the id used as the plan's voice id, its display
 * name, its type ("builtin" or "custom") and the url of its sample audio (the fields of
 * {@link UpdateInfo}, the one voice model).
 */
public final class VoiceItem extends UpdateInfo {
}
