package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player leaves the server
 */
public class LeaveEvent {
	private String player;
	private boolean kicked;
	private String reason;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param kicked Whether or not the player was removed by the server
	 * @param reason Reason of the leave
	 */
	public LeaveEvent(String player, boolean kicked, String reason) {
		this.player = player;
		this.kicked = kicked;
		this.reason = reason;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns whether or not the player was removed by the server */
	public boolean isKicked() {return kicked;}
	/** Returns the reason of the leave */
	public String getReason() {return reason;}
}
