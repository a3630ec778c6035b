/*
 * Holds the state for reading clock values from a byte stream: a reusable scratch reader, a
 * timestamp adjuster starting at zero, first-value and duration times, and seen flags. Both
 * constructor branches and both resetPosition branches do the same work, so kind only records
 * which variant was requested. Two static helpers decode a big-endian int and a 33-bit clock value
 * from a nine-byte block.
 */
package app.layout;

import extract.PositionHolder;

import sync.ByteReader;
import app.sync.DrmUtils;
import sync.TimestampAdjuster;

public final class PesTimestampReader {

    public final int kind;

    public final ByteReader scratch;
    public long firstScrUs;
    public final TimestampAdjuster timestampAdjuster;
    public long firstPtsUs;

    public boolean seenFirstPts;
    public long durationUs;
    public boolean seenFirstDts;
    public boolean seenLastPts;

    public PesTimestampReader(int i) {
        this.kind = i;
        switch (this.kind) {
            case 1:
                this.timestampAdjuster = new TimestampAdjuster(0L);
                // -9223372036854775807 marks a time as not yet known; readScrValue returns the
                // same value when it cannot read one.
                this.firstPtsUs = -9223372036854775807L;
                this.firstScrUs = -9223372036854775807L;
                this.durationUs = -9223372036854775807L;
                this.scratch = new ByteReader();
                return;
            default:
                this.timestampAdjuster = new TimestampAdjuster(0L);
                this.firstPtsUs = -9223372036854775807L;
                this.firstScrUs = -9223372036854775807L;
                this.durationUs = -9223372036854775807L;
                this.scratch = new ByteReader();
                return;
        }
    }

    // Big-endian 32-bit value starting at index i.
    public static int readInt(int i, byte[] bArr) {
        // Example: bytes 00 00 01 02 give 258.
        int high = (bArr[i] & 0xff) << 24 | (bArr[i + 1] & 0xff) << 16 | (bArr[i + 2] & 0xff) << 8;
        return bArr[i + 3] & 0xff | high;
    }

    // Peeks nine bytes without moving the reader and assembles the clock value from their marker-checked bit fields.
    public static long readScrValue(ByteReader byteReader) {
        // Returned unchanged when fewer than nine bytes remain.
        long j = -9223372036854775807L;
        int i = byteReader.position;
        if (byteReader.bytesLeft() >= 9) {
            byte[] bArr = new byte[9];
            byteReader.readBytes(bArr, 0, 9);
            byteReader.setPosition(i);
            // Every marker bit must match or the unset value is returned; the reader's position
            // has already been restored either way.
            if ((bArr[0] & 0xc4) != 68 || (bArr[2] & 4) != 4 || (bArr[4] & 4) != 4 || (bArr[5] & 1) != 1 || (bArr[8] & 3) != 3) {
                return -9223372036854775807L;
            }
            // Byte 0 supplies bits 28 to 32, byte 1 bits 20 to 27, and bytes 2 to 4 fill bits 0 to
            // 19, giving a 33-bit value.
            j = (bArr[0] & 3L) << 28 | (bArr[0] & 0x38L) >> 3 << 30 | (bArr[1] & 0xffL) << 20 | (bArr[2] & 0xf8L) >> 3 << 15 | (bArr[2] & 3L) << 13 | (bArr[3] & 0xffL) << 5 | (bArr[4] & 0xf8L) >> 3;
        }
        return j;
    }

    public final void resetPosition(PositionHolder positionHolder) {
        switch (this.kind) {
            case 0:
                byte[] bArr = DrmUtils.header;
                // Points the scratch reader at the shared header bytes, marks the first value as
                // seen and sets the caller's position to 0.
                this.scratch.reset(bArr.length, bArr);
                this.seenFirstPts = true;
                positionHolder.position = 0;
                return;
            default:
                byte[] bArr2 = DrmUtils.header;
                this.scratch.reset(bArr2.length, bArr2);
                this.seenFirstPts = true;
                positionHolder.position = 0;
                return;
        }
    }
}
