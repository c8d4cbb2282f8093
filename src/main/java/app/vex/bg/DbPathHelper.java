package app.vex.bg;

import workapi.WorkLogger;

public abstract class DbPathHelper {

    public static final String TAG;

    /**
     * SQLite's companion files that sit next to a database file and share its name.
     */
    public static final String[] SIDECAR_SUFFIXES = {"-journal", "-shm", "-wal"};

    static {
        String strTagWithPrefix = WorkLogger.tagWithPrefix("WrkDbPathHelper");
        TAG = strTagWithPrefix;
    }
}
