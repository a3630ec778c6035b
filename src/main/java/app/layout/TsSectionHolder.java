/*
 * Pairs a payload reader with a timestamp adjuster and a 64-byte scratch buffer, plus three flags
 * that start false and a last timestamp that starts at 0.
 */
package app.layout;

import bitstream.ParsableBytes;

import sync.TimestampAdjuster;

public final class TsSectionHolder {
    public final ParsableBytes buffer;
    public final ElementaryReader payloadReader;
    public final TimestampAdjuster timestampAdjuster;
    public boolean started;
    public boolean seenPacket;
    public boolean seenDiscontinuity;
    public long lastPtsUs;

    public TsSectionHolder(ElementaryReader payloadReader, TimestampAdjuster timestampAdjuster) {
        this.payloadReader = payloadReader;
        this.timestampAdjuster = timestampAdjuster;
        this.buffer = new ParsableBytes(64, new byte[64]);
    }
}
