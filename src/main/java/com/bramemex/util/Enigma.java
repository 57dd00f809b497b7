package com.bramemex.util;

/**
 *	Obscures the lines of the LUM trial file.
 */
public class Enigma {

	/**
	 *	Shifts each letter within its own case and each digit within 0-9; every other
	 *	character, '=' among them, stays where it is.
	 */
	public static String encrypt(String text) {
		StringBuffer out = new StringBuffer(text.length());
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 'a' && c <= 'z') c = (char)('a' + (c - 'a' + 7) % 26);
			else if (c >= 'A' && c <= 'Z') c = (char)('A' + (c - 'A' + 7) % 26);
			else if (c >= '0' && c <= '9') c = (char)('0' + (c - '0' + 3) % 10);
			out.append(c);
		}
		return out.toString();
	}
}
