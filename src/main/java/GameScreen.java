import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.ToneControl;

public final class GameScreen
extends GameCanvas
implements Runnable
{
    private ChoiBai        controller;
    int                    screenId;
    private Graphics       graphics;
    private Sprite         cardSprite;
    private Sprite         mouseSprite;
    private Image          cardSheet;

    /**
     * Loop control
     */
    private volatile boolean running;
    private Thread         gameThread;
    /**
     * Static, so every GameScreen shares them. boardWidth is the screen width capped at 240.
     */
    private static int     screenWidth;
    private static int     boardWidth;
    private static int     screenHeight;
    private int            tableauTop;
    private int            randomCard;
    /**
     * Maps a deal position to a card number, suit * 13 + rank, with rank 0 for an ace and 12 for a
     * king. The deal position is both the string stored in piles and the index into faceUp.
     */
    private int[]          cardFaces;    //52 cards in random order
    private int            dragY;
    private int            dragX;
    private int            movingCard;
    private int            targetCard;
    private int            heldCol;
    private int            cursorCol; // 0=deck; 1=waste; 2-5=foundation; 6-12=tableau
    private int            cursorRow;
    /**
     * Every pile holds deal positions as Strings, with element 0 as the top card.
     */
    private Vector[]       piles;     // [0]=drawStack; [1]=drawFan; [2-5]=foundation; [6-12]=tableau
    private boolean        holding;
    private Vector         heldCards;
    private boolean[]      faceUp;
    private int            fanCount;    // index of the deepest card fanned in the waste
    private int            undoFanCount; // fanCount before the last deal
    private int            cardWidth;
    private int            cardHeight;

    /**
     * Scoring
     */
    private int            score        = 0;
    private int            undoScore;
    /**
     * Auto-move status
     */
    private Vector         sourcePile;
    private Vector         destPile;
    private int            undoSource;
    private int            undoTarget;
    private boolean        sourceExposed;
    private Vector         movedCards;
    private int            recycleCount = 0; // tracks deck-through-pass count (0-2)

    public GameScreen(final ChoiBai controller,
                      final int     difficulty) {
        // Passing true stops keyPressed from being called for game-action keys. Directions and
        // fire are polled with getKeyStates in run, and keyPressed only receives the other keys.
        super(true);
        this.controller = controller;
        screenId      = 1;
        setFullScreenMode(true);
        // Taken after setFullScreenMode, which gives the canvas a new off-screen buffer.
        graphics      = getGraphics();
        piles = new Vector[13];
        cardFaces = new int[52];
        faceUp = new boolean[52];
        screenWidth = getWidth();
        if(screenWidth <= 240)
            boardWidth = screenWidth;
        else boardWidth = 240;
        screenHeight = getHeight();
        // Divides before multiplying, so the width is a multiple of 3 and the 3:4 height comes out
        // exact. A 240 board gives 30 by 40; a 176 board gives 21 by 28.
        cardWidth = boardWidth / 24 * 3;
        cardHeight = (4*cardWidth)/3;
        // Load source image and resize using nearest-neighbor
        cardSheet = null;
        try {
            cardSheet = Image.createImage("/xepbai.png");
            // The sheet is scaled to 13 columns by 5 rows of cards. Frames 0-51 are the faces that
            // cardFaces refers to, and frame 52 is drawn for the deck and for face-down cards.
            cardSheet = scaleImage(cardSheet, cardWidth * 13, cardHeight * 5);
        } catch(IOException e) {
            e.printStackTrace();
        }
        cardSprite   = new Sprite(cardSheet, cardWidth, cardHeight);
        // The tableau starts below the top row of cards. For a 240 board: 240/7 = 34, 34*39/30 =
        // 44, plus 5 gives 49.
        tableauTop = boardWidth / 7 * 39 / 30 + 5;
        // Cursor sprite
        mouseSprite = null;
        try {
            mouseSprite = new Sprite(Image.createImage("/chuot.PNG"));
        } catch(Exception e) {
        }
    }

    protected final void shuffleDeck() {
        // reset the cursor, undo and fan state
        movedCards = new Vector();
        cursorCol = 0;
        undoSource = -1;
        undoTarget = -1;
        cursorRow = 0;
        fanCount = 0;
        holding = false;
        boolean[] used = new boolean[52];
        // vegas scoring (1) pays 52 points for the deck
        if(controller.ScoringRule == 1)
            score = score - 52;
        // The same -52 floor that handleFire applies after each action.
        if(score < -52)
            score = -52;
        undoScore = score;
        // shuffle the cards by representing each card as 0 - 51 and placing in random order
        Random r = new Random();
        // for each spot in the shuffled state
        for(int i = 0; i < 52; i++)
        {
            // find a random card not already used
            do
            {
                // Redraws until an unused card comes up, so every card 0-51 appears exactly once.
                randomCard = r.nextInt(52);
            } while(used[randomCard]);

            // use the card and assign it
            used[randomCard] = true;
            cardFaces[i] = randomCard;
        }
    }

    protected final void dealTableau() {
        // we have cards shuffled, now deal to tableau
        heldCards = new Vector();
        for(int i = 0; i < 13; i++)
            piles[i] = new Vector();
        // Gives sourcePile a pile before anything has been picked up, since isSourceTopFaceUp and
        // the undo key both read it.
        sourcePile = piles[cursorCol];
        // first deal to stack indices 0-23
        for(int i = 0; i < 24; i++)
        {
            faceUp[i] = false;
            // Inserting at index 0 leaves position 23 on top of the deck, so it is drawn first.
            piles[0].insertElementAt(String.valueOf(i), 0);
        }
        // now deal to tableau indices 24-51
        int index = 24;
        for(int i = 0; i < 7; i++)
        {
            // Column j + 6 receives one card per pass, from pass 0 through pass 6 - j. Column 6
            // therefore ends with 7 cards and column 12 with 1. Only the card placed on a column's
            // last pass, its top card, is face up.
            for(int j = 0; j < 7 - i; j++)
            {
                if(j == 7 - i - 1)
                {
                    faceUp[index] = true;
                } else
                {
                    faceUp[index] = false;
                }
                piles[j + 6].insertElementAt(String.valueOf(index), 0);
                index++;
            }

        }
        drawBoard(graphics);
    }

    /**
     * Starts the game loop thread.
     */
    public final void startLoop()
    {
        gameThread = new Thread(this);
        running = true;
        gameThread.start();
    }

    /**
     * Starts the loop again and redraws the board, when the game is shown again from the menu.
     */
    public final void resume()
    {
        startLoop();
        drawBoard(graphics);
    }

    /**
     * Stops the game loop and performs cleanup.
     */
    public final void stopLoop()
    {
        running = false;
        gameThread = null;
        Runtime.getRuntime().gc();
    }

    /**
     * Handles key press events.
     */
    protected final void keyPressed(int keyCode)
    {
        System.out.println(keyCode);
        switch(KeyMapper.getInstance().mapKey(keyCode)) {
            case -202:
                stopLoop();
                controller.MenuScreenShow(screenId);
                Runtime.getRuntime().gc();
                break;

            case -201:
                // undo unless the board is cleared, else start a new game
                if(!isBoardCleared()) {
                    // before undoing, return the held cards to their original position
                    if(heldCards.size() == 0) {
                        undoMove();
                    } else {
                        // return the held cards to their original position
                        for(int i = 0; i < heldCards.size(); i ++)
                            sourcePile.insertElementAt(heldCards.elementAt(i), 0);
                        if(cursorCol == 1) fanCount++;
                        holding = false;
                        cursorRow = 0;
                        heldCards.removeAllElements();
                        undoMove();
                    }
                    drawBoard(graphics);
                } else { // start a new game
                    stopLoop();
                    controller.GameScreenShow(screenId);
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * The main game loop.
     */
    public final void run() {
        while(running) {
            try {
                int keyStates = getKeyStates();
                if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                    if(!holding) {
                        // Each row wraps within itself: the top row 0-5 and the tableau 6-12.
                        if(cursorCol == 12)
                            cursorCol = 6;
                        else if(cursorCol == 5)
                            cursorCol = 0;
                        else
                            cursorCol = cursorCol + 1;
                        cursorRow = 0;
                    } else {
                        // While holding, right from 5 wraps to 2 and left from 2 or below goes to
                        // 5. Moving the hand therefore never lands on the deck or the waste.
                        if(heldCol == 12)
                            heldCol = 6;
                        else if(heldCol == 5)
                            heldCol = 2;
                        else
                            heldCol++;
                        updateHeldPosition();
                    }
                    drawBoard(graphics);
                } else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                    if(!holding) {
                        if(cursorCol == 0)
                            cursorCol = 5;
                        else if(cursorCol == 6)
                            cursorCol = 12;
                        else
                            cursorCol = cursorCol - 1;
                        cursorRow = 0;
                    } else {
                        if(heldCol < 3)
                            heldCol = 5;
                        else if(heldCol == 6)
                            heldCol = 12;
                        else
                            heldCol--;
                        updateHeldPosition();
                    }
                    drawBoard(graphics);
                } else if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                    if(!holding) {
                        if(cursorCol > 5) { // cursor is in the tableau
                            // UP extends the selection one card deeper while the next card is face
                            // up. Past the last face-up card, it jumps to the top row.
                            if(piles[cursorCol].size() > cursorRow + 1 &&
                                    faceUp[Integer.parseInt(piles[cursorCol].elementAt(cursorRow + 1).toString())])
                                cursorRow++;
                            else {
                                // no more face-up cards: move up to the top row
                                cursorRow = 0;
                                // Top-row slots sit above tableau columns: deck over 6, waste over
                                // 7, and foundations 2-5 over 9-12. Column 8 has no slot above it
                                // and goes to the waste.
                                if(cursorCol < 8)
                                    cursorCol = cursorCol - 6;
                                else if(cursorCol == 8)
                                    cursorCol = 1;
                                else if(cursorCol > 8)
                                    cursorCol = cursorCol - 7;
                            }
                        } else { // cursor is in the foundation or at the deck
                            if(cursorCol < 2)
                                cursorCol = cursorCol + 6;
                            else if(cursorCol <= 5)
                                cursorCol = cursorCol + 7;
                        }
                    } else {
                        if(heldCol > 8)
                            heldCol = heldCol - 7;
                        else if(heldCol > 5)
                            heldCol = 2;
                        else if(heldCol == 1)
                            heldCol = 7;
                        else if(heldCol < 6)
                            heldCol = heldCol + 7;
                        updateHeldPosition();
                    }
                    drawBoard(graphics);
                } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                    if(!holding) {
                        if(cursorRow > 0)
                            cursorRow--;
                        else {
                            // wrap between the top row and the tableau
                            if(cursorCol == 0)
                                cursorCol = 6;
                            else if(cursorCol == 1)
                                cursorCol = 7;
                            else if(cursorCol < 6)
                                cursorCol = cursorCol + 7; // tableau column below the foundation
                            else if(cursorCol < 8)
                                cursorCol = cursorCol - 6;
                            else if(cursorCol == 8)
                                cursorCol = 2;
                            else cursorCol = cursorCol - 7;
                        }
                    } else {
                        if(heldCol == 1)
                            heldCol = 7;
                        else if(heldCol < 6)
                            heldCol = heldCol + 7;
                        else if(heldCol <= 8)
                            heldCol = 2;
                        else if(heldCol > 8)
                            heldCol = heldCol - 7;
                        updateHeldPosition();
                    }
                    drawBoard(graphics);
                } else if ((keyStates & 0xe1) != 0 || (keyStates & ~0xca) != 0 || (keyStates & 0xcd) != 0)
                    handleFire();

                try {
                    // The 400 ms pause sets the repeat rate for held keys. stopLoop only takes
                    // effect when the loop next tests running.
                    Thread.sleep(400L);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
                Runtime.getRuntime().gc();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void drawBoard(final Graphics graphics) {
        graphics.setColor(0x347c2c);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // set the color and draw the deck card
        graphics.setColor(0xff);
        if(piles[0].size() != 0) {
            cardSprite.setFrame(52);
            cardSprite.setPosition(2, 2);
            cardSprite.paint(graphics);
        } else {
            // vegas scoring: mark deck-through-pass boundaries with X
            if(controller.ScoringRule == 1) {
                if(recycleCount == 2 && controller.isDrawThree) {
                    graphics.drawLine(2, 2, cardWidth + 2, cardHeight + 2);
                    graphics.drawLine(2, cardHeight + 2, cardWidth + 2, 2);
                }
                if(recycleCount == 0 && !controller.isDrawThree) {
                    graphics.drawLine(2, 2, cardWidth + 2, cardHeight + 2);
                    graphics.drawLine(2, cardHeight + 2, cardWidth + 2, 2);
                }
            }
            graphics.drawRect(2, 2, cardWidth, cardHeight);
        }
        // draw the tableau columns
        int dealPosition;
        for(int i = 6; i < 13; i ++)
            for(int j = piles[i].size() - 1; j >= 0; j--) {
                dealPosition = Integer.parseInt((String)piles[i].elementAt(j));
                if(faceUp[dealPosition])
                    cardSprite.setFrame(cardFaces[dealPosition]);
                else cardSprite.setFrame(52);
                // Columns are a seventh of the board apart, and cards step down boardWidth/20
                // pixels (12 on a 240 board). The bottom card is drawn first, so the top card is
                // painted last.
                cardSprite.setPosition(boardWidth * (i - 6)/7 + 2, tableauTop + 2 + (piles[i].size() - j - 1) * boardWidth/20);
                cardSprite.paint(graphics);
            }
        // draw the empty tableau columns if any
        for(int i = 6; i < 13; i ++)
            if(piles[i].size() == 0) // paint the square
                graphics.drawRect(boardWidth * (i - 6)/7 + 2, tableauTop + 2, cardWidth, cardHeight);
        // paint the foundation cards
        for(int i = 2; i < 6; i ++) {
            if(piles[i].size() != 0) {
                dealPosition = Integer.parseInt(piles[i].firstElement().toString());
                cardSprite.setFrame(cardFaces[dealPosition]);
                cardSprite.setPosition(boardWidth * (i + 1)/7, 2);
                cardSprite.paint(graphics);
            } else {
                graphics.drawRect(boardWidth * (i + 1)/7, 2, cardWidth, cardHeight);
            }
        }
        // paint the waste
        if(piles[1].size() != 0) {
            if(fanCount <= 0) {
                dealPosition = Integer.parseInt(piles[1].firstElement().toString());
                cardSprite.setFrame(cardFaces[dealPosition]);
                cardSprite.setPosition(boardWidth / 7 + 2, 2);
                cardSprite.paint(graphics);
            } else {
                int iDraw3Reverse = fanCount;
                // draw at least one if we have at least one, up to three, most recent (zero position) last (on top)
                while(iDraw3Reverse >= 0) {
                    // each such card is shifted right to reveal
                    cardSprite.setFrame(cardFaces[Integer.parseInt((String) piles[1].elementAt(iDraw3Reverse))]);
                    cardSprite.setPosition(boardWidth/7 + 2 + 9 * (fanCount - iDraw3Reverse) , 2);
                    cardSprite.paint(graphics);
                    iDraw3Reverse--;
                }
            }
        } else graphics.drawRect(boardWidth / 7, 2, cardWidth, cardHeight);
        if(heldCards.size() == 0) { // place the cursor at the selected pile
            if(cursorCol == 0) {
                dragX = 2;
                dragY = 2;
            } else if(cursorCol == 1) {
                if(controller.isDrawThree)
                    dragX = boardWidth * cursorCol/7 + 9 * fanCount + 2;
                else dragX = boardWidth * cursorCol/7 + 2;
                dragY = 2;
            } else if(cursorCol < 6) { // foundation
                dragX = boardWidth * (cursorCol + 1)/7;
                dragY = 4;
            } else {
                dragX = boardWidth * (cursorCol - 6)/7;
                // Points at the card cursorRow below the top, the deepest card a pickup would
                // take.
                dragY = (piles[cursorCol].size() - cursorRow - 1) * boardWidth / 20 + tableauTop + 4;
                if(piles[cursorCol].size() == 0)
                    dragY = tableauTop + 4;
            }
        } else {
            for(int i = 0; i < heldCards.size(); i++) {
                if(heldCol != 1)
                    cardSprite.setPosition(dragX, dragY + (i * boardWidth / 20));
                else cardSprite.setPosition(dragX, dragY);
                cardSprite.setFrame(cardFaces[Integer.parseInt((String)heldCards.elementAt(i))]);
                cardSprite.paint(graphics);
            }
        }
        // draw the cursor to the right of the selection
        mouseSprite.setPosition(dragX + boardWidth / 10, dragY);
        mouseSprite.paint(graphics);
        // the score is not shown when ScoringRule is 2
        if(controller.ScoringRule != 2) {
            if(score >= 0) {
                graphics.setColor(255, 255, 255);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                graphics.drawString("Score: " + score, screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                graphics.setColor(255, 0, 0);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                graphics.drawString("Score: " + score, screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // draw the soft key label (new game or undo)
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        if(isBoardCleared())
            graphics.drawString("New Game", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        else graphics.drawString("Undo ", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        flushGraphics();
    }

    private void handleFire() {
        // select a card or pile if not already holding. otherwise, attempt to drop at the cursor
        System.out.println("F key");
        if(controller.isSound) {
            try {
                Manager.playTone(ToneControl.C4, 200, 90);
            } catch(MediaException e) {
                e.printStackTrace();
            }
        }
        selection:
        if(!holding) {
            // at the deck, deal to the waste; elsewhere pick up the cards at the cursor
            if (cursorCol < 1) {
                // Recorded even when the deck is empty, so undoing a recycle takes the empty-waste
                // branch of undoMove.
                undoSource = 0;
                if (piles[0].size() != 0) {
                    undoFanCount = fanCount;
                    if (!controller.isDrawThree) {
                        fanCount = 0;
                        int t = Integer.parseInt((String) piles[0].firstElement());
                        faceUp[t] = true;
                        piles[1].insertElementAt(String.valueOf(t), 0);
                        piles[0].removeElementAt(0);
                    } else {
                        // fanCount ends as the number of cards dealt, less one.
                        fanCount = -1;
                        for(int i = 0; i < 3 && piles[0].size() != 0; i++) {
                            fanCount++;
                            int t = Integer.parseInt((String) piles[0].firstElement());
                            faceUp[t] = true;
                            piles[1].insertElementAt(String.valueOf(t), 0);
                            piles[0].removeElementAt(0);
                        }
                    }
                    undoScore = score;
                } else {
                    // vegas scoring: check if more passes are allowed before recycling
                    if(controller.ScoringRule == 1) {
                        recycleCount++;
                        // Vegas limits recycling. In draw-three, the third recycle is refused and
                        // the count stays at 2. In draw-one, every recycle is refused. The X that
                        // drawBoard puts on an empty deck marks these same states.
                        if(recycleCount > 2 && controller.isDrawThree) {
                            recycleCount = 2;
                            break selection;
                        }
                        if(recycleCount > 0 && !controller.isDrawThree) {
                            recycleCount = 0;
                            break selection;
                        }
                    }
                    // standard scoring penalises recycling the deck
                    if(controller.ScoringRule == 0) {
                        undoScore = score;
                        if(controller.isDrawThree)
                            score = score - 20;
                        else score = score - 100;
                    }
                    // transfer the waste pile back to deck so it can be refanned.
                    while (piles[1].size() != 0) {
                        int t = Integer.parseInt((String) piles[1].firstElement());
                        piles[0].insertElementAt(String.valueOf(t), 0);
                        piles[1].removeElementAt(0);
                    }
                }
            } else if (piles[cursorCol].size() != 0) { // pick up from the selected pile
                sourcePile = piles[cursorCol];
                if (sourcePile.size() != 0) {
                    // Takes cursorRow + 1 cards off the top. Each one is inserted at index 0 of
                    // heldCards, so the deepest card of the run ends up at index 0. That card
                    // becomes movingCard, the one that must fit the destination.
                    for (int i = cursorRow; i >= 0; i--) {
                        heldCards.insertElementAt(sourcePile.firstElement(), 0);
                        sourcePile.removeElementAt(0);
                    }
                    movingCard = cardFaces[Integer.parseInt((String) heldCards.firstElement())];
                    if (cursorCol == 1) fanCount--;
                }
                heldCol = cursorCol;
                updateHeldPosition();
                holding = true;
            }
        } else {
            // holding a card. can this be placed here? try to auto-move
            int oldScore = score;
            if (tryAutoMove()) {
                undoScore = oldScore;
                movedCards.removeAllElements();
                // Read this before the flip below. undoMove needs to know whether this move turned
                // the source's new top card face up, so that it can turn it back. tryAutoMove has
                // already scored the exposure bonus while that card was still face down.
                sourceExposed = isSourceTopFaceUp();
                if (sourcePile.size() != 0)
                    faceUp[Integer.parseInt((String) sourcePile.firstElement())] = true;
                for (int i = 0; i < heldCards.size(); i++) {
                    // Inserting heldCards from index 0 upward lays the deepest card down first, so
                    // the run keeps its order and its top card is on top again. movedCards gets
                    // the reverse order, which undoMove walks from its end.
                    destPile.insertElementAt(heldCards.elementAt(i), 0);
                    movedCards.insertElementAt(heldCards.elementAt(i), 0);
                }
            } else {
                // return the held cards to their original position
                for(int i = 0; i < heldCards.size(); i ++)
                    sourcePile.insertElementAt(heldCards.elementAt(i), 0);
                if(cursorCol == 1) fanCount++;
            }
            holding = false;
            cursorRow = 0;
            heldCards.removeAllElements();
        }
        // if score goes below minimum, set it back to the minimum
        if(score < -52)
            score = -52;
        drawBoard(graphics);
        if(!isBoardCleared())
            return;
        // if the board is cleared, you win
        if(controller.ScoringRule == 1) { // vegas: add five points per card from tableau
            for(int i = 6; i < 13; i ++) {
                score = score + 5 * piles[i].size();
                piles[i].removeAllElements();
            }
            score = score + 5 * heldCards.size();
        } else if(controller.ScoringRule == 0) { // std: add ten points per card from tableau
            for(int i = 6; i < 13; i ++) {
                score = score + 10 * piles[i].size();
                piles[i].removeAllElements();
            }
            score = score + 10 * heldCards.size();
        }
        piles[1].removeAllElements();
        piles[0].removeAllElements();
        heldCards.removeAllElements();
        // A win bonus of 100, added on top of the per-card points.
        score = score + 100;
        drawBoard(graphics);

        // show the kings on the foundations
        for(int i = 2; i < 6; i++) {
            cardSprite.setFrame((i - 2) * 13 + 12);
            cardSprite.setPosition(boardWidth * (i + 1)/7, 2);
            cardSprite.paint(graphics);
        }
        graphics.setColor(0xff0000);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        graphics.drawString("YOU WIN!", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        flushGraphics();

        // stop the game loop
        stopLoop();
        // insert the score into the high score table
        // determine if it gets high scores
        int slot = 0;
        // scores holds five entries in descending order. slot becomes the first one scoring lower
        // than the new score, so a tie goes after the existing equal scores. Lower entries shift
        // down one and the fifth is dropped. If slot is 5, the table is unchanged.
        while (slot < 5 && controller.scores[slot] >= score)
            slot++;
        for(int i = 4; i > slot; i--)
            controller.scores[i] = controller.scores[i-1];
        if (slot < 5)
            controller.scores[slot] = score;
    }

    /**
     * Updates the position to where the current held dragged stack will appear.
     */
    private void updateHeldPosition() {
        // given the target column and the cursor, calculate the position of the held cards
        destPile = piles[heldCol];
        // On an empty destination, targetCard takes movingCard. The rank tests then fail, so only
        // the king and ace rules in tryAutoMove can match.
        if(destPile.size() != 0)
            targetCard = cardFaces[Integer.parseInt((String) destPile.firstElement())];
        else targetCard = movingCard;
        if(heldCol >= 6) { // tableau
            dragX = ((heldCol - 6) * boardWidth/7) + 8;
            dragY = tableauTop + 2 + (destPile.size() * boardWidth/20);
        } else if(heldCol == 1) { // waste
            if(controller.isDrawThree)
                dragX = ((boardWidth / 7) + 9 * (fanCount) + 9) + 4;
            else dragX = ((boardWidth / 7) + boardWidth/24);
            dragY = 2;
        } else { // foundation
            dragX = ((heldCol + 1) * boardWidth/7) + boardWidth/24;
            dragY = 2;
        }
    }

    /**
     * Try to move the held cards to the target pile, if it is OK, make the move.
     * @return True if moved, false otherwise
     */
    private boolean tryAutoMove() {
        // attempt to move the current card to its destination
        // if the target pile is the cursor, a better pile needs to be found
        if(cursorCol == heldCol && (cursorCol > 5 || cursorCol == 1)) {
            int cursor = cursorCol;
            // try each foundation in turn
            for(int foundation = 2; foundation < 6; foundation++) {
                heldCol = foundation;
                updateHeldPosition();
                if(tryAutoMove()) {
                    // restore
                    cursorCol = cursor;
                    // set for undo
                    undoSource = cursorCol;
                    undoTarget = heldCol;
                    return true;
                }
                heldCol = cursorCol;
                updateHeldPosition();
            }
            return false;
        }
        if(heldCol >= 6) { // to tableau
            // can go to an open column with a king
            if(movingCard % 13 == 12 && piles[heldCol].size() == 0) {
                if(controller.ScoringRule == 0)// standard: 5 points for exposing a face-down card
                    if(!isSourceTopFaceUp())
                        score = score + 5;
                undoSource = cursorCol;
                undoTarget = heldCol;
                cursorCol = heldCol;
                return true;
            }
            // The rank must be exactly one below the target's. The suits must also fall in
            // opposite groups, with suits 0 and 1 in one group and 2 and 3 in the other. The 2 to
            // 4 range rules out the sums 0+1 and 2+3, and the last test rules out equal suits.
            // Example: card 14 (suit 1, rank 1) onto card 28 (suit 2, rank 2) passes.
            if(movingCard % 13 + 1 == targetCard % 13 && movingCard / 13 + targetCard / 13 > 1 &&
                    movingCard / 13 + targetCard / 13 < 5 && movingCard / 13 != targetCard / 13) {
                if(cursorCol != heldCol) {
                    if(controller.ScoringRule == 0) {
                        if(!isSourceTopFaceUp())// 5 points for exposing a face-down card
                            score = score + 5;
                        if(cursorCol < 6 && cursorCol > 1)// standard loses 10 for foundation to tableau
                            score = score - 10;
                    } else if(controller.ScoringRule == 1) // vegas loses 5 for foundation to tableau
                        if(cursorCol < 6 && cursorCol > 1)
                            score = score - 5;
                }
                undoSource = cursorCol;
                undoTarget = heldCol;
                cursorCol = heldCol;
                return true;
            }
        } else if(heldCol > 1) { // to foundation
            // Cards are numbered suit * 13 + rank, so a difference of exactly 1 means the next
            // rank of the same suit, unless the moving card is an ace, which would follow the
            // king of the suit before. cursorRow 0 limits foundation moves to a single card. On
            // an empty foundation targetCard equals movingCard, so this test fails and the ace
            // check below decides.
            if(movingCard - targetCard == 1 && movingCard % 13 != 0 && cursorRow == 0) {
                // add points if we're picking up from non-foundations
                if(cursorCol == 1 || cursorCol > 5) {
                    // standard mode adds 10 points, plus 5 when a face-down card is exposed
                    if(controller.ScoringRule == 0) {
                        if(!isSourceTopFaceUp())
                            score = score + 15;
                        else score = score + 10;
                        // other modes add 5
                    } else score = score + 5;
                }
                undoSource = cursorCol;
                undoTarget = heldCol;
                cursorCol = heldCol;
                return true;
            }
            // moving an ace to the foundation
            if(movingCard % 13 == 0 && piles[heldCol].size() == 0) {
                if(cursorCol == 1 || cursorCol > 5) {
                    if(controller.ScoringRule == 0) {
                        if(!isSourceTopFaceUp())
                            score = score + 15;
                        else score = score + 10;
                    } else score = score + 5;
                }
                undoSource = cursorCol;
                undoTarget = heldCol;
                cursorCol = heldCol;
                return true;
            }
        }
        return false;
    }

    private boolean isSourceTopFaceUp() {
        // true when the source pile is empty or its top card is face up
        if(sourcePile.size() > 0) {
            if(faceUp[Integer.parseInt((String) sourcePile.firstElement())])
                return true;
            else return false;
        }
        return true;
    }

    /**
     * Scales an image using simple nearest-neighbor interpolation.
     * @param src The source image.
     * @param newWidth The target width.
     * @param newHeight The target height.
     * @return A scaled-up image.
     */
    private static Image scaleImage(final Image src,
                                    final int   newWidth,
                                    final int   newHeight) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        // Horizontal expansion
        Image tempImg = Image.createImage(newWidth, srcHeight);
        Graphics tempG = tempImg.getGraphics();
        // Uses 16.16 fixed point. xRatio is source pixels per target pixel, and starting at half a
        // step samples each target pixel's centre. Each pass clips to a one-pixel column and
        // shifts the whole source so that source column xPos >> 16 lands on it. Example: 130 wide
        // to 390 gives xRatio 21845, so each source column fills three target columns. srcWidth
        // must stay below 32768 or the shift overflows.
        int xRatio = (srcWidth << 16) / newWidth;
        int xPos = xRatio / 2;
        for (int x = 0; x < newWidth; x++) {
            tempG.setClip(x, 0, 1, srcHeight);
            tempG.drawImage(src, x - (xPos >> 16), 0, Graphics.TOP | Graphics.LEFT);
            xPos += xRatio;
        }

        // Vertical expansion
        Image destImg = Image.createImage(newWidth, newHeight);
        Graphics destG = destImg.getGraphics();
        // Same sampling down the rows of the already widened image.
        int yRatio = (srcHeight << 16) / newHeight;
        int yPos = yRatio / 2;
        for (int y = 0; y < newHeight; y++) {
            destG.setClip(0, y, newWidth, 1);
            destG.drawImage(tempImg, 0, y - (yPos >> 16), Graphics.TOP | Graphics.LEFT);
            yPos += yRatio;
        }

        return destImg;
    }

    private void undoMove() {
        if(undoSource == 0) { // deck: put the dealt cards back
            if(piles[1].size() == 0) {
                while(piles[0].size() != 0) {
                    piles[1].insertElementAt(piles[0].firstElement(), 0);
                    piles[0].removeElementAt(0);
                }
            } else {
                // Puts back fanCount + 1 cards, the count the last deal fanned. The
                // branch above handles an empty waste: moving the deck top onto the waste one card
                // at a time reverses the recycle loop in handleFire.
                int cardsInDeck = fanCount;
                while(cardsInDeck >= 0) {
                    piles[0].insertElementAt(piles[1].firstElement(), 0);
                    piles[1].removeElementAt(0);
                    cardsInDeck--;
                }
                fanCount = undoFanCount;
            }
            score = undoScore;
        } else if (undoSource > 0) {
            int movedCount = movedCards.size() - 1;
            // The source's top card was turned face up by this move. It is turned back before the
            // moved cards cover it again.
            if (!sourceExposed)
                faceUp[Integer.parseInt(piles[undoSource].firstElement().toString())] = false;
            for (int i = movedCount; i >= 0; i--) {
                piles[undoSource].insertElementAt(movedCards.elementAt(i), 0);
                piles[undoTarget].removeElementAt(0);
            }
            movedCards.removeAllElements();
            score = undoScore;
        }
        // Only one move is kept; -1 makes a second undo do nothing until the next move.
        undoSource = -1;
    }

    /**
     * Cleared means the deck, waste and hand are empty and no tableau card is face down. The
     * remaining cards can then be scored as if moved to the foundations without playing them out.
     */
    private boolean isBoardCleared() {
        if(piles[0].size() != 0)
            return false;
        if(piles[1].size() != 0)
            return false;
        for(int i = 6; i < 13; i++) {
            // false to return if a tableau pile has a face-down card
            if(piles[i].size() != 0 && !faceUp[Integer.parseInt(piles[i].lastElement().toString())])
                return false; // if the last card is face up, there are also no face-down cards
        }
        if(heldCards.size() != 0)
            return false;
        return true;
    }
}
