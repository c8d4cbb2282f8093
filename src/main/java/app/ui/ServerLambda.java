/*
 * Shared one-argument functions keyed by kind: URL-encoding a map entry, three Server selectors
 * used as sort keys, and formatting a number's low byte as hex. Each public constant is a single
 * instance built in the static block. HEX_BYTE and HEX_BYTE_ALT both fall to the same default
 * branch.
 */
package app.ui;

import com.jalveno.client.Server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ServerLambda extends Lambda implements Function1 {
    public static final ServerLambda ENCODE_PAIR;
    public static final ServerLambda HEX_BYTE;
    public static final ServerLambda HEX_BYTE_ALT;
    public static final ServerLambda NAME_OF;
    public static final ServerLambda PING_STATUS;
    public static final ServerLambda PING_VALUE;
    public final int kind;

    static {
        ENCODE_PAIR = new ServerLambda(1, 0);
        PING_STATUS = new ServerLambda(1, 1);
        PING_VALUE = new ServerLambda(1, 2);
        NAME_OF = new ServerLambda(1, 3);
        HEX_BYTE = new ServerLambda(1, 4);
        HEX_BYTE_ALT = new ServerLambda(1, 5);
    }

    public ServerLambda(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                try {
                    String key = URLEncoder.encode((String) entry.getKey(), "UTF-8");
                    String value = URLEncoder.encode((String) entry.getValue(), "UTF-8");
                    // Key and value are each URL-encoded as UTF-8 and joined with '='. A key "a b"
                    // with value "x&y" becomes a+b=x%26y.
                    return key + "=" + value;
                } catch (UnsupportedEncodingException e) {
                    throw sneakyThrow(e);
                }
            case 1:
                // Gives 0 for a measured ping and 1 for a negative one, so ascending order puts
                // reachable servers first.
                return ((Server) obj).getPing() >= 0 ? 0 : 1;
            case 2:
                Server server = (Server) obj;
                // Negative pings map to 0 because PING_STATUS already separates them.
                return server.getPing() >= 0 ? Integer.valueOf(server.getPing()) : 0;
            case 3:
                return ((Server) obj).getName();
            default:
                // Only the low 8 bits are kept and printed unsigned as two lowercase hex digits.
                // 255 and -1 both give ff, and 10 gives 0a.
                Object format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
                return format;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
