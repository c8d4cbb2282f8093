package coroutine.context;

import functions.FoldOperation;

import runtime.LambdaBase;
import runtime.Preconditions;

public final class ContextFolder extends LambdaBase implements FoldOperation {

    public static final ContextFolder STRING_FOLDER = new ContextFolder(2, 0);
    public static final ContextFolder COMBINE_FOLDER = new ContextFolder(2, 1);

    public final int kind;

    public ContextFolder(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (kind) {
            case 0: {
                String acc = (String) o;
                ContextElement element = (ContextElement) o1;
                Preconditions.checkParameterIsNotNull(acc, "");
                Preconditions.checkParameterIsNotNull(element, "element");
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            }
            default: {
                CoroutineContext context = (CoroutineContext) o;
                ContextElement element = (ContextElement) o1;
                CoroutineContext result = element;
                Preconditions.checkParameterIsNotNull(context, "");
                Preconditions.checkParameterIsNotNull(result, "element");
                CoroutineContext remaining = context.minusKey(element.getKey());
                EmptyContext empty = EmptyContext.INSTANCE;
                if (remaining != empty) {
                    // Keep the interceptor outermost so it is found fastest
                    InterceptorKey key = InterceptorKey.INSTANCE;
                    ContextElement interceptor = remaining.get(key);
                    if (interceptor == null) {
                        result = new CombinedContext(element, remaining);
                    } else {
                        CoroutineContext remainingWithoutInterceptor = remaining.minusKey(key);
                        if (remainingWithoutInterceptor == empty) {
                            result = new CombinedContext(interceptor, result);
                        } else {
                            result = new CombinedContext(interceptor, new CombinedContext(element, remainingWithoutInterceptor));
                        }
                    }
                }
                return result;
            }
        }
    }
}
