package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Six-argument builder for the two PIN keypads. kind comes from the constructor used, and owner,
 * onSubmit and onCancel change type with it. kind 0 takes a StringBuilder and a two-argument
 * submit; kind 1 takes a MainActivity and two no-arg callbacks.
 */
public final  class PinDialogBuilder extends Lambda implements Function6 {

    public final Function onSubmit;

    public final Function0 onCancel;

    public final Object owner;

    public final int kind;

    public PinDialogBuilder(MainActivity activity, Function0 onCancel, Function0 onSubmit) {
        super(6);
        this.kind = 1;
        this.owner = activity;
        this.onCancel = onCancel;
        this.onSubmit = onSubmit;
    }

    /**
     * Redraws only the dots. showCount also sets the digit count text.
     */
    public static void refreshCounter(LinearLayout container, Ref.ObjectRef pin, ThemePalette p) {
        LockScreen.updateProgressDots(container, ((String) pin.element).length(), p, false, false);
    }

    public static void showCount(LinearLayout container, Ref.ObjectRef pin, ThemePalette p, TextView counter) {
        int len = ((String) pin.element).length();

        LockScreen.updateProgressDots(container, len, p, false, false);
        counter.setText(len + " \u0631\u0642\u0645");
        counter.setTextColor(p.textPrimary);
    }

    // kind 0 builds the "set PIN" keypad, kind 1 the "enter PIN" keypad
    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        switch (kind) {
            case 0:
                Context ctx = (Context) p1;
                ThemePalette p = (ThemePalette) p2;
                LinearLayout keypad = (LinearLayout) p3;
                LinearLayout dots = (LinearLayout) p4;
                TextView msg = (TextView) p5;
                TextView counter = (TextView) p6;

                Intrinsics.checkNotNullParameter(ctx, "ctx");

                // These are new for each build and shared by all key callbacks of this keypad, so
                // digit, delete, clear and confirm act on one PIN and one pass state.
                Ref.ObjectRef pin = new Ref.ObjectRef();
                pin.element = "";
                Ref.IntRef setStep = new Ref.IntRef();
                Ref.BooleanRef finished = new Ref.BooleanRef();

                // Keys are passed in the order digit, delete last, clear, confirm. The two
                // PinEditAction kinds 0 and 1 match that order.
                LockScreen.addKeypad(ctx, p, keypad, 
                        new DigitKeyListener(pin, finished, dots, p, counter), 
                        new PinEditAction(pin, dots, p, counter, 0),
                        new PinEditAction(pin, dots, p, counter, 1), 
                        new PinConfirmAction(finished, pin, msg, p, dots, setStep, (StringBuilder) owner, counter, (Function2) onSubmit));

                TextView cancel = new TextView(ctx);
                cancel.setText("\u0627\u0646\u0635\u0631\u0627\u0641 \u0627\u0632 \u06af\u0630\u0627\u0634\u062a\u0646 \u0631\u0645\u0632");
                cancel.setTextSize(13.0f);
                cancel.setTypeface(ProxyUtils.loadSecondaryTypeface(ctx));
                cancel.setTextColor(p.textPrimary);
                cancel.setGravity(17);
                // 16 dp of top padding converted by density. For example, density 2.0 gives 32 px.
                cancel.setPadding(0, (int) (16 * ctx.getResources().getDisplayMetrics().density), 0, 0);
                cancel.setOnClickListener(new ActionClickListener(onCancel, 1));

                // -2 is WRAP_CONTENT both ways, and gravity 1 centres the link horizontally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                lp.gravity = 1;
                keypad.addView(cancel, lp);
                break;
            default:
                Context c2 = (Context) p1;
                ThemePalette p7 = (ThemePalette) p2;
                LinearLayout kp2 = (LinearLayout) p3;
                LinearLayout dp2 = (LinearLayout) p4;
                TextView ms2 = (TextView) p5;
                TextView st2 = (TextView) p6;

                Intrinsics.checkNotNullParameter(c2, "ctx");

                Ref.ObjectRef pin2 = new Ref.ObjectRef();
                pin2.element = "";
                Ref.BooleanRef f2 = new Ref.BooleanRef();
                // Only this keypad gets a BackoffTimer and a main-thread Handler, which go to the
                // digit and submit actions. x1 starts empty and is passed only to
                // SaveOrUnlockAction.
                BackoffTimer timer = new BackoffTimer();
                Handler h = new Handler(Looper.getMainLooper());
                Ref.ObjectRef x1 = new Ref.ObjectRef();

                LockScreen.addKeypad(c2, p7, kp2, 
                        new DigitKeyListener(timer, pin2, f2, dp2, p7), 
                        new PinClearAction(pin2, dp2, p7, 0),
                        new PinClearAction(pin2, dp2, p7, 1), 
                        new SaveOrUnlockAction(pin2, f2, timer, dp2, p7, (MainActivity) owner, ms2, x1, h, (Function0) onCancel, 1));

                TextView cc = new TextView(c2);
                cc.setText("\u0627\u0646\u0635\u0631\u0627\u0641");
                cc.setTextSize(13.0f);
                cc.setTypeface(ProxyUtils.loadSecondaryTypeface(c2));
                cc.setTextColor(p7.textPrimary);
                cc.setGravity(17);
                cc.setPadding(0, (int) (16 * c2.getResources().getDisplayMetrics().density), 0, 0);
                // In this kind onSubmit must be a Function0, because it is cast here for the
                // link's click.
                cc.setOnClickListener(new ActionClickListener((Function0) onSubmit, 2));

                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
                lp2.gravity = 1;
                kp2.addView(cc, lp2);
                break;
        }
        return Unit.INSTANCE;
    }

    public PinDialogBuilder(StringBuilder pinBuffer, Function2 onSubmit, Function0 onCancel) {
        super(6);
        this.kind = 0;
        this.owner = pinBuffer;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
    }
}
