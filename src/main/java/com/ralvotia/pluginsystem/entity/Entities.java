/*
 * Static access to the live monsters of the world. Listing and spawning go through Chunk2, while
 * getEntity scans Component.monsters to choose which Entity subclass wraps an ID. The returned
 * objects hold only the ID and look the monster up again on each call.
 */
package com.ralvotia.pluginsystem.entity;

import com.ralvotia.cube2d.server.Blocks;
import com.ralvotia.cube2d.server.Chunk2;
import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.Monster;

import java.util.ArrayList;

public class Entities {
	
	private Entities() { }
	
	
	
	public static ArrayList<Entity> getAliveEntities(boolean secondLayer) {
		return Chunk2.getAliveEntities(secondLayer);
	}
	
	/**
	 * Builds the whole list just to take its size.
	 */
	public static int getEntityCount(boolean secondLayer) {
		return Chunk2.getAliveEntities(secondLayer).size();
	}
	
	@Deprecated
	public static int getEntityLimit() {
		return Integer.MAX_VALUE;
	}
	
	@Deprecated
	public static boolean isEntityLimitReached(boolean secondLayer) {
		return true;
	}
	
	/**
	 * The first monster with a matching id decides the type; a Blocks value outside these six
	 * maps to null.
	 */
	public static Entity getEntity(int entityID) {
		// Stays null when no monster has this ID, so an unknown or dead ID falls through to a
		// plain Entity rather than failing here.
		EntityTypes type = null;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(entityID == m.entityId) {
				type = m.type == Blocks.SLIME ? EntityTypes.SLIME : m.type == Blocks.COW ? EntityTypes.COW : m.type == Blocks.END_BOSS ? EntityTypes.END_BOSS : m.type == Blocks.SHEEP ? EntityTypes.SHEEP : m.type == Blocks.PIG ? EntityTypes.PIG : m.type == Blocks.CORRUPTION_BOSS ? EntityTypes.CORRUPTION_BOSS : null;
				break;
			}
		}
		if(type == EntityTypes.SLIME) {
			return new Slime(entityID);
		}else if(type == EntityTypes.COW) {
			return new Cow(entityID);
		}else if(type == EntityTypes.END_BOSS) {
			return new EndBoss(entityID);
		}else if(type == EntityTypes.SHEEP) {
			return new Sheep(entityID);
		}else if(type == EntityTypes.PIG) {
			return new Pig(entityID);
		}else if(type == EntityTypes.CORRUPTION_BOSS) {
			return new CorruptionBoss(entityID);
		}else { // Not a Cube2D default entity
			return new Entity(entityID);
		}
	}
	
	
	/**
	 * Only the type is checked; the coordinates and layer go to Chunk2.spawnEntity unchanged.
	 */
	public static Entity spawnEntity(double positionX, double positionY, boolean secondLayer, EntityTypes entity) {
		if(entity == null) {
			throw new IllegalArgumentException("entity cannot be null");
		}
		return Chunk2.spawnEntity(positionX, positionY, secondLayer, entity);
	}
	
	
	
}
