package app.nav;

/** Click on the back arrow of a CustomNavBar. */
public interface NavBackListener {
    void showErrorDialog();
}
