package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player is damaged
 */
public class PlayerDamageEvent {
	/**
	 * Causes of player damage
	 */
	public enum DamageCause {ENTITY_ATTACK, PLAYER_ATTACK}
	private String player;
	private int damage;
	private DamageCause cause;
	private int entityID;
	private String attacker;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param damage Damage dealt
	 * @param cause Cause of the damage
	 * @param entityID ID of the attacking entity, or 0 when none
	 * @param attacker Username of the attacking player, or "" when none
	 */
	public PlayerDamageEvent(String player, int damage, DamageCause cause, int entityID, String attacker) {
		this.player = player;
		this.damage = damage;
		this.cause = cause;
		this.entityID = entityID;
		this.attacker = attacker;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the damage dealt */
	public int getDamage() {return damage;}
	/** Returns the cause of the damage */
	public DamageCause getCause() {return cause;}
	/** Returns the ID of the attacking entity, or 0 when none */
	public int getEntityID() {return entityID;}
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
