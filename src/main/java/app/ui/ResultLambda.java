package app.ui;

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
        String str;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                Iterator it = list.iterator();
                // The first barcode whose getRawValue() is non-null wins. obj is reset to null when none
                // qualifies.
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it.next();
                    if (((Barcode) obj).getRawValue() != null) {
                        break;
                    }
                }
                Barcode barcode = (Barcode) obj;
                if (barcode != null) {
                    str = barcode.getRawValue();
                } else {
                    str = null;
                }
                MainActivity mainActivity = (MainActivity) target;
                if (str != null) {
                    mainActivity.addFromText(str);
                } else {
                    try {
                        // Toast errors are ignored. Without a result, no text is added.
                        Toast.makeText(mainActivity, "QR کدی در این عکس پیدا نشد", 0).show();
                    } catch (Throwable th) {
                    }
                }
                return unit;
            case 1:
                List list2 = (List) obj;
                Iterator it2 = list2.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it2.next();
                    if (((Barcode) obj).getRawValue() != null) {
                        break;
                    }
                }
                Barcode scanned = (Barcode) obj;
                if (scanned != null) {
                    str = scanned.getRawValue();
                } else {
                    str = null;
                }
                // A frame with no readable code does nothing, so scanning can go on.
                if (str != null) {
                    QrScanActivity qrScanActivity = (QrScanActivity) target;
                    // Guards against later results after the first one, so the activity finishes
                    // only once.
                    if (!qrScanActivity.scanDone) {
                        qrScanActivity.scanDone = true;
                        qrScanActivity.vibrate();
                        // -1 is RESULT_OK. The scanned text is passed in the "text" extra.
                        qrScanActivity.setResult(-1, new Intent().putExtra("text", str));
                        qrScanActivity.finish();
                    }
                }
                return unit;
            case 2:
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
        super(1);
        this.kind = kind;
        this.target = target;
    }
}
