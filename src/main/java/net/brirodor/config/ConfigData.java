package net.brirodor.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The items of an application: their defaults come from the resource NAME.config beside its
 * class, their values from NAME=VALUE arguments.
 */
public class ConfigData {
	
	private final Map<String, ConfigItem> items = new HashMap<String, ConfigItem>();
	
	public ConfigData(final Class<?> appClass, final String[] args) throws IOException {
		Properties defaults = new Properties();
		InputStream in = appClass.getResourceAsStream(appClass.getSimpleName()+".config");
		try {
			defaults.load(in);
		} finally {
			in.close();
		}
		for (String name : defaults.stringPropertyNames()) {
			this.items.put(name, new ConfigItem(defaults.getProperty(name)));
		}
		
		for (int i = 0; i < args.length; i++) {
			// A name alone switches a flag on.
			int eq = args[i].indexOf('=');
			String name = eq < 0 ? args[i] : args[i].substring(0, eq);
			ConfigItem item = this.items.get(name);
			if (item == null) {
				throw new IllegalArgumentException("Unknown item: "+name);
			}
			item.addValue(eq < 0 ? "true" : args[i].substring(eq+1));
		}
	}
	
	public ConfigItem getItem(final String name) {
		return this.items.get(name);
	}
}
