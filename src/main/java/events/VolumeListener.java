package events;

import app.audio.EnvVolumePlayer;

/**
 * The ambient player's volume variation: each run moves the ambient volume up to ±20% around the
 * saved level (still scaled by 0.08) and posts itself again 15 s later, until the player's handler
 * drops it. Kind 13 is the only kind; target is the EnvVolumePlayer.
 */
public final class VolumeListener implements Runnable {
    public final int kind;
    public final Object target;

    public VolumeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        EnvVolumePlayer envPlayer = (EnvVolumePlayer) target;
        // Example: a saved level of 0.6 gives 0.048 ± 20%, i.e. 0.0384 to 0.0576.
        float variation = 1 + (envPlayer.random.nextFloat() * 2 - 1) * 0.2f;
        envPlayer.player.setVolume(envPlayer.volume * 0.08f * variation);
        envPlayer.mainHandler.postDelayed(this, 15000L);
    }
}
