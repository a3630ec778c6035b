package app.callbacks;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * 合并原先的许多匿名类型
 */
public final class MultiTypeHandler implements OnApplyWindowInsetsListener {

    /**
     * Every method switches on this value with its own set of kinds and sends any unlisted kind to
     * its default branch. A kind meant for one method still gives the default result from the
     * others.
     */
    public final int kind;

    public MultiTypeHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Every kind reads the system-bar insets, copies them into the view's padding, and returns
     * the same object it received.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        switch (kind) {
            case 0 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 1 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 2 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 3 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 4 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 5 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 6 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 7 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 8 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 9 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 10 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 11 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            // Kind 12 is the only exception: bottom padding is set to 0 and the fourth inset value
            // is ignored.
            case 12 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        0);

                return windowInsets;
            }

            case 13 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 14 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            case 15 -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }

            default -> {
                final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        insets.left,
                        insets.top,
                        insets.right,
                        insets.bottom);

                return windowInsets;
            }
        }
    }

}
