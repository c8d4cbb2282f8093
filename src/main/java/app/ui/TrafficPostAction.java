package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

/**
 * Four-argument callback whose meaning depends on kind. Kind 0 forwards traffic numbers.
 */
public final class TrafficPostAction extends Lambda implements Function4 {
    public final int kind;
    public final Object target;

    public TrafficPostAction(int kind, Object target) {
        super(4);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object rxRateArg, Object txRateArg, Object rxBytesArg, Object txBytesArg) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // All four arguments must be Numbers: the rates first, then the byte totals.
                // TrafficUpdateTask takes the totals first.
                long rxRate = ((Number) rxRateArg).longValue();
                long txRate = ((Number) txRateArg).longValue();
                long rxBytes = ((Number) rxBytesArg).longValue();
                long txBytes = ((Number) txBytesArg).longValue();
                ((MainActivity) this.target).mainHandler().post(new TrafficUpdateTask(rxBytes, txBytes, (MainActivity) this.target, rxRate, txRate));
                return unit;
        }
        return unit;
    }
}
