/*
 * Drives a running server through one joined client (two in the placement test) and checks the
 * packets it answers with and, where asked, the files it saves. Some tests first write extra cells
 * into chunk 0 with world, or a stored inventory with player, before start. Each test then sends
 * an action packet and awaits the reply by its prefix. column reloads the chunk to read one
 * column, so checks on it see the server's world rather than what a reply packet claims.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Moving, loading chunks and changing the world, from a player standing at column 8. */
class BlockTest extends GameTest {
	@Test
	void moveIsKeptOrCorrected() throws Exception {
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Movement~~! 200, 1160");
		// A move may go as far as the time since the last one allows: 20 px takes 125 ms.
		Thread.sleep(300);
		// Her two-row body at 1180 would reach into the grass row that starts at pixel 1200, and
		// the server answers with a correcting teleport instead of keeping the move.
		alice.send("!~~Movement~~! 200, 1180");
		assertEquals("!~~Teleport~~! 200, 1162", alice.await("!~~Teleport~~!"));
		Thread.sleep(300);
		// 400 px in about 300 ms is far beyond the roughly 48 px that time allows (300 / 125 ×
		// 20), so she is sent back to the position last kept.
		alice.send("!~~Movement~~! 600, 1160");
		assertEquals("!~~Teleport~~! 200, 1162", alice.await("!~~Teleport~~!"));
	}

	@Test
	void chunkComesAsColumnStrips() throws Exception {
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~LoadChunk~~! 0");
		// Column 8 of the flat world that GameTest writes: 60 air rows, the grass row, three dirt
		// rows, 63 stone rows and the hard rock bottom, then one more character past the 128 rows.
		assertEquals("!~~ChunkStrip~~! 8, false: " + "0".repeat(60) + "2444" + "1".repeat(63) + "8" + "5", alice.await("!~~ChunkStrip~~! 8,"));
	}

	@Test
	void placedBlockIsShownToAllAndSaved() throws Exception {
		Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		TestClient bob = join("127.0.0.2", "bob");
		// Slot 0 starts as a stack of two signs, so placing one leaves 1; bob, who did nothing,
		// still receives the block change.
		alice.send("!~~Setblock~~! 9, 59: 0");
		assertEquals("!~~Block~~! 9, 59, false: sign", bob.await("!~~Block~~!"));
		assertTrue(alice.await("!~~Inventory~~!").startsWith("!~~Inventory~~! 1, 10, 4, 1, 1, 0, 0, 0|sign,"));
		assertEquals('F', column(alice, 9).charAt(59));
		alice.send("!~~Chat~~! /stop");
		assertEquals(0, server.awaitExit());
		// The save keeps the same "x, y: name" cell form, with rows counted from the top, that
		// world writes.
		assertTrue(Files.readAllLines(dir.resolve("ServerWorld/Chunks/chunk-0.dat")).contains("9, 59: sign"));
	}

	@Test
	void brokenBlockGoesToTheInventory() throws Exception {
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Breakblock~~! 9, 60: 0");
		assertEquals("!~~Block~~! 9, 60, false: air", alice.await("!~~Block~~!"));
		// The broken grass goes into the sixth slot, which held nothing before.
		assertEquals("!~~Inventory~~! 2, 10, 4, 1, 1, 1, 0, 0", alice.await("!~~Inventory~~!").split("\\|")[0]);
		assertEquals('0', column(alice, 9).charAt(60));
	}

	@Test
	void workbenchFurnaceAndChestChangeTheInventory() throws Exception {
		world("", "3, 59: cutter", "4, 59: furnace", "5, 59: chest");
		player("alice", "2, 3, 0, 0, 0, 0, 0, 0|log, sand, air, air, air, air, air, air");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Turnblock~~! 3, 59: 0");
		// Turning the cutter with slot 0 changes 2 logs into 6 planks; the furnace with slot 1
		// keeps the count 3 and turns sand into glass.
		assertEquals("!~~Inventory~~! 6, 3, 0, 0, 0, 0, 0, 0|planks, sand, air, air, air, air, air, air", alice.await("!~~Inventory~~!"));
		alice.send("!~~Turnblock~~! 4, 59: 1");
		assertEquals("!~~Inventory~~! 6, 3, 0, 0, 0, 0, 0, 0|planks, glass, air, air, air, air, air, air", alice.await("!~~Inventory~~!"));
		alice.send("!~~Turnblock~~! 5, 59: 2");
		assertFalse(alice.await("!~~Inventory~~!").startsWith("!~~Inventory~~! 6, 3, 0,"));
	}

	@Test
	void signIsEditedAndRead() throws Exception {
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Setblock~~! 9, 59: 0");
		alice.send("!~~SignEdit~~! 9, 59: Hello there");
		alice.send("!~~GetSign~~! 9, 59");
		assertEquals("!~~Sign~~! 9, 59, false: Hello there", alice.await("!~~Sign~~!"));
	}

	@Test
	void dynamiteClearsTheBlocksAroundIt() throws Exception {
		world("", "12, 59: dynamite");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Explosion~~! 12, 59");
		alice.await("!~~ExplodeSound~~!");
		// Rows 0-63 are air afterwards, so the grass and the three dirt rows went but the stone at
		// row 64 stayed.
		assertEquals("0".repeat(64) + "1", column(alice, 12).substring(0, 65));
	}

	@Test
	void corruptionOnAFramedCoreSpreadsAndItsBossAttacks() throws Exception {
		world("", "10, 59: corruption", "9, 59: corruption_frame", "9, 60: corruption_frame", "11, 59: corruption_frame",
				"11, 60: corruption_frame");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~CActivate~~! 10, 59");
		assertEquals("!~~Block~~! 10, 59, false: active_corruption", alice.await("!~~Block~~! 10, 59,"));
		// Row 62 of column 14, a dirt cell in the written world, has changed four columns away
		// from the core, so the corruption spread.
		assertEquals('g', column(alice, 14).charAt(62));
		// substring(16) skips "!~~HealthSet~~! "; any value under the full 100 means she was hit.
		assertTrue(Integer.parseInt(alice.await("!~~HealthSet~~!").substring(16)) < 100);
	}
}
