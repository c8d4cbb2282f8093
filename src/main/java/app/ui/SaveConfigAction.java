package app.ui;

import android.widget.EditText;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Save handler for the config editor dialog. It copies the trimmed field texts into config,
 * rebuilds its link and stores it under the server's id. Every failure ends as a toast and never
 * as an exception out of invoke.
 */
public final class SaveConfigAction extends Lambda implements Function0 {
    public final ProxyConfig config;
    public final EditText nameInput;
    public final EditText hostInput;
    public final EditText portInput;
    public final EditText pathInput;
    public final EditText methodInput;
    public final EditText userInput;
    public final EditText passInput;
    public final EditText tokenInput;
    public final EditText sniInput;
    public final EditText alpnInput;
    public final EditText obfsInput;
    public final EditText obfsPassInput;
    public final EditText uuidInput;
    public final EditText flowInput;
    public final EditText secretInput;
    public final DialogHelper editor;
    public final Server server;

    public SaveConfigAction(ProxyConfig config, EditText nameInput, EditText hostInput, EditText portInput, EditText pathInput, EditText methodInput, EditText userInput, EditText passInput, EditText tokenInput, EditText sniInput, EditText alpnInput, EditText pathInput2, EditText hostInput2, EditText portInput2, EditText pathInput3, EditText methodInput2, DialogHelper editor, Server server) {
        // Arity 0 matches Function0.
        super(0);
        this.config = config;
        this.nameInput = nameInput;
        this.hostInput = hostInput;
        this.portInput = portInput;
        this.pathInput = pathInput;
        this.methodInput = methodInput;
        this.userInput = userInput;
        this.passInput = passInput;
        this.tokenInput = tokenInput;
        this.sniInput = sniInput;
        this.alpnInput = alpnInput;
        // Arguments bind by position, whatever the parameter names say. The twelfth to sixteenth
        // go to the obfs, obfs password, uuid, flow and secret inputs.
        this.obfsInput = pathInput2;
        this.obfsPassInput = hostInput2;
        this.uuidInput = portInput2;
        this.flowInput = pathInput3;
        this.secretInput = methodInput2;
        this.editor = editor;
        this.server = server;
    }

    @Override
    public final Object invoke() {
        try {
            String type = this.config.protocol;
            this.config.name = StringsKt.trim(this.nameInput.getText().toString()).toString();
            this.config.address = StringsKt.trim(this.hostInput.getText().toString()).toString();
            this.config.port = StringsKt.trim(this.portInput.getText().toString()).toString();
            this.config.credential = StringsKt.trim(this.pathInput.getText().toString()).toString();
            // The method field is read only for "ss". Other types keep whatever method the config
            // already had.
            if (Intrinsics.areEqual(type, "ss")) {
                this.config.method = StringsKt.trim(this.methodInput.getText().toString()).toString();
            }
            if (this.config.supportsTransport()) {
                this.config.network = StringsKt.trim(this.userInput.getText().toString()).toString();
                this.config.security = StringsKt.trim(this.passInput.getText().toString()).toString();
                this.config.sni = StringsKt.trim(this.tokenInput.getText().toString()).toString();
                this.config.host = StringsKt.trim(this.sniInput.getText().toString()).toString();
                this.config.path = StringsKt.trim(this.alpnInput.getText().toString()).toString();
                this.config.serviceName = StringsKt.trim(this.obfsInput.getText().toString()).toString();
                this.config.fingerprint = StringsKt.trim(this.obfsPassInput.getText().toString()).toString();
                this.config.publicKey = StringsKt.trim(this.uuidInput.getText().toString()).toString();
                this.config.shortId = StringsKt.trim(this.flowInput.getText().toString()).toString();
                this.config.alpn = StringsKt.trim(this.secretInput.getText().toString()).toString();
            } else if (Intrinsics.areEqual(type, "tuic") || Intrinsics.areEqual(type, "hysteria2")) {
                this.config.sni = StringsKt.trim(this.tokenInput.getText().toString()).toString();
                if (Intrinsics.areEqual(type, "tuic")) {
                    this.config.alpn = StringsKt.trim(this.secretInput.getText().toString()).toString();
                }
            }
            String uri;
            // Any builder failure collapses to null, so the user sees one rebuild error instead of
            // the builder's own message.
            try {
                if (Intrinsics.areEqual(this.config.format, "json")) {
                    uri = ProxyUtils.buildJson(this.config);
                } else {
                    uri = ProxyUtils.buildUri(this.config);
                }
            } catch (Throwable th) {
                uri = null;
            }
            if (uri == null) {
                // The outer catch turns this message into the toast.
                throw new IllegalArgumentException("بازسازی کانفیگ ناموفق بود");
            }
            MainActivity mainActivity = this.editor.activity;
            // This is false when the store rejects the entry. The failure toast then covers both
            // an invalid and a duplicate config.
            boolean updated = mainActivity.getStore().updateServer(this.config.name, uri, this.server.getId());
            if (updated) {
                mainActivity.renderAll();
                mainActivity.toast("کانفیگ ذخیره شد");
                // Only the saved server is pinged again, not the whole list.
                mainActivity.pingServers(CollectionsKt.listOf(this.server.getId()), true);
            } else {
                mainActivity.toast("ذخیره ناموفق بود (کانفیگ نامعتبر یا تکراری)");
            }
        } catch (Throwable th2) {
            MainActivity mainActivity = this.editor.activity;
            String message = th2.getMessage();
            // A throwable without a message gets a fixed fallback text.
            mainActivity.toast("خطا: " + (message == null ? "ورودی نامعتبر" : message));
        }
        return Unit.INSTANCE;
    }
}
