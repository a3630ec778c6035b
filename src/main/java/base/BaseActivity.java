package base;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens: an appcompat {@link AppCompatActivity} (so a FragmentActivity that can host
 * fragments declared in its layouts), with the few helpers its subclasses share.
 */
public class BaseActivity extends AppCompatActivity {

    /** The dispatcher that back-press callbacks register with. */
    public final OnBackPressedDispatcher getBackPressDispatcher() {
        return getOnBackPressedDispatcher();
    }
}
