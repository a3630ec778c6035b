/*
 * Implements the SeekMapper probe for frames that begin with a 16-bit sync word. findSeekResult
 * reads the timestamps of two frames near the reader and reports whether the target lies between
 * them, after them or before them. searchTimestamp scans byte by byte for the sync word and lets
 * MigrationStep.checkSegment validate a 16-byte header and fill searchResult. It falls back to the
 * stream duration when the data runs out.
 */
package app.media.seek;

import app.sync.RunnableAction;

import app.extractor.DataReader;
import app.extractor.MigrationStep;
import app.extractor.Request;
import app.extractor.SeekMapper;
import app.extractor.SeekPosition;
import app.extractor.SeekResult;

public final class TimestampSeeker implements SeekMapper {
    public final SeekPosition searchResult;
    public final Request streamInfo;
    public final int syncMarker;

    public TimestampSeeker(Request streamInfo, int syncMarker) {
        this.streamInfo = streamInfo;
        this.syncMarker = syncMarker;
        this.searchResult = new SeekPosition();
    }

    @Override
    public final SeekResult findSeekResult(DataReader seeker, long i) {
        long position = seeker.position;
        long timestamp = searchTimestamp(seeker);
        long position2 = seeker.getPeekPosition();
        // Skips at least 6 bytes, or a whole frame when frameSize is larger, so the second scan
        // finds a later frame than the first.
        seeker.skipFully(Math.max(6, streamInfo.frameSize), false);
        long timestamp2 = searchTimestamp(seeker);
        long position3 = seeker.getPeekPosition();
        // If the target falls between the two timestamps, the result is an exact hit at the first
        // frame. Otherwise -2 moves the search past the second frame, and -1 caps it at the
        // starting position.
        if (timestamp <= i && timestamp2 > i) {
            return new SeekResult(0, -9223372036854775807L, position2);
        }
        if (timestamp2 <= i) {
            return new SeekResult(-2, timestamp2, position3);
        }
        return new SeekResult(-1, timestamp, position);
    }

    public final long searchTimestamp(DataReader seeker) {
        long length;
        while (true) {
            long peekPosition = seeker.getPeekPosition();
            length = seeker.length;
            // Scanning stops once fewer than 6 bytes remain; with length 1000 it ends at peek
            // position 994.
            if (peekPosition >= length - 6) {
                break;
            }
            boolean match;
            long position = seeker.getPeekPosition();
            byte[] stream = new byte[2];
            seeker.readFully(stream, 0, 2, false);
            int value = (stream[0] & 0xFF) << 8 | (stream[1] & 0xFF);
            if (value == this.syncMarker) {
                RunnableAction header = new RunnableAction(16);
                System.arraycopy(stream, 0, header.data, 0, 2);
                byte[] data = header.data;
                int len = 14; int off = 0;
                while (off < len) {
                    int read = seeker.read(data, 2 + off, len - off);
                    if (read == -1) {
                        break;
                    }
                    off += read;
                }
                header.setLimit(off);
                seeker.peekBufferPosition = 0;
                // Clears the peek offset and moves the reader to the candidate's start, so the
                // next step begins from there.
                int skipCount = (int)(position - seeker.position);
                seeker.skipFully(skipCount, false);
                match = MigrationStep.checkSegment(header, this.streamInfo, this.syncMarker, this.searchResult);
            } else {
                seeker.peekBufferPosition = 0;
                int skipCount = (int)(position - seeker.position);
                seeker.skipFully(skipCount, false);
                match = false;
            }
            if (match) {
                break;
            }
            // No valid frame starts here, so the scan moves one byte and tries again.
            seeker.skipFully(1, false);
        }
        // When the data runs out, the scan consumes the rest and reports durationUs instead of a
        // frame time.
        if (seeker.getPeekPosition() >= length - 6) {
            seeker.skipFully((int)(length - seeker.getPeekPosition()), false);
            return this.streamInfo.durationUs;
        }
        return this.searchResult.position;
    }
}
