package com.ralvotia.cube2d.server;

/**
 * Position and size of a mob, in world pixels (Blocks.size per block). posX grows rightward and
 * posY downward from the top of the world, and (posX, posY) is the top-left corner.
 */
public abstract class Entity2 {
	
	public double posX;
	public double posY;
	public int width;
	public int height;
	
	/**
	 * Sets position and size.
	 * @param x Left edge in pixels
	 * @param y Top edge in pixels
	 * @param w Width in pixels
	 * @param h Height in pixels
	 */
	protected void initBounds(double x, double y, int w, int h) {
		posX = x;
		posY = y;
		width = w;
		height = h;
	}
	
	/**
	 * Tells whether a player's centre is within range blocks of this entity's centre on both
	 * axes. A player is 1 x 2 blocks with its top-left corner at (x, y).
	 * @param player Player to check
	 * @param range Distance in blocks
	 * @return True when the player is in range
	 */
	protected boolean inRange(PlayerState player, int range) {
		double dx = (player.x + Blocks.size / 2.0) - (posX + width / 2.0);
		double dy = (player.y + Blocks.size) - (posY + height / 2.0);
		return Math.abs(dx) <= range * Blocks.size && Math.abs(dy) <= range * Blocks.size;
	}
}
