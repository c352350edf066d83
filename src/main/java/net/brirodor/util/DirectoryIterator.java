package net.brirodor.util;

import java.io.File;
import java.util.Arrays;

/**
 * Hands each regular file of a folder, and of its subfolders when recursive, to the action in
 * name order.
 */
public class DirectoryIterator {
	
	private boolean recursive;
	private DirectoryIteratorAction action;
	
	public void setRecursive(final boolean recursive) {
		this.recursive = recursive;
	}
	
	public void setAction(final DirectoryIteratorAction action) {
		this.action = action;
	}
	
	/**
	 * Returns false when the action stopped the iteration.
	 */
	public boolean iterateOver(final File dir) {
		File[] files = dir.listFiles();
		// An unreadable folder lists as null and is passed over.
		if (files == null) {
			return true;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile()) {
				if (!this.action.perform(f)) {
					return false;
				}
			} else if (this.recursive && f.isDirectory()) {
				if (!iterateOver(f)) {
					return false;
				}
			}
		}
		return true;
	}
}
