package app.vex.bg;

import android.content.Context;

public abstract class StorageUtils {
    /**
     * True only for a context created for device-protected storage, which is readable before the
     * user first unlocks.
     */
    public static boolean isDeviceProtectedStorage(Context context) {
        return context.isDeviceProtectedStorage();
    }
}
