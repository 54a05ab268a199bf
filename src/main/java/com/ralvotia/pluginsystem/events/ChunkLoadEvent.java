package com.ralvotia.pluginsystem.events;

/**
 * Event called when a chunk is loaded
 */
public class ChunkLoadEvent {
	private int chunkX;
	private boolean inEnd;
	/**
	 * Creates the event
	 * @param chunkX X coordinate of the chunk
	 * @param inEnd true if in the end dimension, false if in the overworld dimension
	 */
	public ChunkLoadEvent(int chunkX, boolean inEnd) {
		this.chunkX = chunkX;
		this.inEnd = inEnd;
	}
	/** Returns the X coordinate of the chunk */
	public int getX() {return chunkX;}
	/** Returns true if in the end dimension, false if in the overworld dimension */
	public boolean isInEnd() {return inEnd;}
}
