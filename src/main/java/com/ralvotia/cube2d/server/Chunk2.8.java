package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Biome;
import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Chunk;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.World;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;
import com.ralvotia.pluginsystem.entity.EntityTypes;
import java.util.ArrayList;
import java.util.Random;

/**
 * Static helpers that read and write blocks, biomes, signs and entities in the loaded chunk lists
 * of World2, one list for the overworld and one for the End, picked by inEnd. Methods taking
 * chunkIndex work in chunk-local columns and throw if that chunk is not loaded. Methods taking
 * only x and y use world columns and load the chunk when it is missing.
 */
public class Chunk2
{
    int chunkX;
    /**
     * Indexed as blocks[column][row]. Row 0 is the top, because every accessor stores y at row
     * chunkHeight - 1 - y.
     */
    public BlockState[][] blocks;
    /**
     * One biome id per column, 0 to 5. setBiomeAt and getBiomeAt must agree on the mapping.
     */
    public int[] biomes;
    boolean dirty2;

    /**
     * Reads one block from a chunk that is already loaded. It never loads one: if no chunk in the
     * chosen list has chunkX == chunkIndex, it throws IllegalStateException. x is checked before
     * the chunk lookup, so a bad x fails with IllegalArgumentException even when the chunk is
     * absent.
     */
    public static Block getBlock(final int chunkIndex, final boolean inEnd, final int x, final int y) {
        boolean loaded = false;
        int[] blockData = BlockTypes.air;

        if (x >= 0 && x < World2.chunkWidth) {
            heightCheck: {
                // This equals 0 <= y < chunkHeight. With chunkHeight 128, y = 0 maps to row 127
                // and y = 127 maps to row 0.
                if (World2.chunkHeight - 1 - y >= 0 && World2.chunkHeight - 1 - y < World2.chunkHeight) break heightCheck;
                final IllegalArgumentException exception;
                throw exception = new IllegalArgumentException("Position is outside chunk bounds");
            }
            if (!inEnd) {
                int index = 0;
                // Linear scan that stops at the first chunk whose chunkX matches.
                while (index < World2.overworldChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = value.blocks[x][World2.chunkHeight - 1 - y].data;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < World2.endChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = value.blocks[x][World2.chunkHeight - 1 - y].data;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                final IllegalStateException exception;
                throw exception = new IllegalStateException("Cannot get block in chunk as the chunk is not loaded");
            }
            Block block;
            return block = arrayToBlock(blockData);
        }
        final IllegalArgumentException exception;
        throw exception = new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Replaces the text for a sign in a loaded chunk. Empty text only removes the old entry and
     * adds nothing, so getSignTextInChunk then returns "".
     */
    public static void setSignTextInChunk(final int chunkIndex, final boolean inEnd, final int x, final int y, final String text) {
        boolean loaded = false;
        int[] blockData = BlockTypes.air;

        if (x >= 0 && x < World2.chunkWidth) {
            heightCheck: {
                if (World2.chunkHeight - 1 - y >= 0 && World2.chunkHeight - 1 - y < World2.chunkHeight) break heightCheck;
                final IllegalArgumentException exception;
                throw exception = new IllegalArgumentException("Position is outside chunk bounds");
            }
            if (!inEnd) {
                int index = 0;
                while (index < World2.overworldChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = value.blocks[x][World2.chunkHeight - 1 - y].data;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < World2.endChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = value.blocks[x][World2.chunkHeight - 1 - y].data;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                final IllegalStateException exception;
                throw exception = new IllegalStateException("Cannot set sign text in chunk as the chunk is not loaded");
            }
            // This is a reference comparison. It passes only when the stored array is the
            // BlockTypes.sign instance itself, not an equal copy.
            if (blockData != BlockTypes.sign) {
                throw new IllegalArgumentException("Cannot set sign text for a non-sign block");
            }
            try {
                for (int signIndex = 0; signIndex < World2.signs.size(); ++signIndex) {
                    // Entries have the form "x, row - 39, inEnd: text". With x = 5 and row 100 in
                    // the overworld, the key is "5, 61, false:". The ", " and ":" delimiters stop
                    // "5, 6, false:" from matching an entry for row 610 or column 55.
                    if (World2.signs.get(signIndex).startsWith(String.valueOf(x) + ", " + (World2.chunkHeight - 1 - y - 39) + ", " + inEnd + ":")) {
                        World2.signs.remove(signIndex);
                    }
                }
            }
            catch (Exception ex) {
                final ServerLogger logger = Component.logger;
                logger.logWarning("Cannot remove sign data from cache");
                if (!text.isEmpty()) {
                    World2.signs.add(String.valueOf(x) + ", " + (World2.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
                }
                return;
            }
            if (!text.isEmpty()) {
                World2.signs.add(String.valueOf(x) + ", " + (World2.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
            }
            return;
        }
        final IllegalArgumentException exception;
        throw exception = new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Returns the text of the first matching sign entry, or "" if there is none. The block must be
     * the BlockTypes.sign instance and the chunk must be loaded.
     */
    public static String getSignTextInChunk(final int chunkIndex, final boolean inEnd, final int x, final int y) {
        boolean loaded = false;
        int[] blockData = BlockTypes.air;

        if (x >= 0 && x < World2.chunkWidth) {
            heightCheck: {
                if (World2.chunkHeight - 1 - y >= 0 && World2.chunkHeight - 1 - y < World2.chunkHeight) break heightCheck;
                final IllegalArgumentException exception;
                throw exception = new IllegalArgumentException("Position is outside chunk bounds");
            }
            if (!inEnd) {
                int index = 0;
                while (index < World2.overworldChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = value.blocks[x][World2.chunkHeight - 1 - y].data;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < World2.endChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = value.blocks[x][World2.chunkHeight - 1 - y].data;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                final IllegalStateException exception;
                throw exception = new IllegalStateException("Cannot get sign text in chunk as the chunk is not loaded");
            }
            if (blockData != BlockTypes.sign) {
                throw new IllegalArgumentException("Cannot get sign text for a non-sign block");
            }
            String string = "";
            for (int signIndex = 0; signIndex < World2.signs.size(); ++signIndex) {
                try {
                    final String entry = World2.signs.get(signIndex);
                    // The limit of 2 keeps any ": " inside the sign text as part of split[1].
                    final String[] split = entry.split(": ", 2);
                    final String[] position = split[0].split(", ");
                    // Adds back the 39 that the setters subtract, so an entry written as "5, 61,
                    // false" matches row 100.
                    if (x == Integer.parseInt(position[0]) && World2.chunkHeight - 1 - y == Integer.parseInt(position[1]) + 39 && inEnd == Boolean.parseBoolean(position[2])) {
                        string = split[1];
                        break;
                    }
                }
                catch (Exception ex) {
                }
            }
            String result;
            return result = string;
        }
        final IllegalArgumentException exception;
        throw exception = new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * The biome is turned into an id before the chunk lookup. An unsupported biome therefore
     * throws IllegalArgumentException even when the chunk is not loaded.
     */
    public static void setBiomeAt(final int chunkIndex, final boolean inEnd, final int x, final Biome biome) {
        boolean loaded = false;

        if (x >= 0 && x < World2.chunkWidth) {
            int biomeId;
            if (biome == Biome.FOREST) {
                biomeId = 0;
            }
            else if (biome == Biome.DESERT) {
                biomeId = 1;
            }
            else if (biome == Biome.SNOWY_TUNDRA) {
                biomeId = 2;
            }
            else if (biome == Biome.END) {
                biomeId = 3;
            }
            else if (biome == Biome.OCEAN) {
                biomeId = 4;
            }
            else {
                // Any value left here that is not GRASSLAND throws, including UNKNOWN_TYPE and
                // null.
                if (biome != Biome.GRASSLAND) {
                    throw new IllegalArgumentException("Biome type cannot be set to UNKNOWN_TYPE");
                }
                biomeId = 5;
            }
            if (!inEnd) {
                int index = 0;
                while (index < World2.overworldChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        value.biomes[x] = biomeId;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < World2.endChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        value.biomes[x] = biomeId;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                final IllegalStateException exception;
                throw exception = new IllegalStateException("Cannot set biome in chunk as the chunk is not loaded");
            }
            return;
        }
        final IllegalArgumentException exception;
        throw exception = new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Reverses the id mapping in setBiomeAt. Ids outside 0 to 5 read as UNKNOWN_TYPE rather than
     * throwing.
     */
    public static Biome getBiomeAt(final int chunkIndex, final boolean inEnd, final int x) {
        boolean loaded = false;

        if (x >= 0 && x < World2.chunkWidth) {
            int biomeId = -1;
            if (!inEnd) {
                int index = 0;
                while (index < World2.overworldChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        biomeId = value.biomes[x];
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < World2.endChunks.size()) {
                    final Chunk2 value;
                    if ((value = World2.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        biomeId = value.biomes[x];
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                final IllegalStateException exception;
                throw exception = new IllegalStateException("Cannot get biome in chunk as the chunk is not loaded");
            }
            Biome biome;
            if (biomeId == 0) {
                biome = Biome.FOREST;
            }
            else if (biomeId == 1) {
                biome = Biome.DESERT;
            }
            else if (biomeId == 2) {
                biome = Biome.SNOWY_TUNDRA;
            }
            else if (biomeId == 3) {
                biome = Biome.END;
            }
            else if (biomeId == 4) {
                biome = Biome.OCEAN;
            }
            else if (biomeId == 5) {
                biome = Biome.GRASSLAND;
            }
            else {
                biome = Biome.UNKNOWN_TYPE;
            }
            return biome;
        }
        final IllegalArgumentException exception;
        throw exception = new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Returns every entity on the same layer whose chunk, computed as floor(x / (chunkWidth *
     * tileSize)), equals chunkIndex. The chunk itself must be loaded, or this throws
     * IllegalStateException.
     */
    public static ArrayList<Entity> getEntities(final int chunkIndex, final boolean inEnd) {
		if (! inEnd) {
			for (int index = 0; index < World2.overworldChunks.size(); ++index) {
				final Chunk2 value;
				if ((value = World2.overworldChunks.get(index)).chunkX == chunkIndex) {
					final ArrayList list = new ArrayList();
					for (int entityIndex = 0; entityIndex < Component.entities.size(); ++entityIndex) {
						final EntityData entityData;
						// secondLayer is compared with inEnd, so in this branch only entities with
						// secondLayer false are taken.
						if ((entityData = Component.entities.get(entityIndex)).secondLayer == inEnd) {
							if (value.chunkX == (int)Math.floor(entityData.x / (World2.chunkWidth * BlockTypes.tileSize))) {
								list.add(Entities.getEntity(entityData.entityId));
							}
						}
					}
					return list;
				}
			}
		} else {
			for (int index = 0; index < World2.endChunks.size(); ++index) {
				final Chunk2 value;
				if ((value = World2.endChunks.get(index)).chunkX == chunkIndex) {
					final ArrayList list = new ArrayList();
					for (int entityIndex = 0; entityIndex < Component.entities.size(); ++entityIndex) {
						final EntityData entityData;
						if ((entityData = Component.entities.get(entityIndex)).secondLayer == inEnd) {
							if (value.chunkX == (int)Math.floor(entityData.x / (World2.chunkWidth * BlockTypes.tileSize))) {
								list.add(Entities.getEntity(entityData.entityId));
							}
						}
					}
					return list;
				}
			}
		}
		throw new IllegalStateException("Cannot get entities in chunk as the chunk is not loaded");
	}

    /**
     * Wraps each loaded chunk through World.getChunk, in the order of the chosen list.
     */
    public static ArrayList<Chunk> getChunks(final boolean inEnd) {
        final ArrayList list = new ArrayList();
        if (!inEnd) {
            for (int i = 0; i < World2.overworldChunks.size(); ++i) {
                list.add(World.getChunk(World2.overworldChunks.get(i).chunkX, false));
            }
        }
        else {
            for (int j = 0; j < World2.endChunks.size(); ++j) {
                list.add(World.getChunk(World2.endChunks.get(j).chunkX, true));
            }
        }
        return list;
    }

    /**
     * Only the two boss types carry a target. An empty targetName gives null. Any other type with
     * this id throws. An id with no live entity throws a different IllegalStateException.
     */
    public static Player getTargetPlayer(final int entityId) {
        for (int index = 0; index < Component.entities.size(); ++index) {
            final EntityData entityData;
            if (entityId == (entityData = Component.entities.get(index)).entityId) {
                if (entityData.type == BlockTypes.endBossType || entityData.type == BlockTypes.corruptionBossType) {
                    return (entityData.targetName.isEmpty()) ? null : Players.getPlayer(entityData.targetName);
                }
				throw new IllegalStateException("Cannot get target from entity as this type is passive");
            }
        }
        throw new IllegalStateException("Cannot get target from entity as they are not alive");
    }

    /**
     * All entities whose secondLayer equals inEnd, in the order of Component.entities.
     */
    public static ArrayList<Entity> getAllEntities(final boolean inEnd) {
        final ArrayList list = new ArrayList();
        for (int i = 0; i < Component.entities.size(); ++i) {
            final EntityData entityData;
            if ((entityData = Component.entities.get(i)).secondLayer == inEnd) {
                list.add(Entities.getEntity(entityData.entityId));
            }
        }
        return list;
    }

    /**
     * Loads the chunk under the spawn point first, then spawns and looks the entity up by the same
     * random id. The chunk index uses x * 20.0, the same scale as the spawn position passed below.
     */
    public static Entity spawnMob(final double x, final double y, final boolean inEnd, final EntityTypes entityTypes) {
        if (!inEnd) {
            final int chunkIndex = (int)Math.floor(x * 20.0 / (World2.chunkWidth * BlockTypes.tileSize));
            boolean loaded = false;
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                if (World2.overworldChunks.get(index).chunkX == chunkIndex) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(chunkIndex, false, false, true);
            }
        }
        else {
            final int chunkIndex = (int)Math.floor(x * 20.0 / (World2.chunkWidth * BlockTypes.tileSize));
            boolean loaded = false;
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                if (World2.endChunks.get(index).chunkX == chunkIndex) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(chunkIndex, true, false, true);
            }
        }
        final int nextInt = new Random().nextInt();
        if (entityTypes == EntityTypes.SLIME) {
            // y is flipped like block rows: the spawn y is (chunkHeight - y) * 20. With
            // chunkHeight 128 and y = 100 it is 560.
            Component.world.spawnEntity((int)(x * 20.0), (int)(-(y - World2.chunkHeight) * 20.0), BlockTypes.tileSize, BlockTypes.tileSize, BlockTypes.slimeType, nextInt, inEnd);
            return Entities.getEntity(nextInt);
        }
        if (entityTypes == EntityTypes.COW) {
            // tileSize << 1 doubles the tile size, so this type is two tiles wide and two tiles
            // tall.
            Component.world.spawnEntity((int)(x * 20.0), (int)(-(y - World2.chunkHeight) * 20.0), BlockTypes.tileSize << 1, BlockTypes.tileSize << 1, BlockTypes.cowType, nextInt, inEnd);
            return Entities.getEntity(nextInt);
        }
        if (entityTypes == EntityTypes.END_BOSS) {
            Component.world.spawnEntity((int)(x * 20.0), (int)(-(y - World2.chunkHeight) * 20.0), BlockTypes.tileSize << 1, BlockTypes.tileSize << 1, BlockTypes.endBossType, nextInt, inEnd);
            return Entities.getEntity(nextInt);
        }
        if (entityTypes == EntityTypes.SHEEP) {
            Component.world.spawnEntity((int)(x * 20.0), (int)(-(y - World2.chunkHeight) * 20.0), BlockTypes.tileSize << 1, BlockTypes.tileSize << 1, BlockTypes.sheepType, nextInt, inEnd);
            return Entities.getEntity(nextInt);
        }
        if (entityTypes == EntityTypes.PIG) {
            Component.world.spawnEntity((int)(x * 20.0), (int)(-(y - World2.chunkHeight) * 20.0), BlockTypes.tileSize << 1, BlockTypes.tileSize << 1, BlockTypes.pigType, nextInt, inEnd);
            return Entities.getEntity(nextInt);
        }
        if (entityTypes == EntityTypes.CORRUPTION_BOSS) {
            // One tile wide and two tiles tall, unlike the other large types.
            Component.world.spawnEntity((int)(x * 20.0), (int)(-(y - World2.chunkHeight) * 20.0), BlockTypes.tileSize, BlockTypes.tileSize << 1, BlockTypes.corruptionBossType, nextInt, inEnd);
            return Entities.getEntity(nextInt);
        }
        // Reached for any EntityTypes value not handled above.
        throw new IllegalStateException("Cannot spawn mob with type UNKNOWN");
    }

    /**
     * Sets a block by world column. y must satisfy 0 <= y < chunkHeight, or this throws before
     * anything is loaded.
     */
    public static void setBlockAt(final int x, final int y, final boolean inEnd, final Block block) {
        if (World2.chunkHeight - 1 - y < 0 || World2.chunkHeight - 1 - y >= World2.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        final int[] blockData = blockToArray(block);
        if (!inEnd) {
            int shiftedX = x;
            // shift non-positive x so that integer division rounds down to the chunk index
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                // Truncating division on shiftedX gives the floored chunk index. With chunkWidth
                // 16: x = -1 becomes -16, which gives chunk -1. x = -17 becomes -32, which gives
                // chunk -2. x = 0 becomes -15, which still gives chunk 0.
                if (World2.overworldChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, false, false, true);
            }
            // Scans the list again after a possible load. If no chunk matches even then, the write
            // is skipped without an error.
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                final Chunk2 value = World2.overworldChunks.get(index);
                // Math.floor of an int quotient changes nothing, so this is a plain equality test
                // on the chunk index.
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    // Always gives a local column in 0 to chunkWidth - 1. With chunkWidth 16, x =
                    // -1 gives 15 and x = 17 gives 1.
                    value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data = blockData;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                if (World2.endChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, true, false, true);
            }
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                final Chunk2 value = World2.endChunks.get(index);
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data = blockData;
                    break;
                }
            }
        }
        try {
            // Reports the change as "!~~Block~~! x, row, inEnd: block". Unlike sign keys, the row
            // carries no - 39 offset. A failed broadcast is ignored, and the block stays changed.
            Component.broadcast("!~~Block~~! " + x + ", " + (World2.chunkHeight - 1 - y) + ", " + inEnd + ": " + BlockTypes.blockToString(blockData));
        }
        catch (Exception ex) {}
    }

    /**
     * Reading can load a chunk as a side effect. If no chunk matches after loading, the result is
     * air.
     */
    public static Block getBlockAt(final int x, final int y, final boolean inEnd) {
        if (World2.chunkHeight - 1 - y < 0 || World2.chunkHeight - 1 - y >= World2.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        int[] blockData = BlockTypes.air;
        if (!inEnd) {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                if (World2.overworldChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, false, false, true);
            }
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                final Chunk2 value = World2.overworldChunks.get(index);
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    blockData = value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                if (World2.endChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, true, false, true);
            }
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                final Chunk2 value = World2.endChunks.get(index);
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    blockData = value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data;
                    break;
                }
            }
        }
        Block block;
        return block = arrayToBlock(blockData);
    }

    /**
     * Same lookup as getBlockAt, which also loads the chunk if needed. The sign entry handling
     * matches setSignTextInChunk, but here x is the world column used in the key.
     */
    public static void setSignText(final int x, final int y, final boolean inEnd, final String text) {
        if (World2.chunkHeight - 1 - y < 0 || World2.chunkHeight - 1 - y >= World2.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        int[] blockData = BlockTypes.air;
        if (!inEnd) {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                if (World2.overworldChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, false, false, true);
            }
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                final Chunk2 value = World2.overworldChunks.get(index);
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    blockData = value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                if (World2.endChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, true, false, true);
            }
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                final Chunk2 value = World2.endChunks.get(index);
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    blockData = value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data;
                    break;
                }
            }
        }
        if (blockData != BlockTypes.sign) {
            throw new IllegalArgumentException("Cannot set sign text for a non-sign block");
        }
        try {
            for (int signIndex = 0; signIndex < World2.signs.size(); ++signIndex) {
                if (World2.signs.get(signIndex).startsWith(String.valueOf(x) + ", " + (World2.chunkHeight - 1 - y - 39) + ", " + inEnd + ":")) {
                    World2.signs.remove(signIndex);
                }
            }
        }
        catch (Exception ex) {
            // The new text is still added after a failed removal, as in setSignTextInChunk.
            Component.logger.logWarning("Cannot remove sign data from cache");
            if (!text.isEmpty()) {
                World2.signs.add(String.valueOf(x) + ", " + (World2.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
                return;
            }
            return;
        }
        if (!text.isEmpty()) {
            World2.signs.add(String.valueOf(x) + ", " + (World2.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
            return;
        }
    }

    /**
     * World-column form of getSignTextInChunk. It loads the chunk if needed and returns "" when no
     * entry matches.
     */
    public static String getSignText(final int x, final int y, final boolean inEnd) {
        if (World2.chunkHeight - 1 - y < 0 || World2.chunkHeight - 1 - y >= World2.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        int[] blockData = BlockTypes.air;
        if (!inEnd) {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                if (World2.overworldChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, false, false, true);
            }
            for (int index = 0; index < World2.overworldChunks.size(); ++index) {
                final Chunk2 value = World2.overworldChunks.get(index);
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    blockData = value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= World2.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                if (World2.endChunks.get(index).chunkX == shiftedX / World2.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / World2.chunkWidth, true, false, true);
            }
            for (int index = 0; index < World2.endChunks.size(); ++index) {
                final Chunk2 value = World2.endChunks.get(index);
                if (Math.floor(shiftedX / World2.chunkWidth) == value.chunkX) {
                    blockData = value.blocks[(x % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth][World2.chunkHeight - 1 - y].data;
                    break;
                }
            }
        }
        if (blockData != BlockTypes.sign) {
            throw new IllegalArgumentException("Cannot get sign text for a non-sign block");
        }
        String string = "";
        for (int signIndex = 0; signIndex < World2.signs.size(); ++signIndex) {
            try {
                final String entry = World2.signs.get(signIndex);
                final String[] split = entry.split(": ", 2);
                final String[] position = split[0].split(", ");
                if (x == Integer.parseInt(position[0]) && World2.chunkHeight - 1 - y == Integer.parseInt(position[1]) + 39 && inEnd == Boolean.parseBoolean(position[2])) {
                    string = split[1];
                    break;
                }
            }
            catch (Exception ex) {
            }
        }
        String result;
        return result = string;
    }
}
