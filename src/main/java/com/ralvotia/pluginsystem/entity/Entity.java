/*
 * Handle to one live monster that holds only its entity ID. Every accessor scans
 * Component.monsters in order for the first monster with that ID and reads or writes it, throwing
 * IllegalStateException when none matches, so a handle becomes unusable once its monster leaves
 * the list. Positions and sizes are stored at 20 units per block and converted on read. setPos
 * only records a pending teleport on the Monster, while setHealth and remove change the Monster's
 * fields directly.
 */
package com.ralvotia.pluginsystem.entity;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.Monster;
import com.ralvotia.cube2d.server.WorldManager;

public class Entity {
	
	/**
	 * The only state; every lookup compares it against Monster.entityId.
	 */
	protected int entityID = 0;
	
	protected Entity(int id) {
		entityID = id;
	}
	
	
	
	
	/**
	 * Compares classes with ==, so an object matches only a type whose entity class is exactly its
	 * runtime class; with no exact match the result is null.
	 */
	public EntityTypes getEntityType() {
		for(EntityTypes type : EntityTypes.values()) {
			if(type.getEntityClass() == getClass()) {
				return type;
			}
		}
		return null;
	}
	
	
	
	
	/**
	 * A lookup that never throws: true while a monster with this ID is in the list.
	 */
	public boolean isAlive() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			if(id == Component.monsters.get(i).entityId) {
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * The value returned equals entityID, so the call mainly serves to throw once the monster is
	 * gone.
	 */
	public int getID() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return m.entityId;
			}
		}
		throw new IllegalStateException("Cannot get entity ID from entity as they are not alive");
	}
	
	/**
	 * Stored positions are 20 units per block, so posX 100 gives 5.0.
	 */
	public double getX() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return m.posX / 20.0;
			}
		}
		throw new IllegalStateException("Cannot get position X from entity as they are not alive");
	}
	
	/**
	 * Y is flipped to count from the bottom: with chunkHeight 256, posY 200 gives 256 - 10 =
	 * 246.
	 */
	public double getY() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return WorldManager.chunkHeight - (m.posY / 20.0);
			}
		}
		throw new IllegalStateException("Cannot get position Y from entity as they are not alive");
	}
	
	/**
	 * Width in blocks: a stored width of 40 gives 2.0.
	 */
	public double getWidth() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return m.width / 20.0;
			}
		}
		throw new IllegalStateException("Cannot get position X from entity as they are not alive");
	}
	
	public double getHeight() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return m.height / 20.0;
			}
		}
		throw new IllegalStateException("Cannot get position Y from entity as they are not alive");
	}
	
	/**
	 * Returns the monster's secondLayer flag.
	 */
	public boolean isInEnd() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return m.secondLayer;
			}
		}
		throw new IllegalStateException("Cannot get dimension from entity as they are not alive");
	}
	
	/**
	 * Unlike the getters, x and y are stored without the 20-per-block scaling or the y flip, and
	 * the monster is not moved here; only the pending flag and target are set.
	 */
	public void setPos(double x, double y, boolean secondLayer) {
		int id = entityID;
		boolean set = false;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				set = true;
				m.teleportPending = true;
				m.teleportX = x;
				m.teleportY = y;
				m.teleportSecondLayer = secondLayer;
				break;
			}
		}
		if(set == false) {
			throw new IllegalStateException("Cannot set position for entity as they are not alive");
		}
	}
	
	
	
	
	public int getMaximumHealth() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return m.maxHealth;
			}
		}
		throw new IllegalStateException("Cannot get maximum health from entity as they are not alive");
	}
	
	public int getHealth() {
		int id = entityID;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				return m.health;
			}
		}
		throw new IllegalStateException("Cannot get health from entity as they are not alive");
	}
	
	public void setHealth(int health) {
		int id = entityID;
		int h = health;
		boolean set = false;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				set = true;
				// Clamps to 0..maxHealth: with maxHealth 20, 25 stores 20 and -3 stores 0. The
				// second step tests the raw argument, so for negative input it overrides the
				// first.
				h = health > m.maxHealth ? m.maxHealth : health;
				h = health < 0 ? 0 : h;
				m.health = h;
				if(m.health == 0) {
					m.deathCause = -1;
				}
				break;
			}
		}
		if(set == false) {
			throw new IllegalStateException("Cannot set health for entity as they are not alive");
		}
	}
	
	
	
	/**
	 * Only flags the monster as dead and does not take it out of Component.monsters, so isAlive
	 * still returns true while it remains in the list.
	 */
	public void remove() {
		int id = entityID;
		boolean set = false;
		for(int i = 0; i < Component.monsters.size(); i++) {
			Monster m = Component.monsters.get(i);
			if(id == m.entityId) {
				set = true;
				m.dead = true;
				break;
			}
		}
		if(set == false) {
			throw new IllegalStateException("Cannot remove entity as they are not alive");
		}
	}
	
	
	
	
}
