package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player changes dimension
 */
public class DimensionChangeEvent {
	private String player;
	private boolean inEnd;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param inEnd true if the new dimension is the end dimension
	 */
	public DimensionChangeEvent(String player, boolean inEnd) {
		this.player = player;
		this.inEnd = inEnd;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns true if the new dimension is the end dimension */
	public boolean isInEnd() {return inEnd;}
}
