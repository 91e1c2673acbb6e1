import javax.microedition.lcdui.Canvas;

/**
 * Turns the device's key codes into the actions that the screens switch on: 221 up, 222 down,
 * 223 left, 224 right, 225 fire, -203 select, -201 left soft key, -202 right soft key, 0 for any
 * other key.
 */
public final class KeyMapper {
	private static KeyMapper instance;

	public static KeyMapper getInstance() {
		if (instance == null) {
			// Made on the first call, and every caller then shares the one mapper.
			instance = new KeyMapper();
		}
		return instance;
	}

	public int mapKey(int keyCode) {
		switch (keyCode) {
		// Each action has a negative device code and a number key: 2, 8, 4 and 6 move, and 5
		// fires.
		case -1:
		case Canvas.KEY_NUM2:
			return 221;
		case -2:
		case Canvas.KEY_NUM8:
			return 222;
		case -3:
		case Canvas.KEY_NUM4:
			return 223;
		case -4:
		case Canvas.KEY_NUM6:
			return 224;
		case Canvas.KEY_NUM5:
			return 225;
		case -5:
			return -203;
		case -6:
			return -201;
		case -7:
			return -202;
		default:
			return 0;
		}
	}
}
