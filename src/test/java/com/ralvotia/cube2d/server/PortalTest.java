package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** A portal block leads into the End, the open exit portal back to the spawn, unless portals are off. */
class PortalTest extends GameTest {
	@Test
	void aPortalLeadsOntoTheEndPlatformAndTheExitPortalBackToTheSpawn() throws Exception {
		world("", "9, 58: portal_magic", "9, 59: portal_magic");
		// The boss is defeated, so the exit portal at columns 2-4, row 50 of End chunk 0 is open.
		Files.writeString(dir.resolve("ServerWorld/serverdata.dat"), "1, 0, false, 80000, true, 8\n");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Movement~~! 170, 1160");
		assertEquals("!~~Dimension~~! true", alice.await("!~~Dimension~~!"));
		assertEquals("!~~Teleport~~! 20, 960", alice.await("!~~Teleport~~!"));
		// End chunk 0 loads in a later tick; then a step right over the portal and down into it.
		Thread.sleep(1000);
		assertEquals('J', column(alice, 3).charAt(50));
		alice.send("!~~Movement~~! 60, 960");
		Thread.sleep(200);
		alice.send("!~~Movement~~! 60, 980");
		assertEquals("!~~Dimension~~! false", alice.await("!~~Dimension~~!"));
		assertEquals("!~~Teleport~~! 160, 1160", alice.await("!~~Teleport~~!"));
	}

	@Test
	void withPortalsOffNobodyTravels() throws Exception {
		world("", "9, 58: portal_magic", "9, 59: portal_magic");
		start("portals=false");
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~Movement~~! 170, 1160");
		Thread.sleep(500);
		alice.send("!~~Ping~~! 1");
		alice.await("!~~Pong~~!");
		assertTrue(alice.received.stream().noneMatch(s -> s.startsWith("!~~Dimension~~!")));
	}
}
