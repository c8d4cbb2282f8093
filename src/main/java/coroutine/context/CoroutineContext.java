package coroutine.context;

import functions.FoldOperation;

public interface CoroutineContext {
    CoroutineContext plus(CoroutineContext context);

    CoroutineContext minusKey(ContextKey key);

    Object fold(Object initial, FoldOperation operation);

    ContextElement get(ContextKey key);
}
