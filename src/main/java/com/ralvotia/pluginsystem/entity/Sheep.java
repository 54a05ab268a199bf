/*
 * Entity subtype for EntityTypes.SHEEP, adding only a protected constructor that takes the entity
 * ID.
 */
package com.ralvotia.pluginsystem.entity;

/**
 * Sheep entity
 */
public class Sheep extends Entity {
	protected Sheep(int id) {
		super(id);
	}
}
