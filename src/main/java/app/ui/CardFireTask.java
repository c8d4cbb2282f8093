package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.jalveno.client.Server;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Marks the card's long press as fired, resets the bar animation and toggles the server.
public final class CardFireTask implements Runnable {
    public final Ref.BooleanRef fired;
    public final View card;
    public final ServerListPanel owner;
    public final Server server;
    public final Ref.ObjectRef anim;
    public final View bar;

    /**
     * The BooleanRef and ObjectRef are shared with the code that built this task, so what is
     * written here is seen there.
     */
    public CardFireTask(Ref.BooleanRef fired, LinearLayout layout, ServerListPanel owner, Server server, Ref.ObjectRef ref, View view) {
        this.fired = fired;
        this.card = layout;
        this.owner = owner;
        this.server = server;
        this.anim = ref;
        this.bar = view;
    }

    @Override
    public final void run() {
        Ref.BooleanRef boolRef = this.fired;
        View view = this.card;
        ServerListPanel serverListPanel = this.owner;
        Server server = this.server;
        Ref.ObjectRef ref = this.anim;
        View view2 = this.bar;
        // Every captured value is checked on each run, and a null one throws before any state
        // changes.
        Intrinsics.checkNotNullParameter(boolRef, "$fired");
        Intrinsics.checkNotNullParameter(view, "$card");
        Intrinsics.checkNotNullParameter(serverListPanel, "this$0");
        Intrinsics.checkNotNullParameter(server, "$s");
        Intrinsics.checkNotNullParameter(ref, "$anim");
        Intrinsics.checkNotNullParameter(view2, "$bar");
        // This is set before the animator reset and the toggle, so the shared flag already reads
        // true if a later step throws.
        boolRef.element = true;
        ServerListPanel.resetAnimator(ref, view2);
        // 0 is HapticFeedbackConstants.LONG_PRESS.
        view.performHapticFeedback(0);
        serverListPanel.toggleSelection(server);
    }
}
