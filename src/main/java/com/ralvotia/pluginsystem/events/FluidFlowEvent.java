package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Block;

/**
 * Event called when a fluid flows
 */
public class FluidFlowEvent {
	private int x;
	private int y;
	private boolean inEnd;
	private Block block;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param x X coordinate of the block
	 * @param y Y coordinate of the block, counted upward
	 * @param inEnd true if in the end dimension, false if in the overworld dimension
	 * @param block Block type the fluid flows as
	 */
	public FluidFlowEvent(int x, int y, boolean inEnd, Block block) {
		this.x = x;
		this.y = y;
		this.inEnd = inEnd;
		this.block = block;
	}
	/** Returns the X coordinate of the block */
	public int getX() {return x;}
	/** Returns the Y coordinate of the block, counted upward */
	public int getY() {return y;}
	/** Returns true if in the end dimension, false if in the overworld dimension */
	public boolean isInEnd() {return inEnd;}
	/** Returns the block type the fluid flows as */
	public Block getBlock() {return block;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
