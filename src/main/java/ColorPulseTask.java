/*
 * While owner.running is set, each timer tick advances one of two brightness pulses held in the
 * owner, writes the resulting colours into owner.flashColors (red channel only) and
 * owner.baseColors (equal grey channels), and then repaints the whole owner. The pulseStep fields
 * hold the position, and pulseDirection and pulseDirection2 hold the sign of travel. The second
 * pulse runs only while pulseStep is not positive.
 */
import java.util.TimerTask;

final class ColorPulseTask extends TimerTask {
    private final MainScreen owner;

    ColorPulseTask(MainScreen owner) {
        this.owner = owner;
    }

    // Steps the highlight brightness up to 10 and back down to 0.
    public final void run() {
        if (owner.running) {
            // When pulseStep falls back to 0 this test fails, so the first pulse stops and the
            // pulseStep2 branch gets its turn.
            if (owner.pulseStep > 0) {
                if (owner.pulseStep < 10 && owner.pulseDirection > 0) {
                    // Colours use the step before the increment: step 1 gives 55 and step 9 gives
                    // 255, the top of the channel range.
                    owner.flashColors = new int[] { owner.pulseStep * 25 + 30, 0, 0 };
                    owner.baseColors = new int[] { owner.pulseStep * 25 + 30,
                                                        owner.pulseStep * 25 + 30, owner.pulseStep * 25 + 30 };
                    owner.pulseStep++;
                    if (owner.pulseStep == 10) {
                        owner.pulseDirection = -1;
                    }
                } else if (owner.pulseStep > 0 && owner.pulseDirection < 0) {
                    // The step is decremented before the colour is computed, so falling values run
                    // from 255 at step 9 down to 30 at step 0.
                    owner.pulseStep--;
                    owner.flashColors = new int[] { owner.pulseStep * 25 + 30, 0, 0 };
                    owner.baseColors = new int[] { owner.pulseStep * 25 + 30,
                                                        owner.pulseStep * 25 + 30, owner.pulseStep * 25 + 30 };
                }
            } else if (owner.pulseStep2 > 0) {
                if (owner.pulseStep2 < 10 && owner.pulseDirection2 > 0) {
                    owner.flashColors = new int[] { owner.pulseStep2 * 25 + 30, 0, 0 };
                    owner.baseColors = new int[] { owner.pulseStep2 * 25 + 30,
                                                        owner.pulseStep2 * 25 + 30, owner.pulseStep2 * 25 + 30 };
                    owner.pulseStep2++;
                    if (owner.pulseStep2 == 10) {
                        owner.pulseDirection2 = -1;
                    }
                } else if (owner.pulseStep2 > 0 && owner.pulseDirection2 < 0) {
                    owner.pulseStep2--;
                    owner.flashColors = new int[] { owner.pulseStep2 * 25 + 30, 0, 0 };
                    owner.baseColors = new int[] { owner.pulseStep2 * 25 + 30,
                                                        owner.pulseStep2 * 25 + 30, owner.pulseStep2 * 25 + 30 };
                }
            }
            // The repaint is requested on every running tick, even when neither step is positive.
            owner.repaint(0, 0, owner.getWidth(), owner.getHeight());
        }
    }
}
