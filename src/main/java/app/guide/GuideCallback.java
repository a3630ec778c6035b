package app.guide;

/** Called when the confirm button of a guide/tips view (SimpleParagraphTipsView) is clicked. */
public interface GuideCallback {
    void onDismissed();
}
