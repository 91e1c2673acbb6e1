import java.util.TimerTask;

final class MenuTickTask extends TimerTask {
    private final MenuCanvas owner;

    MenuTickTask(MenuCanvas owner) {
        this.owner = owner;
    }

    /**
     * Advances both counters, wrapping from 10 back to 0, but only while the canvas is visible.
     */
    public final void run() {
        if (owner.isShown()) {
            if (10 > owner.pulseStep) {
                owner.pulseStep++;
            } else {
                owner.pulseStep = 0;
            }

            if (10 > owner.blinkStep) {
                owner.blinkStep++;
            } else {
                owner.blinkStep = 0;
            }

            owner.repaint(0, 0, owner.getWidth(), owner.getHeight());
            // Requests garbage collection on every tick.
            Runtime.getRuntime().gc();
        }
    }
}
