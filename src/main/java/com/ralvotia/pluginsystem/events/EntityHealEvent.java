package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity heals
 */
public class EntityHealEvent {
	private int entityID;
	private int heal;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 * @param heal Health gained
	 */
	public EntityHealEvent(int entityID, int heal) {
		this.entityID = entityID;
		this.heal = heal;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
	/** Returns the health gained */
	public int getHeal() {return heal;}
}
