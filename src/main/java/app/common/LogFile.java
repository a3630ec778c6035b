/*
 * Pairs a log file with its modification time; compareTo swaps its arguments, so sorting orders
 * newest first.
 */
package app.common;

import java.io.File;

public final class LogFile implements Comparable {
    public long lastModified;
    public File file;

    @Override
    public final int compareTo(Object other) {
        return Long.compare(((LogFile) other).lastModified, this.lastModified);
    }
}
