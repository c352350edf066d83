package net.brirodor.afw;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import net.brirodor.config.ConfigData;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.VersionInfoBase;

/**
 * Runs an application from the command line: reads its items, runs it, repeats it with "loop"
 * and waits for ENTER with "wait". Its texts come from the resource NAME.properties beside the
 * application class.
 */
public abstract class Application {
	
	private final VersionInfoBase versionInfo;
	private ConfigData configData;
	private ResourceBundle messages;
	private final ReplacementMapper variableReplacer = new ReplacementMapper(System.getenv());
	
	public Application(final VersionInfoBase versionInfo) {
		this.versionInfo = versionInfo;
	}
	
	protected abstract void doExecute() throws Exception;
	
	/**
	 * A failure to create the application goes on to the caller. An Exception from the arguments
	 * or a run is printed as one line and ends the process with status 1.
	 */
	public static void doMain(final Class<?> appClass, final String[] args) throws Exception {
		Application app = (Application)appClass.getConstructor().newInstance();
		try {
			app.messages = ResourceBundle.getBundle(appClass.getName());
			app.configData = new ConfigData(appClass, args);
			app.run();
		} catch (Exception e) {
			System.out.println(ExceptionTool.getMessageOf(e));
			System.exit(1);
		}
	}
	
	private void run() throws Exception {
		printVerbose(this.versionInfo.toString());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		doExecute();
		// The loop and wait items are read after each run, since the run may switch them off.
		while (this.configData.getItem("loop").getBoolean()) {
			System.out.print("Press ENTER to run again ...");
			if (in.readLine() == null) {
				return;
			}
			doExecute();
		}
		if (this.configData.getItem("wait").getBoolean()) {
			System.out.print("Press ENTER to end ...");
			in.readLine();
		}
	}
	
	public ConfigData getConfigData() {
		return this.configData;
	}
	
	public ReplacementMapper getVariableReplacer() {
		return this.variableReplacer;
	}
	
	public void print(final String s) {
		System.out.println(s);
	}
	
	public String getMessage(final String key, final Object[] args) {
		return MessageFormat.format(this.messages.getString(key), args);
	}
	
	public void printMessage(final String key, final Object[] args) {
		print(getMessage(key, args));
	}
	
	public void printVerbose(final String s) {
		if (this.configData.getItem("verbose").getBoolean()) {
			print(s);
		}
	}
	
	public void printVerboseMessage(final String key, final Object[] args) {
		printVerbose(getMessage(key, args));
	}
}
