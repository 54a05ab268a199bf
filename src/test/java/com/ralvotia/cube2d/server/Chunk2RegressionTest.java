/*
 * Tests Chunk2 and Monster directly in this JVM. start fills the static Component fields and
 * registers a plugin whose listener records and cancels dynamite, corruption and interaction
 * events. Before each test, three all-air chunks are loaded and an admin player is set up with no
 * network client, and set places blocks through Component.broadcast. The tests share static state,
 * so each one relies on airAndPlayer clearing the chunk list, the signs and the recorded events.
 * The last test instead runs a separate server program in a temporary folder.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.World;
import com.ralvotia.pluginsystem.events.BlockInteractEvent;
import com.ralvotia.pluginsystem.events.CorruptionActivateEvent;
import com.ralvotia.pluginsystem.events.DynamiteExplodeEvent;

import java.awt.Rectangle;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Faults once found in Chunk2 and Monster: in-process, and /tp through the program. */
class Chunk2RegressionTest {
	/** Events a listening plugin received, each cancelled so that nothing else happens. */
	static final List<Object> events = new ArrayList<>();
	PlayerState player;

	@BeforeAll
	static void start() throws Exception {
		Component.logRedirector = new LogRedirector();
		Component.logger = new ServerLogger();
		Component.headless = true;
		Component.socket = new DatagramSocket();
		Component.world = new WorldManager();
		PluginEntry2 plugin = new PluginEntry2();
		plugin.name = "Recorder";
		plugin.enabled = true;
		plugin.listener = new EventsListener() {
			@Override
			public void onDynamiteExplode(DynamiteExplodeEvent e) {
				events.add(e.getX());
				e.setCancelled(true);
			}

			@Override
			public void onCorruptionActivate(CorruptionActivateEvent e) {
				events.add(e.getX());
				e.setCancelled(true);
			}

			@Override
			public void onBlockInteract(BlockInteractEvent e) {
				events.add(e.getBlock());
				e.setCancelled(true);
			}
		};
		Component.pluginLoader.plugins.add(plugin);
		Component.pluginLoader.started = true;
	}

	/** Loads all-air chunks -1, 0 and 3 and puts an admin at world column 50, row 60. */
	@BeforeEach
	void airAndPlayer() throws Exception {
		// Clearing first keeps chunks, signs and events left by the previous test out of this one.
		WorldManager.overworldChunks.clear();
		WorldManager.signs.clear();
		events.clear();
		for(int x : new int[] {-1, 0, 3}) {
			Chunk2 c = new Chunk2();
			c.chunkX = x;
			c.biomes = new int[WorldManager.chunkWidth];
			c.blocks = new BlockState[WorldManager.chunkWidth][WorldManager.chunkHeight];
			for(int i = 0; i < c.blocks.length; i++) {
				for(int j = 0; j < c.blocks[0].length; j++) c.blocks[i][j] = new BlockState(new Rectangle(i * 20, j * 20, 20, 20), Blocks.air);
			}
			WorldManager.overworldChunks.add(c);
		}
		player = new PlayerState();
		player.ip = "127.0.0.1";
		player.port = 9;
		player.username = "bob";
		player.loggedIn = true;
		player.admin = true;
		// Pixel coordinates: column 50 starts at 1000 and row 60 at 1200, so she sits half a block
		// left of that cell and one block above it.
		player.x = 50 * 20 - 10;
		player.y = 60 * 20 - 20;
		for(int i = 0; i < player.inventorySlots.length; i++) player.inventorySlots[i] = new BlockState(new Rectangle(), Blocks.air);
	}

	private static void set(int x, int row, int[] type) {
		// The tests expect this broadcast to put the block into the loaded chunks; the event and
		// sinking checks depend on it.
		Component.broadcast("!~~Block~~! " + x + ", " + row + ", false: " + Blocks.getName(type));
	}

	@Test
	void eventsNameTheTargetBlockNotThePlayersColumn() {
		set(52, 60, Blocks.DYNAMITE);
		set(53, 60, Blocks.CORRUPTION);
		set(51, 60, Blocks.FURNACE);
		set(49, 60, Blocks.CHEST);
		// Every target lies one to three columns from the player's column 50, so a listener handed
		// her column would record different values.
		Chunk2.explodeDynamite("52, 60", player);
		Chunk2.activateCorruption("53, 60", player);
		Chunk2.interactBlock("51, 60: 0", player);
		Chunk2.interactBlock("49, 60: 0", player);
		assertEquals(List.of(52, 53, Block.FURNACE, Block.CHEST), events);
	}

	@Test
	void signTextIsKeptUnderItsWorldColumn() {
		// A sign placed and then edited by a player
		player.inventorySlots[0].type = Blocks.SIGN;
		player.inventoryCounts[0] = 1;
		Chunk2.handleBlockPlace("52, 60: 0", player);
		Chunk2.editSign("52, 60: hello", player);
		// getSign counts y upward, so row 60 from the top is chunkHeight − 1 − 60.
		assertEquals("hello", World.getSign(52, WorldManager.chunkHeight - 1 - 60, false));
		// A sign set through a plugin's chunk handle (chunk 3, column 4 is world column 52)
		World.getChunk(3, false).setSign(4, WorldManager.chunkHeight - 1 - 60, "world");
		// Reading it back under column 52 shows that the chunk handle and the player's edit keep
		// signs under the same world column.
		assertEquals("world", World.getSign(52, WorldManager.chunkHeight - 1 - 60, false));
	}

	@Test
	void removingANameLeavesLongerNamesEndingInIt() throws Exception {
		Files.writeString(Path.of("ServerBanList.txt"), "jimbob\nbob\n");
		Files.writeString(Path.of("ServerAdminList.txt"), "jimbob\nbob\n");
		// Names are removed as whole lines: "jimbob" ends in "bob" and still stays.
		Chunk2.setBanned("bob", false);
		Chunk2.setAdmin("bob", false);
		assertEquals("jimbob\n", Files.readString(Path.of("ServerBanList.txt")));
		assertEquals("jimbob\n", Files.readString(Path.of("ServerAdminList.txt")));
		Files.writeString(Path.of("ServerAdminList.txt"), "jimbob\nbob\n");
		// Repeated with bob in the online list, so removal must also work while the named player
		// is playing.
		Component.players.add(player);
		Chunk2.setAdmin("bob", false);
		Component.players.clear();
		assertEquals("jimbob\n", Files.readString(Path.of("ServerAdminList.txt")));
	}

	@Test
	void mobLeftOfColumnZeroSinksInTheWaterUnderIt() {
		// A slime in column -1 whose feet are in water in chunk -1, column 15; chunk 0 is air
		set(-1, 60, Blocks.water);
		// x −20 is column −1, and the 20 px slime at y 1180 has its feet at pixel 1200, the top of
		// row 60, which set filled with water.
		Monster slime = new Monster(-20, 60 * 20 - 20, 20, 20, Blocks.smallMob, 1, false);
		slime.tick();
		// One tick lowers it by 0.5 px, so it sinks instead of standing on the water.
		assertEquals(60 * 20 - 20 + 0.5, slime.posY);
	}

	@Test
	void tpIsCarriedOutByTheServerTick(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("ServerAdminList.txt"), "bob\n");
		// It runs as its own program in a temporary folder, apart from the in-process state set up
		// above.
		try(TestServer server = new TestServer(dir); TestClient bob = new TestClient("127.0.0.2", server.port)) {
			bob.join("bob", "pw");
			bob.received.clear();
			// A Y that is not a number refuses the whole teleport
			bob.send("!~~Chat~~! /tp 30 up");
			bob.await("!~~Msg~~! An internal error");
			// Waits past the 500 ms a player must leave between chat lines, or the next command
			// would be dropped.
			Thread.sleep(600);
			bob.send("!~~Chat~~! /tp 10 80");
			// X 10 comes back as pixel 200, that is 10 × 20.
			assertEquals("!~~Teleport~~! 200, 960", bob.await("!~~Teleport~~!"));
		}
	}
}
