package net.brirodor.util;

import java.io.File;

public interface DirectoryIteratorAction {
	
	/**
	 * Called for each regular file; returning false stops the iteration.
	 */
	boolean perform(File file);
}
