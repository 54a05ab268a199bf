package com.ralvotia.cube2d.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the game tests: each test starts the server as a program on a small world of its own.
 * The world is flat (grass at row 60 over dirt, stone and hard rock) with its spawn at column 8, so
 * a player joins standing at column 8, rows 58-59 (pixels 160, 1160), and reaches columns 3-13 of
 * chunk 0. Chunks -2 to 2 are written, so nothing is generated and no mob spawns unless asked for.
 */
abstract class GameTest {
	@TempDir
	Path dir;
	TestServer server;
	private final List<TestClient> clients = new ArrayList<>();

	/** Writes the world, with these entities and "x, y: name" cells in chunk 0. */
	void world(String entities, String... cells) throws Exception {
		Files.createDirectories(dir.resolve("ServerWorld/Chunks"));
		Files.writeString(dir.resolve("ServerWorld/serverdata.dat"), "1, 0, false, 80000, false, 8\n");
		for(int n = -2; n <= 2; n++) {
			StringBuilder s = new StringBuilder("SaveVersion: 1\n");
			for(int x = 0; x < 16; x++) {
				for(int y = 60; y < 128; y++) {
					s.append(x + ", " + y + ": " + (y == 60 ? "grass" : y < 64 ? "dirt" : y < 127 ? "stone" : "hard_rock") + "\n");
				}
			}
			for(int i = 0; n == 0 && i < cells.length; i++) s.append(cells[i]).append('\n');
			s.append("BiomeID: 5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5\nEntities: ").append(n == 0 ? entities : "").append('\n');
			Files.writeString(dir.resolve("ServerWorld/Chunks/chunk-" + n + ".dat"), s);
		}
	}

	/** Writes Players/name.dat with these lines. */
	void player(String name, String... lines) throws Exception {
		Files.createDirectories(dir.resolve("Players"));
		Files.writeString(dir.resolve("Players/" + name + ".dat"), String.join("\n", lines) + "\n");
	}

	/** Starts the server on the world (the plain one unless written before) with these settings. */
	void start(String... settings) throws Exception {
		if(!Files.exists(dir.resolve("ServerWorld"))) world("");
		server = new TestServer(dir, settings);
	}

	TestClient client(String address) throws Exception {
		TestClient c = new TestClient(address, server.port);
		clients.add(c);
		return c;
	}

	/** A client on address that has joined as name with password "pw"; what the join sent is dropped. */
	TestClient join(String address, String name) throws Exception {
		TestClient c = client(address);
		c.join(name, "pw");
		c.received.clear();
		return c;
	}

	/** The 128 rows of column x (top first, one character a block) from the chunk strip c loads. */
	static String column(TestClient c, int x) throws Exception {
		c.received.removeIf(s -> s.startsWith("!~~ChunkStrip~~!"));
		c.send("!~~LoadChunk~~! " + Math.floorDiv(x, 16));
		return c.await("!~~ChunkStrip~~! " + x + ", ").split(": ")[1].substring(0, 128);
	}

	@AfterEach
	void close() throws Exception {
		clients.forEach(TestClient::close);
		if(server != null) server.close();
	}
}
