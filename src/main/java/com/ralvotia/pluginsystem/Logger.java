package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.ServerLogger;

/**
 * Logging wrapper that sends messages of a plugin
 * to the main Cube2D logger, prefixed with the plugin name
 */
public class Logger {
	private PluginJava plugin = null;
	protected Logger(PluginJava plugin) {
		this.plugin = plugin;
	}
	/**
	 * Logs text information through the server logger.
	 * @param msg Message to print
	 * @throws IllegalArgumentException when msg is null
	 */
	public void log(String msg) {
		if(msg == null) {
			throw new IllegalArgumentException("message cannot be null");
		}else {
			ServerLogger.logInfo("(" + Component.pluginLoader.getPluginName(plugin) + ") " + msg);
		}
	}
	/**
	 * Logs warning information through the server logger.
	 * @param msg Message to print
	 * @throws IllegalArgumentException when msg is null
	 */
	public void logWarn(String msg) {
		if(msg == null) {
			throw new IllegalArgumentException("message cannot be null");
		}else {
			ServerLogger.logWarning("(" + Component.pluginLoader.getPluginName(plugin) + ") " + msg);
		}
	}
	/**
	 * Logs warning information through the server logger
	 * and prints the stack trace to the standard output.
	 * @param msg Message to print
	 * @param exception Throwable to print
	 * @throws IllegalArgumentException when msg or exception is null
	 */
	public void logWarn(String msg, Throwable exception) {
		if(msg == null) {
			throw new IllegalArgumentException("message cannot be null");
		}else if(exception == null) {
			throw new IllegalArgumentException("exception cannot be null");
		}else {
			ServerLogger.logWarning("(" + Component.pluginLoader.getPluginName(plugin) + ") " + msg);
			exception.printStackTrace(System.out);
		}
	}
	/**
	 * Logs error information through the server logger.
	 * @param msg Message to print
	 * @throws IllegalArgumentException when msg is null
	 */
	public void logError(String msg) {
		if(msg == null) {
			throw new IllegalArgumentException("message cannot be null");
		}else {
			ServerLogger.logError("(" + Component.pluginLoader.getPluginName(plugin) + ") " + msg);
		}
	}
	/**
	 * Logs error information through the server logger
	 * and prints the stack trace to the standard error output.
	 * @param msg Message to print
	 * @param exception Throwable to print
	 * @throws IllegalArgumentException when msg or exception is null
	 */
	public void logError(String msg, Throwable exception) {
		if(msg == null) {
			throw new IllegalArgumentException("message cannot be null");
		}else if(exception == null) {
			throw new IllegalArgumentException("exception cannot be null");
		}else {
			ServerLogger.logError("(" + Component.pluginLoader.getPluginName(plugin) + ") " + msg);
			exception.printStackTrace();
		}
	}
}
