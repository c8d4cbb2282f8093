package app.vex.bg;

import android.content.Context;

import androidx.camera.lifecycle.ProcessCameraProvider;

import camera.CameraCallback;

/**
 * Opens databases through FrameworkOpenHelper with both trailing flags set to true. It also serves
 * as the camera provider transform.
 */
public final class NoBackupDatabaseFactory implements sqlite.OpenHelperFactory, arch.ProviderTransform {
    public final Context context;

    public NoBackupDatabaseFactory(Context context) {
        this.context = context;
    }

    @Override // arch.ProviderTransform
    public final Object initProvider(Object obj) {
        CameraCallback cameraCallback = (CameraCallback) obj;
        // The callback is stored on the shared provider instance before ConfigParser.initialize
        // runs, so the returned provider already carries it.
        ProcessCameraProvider processCameraProvider = ProcessCameraProvider.e;
        processCameraProvider.d = cameraCallback;
        ConfigParser.initialize(this.context);
        return processCameraProvider;
    }

    @Override // sqlite.OpenHelperFactory
    public final sqlite.OpenHelper createOpenHelper(sqlite.Configuration configuration) {
        Context context = this.context;
        database.OpenHelperCallback callback = configuration.callback;
        String str = configuration.name;
        // Null and empty names are rejected before any helper is created.
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.".toString());
        }
        return new framework.FrameworkOpenHelper(context, str, callback, true, true);
    }
}
