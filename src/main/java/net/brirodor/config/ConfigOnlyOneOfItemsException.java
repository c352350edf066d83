/*
 * Signals that more than one item of a group was given, naming them.
 */
package net.brirodor.config;

public class ConfigOnlyOneOfItemsException extends Exception {
	
	public ConfigOnlyOneOfItemsException(final String[] names) {
		super("Only one of the items "+String.join(", ", names)+" may be given.");
	}
}
