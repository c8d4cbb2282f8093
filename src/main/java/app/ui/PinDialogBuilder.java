/*
 * Builds one of two PIN keypads in a given root layout. It is called with a context, a palette,
 * the root, a dots row, a message view and a sixth text view. Each call creates fresh shared refs
 * (the entry string, a done flag, and either a pass counter or a backoff timer), and the digit,
 * backspace, clear and confirm actions all capture them, so they edit one PIN.
 * LockScreen.addKeypad attaches those four actions, and a centred cancel link is then added below.
 * The static helpers refreshCounter and showCount are how the actions redraw after each edit.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveno.client.MainActivity;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final  class PinDialogBuilder extends Lambda implements Function6 {

    /**
     * In kind 0 invoke casts this to Function2 and hands it to the confirm action. In kind 1 it is
     * cast to Function0 and used by the cancel link.
     */
    public final Function onSubmit;

    /**
     * In kind 0 this is the cancel link callback. In kind 1 it goes to SaveOrUnlockAction.
     */
    public final Function0 onCancel;

    /**
     * This is the StringBuilder that receives the confirmed PIN in kind 0, or the activity in kind
     * 1. invoke casts it according to kind.
     */
    public final Object owner;

    /**
     * Only the constructors set this: 0 for the set-PIN keypad and 1 for the enter-PIN keypad.
     * invoke treats any non-zero value as 1.
     */
    public final int kind;

    /**
     * In kind 1 the field onCancel holds the callback for a correct PIN and the field onSubmit holds
     * the cancel callback.
     */
    public PinDialogBuilder(MainActivity activity, Function0 onCorrect, Function0 onCancel) {
        super(6);
        this.kind = 1;
        this.owner = activity;
        this.onCancel = onCorrect;
        this.onSubmit = onCancel;
    }

    /**
     * Redraws only the dots for the current entry length. The enter-PIN actions use it because
     * that keypad has no counter text.
     */
    public static void refreshCounter(LinearLayout container, Ref.ObjectRef pin, ThemePalette p) {
        LockScreen.updateProgressDots(container, ((String) pin.element).length(), p, false, false);
    }

    /**
     * It also writes the length into the counter and sets the counter's colour to textPrimary. The
     * next edit after a mismatch therefore clears the danger colour.
     */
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
                LinearLayout root = (LinearLayout) p3;
                LinearLayout dots = (LinearLayout) p4;
                TextView msg = (TextView) p5;
                TextView counter = (TextView) p6;

                // These refs are new on every call, so each keypad built has its own entry. The
                // four actions share these same objects.
                Ref.ObjectRef pin = new Ref.ObjectRef();
                pin.element = "";
                // The pass starts at 0, the first pass. finished starts false, so the keypad
                // accepts presses.
                Ref.IntRef setStep = new Ref.IntRef();
                Ref.BooleanRef finished = new Ref.BooleanRef();

                // Both PinEditAction instances get the same counter view as the digit listener, so
                // the count shown stays in step. The cast of owner to StringBuilder holds only
                // when the kind-0 constructor was used.
                LockScreen.addKeypad(ctx, p, root, 
                        new DigitKeyListener(pin, finished, dots, p, counter), 
                        new PinEditAction(pin, dots, p, counter, 0),
                        new PinEditAction(pin, dots, p, counter, 1), 
                        new PinConfirmAction(finished, pin, msg, p, dots, setStep, (StringBuilder) owner, counter, (Function2) onSubmit));

                TextView cancel = new TextView(ctx);
                cancel.setText("\u0627\u0646\u0635\u0631\u0627\u0641 \u0627\u0632 \u06af\u0630\u0627\u0634\u062a\u0646 \u0631\u0645\u0632");
                cancel.setTextSize(13.0f);
                cancel.setTypeface(ProxyUtils.loadSecondaryTypeface(ctx));
                cancel.setTextColor(p.textPrimary);
                cancel.setGravity(Gravity.CENTER);
                // The 16 dp top padding is converted with the display density and truncated. At
                // density 2.0 it is 32 px.
                cancel.setPadding(0, (int) (16 * ctx.getResources().getDisplayMetrics().density), 0, 0);
                cancel.setOnClickListener(new ActionClickListener(onCancel, 1));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                root.addView(cancel, lp);
                break;
            default:
                Context context = (Context) p1;
                ThemePalette palette = (ThemePalette) p2;
                LinearLayout screen = (LinearLayout) p3;
                LinearLayout dotsRow = (LinearLayout) p4;
                TextView message = (TextView) p5;
                TextView hint = (TextView) p6;

                // Unlike kind 0, there is no counter view or pass ref here. The entry and the
                // accepted flag are shared by the digit, clear and submit actions.
                Ref.ObjectRef entered = new Ref.ObjectRef();
                entered.element = "";
                Ref.BooleanRef accepted = new Ref.BooleanRef();
                // Only this keypad gets a BackoffTimer and a main-thread Handler, which go to the
                // digit and submit actions. countdownSlot starts empty and is passed only to
                // SaveOrUnlockAction.
                BackoffTimer timer = new BackoffTimer();
                Handler handler = new Handler(Looper.getMainLooper());
                Ref.ObjectRef countdownSlot = new Ref.ObjectRef();

                // The two PinClearAction instances differ only in kind: 0 is backspace and 1 is
                // clear. Both redraw just the dots.
                LockScreen.addKeypad(context, palette, screen, 
                        new DigitKeyListener(timer, entered, accepted, dotsRow, palette), 
                        new PinClearAction(entered, dotsRow, palette, 0),
                        new PinClearAction(entered, dotsRow, palette, 1), 
                        new SaveOrUnlockAction(entered, accepted, timer, dotsRow, palette, (MainActivity) owner, message, countdownSlot, handler, (Function0) onCancel, 1));

                TextView cancelLink = new TextView(context);
                cancelLink.setText("\u0627\u0646\u0635\u0631\u0627\u0641");
                cancelLink.setTextSize(13.0f);
                cancelLink.setTypeface(ProxyUtils.loadSecondaryTypeface(context));
                cancelLink.setTextColor(palette.textPrimary);
                cancelLink.setGravity(Gravity.CENTER);
                cancelLink.setPadding(0, (int) (16 * context.getResources().getDisplayMetrics().density), 0, 0);
                // The selector passed to ActionClickListener here is 2, where kind 0 passes 1.
                cancelLink.setOnClickListener(new ActionClickListener((Function0) onSubmit, 2));

                LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linkParams.gravity = Gravity.CENTER_HORIZONTAL;
                screen.addView(cancelLink, linkParams);
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * The set-PIN variant. The confirmed PIN is written into pinBuffer and then passed to onSubmit
     * through the confirm action.
     */
    public PinDialogBuilder(StringBuilder pinBuffer, Function2 onSubmit, Function0 onCancel) {
        super(6);
        this.kind = 0;
        this.owner = pinBuffer;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
    }
}
