/*
 * Runs each feature of the MIDlet end to end: the opening, menu movement, dealing, moving and
 * undoing cards, winning, resuming, settings, sound, language, help, high scores, downloads and
 * exit. Phone's setup launches the MIDlet and waits for the opening screen before every test, so
 * most tests start by skipping it with menu(). Screens change on other threads, so results are
 * polled with waitFor or play, and private state is read by reflection.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test for each job the game offers, played through its keys. */
public class JobsTest extends Phone {
	@Test
	public void openingPulsesTwiceThenShowsTheMenu() throws Exception {
		MainScreen opening = (MainScreen) current();
		shownMenu();
		assertFalse(opening.running);
		// paint closes the opening only once both steps are 0, so their sum is 0 here.
		assertEquals(0, opening.pulseStep + opening.pulseStep2);
		// Once pulsing ends, the name's colour is expected back at its starting value.
		assertArrayEquals(new int[] { 30, 0, 0 }, opening.flashColors);
	}

	@Test
	public void menuMovesWrapsAndScrolls() throws Exception {
		MenuCanvas menu = menu();
		// UP on the first item wraps to the last, index 10, and the list then starts at 6, so rows
		// 6 to 10 show.
		key(UP);
		// The last item, with the final five shown
		waitFor(() -> (Integer) get(menu, "selectedIndex") == 10 && (Integer) get(menu, "scrollTop") == 6);
		// From 10, the first DOWN wraps to 0 and five more reach 5; with five rows shown, the top
		// moves to 1.
		for (int i = 0; i < 6; i++)
			key(DOWN);
		// Back to the first item, then down past the fifth row
		waitFor(() -> (Integer) get(menu, "selectedIndex") == 5 && (Integer) get(menu, "scrollTop") == 1);
	}

	@Test
	public void newGameDealsTheDeckAndSevenColumns() throws Exception {
		GameScreen screen = newGame();
		// Pile 0 is the deck and pile 1 the waste; 24 cards stay in the deck after 28 are dealt to
		// piles 6 to 12.
		Vector[] piles = (Vector[]) get(screen, "piles");
		assertEquals(24, piles[0].size());
		assertEquals(0, piles[1].size());
		for (int column = 6; column < 13; column++) {
			// Column 6 gets 7 cards and column 12 gets 1; only element 0, the top card, is face
			// up.
			assertEquals(13 - column, piles[column].size());
			for (int i = 0; i < piles[column].size(); i++)
				assertEquals(i == 0, faceUp(screen)[Integer.parseInt((String) piles[column].elementAt(i))]);
		}
		Set<Integer> cards = new HashSet<Integer>();
		for (int card : (int[]) get(screen, "cardFaces"))
			cards.add(card);
		// Fifty-two distinct faces mean no card is repeated.
		assertEquals(52, cards.size());
		// The board is drawn where the screen shows it: the table, not a blank buffer.
		int[] pixel = new int[1];
		((Image) get(screen, "offscreenBuffer")).getRGB(pixel, 0, 1, screen.getWidth() / 2,
				screen.getHeight() - 40, 1, 1);
		// Alpha is masked off, so only the RGB of the pixel 40 above the bottom is compared.
		assertEquals(0x347c2c, pixel[0] & 0xffffff);
	}

	@Test
	public void theHandPicksUpMovesAndDrops() throws Exception {
		// Card 5 is a six of suit 0 and card 32 a seven of suit 2, so the drop is legal; the moved
		// card lands at index 0.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 6, 5);
		lay(screen, 8, 32);
		play(DOWN, FIRE, RIGHT, RIGHT, FIRE);
		assertEquals(0, piles[6].size());
		assertEquals("[5, 32]", piles[8].toString());
	}

	@Test
	public void leftSoftKeyUndoesTheLastMove() throws Exception {
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 6, 5);
		lay(screen, 7, 32);
		play(DOWN, FIRE, RIGHT, FIRE);
		key(LEFT_SOFT);
		// key does not wait for the game loop, so the undo is polled.
		waitFor(() -> piles[6].size() == 1 && piles[7].size() == 1);
	}

	@Test
	public void clearingTheBoardWinsAndTheLeftSoftKeyDealsAgain() throws Exception {
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		piles[0].removeAllElements();
		// Nothing else is on the board, and the scores are all zero, so the win's 110 takes first
		// place.
		lay(screen, 6, 12);
		// The king fits no foundation, so dropping it on its own pile leaves it there.
		play(DOWN, FIRE, FIRE);
		assertEquals(110, score(screen));
		assertEquals(110, game.scores[0]);
		// After a win, the left soft key deals a new GameScreen instead of undoing.
		key(LEFT_SOFT);
		waitFor(() -> current() instanceof GameScreen && current() != screen);
		assertEquals(24, ((Vector[]) get(current(), "piles"))[0].size());
	}

	@Test
	public void backFromTheMenuShowsTheSameGame() throws Exception {
		GameScreen screen = newGame();
		key(RIGHT_SOFT);
		shownMenu();
		// From the first item, two UPs wrap to index 9, which must resume the same game.
		key(UP);
		key(UP);
		key(FIRE);
		assertSame(screen, shownGame());
		play(RIGHT);
		assertEquals(1, get(screen, "cursorCol"));
	}

	@Test
	public void settingsApplyToTheNextGame() throws Exception {
		menu();
		// Index 1 of the scoring group is Vegas, which starts at −52; the second draw option must
		// deal one card, as the later FIRE shows.
		item(6);
		waitFor(() -> current() instanceof SettingsForm);
		((ChoiceGroup) get(current(), "scoringGroup")).setSelectedIndex(1, true);
		((ChoiceGroup) get(current(), "drawGroup")).setSelectedIndex(1, true);
		// The headless phone has no soft buttons for a Form's commands; this is what one calls.
		display().commandAction((Command) get(current(), "backCommand"), current());
		GameScreen screen = shownGame();
		assertEquals(-52, score(screen));
		play(FIRE);
		assertEquals(1, ((Vector[]) get(screen, "piles"))[1].size());
	}

	@Test
	public void soundItemTurnsTheSoundOnAndOff() throws Exception {
		menu();
		item(4);
		waitFor(() -> game.isSound);
		// Key 53 is digit 5, which KeyMapper maps to fire, so it applies the still-selected item
		// again.
		key(53);
		waitFor(() -> !game.isSound);
	}

	@Test
	public void languageItemSwitchesTheMenu() throws Exception {
		MenuCanvas menu = menu();
		// The menu opens in Vietnamese, because the opening calls MenuScreenShow(1); item 5
		// toggles the language.
		item(5);
		waitFor(() -> "New Game".equals(((String[]) get(menu, "currentItems"))[0]));
		key(FIRE);
		waitFor(() -> "Ván mới".equals(((String[]) get(menu, "currentItems"))[0]));
	}

	@Test
	public void helpShowsInTheMenusLanguageAndReturnsToIt() throws Exception {
		menu();
		item(5);
		// The selection stays on 5, so this reaches item 7, the help.
		item(2);
		waitFor(() -> current() instanceof Alert);
		assertEquals("Help", current().getTitle());
		assertTrue(((Alert) current()).getString().indexOf("king") >= 0);
		display().commandAction(Alert.DISMISS_COMMAND, current());
		MenuCanvas menu = shownMenu();
		assertEquals(0, get(menu, "language"));
	}

	@Test
	public void highScoresListsTheFiveScores() throws Exception {
		game.scores[0] = 300;
		game.scores[1] = 120;
		menu();
		// The title is Vietnamese, because the menu is in language 1; unset slots print as 0.
		item(8);
		waitFor(() -> current() instanceof Alert);
		assertEquals("Điểm cao", current().getTitle());
		assertEquals("1. 300\n2. 120\n3. 0\n4. 0\n5. 0\n", ((Alert) current()).getString());
	}

	@Test
	public void downloadListsOrderTheChosenItemBySmsAndGoBack() throws Exception {
		MenuCanvas menu = menu();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// org.microemu.cldc.sms.Connection prints each order to standard output, so the test
		// captures it and restores the console afterwards.
		System.setOut(new PrintStream(out, true));
		try {
			String[] orders = { "SMS to 8733: JA1 Pacman", "SMS to 8733: TH1 Pink",
					"SMS to 8333: HT1 quangcao5" };
			for (int i = 0; i < 3; i++) {
				// Each item(1) moves one row further down, so the rounds open items 1, 2 and 3; UP
				// then picks each list's last entry.
				item(1);
				waitFor(() -> current() instanceof ItemListScreen);
				key(UP);
				key(FIRE);
				String order = orders[i];
				waitFor(() -> out.toString("UTF-8").indexOf(order) >= 0);
				// Both soft keys must return the very same menu object.
				key(i == 0 ? LEFT_SOFT : RIGHT_SOFT);
				waitFor(() -> current() == menu);
			}
		} finally {
			System.setOut(console);
		}
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		menu();
		// UP wraps to the last item, Exit.
		key(UP);
		key(FIRE);
		waitFor(() -> MIDletBridge.getMIDletContext(game) == null);
	}
}
