/*
 * Checks every key code that KeyMapper maps, arrows and digits alike, and that the unmapped keys
 * 49 and 35 give 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KeyMapperTest {
	@Test
	public void mapsTheDevicesKeysToActions() {
		int[][] table = { { -1, 221 }, { 50, 221 }, { -2, 222 }, { 56, 222 }, { -3, 223 },
				{ 52, 223 }, { -4, 224 }, { 54, 224 }, { 53, 225 }, { -5, -203 }, { -6, -201 },
				{ -7, -202 }, { 49, 0 }, { 35, 0 } };
		for (int[] row : table)
			assertEquals("key " + row[0], row[1], KeyMapper.getInstance().mapKey(row[0]));
	}
}
