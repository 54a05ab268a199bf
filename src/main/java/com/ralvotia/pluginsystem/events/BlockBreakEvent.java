package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Block;

/**
 * Event called when a player attempts to remove a block from the world
 */
public class BlockBreakEvent {
	private String player;
	private int x;
	private int y;
	private boolean inEnd;
	private Block block;
	private boolean cancelled = false;
	private boolean canBuild = true;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param x X coordinate of the block
	 * @param y Y coordinate of the block, counted upward
	 * @param inEnd true if in the end dimension, false if in the overworld dimension
	 * @param block Block type
	 */
	public BlockBreakEvent(String player, int x, int y, boolean inEnd, Block block) {
		this.player = player;
		this.x = x;
		this.y = y;
		this.inEnd = inEnd;
		this.block = block;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the X coordinate of the block */
	public int getX() {return x;}
	/** Returns the Y coordinate of the block, counted upward */
	public int getY() {return y;}
	/** Returns true if in the end dimension, false if in the overworld dimension */
	public boolean isInEnd() {return inEnd;}
	/** Returns the block type */
	public Block getBlock() {return block;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
	/** Returns whether or not the player may build here, true by default */
	public boolean canBuild() {return canBuild;}
	/**
	 * Sets whether or not the player may build here
	 * @param canBuild Whether or not the player may build here
	 */
	public void setCanBuild(boolean canBuild) {this.canBuild = canBuild;}
}
