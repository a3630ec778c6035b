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

    /* Out of the build: media3 internals (kinds 17 to 28) under obfuscated names
    @Override
    public Object apply(Object input) {
        return switch (kind) {
            case 17 -> {
                // Joins the two fields with a colon and a space, so "x" and "y" become "x: y".
                final e0.p_2 entry = (e0.p_2) input;
                yield entry.a + ": " + entry.b;
            }
            case 18 -> ((g0.b_2) input).r;
            // Every kind except 17 and 18 lands here, so the input must match this cast or a
            // ClassCastException is thrown.
            default -> new m0.f_2((h0.u_2) input);
        };
    }

    @Override
    public void b(Object listener) {
        switch (kind) {
            case 26 -> {
                final e0.I_2 player = (e0.I_2) listener;
                final androidx.fragment.app.q_2 cause = new androidx.fragment.app.q_2("Player release timed out.");
                // Kind 26 builds a cause with the release-timeout message and passes it, with the
                // values 2 and 1003, to the listener.
                player.u(new l0.n_2(2, cause, 1003));
            }

            // The getClass() result is unused. The cast throws ClassCastException on a wrong type,
            // and the call throws NullPointerException on a null listener.
            case 27 -> {
                //noinspection ResultOfMethodCallIgnored
                ((e0.I_2) listener).getClass();
            }

            case 28 -> {
                //noinspection ResultOfMethodCallIgnored
                ((m0.k_2) listener).getClass();
            }

            default -> {
                //noinspection ResultOfMethodCallIgnored
                ((m0.k_2) listener).getClass();
            }
        }
    }

    */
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

    /* Out of the build: media3 extractor factory internals under obfuscated names
    @Override
    public z0.o_2[] d() {
        // Kinds 19 to 23 each return a one-element array holding a new object, and any other kind
        // returns the default one. A fresh array is built on every call.
        return switch (kind) {
            case 19 -> new z0.o_2[]{new g1.a_2()};
            case 20 -> new z0.o_2[]{new g1.c()};
            case 21 -> new z0.o_2[]{new g1.d_2()};
            case 22 -> new z0.o_2[]{new app.layout.A_2()};
            case 23 -> new z0.o_2[]{
                    new app.layout.D_2(
                            1,
                            W0.h.e,
                            new h0.x_2(0L),
                            new PermissionCallback(14, R2.Y_2.h)),
            };

            default -> new z0.o_2[]{new h1.d_2()};
        };
    }
    */
}
