package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** In-process: the world is generated, saved, read back and simulated by WorldManager and Monster. */
class WorldSimulationTest {

	@BeforeAll
	static void startLogs() {
		Component.logRedirector = new LogRedirector();
		Component.logger = new ServerLogger();
		Component.randomSpawningEnabled = false;
	}

	@BeforeEach
	void freshWorld() throws Exception {
		deleteWorld();
		WorldManager.overworldChunks.clear();
		WorldManager.endChunks.clear();
		WorldManager.signs.clear();
		WorldManager.bossDefeated = false;
		Component.monsters.clear();
		Component.world = new WorldManager();
		WorldManager.seed = 1234567;
	}

	private static void deleteWorld() throws Exception {
		Path dir = Path.of("ServerWorld");
		if(!Files.exists(dir)) return;
		try(Stream<Path> files = Files.walk(dir)) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** The names of every cell of a loaded chunk, column by column. */
	private static String cells(int chunkX, boolean end) {
		StringBuilder s = new StringBuilder();
		for(Chunk2 c : end ? WorldManager.endChunks : WorldManager.overworldChunks) {
			if(c.chunkX != chunkX) continue;
			for(BlockState[] column : c.blocks) {
				for(BlockState cell : column) s.append(Blocks.getName(cell.type)).append(' ');
			}
		}
		return s.toString();
	}

	private static long bosses() {
		return Component.monsters.stream().filter(m -> m.type == Blocks.endBoss && m.secondLayer).count();
	}

	@Test
	void generatesSavesAndLoadsTheSameWorld() throws Exception {
		Component.serverTime = 4321;
		Component.world.loadChunk(2, false, false, false);
		Component.world.loadChunk(0, true, false, false);
		String overworld = cells(2, false);
		String end = cells(0, true);
		assertTrue(overworld.contains("stone") && overworld.contains("air"), overworld);
		assertTrue(end.contains("end_rock"), end);
		assertEquals(1, bosses());

		// A block set by a broadcast is written into the chunk; finding it after a reload shows the chunk was read, not regenerated
		Component.broadcast("!~~Block~~! 35, 0, false: glass");
		WorldManager.saveAll(false);
		assertTrue(Files.readString(Path.of("ServerWorld/serverdata.dat")).startsWith("1234567, 4321.0, "));
		assertTrue(Files.readString(Path.of("ServerWorld/Chunks/chunk-2.dat")).contains("\n3, 0: glass\n"));
		assertTrue(Files.exists(Path.of("ServerWorld/End-Chunks/chunk-0.dat")));

		// A second start reads the seed, time and chunks back instead of generating them
		WorldManager.overworldChunks.clear();
		WorldManager.endChunks.clear();
		Component.monsters.clear();
		WorldManager.seed = 1;
		Component.serverTime = 0;
		Component.world = new WorldManager();
		assertEquals(1234567, WorldManager.seed);
		assertEquals(4321, Component.serverTime);
		Component.world.loadChunk(2, false, false, false);
		Component.world.loadChunk(0, true, false, false);
		assertEquals(overworld.replaceFirst("^((\\S+ ){384})air ", "$1glass "), cells(2, false));
		assertEquals(end, cells(0, true));
		assertEquals(1, bosses());

		// The same seed in an empty directory makes the same blocks
		freshWorld();
		Component.world.loadChunk(2, false, false, false);
		assertEquals(overworld, cells(2, false));
		freshWorld();
		WorldManager.seed = 7654321;
		Component.world.loadChunk(2, false, false, false);
		assertNotEquals(overworld, cells(2, false));
	}

	@Test
	void waterFlowsIntoAirAndIsSavedAndMobsFall() throws Exception {
		Component.world.loadChunk(2, false, false, false);
		Chunk2 chunk = WorldManager.overworldChunks.get(0);
		Component.broadcast("!~~Block~~! 34, 5, false: water");
		for(int i = 0; i < 3; i++) {
			WorldManager.tickBlockUpdates();
			Thread.sleep(250);
		}
		assertEquals(Blocks.water, chunk.blocks[2][7].type);
		assertEquals(Blocks.water, chunk.blocks[0][5].type);
		assertEquals(Blocks.water, chunk.blocks[4][6].type);
		WorldManager.saveAll(false);
		assertTrue(Files.readString(Path.of("ServerWorld/Chunks/chunk-2.dat")).contains("\n0, 5: water\n"));

		// A cow let go in the air falls one pixel a tick
		WorldManager.spawnEntity(40 * Blocks.size, 0, Blocks.size * 2, Blocks.size * 2, Blocks.passiveMob, 7, false);
		Monster mob = Component.monsters.get(0);
		for(int i = 0; i < 10; i++) mob.tick();
		assertEquals(10, mob.posY);
	}
}
