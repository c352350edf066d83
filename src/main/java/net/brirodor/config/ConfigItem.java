package net.brirodor.config;

import java.util.ArrayList;
import java.util.List;

import net.brirodor.util.ReplacementMapper;

/**
 * One setting: its default until the command line gives it, then every value given, in order.
 */
public class ConfigItem {
	
	private static final ReplacementMapper SYSTEM_PROPERTIES =
		new ReplacementMapper(System.getProperties());
	
	private final List<String> values = new ArrayList<String>();
	private boolean given;
	
	// An empty default means the item has no value until one is given.
	ConfigItem(final String defaultValue) {
		if (defaultValue.length() > 0) {
			this.values.add(defaultValue);
		}
	}
	
	// The first value given replaces the default; later ones are kept beside it.
	void addValue(final String value) {
		if (!this.given) {
			this.values.clear();
			this.given = true;
		}
		this.values.add(value);
	}
	
	public boolean isReset() {
		return this.values.isEmpty();
	}
	
	public String getString() {
		return isReset() ? null : this.values.get(this.values.size()-1);
	}
	
	public String[] getStrings() {
		return this.values.toArray(new String[0]);
	}
	
	public boolean getBoolean() {
		return "true".equalsIgnoreCase(getString());
	}
	
	public void setBoolean(final boolean value) {
		this.values.clear();
		this.values.add(String.valueOf(value));
	}
	
	public String getStringWithSystemPropertiesExpanded() {
		return SYSTEM_PROPERTIES.fill(getString());
	}
}
