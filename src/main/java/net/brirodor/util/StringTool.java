package net.brirodor.util;

public final class StringTool {
	
	private StringTool() {}
	
	public static String repeat(final char c, final int count) {
		return String.valueOf(c).repeat(count);
	}
	
	/**
	 * Returns the index of the first occurrence of part in text, or -1 when there is none.
	 */
	public static int indexOf(final String text, final String part, final boolean ignoreCase) {
		for (int i = 0; i + part.length() <= text.length(); i++) {
			if (text.regionMatches(ignoreCase, i, part, 0, part.length())) {
				return i;
			}
		}
		return -1;
	}
}
