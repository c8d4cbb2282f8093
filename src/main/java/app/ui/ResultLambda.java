/*
 * One-argument callback whose kind decides what to do with an incoming result. Kinds 0 and 1 take
 * a barcode list from an ML Kit scan, kind 2 forwards a Boolean to a wrapped Function1, kind 3
 * refreshes a tile service, and other kinds do nothing. target holds the object each kind casts
 * to, so kind and target must be paired correctly at construction or the cast throws. Every kind
 * returns Unit.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalveno.client.MainActivity;
import com.jalveno.client.QrScanActivity;
import com.jalveno.client.VexTileService;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ResultLambda extends Lambda implements Function1 {
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object obj) {
        String text;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                Iterator it = ((List) obj).iterator();
                Barcode barcode;
                // The first barcode whose getRawValue() is non-null wins. barcode is null when none
                // qualifies.
                while (true) {
                    if (!it.hasNext()) {
                        barcode = null;
                        break;
                    }
                    barcode = (Barcode) it.next();
                    if (barcode.getRawValue() != null) {
                        break;
                    }
                }
                if (barcode != null) {
                    text = barcode.getRawValue();
                } else {
                    text = null;
                }
                MainActivity mainActivity = (MainActivity) target;
                if (text != null) {
                    // Found text goes to MainActivity.addFromText. No text shows a toast instead,
                    // and errors from the toast are ignored.
                    mainActivity.addFromText(text);
                } else {
                    try {
                        Toast.makeText(mainActivity, "QR کدی در این عکس پیدا نشد", Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {
                    }
                }
                return unit;
            case 1:
                Iterator it2 = ((List) obj).iterator();
                Barcode scanned;
                while (true) {
                    if (!it2.hasNext()) {
                        scanned = null;
                        break;
                    }
                    scanned = (Barcode) it2.next();
                    if (scanned.getRawValue() != null) {
                        break;
                    }
                }
                if (scanned != null) {
                    text = scanned.getRawValue();
                } else {
                    text = null;
                }
                // Unlike kind 0, finding no text here returns without any feedback, and the
                // activity is not finished.
                if (text != null) {
                    QrScanActivity qrScanActivity = (QrScanActivity) target;
                    // scanDone lets only the first decoded result vibrate, set the result and
                    // finish. Later callbacks arriving before the finish are ignored.
                    if (!qrScanActivity.scanDone) {
                        qrScanActivity.scanDone = true;
                        qrScanActivity.vibrate();
                        // The scanned text is passed in the "text" extra.
                        qrScanActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("text", text));
                        qrScanActivity.finish();
                    }
                }
                return unit;
            case 2:
                // Kind 2 expects obj to be a Boolean and target a Function1 that takes it.
                Boolean flag = (Boolean) obj;
                ((Function1) target).invoke(flag);
                return unit;
            case 3:
                ((VexTileService) target).refreshTile();
                return unit;
            default:
                return unit;
        }
    }

    public ResultLambda(int kind, Object target) {
        // Arity 1 tells the Kotlin Lambda base class this is a one-argument function.
        super(1);
        this.kind = kind;
        this.target = target;
    }
}
