package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Attacks kill a mob and a player, who respawns, health comes back over time and lava hurts. */
class CombatTest extends GameTest {
	@Test
	void attacksKillAMobAndAPlayerWhoRespawnsAndHealthComesBack() throws Exception {
		// A sheep with 1 health, boxed in on the ground at columns 5-6 (pixels 100, 1160).
		world("[sheep,3.7,-11,1,false,77]", "4, 58: stone", "4, 59: stone", "7, 58: stone", "7, 59: stone", "5, 57: stone", "6, 57: stone");
		player("alice", "Health: 98");
		player("bob", "Health: 1");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		TestClient bob = join("127.0.0.2", "bob");
		alice.send("!~~Attack~~! 120, 1180");
		assertTrue(Integer.parseInt(alice.await("!~~Strength~~!").substring(15)) > 0);
		assertEquals("!~~Inventory~~! 2, 10, 4, 1, 1, 1, 0, 0", alice.await("!~~Inventory~~!").split("\\|")[0]);
		// A second hit in case bob healed first; after his death it hits him at the spawn.
		alice.send("!~~Attack~~! 165, 1170");
		Thread.sleep(100);
		alice.send("!~~Attack~~! 165, 1170");
		bob.await("!~~Death~~!");
		assertEquals("!~~Teleport~~! 160, 1160", bob.await("!~~Teleport~~!"));
		assertEquals("!~~Msg~~! bob was killed by alice.", alice.await("!~~Msg~~! bob was"));
		assertEquals("!~~HealthSet~~! 99", alice.await("!~~HealthSet~~!"));
	}

	@Test
	void lavaHurts() throws Exception {
		world("", "9, 58: lava", "9, 59: lava");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Movement~~! 170, 1160");
		assertEquals("!~~HealthSet~~! 99", alice.await("!~~HealthSet~~!"));
	}
}
