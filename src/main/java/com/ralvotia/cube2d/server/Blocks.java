package com.ralvotia.cube2d.server;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Block, item and entity types, sizes and name lookups. Every type is one int[] instance that is
 * only ever compared by reference, so its contents mean nothing; two fields naming the same thing
 * hold the same instance (air == AIR, bedrock == HARD_ROCK, ...). Each of the 44 constants of the
 * plugin Block enum has its own instance under the enum's name (Chunk2.blockToArray and
 * arrayToBlock map them by identity); every other field is either a synonym of one of those or a
 * type the plugin API cannot name, which arrayToBlock turns into UNKNOWN_TYPE.
 */
public final class Blocks {
	
	private Blocks() { }
	
	/**
	 * Wire and save names of the block types, and of the entity types. Declared before the types
	 * so that they exist when the types register themselves.
	 */
	private static final Map<String, int[]> blocksByName = new HashMap<String, int[]>();
	private static final Map<int[], String> blockNames = new IdentityHashMap<int[], String>();
	private static final Map<String, int[]> entitiesByName = new HashMap<String, int[]>();
	private static final Map<int[], String> entityNames = new IdentityHashMap<int[], String>();
	
	/**
	 * Pixels per block. Block columns and rows are 20 px apart, players are 20 x 40 px and mobs
	 * 20 or 40 px on a side.
	 */
	public static final int size = 20;
	public static final int blockSize = size;
	
	/**
	 * Layout of the inventory slot rectangles made at login: slotCount slots of slotSize px in one
	 * row centred on x 0, slotGap px apart and raised slotOffset px above y 0. The server only
	 * reads the slots' types, so these only give the rectangles a shape. slotCount is the number
	 * of inventory slots of a player and equals PlayerState.inventoryCounts.length.
	 */
	public static final int slotCount = 8;
	public static final int slotSize = 40;
	public static final int slotGap = 4;
	public static final int slotOffset = 10;
	
	/*
	 * The 44 blocks of the plugin Block enum, in its order. Synonyms follow each block.
	 */
	
	public static final int[] AIR = block("air");
	public static final int[] air = AIR;
	
	public static final int[] STONE = block("stone");
	public static final int[] stone = STONE;
	
	public static final int[] GRASS = block("grass");
	public static final int[] grass = GRASS;
	
	public static final int[] SAND = block("sand");
	public static final int[] sand = SAND;
	
	public static final int[] DIRT = block("dirt");
	public static final int[] dirt = DIRT;
	
	public static final int[] PLANKS = block("planks");
	
	public static final int[] LOG = block("log");
	public static final int[] log = LOG;
	
	public static final int[] GLASS = block("glass");
	
	/**
	 * The bottom row and the End platform's frame. Dynamite does not destroy it.
	 */
	public static final int[] HARD_ROCK = block("hard_rock");
	public static final int[] bedrock = HARD_ROCK;
	public static final int[] BEDROCK = HARD_ROCK;
	public static final int[] UNBREAKABLE = HARD_ROCK;
	
	public static final int[] WATER = block("water");
	public static final int[] water = WATER;
	
	/**
	 * Cannot be broken by hand, nor by dynamite.
	 */
	public static final int[] BARRIER = block("barrier");
	public static final int[] EXPLOSION_PROOF = BARRIER;
	
	public static final int[] LEAVES = block("leaves");
	public static final int[] leaves = LEAVES;
	
	public static final int[] LAVA = block("lava");
	public static final int[] lava = LAVA;
	
	public static final int[] CACTUS = block("cactus");
	public static final int[] cactus = CACTUS;
	
	public static final int[] DYNAMITE = block("dynamite");
	
	/**
	 * Placing one arms the player's pending sign edit; passable.
	 */
	public static final int[] SIGN = block("sign");
	public static final int[] sign = SIGN;
	
	public static final int[] CHEST = block("chest");
	
	/**
	 * Surface of the Tundra biome.
	 */
	public static final int[] SNOWY_GRASS = block("snowy_grass");
	
	public static final int[] TORCH = block("torch");
	public static final int[] torch = TORCH;
	
	/**
	 * The portal: passable, fires the portal entry event, cannot be broken by hand nor by
	 * dynamite, and is what a Corruption Boss drops.
	 */
	public static final int[] PORTAL_MAGIC = block("portal_magic");
	public static final int[] portal = PORTAL_MAGIC;
	public static final int[] PORTAL = PORTAL_MAGIC;
	public static final int[] INDESTRUCTIBLE = PORTAL_MAGIC;
	public static final int[] corruptionDrop = PORTAL_MAGIC;
	
	/**
	 * The workbench, which turns logs into planks.
	 */
	public static final int[] CUTTER = block("cutter");
	public static final int[] WORKBENCH = CUTTER;
	
	public static final int[] FURNACE = block("furnace");
	
	/**
	 * Wool is the Sheep's loot: white usually, black rarely, each other colour 1 time in 40.
	 */
	public static final int[] WHITE_WOOL = block("white_wool");
	public static final int[] BLACK_WOOL = block("black_wool");
	public static final int[] BLUE_WOOL = block("blue_wool");
	public static final int[] GREEN_WOOL = block("green_wool");
	public static final int[] RED_WOOL = block("red_wool");
	public static final int[] PURPLE_WOOL = block("purple_wool");
	public static final int[] YELLOW_WOOL = block("yellow_wool");
	public static final int[] LIGHT_WOOL = block("light_wool");
	
	public static final int[] ICE = block("ice");
	
	/**
	 * Passable, and stops a falling mob.
	 */
	public static final int[] LADDER = block("ladder");
	public static final int[] ladder = LADDER;
	public static final int[] climbable = LADDER;
	
	public static final int[] BRICKS = block("bricks");
	
	/**
	 * The two passable plants the generator puts on Forest grass.
	 */
	public static final int[] RED_FLOWER = block("red_flower");
	public static final int[] YELLOW_FLOWER = block("yellow_flower");
	public static final int[] flower = YELLOW_FLOWER;
	
	/**
	 * The End island, and the walls of the generated structures.
	 */
	public static final int[] END_ROCK = block("end_rock");
	public static final int[] endStone = END_ROCK;
	
	public static final int[] PORTAL_FRAME = block("portal_frame");
	public static final int[] BOSS_EYE = block("boss_eye");
	public static final int[] ACTIVE_CORE = block("active_core");
	public static final int[] INACTIVE_CORE = block("inactive_core");
	
	/**
	 * Activated between two corruption frames; the blocks around it turn into crust.
	 */
	public static final int[] CORRUPTION = block("corruption");
	public static final int[] CORRUPTION_CRUST = block("corruption_crust");
	public static final int[] CORRUPTED_BLOCK = CORRUPTION_CRUST;
	
	/**
	 * A door is placed as its bottom half with the top half in the row above; both halves are
	 * passable and breaking either removes both.
	 */
	public static final int[] DOOR_TOP = block("door_top");
	public static final int[] TALL_BLOCK_PART = DOOR_TOP;
	public static final int[] DOOR_BOTTOM = block("door_bottom");
	public static final int[] DOOR = DOOR_BOTTOM;
	public static final int[] TALL_BLOCK = DOOR_BOTTOM;
	
	/*
	 * Types the plugin API has no Block for.
	 */
	
	public static final int[] APPLE = block("apple");
	public static final int[] SAPLING = block("sapling");
	public static final int[] DIAMOND = block("diamond");
	public static final int[] COAL_ORE = block("coal_ore");
	public static final int[] IRON_ORE = block("iron_ore");
	public static final int[] GOLD_ORE = block("gold_ore");
	public static final int[] COBBLESTONE = block("cobblestone");
	public static final int[] CLOUD = block("cloud");
	
	/**
	 * Two-high pillars of frames on both sides of a corruption block let it be activated, which
	 * turns it into ACTIVE_CORRUPTION and rings it with more frames. CORRUPTION_PROOF blocks are
	 * spared by the spread.
	 */
	public static final int[] CORRUPTION_FRAME = block("corruption_frame");
	public static final int[] ACTIVE_CORRUPTION = block("active_corruption");
	public static final int[] CORRUPTION_PROOF = block("corruption_proof");
	
	/**
	 * A two-column block, placed only between two supports.
	 */
	public static final int[] WIDE_BLOCK = block("wide_block");
	public static final int[] WIDE_BLOCK_SUPPORT = block("wide_block_support");
	
	/**
	 * Generator features: a boulder is three cells on stone, pillars stand in the structures.
	 */
	public static final int[] boulder = block("boulder");
	public static final int[] boulderLeft = block("boulder_left");
	public static final int[] boulderRight = block("boulder_right");
	public static final int[] pillar = block("pillar");
	
	/**
	 * Placed where the End Boss dies.
	 */
	public static final int[] endBossReward = block("end_boss_reward");
	
	/*
	 * Chunk strip codes: one character per block in the enum's order, "0".."9", "A".."Y", then
	 * "a".."h". DOOR_BOTTOM and the types above have none.
	 */
	
	public static final int[] BLOCK_0 = AIR;
	public static final int[] BLOCK_1 = STONE;
	public static final int[] BLOCK_2 = GRASS;
	public static final int[] BLOCK_3 = SAND;
	public static final int[] BLOCK_4 = DIRT;
	public static final int[] BLOCK_5 = PLANKS;
	public static final int[] BLOCK_6 = LOG;
	public static final int[] BLOCK_7 = GLASS;
	public static final int[] BLOCK_8 = HARD_ROCK;
	public static final int[] BLOCK_9 = WATER;
	public static final int[] BLOCK_A = BARRIER;
	public static final int[] BLOCK_B = LEAVES;
	public static final int[] BLOCK_C = LAVA;
	public static final int[] BLOCK_D = CACTUS;
	public static final int[] BLOCK_E = DYNAMITE;
	public static final int[] BLOCK_F = SIGN;
	public static final int[] BLOCK_G = CHEST;
	public static final int[] BLOCK_H = SNOWY_GRASS;
	public static final int[] BLOCK_I = TORCH;
	public static final int[] BLOCK_J = PORTAL_MAGIC;
	public static final int[] BLOCK_K = CUTTER;
	public static final int[] BLOCK_L = FURNACE;
	public static final int[] BLOCK_M = WHITE_WOOL;
	public static final int[] BLOCK_N = BLACK_WOOL;
	public static final int[] BLOCK_O = BLUE_WOOL;
	public static final int[] BLOCK_P = GREEN_WOOL;
	public static final int[] BLOCK_Q = RED_WOOL;
	public static final int[] BLOCK_R = PURPLE_WOOL;
	public static final int[] BLOCK_S = YELLOW_WOOL;
	public static final int[] BLOCK_T = LIGHT_WOOL;
	public static final int[] BLOCK_U = ICE;
	public static final int[] BLOCK_V = LADDER;
	public static final int[] BLOCK_W = BRICKS;
	public static final int[] BLOCK_X = RED_FLOWER;
	public static final int[] BLOCK_Y = YELLOW_FLOWER;
	public static final int[] BLOCK_LOWER_A = END_ROCK;
	public static final int[] BLOCK_LOWER_B = PORTAL_FRAME;
	public static final int[] BLOCK_LOWER_C = BOSS_EYE;
	public static final int[] BLOCK_LOWER_D = ACTIVE_CORE;
	public static final int[] BLOCK_LOWER_E = INACTIVE_CORE;
	public static final int[] BLOCK_LOWER_F = CORRUPTION;
	public static final int[] BLOCK_LOWER_G = CORRUPTION_CRUST;
	public static final int[] BLOCK_LOWER_H = DOOR_TOP;
	
	/*
	 * Starting kit, given with 2, 10, 4, 1 and 1 of each.
	 */
	
	public static final int[] kitSlot0Block = SIGN;
	public static final int[] kitSlot1Block = TORCH;
	public static final int[] kitSlot2Block = PLANKS;
	public static final int[] kitSlot3Block = CUTTER;
	public static final int[] kitSlot4Block = FURNACE;
	
	/*
	 * Entity types, with their size in blocks.
	 */
	
	/**
	 * 1 x 1; hops on a timer.
	 */
	public static final int[] SLIME = entity("slime");
	public static final int[] slimeType = SLIME;
	public static final int[] smallMob = SLIME;
	public static final int[] jumper = SLIME;
	
	/**
	 * 2 x 2.
	 */
	public static final int[] COW = entity("cow");
	public static final int[] cowType = COW;
	public static final int[] passiveMob = COW;
	
	/**
	 * 2 x 2, 2000 health; spawned on End chunk 0 until defeated.
	 */
	public static final int[] END_BOSS = entity("end_boss");
	public static final int[] endBossType = END_BOSS;
	public static final int[] boss = END_BOSS;
	public static final int[] endBoss = END_BOSS;
	
	/**
	 * 2 x 2; drops wool.
	 */
	public static final int[] SHEEP = entity("sheep");
	public static final int[] sheepType = SHEEP;
	public static final int[] neutralMob = SHEEP;
	public static final int[] lootMonster = SHEEP;
	
	/**
	 * 2 x 2.
	 */
	public static final int[] PIG = entity("pig");
	public static final int[] pigType = PIG;
	
	/**
	 * 1 x 2, 500 health; spawned by activating a corruption.
	 */
	public static final int[] CORRUPTION_BOSS = entity("corruption_boss");
	public static final int[] corruptionBossType = CORRUPTION_BOSS;
	public static final int[] CORRUPTION_ENTITY = CORRUPTION_BOSS;
	public static final int[] tallMob = CORRUPTION_BOSS;
	public static final int[] corruptionBoss = CORRUPTION_BOSS;
	
	/**
	 * Makes a new block type and registers its name.
	 * @param name Name used in messages and save files
	 * @return The new type
	 */
	private static int[] block(String name) {
		int[] type = new int[] {blockNames.size()};
		blocksByName.put(name, type);
		blockNames.put(type, name);
		return type;
	}
	
	/**
	 * Makes a new entity type and registers its name.
	 * @param name Name used in chunk files
	 * @return The new type
	 */
	private static int[] entity(String name) {
		int[] type = new int[] {entityNames.size()};
		entitiesByName.put(name, type);
		entityNames.put(type, name);
		return type;
	}
	
	/**
	 * Gets the name of a block type, as sent in block and inventory messages and written to
	 * chunk files. fromName turns it back into the same instance.
	 * @param type Block type
	 * @return Its name, or "air" when type is not a block type
	 */
	public static String getName(int[] type) {
		String name = blockNames.get(type);
		if(name == null) {
			return "air";
		}
		return name;
	}
	
	/**
	 * Gets the block type with a name. A trailing "*" (the corruption spread marks its block
	 * messages with one) is ignored.
	 * @param name Name from getName
	 * @return The block type, or air when the name is unknown or null
	 */
	public static int[] fromName(String name) {
		if(name == null) {
			return AIR;
		}
		if(name.endsWith("*")) {
			name = name.substring(0, name.length() - 1);
		}
		int[] type = blocksByName.get(name);
		if(type == null) {
			return AIR;
		}
		return type;
	}
	
	/**
	 * Gets the name an entity type is saved under in chunk files.
	 * @param type Entity type
	 * @return Its name, or null when type is not an entity type
	 */
	public static String getEntityName(int[] type) {
		return entityNames.get(type);
	}
	
	/**
	 * Gets the entity type saved under a name.
	 * @param name Name from getEntityName
	 * @return The entity type, or null when the name is not an entity's
	 */
	public static int[] entityFromName(String name) {
		if(name == null) {
			return null;
		}
		return entitiesByName.get(name);
	}
}
