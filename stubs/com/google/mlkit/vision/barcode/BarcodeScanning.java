// Stand-in for ML Kit's BarcodeScanning (com.google.mlkit.vision.barcode): gives a scanner that
// decodes QR codes with zxing (TRY_HARDER); ML Kit's own detector is native code.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanning {
    private BarcodeScanning() {}

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Any format set other than QR alone leaves zxing trying all of its formats, whereas ML
        // Kit looks only for the formats requested.
        if (options.formats == Barcode.FORMAT_QR_CODE)
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(InputImage image) {
                List<Barcode> found = new ArrayList<>();
                try {
                    LuminanceSource source = luminance(image);
                    // This stub reports at most one code per picture and ignores the rotation
                    // degrees; ML Kit can return several codes and takes the rotation into
                    // account.
                    String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
                    found.add(new Barcode(text));
                } catch (ReaderException none) {
                    // no readable code in this picture
                } catch (RuntimeException e) {
                    return Tasks.forException(e);
                }
                return Tasks.forResult(found);
            }

            @Override
            public void close() {}
        };
    }

    // A camera frame gives its luminance (Y) plane; a bitmap its pixels.
    private static LuminanceSource luminance(InputImage image) {
        Image media = image.getMediaImage();
        if (media != null) {
            Image.Plane y = media.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer().duplicate();
            buffer.rewind();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            int rowStride = y.getRowStride();
            return new PlanarYUVLuminanceSource(data, rowStride, data.length / rowStride, 0, 0,
                    media.getWidth(), media.getHeight(), false);
        }
        Bitmap bitmap = image.getBitmapInternal();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new RGBLuminanceSource(w, h, pixels);
    }
}
