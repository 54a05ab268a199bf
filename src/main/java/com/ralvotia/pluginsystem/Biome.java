package com.ralvotia.pluginsystem;

/**
 * Biome types of a world column. UNKNOWN_TYPE is returned for
 * columns without a biome here and cannot be set
 */
public enum Biome {
	FOREST,
	DESERT,
	SNOWY_TUNDRA,
	END,
	OCEAN,
	GRASSLAND,
	UNKNOWN_TYPE
}
