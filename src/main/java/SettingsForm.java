/*
 * Two popup groups are built in the chosen language, and their selections are preset from
 * game.ScoringRule and game.isDrawThree. The back command writes the selections back to the game,
 * stops the worker loop and shows the game screen. startMonitor starts a worker thread on run,
 * which calls System.gc every 500 ms while running is true.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form for editing the scoring rule and draw mode. Labels are English when language is 0 and
 * Vietnamese otherwise.
 */
public final class SettingsForm extends Form implements Runnable,
		CommandListener {
	private ChoiBai game;

	private Command backCommand;

	private ChoiceGroup scoringGroup;

	private ChoiceGroup drawGroup;

	private Thread worker;

	/**
	 * This is volatile so the worker thread sees the back command clearing it.
	 */
	private volatile boolean running;

	private int language;

	public SettingsForm(ChoiBai m, int lang) {
		super("Settings");
		language = lang;

		if (language == 0) {
			backCommand = new Command("Resume", Command.SCREEN, 0);

			scoringGroup = new ChoiceGroup("Scorring", Choice.POPUP);
			scoringGroup.append("Standart", null);
			scoringGroup.append("Vegas", null);
			scoringGroup.append("None", null);

			drawGroup = new ChoiceGroup("Draw", Choice.POPUP);
			drawGroup.append("Three", null);
			drawGroup.append("one", null);

		} else {
			backCommand = new Command("Quay lại", Command.SCREEN, 0);
			this.setTitle("Tùy chọn");

			scoringGroup = new ChoiceGroup("Điểm", Choice.POPUP);
			scoringGroup.append("Chuẩn", null);
			scoringGroup.append("Kiểu Vegas", null);
			scoringGroup.append("Không sử dụng", null);

			drawGroup = new ChoiceGroup("Lật", Choice.POPUP);
			drawGroup.append("Ba quân", null);
			drawGroup.append("Một quân", null);

		}

		this.game = m;

		this.append(this.scoringGroup);
		this.append(this.drawGroup);

		// The selected index is the rule value itself, in append order: 0 standard, 1 Vegas, 2
		// none. ScoringRule must therefore be within 0..2.
		this.scoringGroup.setSelectedIndex(this.game.ScoringRule, true);
		if (this.game.isDrawThree) {
			// Index 0 is the three-card draw in both languages.
			this.drawGroup.setSelectedIndex(0, true);
		} else {
			this.drawGroup.setSelectedIndex(1, true);
		}

		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {

		if (c == backCommand) {
			// The same index-to-value mapping as in the constructor is written back.
			this.game.ScoringRule = this.scoringGroup.getSelectedIndex();
			if (this.drawGroup.getSelectedIndex() == 0)
				this.game.isDrawThree = true;
			else
				this.game.isDrawThree = false;
			// The worker exits at its next loop test, after its current sleep.
			running = false;
			worker = null;
			Runtime.getRuntime().gc();
			game.GameScreenShow(this.language);

		}

	}

	public final void run() {

		// Periodically requests garbage collection while running
		while (running) {
			try {
				Thread.sleep(500); // Sleep to reduce CPU usage

			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			System.gc();
		}
	}

	public final void startMonitor() {
		worker = new Thread(this);
		// running is set before start, so the loop cannot see false on its first test.
		running = true; // signal that the thread is running
		worker.start();
	}
}
