package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity is damaged
 */
public class EntityDamageEvent {
	/**
	 * Causes of entity damage
	 */
	public enum DamageCause {PLAYER_ATTACK, VOID, LAVA}
	private int entityID;
	private int damage;
	private DamageCause cause;
	private String attacker;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 * @param damage Damage dealt
	 * @param cause Cause of the damage
	 * @param attacker Username of the attacking player, or "" when none
	 */
	public EntityDamageEvent(int entityID, int damage, DamageCause cause, String attacker) {
		this.entityID = entityID;
		this.damage = damage;
		this.cause = cause;
		this.attacker = attacker;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
	/** Returns the damage dealt */
	public int getDamage() {return damage;}
	/** Returns the cause of the damage */
	public DamageCause getCause() {return cause;}
	/** Returns the username of the attacking player, or "" when none */
	public String getAttacker() {return attacker;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
