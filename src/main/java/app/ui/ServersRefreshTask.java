package app.ui;

import android.widget.Toast;

import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref;

public final class ServersRefreshTask implements Runnable {
    public final MainActivity activity;
    public final Ref.ObjectRef alive;
    public final boolean success;

    public final boolean quiet;


    /**
     * success false means the manager server could not be reached. quiet suppresses the result
     * toasts.
     */
    public ServersRefreshTask(MainActivity a, boolean success,  Ref.ObjectRef alive, boolean qq) {
        this.activity = a;
        this.success = success;
        this.alive = alive;
        this.quiet = qq;
    }

    @Override
    public final void run() {
        MainActivity main = activity;
        Ref.ObjectRef alive = this.alive;
        // Set on every run, so it always reflects the latest fetch.
        main.getServersUi().managerUnreachable = !this.success;
        if (this.success) {
            ServerStore store = main.getStore();
            List<Server> list = (List) alive.element;
            // The selection as it was before the new list replaces the old one.
            Server selected = store.getSelectedServer();
            // freeServers is replaced outright, not merged. On failure it is left untouched.
            store.freeServers.clear();
            store.freeServers.addAll(list);
            store.freeLastFetch = System.currentTimeMillis();
            store.saveFreeServers();
            // Runs after the new list is saved, so the pick sees it.
            main.pickBestServer();
            if ("connected".equals(main.getConnectionState()) && main.getServerSelected()) {
                Server sel = selected;
                if (sel != null) {
                    final Iterable aliveServers = (Iterable) alive.element;
                    boolean stillListed = false;
                    for (final Object element : aliveServers) {
                        Server it = (Server) element;
                        // Matching is by raw link, not id. If no fetched server has the selected
                        // server's link, the connection is stopped.
                        if (Objects.equals(it.getRaw(), sel.getRaw())) {
                            stillListed = true;
                            break;
                        }
                    }
                    if (!stillListed) {
                        try {
                            Toast.makeText(main, "این سرور رایگان حذف شد — اتصال قطع شد", Toast.LENGTH_SHORT).show();
                        } catch (Throwable ignored) {
                        }
                        main.requestStop();
                    }
                }
            }
            if (!this.quiet) {
                String msg = ((List) alive.element).isEmpty()
                        ? "سرور رایگانی ثبت نشده است"
                        : ((List) alive.element).size() + " سرور رایگان آماده شد";
                try {
                    Toast.makeText(main, msg, Toast.LENGTH_SHORT).show();
                } catch (Throwable ignored) {
                }
            }
        } else if (!this.quiet) {
            try {
                Toast.makeText(main, "دسترسی به سرور مدیریت نبود — لیست فعلی حفظ شد", Toast.LENGTH_SHORT).show();
            } catch (Throwable ignored) {
            }
        }
        // In quiet mode the list is redrawn only while tab 1 is shown. The home UI is always
        // refreshed.
        if (!this.quiet || main.getServersUi().tabIndex == 1) {
            main.getServersUi().refreshList();
        }
        main.getHomeUi().refresh();
        main.applyKeepScreenOn();
    }

}
