/*
 * Turns the server form into a saved server. The fields become a JSON object, and its text is both
 * parsed by ConfigParser.parseProxyLink and stored as the server's raw config through the
 * activity's store. The parsed result supplies the fallback name and the stored protocol. Any
 * failure, whether a parse error or a failed cast, stops before saving and shows as a toast.
 */
package app.ui

import android.widget.EditText
import android.widget.Spinner
import org.json.JSONObject

/**
 * Save action of the server form: builds the server JSON from the form fields, parses it,
 * saves it as a new server, selects it when nothing is selected yet and refreshes the UI.
 * Any failure is shown as a toast.
 */
class ServerFormSubmitTask(
    val protocolSpinner: Spinner,
    val addressField: EditText,
    val portField: EditText,
    val secretField: EditText,
    val networkSpinner: Spinner,
    val securitySpinner: Spinner,
    val nameField: EditText,
    val methodField: EditText,
    val sniField: EditText,
    val hostField: EditText,
    val pathField: EditText,
    val serviceNameField: EditText,
    val fingerprintField: EditText,
    val publicKeyField: EditText,
    val shortIdField: EditText,
    val alpnField: EditText,
    val dialogs: DialogHelper,
) : () -> Unit {
    override fun invoke() {
        try {
            val protocol = protocolSpinner.selectedItem as String
            // The port is stored as trimmed text, not a number. A null spinner selection fails the
            // String cast and lands in the catch.
            val config = JSONObject().put("protocol", protocol).put("address", addressField.text.toString().trim()).put("port", portField.text.toString().trim()).put("secret", secretField.text.toString().trim()).put("network", networkSpinner.selectedItem as String).put("security", securitySpinner.selectedItem as String)
            if (!nameField.text.isBlank()) config.put("name", nameField.text.toString().trim())
            // The method key is written only for the ss protocol, so a filled method field is
            // dropped for other protocols.
            if (protocol == "ss") { if (!methodField.text.isBlank()) config.put("method", methodField.text.toString().trim()) }
            if (!sniField.text.isBlank()) config.put("sni", sniField.text.toString().trim())
            if (!hostField.text.isBlank()) config.put("host", hostField.text.toString().trim())
            if (!pathField.text.isBlank()) config.put("path", pathField.text.toString().trim())
            if (!serviceNameField.text.isBlank()) config.put("serviceName", serviceNameField.text.toString().trim())
            if (!fingerprintField.text.isBlank()) config.put("fp", fingerprintField.text.toString().trim())
            if (!publicKeyField.text.isBlank()) config.put("pbk", publicKeyField.text.toString().trim())
            if (!shortIdField.text.isBlank()) config.put("sid", shortIdField.text.toString().trim())
            if (!alpnField.text.isBlank()) config.put("alpn", alpnField.text.toString().trim())
            // Any security value other than none also gets allowInsecure set to false.
            if (securitySpinner.selectedItem as String != "none") config.put("allowInsecure", false)
            val rebuiltRaw = config.toString()
            val parsed = ConfigParser.parseProxyLink(rebuiltRaw)
            val activity = dialogs.activity
            val store = activity.store
            // An empty name field falls back to the parsed name, then to the protocol in upper
            // case, so vless becomes VLESS.
            val finalName = nameField.text.toString().trim().ifEmpty { parsed.name ?: protocol.uppercase() }
            val added = store.addServer(rebuiltRaw, finalName, parsed.protocol)
            // When addServer returns null, the dialog stays open and no toast is shown.
            if (added != null) {
                // A selectedId of -1 means nothing is selected, so only then does the new server
                // become selected.
                if (store.selectedId == -1) store.setSelectedId(added.id)
                activity.renderAll(); activity.switchTab(1); activity.toast("سرور ذخیره شد"); activity.pingServers(listOf(added.id), true); dialogs.dismissDialog()
            }
        } catch (e: Throwable) { dialogs.activity.toast("خطا: " + (e.message ?: "ورودی نامعتبر")) }
    }
}
