import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Opening screen: the game's name pulses twice, then the menu follows. Any key ends it sooner.
 */
public final class MainScreen extends Canvas {
	private ChoiBai game;

	private Timer timer;

	/**
	 * Read by ColorPulseTask, which stops stepping and repainting once it is false.
	 */
	boolean running;

	/**
	 * The two pulses run one after the other, each from 1 up to 10 and back down to 0.
	 */
	int pulseStep;
	int pulseStep2;
	int pulseDirection;
	int pulseDirection2;

	/**
	 * {r, g, b} of the name and of the line beneath it, set by ColorPulseTask on every step.
	 */
	int[] flashColors = new int[] { 30, 0, 0 };
	int[] baseColors = new int[] { 30, 30, 30 };

	private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_LARGE);

	public MainScreen(ChoiBai m) {
		this.setFullScreenMode(true);
		this.game = m;
		running = true;
		// The steps start at 1, not 0, so that paint does not take a fresh screen for a finished
		// opening.
		pulseStep = 1;
		pulseStep2 = 1;
		pulseDirection = 1;
		pulseDirection2 = 1;

		this.timer = new Timer();
		this.timer.schedule(new ColorPulseTask(this), 0, 100);
	}

	protected final void paint(Graphics g) {
		// Both pulses have run out: the opening is over.
		if (running && pulseStep == 0 && pulseStep2 == 0) {
			close();
			return;
		}
		g.setColor(0x347c2c);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(titleFont);
		g.setColor(flashColors[0], flashColors[1], flashColors[2]);
		g.drawString("Xếp bài", getWidth() / 2, getHeight() / 2
				- titleFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		g.setColor(baseColors[0], baseColors[1], baseColors[2]);
		g.drawString("Solitaire", getWidth() / 2, getHeight() / 2,
				Graphics.TOP | Graphics.HCENTER);
	}

	protected final void keyPressed(int keyCode) {
		if (running) {
			// Only the first key closes the screen. Keys pressed before the menu appears do
			// nothing more.
			close();
		}
	}

	private void close() {
		running = false;
		timer.cancel();
		// The menu that follows the opening is always in language 1, Vietnamese.
		game.MenuScreenShow(1);
	}
}
