package coroutine.context;

import java.io.Serializable;

import functions.FoldOperation;

import runtime.Preconditions;

public final class EmptyContext implements CoroutineContext, Serializable {

    public static final EmptyContext INSTANCE = new EmptyContext();
    private static final long serialVersionUID = 0L;

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        Preconditions.checkParameterIsNotNull(context, "context");
        return context;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        Preconditions.checkParameterIsNotNull(key, "key");
        return this;
    }

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        Preconditions.checkParameterIsNotNull(key, "key");
        return null;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
