package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player dies
 */
public class PlayerDeathEvent {
	/**
	 * Causes of player death
	 */
	public enum DeathCause {UNKNOWN, ENTITY_ATTACK, LAVA, VOID, PLAYER_ATTACK}
	private String player;
	private DeathCause cause;
	private int entityID;
	private String killer;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param cause Cause of the death
	 * @param entityID ID of the killing entity, or 0 when none
	 * @param killer Username of the killing player, or "" when none
	 */
	public PlayerDeathEvent(String player, DeathCause cause, int entityID, String killer) {
		this.player = player;
		this.cause = cause;
		this.entityID = entityID;
		this.killer = killer;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the cause of the death */
	public DeathCause getCause() {return cause;}
	/** Returns the ID of the killing entity, or 0 when none */
	public int getEntityID() {return entityID;}
	/** Returns the username of the killing player, or "" when none */
	public String getKiller() {return killer;}
}
