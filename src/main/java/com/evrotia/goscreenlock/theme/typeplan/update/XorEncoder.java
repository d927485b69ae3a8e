package com.evrotia.goscreenlock.theme.typeplan.update;

public final class XorEncoder {

	/**
	 * XORs each char with the key's chars in turn; an empty key leaves the text as it is.
	 */
	public static String xorEncode(String text, String key) {
		if (key == null || key.length() == 0) {
			return text;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key.charAt(i % key.length()));
		}
		return new String(chars);
	}
}
