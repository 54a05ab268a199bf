package com.ralvotia.cube2d.server;

import java.net.InetAddress;

/** Used to handle a Player's death and respawn. */
public final class DeathHandler {
	
	/**
	 * Indexed by the damage type stored in damageType; %attacker% becomes attackerName.
	 */
	private static String[] deathMessages = { //Death messages
		" died.",
		" was killed by End Boss.",
		" fell into lava.",
		" fell into the void.",
		" was killed by Corruption Boss.",
		" was killed by %attacker%.",
	};
	
	/**
	 * Handles player death and respawning for a player.
	 * @param p Player to run on. 
	 */
	public static void handleDeath(PlayerState p) {
		// Does nothing unless p.loggedIn is set.
		if(p.loggedIn) {
			//Player is dead
			int newYSpawn = spawnY();
			try {
				Component.sendPacket("!~~Death~~!", InetAddress.getByName(p.ip), p.port);
			} catch(Exception e) { }
			try {
				Component.sendPosition(WorldManager.spawnX * Blocks.blockSize, newYSpawn * Blocks.blockSize, p);
			} catch(Exception e) { }
			// Assumes inventorySlots is at least as long as inventoryCounts.
			for(int hotbar = 0; hotbar < p.inventoryCounts.length; hotbar++) { //Clear Users Hotbar
				p.inventorySlots[hotbar].type = Blocks.air;
				p.inventoryCounts[hotbar] = 0;
			}
			p.strength = 0;
			p.health = 100; //Fully heal player
			p.x = WorldManager.spawnX * Blocks.blockSize;
			p.y = newYSpawn * Blocks.blockSize;
			p.dimension = false;
			p.banned = false;
			p.op = false;
			ServerEventDispatcher.dispatchDimensionChange(p.username, p.dimension); //Dispatch dimension change!
			try {
				// Damage types outside the table send no message.
				if(p.damageType >= 0 && p.damageType < deathMessages.length) { 
					Component.broadcast("!~~Msg~~! "+p.username+deathMessages[p.damageType].replaceAll("%attacker%", p.attackerName));
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * The spawn row: two rows above the first non-air block of column spawnX, loading its chunk
	 * when it is not loaded.
	 * @return The row, 0 when the column has no block
	 */
	public static int spawnY() {
		int newYSpawn = 0;
		int x = WorldManager.spawnX;
		// Shifts non-positive x so int division floors instead of truncating. With chunkWidth
		// 16, spawnX -1 gives -16/16 = -1, not 0; spawnX 0 gives -15/16 = 0.
		if(WorldManager.spawnX <= 0) {
			x -= (WorldManager.chunkWidth-1);
		}
		boolean hasChunk = false; //If server has loaded chunk
		for(int i = 0; i < WorldManager.overworldChunks.size(); i++) {
			Chunk2 c = WorldManager.overworldChunks.get(i);
			if(c.chunkX == (x / WorldManager.chunkWidth)) {
				hasChunk = true;
				break;
			}
		}
		if(!hasChunk) {
			Component.world.loadChunk((x / WorldManager.chunkWidth), false, true, false); //Load the chunk
		}
		// If no chunk matches even after loading, newYSpawn stays 0.
		for(int i = 0; i < WorldManager.overworldChunks.size(); i++) {
			Chunk2 c = WorldManager.overworldChunks.get(i);
			if(Math.floor(x / WorldManager.chunkWidth) == c.chunkX) {
				// Non-negative column within the chunk: spawnX -1 with width 16 gives 15.
				int rx = ((WorldManager.spawnX % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth;
				// Takes the first non-air block from y 0 and spawns two rows before it; an
				// all-air column leaves 0.
				for(int y = 0; y < WorldManager.chunkHeight; y++) {
					if(c.blocks[rx][y].type != Blocks.air) {
						newYSpawn = y-2; //Set y spawn
						break;
					}
				}
				break;
			}
		}
		return newYSpawn;
	}
	
	/**
	 * Heals the player for a value.
	 * @param value Value to heal for.
	 * @param p Player to run on.
	 */
	public static void heal(int value, PlayerState p) {
		// Raises health by value, capped at 100, and sends only when it changed.
		if(p.health < 100) {
			p.health = Math.min(100, p.health + value);
			try {
				Component.sendPacket("!~~HealthSet~~! " + p.health, InetAddress.getByName(p.ip), p.port);
			} catch(Exception e) {
			}
		}
	}
	
	public static void damage(int damage, int type, PlayerState p) {
		// No effect once health is 0. Clamped at 0, e.g. 30 minus 50 gives 0.
		if(p.health > 0) {
			p.health-=damage;
			p.damageType = type;
			if(p.health < 0) p.health = 0;
			try {
				Component.sendPacket("!~~HealthSet~~! " + p.health, InetAddress.getByName(p.ip), p.port);
			} catch(Exception e) {
			}
		}
	}
}
