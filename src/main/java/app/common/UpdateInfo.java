package app.common;

/**
 * The voice model: id (the plan's voice id and the audioId of a cloned voice), display name, type
 * ("builtin" or "custom") and url of the sample audio. VoiceItem, the list entry, is this model.
 */
public class UpdateInfo {
	public String id;
	public String name;
	public String type;
	public String url;
	public String text;
	public String title;
	public String label;
}
