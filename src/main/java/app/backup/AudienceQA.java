package app.backup;

/**
 * One audience question of a stream record with the answer that was given.
 */
public final class AudienceQA {
    public String question;
    public String answer;
}
