import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet in MicroEmulator's headless host for each test and presses its keys as
 * a user would.
 */
public abstract class Phone {
	/**
	 * These are device key codes, fed to the display as a phone would send them.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7;

	ChoiBai game;

	@Before
	public void start() throws Exception {
		// With the system class loader the MIDlet's classes are the test's own, so the cast to
		// ChoiBai holds.
		Headless.main(new String[] { "--usesystemclassloader", "--quiet", "ChoiBai" });
		game = (ChoiBai) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> current() instanceof MainScreen);
	}

	@After
	public void stop() {
		// Stopping the loop first keeps its thread from running on into the next test.
		if (game.gameScreen != null)
			game.gameScreen.stopLoop();
		// Skipped when the test has already quit the MIDlet.
		if (MIDletBridge.getMIDletContext(game) != null)
			game.MainMenuQuit();
	}

	Displayable current() {
		// display stays null until startApp has run.
		return game.display == null ? null : game.display.getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int code) {
		// Each call is a full press and release.
		display().keyPressed(code);
		display().keyReleased(code);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms and fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	/** Skips the opening with a key and waits for the menu. */
	MenuCanvas menu() throws Exception {
		key(FIRE);
		return shownMenu();
	}

	/** Waits until a menu is shown and painted, as its keys need. */
	MenuCanvas shownMenu() throws Exception {
		waitFor(() -> current() instanceof MenuCanvas && get(current(), "currentItems") != null);
		return (MenuCanvas) current();
	}

	/** Applies the menu item that lies n rows below the selection. */
	static void item(int n) {
		for (int i = 0; i < n; i++)
			key(DOWN);
		key(FIRE);
	}

	GameScreen newGame() throws Exception {
		menu();
		item(0);
		return shownGame();
	}

	/** Waits until a game is shown and its loop started. */
	GameScreen shownGame() throws Exception {
		waitFor(() -> current() instanceof GameScreen && get(current(), "gameThread") != null);
		return (GameScreen) current();
	}

	/** Presses each key in a game and waits until the game loop has handled it. */
	void play(int... codes) throws Exception {
		for (int code : codes) {
			GameScreen screen = game.gameScreen;
			Thread loop = (Thread) get(screen, "gameThread");
			key(code);
			// A latched state of 0 means the loop has taken the key. The loop thread sleeping
			// between frames, or ended, means the key has been handled.
			waitFor(() -> (Integer) get(screen, "latchedKeyState") == 0
					&& (loop.getState() == Thread.State.TIMED_WAITING
							|| loop.getState() == Thread.State.TERMINATED));
		}
	}

	/**
	 * Empties the board but for one card left in the deck, which keeps the game from being won,
	 * and numbers each deal position as its card, so that piles hold card numbers (suit * 13 +
	 * rank).
	 */
	static Vector[] clear(GameScreen screen) {
		int[] faces = (int[]) get(screen, "cardFaces");
		// Making each position hold its own number lets a pile's strings be read as card numbers.
		for (int i = 0; i < 52; i++)
			faces[i] = i;
		Vector[] piles = (Vector[]) get(screen, "piles");
		for (int i = 0; i < 13; i++)
			piles[i].removeAllElements();
		// 51 is 3 * 13 + 12, the king of suit 3.
		piles[0].addElement("51");
		return piles;
	}

	/** Lays the cards face up on a pile, the first one on top. */
	static void lay(GameScreen screen, int pile, int... cards) {
		for (int card : cards) {
			((Vector[]) get(screen, "piles"))[pile].addElement(String.valueOf(card));
			faceUp(screen)[card] = true;
		}
	}

	static boolean[] faceUp(GameScreen screen) {
		return (boolean[]) get(screen, "faceUp");
	}

	static int score(GameScreen screen) {
		return (Integer) get(screen, "score");
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object o, String name) {
		// Superclasses are searched too, and setAccessible lets private fields be read.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new AssertionError("no field " + name);
	}
}
