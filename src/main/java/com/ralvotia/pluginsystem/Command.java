package com.ralvotia.pluginsystem;

/**
 * Implementations that handle a command registered by a plugin
 */
public interface Command {
	/**
	 * Called when the command is run.
	 * @param sender CommandSender that ran the command
	 * @param args Arguments after the command name
	 */
	void onCommand(CommandSender sender, String[] args);
}
