package app.main;

/**
 * Mode shared by the tasks of app.main; nothing changes it from 0.
 */
public final class AppState {
    public static int mode;
}
