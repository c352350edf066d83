package net.brirodor.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each ${NAME} whose NAME it knows with that value and leaves the others as written.
 */
public class ReplacementMapper {
	
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");
	
	private final Map<?, ?> values;
	
	public ReplacementMapper(final Map<?, ?> values) {
		this.values = values;
	}
	
	public String fill(final String text) {
		Matcher m = VARIABLE.matcher(text);
		StringBuilder result = new StringBuilder();
		while (m.find()) {
			Object value = this.values.get(m.group(1));
			String replacement = value != null ? value.toString() : m.group();
			m.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(result);
		return result.toString();
	}
}
