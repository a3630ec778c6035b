/*
 * Finds the byte position for a target time by repeatedly narrowing a range. startSegment creates
 * the pending SearchSegment, and each doSeek call probes inside it through the SeekMapper. The
 * search ends when the range fits within searchTolerance or an exact hit is found. doSeek returns
 * 0 when the reader already sits where it should, and 1 when the caller must move the reader to
 * seekPosition.position and call doSeek again. The segment persists between calls, so startSegment
 * must run before the first doSeek.
 */
package app.media.seek;

import app.sync.Checks;

import app.extractor.DataReader;
import app.extractor.ScriptDeleteListener;
import app.extractor.SearchSegment;
import app.extractor.SeekMapper;
import app.extractor.SeekPosition;
import app.extractor.SeekResult;
import app.extractor.SeekTable;

public final class BinarySearchSeeker {
    /**
     * Search state shared by startSegment and doSeek. It is null when no search is running, and
     * doSeek clears it together with seekMap.release() whenever a search ends.
     */
    public SearchSegment pendingSegment;
    public final SeekMapper seekMap;
    public final int searchTolerance;
    public final SeekTable indexer;

    public BinarySearchSeeker(ScriptDeleteListener dataSourceFactory, SeekMapper seekMap, long durationUs, long dataEnd, long startTimeUs, long endTimeUs, long startPos, int searchTolerance) {
        this.seekMap = seekMap;
        this.searchTolerance = searchTolerance;
        this.indexer = new SeekTable(dataSourceFactory, durationUs, dataEnd, startTimeUs, endTimeUs, startPos);
    }

    /**
     * Builds an int from four bytes, with the byte at offset most significant. Bytes 0x00 0x00
     * 0x01 0x02 give 258. The array must hold at least offset + 4 bytes.
     */
    public static int readBigEndianInt(int offset, byte[] bytes) {
        return (bytes[offset + 3] & 255) | ((bytes[offset] & 255) << 24) | ((bytes[offset + 1] & 255) << 16) | ((bytes[offset + 2] & 255) << 8);
    }

    /**
     * Returns 0 when the reader is already at targetPos. Otherwise it stores targetPos in
     * seekPosition and returns 1 to ask the caller to reposition.
     */
    public static int seekToPosition(DataReader bottomMediaUI, long targetPos, SeekPosition seekPosition) {
        if (targetPos == bottomMediaUI.position) {
            return 0;
        }
        seekPosition.position = targetPos;
        return 1;
    }

    public final int doSeek(DataReader dataReader, SeekPosition seekPosition) {
        long probePos;
        while (true) {
            SearchSegment searchSegment = this.pendingSegment;
            Checks.checkNotNull(searchSegment);
            long lowerPos = searchSegment.lowerPos;
            long upperPos = searchSegment.upperPos;
            probePos = searchSegment.probePos;
            // When the range is small enough, the search lands on the lower bound. With lowerPos
            // 1000, upperPos 1050 and tolerance 100, 50 <= 100, so the reader goes to 1000.
            if (upperPos - lowerPos <= this.searchTolerance) {
                this.pendingSegment = null;
                this.seekMap.release();
                return seekToPosition(dataReader, lowerPos, seekPosition);
            }
            long position = probePos - dataReader.position;
            // A probe behind the reader or more than 256 KiB ahead needs a reposition, and the
            // segment stays pending for the next call. From position 10000, a probe at 300000 is
            // 290000 bytes away and takes this path.
            if (position < 0 || position > 262144) {
                return seekToPosition(dataReader, probePos, seekPosition);
            }
            dataReader.advance((int) position, false);
            dataReader.peekBufferPosition = 0;
            SeekMapper seekMapper = this.seekMap;
            SeekResult findSeekResult = seekMapper.findSeekResult(dataReader, searchSegment.adjustedTimeUs);
            int resultType = findSeekResult.type;
            // result type -3: stop searching and seek to the current probe position
            if (resultType == -3) {
                break;
            }
            long resultTimeUs = findSeekResult.timeUs;
            long resultPos = findSeekResult.position;
            // The target lies after the result, so the lower bound rises to it and a new probe is
            // computed inside the smaller range.
            if (resultType == -2) {
                searchSegment.lowerTimeUs = resultTimeUs;
                searchSegment.lowerPos = resultPos;
                long upperTimeUs = searchSegment.upperTimeUs;
                long segmentUpperPos = searchSegment.upperPos;
                long dataEndPos = searchSegment.dataEndPos;
                long currentOffset = SearchSegment.computeProbePosition(searchSegment.adjustedTimeUs, resultTimeUs, upperTimeUs, resultPos, segmentUpperPos, dataEndPos);
                searchSegment.probePos = currentOffset;
            } else if (resultType != -1) {
                if (resultType != 0) {
                    throw new IllegalStateException("Invalid case");
                }
                // On an exact hit, the reader skips forward in place when the position is close,
                // so seekToPosition can return 0.
                long skipLength = resultPos - dataReader.position;
                if (skipLength >= 0 && skipLength <= 262144) {
                    dataReader.advance((int) skipLength, false);
                }
                this.pendingSegment = null;
                this.seekMap.release();
                return seekToPosition(dataReader, resultPos, seekPosition);
            } else {
                // -1 means the target lies before the result, so the upper bound drops to it.
                searchSegment.upperTimeUs = resultTimeUs;
                searchSegment.upperPos = resultPos;
                long lowerTimeUs = searchSegment.lowerTimeUs;
                long segmentLowerPos = searchSegment.lowerPos;
                long dataEndPos = searchSegment.dataEndPos;
                long tmpProbe = SearchSegment.computeProbePosition(searchSegment.adjustedTimeUs, lowerTimeUs, resultTimeUs, segmentLowerPos, resultPos, dataEndPos);
                searchSegment.probePos = tmpProbe;
            }
        }
        this.pendingSegment = null;
        this.seekMap.release();
        return seekToPosition(dataReader, probePos, seekPosition);
    }

    public final void startSegment(long seekOffsetNs) {
        SearchSegment segment = this.pendingSegment;
        // A call for the time already being searched keeps the narrowed bounds. Any other time
        // restarts from the full range held by indexer.
        if (segment == null || segment.requestedTimeUs != seekOffsetNs) {
            SeekTable idc = this.indexer;
            long adjustedTime = idc.timeAdjuster.adjustTimeUs(seekOffsetNs);
            long endTime = idc.endTimeUs;
            long dataStartPos = idc.startPos;
            long endPos = idc.dataEnd;
            long startTime = idc.startTimeUs;
            SearchSegment segment2 = new SearchSegment(seekOffsetNs, adjustedTime, endPos, startTime, endTime, dataStartPos);
            this.pendingSegment = segment2;
        }
    }
}
