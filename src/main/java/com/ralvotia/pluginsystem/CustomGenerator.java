package com.ralvotia.pluginsystem;

/**
 * Base class for custom world generators
 */
public abstract class CustomGenerator {
	/**
	 * Generates a chunk when uninitialized. Do not cause any infinite loops!
	 * @param world Block grid for this chunk
	 * @param seed Server seed
	 * @param offset Chunk relative X coordinate
	 * @return Block grid for this chunk
	 */
	public Block[][] generateChunk(Block[][] world, long seed, int offset) {return world;}
	/**
	 * Generates the world when uninitialized. Do not cause any infinite loops!
	 * @param world Block grid for the world
	 * @param seed Server seed
	 * @return Block grid for the world
	 */
	@Deprecated
	public Block[][] generate(Block[][] world, long seed) {return world;}
	/**
	 * Returns the Y coordinate for the world generator, which is the given one unchanged
	 * @param y Y coordinate of the position
	 * @return Y coordinate for {@link #generate(Block[][], long) world generator}
	 */
	@Deprecated
	public int getY(int y) {return y;}
	/**
	 * Returns the offsetted X coordinate for a relative X coordinate in the world
	 * @param x X coordinate of the position
	 * @return Offsetted X coordinate for {@link #generate(Block[][], long) world generator}
	 */
	@Deprecated
	public int getX(int x) {return x - 512;}
}
