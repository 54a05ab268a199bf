package com.ralvotia.pluginsystem.entity;

import com.ralvotia.cube2d.server.Chunk2;
import com.ralvotia.pluginsystem.Player;

/**
 * Boss entity spawned by corruption
 */
public class CorruptionBoss extends Entity {
	protected CorruptionBoss(int id) {
		super(id);
	}
	/**
	 * Returns the player the boss is attacking
	 * @return Target player, or null when there is none
	 */
	public Player getTarget() {return Chunk2.getTargetPlayer(entityID);}
}
