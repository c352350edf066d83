package net.brirodor.util;

/**
 * The section of text that a match covers; the search needs only where it starts.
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
