import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It holds the settings and scores that every screen shares and switches between the
 * screens. Each ...Show method takes the language: 0 for English, any other value for Vietnamese.
 */
public class ChoiBai extends MIDlet {
	/**
	 * 0 standard, 1 Vegas, 2 none.
	 */
	public int ScoringRule = 0;

	public boolean isDrawThree = true;

	public boolean isSound;

	/**
	 * The five high scores in descending order, kept in memory only.
	 */
	public int[] scores = new int[5];

	public Display display;

	public GameScreen gameScreen;

	protected void startApp() {
		display = Display.getDisplay(this);
		display.setCurrent(new MainScreen(this));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Each call builds a new MenuCanvas, so a menu never keeps its selection from an earlier visit
	 * through this method.
	 */
	public void MenuScreenShow(int lang) {
		display.setCurrent(new MenuCanvas(this, lang));
	}

	public void GameScreenShow(int lang) {
		gameScreen = new GameScreen(this, lang);
		// The deck is shuffled and dealt before the screen becomes current, and the loop starts
		// only after that, so the first frame it draws is a dealt board.
		gameScreen.shuffleDeck();
		gameScreen.dealTableau();
		display.setCurrent(gameScreen);
		gameScreen.startLoop();
	}

	public void SettingsShow(int lang) {
		SettingsForm form = new SettingsForm(this, lang);
		display.setCurrent(form);
		form.startMonitor();
	}

	public void HelppingScreenShow(int lang) {
		if (lang == 0) {
			showText(lang, "Help", "Build the four foundations up by suit from ace to king.\n"
					+ "On the tableau, lay cards down in alternate colours, one rank lower; "
					+ "only a king goes to an empty column.\n"
					+ "Arrows or 2/4/6/8 move the hand, 5 or Enter picks up and drops. "
					+ "Fire on the deck deals; dropping cards back on their own pile sends "
					+ "them to a foundation.\n"
					+ "Left soft key: undo, or a new game after a win. Right soft key: menu.");
		} else {
			showText(lang, "Hướng dẫn", "Xếp bốn ô đích theo từng chất, từ A đến K.\n"
					+ "Ở các cột, đặt quân khác màu và nhỏ hơn một bậc; "
					+ "chỉ quân K được đặt vào cột trống.\n"
					+ "Phím mũi tên hoặc 2/4/6/8 để di chuyển, 5 hoặc phím giữa để nhấc và thả. "
					+ "Bấm vào cỗ bài để lật bài; thả bài lại chỗ cũ để tự đưa lên ô đích.\n"
					+ "Phím mềm trái: đi lại, hoặc ván mới khi đã thắng. Phím mềm phải: menu.");
		}
	}

	public void HighScoreShow(int lang) {
		// All five entries are listed, zeros included: scores of 300 and 120 give "1. 300\n2.
		// 120\n3. 0\n4. 0\n5. 0\n".
		String text = "";
		for (int i = 0; i < 5; i++) {
			text = text + (i + 1) + ". " + scores[i] + "\n";
		}
		showText(lang, lang == 0 ? "High Score" : "Điểm cao", text);
	}

	/**
	 * Shows the text until it is dismissed, then the menu in the same language.
	 */
	private void showText(int lang, String title, String text) {
		Alert alert = new Alert(title, text, null, null);
		alert.setTimeout(Alert.FOREVER);
		// When the alert is dismissed, the display shows a fresh menu in the given language, not
		// the screen that was showing before.
		display.setCurrent(alert, new MenuCanvas(this, lang));
	}

	public void MainMenuQuit() {
		destroyApp(true);
		// destroyApp has an empty body here; notifyDestroyed is the call that ends the MIDlet.
		notifyDestroyed();
	}
}
