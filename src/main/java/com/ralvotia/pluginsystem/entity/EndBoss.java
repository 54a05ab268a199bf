package com.ralvotia.pluginsystem.entity;

import com.ralvotia.cube2d.server.Chunk2;
import com.ralvotia.pluginsystem.Player;

/**
 * Boss entity of the end dimension
 */
public class EndBoss extends Entity {
	protected EndBoss(int id) {
		super(id);
	}
	/**
	 * Returns the player the boss is attacking
	 * @return Target player, or null when there is none
	 */
	public Player getTarget() {return Chunk2.getTargetPlayer(entityID);}
}
