package net.brirodor.util;

public final class ExceptionTool {
	
	private ExceptionTool() {}
	
	// Some exceptions carry no message; their class name still tells what happened.
	public static String getMessageOf(final Throwable t) {
		String message = t.getMessage();
		return message != null ? message : t.getClass().getName();
	}
}
