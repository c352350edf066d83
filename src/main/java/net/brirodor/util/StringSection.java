package net.brirodor.util;

/**
 * The span of text that a match covers.
 */
public final class StringSection {
	
	private final int start;
	
	public StringSection(final int start) {
		this.start = start;
	}
	
	public int getStart() {
		return this.start;
	}
}
