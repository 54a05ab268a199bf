package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player sends a chat message
 */
public class ChatEvent {
	private String player;
	private String message;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param message Chat message
	 */
	public ChatEvent(String player, String message) {
		this.player = player;
		this.message = message;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the chat message */
	public String getMessage() {return message;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
