package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity dies
 */
public class EntityDeathEvent {
	/**
	 * Causes of entity death
	 */
	public enum DeathCause {PLAYER_ATTACK, VOID, LAVA, UNKNOWN}
	private int entityID;
	private DeathCause cause;
	private String killer;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 * @param cause Cause of the death
	 * @param killer Username of the killing player, or "" when none
	 */
	public EntityDeathEvent(int entityID, DeathCause cause, String killer) {
		this.entityID = entityID;
		this.cause = cause;
		this.killer = killer;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
	/** Returns the cause of the death */
	public DeathCause getCause() {return cause;}
	/** Returns the username of the killing player, or "" when none */
	public String getKiller() {return killer;}
}
