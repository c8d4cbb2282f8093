package coroutine.context;

import functions.FoldOperation;

import support.ElementDefaults;

public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ElementDefaults.plus(this, context);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ElementDefaults.minusKey(this, key);
    }

    @Override
    public final Object fold(Object initial, FoldOperation operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement get(ContextKey key) {
        return ElementDefaults.get(this, key);
    }
}
