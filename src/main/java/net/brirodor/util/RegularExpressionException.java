package net.brirodor.util;

import java.util.regex.PatternSyntaxException;

/**
 * Thrown when a regular expression does not compile; the cause tells why.
 */
public class RegularExpressionException extends Exception {
	
	public RegularExpressionException(final PatternSyntaxException cause) {
		super(cause.getMessage(), cause);
	}
}
