package com.ralvotia.pluginsystem.events;

/**
 * Event called when the server has loaded
 */
public class ServerLoadEvent {
	/**
	 * Creates the event
	 */
	public ServerLoadEvent() { }
}
