/*
 * Groups one plan's interaction settings: welcome, thanks, question and room-message interaction
 * objects, each created when the instance is built, plus background music and an environment-sound
 * switch. Music is kept as a string and converted to and from a Uri on each access, and a null
 * string stands for no music in both directions.
 */
package com.garrato.af_pub.plans.Interactions;

import android.net.Uri;

public class PlanInteractionInfo {
    private String bgMusicDir;
    private WelcomeInteraction welcomeInteraction = new WelcomeInteraction();
    private ThankfulInteraction thankfulInteraction = new ThankfulInteraction();
    private QuestionInteraction questionInteraction = new QuestionInteraction();
    private RoomMessageInteraction roomMessageInteraction = new RoomMessageInteraction();
    private Boolean envSoundOn = true;

    public final Uri getBgMusicUri() {
        return bgMusicDir == null ? null : Uri.parse(bgMusicDir);
    }

    public final boolean isEnvSoundOn() {
        // A null flag reads as on, which matches the field's default of true.
        return envSoundOn == null || envSoundOn;
    }

    public enum InteractionStatus {
        OK, WARN, ERROR
    }

    public final QuestionInteraction getQuestionInteraction() {
        return questionInteraction;
    }

    public final RoomMessageInteraction getRoomMessageInteraction() {
        return roomMessageInteraction;
    }

    public final ThankfulInteraction getThankfulInteraction() {
        return thankfulInteraction;
    }

    public final WelcomeInteraction getWelcomeInteraction() {
        return welcomeInteraction;
    }

    public final void setBgMusicUri(Uri music) {
        this.bgMusicDir = music == null ? null : music.toString();
    }

    public final void setEnvSoundOn(boolean soundOn) {
        this.envSoundOn = soundOn;
    }
}
