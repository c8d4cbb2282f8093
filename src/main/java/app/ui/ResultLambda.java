package app.ui;

import android.content.Intent;
import android.widget.Toast;

import com.jalveno.client.MainActivity;
import com.jalveno.client.QrScanActivity;
import com.jalveno.client.VexTileService;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;

public final class ResultLambda extends Lambda implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * Kind 4 with target c.g_2.J. It ignores the invoke argument.
     */
    public ResultLambda() {
        super(1);
        this.kind = 4;
        this.target = c.g_2.J;
    }

    @Override
    public final Object invoke(Object obj) {
        String str;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                Iterator it = list.iterator();
                // The first barcode whose u() is non-null wins. obj is reset to null when none
                // qualifies.
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it.next();
                    if (((P1.a_2) obj).a.u() != null) {
                        break;
                    }
                }
                P1.a_2 barcode = (P1.a_2) obj;
                if (barcode != null) {
                    str = barcode.a.u();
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
                    if (((P1.a_2) obj).a.u() != null) {
                        break;
                    }
                }
                P1.a_2 scanned = (P1.a_2) obj;
                if (scanned != null) {
                    str = scanned.a.u();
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
                        QrScanActivity._access$vibrate(qrScanActivity);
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
            case 4:
                // Returns the target's own result, not Unit.
                return ((Function0) target).invoke();
            case 5:
                IntRange range = (IntRange) obj;
                CharSequence charSequence = (CharSequence) target;
                // IntRange's last index is inclusive, hence the +1. For example, 2..4 of "abcdef"
                // gives "cde".
                return charSequence.subSequence(range.getFirst(), range.getLast() + 1).toString();
            case 6:
                ((t2.e_2) (t2.d_2) target).l(unit);
                return unit;
            default:
                Throwable error = (Throwable) obj;
                z0.l_2 job = (z0.l_2) target;
                if (error != null) {
                    // A cancellation cancels job.I. Any other error passes its cause, or itself
                    // when it has no cause, to job.I.k.
                    if (!(error instanceof CancellationException)) {
                        K0.k_2 future = job.I;
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            error = cause;
                        }
                        future.k(error);
                    } else {
                        job.I.cancel(true);
                    }
                } else if (!job.I.isDone()) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                }
                return unit;
        }
    }

    public ResultLambda(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }
}
