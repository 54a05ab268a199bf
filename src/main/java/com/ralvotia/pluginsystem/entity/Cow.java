/*
 * Entity subtype for EntityTypes.COW, adding only a protected constructor that takes the entity
 * ID.
 */
package com.ralvotia.pluginsystem.entity;

/**
 * Cow entity
 */
public class Cow extends Entity {
	protected Cow(int id) {
		super(id);
	}
}
