/*
 * Runs when a card's long press completes. It sets the shared fired flag to true, resets the bar
 * animation held in the shared object holder, gives long-press haptic feedback on the card and
 * toggles the server's selection in the owning panel. The flag and the animation live in Ref
 * holders, so any other code holding the same references sees these changes.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;

import com.jalveno.client.Server;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Marks the card's long press as fired, resets the bar animation and toggles the server.
public final class CardFireTask implements Runnable {
    /**
     * Shared holder; run sets its element to true, and every other holder of the same reference
     * sees it.
     */
    public final Ref.BooleanRef fired;
    public final View card;
    public final ServerListPanel owner;
    public final Server server;
    public final Ref.ObjectRef anim;
    public final View bar;

    public CardFireTask(Ref.BooleanRef fired, LinearLayout card, ServerListPanel owner, Server server, Ref.ObjectRef anim, View bar) {
        this.fired = fired;
        this.card = card;
        this.owner = owner;
        this.server = server;
        this.anim = anim;
        this.bar = bar;
    }

    @Override
    public final void run() {
        Ref.BooleanRef fired = this.fired;
        View card = this.card;
        ServerListPanel owner = this.owner;
        Server server = this.server;
        Ref.ObjectRef anim = this.anim;
        View bar = this.bar;
        // Each captured field is checked first, so a null one throws before any side effect
        // happens.
        Intrinsics.checkNotNullParameter(fired, "$fired");
        Intrinsics.checkNotNullParameter(card, "$card");
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(server, "$s");
        Intrinsics.checkNotNullParameter(anim, "$anim");
        Intrinsics.checkNotNullParameter(bar, "$bar");
        fired.element = true;
        ServerListPanel.resetAnimator(anim, bar);
        card.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        owner.toggleSelection(server);
    }
}
