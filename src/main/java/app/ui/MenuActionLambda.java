/*
 * Zero-argument menu callback whose kind picks one action on the DialogHelper's activity. Kinds 0
 * to 3 hand straight off to pasteFromClipboard, startQrScan, startQrGallery and pickFile. Kind 4
 * builds a manual server form, kind 5 a WireGuard form, and any other kind a subscription URL
 * form. Each form is shown through showDialog with a confirm object that holds the form's views,
 * so it can work with whatever the user has entered when confirm is pressed. Every branch returns
 * Unit.
 */
package app.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MenuActionLambda extends Lambda implements Function0 {
    /**
     * Values 0 to 5 have their own branch. Anything else, negative values included, opens the
     * subscription dialog.
     */
    public final int kind;
    public final DialogHelper dialogHelper;

    public MenuActionLambda(DialogHelper dialogHelper, int kind) {
        super(0);
        this.kind = kind;
        this.dialogHelper = dialogHelper;
    }

    @Override
    public final Object invoke() {
        DialogHelper dialogHelper = this.dialogHelper;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // The first four kinds only delegate; no dialog is built here.
                dialogHelper.activity.pasteFromClipboard();
                return unit;
            case 1:
                dialogHelper.activity.startQrScan();
                return unit;
            case 2:
                dialogHelper.activity.startQrGallery();
                return unit;
            case 3:
                dialogHelper.activity.pickFile();
                return unit;
            // Every input created here is also passed to ServerFormSubmitTask. Any new field
            // needs both a view and a place in that constructor.
            case 4: {
                MainActivity context = dialogHelper.activity;
                // The layout is set to right-to-left so labels and inputs align from the right.
                // The subscription form below does the same, while kind 5 takes its layout from
                // LockScreen.createVerticalLayout.
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                layout.addView(dialogHelper.createLabel("نوع پروتکل"));
                Spinner protocolSpinner = new Spinner(context);
                // The spinners are passed as views, not as their current selection, so the
                // selection can be read when save is pressed.
                protocolSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                        new String[]{"vless", "vmess", "trojan", "ss", "hysteria2", "tuic"}));
                layout.addView(protocolSpinner);
                EditText nameInput = DialogHelper.createInput(dialogHelper, "نام (اختیاری)", "نام نمایشی", false, false, 12);
                EditText serverInput = DialogHelper.createInput(dialogHelper, "آدرس سرور", "مثلاً example.com یا 1.2.3.4", false, false, 12);
                // Only the port input here passes true as the fifth argument and 4 as the last,
                // the same pair the WireGuard port and MTU inputs use below.
                EditText portInput = DialogHelper.createInput(dialogHelper, "پورت", "443", false, true, 4);
                EditText secretInput = DialogHelper.createInput(dialogHelper, "UUID / رمز", "uuid برای vless/vmess، رمز برای بقیه", false, false, 12);
                EditText methodInput = DialogHelper.createInput(dialogHelper, "روش SS (فقط ss)", "مثل aes-256-gcm", false, false, 12);
                layout.addView(dialogHelper.createLabel("نام نمایشی"));
                layout.addView(nameInput);
                layout.addView(dialogHelper.createLabel("آدرس سرور *"));
                layout.addView(serverInput);
                layout.addView(dialogHelper.createLabel("پورت *"));
                layout.addView(portInput);
                layout.addView(dialogHelper.createLabel("UUID / رمز *"));
                layout.addView(secretInput);
                layout.addView(dialogHelper.createLabel("روش رمزنگاری (فقط SS)"));
                layout.addView(methodInput);
                layout.addView(dialogHelper.createLabel("شبکه (transport)"));
                Spinner transportSpinner = new Spinner(context);
                transportSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                        new String[]{"tcp", "ws", "grpc", "httpupgrade", "http", "quic"}));
                layout.addView(transportSpinner);
                layout.addView(dialogHelper.createLabel("امنیت"));
                Spinner securitySpinner = new Spinner(context);
                securitySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                        new String[]{"none", "tls", "reality"}));
                layout.addView(securitySpinner);
                EditText sniInput = DialogHelper.createInput(dialogHelper, "SNI / Host TLS", "دامنه‌ی SNI", false, false, 12);
                EditText hostInput = DialogHelper.createInput(dialogHelper, "Host (برای ws/http)", "هدر Host", false, false, 12);
                EditText pathInput = DialogHelper.createInput(dialogHelper, "Path (برای ws/http)", "/", false, false, 12);
                EditText serviceNameInput = DialogHelper.createInput(dialogHelper, "serviceName (برای grpc)", "نام سرویس gRPC", false, false, 12);
                EditText fingerprintInput = DialogHelper.createInput(dialogHelper, "fingerprint", "chrome / firefox / ...", false, false, 12);
                EditText publicKeyInput = DialogHelper.createInput(dialogHelper, "Reality publicKey (pbk)", "کلید عمومی Reality", false, false, 12);
                EditText shortIdInput = DialogHelper.createInput(dialogHelper, "Reality shortId (sid)", "شناسه‌ی کوتاه Reality", false, false, 12);
                EditText alpnInput = DialogHelper.createInput(dialogHelper, "alpn", "مثلاً h2,http/1.1", false, false, 12);
                // The array order fixes the on-screen order of the optional fields, all placed
                // after the security spinner.
                EditText[] optionalInputs = {sniInput, hostInput, pathInput, serviceNameInput, fingerprintInput, publicKeyInput, shortIdInput, alpnInput};
                // each optional field is labelled with its own hint
                for (EditText input : optionalInputs) {
                    CharSequence hint = input.getHint();
                    // An input without a hint gets an empty label rather than none, which keeps
                    // labels and inputs paired.
                    String hintText = hint != null ? hint.toString() : "";
                    layout.addView(dialogHelper.createLabel(hintText));
                    layout.addView(input);
                }
                // ServerFormSubmitTask takes its arguments by position: protocol, server, port,
                // secret, transport, security, name and method, then the eight optional inputs in
                // the same order as optionalInputs, with the helper last. Swapping two EditTexts
                // or two Spinners still compiles but sends values to the wrong fields.
                dialogHelper.showDialog("افزودن دستی", dialogHelper.wrapInScroll(layout, true), "ذخیره",
                        new ServerFormSubmitTask(protocolSpinner, serverInput, portInput, secretInput, transportSpinner,
                                securitySpinner, nameInput, methodInput, sniInput, hostInput, pathInput, serviceNameInput,
                                fingerprintInput, publicKeyInput, shortIdInput, alpnInput, dialogHelper),
                        "انصراف");
                // Returning right after showDialog means saving happens only later, through
                // ServerFormSubmitTask.
                return unit;
            }
            case 5: {
                MainActivity context = dialogHelper.activity;
                // Unlike kind 4, this layout comes from LockScreen.createVerticalLayout, and no
                // direction is set here.
                LinearLayout layout = LockScreen.createVerticalLayout(context);
                EditText nameInput = DialogHelper.createInput(dialogHelper, "نام", "نام نمایشی", false, false, 8);
                EditText privateKeyInput = DialogHelper.createInput(dialogHelper, "PrivateKey", "کلید خصوصی", false, false, 12);
                EditText publicKeyInput = DialogHelper.createInput(dialogHelper, "PublicKey (Peer)", "کلید عمومی همتا", false, false, 12);
                // Only this input passes null as the third argument.
                EditText presharedKeyInput = DialogHelper.createInput(dialogHelper, "PresharedKey (اختیاری)", null, false, false, 14);
                EditText endpointInput = DialogHelper.createInput(dialogHelper, "Endpoint آدرس", "مثلاً engage.cloudflareclient.com", false, false, 12);
                EditText portInput = DialogHelper.createInput(dialogHelper, "Endpoint پورت", "51820", false, true, 4);
                // The addresses input is the only WireGuard field passing true as the fourth
                // argument, as the subscription URL input also does.
                EditText addressesInput = DialogHelper.createInput(dialogHelper, "Address ها", "10.2.0.2/32", true, false, 8);
                EditText mtuInput = DialogHelper.createInput(dialogHelper, "MTU (اختیاری)", "1408", false, true, 4);
                EditText reservedInput = DialogHelper.createInput(dialogHelper, "Reserved (اختیاری)", "1,2,3", false, false, 12);
                // Labels and inputs are added in pairs, so each label sits directly above its
                // input, and the paste button goes last.
                layout.addView(dialogHelper.createLabel("نام نمایشی"));
                layout.addView(nameInput);
                layout.addView(dialogHelper.createLabel("PrivateKey *"));
                layout.addView(privateKeyInput);
                layout.addView(dialogHelper.createLabel("PublicKey *"));
                layout.addView(publicKeyInput);
                layout.addView(dialogHelper.createLabel("PresharedKey"));
                layout.addView(presharedKeyInput);
                layout.addView(dialogHelper.createLabel("Endpoint *"));
                layout.addView(endpointInput);
                layout.addView(dialogHelper.createLabel("پورت Endpoint *"));
                layout.addView(portInput);
                layout.addView(dialogHelper.createLabel("Address ها * (با کاما)"));
                layout.addView(addressesInput);
                layout.addView(dialogHelper.createLabel("MTU"));
                layout.addView(mtuInput);
                layout.addView(dialogHelper.createLabel("Reserved (برای WARP)"));
                layout.addView(reservedInput);
                // The paste listener writes into the same inputs that SaveOrUnlockAction later
                // reads, so pasted values are saved unless edited.
                View pasteButton = dialogHelper.createButton("خواندن از متن conf (پیست فایل وایرگارد)", dialogHelper.getTheme().accent, null);
                // The paste listener receives endpointInput in its server slot, so the JSON server
                // value lands in the Endpoint field. Its order is private, public, preshared,
                // endpoint, port, addresses, mtu, reserved, name.
                pasteButton.setOnClickListener(new ConfPasteClickListener(dialogHelper, privateKeyInput, publicKeyInput,
                        presharedKeyInput, endpointInput, portInput, addressesInput, mtuInput, reservedInput, nameInput));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The top margin separates the paste button from the Reserved input above it; the
                // 14 goes through LockScreen.dpToPx before it is used as the layout parameter.
                params.topMargin = LockScreen.dpToPx(context, 14);
                layout.addView(pasteButton, params);
                // SaveOrUnlockAction uses a different order from the paste listener, with the
                // preshared key after the addresses and kind 0 after the helper. Neither argument
                // list can be copied onto the other.
                dialogHelper.showDialog("افزودن وایرگارد", dialogHelper.wrapInScroll(layout, true), "ذخیره",
                        new SaveOrUnlockAction(privateKeyInput, publicKeyInput, endpointInput, portInput, addressesInput,
                                presharedKeyInput, mtuInput, reservedInput, nameInput, dialogHelper, 0),
                        "انصراف");
                return unit;
            }
            // The subscription dialog has one URL input. Its confirm action is DialogConfirmAction
            // kind 2 with the input and the dialog helper.
            default: {
                MainActivity context = dialogHelper.activity;
                // Built by hand with the same vertical right-to-left setup as kind 4.
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                EditText urlInput = DialogHelper.createInput(dialogHelper, "آدرس اشتراک", "https://example.com/sub", true, false, 8);
                layout.addView(dialogHelper.createLabel("لینک اشتراک (http/https)"));
                layout.addView(urlInput);
                // This form passes false to wrapInScroll, where the other two forms pass true.
                dialogHelper.showDialog("دریافت اشتراک", dialogHelper.wrapInScroll(layout, false), "دریافت",
                        new callbacks.DialogConfirmAction(urlInput, 2, dialogHelper), "انصراف");
                return unit;
            }
        }
    }
}
