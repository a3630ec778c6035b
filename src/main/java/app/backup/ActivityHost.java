package app.backup;

/**
 * Marks the activity that hosts SettingsFragment (SettingsActivity); the fragment keeps it in
 * activityHost while attached.
 */
public interface ActivityHost {
}
