package app.rewrite;

/**
 * The text a script rewrite produced; empty when the rewrite failed.
 */
public final class RewriteResult {

    public final String text;

    public RewriteResult(String text, byte flags) {
        this.text = text;
    }
}
