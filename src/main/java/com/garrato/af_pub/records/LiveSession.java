package com.garrato.af_pub.records;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

/**
 * One live-stream session, a row of the live_session table. audienceQAList holds "question::answer"
 * entries and is stored as one ";;"-joined string.
 */
@Entity(tableName = "live_session")
public class LiveSession {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String planID;
    public boolean isDemon;
    public long startTime;
    public long endTime;
    public int voiceCreditsUsed;
    public List<String> audienceQAList;
}
