package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.ServerLogger;

/**
 * Command senders are objects which originated a command.
 */
public class CommandSender {
	/**
	 * Returns the username of the server as a command sender
	 * @return Name of the server command sender
	 */
	public String getName() {return "Console";}
	/**
	 * Sends a message to the command sender
	 * @param message Message to send
	 * @throws IllegalArgumentException when message is null
	 */
	public void sendMessage(String message) {if(message == null) throw new IllegalArgumentException("message cannot be null");ServerLogger.logInfo(message);}
}
