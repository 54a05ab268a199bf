/*
 * Entity subtype for EntityTypes.SLIME, adding only a protected constructor that takes the entity
 * ID.
 */
package com.ralvotia.pluginsystem.entity;

/**
 * Slime entity
 */
public class Slime extends Entity {
	protected Slime(int id) {
		super(id);
	}
}
