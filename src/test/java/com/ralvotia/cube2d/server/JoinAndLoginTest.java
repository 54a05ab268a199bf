/*
 * Checks the join handshake from raw packets: a join is "!!^^", the client version, "^^!!" and the
 * name, and every answer to it starts with header. An accepted join gets Register or Login
 * appended to the header, then the player's state. A refused one gets the bare header followed by
 * a reason packet, which refusal returns. Tests read the user database over JDBC to see the stored
 * password, and rejoin from new addresses to see what was saved.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Joining and its refusals, registering and logging in, leaving and coming back. */
class JoinAndLoginTest extends GameTest {
	/**
	 * Every answer to a join, accepted or refused, starts with this text.
	 */
	static final String header = "!!^^" + Component.kickPrefix + "^^!!";

	static void sendJoin(TestClient c, String version, String name) throws Exception {
		c.send("!!^^" + version + "^^!!" + name);
	}

	/** The reason packet that follows the bare header of a refused join. */
	static String refusal(TestClient c, String version, String name) throws Exception {
		sendJoin(c, version, name);
		// A refusal's header has nothing after it, unlike Register or Login.
		assertEquals(header, c.await("!!^^"));
		return c.await("!~~");
	}

	@Test
	void joinGetsThePromptAndStateOrTheReasonOfARefusal() throws Exception {
		Files.writeString(dir.resolve("ServerBanList.txt"), "mallory\n");
		Files.writeString(dir.resolve("ServerWhitelist.txt"), "alice\nbob\nmallory\nx-y\nab\n");
		// With the status window (under a display), whose labels the first join already sets.
		start("headless=false", "max-players=2", "whitelist=true");
		TestClient alice = client("127.0.0.1");
		sendJoin(alice, Component.version, "alice");
		assertEquals(header + "Register", alice.await("!!^^"));
		assertEquals("!~~PlayerList~~! alice", alice.await("!~~PlayerList~~!"));
		assertTrue(alice.await("!~~Inventory~~!").startsWith("!~~Inventory~~! 2, 10, 4, 1, 1, 0, 0, 0|"));
		assertEquals("!~~Teleport~~! 160, 1160", alice.await("!~~Teleport~~!"));
		assertEquals("!~~Quickly~~!", refusal(client("127.0.0.1"), Component.version, "bob"));
		TestClient other = client("127.0.0.3");
		// Name matching ignores case: ALICE is taken as alice, who is playing.
		assertEquals("!~~Playing~~!", refusal(other, Component.version, "ALICE"));
		assertEquals("!~~Version~~!", refusal(other, "0.9", "bob"));
		assertEquals("!~~Unwhitelisted~~!", refusal(other, Component.version, "carol"));
		// mallory is on the whitelist, so this reason comes from the ban list.
		assertEquals("!~~Banned~~!", refusal(other, Component.version, "mallory"));
		// x-y and ab are both whitelisted, so these two refusals come from the checks on the name
		// itself.
		assertEquals("!~~UsernameError~~!", refusal(other, Component.version, "x-y"));
		assertEquals("!~~UsernameError2~~!", refusal(other, Component.version, "ab"));
		join("127.0.0.2", "bob");
		// carol was refused as unwhitelisted before; with two players online she is now refused as
		// full, so fullness is checked before the whitelist.
		assertEquals("!~~Full~~!", refusal(other, Component.version, "carol"));
	}

	@Test
	void registersAHashThenAWrongPasswordIsKickedAndTheRightOneLogsIn() throws Exception {
		start();
		TestClient first = client("127.0.0.1");
		sendJoin(first, Component.version, "alice");
		assertEquals(header + "Register", first.await("!!^^"));
		first.send("!~~Auth~~! pw");
		first.await("!~~Authed~~!");
		try(Connection db = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("userdata.db"));
				ResultSet r = db.createStatement().executeQuery("SELECT PASSWORD FROM AUTHDATA WHERE USERNAME = 'alice'")) {
			// The column holds 32 lowercase hex digits, a 128-bit digest, rather than the password
			// pw.
			assertTrue(r.getString(1).matches("[0-9a-f]{32}"));
		}
		first.send("!~~Quit~~!");
		TestClient wrong = client("127.0.0.2");
		sendJoin(wrong, Component.version, "alice");
		assertEquals(header + "Login", wrong.await("!!^^"));
		wrong.send("!~~Auth~~! nope");
		// A wrong password for a registered name is kicked with this reason.
		assertEquals("!~~Kicked~~! Incorrect password entered!", wrong.await("!~~Kicked~~!"));
		TestClient right = client("127.0.0.3");
		sendJoin(right, Component.version, "alice");
		assertEquals(header + "Login", right.await("!!^^"));
		right.send("!~~Auth~~! pw");
		right.await("!~~Authed~~!");
	}

	@Test
	void aReturningPlayerGetsBackPositionInventoryHealthAndStrength() throws Exception {
		// Alice stands in the air at pixel row 233, next to a stone at column 5, row 13.
		world("", "5, 13: stone");
		player("alice", "Health: 40", "Strength: 7", "Y: 35.34", "2, 3, 0, 0, 0, 0, 0, 0|log, sand, air, air, air, air, air, air");
		start();
		TestClient bob = join("127.0.0.2", "bob");
		TestClient alice = join("127.0.0.1", "alice");
		// She moves to pixel 200, 233, so the saved position differs from the Y in her file.
		alice.send("!~~Movement~~! 200, 233");
		// Placing from slot 1 takes one sand and leaves 2 of 3, which the saved inventory must
		// show.
		alice.send("!~~Setblock~~! 5, 12: 1");
		alice.send("!~~Quit~~!");
		assertEquals("!~~Msg~~! alice left the server!", bob.await("!~~Msg~~! alice left"));
		alice.await("!~~Msg~~! alice left");
		// Health comes back over time, so the last value sent before leaving is the one kept.
		String health = "!~~HealthSet~~! 40";
		for(String s : alice.received) if(s.startsWith("!~~HealthSet~~!")) health = s;
		TestClient back = client("127.0.0.3");
		sendJoin(back, Component.version, "alice");
		assertEquals(header + "Login", back.await("!!^^"));
		assertEquals("!~~Inventory~~! 2, 2, 0, 0, 0, 0, 0, 0|log, sand, air, air, air, air, air, air", back.await("!~~Inventory~~!"));
		assertEquals("!~~Strength~~! 7", back.await("!~~Strength~~!"));
		assertEquals(health, back.await("!~~HealthSet~~!"));
		assertEquals("!~~Teleport~~! 200, 233", back.await("!~~Teleport~~!"));
	}
}
