/*
 * Runs the server with joined clients and checks chat, character and command packets, and the
 * files written when an admin stops it. A player's chat lines go through chat, which waits after
 * sending so that the same player's next line is not dropped. A bare send skips that wait when no
 * chat from the same player comes right after it.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The character, chat and commands, and the analytics; alice is an admin. */
class ChatAndCommandTest extends GameTest {
	/** Sends a chat line, then waits out the 500 ms a player must leave between lines. */
	static void chat(TestClient c, String text) throws Exception {
		c.send("!~~Chat~~! " + text);
		Thread.sleep(600);
	}

	@Test
	void characterIsPassedOnToTheOthers() throws Exception {
		start();
		TestClient alice = join("127.0.0.1", "alice");
		TestClient bob = join("127.0.0.2", "bob");
		alice.send("!~~Character~~! 0,1,3,2,1,1,1");
		assertEquals("!~~Character~~! 0,1,3,2,1,1,1: alice", bob.await("!~~Character~~!"));
	}

	@Test
	void chatReachesAllAndAnAdminRunsTheServer() throws Exception {
		Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
		start();
		TestClient alice = join("127.0.0.1", "alice");
		TestClient bob = join("127.0.0.2", "bob");
		chat(bob, "hello all");
		assertEquals("!~~Msg~~! bob: hello all", alice.await("!~~Msg~~! bob:"));
		chat(bob, "/help");
		assertEquals("!~~Msg~~! /help, /msg", bob.await("!~~Msg~~! /"));
		// No wait is needed here, because bob's next line comes only after two of alice's waits.
		bob.send("!~~Chat~~! /settime 5");
		assertEquals("!~~Msg~~! You don't have permission to use this command", bob.await("!~~Msg~~! You"));
		chat(alice, "/settime 1000");
		assertEquals("!~~Msg~~! Set time to 1000.0", alice.await("!~~Msg~~! Set"));
		// Unbanning a player who is online leaves him playing
		chat(alice, "/unban bob");
		alice.await("!~~Msg~~! Unbanned bob");
		chat(bob, "still here");
		assertEquals("!~~Msg~~! bob: still here", alice.await("!~~Msg~~! bob:"));
		chat(alice, "/kick bob go away");
		assertEquals("!~~Kicked~~! go away", bob.await("!~~Kicked~~!"));
		alice.send("!~~Chat~~! /stop");
		assertEquals(0, server.awaitExit());
		// The second field of serverdata.dat holds the time, so the /settime 1000 survives the
		// save.
		assertTrue(Double.parseDouble(Files.readString(dir.resolve("ServerWorld/serverdata.dat")).split(", ")[1]) >= 1000);
		assertTrue(Files.readString(dir.resolve("Players/alice.dat")).startsWith("Health: 100\n"));
		// Both joins, alice's and bob's, are counted in the stats file.
		assertTrue(Files.readString(dir.resolve("ServerStats.txt")).startsWith("Joins: 2\n"));
	}

	@Test
	void anAdminGetsTheAnalytics() throws Exception {
		Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
		start();
		// bob joins and quits at once, so two joins are counted while only alice is online.
		join("127.0.0.2", "bob").send("!~~Quit~~!");
		TestClient alice = join("127.0.0.1", "alice");
		alice.send("!~~LoadAnalytics~~!");
		assertEquals("!~~Analytics1~~! 2, 0, 1", alice.await("!~~Analytics1~~!"));
		// Days since the epoch, the day number the analytics lines end with just before their
		// counts.
		long today = System.currentTimeMillis() / 86400000L;
		assertTrue(alice.await("!~~Analytics2~~! 0: ").endsWith("," + today + ",2"));
		assertTrue(alice.await("!~~Analytics3~~! 0: ").endsWith("," + today + ",1"));
	}
}
