/*
 * Supplies this application's version constants and a single shared instance to the framework's
 * version base class; main delegates to the base class's doMain.
 */
package net.brirodor.apps.text.search;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {
	
	/**
	 * Declared before the strings, but they are compile-time constants, so the constructor already
	 * sees their values.
	 */
	public static final VersionInfo INSTANCE = new VersionInfo();
	
	public static final String COMPANY = "Alex Sample (private), Switzerland";
	public static final String VERSION = "0.17.672";
	public static final String STATUS = "developmental";
	public static final String CREATED = "2016-10-24 13:48:00";
	
	public static void main(final String args[]) {
		INSTANCE.doMain(args);
	}
	
	private VersionInfo() {
		super(COMPANY, VERSION, STATUS, CREATED);
	}
}
