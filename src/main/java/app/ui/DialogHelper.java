/*
 * Builds the themed dialogs, form rows and inputs for the main activity, and the server config
 * editor. Every view is built on the MainActivity held by the helper. Each styled piece reads
 * colours through getTheme, so it follows the current settings. Forms are vertical layouts of
 * label-and-input rows, passed through wrapInScroll and then shown by showDialog, whose button
 * actions are supplied as Function0 objects. editServer first tries to parse the stored config
 * text into a ProxyConfig: on success it shows a field-by-field form for that protocol, and
 * otherwise it shows a raw text editor.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import callbacks.DialogConfirmAction;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Dialog and form helpers */
public final class DialogHelper {
	/**
	 * Context for every view this helper creates; getTheme also reads the store settings from it.
	 */
	public final MainActivity activity;
	/**
	 * Only dismissDialog reads or clears this field; showDialog returns its dialog without storing
	 * it here.
	 */
	public AlertDialog currentDialog;

	public DialogHelper(MainActivity act) {
		Intrinsics.checkNotNullParameter(act, "act");
		this.activity = act;
	}

	/** Builds a themed single-line input; bits of {@code defaults} select default values for hint (2), ltr (4) and number (8). */
	public static EditText createInput(DialogHelper helper, String label, String hint, boolean ltr, boolean number, int defaults) {
		// Each bit that is set overrides the matching argument: for example, defaults 12 has bits
		// 4 and 8, so ltr becomes true and number becomes false, while 4 forces only ltr.
		if ((defaults & 2) != 0) {
			hint = "";
		}
		if ((defaults & 4) != 0) {
			ltr = true;
		}
		if ((defaults & 8) != 0) {
			number = false;
		}
		MainActivity ctx = helper.activity;
		EditText input = new EditText(ctx);
		// An empty hint falls back to the label, so the label only appears in the field when no
		// hint text is given.
		input.setHint(hint.length() != 0 ? hint : label);
		input.setTextSize(14.0f);
		input.setTypeface(ProxyUtils.loadSecondaryTypeface(ctx));
		input.setSingleLine(true);
		if (ltr) {
			// Keeps addresses and keys left-to-right inside a right-to-left form.
			input.setTextDirection(View.TEXT_DIRECTION_LTR);
		}
		if (number) {
			// Brings up the numeric keyboard.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// The 14dp by 10dp padding and the background below match the raw-editor fields built in
		// editServer.
		input.setPadding(LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10), LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10));
		input.setBackground(LockScreen.createRoundedBackgroundDefaults(ctx, helper.getTheme(), 12, helper.getTheme().border, helper.getTheme().inputBackground, 32));
		input.setTextColor(helper.getTheme().textPrimary);
		input.setHintTextColor(helper.getTheme().textSecondary);
		return input;
	}

	/**
	 * Adds a secondary-coloured label from createLabel above the input, so each field takes two
	 * children of the form.
	 */
	public static final void addRow(LinearLayout form, DialogHelper helper, String label, EditText input) {
		form.addView(helper.createLabel(label));
		form.addView(input);
	}

	/** Fills {@code list} with the entries matching {@code query}, each with a checkbox bound to {@code selected}. */
	public static final void renderAppList(LinearLayout list, List entries, DialogHelper helper, LinkedHashSet selected, TextView counter, String query) {
		// Each call rebuilds the list from scratch, so it can run again on every query change
		// without leaving old rows behind.
		list.removeAllViews();
		// The query is trimmed and lower-cased with Locale.ROOT, and so are both strings of each
		// entry, which makes the match case-insensitive: for example, query " Cam " becomes "cam"
		// and matches an entry whose first string is "Camera".
		String needle = StringsKt.trim(query).toString().toLowerCase(Locale.ROOT);
		ArrayList matches = new ArrayList<>();
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			Pair entry = (Pair) iterator.next();
			// An empty needle keeps every entry. Otherwise an entry stays when either its first
			// string (the display label) or its second string (the id shown below it) contains the
			// needle.
			if (needle.length() != 0) {
				String first = ((String) entry.getFirst()).toLowerCase(Locale.ROOT);
				if (!StringsKt.contains(first, needle, false)) {
					String second = ((String) entry.getSecond()).toLowerCase(Locale.ROOT);
					if (!StringsKt.contains(second, needle, false)) {
						continue;
					}
				}
			}
			matches.add(entry);
		}
		MainActivity ctx = helper.activity;
		// With no matches, only a centered placeholder label is added and the method returns
		// early, so the counter text is not updated on this path.
		if (matches.isEmpty()) {
			TextView emptyLabel = LockScreen.createLabel(ctx, "\u0686\u06cc\u0632\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f", 13.0f, helper.getTheme().textSecondary, false);
			emptyLabel.setGravity(Gravity.CENTER);
			emptyLabel.setPadding(0, LockScreen.dpToPx(ctx, 20), 0, LockScreen.dpToPx(ctx, 20));
			list.addView(emptyLabel);
			return;
		}
		Iterator matchIterator = matches.iterator();
		int index = 0;
		while (matchIterator.hasNext()) {
			Pair entry = (Pair) matchIterator.next();
			LinearLayout row = LockScreen.createHorizontalLayout(ctx);
			row.setPadding(LockScreen.dpToPx(ctx, 4), LockScreen.dpToPx(ctx, 9), LockScreen.dpToPx(ctx, 4), LockScreen.dpToPx(ctx, 9));
			CheckBox box = new CheckBox(ctx);
			// Selection is keyed by the entry's second string, so a box stays checked across
			// filter changes as long as that id is in the set.
			box.setChecked(selected.contains(entry.getSecond()));
			// The checkbox and the text column each get a listener built from the same entry, set
			// and counter, so tapping either one reaches the same selection state; the two
			// constructors take their first arguments in a different order.
			box.setOnClickListener(new AppSelectClickListener(entry, box, selected, counter));
			LinearLayout texts = LockScreen.createVerticalLayout(ctx);
			texts.addView(LockScreen.createLabel(ctx, (String) entry.getFirst(), 14.0f, helper.getTheme().textPrimary, false));
			TextView sub = LockScreen.createLabel(ctx, (String) entry.getSecond(), 10.5f, helper.getTheme().textSecondary, false);
			sub.setTextDirection(View.TEXT_DIRECTION_LTR);
			sub.setGravity(Gravity.RIGHT);
			sub.setPadding(0, LockScreen.dpToPx(ctx, 1), 0, 0);
			texts.addView(sub);
			texts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			texts.setOnClickListener(new AppSelectClickListener(box, entry, selected, counter));
			row.addView(box);
			row.addView(texts);
			list.addView(row);
			// Dividers go only between rows: with 3 matches, they follow index 0 and index 1 but
			// not index 2.
			if (index < matches.size() - 1) {
				View divider = new View(ctx);
				divider.setBackgroundColor(LockScreen.withAlpha(helper.getTheme().border, 0.5f));
				divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LockScreen.dpToPx(ctx, 1)));
				list.addView(divider);
			}
			index++;
		}
		// The count shows the size of the whole selected set, not only the visible matches.
		counter.setText("\u0627\u0646\u062a\u062e\u0627\u0628\u200c\u0634\u062f\u0647: " + selected.size());
	}

	/**
	 * Shows msg in the scrolling monospace message dialog, adding recent log text only when there
	 * is some.
	 */
	public final void showError(String msg) {
		Intrinsics.checkNotNullParameter(msg, "msg");
		// Passes 10 to LogUtils.getRecentLogText; when the result is blank, only msg is shown,
		// with no separator section.
		String recentLogText = LogUtils.getRecentLogText(10);
		showMessage("\u062c\u0632\u0626\u06cc\u0627\u062a \u062e\u0637\u0627", !StringsKt.isBlank(recentLogText) ? msg + "\n\n--- \u0622\u062e\u0631\u06cc\u0646 \u0644\u0627\u06af \u0647\u0633\u062a\u0647 ---\n" + recentLogText : msg);
	}

	/**
	 * The text view is monospace and left-to-right and sits inside its own 320dp-high ScrollView,
	 * so long text scrolls within a fixed box.
	 */
	public final void showMessage(String title, String text) {
		MainActivity ctx = this.activity;
		LinearLayout content = LockScreen.createVerticalLayout(ctx);
		TextView mono = new TextView(ctx);
		mono.setText(text);
		mono.setTextSize(12.0f);
		mono.setTypeface(Typeface.MONOSPACE);
		mono.setTextColor(getTheme().textPrimary);
		mono.setTextDirection(View.TEXT_DIRECTION_LTR);
		mono.setPadding(LockScreen.dpToPx(ctx, 6), LockScreen.dpToPx(ctx, 6), LockScreen.dpToPx(ctx, 6), LockScreen.dpToPx(ctx, 6));
		ScrollView scroll = new ScrollView(ctx);
		scroll.addView(mono);
		// The inner ScrollView already handles overflow, so wrapInScroll is called with false and
		// adds padding and RTL direction but no second scroll layer.
		content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LockScreen.dpToPx(ctx, 320)));
		content.setPadding(LockScreen.dpToPx(ctx, 8), 0, LockScreen.dpToPx(ctx, 8), 0);
		// The positive action is built from this helper, the code 3 and the full text; the
		// negative button only dismisses.
		showDialog(title, wrapInScroll(content, false), "\u06a9\u067e\u06cc", new DialogConfirmAction(this, 3, text), "\u0628\u0633\u062a\u0646");
	}

	/**
	 * Builds, shows and returns an AlertDialog with a themed title and the given content view; the
	 * buttons are optional.
	 */
	public final AlertDialog showDialog(String title, ViewGroup contentView, String positiveText, Function0 onPositive, String negativeText) {
		MainActivity ctx = this.activity;
		TextView titleView = LockScreen.createLabel(ctx, title, 17.0f, getTheme().textPrimary, true);
		titleView.setPadding(LockScreen.dpToPx(ctx, 22), LockScreen.dpToPx(ctx, 18), LockScreen.dpToPx(ctx, 22), LockScreen.dpToPx(ctx, 4));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
			.setCustomTitle(titleView)
			.setView(contentView);

		// A positive button needs both its text and its action; if either is null, no positive
		// button is added.
		if (onPositive != null && positiveText != null) {
			builder.setPositiveButton(positiveText, new DialogConfirmListener(onPositive));
		}
		// A null negativeText leaves the dialog without a cancel button.
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, new DialogDismissListener());
		}

		AlertDialog dialog = builder.create();
		dialog.show();
		
		// AlertDialog creates its buttons and window content in show(), so this styling must come
		// after it. If any styling step throws, the dialog stays up unstyled.
		try {
			TextView btnPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (btnPos != null) btnPos.setTextColor(getTheme().accent);
			TextView btnNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (btnNeg != null) btnNeg.setTextColor(getTheme().textSecondary);
			Window window = dialog.getWindow();
			if (window != null) window.setBackgroundDrawable(LockScreen.createRoundedBackgroundDefaults(ctx, getTheme(), 20, getTheme().border, getTheme().background, 32));
		} catch (Throwable th) {
			// styling is best effort
		}
		
		return dialog;
	}

	/**
	 * Closes whatever dialog is stored in currentDialog; if nothing is stored, it does nothing.
	 */
	public final void dismissDialog() {
		try {
			Dialog dialog = this.currentDialog;
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Throwable th) {
			// the dialog may already be detached
		}
		// The field is cleared even when dismiss throws, so a later call never dismisses the same
		// dialog twice.
		this.currentDialog = null;
	}

	/**
	 * Row label: 12sp secondary text with 10dp above and 2dp below, which spaces the rows of a
	 * form apart.
	 */
	public final TextView createLabel(String text) {
		MainActivity ctx = this.activity;
		TextView lbl = LockScreen.createLabel(ctx, text, 12.0f, getTheme().textSecondary, false);
		lbl.setPadding(0, LockScreen.dpToPx(ctx, 10), 0, LockScreen.dpToPx(ctx, 2));
		return lbl;
	}

	/**
	 * Not cached: each call asks ProxyUtils.pickTheme with the current settings value, so views
	 * built after a theme change get the new colours.
	 */
	public final ThemePalette getTheme() {
		MainActivity ctx = this.activity;
		return ProxyUtils.pickTheme(ctx, ctx.getStore().settings.getTheme());
	}

	public final TextView createButton(String text, int textColor, Function0 onClick) {
		// A textColor of 0 means the theme's primary text colour, so an explicit colour value of 0
		// can't be chosen through this argument.
		if (textColor == 0) textColor = getTheme().textPrimary;
		MainActivity ctx = this.activity;
		TextView btn = LockScreen.createLabel(ctx, text, 15.0f, textColor, true);
		btn.setPadding(LockScreen.dpToPx(ctx, 18), LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 18), LockScreen.dpToPx(ctx, 14));
		btn.setBackground(LockScreen.createRoundedBackgroundDefaults(ctx, getTheme(), 12, null, getTheme().surface, 40));
		btn.setOnClickListener(new ActionClickListener(onClick, 0));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 8dp bottom margin spaces buttons stacked in a vertical layout.
		params.bottomMargin = LockScreen.dpToPx(ctx, 8);
		btn.setLayoutParams(params);
		return btn;
	}

	/**
	 * Pads the content, sets right-to-left layout on it, and either returns it as it is or inside
	 * a new ScrollView.
	 */
	public final ViewGroup wrapInScroll(LinearLayout content, boolean needsScroll) {
		Context ctx = this.activity;
		Intrinsics.checkNotNullParameter(ctx, "context");
		// Padding is 20dp at the sides, 12dp on top and none at the bottom, worked out directly
		// from density and truncated by the int cast: density 1.33 gives 26 and 15 pixels.
		content.setPadding((int) (20 * ctx.getResources().getDisplayMetrics().density), (int) (12 * ctx.getResources().getDisplayMetrics().density), (int) (20 * ctx.getResources().getDisplayMetrics().density), 0);
		// Right-to-left applies to the whole form.
		content.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		// The RTL direction above is applied on both paths, so callers get the same layout with or
		// without scrolling.
		if (!needsScroll) return content;
		ScrollView scroll = new ScrollView(ctx);
		scroll.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return scroll;
	}

	/**
	 * Picks the editor for a stored server from its config text; parse failures lead to the raw
	 * editor instead of an error.
	 */
	public final void editServer(Server s) {
		Intrinsics.checkNotNullParameter(s, "s");
		String raw = s.getRaw();
		Intrinsics.checkNotNullParameter(raw, "raw");
		// Trimming lets leading blank space not hide a prefix; only this trimmed copy is used for
		// detection.
		String text = StringsKt.trim(raw).toString();
		ProxyConfig parsed = null;
		try {
			if (StringsKt.startsWith(text, "{", false)) {
				parsed = ProxyUtils.parseJsonOutbound(text);
			} else if (ConfigParser.isWireGuardConfig(text)) {
				// A config that ConfigParser.isWireGuardConfig accepts keeps parsed null, so it
				// goes to the raw editor like any unrecognised text.
				parsed = null;
			} else if (StringsKt.startsWith(text, "vmess://", true)) {
				parsed = ProxyUtils.parseVmessLink(text);
			} else if (StringsKt.startsWith(text, "ss://", true)) {
				parsed = ProxyUtils.parseShadowsocksLink(text);
			} else if (StringsKt.startsWith(text, "hysteria2://", true) || StringsKt.startsWith(text, "hy2://", true)) {
				parsed = ProxyUtils.parseProxyLink(text, "hysteria2");
			} else if (StringsKt.startsWith(text, "tuic://", true)) {
				parsed = ProxyUtils.parseProxyLink(text, "tuic");
			} else if (StringsKt.startsWith(text, "vless://", true)) {
				parsed = ProxyUtils.parseProxyLink(text, "vless");
			} else if (StringsKt.startsWith(text, "trojan://", true)) {
				parsed = ProxyUtils.parseProxyLink(text, "trojan");
			}
		} catch (Throwable th) {
			// unparsable configs fall back to the raw editor
		}
		// parsed is still null here when no prefix matched, when a parser returned null, or when
		// any parser threw.
		MainActivity ctx = this.activity;
		// The raw editor has only two fields: the display name and the full config text.
		if (parsed == null) {
			LinearLayout rawForm = LockScreen.createVerticalLayout(ctx);
			
			EditText rawName = new EditText(ctx);
			rawName.setText(s.getName());
			rawName.setTextSize(14.0f);
			rawName.setTypeface(ProxyUtils.loadSecondaryTypeface(ctx));
			rawName.setSingleLine(true);
			rawName.setPadding(LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10), LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10));
			rawName.setBackground(LockScreen.createRoundedBackgroundDefaults(ctx, getTheme(), 12, getTheme().border, getTheme().inputBackground, 32));
			rawName.setTextColor(getTheme().textPrimary);
			rawName.setHintTextColor(getTheme().textSecondary);

			EditText rawTxt = new EditText(ctx);
			// The raw editor shows the stored text untrimmed, unlike the copy used for detection
			// above.
			rawTxt.setText(s.getRaw());
			rawTxt.setTextSize(12.0f);
			rawTxt.setTypeface(Typeface.MONOSPACE);
			// Multi-line text starts at the top corner.
			rawTxt.setGravity(Gravity.TOP | Gravity.START);
			rawTxt.setMinLines(3);
			rawTxt.setMaxLines(8);
			rawTxt.setTextDirection(View.TEXT_DIRECTION_LTR);
			rawTxt.setPadding(LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10), LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10));
			rawTxt.setBackground(LockScreen.createRoundedBackgroundDefaults(ctx, getTheme(), 12, getTheme().border, getTheme().inputBackground, 32));
			rawTxt.setTextColor(getTheme().textPrimary);
			rawTxt.setHintTextColor(getTheme().textSecondary);

			rawForm.addView(createLabel("\u0646\u0627\u0645 \u0646\u0645\u0627\u06cc\u0634\u06cc"));
			rawForm.addView(rawName);
			rawForm.addView(createLabel("\u0645\u062a\u0646 \u06a9\u0627\u0645\u0644 \u06a9\u0627\u0646\u0641\u06cc\u06af"));
			rawForm.addView(rawTxt);

			// The save action gets both raw fields, this helper, the server and the code 2.
			showDialog("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0633\u0631\u0648\u0631", wrapInScroll(rawForm, true), "\u0630\u062e\u06cc\u0631\u0647", new PinEditAction(rawName, rawTxt, this, s, 2), "\u0627\u0646\u0635\u0631\u0627\u0641");
			return;
		}

		// Structured editor: a header with a protocol badge and a preview of the raw text, then
		// rows chosen by protocol.
		LinearLayout form = LockScreen.createVerticalLayout(ctx);
		
		LinearLayout head = LockScreen.createHorizontalLayout(ctx);
		head.addView(LockScreen.createBadge(ctx, LockScreen.protocolShortName(parsed.protocol), LockScreen.withAlpha(getTheme().accent, 0.18f), getTheme().accent));
		// The header shows the raw config before the first "#", cut to its first 60
		// characters.
		TextView hint = LockScreen.createLabel(ctx, StringsKt.take(StringsKt.substringBefore(s.getRaw(), "#", s.getRaw()), 60), 11.0f, getTheme().textSecondary, false);
		hint.setTextDirection(View.TEXT_DIRECTION_LTR);
		hint.setPadding(LockScreen.dpToPx(ctx, 10), 0, 0, 0);
		head.addView(hint, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		form.addView(head);

		// Defaults 8 keeps the name field right-to-left and non-numeric; defaults 12 makes the
		// other fields left-to-right text; the port passes 4, so it keeps the numeric keyboard.
		// Every hint here is non-empty, so the label argument is never shown in these fields.
		EditText nameField = createInput(this, "\u0646\u0627\u0645 \u0646\u0645\u0627\u06cc\u0634\u06cc", "\u0646\u0627\u0645 \u0646\u0645\u0627\u06cc\u0634\u06cc", false, false, 8);
		EditText addrField = createInput(this, "\u0622\u062f\u0631\u0633 \u0633\u0631\u0648\u0631", "\u0645\u062b\u0644\u0627\u064b example.com \u06cc\u0627 1.2.3.4", false, false, 12);
		EditText portField = createInput(this, "\u067e\u0648\u0631\u062a", "443", false, true, 4);
		EditText idField = createInput(this, "UUID / \u0631\u0645\u0632", "uuid \u0628\u0631\u0627\u06cc vless/vmess\u060c \u0631\u0645\u0632 \u0628\u0631\u0627\u06cc \u0628\u0642\u06cc\u0647", false, false, 12);
		EditText methodField = createInput(this, "\u0631\u0648\u0634 \u0631\u0645\u0632\u0646\u06af\u0627\u0631\u06cc", "\u0645\u062b\u0644 aes-256-gcm", false, false, 12);
		EditText netField = createInput(this, "\u0634\u0628\u06a9\u0647 (transport)", "tcp / ws / grpc / httpupgrade", false, false, 12);
		EditText secField = createInput(this, "\u0627\u0645\u0646\u06cc\u062a", "none / tls / reality", false, false, 12);
		EditText sniField = createInput(this, "SNI", "\u062f\u0627\u0645\u0646\u0647\u200c\u06cc SNI", false, false, 12);
		EditText hostField = createInput(this, "Host", "\u0647\u062f\u0631 Host \u0628\u0631\u0627\u06cc ws/http", false, false, 12);
		EditText pathField = createInput(this, "Path", "\u0628\u0631\u0627\u06cc ws/http \u0645\u062b\u0644 /path", false, false, 12);
		EditText svcField = createInput(this, "serviceName", "\u0646\u0627\u0645 \u0633\u0631\u0648\u06cc\u0633 gRPC", false, false, 12);
		EditText fpField = createInput(this, "fingerprint", "chrome / firefox / ...", false, false, 12);
		EditText pbkField = createInput(this, "Reality publicKey", "\u06a9\u0644\u06cc\u062f \u0639\u0645\u0648\u0645\u06cc Reality", false, false, 12);
		EditText sidField = createInput(this, "Reality shortId", "\u0634\u0646\u0627\u0633\u0647\u200c\u06cc \u06a9\u0648\u062a\u0627\u0647 Reality", false, false, 12);
		EditText alpnField = createInput(this, "alpn", "\u0645\u062b\u0644 h2,http/1.1", false, false, 12);

		// An empty parsed name falls back to the server's stored name.
		nameField.setText(parsed.name.length() == 0 ? s.getName() : parsed.name);
		addrField.setText(parsed.address);
		portField.setText(parsed.port);
		idField.setText(parsed.credential);
		methodField.setText(parsed.method);
		netField.setText(parsed.network);
		secField.setText(parsed.security);
		sniField.setText(parsed.sni);
		hostField.setText(parsed.host);
		pathField.setText(parsed.path);
		svcField.setText(parsed.serviceName);
		fpField.setText(parsed.fingerprint);
		pbkField.setText(parsed.publicKey);
		sidField.setText(parsed.shortId);
		alpnField.setText(parsed.alpn);

		// All fifteen inputs are built and filled whatever the protocol, but only the rows below
		// are added to the form; the save action still receives every field, shown or not.
		addRow(form, this, "\u0646\u0627\u0645 \u0646\u0645\u0627\u06cc\u0634\u06cc", nameField);
		addRow(form, this, "\u0622\u062f\u0631\u0633 \u0633\u0631\u0648\u0631 *", addrField);
		addRow(form, this, "\u067e\u0648\u0631\u062a *", portField);
		addRow(form, this, "UUID / \u0631\u0645\u0632 *", idField);
		// The encryption-method row appears only for protocol "ss", separately from the transport
		// check below.
		if ("ss".equals(parsed.protocol)) {
			addRow(form, this, "\u0631\u0648\u0634 \u0631\u0645\u0632\u0646\u06af\u0627\u0631\u06cc (SS)", methodField);
		}
		// Protocols that support transport get all ten transport and security rows.
		if (parsed.supportsTransport()) {
			addRow(form, this, "\u0634\u0628\u06a9\u0647 (tcp / ws / grpc / httpupgrade)", netField);
			addRow(form, this, "\u0627\u0645\u0646\u06cc\u062a (none / tls / reality)", secField);
			addRow(form, this, "SNI", sniField);
			addRow(form, this, "Host", hostField);
			addRow(form, this, "Path", pathField);
			addRow(form, this, "serviceName (gRPC)", svcField);
			addRow(form, this, "fingerprint", fpField);
			addRow(form, this, "Reality publicKey (pbk)", pbkField);
			addRow(form, this, "Reality shortId (sid)", sidField);
			addRow(form, this, "alpn", alpnField);
		} else if (parsed.protocol.equals("tuic") || parsed.protocol.equals("hysteria2")) {
			// tuic and hysteria2 get an SNI row, and only tuic also gets alpn.
			addRow(form, this, "SNI", sniField);
			if (parsed.protocol.equals("tuic")) {
				addRow(form, this, "alpn", alpnField);
			}
		}

		// The save action receives the parsed config, every input field, this helper and the
		// server being edited.
		showDialog("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u06a9\u0627\u0646\u0641\u06cc\u06af", wrapInScroll(form, true), "\u0630\u062e\u06cc\u0631\u0647", new SaveConfigAction(parsed, nameField, addrField, portField, idField, methodField, netField, secField, sniField, hostField, pathField, svcField, fpField, pbkField, sidField, alpnField, this, s), "\u0627\u0646\u0635\u0631\u0627\u0641");
	}
}
