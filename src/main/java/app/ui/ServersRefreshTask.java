/*
 * Applies the outcome of a free-server fetch to the store and UI. On success, the fetched list
 * replaces freeServers, is timestamped and saved, and the best server is picked. A live
 * free-server connection is stopped if its server is no longer listed. On failure the current list
 * is kept. Toasts are shown unless quiet, and the screens are redrawn afterwards.
 */
package app.ui;

import android.widget.Toast;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref;

public final class ServersRefreshTask implements Runnable {
    public final MainActivity activity;
    public final Ref.ObjectRef fetched;
    public final boolean success;

    public final boolean quiet;


    public ServersRefreshTask(MainActivity activity, boolean success, Ref.ObjectRef fetched, boolean quiet) {
        this.activity = activity;
        this.success = success;
        this.fetched = fetched;
        this.quiet = quiet;
    }

    @Override
    public final void run() {
        MainActivity act = activity;
        Ref.ObjectRef fetched = this.fetched;
        // This is set on both paths, so a later success clears the unreachable mark.
        act.getServersUi().managerUnreachable = !this.success;
        if (this.success) {
            ServerStore store = act.getStore();
            // fetched.element must hold a List of Server when success is true. It is not read
            // otherwise.
            List<Server> list = (List) fetched.element;
            // The selection as it was before the new list replaces the old one.
            Server selected = store.getSelectedServer();
            store.freeServers.clear();
            store.freeServers.addAll(list);
            store.freeLastFetch = System.currentTimeMillis();
            store.saveFreeServers();
            act.pickBestServer();
            // The drop check runs only when connected, on a free server, with a prior selection.
            // Servers are compared by raw link text, not by id.
            if ("connected".equals(act.getConnectionState()) && act.getOnFreeServer()) {
                if (selected != null) {
                    boolean stillListed = false;
                    for (Server it : list) {
                        if (Objects.equals(it.getRaw(), selected.getRaw())) {
                            stillListed = true;
                            break;
                        }
                    }
                    if (!stillListed) {
                        try {
                            Toast.makeText(act, "این سرور رایگان حذف شد — اتصال قطع شد", Toast.LENGTH_SHORT).show();
                        } catch (Throwable ignored) {
                        }
                        act.requestStop();
                    }
                }
            }
            if (!this.quiet) {
                // Example: 3 fetched servers give the count message with 3, and an empty list
                // gives the no-servers message.
                String msg = list.isEmpty()
                        ? "سرور رایگانی ثبت نشده است"
                        : list.size() + " سرور رایگان آماده شد";
                try {
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                } catch (Throwable ignored) {
                }
            }
        } else if (!this.quiet) {
            try {
                Toast.makeText(act, "دسترسی به سرور مدیریت نبود — لیست فعلی حفظ شد", Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {
            }
        }
        // A quiet refresh redraws the list only when tab 1 is showing, while a non-quiet one
        // always does. The home screen and keep-screen-on are updated in every case.
        if (!this.quiet || act.getServersUi().tabIndex == 1) {
            act.getServersUi().refreshList();
        }
        act.getHomeUi().refresh();
        act.applyKeepScreenOn();
    }

}
