package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Biome;
import com.ralvotia.pluginsystem.Block;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Static helpers work on Component.world and Component.players. Instance fields hold one chunk's
 * tile data and per-column biome codes.
 */
public class Chunk2
{
	int chunkX; //Index of this chunk along X
	public Tile[][] blocks; //This is the data of the blocks in this chunk
	public int[] heights; //Per-column values; holds the biome marker of each column
	boolean dirty;
	boolean dirty2;
	
	/**
	 * Stores a biome code 0 to 5 in heights for the column at world x. A type of false selects
	 * overworld chunks and true selects end chunks. The chunk is loaded if needed and left loaded
	 * afterwards.
	 */
	public static void setBiome(int x, boolean type, Biome biome)
	{
		int biome1;
		
		//This is what each value means:
		//0: Forest
		//1: Desert
		//2: Tundra
		//3: The End
		//4: Ocean
		//5: Grassland
		
		//Parse biome
		if(biome == Biome.FOREST)
		{
			biome1 = 0;
		}
		else if(biome == Biome.DESERT)
		{
			biome1 = 1;
		}
		else if(biome == Biome.SNOWY_TUNDRA)
		{
			biome1 = 2;
		}
		else if(biome == Biome.END)
		{
			biome1 = 3;
		}
		else if(biome == Biome.OCEAN)
		{
			biome1 = 4;
		}
		else if(biome == Biome.GRASSLAND)
		{
			biome1 = 5;
		}
		else
		{
			// Any other value, including null, throws before any chunk is touched.
			throw new IllegalArgumentException("Biome type cannot be set to UNKNOWN_TYPE");
		}
		
		//Handle type
		if(!type)
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int x1 = x; //So the value can be changed
			if(x <= 0)
			{
				// For x at or below zero, subtracting chunkWidth - 1 makes the truncating division
				// below round toward negative infinity. With chunkWidth 16: x = -1 gives -16 / 16
				// = -1, x = -16 gives -31 / 16 = -1, x = -17 gives -32 / 16 = -2, and x = 0 gives
				// -15 / 16 = 0.
				x1 -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				if(Component.world.overworldChunks.get(i).chunkX == (int)(x1 / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)x1 / Component.world.chunkWidth, false, false, true);
			}
			
			//Set biome
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.overworldChunks.get(i);
				// If the chunk is still not in the list after loading, no column is changed and
				// the call returns silently.
				if(Math.floor(x1 / Component.world.chunkWidth) == chunk.chunkX)
				{
					int x2 = x % Component.world.chunkWidth;
					// Java's % keeps the sign of x, so -1 % 16 is -1; adding the width and taking
					// % again gives column 15, so the index is always 0 to chunkWidth - 1.
					x2 = (x2 + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					chunk.heights[(int)x2] = biome1; //Change biome
					break;
				}
			}
		}
		else
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int x1 = x; //So the value can be changed
			if(x <= 0)
			{
				x1 -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				if(Component.world.endChunks.get(i).chunkX == (int)(x1 / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)x1 / Component.world.chunkWidth, true, false, true);
			}
			
			//Set biome
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.endChunks.get(i);
				if(Math.floor(x1 / Component.world.chunkWidth) == chunk.chunkX)
				{
					int x2 = x % Component.world.chunkWidth;
					x2 = (x2 + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					chunk.heights[(int)x2] = biome1; //Change biome
					break;
				}
			}
		}
	}
	
	/**
	 * Reads the code written by setBiome, with type choosing the dimension as there. Codes outside
	 * 0 to 5 give UNKNOWN_TYPE rather than an exception.
	 */
	public static Biome getBiome(int x, boolean type)
	{
		Biome biome = null;
		int biome1 = -1; //-1 Means fault / not extracted
		
		//Handle type
		if(!type)
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int x1 = x; //So the value can be changed
			if(x <= 0)
			{
				x1 -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				if(Component.world.overworldChunks.get(i).chunkX == (int)(x1 / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)x1 / Component.world.chunkWidth, false, false, true);
			}
			
			//Get biome
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.overworldChunks.get(i);
				// If no chunk matches, biome1 stays -1 and UNKNOWN_TYPE is returned.
				if(Math.floor(x1 / Component.world.chunkWidth) == chunk.chunkX)
				{
					int x2 = x % Component.world.chunkWidth;
					x2 = (x2 + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					biome1 = (int)chunk.heights[(int)x2]; //Extract biome as int
					break;
				}
			}
		}
		else
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int x1 = x; //So the value can be changed
			if(x <= 0)
			{
				x1 -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				if(Component.world.endChunks.get(i).chunkX == (int)(x1 / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)x1 / Component.world.chunkWidth, true, false, true);
			}
			
			//Get biome
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.endChunks.get(i);
				if(Math.floor(x1 / Component.world.chunkWidth) == chunk.chunkX)
				{
					int x2 = x % Component.world.chunkWidth;
					x2 = (x2 + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					biome1 = (int)chunk.heights[(int)x2]; //Extract biome as int
					break;
				}
			}
		}
		
		//This is what each value means:
		//0: Forest
		//1: Desert
		//2: Tundra
		//3: The End
		//4: Ocean
		//5: Grassland
				
		if(biome1 == 0)
		{
			biome = Biome.FOREST;
		}
		else if(biome1 == 1)
		{
			biome = Biome.DESERT;
		}
		else if(biome1 == 2)
		{
			biome = Biome.SNOWY_TUNDRA;
		}
		else if(biome1 == 3)
		{
			biome = Biome.END;
		}
		else if(biome1 == 4)
		{
			biome = Biome.OCEAN;
		}
		else if(biome1 == 5)
		{
			biome = Biome.GRASSLAND;
		}
		else
		{
			biome = Biome.UNKNOWN_TYPE;
		}
		
		return biome;
	}
	
	//Broadcasts block states around the spawn of the end chunk 0
	public static void printBlocks(boolean requiresGen)
	{
		// When generation is required, only ensureSpawnChunk runs and nothing is broadcast.
		if(requiresGen)
		{
			Component.world.ensureSpawnChunk();
			return;
		}
		
		// Only messages are sent; chunk.blocks is never written. The chunk needs at least 7
		// columns and 51 rows for the indexes below.
		Chunk2 chunk;
		boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
		
		//Load chunk
		for(int i = 0; i < Component.world.endChunks.size(); i++)
		{
			if(Component.world.endChunks.get(i).chunkX == 0)
			{
				loaded = true;
				break;
			}
		}
		
		// The loaded flag is kept so the chunk is unloaded at the end only if this method loaded
		// it.
		if(!loaded)
		{
			Component.world.loadChunk(0, true, false, false);
		}
		
		//Get required chunk
		for(int i = 0; i < Component.world.endChunks.size(); i++)
		{
			chunk = Component.world.endChunks.get(i);
			if(chunk.chunkX == 0)
			{
				for(int j = 0; j < chunk.blocks.length; j++)
				{
					for(int k = 0; k < chunk.blocks[0].length; k++)
					{
						// Message format is "!~~Block~~! column, row, true: name". In row 50,
						// columns 1 and 5 get hard rock and columns 2 to 4 get air. Columns 0 and
						// 6 get air only if they are not already air.
						if(chunk.blocks[0][50].type != Blocks.AIR)
						{
							Component.broadcast("!~~Block~~! 0, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						}
						Component.broadcast("!~~Block~~! 1, 50" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						Component.broadcast("!~~Block~~! 2, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						Component.broadcast("!~~Block~~! 3, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						Component.broadcast("!~~Block~~! 4, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						Component.broadcast("!~~Block~~! 5, 50" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						if(chunk.blocks[6][50].type != Blocks.AIR)
						{
							Component.broadcast("!~~Block~~! 6, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						}
						
						//Send air for every non-air block below row 50 in columns 0 to 6
						for(int r = 0; r < 50; r++)
						{
							// With r from 0 to 49 this walks rows 49 down to 0.
							if(chunk.blocks[0][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 0, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[1][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 1, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[2][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 2, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[3][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 3, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[4][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 4, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[5][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 5, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[6][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 6, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
						}
						
						// Hard rock for columns 2 to 4 of row 51 is sent after the rows above have
						// been cleared.
						Component.broadcast("!~~Block~~! 2, 51" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						Component.broadcast("!~~Block~~! 3, 51" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						Component.broadcast("!~~Block~~! 4, 51" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
					}
				}
				break;
			}
		}
		
		if(!loaded)
		{
			// An end chunk that was already loaded before the call stays loaded.
			Component.world.unloadChunk(0, true);
		}
	}
	
	public static void saveInventories()
	{
		long currentTime; //Get the current time once for each player
		double minutesInGame;
		Component.world.saveAll(false);
		
		try
		{
			//Write player data
			for(int i = 0; i < Component.players.size(); i++)
			{
				//Save game time
				currentTime = System.currentTimeMillis();
				// Example: a player connected 90000 ms before this save adds 1.5 to minutesPlayed.
				// Resetting connectTime below makes the next save count only time from now, so no
				// minute is added twice.
				minutesInGame = (currentTime - Component.players.get(i).connectTime) / 60000.0;
				Component.savePlayer(Component.players.get(i).address, false);
				Component.minutesPlayed += minutesInGame; //Add to minutes
				Component.players.get(i).connectTime = currentTime; //Reset connection time
			}
		}
		catch(Exception e)
		{
			// An exception ends the loop, so later players are not saved in this call, but the
			// world save above and saveServer below still run.
			Component.log.logError("Failed to correctly save inventories: " + e.toString());
		}

		// Runs after the loop so the server save includes the minutes just added.
		Component.saveServer(); //Save now
	}
	
	public static int[] blockToArray(Block block)
	{
		//Parse type
		if(block == Block.AIR)
		{
			// The Blocks constant itself is returned, not a copy. Writing into the result changes
			// that constant for every user, and arrayToBlock and the slot search in
			// givePlayerBlock rely on this identity.
			return Blocks.AIR;
		}
		else if(block == Block.STONE)
		{
			return Blocks.STONE;
		}
		else if(block == Block.GRASS)
		{
			return Blocks.GRASS;
		}
		else if(block == Block.SAND)
		{
			return Blocks.SAND;
		}
		else if(block == Block.DIRT)
		{
			return Blocks.DIRT;
		}
		else if(block == Block.PLANKS)
		{
			return Blocks.PLANKS;
		}
		else if(block == Block.LOG)
		{
			return Blocks.LOG;
		}
		else if(block == Block.GLASS)
		{
			return Blocks.GLASS;
		}
		else if(block == Block.HARD_ROCK)
		{
			return Blocks.HARD_ROCK;
		}
		else if(block == Block.WATER)
		{
			return Blocks.WATER;
		}
		else if(block == Block.BARRIER)
		{
			return Blocks.BARRIER;
		}
		else if(block == Block.LEAVES)
		{
			return Blocks.LEAVES;
		}
		else if(block == Block.LAVA)
		{
			return Blocks.LAVA;
		}
		else if(block == Block.CACTUS)
		{
			return Blocks.CACTUS;
		}
		else if(block == Block.DYNAMITE)
		{
			return Blocks.DYNAMITE;
		}
		else if(block == Block.SIGN)
		{
			return Blocks.SIGN;
		}
		else if(block == Block.CHEST)
		{
			return Blocks.CHEST;
		}
		else if(block == Block.SNOWY_GRASS)
		{
			return Blocks.SNOWY_GRASS;
		}
		else if(block == Block.TORCH)
		{
			return Blocks.TORCH;
		}
		else if(block == Block.PORTAL_MAGIC)
		{
			return Blocks.PORTAL_MAGIC;
		}
		else if(block == Block.CUTTER)
		{
			return Blocks.CUTTER;
		}
		else if(block == Block.FURNACE)
		{
			return Blocks.FURNACE;
		}
		else if(block == Block.WHITE_WOOL)
		{
			return Blocks.WHITE_WOOL;
		}
		else if(block == Block.BLACK_WOOL)
		{
			return Blocks.BLACK_WOOL;
		}
		else if(block == Block.BLUE_WOOL)
		{
			return Blocks.BLUE_WOOL;
		}
		else if(block == Block.GREEN_WOOL)
		{
			return Blocks.GREEN_WOOL;
		}
		else if(block == Block.RED_WOOL)
		{
			return Blocks.RED_WOOL;
		}
		else if(block == Block.PURPLE_WOOL)
		{
			return Blocks.PURPLE_WOOL;
		}
		else if(block == Block.YELLOW_WOOL)
		{
			return Blocks.YELLOW_WOOL;
		}
		else if(block == Block.LIGHT_WOOL)
		{
			return Blocks.LIGHT_WOOL;
		}
		else if(block == Block.ICE)
		{
			return Blocks.ICE;
		}
		else if(block == Block.LADDER)
		{
			return Blocks.LADDER;
		}
		else if(block == Block.BRICKS)
		{
			return Blocks.BRICKS;
		}
		else if(block == Block.RED_FLOWER)
		{
			return Blocks.RED_FLOWER;
		}
		else if(block == Block.YELLOW_FLOWER)
		{
			return Blocks.YELLOW_FLOWER;
		}
		else if(block == Block.END_ROCK)
		{
			return Blocks.END_ROCK;
		}
		else if(block == Block.PORTAL_FRAME)
		{
			return Blocks.PORTAL_FRAME;
		}
		else if(block == Block.BOSS_EYE)
		{
			return Blocks.BOSS_EYE;
		}
		else if(block == Block.ACTIVE_CORE)
		{
			return Blocks.ACTIVE_CORE;
		}
		else if(block == Block.INACTIVE_CORE)
		{
			return Blocks.INACTIVE_CORE;
		}
		else if(block == Block.CORRUPTION)
		{
			return Blocks.CORRUPTION;
		}
		else if(block == Block.CORRUPTION_CRUST)
		{
			return Blocks.CORRUPTION_CRUST;
		}
		else if(block == Block.DOOR_TOP)
		{
			return Blocks.DOOR_TOP;
		}
		else if(block == Block.DOOR_BOTTOM)
		{
			return Blocks.DOOR_BOTTOM;
		}
		else
		{
			throw new IllegalArgumentException("Block type cannot be set to UNKNOWN_TYPE");
		}
	}
	
	/**
	 * Arrays are compared by reference, so only the exact arrays held in Blocks match. A copy with
	 * equal contents falls through to UNKNOWN_TYPE.
	 */
	public static Block arrayToBlock(int[] arrayType)
	{
		//Parse type
		if(arrayType == Blocks.AIR)
		{
			return Block.AIR;
		}
		else if(arrayType == Blocks.STONE)
		{
			return Block.STONE;
		}
		else if(arrayType == Blocks.GRASS)
		{
			return Block.GRASS;
		}
		else if(arrayType == Blocks.SAND)
		{
			return Block.SAND;
		}
		else if(arrayType == Blocks.DIRT)
		{
			return Block.DIRT;
		}
		else if(arrayType == Blocks.PLANKS)
		{
			return Block.PLANKS;
		}
		else if(arrayType == Blocks.LOG)
		{
			return Block.LOG;
		}
		else if(arrayType == Blocks.GLASS)
		{
			return Block.GLASS;
		}
		else if(arrayType == Blocks.HARD_ROCK)
		{
			return Block.HARD_ROCK;
		}
		else if(arrayType == Blocks.WATER)
		{
			return Block.WATER;
		}
		else if(arrayType == Blocks.BARRIER)
		{
			return Block.BARRIER;
		}
		else if(arrayType == Blocks.LEAVES)
		{
			return Block.LEAVES;
		}
		else if(arrayType == Blocks.LAVA)
		{
			return Block.LAVA;
		}
		else if(arrayType == Blocks.CACTUS)
		{
			return Block.CACTUS;
		}
		else if(arrayType == Blocks.DYNAMITE)
		{
			return Block.DYNAMITE;
		}
		else if(arrayType == Blocks.SIGN)
		{
			return Block.SIGN;
		}
		else if(arrayType == Blocks.CHEST)
		{
			return Block.CHEST;
		}
		else if(arrayType == Blocks.SNOWY_GRASS)
		{
			return Block.SNOWY_GRASS;
		}
		else if(arrayType == Blocks.TORCH)
		{
			return Block.TORCH;
		}
		else if(arrayType == Blocks.PORTAL_MAGIC)
		{
			return Block.PORTAL_MAGIC;
		}
		else if(arrayType == Blocks.CUTTER)
		{
			return Block.CUTTER;
		}
		else if(arrayType == Blocks.FURNACE)
		{
			return Block.FURNACE;
		}
		else if(arrayType == Blocks.WHITE_WOOL)
		{
			return Block.WHITE_WOOL;
		}
		else if(arrayType == Blocks.BLACK_WOOL)
		{
			return Block.BLACK_WOOL;
		}
		else if(arrayType == Blocks.BLUE_WOOL)
		{
			return Block.BLUE_WOOL;
		}
		else if(arrayType == Blocks.GREEN_WOOL)
		{
			return Block.GREEN_WOOL;
		}
		else if(arrayType == Blocks.RED_WOOL)
		{
			return Block.RED_WOOL;
		}
		else if(arrayType == Blocks.PURPLE_WOOL)
		{
			return Block.PURPLE_WOOL;
		}
		else if(arrayType == Blocks.YELLOW_WOOL)
		{
			return Block.YELLOW_WOOL;
		}
		else if(arrayType == Blocks.LIGHT_WOOL)
		{
			return Block.LIGHT_WOOL;
		}
		else if(arrayType == Blocks.ICE)
		{
			return Block.ICE;
		}
		else if(arrayType == Blocks.LADDER)
		{
			return Block.LADDER;
		}
		else if(arrayType == Blocks.BRICKS)
		{
			return Block.BRICKS;
		}
		else if(arrayType == Blocks.RED_FLOWER)
		{
			return Block.RED_FLOWER;
		}
		else if(arrayType == Blocks.YELLOW_FLOWER)
		{
			return Block.YELLOW_FLOWER;
		}
		else if(arrayType == Blocks.END_ROCK)
		{
			return Block.END_ROCK;
		}
		else if(arrayType == Blocks.PORTAL_FRAME)
		{
			return Block.PORTAL_FRAME;
		}
		else if(arrayType == Blocks.BOSS_EYE)
		{
			return Block.BOSS_EYE;
		}
		else if(arrayType == Blocks.ACTIVE_CORE)
		{
			return Block.ACTIVE_CORE;
		}
		else if(arrayType == Blocks.INACTIVE_CORE)
		{
			return Block.INACTIVE_CORE;
		}
		else if(arrayType == Blocks.CORRUPTION)
		{
			return Block.CORRUPTION;
		}
		else if(arrayType == Blocks.CORRUPTION_CRUST)
		{
			return Block.CORRUPTION_CRUST;
		}
		else if(arrayType == Blocks.DOOR_TOP)
		{
			return Block.DOOR_TOP;
		}
		else if(arrayType == Blocks.DOOR_BOTTOM)
		{
			return Block.DOOR_BOTTOM;
		}
		else
		{
			return Block.UNKNOWN_TYPE;
		}
	}
	
	public static boolean isOnline(String playerName) 
	{
		int i = 0;
		// Player lookups here match case-insensitively against the address field and stop at the
		// first match. A null name throws NullPointerException once the list holds a player. This
		// method checks live players only, not saved files.
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				return true;
			}
			i++;
		}
		
		return false; //Player not found online
	}
	
	public static boolean hasPlayer(String playerName) 
	{
		//Search live logged in players
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				return true;
			}
			i++;
		}
		
		//Not found? Search for data save files
		File data = new File("./Players");
		// Checked relative to the working directory, and only when no live player matched.
		if(Component.findPlayerFile(data, playerName) != null) //Get savefile
		{
			return true;
		}
		
		return false; //Player not found
	}
	
	/**
	 * Returns the flying field of the first match. Throws IllegalStateException rather than
	 * returning false when nobody matches.
	 */
	public static boolean isAuthenticated(String playerName) 
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				return player.flying;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get authentication status from player as they are not online");
	}
	
	/**
	 * Returns the stored casing from the live list, otherwise whatever findPlayerName returns for
	 * the Players directory.
	 */
	public static String getPlayerName(String name)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(name.equalsIgnoreCase(player.address))
			{
				return player.address;
			}
			i++;
		}
		
		//Not found? Search for data save files
		File data = new File("./Players");
		return Component.findPlayerName(data, name);
	}
	
	public static InetAddress getPlayerAddress(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				try
				{
					// A resolution failure is wrapped in IllegalStateException, as is the
					// not-online case below.
					return InetAddress.getByName(player.username);
				} 
				catch (UnknownHostException e)
				{
					throw new IllegalStateException("Cannot get player address IP due to unexpected error", e);
				}
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get connected IP from player as they are not online");
	}
	
	public static int getPlayerPort(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				return player.slot;
			}
			i++;
		}

		throw new IllegalStateException("Cannot get connected port from player as they are not online");
	}
	
	public static double getPlayerX(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				// Example: a ping of 100 gives 5.0.
				return (player.ping / 20.0);
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get position X from player as they are not online");
	}
	
	public static double getPlayerY(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				// Measured down from chunkHeight: with chunkHeight 128 and pingJitter 400, the
				// result is 128 - 20.0 = 108.0.
				return ((Component.world.chunkHeight - (player.pingJitter / 20.0)));
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get position Y from player as they are not online");
	}
	
	public static boolean getPlayerDimension(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				return player.authenticated;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get dimension from player as they are not online");
	}
	
	/**
	 * Only the first matching player is updated, and nothing is sent to the client here. frozen is
	 * always set to true.
	 */
	public static void setPlayerPosition(String playerName, double x, double y, boolean dimension)
	{
		boolean found = false;
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				found = true;
				player.frozen = true; //Freeze player
				player.velocityX = x; //Set new player position
				player.velocityY = y; //Set new player position
				player.onGround = dimension; //Set new dimension
				
				break;
			}
			i++;
		}
		
		if(!found)
		{
			throw new IllegalStateException("Cannot set position for player as they are not online");
		}
	}
	
	public static int getPlayerHealth(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				return player.maxHealth;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get health from player as they are not online");
	}
	
	public static void setPlayerHealth(String playerName, int health)
	{
		boolean found = false;
		int health2 = health; //Clamped to 0..100
		
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				found = true;
				
				// Clamping: 150 stores 100 and -5 stores 0.
				if(health > 100)
				{
					health2 = 100;
				}
				if(health < 0)
				{
					health2 = 0;
				}
				
				player.maxHealth = health2;
				
				//Reset state when health reaches 0
				if(player.maxHealth == 0)
				{
					player.selectedSlot = -1;
					player.viewDistance = Tier.none;
				}
				
				//Update
				try
				{
					// Failures to resolve or send are swallowed. The new health stays stored even
					// if the client never receives it.
					Component.send("!~~HealthSet~~! " + player.maxHealth, InetAddress.getByName(player.username), player.slot);
				} catch(Exception e)
				{
					//Do nothing
				}
				
				break;
			}
			i++;
		}
		
		if(!found)
		{
			throw new IllegalStateException("Cannot set health for player as they are not online");
		}
	}
	
	public static int getPlayerStrength(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				return player.level;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get strength from player as they are not online");
	}
	
	public static void setPlayerStrength(String playerName, int strength)
	{
		boolean found = false;
		int strength2 = strength; //Clamped to 0..500
		
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				found = true;
				
				// Same clamping as for health: 600 stores 500 and -1 stores 0.
				if(strength > 500)
				{
					strength2 = 500;
				}
				if(strength < 0)
				{
					strength2 = 0;
				}
				
				player.level = strength2;
				
				//Update
				try
				{
					// As in setPlayerHealth, send failures are ignored after the value is stored.
					Component.send("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
				} catch(Exception e)
				{
					//Do nothing
				}
				
				break;
			}
			i++;
		}
		
		if(!found)
		{
			throw new IllegalStateException("Cannot set strength for player as they are not online");
		}
	}
	
	public static boolean givePlayerBlock(String playerName, Block block, int amount)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.address))
			{
				try
				{
					 // An unmatched block throws IllegalArgumentException here. Only
					 // UnknownHostException is caught below, so it reaches the caller.
					 int[] blockType = blockToArray(block);
					
					//Check if one exists to add to
					boolean added = false;
					int same = 0; //If set to 1 - don't add another slot
					for(int j = 0; j < player.chunkCache.length; j++)
					{
						// Matching is by array identity, so the slot type must be the same Blocks
						// array that blockToArray returns. The first match gets the amount added
						// with no cap, and a negative amount lowers the stack.
						if(player.chunkCache[j].type == blockType)
						{
							added = true;
							same = 1;
							player.hotbarItems[j] += amount; //Add to existing stack
							
							break;
						}
					}
					
					//If none exist, add new stack
					for(int j = 0; j < player.chunkCache.length; j++)
					{
						// Runs only when no existing stack matched and takes the first AIR slot;
						// air itself is never placed. If every slot is taken, nothing changes and
						// false is returned, but the inventory is still sent.
						if(player.chunkCache[j].type == Blocks.AIR && blockType != Blocks.AIR && same == 0)
						{
							added = true;
							player.chunkCache[j].type = blockType; //Add block
							player.hotbarItems[j] = amount;
							
							break;
						}
					}
					
					//Send added block
					String items = "!~~Inventory~~! " + player.hotbarItems[0];
					for(int k = 1; k < player.hotbarItems.length; k++)
					{
						items += (", " + player.hotbarItems[k]);
					}
					
					//What inventory item is in what slot
					items += ("|" + Blocks.getName(player.chunkCache[0].type));
					for(int k = 1; k < player.chunkCache.length; k++)
					{
						items += (", " + Blocks.getName(player.chunkCache[k].type));
					}
					
					// The message is the counts separated by ", ", then "|", then the block names
					// in the same slot order. Both arrays need at least one entry, and hotbarItems
					// must be at least as long as chunkCache.
					Component.send(items, InetAddress.getByName(player.username), player.slot); //Send!
					
					return added; //Exit with result
				} catch(UnknownHostException e)
				{
					throw new IllegalStateException("Cannot give block to player due to unexpected error", e);
				}
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot give block to player as they are not online");
	}
}
