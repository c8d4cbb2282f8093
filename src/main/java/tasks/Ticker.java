package tasks;

import app.ui.HomePage;

/**
 * The home screen's connection timer: refreshes the card's timer text and runs again a second
 * later on the card's root view. Kind 5 is the only kind.
 */
public final class Ticker implements Runnable {
    public final int kind;
    public final HomePage card;

    public Ticker(int kind, HomePage card) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public final void run() {
        this.card.updateTimer();
        this.card.root.postDelayed(this, 1000L);
    }
}
