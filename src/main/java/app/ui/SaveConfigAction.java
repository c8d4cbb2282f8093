/*
 * Kotlin Function0 that copies trimmed text from the edit dialog's fields into a ProxyConfig,
 * rebuilds its share string as JSON or as a URI, and stores it over the edited server by id. On
 * success it re-renders the activity, shows a toast and pings only that server. Any Throwable
 * along the way, including a failed rebuild, ends in an error toast built from its message, and
 * invoke always returns Unit.
 */
package app.ui;

import android.widget.EditText;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class SaveConfigAction extends Lambda implements Function0 {
    public final ProxyConfig config;
    public final EditText nameInput;
    public final EditText addressInput;
    public final EditText portInput;
    public final EditText credentialInput;
    public final EditText methodInput;
    public final EditText networkInput;
    public final EditText securityInput;
    public final EditText sniInput;
    public final EditText hostInput;
    public final EditText pathInput;
    public final EditText serviceNameInput;
    public final EditText fingerprintInput;
    public final EditText publicKeyInput;
    public final EditText shortIdInput;
    public final EditText alpnInput;
    public final DialogHelper editor;
    public final Server server;

    public SaveConfigAction(ProxyConfig config, EditText nameInput, EditText addressInput, EditText portInput, EditText credentialInput, EditText methodInput, EditText networkInput, EditText securityInput, EditText sniInput, EditText hostInput, EditText pathInput, EditText serviceNameInput, EditText fingerprintInput, EditText publicKeyInput, EditText shortIdInput, EditText alpnInput, DialogHelper editor, Server server) {
        // Kotlin's Lambda base takes the arity, which is 0 for Function0.
        super(0);
        this.config = config;
        this.nameInput = nameInput;
        this.addressInput = addressInput;
        this.portInput = portInput;
        this.credentialInput = credentialInput;
        this.methodInput = methodInput;
        this.networkInput = networkInput;
        this.securityInput = securityInput;
        this.sniInput = sniInput;
        this.hostInput = hostInput;
        this.pathInput = pathInput;
        this.serviceNameInput = serviceNameInput;
        this.fingerprintInput = fingerprintInput;
        this.publicKeyInput = publicKeyInput;
        this.shortIdInput = shortIdInput;
        this.alpnInput = alpnInput;
        this.editor = editor;
        this.server = server;
    }

    @Override
    public final Object invoke() {
        try {
            // The protocol decides which fields are copied. Every protocol gets name, address,
            // port and credential; "ss" adds method, and transport-capable protocols get the whole
            // transport set. For tuic and hysteria2 it copies sni, and for tuic also alpn. Fields
            // not copied keep their earlier values in config.
            String type = this.config.protocol;
            this.config.name = StringsKt.trim(this.nameInput.getText().toString()).toString();
            this.config.address = StringsKt.trim(this.addressInput.getText().toString()).toString();
            // The port is stored as trimmed text; nothing here parses or range-checks it.
            this.config.port = StringsKt.trim(this.portInput.getText().toString()).toString();
            this.config.credential = StringsKt.trim(this.credentialInput.getText().toString()).toString();
            if (Objects.equals(type, "ss")) {
                this.config.method = StringsKt.trim(this.methodInput.getText().toString()).toString();
            }
            if (this.config.supportsTransport()) {
                this.config.network = StringsKt.trim(this.networkInput.getText().toString()).toString();
                this.config.security = StringsKt.trim(this.securityInput.getText().toString()).toString();
                this.config.sni = StringsKt.trim(this.sniInput.getText().toString()).toString();
                this.config.host = StringsKt.trim(this.hostInput.getText().toString()).toString();
                this.config.path = StringsKt.trim(this.pathInput.getText().toString()).toString();
                this.config.serviceName = StringsKt.trim(this.serviceNameInput.getText().toString()).toString();
                this.config.fingerprint = StringsKt.trim(this.fingerprintInput.getText().toString()).toString();
                this.config.publicKey = StringsKt.trim(this.publicKeyInput.getText().toString()).toString();
                this.config.shortId = StringsKt.trim(this.shortIdInput.getText().toString()).toString();
                this.config.alpn = StringsKt.trim(this.alpnInput.getText().toString()).toString();
            } else if (Objects.equals(type, "tuic") || Objects.equals(type, "hysteria2")) {
                this.config.sni = StringsKt.trim(this.sniInput.getText().toString()).toString();
                if (Objects.equals(type, "tuic")) {
                    this.config.alpn = StringsKt.trim(this.alpnInput.getText().toString()).toString();
                }
            }
            String uri;
            // A thrown build error is turned into null here, so a throw and a null return both
            // lead to the same exception below.
            try {
                if (Objects.equals(this.config.format, "json")) {
                    uri = ProxyUtils.buildJson(this.config);
                } else {
                    uri = ProxyUtils.buildUri(this.config);
                }
            } catch (Throwable ignored) {
                uri = null;
            }
            if (uri == null) {
                // This exception is caught by the outer catch, which shows its message in the
                // toast.
                throw new IllegalArgumentException("بازسازی کانفیگ ناموفق بود");
            }
            MainActivity mainActivity = this.editor.activity;
            // updateServer receives the new name, the rebuilt string and the existing server id; a
            // false result gets its own failure toast and skips rendering and pinging.
            boolean updated = mainActivity.getStore().updateServer(this.config.name, uri, this.server.getId());
            if (updated) {
                mainActivity.renderAll();
                mainActivity.toast("کانفیگ ذخیره شد");
                mainActivity.pingServers(CollectionsKt.listOf(this.server.getId()), true);
            } else {
                mainActivity.toast("ذخیره ناموفق بود (کانفیگ نامعتبر یا تکراری)");
            }
        } catch (Throwable error) {
            // A Throwable with no message falls back to fixed text after the same prefix.
            MainActivity mainActivity = this.editor.activity;
            String message = error.getMessage();
            mainActivity.toast("خطا: " + (message == null ? "ورودی نامعتبر" : message));
        }
        return Unit.INSTANCE;
    }
}
