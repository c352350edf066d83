/*
 * Launches the text search application with the command-line arguments; on any throwable it prints
 * the stack trace to stdout, waits for ENTER and exits with status -1.
 */
package net.brirodor.apps.text.search;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class Main {
	
	private Main() {}
	
	public static void main(final String[] args) {
		try {
			TextSearch.doMain(TextSearch.class, args);
			// Returning here skips the forced exit below, so only a failed run exits with -1.
			return;
		} catch (Throwable e) {
			System.out.println("");
			System.out.println("A severe error has occurred, cannot continue:");
			System.out.println("");
			e.printStackTrace(System.out);
			System.out.println("");
			System.out.println("Consider re-installing the application to make required libraries available.");
			System.out.println("");
			System.out.print("Press ENTER to terminate ...");
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
				r.readLine();
			} catch (Exception e1) {
			}
		}
		System.exit(-1);
	}
}
