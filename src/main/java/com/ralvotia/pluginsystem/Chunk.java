package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Chunk2;
import com.ralvotia.pluginsystem.entity.Entity;

import java.util.ArrayList;

/**
 * Terrain chunk of the overworld or the end dimension
 */
public class Chunk {
	private int chunkX;
	private boolean endDimension;
	protected Chunk(int chunkX, boolean endDimension) {
		this.chunkX = chunkX;
		this.endDimension = endDimension;
	}
	/**
	 * Returns whether or not the chunk is loaded
	 * @return Whether or not the chunk is loaded
	 */
	public boolean isLoaded() {return Chunk2.isLoaded(chunkX, endDimension);}
	/**
	 * Returns whether or not the chunk is loaded by a player
	 * @return Whether or not the chunk is loaded by a player
	 */
	public boolean isPlayerLoaded() {return Chunk2.isPlayerLoaded(chunkX, endDimension);}
	/**
	 * Returns the X coordinate of the chunk
	 * @return X coordinate of the chunk
	 */
	public int getX() {return chunkX;}
	/**
	 * Returns the dimension of the chunk
	 * @return true if in the end dimension, false if in the overworld dimension
	 */
	public boolean isInEnd() {return endDimension;}
	/**
	 * Sets a block in the chunk
	 * @param x X coordinate of the block
	 * @param y Y coordinate of the block
	 * @param type New block type
	 * @throws IllegalArgumentException when type is null
	 */
	public void setBlock(int x, int y, Block type) {if(type == null) throw new IllegalArgumentException("block cannot be null");Chunk2.setBlock(chunkX, endDimension, x, y, type);}
	/**
	 * Returns a block in the chunk
	 * @param x X coordinate of the block
	 * @param y Y coordinate of the block
	 * @return Block type of block
	 */
	public Block getBlock(int x, int y) {return Chunk2.getBlock(chunkX, endDimension, x, y);}
	/**
	 * Sets a sign message in the chunk
	 * @param x X coordinate of the sign block
	 * @param y Y coordinate of the sign block
	 * @param message Message of the sign
	 * @throws IllegalArgumentException when message is null
	 */
	public void setSign(int x, int y, String message) {if(message == null) throw new IllegalArgumentException("message cannot be null");Chunk2.setSign(chunkX, endDimension, x, y, message);}
	/**
	 * Returns a sign message in the chunk
	 * @param x X coordinate of the block
	 * @param y Y coordinate of the block
	 * @return Message of the sign
	 */
	public String getSign(int x, int y) {return Chunk2.getSign(chunkX, endDimension, x, y);}
	/**
	 * Sets a biome in the chunk
	 * @param height Height coordinate of the block
	 * @param biome New biome type
	 * @throws IllegalArgumentException when biome is null
	 */
	public void setBiome(int height, Biome biome) {if(biome == null) throw new IllegalArgumentException("biome cannot be null");Chunk2.setBiome(chunkX, endDimension, height, biome);}
	/**
	 * Returns a biome in the chunk
	 * @param height Height coordinate of the block
	 * @return Biome of the block
	 */
	public Biome getBiome(int height) {return Chunk2.getBiome(chunkX, endDimension, height);}
	/**
	 * Allows access to all entities in the chunk
	 * @return Entities in the chunk
	 */
	public ArrayList<Entity> getEntities(){return Chunk2.getEntities(chunkX, endDimension);}
	/**
	 * Loads the chunk into RAM
	 */
	public void load() {Chunk2.loadChunk(chunkX, endDimension);}
	/**
	 * Unloads the chunk from RAM
	 */
	public void unload() {Chunk2.unloadChunk(chunkX, endDimension);}
}
