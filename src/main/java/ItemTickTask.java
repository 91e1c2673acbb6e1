/*
 * On each timer tick while the list screen is shown, itemStep and blinkStep each advance through
 * 0..10, going from 10 back to 0, and a full-screen repaint is requested.
 */
import java.util.TimerTask;

final class ItemTickTask extends TimerTask {
    private final ItemListScreen owner;

    ItemTickTask(ItemListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.isShown()) {
            if (10 > owner.itemStep) {
                owner.itemStep++;
            } else {
                owner.itemStep = 0;
            }

            if (10 > owner.blinkStep) {
                owner.blinkStep++;
            } else {
                owner.blinkStep = 0;
            }

            owner.repaint(0, 0, owner.getWidth(), owner.getHeight());
        }
    }
}
