/*
 * Static access to world data, mostly passing coordinates and a layer flag straight to Chunk2 or
 * reading and writing WorldManager and Component fields. The secondLayer flag picks which of two
 * layers a call affects. Chunk indexes come from block x divided by chunkWidth, and heights run
 * from 0 up to chunkHeight.
 */
package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Chunk2;
import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.WorldManager;

import java.util.ArrayList;
import java.util.Random;

public class World {
	
	private World() { }
	
	
	
	public static int getMaximumHeight() {
		return WorldManager.chunkHeight;
	}
	
	/**
	 * Fixed at 0, matching the lower bound that getBlockChunk enforces.
	 */
	public static int getMinimumHeight() {
		return 0;
	}
	
	@Deprecated
	public static boolean inBuildableArea(int xcoord) {
		return true;
	}
	
	
	
	public static void setBlock(int xcoord, int ycoord, boolean secondLayer, Block block) {
		if(block == null) {
			throw new IllegalArgumentException("block cannot be null");
		}
		Chunk2.setBlock(xcoord, ycoord, secondLayer, block);
	}
	
	public static Block getBlock(int xcoord, int ycoord, boolean secondLayer) {
		return Chunk2.getBlock(xcoord, ycoord, secondLayer);
	}
	
	public static void setSign(int xcoord, int ycoord, boolean secondLayer, String message) {
		if(message == null) {
			throw new IllegalArgumentException("message cannot be null");
		}
		Chunk2.setSign(xcoord, ycoord, secondLayer, message);
	}
	
	public static String getSign(int xcoord, int ycoord, boolean secondLayer) {
		return Chunk2.getSign(xcoord, ycoord, secondLayer);
	}
	
	public static void setBiome(int xcoord, boolean secondLayer, Biome biome) {
		if(biome == null) {
			throw new IllegalArgumentException("biome cannot be null");
		}
		Chunk2.setBiome(xcoord, secondLayer, biome);
	}
	
	public static Biome getBiome(int xcoord, boolean secondLayer) {
		return Chunk2.getBiome(xcoord, secondLayer);
	}
	
	
	
	public static ArrayList<Chunk> getLoadedChunks(boolean secondLayer) {
		return Chunk2.getLoadedChunks(secondLayer);
	}
	
	public static boolean isChunkLoaded(int xcoord, boolean secondLayer) {
		return Chunk2.isLoaded(xcoord, secondLayer);
	}
	
	/**
	 * Builds a Chunk for the index without checking that it is loaded; isChunkLoaded answers that.
	 */
	public static Chunk getChunk(int index, boolean secondLayer) {
		return new Chunk(index, secondLayer);
	}
	
	public static Chunk getBlockChunk(int xcoord, int ycoord, boolean secondLayer) {
		if(ycoord < 0 || ycoord >= WorldManager.chunkHeight) {
			throw new IllegalArgumentException("Position is outside world bounds");
		}
		// Shift non-positive x so the division rounds towards negative infinity
		xcoord = xcoord > 0 ? xcoord : xcoord - (WorldManager.chunkWidth - 1);
		// With chunkWidth 16: x = 17 gives 17 / 16 = 1; x = -1 becomes -16 and gives -1; x = 0
		// becomes -15 and still gives 0, because Java integer division truncates towards zero.
		return World.getChunk(xcoord / WorldManager.chunkWidth, secondLayer);
	}
	
	public static void loadChunk(int index, boolean secondLayer) {
		Chunk2.loadChunk(index, secondLayer);
	}
	
	public static void unloadChunk(int index, boolean secondLayer) {
		Chunk2.unloadChunk(index, secondLayer);
	}
	
	
	
	/**
	 * Both branches reset weatherTicks to 0 and draw a fresh weatherDuration from a new Random.
	 * Because nextInt's bound is exclusive, rain lasts 10000 to 24999 and a dry spell lasts 80000
	 * to 179999.
	 */
	public static void setRaining(boolean raining) {
		if(raining == true) { // Start raining
			Component.weatherTicks = 0;
			Component.weatherDuration = 10000 + new Random().nextInt(15000);
			Component.raining = true;
		}else { // Stop raining
			Component.weatherTicks = 0;
			Component.weatherDuration = 80000 + new Random().nextInt(100000);
			Component.raining = false;
		}
	}
	
	public static boolean isRaining() {
		return Component.raining;
	}
	
	
	
	/**
	 * No range check; the value is stored as given.
	 */
	public static void setTime(double time) {
		Component.serverTime = time;
	}
	
	public static double getTime() {
		return Component.serverTime;
	}
	
	
	
	public static long getSeed() {
		return WorldManager.seed;
	}
	
	
	
	public static boolean getEndBossDefeated() {
		return WorldManager.bossDefeated;
	}
	
	public static void setEndBossDefeated(boolean defeated) {
		WorldManager.bossDefeated = defeated;
	}
	
	
	
	/**
	 * Spawn is a single x coordinate.
	 */
	public static int getSpawn() {
		return WorldManager.spawnX;
	}
	
	public static void setSpawn(int value) {
		WorldManager.spawnX = value;
	}
	
	
	
	
	public static void setExitPortalActive(boolean active) {
		Chunk2.setExitPortalActive(active);
	}
	
	
	
	
	/**
	 * Delegates only to Chunk2.saveInventories.
	 */
	public static void save() {
		Chunk2.saveInventories();
	}
	
	
	
	
}
