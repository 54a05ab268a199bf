package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity is loaded
 */
public class EntityLoadEvent {
	private int entityID;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 */
	public EntityLoadEvent(int entityID) {
		this.entityID = entityID;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
}
