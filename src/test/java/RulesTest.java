/*
 * Checks the game's rules one move at a time on boards that Phone.clear empties and lay rebuilds,
 * then reads the piles, score and faceUp back by reflection. Foundations are piles 2 to 5, and the
 * tableau is piles 6 to 12. A card left in the deck or face down on pile 12 keeps the game from
 * being won.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game rests on, played on laid boards. A card is suit * 13 + rank, rank 0 an ace
 * and 12 a king; suits 0 and 1 are one colour, 2 and 3 the other.
 */
public class RulesTest extends Phone {
	@Test
	public void tableauTakesTheOtherColourOneRankLower() throws Exception {
		// 17 is a five of suit 1 and 44 a six of suit 3. 18, 5 and 32 are refused: a six of the
		// same suit, a six of the same colour and a seven.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 6, 17);
		lay(screen, 7, 18); // the same suit
		lay(screen, 12, 5); // the same colour
		lay(screen, 11, 32); // two ranks higher
		lay(screen, 8, 44);
		play(DOWN, FIRE, RIGHT, FIRE);
		assertEquals("[17]", piles[6].toString());
		assertEquals("[18]", piles[7].toString());
		assertEquals(0, ((Vector) get(screen, "heldCards")).size());
		play(FIRE, LEFT, FIRE);
		play(FIRE, LEFT, LEFT, FIRE);
		assertEquals("[17]", piles[6].toString());
		play(FIRE, RIGHT, RIGHT, FIRE);
		assertEquals(0, piles[6].size());
		assertEquals("[17, 44]", piles[8].toString());
	}

	@Test
	public void foundationsBuildBySuitOneCardAtATime() throws Exception {
		// Expected scores: the ace earns 10 and turning card 50 up earns 5, for 15; the suit-0 two
		// adds 10, for 25. A two on an empty foundation, the suit-1 two on the suit-0 ace, and a
		// three under another card are refused.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 6, 0, 50);
		faceUp(screen)[50] = false;
		lay(screen, 7, 1);
		lay(screen, 8, 14);
		lay(screen, 9, 40, 2);
		play(DOWN, RIGHT, FIRE, UP, FIRE); // a two onto an empty foundation
		assertEquals(0, piles[2].size());
		play(LEFT, FIRE, UP, FIRE); // ten and five for the card turned up
		assertEquals("[0]", piles[2].toString());
		assertEquals(15, score(screen));
		play(DOWN, LEFT, FIRE, UP, FIRE); // a two of another suit
		assertEquals("[14]", piles[8].toString());
		play(LEFT, FIRE, UP, FIRE);
		assertEquals("[1, 0]", piles[2].toString());
		assertEquals(25, score(screen));
		play(DOWN, UP, FIRE, UP, FIRE); // the three under another card
		assertEquals("[40, 2]", piles[9].toString());
		assertEquals("[1, 0]", piles[2].toString());
	}

	@Test
	public void onlyAKingGoesToAnEmptyColumn() throws Exception {
		// The queen, 11, is refused on empty pile 8; the king, 12, is accepted there.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 6, 11);
		lay(screen, 7, 12);
		play(DOWN, FIRE, RIGHT, RIGHT, FIRE);
		assertEquals("[11]", piles[6].toString());
		play(RIGHT, FIRE, RIGHT, FIRE);
		assertEquals("[12]", piles[8].toString());
	}

	@Test
	public void cardsDroppedOnTheirOwnPileGoToAFoundation() throws Exception {
		// Pile 2 already holds the suit-1 ace, so the waste's suit-0 ace goes to pile 3, and the
		// suit-0 two from pile 7 follows it.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 2, 13);
		lay(screen, 1, 0);
		lay(screen, 7, 1);
		play(RIGHT, FIRE, FIRE);
		assertEquals(0, piles[1].size());
		assertEquals("[0]", piles[3].toString());
		play(DOWN, FIRE, FIRE);
		assertEquals("[1, 0]", piles[3].toString());
	}

	@Test
	public void scoresForExposingAndForFoundationMoves() throws Exception {
		// Standard deltas: +15 for a foundation move that turns a card up, −10 for taking it back
		// to the tableau, and +5 for turning a card up within the tableau. Under Vegas, that
		// foundation move and its return give 10 → 15 → 10.
		GameScreen screen = newGame();
		clear(screen);
		lay(screen, 2, 0);
		lay(screen, 6, 1, 50);
		lay(screen, 7, 5, 49);
		faceUp(screen)[50] = false;
		faceUp(screen)[49] = false;
		lay(screen, 8, 32);
		lay(screen, 9, 28);
		play(DOWN, FIRE, UP, FIRE); // to a foundation, turning a card up
		assertEquals(15, score(screen));
		assertTrue(faceUp(screen)[50]);
		play(FIRE, DOWN, FIRE); // from a foundation to the tableau
		assertEquals(5, score(screen));
		play(LEFT, LEFT, FIRE, RIGHT, FIRE); // within the tableau, turning a card up
		assertEquals(10, score(screen));
		game.ScoringRule = 1;
		play(RIGHT, FIRE, UP, FIRE);
		assertEquals(15, score(screen));
		play(FIRE, DOWN, FIRE);
		assertEquals(10, score(screen));
	}

	@Test
	public void aDealFansOnlyTheCardsDealtAndUndoPutsThoseBack() throws Exception {
		// With one card left, a deal of three moves only that card and fans nothing. Card 38 sits
		// under 51; after the king goes to pile 7, undo returns only 38. From 38, 1, 0, 2, 3, 4
		// dealt three at a time, the ace is played, and undoing the next deal must restore two
		// fanned waste cards.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 12, 50);
		faceUp(screen)[50] = false;
		play(FIRE); // three to deal, one left
		assertEquals("[51]", piles[1].toString());
		assertEquals(0, get(screen, "fanCount"));
		key(LEFT_SOFT);
		waitFor(() -> piles[0].size() == 1 && piles[1].size() == 0);
		// Dealing one after the waste's card was played: undo takes back the one dealt.
		game.isDrawThree = false;
		piles[0].addElement("38");
		play(FIRE, RIGHT, FIRE, DOWN, FIRE, UP, LEFT, FIRE);
		assertEquals("[51]", piles[7].toString());
		key(LEFT_SOFT);
		waitFor(() -> piles[0].size() == 1 && piles[1].size() == 0);
		// Undoing a deal of three shows the waste fanned as it was before the deal.
		game.isDrawThree = true;
		lay(screen, 0, 1, 0, 2, 3, 4);
		play(FIRE, RIGHT, FIRE, FIRE, LEFT, FIRE);
		assertEquals("[0]", piles[2].toString());
		key(LEFT_SOFT);
		waitFor(() -> piles[1].size() == 2 && (Integer) get(screen, "fanCount") == 1);
	}

	@Test
	public void recyclingCostsTwentyForThreeAndAHundredForOneDownToTheFloor() throws Exception {
		// From 120, recycling while dealing three costs 20, giving 100. Dealing one, the recycle
		// costs 100, giving 0, and the next stops at −52 instead of −100.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		piles[0].removeAllElements();
		lay(screen, 12, 50);
		faceUp(screen)[50] = false;
		lay(screen, 1, 5, 6, 7);
		set(screen, "score", 120);
		play(FIRE);
		assertEquals(3, piles[0].size());
		assertEquals(100, score(screen));
		game.isDrawThree = false;
		play(FIRE, FIRE, FIRE, FIRE);
		assertEquals(0, score(screen));
		play(FIRE, FIRE, FIRE, FIRE);
		assertEquals(-52, score(screen));
	}

	@Test
	public void vegasRecyclesTwiceDealingThreeAndNeverDealingOne() throws Exception {
		// In Vegas, when dealing one, fire on the empty deck leaves the waste alone. When dealing
		// three, the first and third fires recycle, and the fifth is refused.
		game.ScoringRule = 1;
		game.isDrawThree = false;
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		piles[0].removeAllElements();
		lay(screen, 12, 50);
		faceUp(screen)[50] = false;
		lay(screen, 1, 5);
		play(FIRE);
		assertEquals("[5]", piles[1].toString());
		game.isDrawThree = true;
		play(FIRE, FIRE, FIRE);
		assertEquals(1, piles[0].size());
		play(FIRE, FIRE);
		assertEquals("[5]", piles[1].toString());
		assertEquals(0, piles[0].size());
	}

	@Test
	public void undoTurnsBackTheCardAMoveTurnedUp() throws Exception {
		// Moving the five turns 50 up for 5 points; undo must restore [5, 50], 50 face down and a
		// score of 0.
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		lay(screen, 6, 5, 50);
		faceUp(screen)[50] = false;
		lay(screen, 7, 32);
		play(DOWN, FIRE, RIGHT, FIRE);
		assertTrue(faceUp(screen)[50]);
		assertEquals(5, score(screen));
		key(LEFT_SOFT);
		waitFor(() -> piles[7].size() == 1 && score(screen) == 0);
		assertEquals("[5, 50]", piles[6].toString());
		assertFalse(faceUp(screen)[50]);
	}

	@Test
	public void aVegasWinPaysFivePerCardAndTheScoreTakesItsPlaceInTheTable() throws Exception {
		game.ScoringRule = 1;
		game.scores[0] = 200;
		game.scores[1] = 58;
		game.scores[2] = 50;
		game.scores[3] = 40;
		game.scores[4] = 10;
		GameScreen screen = newGame();
		Vector[] piles = clear(screen);
		piles[0].removeAllElements();
		lay(screen, 6, 12);
		lay(screen, 7, 11);
		play(DOWN, FIRE, FIRE);
		assertEquals(-52 + 2 * 5 + 100, score(screen));
		assertArrayEquals(new int[] { 200, 58, 58, 50, 40 }, game.scores);
	}
}
