package cn.solvodor.indroidsync.photo;

import java.io.UnsupportedEncodingException;

/**
 * First pinyin letter of a common Han character. GB2312 orders its 3755 level-one characters by
 * pinyin, so the character's GB2312 area-position code falls between the first codes of two
 * letters.
 */
public class HanziToPinyin {
	private static final int[] FIRST_CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249, 5590 };
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

	/**
	 * Returns the letter, or c itself when c is no level-one GB2312 character.
	 */
	public static char getFirstPinYinLetter(char c) {
		byte[] b;
		try {
			b = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (b.length != 2) {
			return c;
		}
		int code = ((b[0] & 0xff) - 160) * 100 + (b[1] & 0xff) - 160;
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= FIRST_CODES[i] && code < FIRST_CODES[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
