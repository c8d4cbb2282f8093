package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

/**
 * Four-argument callback whose meaning depends on kind. Kind 0 forwards traffic numbers.
 */
public final class QueryOrPostAction extends Lambda implements Function4 {
    public final int kind;
    public final Object target;

    public QueryOrPostAction(int i, Object obj) {
        super(4);
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // All four arguments must be Numbers. They reach TrafficUpdateTask reordered as
                // (third, fourth, activity, first, second).
                long first = ((Number) obj).longValue();
                long second = ((Number) obj2).longValue();
                long third = ((Number) obj3).longValue();
                long fourth = ((Number) obj4).longValue();
                ((MainActivity) this.target).mainHandler().post(new TrafficUpdateTask(third, fourth, (MainActivity) this.target, first, second));
                return unit;
        }
        return unit;
    }
}
