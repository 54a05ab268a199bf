/*
 * Entity subtype for EntityTypes.PIG, adding only a protected constructor that takes the entity
 * ID.
 */
package com.ralvotia.pluginsystem.entity;

/**
 * Pig entity
 */
public class Pig extends Entity {
	protected Pig(int id) {
		super(id);
	}
}
