/*
 * Routes clicks on settings rows to one action, chosen by the number given at construction. The
 * actions are a PIN prompt, a reset, log views, pinging the selected server, clearing the core log
 * or the lifetime traffic stats, and a per-app picker. The picker builds its dialog on the spot.
 * It lists launcher apps and copies the saved packages into one mutable set. That same set, the
 * list container and the count label are handed to the select-all, clear-all, search filter,
 * initial render and save callbacks, so they all work on one selection.
 */
package app.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import com.jalveno.client.VexVpnService
import callbacks.DialogConfirmAction

class SettingsClickListener(
    private val owner: SettingsBuilder,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = owner.act
                // With no stored PIN hash the prompt is skipped and only a toast is shown.
                if (activity.store.settings.pinHash.isEmpty()) {
                    activity.toast("اول قفل برنامه را فعال کن")
                    return
                }
                LockScreen.showCurrentPinPrompt(
                    activity,
                    "رمز فعلی را وارد کن",
                    SettingsRebuildAction(owner, 4),
                    SettingsRebuildAction(owner, 5)
                )
            }
            1 -> owner.act.resetSettings()
            2 -> owner.act.toast("از دکمه‌ی تلگرام بالای صفحه استفاده کن")
            3 -> {
                val activity = owner.act
                // Mode 0 is switched to 2 and saved before the picker opens, and the settings
                // screen refreshes its per-app state; other modes are left as they are.
                if (activity.store.settings.perAppMode == 0) {
                    activity.store.settings.perAppMode = 2
                    activity.store.saveSettings()
                    owner.refreshPerAppState()
                }

                val dialogs = activity.dialogs
                val ctx = dialogs.activity
                val pm = ctx.packageManager

                // Launcher apps other than this one, as (label, package name) pairs
                val installedApps: List<Pair<String, String>> = try {
                    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    // One package can expose several launcher activities, so distinctBy keeps the
                    // first pair for each package name before sorting with
                    // CaseInsensitiveComparator.
                    pm.queryIntentActivities(intent, 0)
                        .mapNotNull { resolveInfo ->
                            val packageName = resolveInfo.activityInfo?.packageName ?: return@mapNotNull null
                            // The app's own package is left out so it cannot appear in the picker.
                            if (packageName == ctx.packageName) return@mapNotNull null
                            // A label that is null or fails to load falls back to the package
                            // name, so every entry has display text.
                            val label = runCatching { resolveInfo.loadLabel(pm)?.toString() ?: packageName }
                                .getOrElse { packageName }
                            Pair(label, packageName)
                        }
                        .distinctBy { it.second }
                        .sortedWith(CaseInsensitiveComparator())
                } catch (_: Throwable) {
                    // Any failure while querying leaves the list empty, which ends in the "nothing
                    // found" toast below.
                    emptyList()
                }

                if (installedApps.isEmpty()) {
                    // The toast call is wrapped so that a failure while showing it does not escape
                    // onClick.
                    try { Toast.makeText(ctx, "برنامه‌ای پیدا نشد", Toast.LENGTH_SHORT).show() } catch (_: Throwable) {}
                    return
                }

                // The dialog's callbacks mutate this copy and DialogConfirmAction receives it on
                // save; the stored list itself is not changed here, and LinkedHashSet keeps the
                // saved order.
                val selected = ctx.store.settings.perAppPackages.toCollection(LinkedHashSet<String>())

                val container = LockScreen.createVerticalLayout(ctx)
                container.setPadding(
                    LockScreen.dpToPx(ctx, 16), LockScreen.dpToPx(ctx, 6),
                    LockScreen.dpToPx(ctx, 16), LockScreen.dpToPx(ctx, 12)
                )

                val searchBox = EditText(ctx).apply {
                    hint = "جستجوی نام برنامه…"
                    textSize = 14f
                    typeface = ProxyUtils.loadSecondaryTypeface(ctx)
                    setSingleLine(true)
                    setPadding(
                        LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10),
                        LockScreen.dpToPx(ctx, 14), LockScreen.dpToPx(ctx, 10)
                    )
                    background = LockScreen.createRoundedBackgroundDefaults(
                        dialogs.activity, dialogs.theme, 12, dialogs.theme.border,
                        dialogs.theme.inputBackground, 32
                    )
                    setTextColor(dialogs.theme.textPrimary)
                    setHintTextColor(dialogs.theme.textSecondary)
                }
                container.addView(searchBox)

                // The count label starts empty and is passed to every callback that changes the
                // list.
                val countLabel = LockScreen.createLabel(dialogs.activity, "", 12.5f, dialogs.theme.accent, true)
                val listContainer = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
                val scrollView = ScrollView(ctx).apply {
                    overScrollMode = ScrollView.OVER_SCROLL_NEVER
                    addView(listContainer)
                    // The fixed 300dp height keeps a long app list scrolling inside the dialog.
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LockScreen.dpToPx(ctx, 300)).apply {
                        topMargin = LockScreen.dpToPx(ctx, 8)
                    }
                }

                val actionRow = LockScreen.createHorizontalLayout(ctx).apply {
                    setPadding(0, LockScreen.dpToPx(ctx, 8), 0, 0)
                }
                val btnSelectAll = LockScreen.createBadge(ctx, "انتخاب همه", dialogs.theme.inputBackground, dialogs.theme.accent).apply {
                    setPadding(
                        LockScreen.dpToPx(ctx, 12), LockScreen.dpToPx(ctx, 7),
                        LockScreen.dpToPx(ctx, 12), LockScreen.dpToPx(ctx, 7)
                    )
                    // Select-all and clear-all both use SelectClickListener and differ only in
                    // argument order: select-all passes the app list first, clear-all passes the
                    // selection set first.
                    setOnClickListener(
                        SelectClickListener(installedApps, searchBox, selected, listContainer, dialogs, countLabel)
                    )
                }
                val btnClearAll = LockScreen.createBadge(ctx, "حذف همه", dialogs.theme.inputBackground, dialogs.theme.textSecondary).apply {
                    setPadding(
                        LockScreen.dpToPx(ctx, 12), LockScreen.dpToPx(ctx, 7),
                        LockScreen.dpToPx(ctx, 12), LockScreen.dpToPx(ctx, 7)
                    )
                    setOnClickListener(
                        SelectClickListener(selected, searchBox, listContainer, installedApps, dialogs, countLabel)
                    )
                }
                // Zero width with weight 1 lets the count label take the row's leftover space,
                // pushing both buttons to the end.
                actionRow.addView(countLabel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                actionRow.addView(btnSelectAll)
                actionRow.addView(btnClearAll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    marginStart = LockScreen.dpToPx(ctx, 6)
                })
                container.addView(actionRow)
                container.addView(scrollView)

                // The watcher gets the same list container, app list, selection and count label as
                // the initial render below.
                searchBox.addTextChangedListener(
                    FilterWatcher(listContainer, installedApps, dialogs, selected, countLabel)
                )
                // The first render runs before any typing, so the list is filled as soon as the
                // dialog opens.
                DialogHelper.renderAppList(
                    listContainer, installedApps, dialogs, selected, countLabel, ""
                )

                // Only the save button gets an action, DialogConfirmAction with the shared
                // selection; cancel is passed with no callback here.
                dialogs.showDialog(
                    "انتخاب برنامه‌ها",
                    dialogs.wrapInScroll(container, false),
                    "ذخیره",
                    DialogConfirmAction(dialogs, 1, selected),
                    "انصراف"
                )
            }
            4 -> owner.act.showCoreLog()
            5 -> owner.act.showErrDetails()
            6 -> {
                val activity = owner.act
                val selectedServer = activity.store.getSelectedServer()
                // Without a selected server a toast explains why; otherwise only that one server's
                // id is pinged.
                if (selectedServer == null) {
                    try { Toast.makeText(activity, "اول یک سرور انتخاب کن", Toast.LENGTH_SHORT).show() } catch (_: Throwable) {}
                } else {
                    activity.pingServers(listOf(selectedServer.id))
                }
            }
            7 -> {
                val activity = owner.act
                VexVpnService.clearLog()
                try { Toast.makeText(activity, "لاگ هسته پاک شد", Toast.LENGTH_SHORT).show() } catch (_: Throwable) {}
            }
            else -> {
                // The prefs clear runs under LockScreen.INSTANCE, the lock TrafficUpdateTask holds.
                // The rx/tx baselines keep their values, so the running session is not counted again.
                synchronized(LockScreen.INSTANCE) {
                    val prefs = LockScreen.prefs
                    // If prefs is null, the safe calls skip the clear without any error.
                    prefs?.edit()?.clear()?.apply()
                }
                // The refresh runs after the clear has been applied in memory, so the lifetime
                // view reads the emptied prefs.
                owner.act.statsUi.refreshLifetime()
                val activity = owner.act
                try { Toast.makeText(activity, "آمار مصرف کل پاک شد", Toast.LENGTH_SHORT).show() } catch (_: Throwable) {}
            }
        }
    }
}
