package app.common;

public final class UpdateInfo {
	public String url;
	public String text;
	public String title;
	public String label;
}
