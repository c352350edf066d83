package net.brirodor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegularExpression {
	
	private final Pattern pattern;
	
	public RegularExpression(final String regex) throws RegularExpressionException {
		this(regex, false);
	}
	
	public RegularExpression(final String regex, final boolean ignoreCase)
			throws RegularExpressionException {
		try {
			this.pattern = Pattern.compile(regex,
				ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		} catch (PatternSyntaxException e) {
			throw new RegularExpressionException(e);
		}
	}
	
	/**
	 * Returns the section of the first match in text, or null when nothing matches.
	 */
	public StringSection findIn(final String text) {
		Matcher m = this.pattern.matcher(text);
		return m.find() ? new StringSection(m.start()) : null;
	}
	
	// The whole text must match, so "a" does not match the name "ab.txt".
	public boolean isMatch(final String text) {
		return this.pattern.matcher(text).matches();
	}
}
