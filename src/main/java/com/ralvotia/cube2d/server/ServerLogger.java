/*
 * Writes timestamped lines tagged INFO, WARNING, ERROR or FATAL ERROR. Errors go to System.err and
 * the rest to System.out. Before each line, every method compares the day of
 * Component.logRedirector's start date with today and rotates the log when they differ, so the
 * first message of a new day opens a new file. The constructor writes one INFO line, so the
 * redirector must exist first.
 */
package com.ralvotia.cube2d.server;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ServerLogger {

	public ServerLogger() {
		logInfo("Initialized logs...");
	}
	
	public static void logError(String message) {
		DateFormat dayFormat = new SimpleDateFormat("dd-MM-yy");
		// Days are compared as dd-MM-yy strings, so only a change of calendar day triggers
		// rotation, not elapsed time.
		if(!dayFormat.format(Component.logRedirector.getStartDate()).equalsIgnoreCase(dayFormat.format(new Date()))) {
			Component.logRedirector.rotateLog();
		}
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date resultDate = new Date(date);
		System.err.println("(" + sdf.format(resultDate) + ") [ERROR] " + message);
	}
	
	public static void logWarning(String message) {
		DateFormat dayFormat = new SimpleDateFormat("dd-MM-yy");
		if(!dayFormat.format(Component.logRedirector.getStartDate()).equalsIgnoreCase(dayFormat.format(new Date()))) {
			Component.logRedirector.rotateLog();
		}
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date resultDate = new Date(date);
		System.out.println("(" + sdf.format(resultDate) + ") [WARNING] " + message);
	}
	
	public static void logInfo(String message) {
		DateFormat dayFormat = new SimpleDateFormat("dd-MM-yy");
		if(!dayFormat.format(Component.logRedirector.getStartDate()).equalsIgnoreCase(dayFormat.format(new Date()))) {
			Component.logRedirector.rotateLog();
		}
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date resultDate = new Date(date);
		System.out.println("(" + sdf.format(resultDate) + ") [INFO] " + message);
	}
	
	public static void logFatal(String message) {
		DateFormat dayFormat = new SimpleDateFormat("dd-MM-yy");
		if(!dayFormat.format(Component.logRedirector.getStartDate()).equalsIgnoreCase(dayFormat.format(new Date()))) {
			Component.logRedirector.rotateLog();
		}
		long date = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date resultDate = new Date(date);
		System.err.println("(" + sdf.format(resultDate) + ") [FATAL ERROR] " + message);
	}
	
}
