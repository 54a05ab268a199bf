/*
 * Builds a plugin jar from a test resource, starts one server with it and a client Alice, and
 * checks the plugin API through the lines the plugin logs. The tests share the static server,
 * client and chat clock and run in their Order. Later tests depend on earlier ones, for example on
 * Alice being online and the plugin's timers having run. Most checks send a chat command, then
 * read the first log line the plugin wrote with a given prefix. The last test stops the server, so
 * no test can follow it.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin of src/test/resources/testplugin is compiled and packed here, loaded by
 * one server run, and driven by Alice's chat commands; each part logs what the API gave it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginTest {
	/**
	 * Static, so the one server folder lasts across all the ordered tests.
	 */
	@TempDir
	static Path dir;
	static TestServer server;
	static TestClient alice;
	/**
	 * Time in ms of Alice's last chat; it is 0 until she chats, so the first chat is sent at once.
	 */
	static long lastChat;

	@BeforeAll
	static void start() throws Exception {
		buildPlugin(Files.createDirectories(dir.resolve("plugins")).resolve("tester.jar"));
		// Later tests read chunks made by the generators these settings name; random spawning is
		// turned off.
		server = new TestServer(dir, "overworld-generator=flat", "end-generator=old", "random-spawning=false");
		alice = new TestClient("127.0.0.2", server.port);
		// Alice joins once here, and every ordered test uses this session.
		alice.join("Alice", "secret");
	}

	@AfterAll
	static void stop() throws Exception {
		alice.close();
		server.close();
	}

	/** Compiles the plugin against this class path into a jar with its plugin.txt and config.txt. */
	static void buildPlugin(Path jar) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src")).resolve("TestPlugin.java");
		Path classes = Files.createDirectories(dir.resolve("classes"));
		try(InputStream in = PluginTest.class.getResourceAsStream("/testplugin/TestPlugin.java")) {
			Files.copy(in, src);
		}
		// Compiles against the test run's class path so the plugin can reach the server's plugin
		// API; 0 is the compiler's success code.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", classes.toString(), src.toString()));
		try(JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			// Names the plugin, its version and the class to start; the enable and info lines
			// expect Tester and 1.2.
			put(out, "plugin.txt", "name=Tester\nversion=1.2\nmain=testplugin.TestPlugin\n".getBytes());
			// Default configuration packed in the jar; the config test finds greeting=hello in the
			// copy under plugins/Tester.
			put(out, "config.txt", "# defaults\ngreeting=hello\n".getBytes());
			for(Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Entry names are relative to classes, with backslashes turned into the slashes
				// jar entries use, so package folders keep their place on any system.
				put(out, classes.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
			}
		}
	}

	static void put(JarOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	/** Sends chat as Alice, 600 ms after her last line: the server drops lines sent within 500 ms. */
	static void chat(String text) throws Exception {
		// Example: with the last chat at time t and now t + 200, the wait is 400 ms; at t + 700 it
		// is negative and nothing sleeps.
		long wait = lastChat + 600 - System.currentTimeMillis();
		if(wait > 0) Thread.sleep(wait);
		alice.send("!~~Chat~~! " + text);
		lastChat = System.currentTimeMillis();
	}

	/** The text after "(Tester) " of the first log line of the plugin starting with start. */
	static String plugin(String start) throws Exception {
		// Waits until such a line exists, so the search below finds one.
		server.awaitLog("(Tester) " + start);
		String line = server.output.stream().filter(l -> l.contains("(Tester) " + start)).findFirst().get();
		// 9 is the length of "(Tester) ".
		return line.substring(line.indexOf("(Tester) ") + 9);
	}

	@Test
	@Order(1)
	void loadsPluginWithInfoLoggerAndConfiguration() throws Exception {
		// The plugin's own lines are read only after the server reports it enabled.
		server.awaitLog("Enabled plugin Tester 1.2");
		assertEquals("info Tester 1.2 1 true plugins/Tester", plugin("info "));
		assertEquals("config hello 5 7", plugin("config "));
		String file = Files.readString(dir.resolve("plugins/Tester/config.txt"));
		// count=7 is not in the packed config, so the setting the plugin saved reached the file.
		assertTrue(file.contains("greeting=hello") && file.contains("count=7"), file);
	}

	@Test
	@Order(2)
	void listenerSeesJoinAndChatCancelsBreakAndDeniesJoin() throws Exception {
		assertEquals("join Alice", plugin("join "));
		chat("hello all");
		assertEquals("!~~Msg~~! Alice: hello all", alice.await("!~~Msg~~! Alice:"));
		assertEquals("chat Alice hello all", plugin("chat "));

		chat("/t mark");
		String[] mark = plugin("mark ").split(" ");
		// mark[1] is the block's x and mark[2] its y counted upward; the packet counts rows from
		// the top, so the y becomes chunkHeight − 1 − y.
		String block = "!~~Block~~! " + mark[1] + ", " + (WorldManager.chunkHeight - 1 - Integer.parseInt(mark[2])) + ", false: ";
		assertEquals(block + Blocks.getName(Blocks.BRICKS), alice.await(block));
		// Breaks the marked bricks with slot 0; the listener cancels the break and logs the block
		// that is still there.
		alice.send(block.replace("!~~Block~~!", "!~~Breakblock~~!").replace(", false: ", ": 0"));
		assertEquals("kept BRICKS", plugin("kept "));

		try(TestClient denied = new TestClient("127.0.0.4", server.port)) {
			// A bare join named Denied, which the plugin's join listener turns away with its own
			// message.
			denied.send("!!^^" + Component.version + "^^!!Denied");
			assertEquals("!~~Kicked~~! Go away", denied.await("!~~Kicked~~!"));
		}
	}

	@Test
	@Order(3)
	void chatRunsCommandWithArgumentsAndHelpListsIt() throws Exception {
		chat("/echo a b");
		assertEquals("echo [a, b] by Alice", plugin("echo "));
		chat("/help");
		// The plugin's echo and t commands follow the built-in ones in the help list.
		assertEquals("!~~Msg~~! /help, /msg, /echo, /t", alice.await("!~~Msg~~! /help"));
	}

	@Test
	@Order(4)
	void timerRunsEveryPeriodUntilCancelledAndLaterRunsOnce() throws Exception {
		server.awaitLog("(Tester) cancelled");
		// Waiting 500 ms after the cancelled line lets any stray timer line appear before the
		// exact sequence is compared.
		Thread.sleep(500);
		String[] expected = {"timer 1", "timer 2", "later", "timer 3", "tasks true true true true", "cancelled false"};
		String[] lines = server.output.stream().filter(l -> l.contains("(Tester) timer") || l.contains("(Tester) later")
				|| l.contains("(Tester) tasks") || l.contains("(Tester) cancelled")).map(l -> l.substring(l.indexOf("(Tester) ") + 9)).toArray(String[]::new);
		// Joined with | so that a mismatch shows the whole order: two timer runs, the delayed
		// task, a third run, then the cancellation.
		assertEquals(String.join("|", expected), String.join("|", lines));
	}

	@Test
	@Order(5)
	void worldApiChangesBlocksSignsBiomesChunksWeatherTimeAndSaves() throws Exception {
		chat("/t world");
		String world = plugin("world ");
		// The seed is not set by the settings, so it is read from the end of the line and reused
		// in both checks.
		String seed = world.substring(world.lastIndexOf(' ') + 1);
		assertEquals("world SIGN hi yo 1 DESERT OCEAN true true false 1234.0 5 true PORTAL_MAGIC AIR/HARD_ROCK true " + seed, world);
		// serverdata.dat must hold that seed and the time 1234.0 set through the API, then a
		// number, true and 5.
		assertTrue(Files.readString(dir.resolve("ServerWorld/serverdata.dat")).matches(seed + ", 1234.0, false, \\d+, true, 5\\s*"));
		assertTrue(Files.readString(dir.resolve("ServerWorld/signdata.dat")).contains(": yo"));
		alice.drain();
		assertEquals("unloaded true", plugin("unloaded "));
	}

	@Test
	@Order(6)
	void playerHandleActsOnAnOnlinePlayer() throws Exception {
		chat("/t player");
		// Her port, as the server saw it, is the client socket's local port.
		String port = String.valueOf(alice.socket.getLocalPort());
		assertEquals("player Alice true true true 127.0.0.2 " + port + " 100 40 7 true LOG 9 true false false", plugin("player "));
		assertEquals("!~~Msg~~! psst", alice.await("!~~Msg~~! psst"));
		// The plugin's teleport reaches her as pixel 200, 160; 200 is 10 × 20, matching the 10.0
		// in the moved line.
		assertEquals("!~~Teleport~~! 200, 160", alice.await("!~~Teleport~~!"));
		assertEquals("moved 10.0 120.0", plugin("moved "));
		assertTrue(Files.exists(dir.resolve("Players/Alice.dat")));

		// Bob joins only so the plugin can kick him; the try closes his client afterwards.
		try(TestClient bob = new TestClient("127.0.0.3", server.port)) {
			bob.join("Bob", "secret");
			chat("/t kick Bob");
			assertEquals("!~~Kicked~~! bye", bob.await("!~~Kicked~~!"));
			assertEquals("kick 2 1 false true", plugin("kick "));
		}
	}

	@Test
	@Order(7)
	void entitiesSpawnAreFoundTeleportedAndRemoved() throws Exception {
		chat("/t entity");
		assertEquals("entity COW true 5.0 3 true null true", plugin("entity "));
		assertEquals("teleported 8", plugin("teleported "));
		assertEquals("removed false", plugin("removed "));
	}

	@Test
	@Order(8)
	void generatorsNamedInTheSettingsMakeNewChunks() throws Exception {
		chat("/t gen");
		assertEquals("gen BRICKS STONE GLASS", plugin("gen "));
	}

	@Test
	@Order(9)
	void serverAndAnalyticsThenShutdownSaves() throws Exception {
		chat("/t server");
		assertEquals("!~~Msg~~! (Broadcast) Hi", alice.await("!~~Msg~~! (Broadcast)"));
		assertEquals("!~~Msg~~! to all", alice.await("!~~Msg~~! to all"));
		// server.port is read from the running server, so the expected line matches whatever port
		// it took.
		assertEquals("server Test " + server.port + " true false true 0 2 2 9", plugin("server "));
		chat("/t stop");
		// The stop command ends the program; exit code 0 and the plugin's disabled line show that
		// the shutdown ran.
		assertEquals(0, server.awaitExit());
		assertEquals("disabled", plugin("disabled"));
		assertTrue(Files.readString(dir.resolve("ServerStats.txt")).length() > 0);
	}
}
