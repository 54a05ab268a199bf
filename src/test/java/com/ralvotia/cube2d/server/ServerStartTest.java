/*
 * Two tests each run the server as a separate Java process in a fresh temporary directory. The
 * first starts it through TestServer, which writes server.properties and waits for the listening
 * log line, then drives it over UDP with a TestClient: two queries, a join, a ping, and finally
 * checks for the files the server created. The second builds a legacy save whose converted chunk
 * file cannot be written, starts the program directly with standard input taken from a file, and
 * expects exit code 1 with the save still present.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program starts in an empty directory, answers queries and pings, and stops. */
class ServerStartTest {
	/**
	 * JUnit supplies a new empty directory for each test, so no server sees files left by another.
	 */
	@TempDir
	Path dir;

	@Test
	void startsAnswersQueriesAndPingsAndWritesItsFiles() throws Exception {
		try(TestServer server = new TestServer(dir); TestClient client = new TestClient("127.0.0.1", server.port)) {
			client.send("!~~Query~~! Test");
			// The first query uses the server-name TestServer wrote ("Test") and gets the online
			// count out of 20; a different name gets a reply naming the server.
			assertEquals("!~~QueryResult~~! Online | 0/20", client.await("!~~QueryResult~~!"));
			client.send("!~~Query~~! Another");
			assertEquals("!~~QueryResult~~! On Test", client.await("!~~QueryResult~~!"));
			client.join("pinger", "pw");
			client.send("!~~Ping~~! 7");
			// The pong echoes the ping number 7, then a number with exactly two decimals.
			assertTrue(client.await("!~~Pong~~!").matches("!~~Pong~~! 7, \\d+\\.\\d\\d"));
			assertTrue(Files.exists(dir.resolve("userdata.db")));
			assertTrue(Files.readString(dir.resolve("server.properties")).contains("max-players=20"));
			try(var logs = Files.list(dir.resolve("server-logs"))) {
				assertTrue(logs.anyMatch(p -> p.getFileName().toString().matches("log-.*\\.txt")));
			}
		}
	}

	@Test
	void aLegacySaveThatCannotBeConvertedStopsTheStartAndIsKept() throws Exception {
		// One legacy chunk of 16 x 50 cells, whose new file chunk--32.dat is taken by a folder
		StringBuilder save = new StringBuilder();
		// 800 lines fill 16 columns of 50 rows: i = 0 gives "0, 0", i = 50 gives "1, 0", i = 799
		// gives "15, 49".
		for(int i = 0; i < 800; i++) save.append(i / 50 + ", " + i % 50 + ": stone\n");
		// A directory sits where the converted chunk file must be written, so the conversion
		// cannot create that file.
		Files.createDirectories(dir.resolve("ServerWorld/Chunks/chunk--32.dat"));
		Files.writeString(dir.resolve("ServerWorld/worldsave.dat"), save);
		Files.writeString(dir.resolve("server.properties"), "headless=true\nport=0\n");
		// Standard input reads from this file, giving the program the line N instead of an open
		// console.
		Files.writeString(dir.resolve("answer.txt"), "N\n");
		Process server = TestServer.program(dir).redirectInput(dir.resolve("answer.txt").toFile())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		try {
			// waitFor returns false after 60 s, failing the test instead of letting it hang.
			assertTrue(server.waitFor(60, TimeUnit.SECONDS));
			assertEquals(1, server.exitValue());
			assertTrue(Files.exists(dir.resolve("ServerWorld/worldsave.dat")));
		} finally {
			// Kills the process even when an assertion failed before it exited.
			server.destroyForcibly();
		}
	}
}
