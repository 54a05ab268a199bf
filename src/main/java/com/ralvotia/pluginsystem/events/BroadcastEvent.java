package com.ralvotia.pluginsystem.events;

/**
 * Event called when a message is broadcast
 */
public class BroadcastEvent {
	private String message;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param message Broadcast message
	 */
	public BroadcastEvent(String message) {
		this.message = message;
	}
	/** Returns the broadcast message */
	public String getMessage() {return message;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
