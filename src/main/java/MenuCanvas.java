/*
 * A full-screen menu is drawn here and driven by keys. A MenuTickTask fires every 100 ms and steps
 * pulseStep and blinkStep, which slide marker segments along a gradient frame. paint sets
 * currentItems from the language and shows five of its entries starting at scrollTop, with
 * selectedIndex in red. keyPressed maps keys through KeyMapper into moves or activation, and
 * activateSelected dispatches on the selected index. Several of those choices cancel the timer.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuCanvas extends Canvas {
	private ChoiBai game;

	private Timer timer;

	private TimerTask tickTask;

	/**
	 * When false, paint shows only placeholder text and activateSelected does nothing.
	 */
	private boolean showMenu = true;

	/**
	 * This is an index into currentItems. The up and down handlers wrap it, so it stays within
	 * 0..length-1.
	 */
	private int selectedIndex = 0;

	private int language = 1;

	/**
	 * This is the first visible row. The key handlers keep scrollTop <= selectedIndex <=
	 * scrollTop+4, so the five painted rows stay inside the list.
	 */
	private int scrollTop = 0;

	/**
	 * These are package-visible so MenuTickTask can step them through 0..10 for the frame markers.
	 */
	int pulseStep = 0;
    int blinkStep = 0;

	private String[] currentItems;

	/**
	 * Both language lists share one order, which is the order activateSelected switches on. For
	 * example, index 5 toggles the language in each.
	 */
	private String[] vietnameseItems = new String[] { "Ván mới",
			"Tải game khác", "Tải theme", "Nhạc chuông", "Bật/Tắt âm thanh",
			"English", "Tùy chọn", "Hướng dẫn", "Điểm cao", "Quay lại",
			"Thoát" };

	private String[] englishItems = new String[] { "New Game", "Other Game",
			"Download Theme", "Ringtone", "Sound On/Off", "Tiếng Việt",
			"Setting", "Help", "High Score", "Back", "Exit" };

	private Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);

	private Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_SMALL);

	/**
	 * This list is handed, together with gameCodes, to the item-list screen opened by entry 1.
	 */
	private String[] gameNames = new String[] { "1. Audition",
			"2. Pikachu", "3. Kim Cương", "4. Contra", "5. Fifa", "6. Mario",
			"7. Pacman", "8. Dò mìn", "9. Cờ vua", "10. Cờ tướng",
			"12. Harry", "13. Xếp hình", "14. Xếp bài", "15. Sudoku",
			"16. Đào vàng", "17. Line 98", "18. Không chiến", "19. Gấu trúc",
			"20. Nông trại", "21. Trồng hoa", "22. Nuôi thú", "23. Giải cứu",
			"24. Ninja", "25. Tẩu thoát", "26. Doremon", "27. Gunbound",
			"28. Hugo", "29. Boom", "30. RobinHood", "31. Khi con",
			"32. Alibaba", "33. Cướp biển", "34. Xây thành", "35. Tank",
			"36. Bắn trái cây", "37. Titanic", "38. Cờ vây", "39. Cá ngựa",
			"40. Phòng thủ", "41. Cưa bom", "42. Xếp thuốc", "43. Boxing",
			"44. Bi sắt", "45. UFO", "46. Hứng trứng", "47. Seven Seas",
			"48. Tom And Jerry", "49. Sắc màu", "50. Pacman" };

	private String[] gameCodes = new String[] { "Audition",
			"Pikachu", "KimCuong", "Contra", "Fifa", "Mario", "Pacman",
			"Domin", "Covua", "Cotuong", "Harry", "Xephinh", "Xepbai",
			"Sudoku", "Daovang", "Line9", "Khongchien", "Gautruc", "Nongtrai",
			"Tronghoa", "Nuoithu", "Giaicuu", "Ninja", "Tauthoat", "Doremon",
			"Gunbound", "Hugo", "Boom", "Robinhood", "Khicon", "Alibaba",
			"Cuopbien", "Xaythanh", "Tank", "bantraicay", "Titanic", "Covay",
			"Cangua", "phongthu", "cuabom", "Xepthuoc", "Boxing", "Bisat",
			"UFO", "SaveEgg", "7Seas", "TomJerry", "Sacmau", "Pacman" };

	private String[] themeNames = new String[] { "1. Cute", "2. Love",
			"e. Sexy", "4. Sport", "5. Film", "6. Thiên Nhiên", "7. Tết Ngày lễ",
			"8. Người đẹp", "9. Phim hoạt hình", "10. Vũ khí", "11. Bigbang",
			"12. YouAreHandSome", "13. BOF", "14. Logo", "15. Kinh dị",
			"16. Game", "17. Cỏ 4 lá", "18. MU", "19. Chelsea", "20. Barca",
			"21. Baby", "22. Bikini", "23. Super Junior", "24. Doremon",
			"25. Pink" };

	private String[] themeCodes = new String[] { "Cute", "Love", "Sexy",
			"Sport", "Film", "Nature", "TET", "Woman", "Cartoon", "Weapon",
			"Bigbang", "YouAreHandSome", "BOF", "Logo", "Kinhdi", "Game",
			"Co4la", "MU", "Chelsea", "Barca", "Baby", "Bikini", "suju",
			"Doremon", "Pink" };

	private String[] ringtoneNames = { "1. Nhạc chế 5", "2. Nhạc chế 1",
			"3. Nhạc chế 2 ", "4. Nhạc chế 3", "5. Nhạc chế 4", "6. Top 1",
			"7. Top 2", "8. Top 3", "9. Top 4", "10. Top 5", "11. Quảng cáo 1",
			"12. Quảng cáo 2", "13. Quảng cáo 3", "14. Quảng cáo 4",
			"15. Quảng cáo 5" };

	private String[] ringtoneCodes = { "nhacdoc5", "nhacdoc1", "nhacdoc2",
			"nhacdoc3", "Nhacdoc4", "top1", "top2", "top3", "top4", "top5",
			"quangcao1", "quangcao2", "quangcao3", "quangcao4", "quangcao5" };

	/**
	 * This is a static mode switch that drawGradient reads to pick its axis. paint sets it before
	 * each group of calls, so every call depends on the most recent assignment.
	 */
	private static int s_direction = 1; // 0 Doc - 1 Ngang

	public MenuCanvas(ChoiBai m, int lang) {
		this.setFullScreenMode(true);
		this.language = lang;
		this.game = m;

		// The task starts at once with a 100 ms period. Its thread keeps running until one of
		// activateSelected's cancel calls. A cancelled Timer cannot be rescheduled.
		this.timer = new Timer();
		this.tickTask = new MenuTickTask(this);
		this.timer.schedule(this.tickTask, 0, 100); // Update every 100ms
	}

	protected final void paint(Graphics g) {
		g.setColor(0x347c2c);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (showMenu) {
			int rowHeight, centerX, topY;

			rowHeight = mediumFont.getHeight();
			centerX = getWidth() / 2;
			// This centres a five-row block; for example, height 320 with rowHeight 16 gives
			// (320-80)/2 = 120.
			topY = (getHeight() - 5 * rowHeight) / 2;

			// packColor gives 0x0000FA for dark, 0xFFFFFF for light and 0xFFFF00 for mid.
			int dark = packColor(0, 0, 0, 250);
			int light = packColor(0, 255, 255, 255);
			int mid = packColor(0, 255, 255, 0);
			int thickness = 2;

			// Top edge, left half
			s_direction = 1;
			// The frame edges sit 3.5 rows above and below the centre and span width/8 to
			// 7*width/8. Each half fades dark to light toward the middle. For example, width 240
			// gives halves starting at 30 and 120, each 91 long.
			drawGradient(g, dark, light, getWidth() / 8, (getHeight() - 7
			                                                       * rowHeight) / 2, (getWidth() * 3 / 8) + 1, thickness);
			// Top edge, right half
			drawGradient(g, light, dark, getWidth() * 4 / 8, (getHeight() - 7
			                                                           * rowHeight) / 2, (getWidth() * 3 / 8) + 1, thickness);
			// Bottom edge, left half
			drawGradient(g, dark, light, getWidth() / 8, (getHeight() + 7
			                                                          * rowHeight) / 2, (getWidth() * 3 / 8) + 1, thickness);
			// Bottom edge, right half
			drawGradient(g, light, dark, getWidth() * 4 / 8, (getHeight() + 7
			                                                              * rowHeight) / 2, (getWidth() * 3 / 8) + 2, thickness);
			// Yellow marker (top)
			drawGradient(g, mid, light, getWidth() / 8 + pulseStep * getWidth() / 16,
					(getHeight() - 7 * rowHeight) / 2, 8, thickness);
			// Yellow marker (bottom)
			drawGradient(g, mid, light, getWidth() * 7 / 8 - pulseStep * getWidth() / 16 - 8, (getHeight() + 7
			                                                                                     * rowHeight) / 2, 8, thickness);

			// From here on, the gradients run along the height for the vertical edges and markers.
			s_direction = 0;

			// Left edge, upper half
			drawGradient(g, dark, light, getWidth() / 8, (getHeight() - 7
			                                                       * rowHeight) / 2, thickness, 7 * rowHeight / 2 +
					1);
			// Left edge, lower half
			drawGradient(g, light, dark, getWidth() / 8, (getHeight()) / 2,
					thickness, 7 * rowHeight / 2 + 1);
			// Right edge, upper half
			drawGradient(g, dark, light, getWidth() * 7 / 8, (getHeight() - 7
			                                                           * rowHeight) / 2, thickness, 7 * rowHeight / 2 +
					1);
			// Right edge, lower half
			drawGradient(g, light, dark, getWidth() * 7 / 8, (getHeight()) / 2,
					thickness, 7 * rowHeight / 2 + 1);
			// Right edge, lower half (drawn again)
			drawGradient(g, light, dark, getWidth() * 7 / 8, (getHeight()) / 2,
					thickness, 7 * rowHeight / 2 + 1);
			// Yellow marker (left)
			drawGradient(g, mid, light, getWidth() / 8,
					(getHeight() - 12 + (7 - blinkStep) * rowHeight) / 2, thickness,
					6);
			// Yellow marker (right)
			drawGradient(g, mid, light, getWidth() * 7 / 8,
					(getHeight() + (blinkStep - 7) * rowHeight) / 2, thickness,
					6);

			// Pick the item list for the current language

			if (language == 0) {
				currentItems = englishItems;
			} else {
				currentItems = vietnameseItems;
			}

			// Draw the five visible menu items

			g.setFont(menuFont);

			// Only five rows are drawn. The step rowHeight*57/56 adds one pixel per 56 pixels of
			// height, so rowHeight 16 gives 912/56 = 16.
			for (int i = scrollTop; i < scrollTop + 5; i++) {
				// Set Color
				if (selectedIndex == i) {
					g.setColor(255, 0, 0);
				} else {
					g.setColor(255, 255, 255);
				}
				// Each item is centred by subtracting half its width in menuFont from centerX.
				g.drawString(currentItems[i], centerX
						- menuFont.stringWidth(currentItems[i]) / 2, topY
						+ (i - scrollTop) * (rowHeight * 57 / 56), 0);
			}

			// Draw Icon
			try {
				// The 32x32 icon is reloaded from the resource on every paint and drawn over the
				// middle of the screen. If loading fails, the stack trace is printed and paint
				// ends there.
				Sprite icon = new Sprite(Image
						.createImage("/xepbai.png"), 32, 32);
				icon.setPosition(getWidth() / 2 - 16, getHeight() / 2 - 16);
				icon.paint(g);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

		} else {
			g.setColor(255, 255, 255);
			g.drawString("Game here", getWidth() / 29, getHeight() / 2, 0);
		}
	}

/**
 * Blends color1 into color2 along the width when s_direction is 1, or along the height when it is
 * 0.
 */
private static void drawGradient(Graphics g, int color1, int color2, int x, int y, int width, int height) {
    // The gradient runs along height when s_direction is 0 and along width otherwise. length-1 is
    // a divisor, so length must be at least 2.
    int length = (0 == s_direction ? height : width);
    for (int j = 0; j < length; j++) {
        // The weight falls from length at j=0 (all color1) to 0 at the last line (all color2). For
        // example, length 8 and j=4 gives 8*3/7 = 3, so the line is 3/8 color1 and 5/8 color2.
        int color1Weight = length * (length - 1 - j) / (length - 1);
        int gradientColor = ((((color1 >> 16) & 0xFF) * color1Weight + ((color2 >> 16) & 0xFF) * (length - color1Weight)) / length << 16)
                | ((((color1 >> 8) & 0xFF) * color1Weight + ((color2 >> 8) & 0xFF) * (length - color1Weight)) / length << 8)
                | (((color1 & 0xFF) * color1Weight + (color2 & 0xFF) * (length - color1Weight)) / length);
        g.setColor(gradientColor);
        if (0 == s_direction)
            g.drawLine(x, y + j, x + width - 1, y + j);
        else
            g.drawLine(x + j, y, x + j, y + height - 1);
    }
}
	// The first argument is ignored; only the RGB parts are packed.
	private static int packColor(int alpha, int red, int green, int blue) {
		// Components are shifted without masking, so a value above 255 spills into the next
		// channel. For example, (0,255,255,0) packs to 0xFFFF00.
		int color = 0;
		color += red << 16;
		color += green << 8;
		color += blue;
		return color;
	}

	protected final void keyPressed(int keyCode) {
		System.out.println(keyCode);

		// The switch works on mapKey's result, not on the raw device code printed above.
		int action = KeyMapper.getInstance().mapKey(keyCode);

		switch (action) {
			case 221: // move selection up
				if (selectedIndex > 0) {
					// When the selection is at the top of the window, the window scrolls up with
					// it.
					if (scrollTop == selectedIndex) {
						scrollTop--;
					}
					selectedIndex--;
				} else {
					// Moving up from 0 wraps to the last item and shows the last five. With 11
					// items that gives selectedIndex 10 and scrollTop 6.
					selectedIndex = currentItems.length - 1;
					scrollTop = currentItems.length - 5;
				}
				repaint();
				return;

			case 222: // move selection down
				if (selectedIndex < currentItems.length - 1) {
					if (selectedIndex == scrollTop + 4) {
						scrollTop++;
					}
					selectedIndex++;
				} else {
					// Moving down from the last item wraps to the top and resets the window.
					selectedIndex = 0;
					scrollTop = 0;
				}
				repaint();
				return;

			// Actions 223, 224, -201 and -202 only trigger a repaint.
			case 223:
				repaint();
				return;

			case 224:
				repaint();
				return;

			case -202:
			case -201:
				repaint();
				return;

			// Both -203 and 225 activate the selected item.
			case -203:
			case 225: // Apply menu item
				activateSelected();
				repaint();
				return;
				
			default:
				return; // Ignore other keys
		}
	}

	/**
	 * Each case number is the item's position in the language lists. The cases that hand off to
	 * another game screen cancel the timer, so a fresh canvas is needed to animate again. The
	 * item-list cases pass this canvas as owner and leave the timer running, and the tick task
	 * only acts while the canvas is shown.
	 */
	private void activateSelected() {
		if (showMenu) {
			switch (selectedIndex) {
			case 0:
				game.GameScreenShow(language);
				timer.cancel();
				break;

			case 1:
				Display.getDisplay(game)
						.setCurrent(
								new ItemListScreen("JA1", "8733", gameNames,
										gameCodes, this, game));
				break;

			case 2:
				Display.getDisplay(game).setCurrent(
						new ItemListScreen("TH1", "8733", themeNames,
								themeCodes, this, game));
				break;

			case 3:
				Display.getDisplay(game).setCurrent(
						new ItemListScreen("HT1", "8333", ringtoneNames,
								ringtoneCodes, this, game));
				break;

			case 4:
				// Only the flag on the game object is flipped here, and the menu stays shown.
				game.isSound = !game.isSound; // Toggle sound
				break;

			case 5:
				// The language and the list are swapped together, so the key handlers see the new
				// list before the next paint.
				if (language == 1) {
					language = 0;
					currentItems = englishItems;
				} else {
					language = 1;
					currentItems = vietnameseItems;
				}
				break;

			case 6:
				game.SettingsShow(language);
				timer.cancel();
				break;

			case 7:
				game.HelppingScreenShow(language);
				timer.cancel();
				break;

			case 8:
				game.HighScoreShow(language);
				timer.cancel();
				break;

			case 9:
				// Returns to the existing game screen and resumes it.
				game.display.setCurrent(game.gameScreen);
				game.gameScreen.resume();
				timer.cancel();
				break;

			case 10:
				game.MainMenuQuit();
				timer.cancel();
				break;
			}
		}
	}
}
