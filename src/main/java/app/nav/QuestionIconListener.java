package app.nav;

/** Click on the "?" icon of a CustomNavBar. */
public interface QuestionIconListener {
    void onQuestionIconClick();
}
