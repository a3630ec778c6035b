/*
 * Callback for a begin signal, a list of segments and a done signal.
 */
package app.common;

import java.util.ArrayList;

public interface SegmentListener {

    void onBegin();
    void onDone();
    void onSegments(ArrayList segments);
}
