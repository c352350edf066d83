/*
 * Signals that none of a group of items was given, naming every item.
 */
package net.brirodor.config;

public class ConfigMissingOneOfItemsException extends Exception {
	
	public ConfigMissingOneOfItemsException(final String[] names) {
		super("One of the items "+String.join(", ", names)+" must be given.");
	}
}
