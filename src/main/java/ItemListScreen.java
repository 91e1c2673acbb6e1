import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen list of downloads. Fire or select orders the chosen item by SMS; a soft key goes
 * back to the menu that opened it.
 */
public final class ItemListScreen extends Canvas {
	private ChoiBai game;

	private MenuCanvas menu;

	private Timer timer;

	/**
	 * The order is sent to number as prefix, a space and the item's code.
	 */
	private String prefix;

	private String number;

	/**
	 * Entry i pairs with codes[i].
	 */
	private String[] names;

	private String[] codes;

	private int selectedIndex = 0;

	/**
	 * Animation counters advanced by ItemTickTask, each cycling from 0 to 10.
	 */
	int itemStep = 0;
	int blinkStep = 0;

	private Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_SMALL);

	public ItemListScreen(String prefix, String number, String[] names,
			String[] codes, MenuCanvas menu, ChoiBai game) {
		this.setFullScreenMode(true);
		this.prefix = prefix;
		this.number = number;
		this.names = names;
		this.codes = codes;
		this.menu = menu;
		this.game = game;

		this.timer = new Timer();
		// Ticks every 100 ms from now on. Only the back keys cancel the timer.
		this.timer.schedule(new ItemTickTask(this), 0, 100);
	}

	protected final void paint(Graphics g) {
		g.setColor(0x347c2c);
		g.fillRect(0, 0, getWidth(), getHeight());

		// With 12-pixel rows on a 120-pixel screen, 8 rows show; selecting item 9 starts the list
		// at item 2.
		int rowHeight = listFont.getHeight();
		// One row is kept free above and below the list for the markers.
		int rows = getHeight() / rowHeight - 2;
		// The list scrolls so that the selection stays on the last visible row or above it.
		int top = selectedIndex < rows ? 0 : selectedIndex - rows + 1;

		// Markers: one runs along the top as itemStep counts, one along the bottom with blinkStep.
		g.setColor(255, 255, 0);
		// At step 0 the marker sits at the left edge, and at step 10 at the right edge less its
		// 16-pixel width. The bottom marker runs the other way.
		g.fillRect(itemStep * (getWidth() - 16) / 10, rowHeight / 2, 16, 2);
		g.fillRect((10 - blinkStep) * (getWidth() - 16) / 10, getHeight()
				- rowHeight / 2, 16, 2);

		g.setFont(listFont);
		// The loop also stops at names.length, so a list shorter than the rows leaves the rest
		// blank.
		for (int i = top; i < top + rows && i < names.length; i++) {
			if (selectedIndex == i) {
				g.setColor(255, 0, 0);
			} else {
				g.setColor(255, 255, 255);
			}
			// Row i - top + 1 leaves the first row free for the top marker. Anchor 0 draws from
			// the top-left corner.
			g.drawString(names[i], 10, (i - top + 1) * rowHeight, 0);
		}
	}

	protected final void keyPressed(int keyCode) {
		switch (KeyMapper.getInstance().mapKey(keyCode)) {
		case 221: // up, wrapping to the last item
			// Adding names.length before subtracting keeps the remainder non-negative: up from
			// item 0 of 3 gives item 2. names must not be empty, or % throws ArithmeticException.
			selectedIndex = (selectedIndex + names.length - 1) % names.length;
			repaint();
			return;

		case 222: // down, wrapping to the first item
			selectedIndex = (selectedIndex + 1) % names.length;
			repaint();
			return;

		case -203:
		case 225: // order the selected item
			SmsSender sender = new SmsSender();
			sender.address = number;
			sender.body = prefix + " " + codes[selectedIndex];
			// The message is sent on its own thread, so the key handler returns without waiting on
			// the connection.
			new Thread(sender).start();
			return;

		case -201:
		case -202: // back to the menu
			// A cancelled Timer cannot be scheduled again. Each new list screen makes its own.
			timer.cancel();
			Display.getDisplay(game).setCurrent(menu);
			return;

		default:
			return;
		}
	}
}
