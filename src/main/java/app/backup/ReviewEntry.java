package app.backup;

import java.util.List;

/**
 * One stream record as the review list shows it, built from a LiveSession by
 * MultiTypeCallback.loadLiveSessions.
 */
public final class ReviewEntry {
    public int id;
    public String planID;
    public boolean isDemon;
    public String startTimeText;
    public String durationText;
    public int voiceCreditsUsed;
    public List<AudienceQA> audienceQAs;
}
