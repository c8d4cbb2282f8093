/*
 * Reads the content behind a Uri and reports the outcome by posting a task to the activity's main
 * handler. Kind 0 reads the whole stream as UTF-8 text and hands non-blank text to UiMessageTask
 * kind 0. Any other kind decodes the Uri as a bitmap, reads its EXIF orientation through a
 * separate stream, and posts a QrImageScanTask with the rotation. Failures post their own
 * MainActivityTask kind, or a DispatchingRunnable carrying the error, instead of being thrown.
 */
package app.ui;

import android.graphics.Bitmap;
import androidx.exifinterface.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;

import app.vex.bg.DispatchingRunnable;

import com.jalveno.client.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class UriLoadTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final int kind;

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Uri uri = this.uri;
        switch (this.kind) {
            case 0: {
                Handler handler = activity.mainHandler();
                try {
                    // openInputStream may return null. In that case text stays empty and the blank
                    // branch reports it.
                    InputStream stream = activity.getContentResolver().openInputStream(uri);
                    String text = "";
                    if (stream != null) {
                        try {
                            InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8);
                            text = TextStreamsKt.readText(new BufferedReader(reader, 8192));
                        } catch (Throwable error) {
                            // closeFinally closes the stream and keeps the read error as the one
                            // rethrown. The outer catch then reports it.
                            CloseableKt.closeFinally(stream, error);
                            throw error;
                        }
                        CloseableKt.closeFinally(stream, null);
                    }
                    Runnable next;
                    // Blank means empty or whitespace only. That case posts MainActivityTask kind
                    // 11 instead of importing anything.
                    if (StringsKt.isBlank(text)) {
                        next = new MainActivityTask(activity, 11);
                    } else {
                        next = new UiMessageTask(activity, text, 0);
                    }
                    handler.post(next);
                    return;
                } catch (Throwable e) {
                    // The caught error travels with the DispatchingRunnable to the main handler.
                    handler.post(new DispatchingRunnable(activity, 15, e));
                    return;
                }
            }
            default: {
                Handler handler = activity.mainHandler();
                try {
                    Bitmap bitmap = activity.decodeSampledBitmap(uri);
                    if (bitmap == null) {
                        // A null bitmap posts kind 12, while an error thrown anywhere in this
                        // branch outside the EXIF read posts kind 13.
                        handler.post(new MainActivityTask(activity, 12));
                        return;
                    }
                    int rotation = 0;
                    try {
                        // A separate stream is opened just for reading the EXIF data.
                        InputStream stream = activity.getContentResolver().openInputStream(uri);
                        if (stream != null) {
                            int degrees;
                            try {
                                // ORIENTATION_NORMAL is passed in case the tag is missing, and it
                                // maps to no rotation.
                                int orientation = new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                // Only the three plain rotations are applied. Any other code gives
                                // 0.
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                    degrees = 180;
                                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                    degrees = 90;
                                } else {
                                    degrees = orientation != ExifInterface.ORIENTATION_ROTATE_270 ? 0 : 270;
                                }
                            } catch (Throwable error) {
                                CloseableKt.closeFinally(stream, error);
                                throw error;
                            }
                            CloseableKt.closeFinally(stream, null);
                            // rotation takes the mapped value only after the stream is closed. A
                            // null stream leaves it at 0.
                            rotation = degrees;
                        }
                    } catch (Throwable error) {
                        // Unreadable orientation data leaves the image unrotated.
                        rotation = 0;
                    }
                    // The decoded bitmap and its rotation go to QrImageScanTask kind 0 on the main
                    // handler.
                    handler.post(new QrImageScanTask(bitmap, rotation, activity, 0));
                    return;
                } catch (Throwable e) {
                    handler.post(new MainActivityTask(activity, 13));
                    return;
                }
            }
        }
    }

    public UriLoadTask(MainActivity mainActivity, Uri uri, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.uri = uri;
    }
}
