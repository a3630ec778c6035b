/*
 * Holds one of three kinds of state, chosen by the constructor, in shared position, coordinate and
 * flag fields. Kind 0 collects bytes into a growing buffer: setPositionToSurface starts collecting
 * when its argument equals position, appendBytes adds bytes while collecting with coordinate as
 * the filled length, and consumeOffset ends collection, trims the length and marks the buffer
 * valid. The other kinds keep an anchor made of a position and a coordinate computed from a helper
 * object and a view, and kind 2 starts from reset's unset values.
 */
package app.layout;

import android.view.View;

import androidx.emoji2.text.g;

import java.util.Arrays;

import player.OrientationHelper;

import app.sync.Checks;

public final class AnchorInfo {

    public final int kind;
    public Object helper;
    public int position;
    public int coordinate;
    public boolean layoutFromEnd;
    public boolean valid;

    public AnchorInfo(int i) {
        kind = 0;
        // Starts at 131 bytes; appendBytes enlarges it when needed.
        byte[] bArr = new byte[131];
        helper = bArr;
        this.position = i;
        // The buffer starts with the three-byte prefix 00 00 01.
        bArr[2] = 1;
    }

    public AnchorInfo(OrientationHelper orientationHelper) {
        kind = 1;
        helper = orientationHelper;
    }

    public AnchorInfo() {
        kind = 2;
        reset();
    }

    /**
     * While collecting, copies bArr from i up to i2 after the filled part. When it does not fit,
     * the array grows to twice the needed size: 130 filled plus 5 new needs 135, so it becomes
     * 270.
     */
    public final void appendBytes(byte[] bArr, int i, int i2) {
        if (this.layoutFromEnd) {
            int i3 = i2 - i;
            int length = ((byte[]) this.helper).length;
            int i4 = this.coordinate;
            if (length < i4 + i3) {
                this.helper = Arrays.copyOf((byte[]) this.helper, (i4 + i3) * 2);
            }
            System.arraycopy(bArr, i, (byte[]) this.helper, this.coordinate, i3);
            this.coordinate += i3;
        }
    }

    public void assignCoordinate() {
        this.coordinate = this.layoutFromEnd ? ((g) this.helper).g() : ((g) this.helper).k();
    }

    public final void assignFromView(View view, int i) {
        if (this.layoutFromEnd) {
            this.coordinate = ((g) this.helper).m() + ((g) this.helper).b(view);
        } else {
            this.coordinate = ((g) this.helper).e(view);
        }
        this.position = i;
    }

    /**
     * Plain assignFromView when the helper's m() is non-negative; otherwise the coordinate starts
     * at the view's edge and moves by the smaller of the two edge differences, only when one is
     * positive and the other negative. Example, start side: e() 10 and k() 4 give 6; with g3 at -2
     * the coordinate becomes 10 - min(6, 2) = 8.
     */
    public void assignFromViewKeepBounds(View view, int i) {
        int m = ((g) this.helper).m();
        if (m >= 0) {
            assignFromView(view, i);
            return;
        }
        this.position = i;
        if (this.layoutFromEnd) {
            int endMargin = (((g) this.helper).g() - m) - ((g) this.helper).b(view);
            this.coordinate = ((g) this.helper).g() - endMargin;
            if (endMargin > 0) {
                int start = this.coordinate - ((g) this.helper).c(view);
                int k = ((g) this.helper).k();
                int startMargin = start - (Math.min(((g) this.helper).e(view) - k, 0) + k);
                if (startMargin < 0) {
                    this.coordinate += Math.min(endMargin, -startMargin);
                }
            }
        } else {
            int e = ((g) this.helper).e(view);
            int k = e - ((g) this.helper).k();
            this.coordinate = e;
            if (k > 0) {
                int g2 = ((g) this.helper).g() - m;
                int b = ((g) this.helper).b(view);
                int k2 = e + ((g) this.helper).c(view);
                int g3 = (((g) this.helper).g() - Math.min(0, g2 - b)) - k2;
                if (g3 < 0) {
                    this.coordinate -= Math.min(k, -g3);
                }
            }
        }
    }

    /**
     * Returns false and changes nothing unless collecting; otherwise shortens the filled length by
     * i, stops collecting and marks the buffer complete.
     */
    public final boolean consumeOffset(int i) {
        if (!this.layoutFromEnd) {
            return false;
        }
        this.coordinate -= i;
        this.layoutFromEnd = false;
        this.valid = true;
        return true;
    }

    public final void shiftPosition(int i) {
        // A positive shift sets the flag; zero or a negative shift leaves it as it was.
        this.layoutFromEnd = (i > 0) | this.layoutFromEnd;
        this.position += i;
    }

    /**
     * Kind 0 clears only the two flags and keeps position and coordinate; other kinds also set
     * position to -1 and coordinate to Integer.MIN_VALUE as unset markers.
     */
    public void reset() {
        switch (kind) {
            case 0:
                this.layoutFromEnd = false;
                this.valid = false;
                return;
            default:
                this.position = -1;
                this.coordinate = Integer.MIN_VALUE;
                this.layoutFromEnd = false;
                this.valid = false;
                return;
        }
    }

    public final void setPositionToSurface(int i) {
        boolean matches = true;
        // The state check requires that collecting is not already under way.
        Checks.checkState(!this.layoutFromEnd);
        if (i != this.position) {
            matches = false;
        }
        this.layoutFromEnd = matches;
        if (this.layoutFromEnd) {
            // The length restarts at 3, so the three-byte prefix stays and new bytes follow it.
            this.coordinate = 3;
            this.valid = false;
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 2:
                // Only kind 2 prints its fields; other kinds use Object's default text.
                return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + '}';
            default:
                return super.toString();
        }
    }
}
