package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Analytics;
import com.ralvotia.pluginsystem.events.PlayerDeathEvent;
import com.ralvotia.pluginsystem.events.PlayerTeleportEvent;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** The game server: its settings, shared state, network, tick loop and status window. */
public final class Component {

	/** Sent with every join reply and compared with the client's version. */
	public static final String version = "1.0";
	/** Header of every join reply, before the reason or Register/Login. */
	public static final String kickPrefix = "Cube2D";
	/** Milliseconds one tick is meant to take. */
	private static final int tickLength = 50;
	/** Ticks between autosaves (five minutes). */
	private static final int autosaveTicks = 6000;

	// Settings, read from server.properties
	public static String serverName = "Cube2D Server";
	public static int port = 25565;
	public static int maxPlayers = 20;
	public static boolean whitelistEnabled = false;
	public static boolean pvpEnabled = true;
	public static boolean pveEnabled = true;
	public static boolean editingAllowed = true;
	public static boolean explosivesEnabled = true;
	public static boolean randomSpawningEnabled = true;
	public static boolean startItemsGiven = true;
	public static boolean portalsEnabled = true;
	public static boolean fluidPhysicsEnabled = true;
	public static boolean paused = false;
	public static boolean watchdogEnabled = true;
	public static boolean quietSaves = true;
	public static boolean headless = false;
	private static String overworldGenerator = "";
	private static String endGenerator = "";

	// Network
	public static DatagramSocket socket;
	public static byte[] buffer;
	public static DatagramPacket packet;
	public static int packetCount = 0;
	private static int sentCount = 0;
	public static double sentPerSecond = 0;
	public static double receivedPerSecond = 0;
	public static volatile boolean running = false;
	public static volatile boolean shutdownRequested = false;
	public static long lastErrorTime = 0;
	public static long lastDenyTime = 0;
	public static long lastQueryTime = 0;

	// Game state
	public static ArrayList<PlayerState> players = new ArrayList<>();
	public static ArrayList<Monster> monsters = new ArrayList<>();
	public static List<TimedName> joinTimes = new ArrayList<>();
	public static WorldManager world;
	public static DeathHandler combat = new DeathHandler();
	public static PluginLoader pluginLoader = new PluginLoader();
	public static double serverTime = 0;
	public static boolean raining = false;
	public static int weatherTicks = 0;
	public static int weatherDuration = 80000;
	public static double tps = 20;
	public static double averageTickTime = 0;
	public static long lastTickTime = System.currentTimeMillis();
	/** Time of the tick in which a player logs in. */
	public static long loginTick = System.currentTimeMillis();
	public static long startTime = System.currentTimeMillis();
	public static Thread mainThread;

	// Logging and storage
	public static LogRedirector logRedirector;
	public static ServerLogger logger;
	public static AuthDatabase authStore;
	public static Connection connection;
	public static Statement statement;

	// Statistics, kept in ServerStats.txt
	public static int joinCount = 0;
	public static double totalPlayMinutes = 0;
	public static double analyticsAverage = 0;
	public static List<int[]> joinChart = new ArrayList<>();
	public static List<int[]> uniqueChart = new ArrayList<>();

	// Status window, only made when not headless
	public static JLabel playerCountLabel;
	public static JLabel uniqueLabel;
	public static JLabel bansLabel;
	public static JLabel whitelistLabel;
	public static JTextArea chatLog;
	public static JButton whitelistButton;
	public static JButton banButton;
	private static DefaultListModel<String> playerListModel;
	/** Held by the tick and by each request, so the listener thread and the tick take turns. */
	static final Object lock = new Object();

	private Component() {
	}

	/**
	 * Starts the server in the working directory and runs its tick loop until it is stopped.
	 * @param args Unused
	 */
	public static void main(String[] args) {
		mainThread = Thread.currentThread();
		logRedirector = new LogRedirector();
		logger = new ServerLogger();
		try {
			loadSettings();
			authStore = new AuthDatabase();
			loadStats();
			world = new WorldManager();
			pluginLoader.loadPlugins(new File("plugins"));
			if(!overworldGenerator.isEmpty()) WorldManager.setGenerator(overworldGenerator, false);
			if(!endGenerator.isEmpty()) WorldManager.setGenerator(endGenerator, true);
			// The spawn area is made (or read) before anyone joins: spawnY loads its chunk.
			DeathHandler.spawnY();
			ServerEventDispatcher.dispatchServerLoad();
			// The window is made before the listener starts, as a join sets its labels.
			if(!headless) SwingUtilities.invokeAndWait(Component::createWindow);
			socket = new DatagramSocket(port);
			running = true;
			logger.logInfo("Listening on UDP port " + socket.getLocalPort());
			new ClientListener().start();
			new TickWatchdog();
			startTime = System.currentTimeMillis();
		} catch(Exception e) {
			logger.logFatal("The server could not start:");
			reportCrash(e);
			return;
		}
		tickLoop();
	}

	/** Reads server.properties, writing it back with the defaults of the keys it lacks. */
	private static void loadSettings() throws Exception {
		Properties p = new Properties();
		File file = new File("server.properties");
		if(file.exists()) {
			try(InputStream in = Files.newInputStream(file.toPath())) {
				p.load(in);
			}
		}
		int keys = p.size();
		serverName = setting(p, "server-name", serverName);
		port = Integer.parseInt(setting(p, "port", String.valueOf(port)));
		maxPlayers = Integer.parseInt(setting(p, "max-players", String.valueOf(maxPlayers)));
		whitelistEnabled = flag(p, "whitelist", whitelistEnabled);
		pvpEnabled = flag(p, "pvp", pvpEnabled);
		pveEnabled = flag(p, "pve", pveEnabled);
		editingAllowed = flag(p, "building-allowed", editingAllowed);
		explosivesEnabled = flag(p, "explosives", explosivesEnabled);
		randomSpawningEnabled = flag(p, "random-spawning", randomSpawningEnabled);
		startItemsGiven = flag(p, "start-items", startItemsGiven);
		portalsEnabled = flag(p, "portals", portalsEnabled);
		fluidPhysicsEnabled = flag(p, "fluid-physics", fluidPhysicsEnabled);
		paused = flag(p, "paused", paused);
		watchdogEnabled = flag(p, "watchdog", watchdogEnabled);
		quietSaves = flag(p, "quiet-saves", quietSaves);
		headless = flag(p, "headless", headless) || GraphicsEnvironment.isHeadless();
		overworldGenerator = setting(p, "overworld-generator", overworldGenerator);
		endGenerator = setting(p, "end-generator", endGenerator);
		if(!file.exists() || p.size() > keys) {
			try(OutputStream out = Files.newOutputStream(file.toPath())) {
				p.store(out, "Cube2D server settings");
			}
		}
	}

	/** Reads one setting, storing the default back when the key is absent. */
	private static String setting(Properties p, String key, String value) {
		if(p.getProperty(key) == null) p.setProperty(key, value);
		return p.getProperty(key).trim();
	}

	private static boolean flag(Properties p, String key, boolean value) {
		return Boolean.parseBoolean(setting(p, key, String.valueOf(value)));
	}

	/** Runs one tick every 50 ms on the main thread until the server stops. */
	private static void tickLoop() {
		long tick = 0;
		long secondStart = System.currentTimeMillis();
		int secondTicks = 0;
		double tickTimeTotal = 0;
		while(running) {
			long start = System.currentTimeMillis();
			lastTickTime = start;
			loginTick = start;
			try {
				synchronized(lock) {
					tick(++tick);
				}
			} catch(Exception e) {
				if(System.currentTimeMillis() - lastErrorTime > 500) {
					lastErrorTime = System.currentTimeMillis();
					logger.logError("An error occurred in the server tick:");
					e.printStackTrace();
				}
			}
			if(shutdownRequested) {
				stop();
				break;
			}
			long end = System.currentTimeMillis();
			secondTicks++;
			tickTimeTotal += end - start;
			if(end - secondStart >= 1000) {
				double seconds = (end - secondStart) / 1000.0;
				tps = secondTicks / seconds;
				averageTickTime = tickTimeTotal / secondTicks;
				sentPerSecond = sentCount / seconds;
				receivedPerSecond = packetCount / seconds;
				sentCount = 0;
				packetCount = 0;
				secondTicks = 0;
				tickTimeTotal = 0;
				secondStart = end;
			}
			try {
				Thread.sleep(Math.max(1, tickLength - (end - start)));
			} catch(InterruptedException e) {
				//nop
			}
		}
	}

	/** One server tick: time, weather, mobs, fluids, chunks, players and plugin tasks. */
	private static void tick(long tick) {
		if(!paused) {
			serverTime++;
			weatherTicks++;
			if(weatherTicks >= weatherDuration) {
				weatherTicks = 0;
				if(!ServerEventDispatcher.dispatchWeatherChange(!raining)) {
					raining = !raining;
					weatherDuration = raining ? 10000 + new java.util.Random().nextInt(15000) : 80000 + new java.util.Random().nextInt(100000);
				}
			}
			for(int i = 0; i < monsters.size(); i++) {
				monsters.get(i).tick();
			}
			monsters.removeIf(m -> m.dead);
			if(fluidPhysicsEnabled) WorldManager.tickBlockUpdates();
		}
		world.loadNearbyOverworldChunks();
		world.loadNearbyEndChunks();
		for(int i = 0; i < players.size(); i++) {
			PlayerState p = players.get(i);
			// WorldManager.isColliding marks a player who touched lava in touchedLava.
			if(p.touchedLava) {
				p.touchedLava = false;
				DeathHandler.damage(1, Tier.lava, p);
			}
			// It also marks in enteredPortal a player whose portal entry no listener cancelled. A portal
			// leads from the End to the world spawn, where a respawn puts a player, and into the
			// End onto its spawn platform, standing on the bedrock at column 1, row 50.
			if(p.enteredPortal) {
				p.enteredPortal = false;
				if(portalsEnabled && p.dimension) Chunk2.setPlayerPosition(p.username, WorldManager.spawnX, WorldManager.chunkHeight - DeathHandler.spawnY(), false);
				else if(portalsEnabled) Chunk2.setPlayerPosition(p.username, 1, WorldManager.chunkHeight - 48, true);
			}
			if(p.loggedIn && p.health <= 0) {
				ServerEventDispatcher.dispatchPlayerDeath(p.username, deathCause(p.damageType), p.attackerKind == 1 ? p.attackerId : 0, p.damageType == Tier.playerAttack ? p.attackerName : "");
				DeathHandler.handleDeath(p);
			} else if(p.loggedIn && p.health < 100 && tick % 40 == 0 && !ServerEventDispatcher.dispatchPlayerHeal(p.username, 1)) {
				DeathHandler.heal(1, p);
			}
			if(p.frozen) {
				teleport(p);
			}
		}
		pluginLoader.tickTasks();
		if(tick % autosaveTicks == 0) {
			WorldManager.saveAll(true);
		}
	}

	/** The death cause of a damage type stored in damageType (Tier). */
	private static PlayerDeathEvent.DeathCause deathCause(int type) {
		if(type == Tier.endBossAttack || type == Tier.corruptionBossAttack) return PlayerDeathEvent.DeathCause.ENTITY_ATTACK;
		if(type == Tier.lava) return PlayerDeathEvent.DeathCause.LAVA;
		if(type == Tier.voidFall) return PlayerDeathEvent.DeathCause.VOID;
		if(type == Tier.playerAttack) return PlayerDeathEvent.DeathCause.PLAYER_ATTACK;
		return PlayerDeathEvent.DeathCause.UNKNOWN;
	}

	/**
	 * Carries out a pending teleport: teleportX/teleportY hold the target in blocks (y upward) and
	 * teleportDimension the target dimension.
	 */
	private static void teleport(PlayerState p) {
		p.frozen = false;
		if(ServerEventDispatcher.dispatchPlayerTeleport(p.username, PlayerTeleportEvent.TeleportCause.PLUGIN, p.teleportX, p.teleportY, p.teleportDimension)) {
			return;
		}
		p.x = (int) Math.floor(p.teleportX * Blocks.size);
		p.y = (int) Math.floor((WorldManager.chunkHeight - p.teleportY) * Blocks.size);
		if(p.dimension != p.teleportDimension) {
			p.dimension = p.teleportDimension;
			ServerEventDispatcher.dispatchDimensionChange(p.username, p.dimension);
			sendPacket("!~~Dimension~~! " + p.dimension, p);
		}
		sendPosition(p.x, p.y, p);
	}

	/** Saves the world, players and statistics, disables the plugins and ends the program. */
	private static void stop() {
		logger.logInfo("Stopping the server");
		Chunk2.saveInventories();
		pluginLoader.disablePlugins();
		running = false;
		// System.exit releases the socket; closing it here would make the waiting listener log
		// an error.
		try {
			if(connection != null) connection.close();
		} catch(Exception e) {
			//nop
		}
		logger.logInfo("Server stopped");
		System.exit(0);
	}

	/**
	 * Logs an exception as a crash, saves what can be saved and ends the program.
	 * @param e The cause
	 */
	public static void reportCrash(Exception e) {
		logger.logFatal("The server crashed:");
		e.printStackTrace();
		try {
			if(world != null) WorldManager.saveAll(false);
			save();
		} catch(Exception e2) {
			//nop
		}
		System.exit(1);
	}

	/** The player connected from this IP and port, or null. */
	private static PlayerState playerAt(String ip, int port) {
		for(int i = 0; i < players.size(); i++) {
			PlayerState p = players.get(i);
			if(p.ip.equals(ip) && p.port == port) return p;
		}
		return null;
	}

	/**
	 * Name of the player connected from this IP and port, or "" when none is.
	 * @param ip Sender's IP
	 * @param port Sender's port
	 * @return The player's name
	 */
	public static String playerNameAt(String ip, int port) {
		PlayerState p = playerAt(ip, port);
		return p == null ? "" : p.username;
	}

	/** A request with one payload; the join request (0) has none. */
	public static void handleRequest(int id, String data, String ip, int port) {
		synchronized(lock) {
			request(id, data, playerAt(ip, port));
		}
	}

	private static void request(int id, String data, PlayerState p) {
		if(p == null) return;
		switch(id) {
			case 1: Chunk2.handleBlockPlace(data, p); break;
			case 2: Chunk2.breakBlock(data, p); break;
			case 3: Chunk2.interactBlock(data, p); break;
			case 4: Chunk2.editSign(data, p); break;
			case 5: Chunk2.getSign(data, p); break;
			case 6: Chunk2.explodeDynamite(data, p); break;
			case 7: Chunk2.activateCorruption(data, p); break;
			case 8: Chunk2.attack(data, p); break;
			case 9: Chunk2.authenticate(data, p); break;
			case 10: Chunk2.move(data, p); break;
			case 11: Chunk2.updateCharacter(data, p); break;
			case 12: Chunk2.processChat(data, p); break;
			case 15: Chunk2.handleChunkRequest(data, p); break;
			default: break;
		}
	}

	/** The join request: version and name from "!!^^version^^!!name". */
	public static void handleRequest(int id, String version, String name, String ip, int port) {
		synchronized(lock) {
			if(id == 0) Chunk2.processLogon(version, name, ip, port);
		}
	}

	/** A request without payload: 13 quit, 14 analytics. */
	public static void handleEvent(int id, String ip, int port) {
		synchronized(lock) {
			PlayerState p = playerAt(ip, port);
			if(p == null) return;
			if(id == 13) Chunk2.handleQuit(p);
			else if(id == 14) Chunk2.sendAnalytics(p);
		}
	}

	/** True when this IP joined less than a second ago. */
	public static boolean joinedTooQuickly(String ip) {
		for(int i = 0; i < joinTimes.size(); i++) {
			TimedName n = joinTimes.get(i);
			if(n.ip.equals(ip) && System.currentTimeMillis() - n.timestamp < 1000) return true;
		}
		return false;
	}

	/** True when a player is already connected from this IP and port. */
	public static boolean isConnectedFrom(String ip, int port) {
		return playerAt(ip, port) != null;
	}

	/** True when this IP has joined before and has a join time in joinTimes. */
	public static boolean joinedBefore(String ip) {
		for(int i = 0; i < joinTimes.size(); i++) {
			if(joinTimes.get(i).ip.equals(ip)) return true;
		}
		return false;
	}

	/**
	 * Sends one datagram from the server's socket.
	 * @param message Packet text
	 * @param address Receiver
	 * @param port Receiver's port
	 */
	public static void sendPacket(String message, InetAddress address, int port) {
		try {
			byte[] data = message.getBytes();
			socket.send(new DatagramPacket(data, data.length, address, port));
			sentCount++;
		} catch(Exception e) {
			if(System.currentTimeMillis() - lastErrorTime > 500) {
				lastErrorTime = System.currentTimeMillis();
				logger.logError("Couldn't send a packet: " + e);
			}
		}
	}

	private static void sendPacket(String message, PlayerState p) {
		try {
			sendPacket(message, InetAddress.getByName(p.ip), p.port);
		} catch(Exception e) {
			//nop
		}
	}

	private static final Pattern blockPacket = Pattern.compile("!~~Block~~! (-?\\d+), (-?\\d+), (true|false): (.*)");

	/**
	 * Sends a packet to every player. A block packet is first written into the server's own
	 * loaded chunk, so the world holds what the players are told.
	 * @param message Packet text
	 */
	public static void broadcast(String message) {
		Matcher m = blockPacket.matcher(message);
		if(m.matches()) {
			int x = Integer.parseInt(m.group(1));
			int row = Integer.parseInt(m.group(2));
			ArrayList<Chunk2> chunks = Boolean.parseBoolean(m.group(3)) ? WorldManager.endChunks : WorldManager.overworldChunks;
			for(int i = 0; i < chunks.size(); i++) {
				Chunk2 c = chunks.get(i);
				if(c.chunkX == Math.floorDiv(x, WorldManager.chunkWidth) && row >= 0 && row < WorldManager.chunkHeight) {
					c.blocks[Math.floorMod(x, WorldManager.chunkWidth)][row].type = Blocks.fromName(m.group(4));
					break;
				}
			}
		}
		// Chat and server messages also go to the top of the window's chat log.
		if(message.startsWith("!~~Msg~~! ") && !headless) chatLog.setText(message.substring(10) + "\n" + chatLog.getText());
		for(int i = 0; i < players.size(); i++) {
			sendPacket(message, players.get(i));
		}
	}

	/** Sends chat text to one player. */
	public static void sendMessage(String text, PlayerState p) {
		sendPacket("!~~Msg~~! " + text, p);
	}

	/** Moves one player's client to x, y in pixels. */
	public static void sendPosition(int x, int y, PlayerState p) {
		sendPacket("!~~Teleport~~! " + x + ", " + y, p);
	}

	/** The save file of a player in dir, matched ignoring case, or null. */
	public static File findPlayerFile(File dir, String name) {
		File[] files = dir.listFiles();
		if(files == null) return null;
		for(File f : files) {
			if(f.getName().equalsIgnoreCase(name + ".dat")) return f;
		}
		return null;
	}

	/** The stored spelling of a player's name in dir, or the name as given. */
	public static String findPlayerName(File dir, String name) {
		File f = findPlayerFile(dir, name);
		return f == null ? name : removeTrailing(f.getName(), ".dat");
	}

	/** Number of player save files in dir. */
	public static int countPlayerFiles(File dir) {
		File[] files = dir.listFiles((d, n) -> n.endsWith(".dat"));
		return files == null ? 0 : files.length;
	}

	/**
	 * Writes Players/name.dat in the form the join reads back.
	 * @param name Player's name
	 * @param console Unused
	 */
	public static void savePlayerData(String name, boolean console) {
		for(int i = 0; i < players.size(); i++) {
			PlayerState p = players.get(i);
			if(!p.username.equalsIgnoreCase(name)) continue;
			File dir = new File("./Players");
			dir.mkdirs();
			File old = findPlayerFile(dir, name);
			if(old != null) old.delete();
			StringBuilder counts = new StringBuilder();
			StringBuilder blocks = new StringBuilder();
			for(int s = 0; s < p.inventoryCounts.length; s++) {
				counts.append(s == 0 ? "" : ", ").append(p.inventoryCounts[s]);
				blocks.append(s == 0 ? "" : ", ").append(Blocks.getName(p.inventorySlots[s].type));
			}
			try(BufferedWriter w = new BufferedWriter(new FileWriter(new File(dir, p.username + ".dat")))) {
				w.write("Health: " + p.health + "\nStrength: " + p.strength + "\nXP: 0\nX: " + (p.x - 25.5) / Blocks.size
						+ "\nY: " + (47 - (p.y + 0.5) / Blocks.size) + "\nDimension: " + p.dimension + "\n" + counts + "|" + blocks + "\n");
			} catch(Exception e) {
				logger.logError("Couldn't save player data of " + name + ": " + e);
			}
		}
	}

	/** Kicks a player with a reason, as the server. */
	public static void kick(PlayerState p, String reason) {
		try {
			Chunk2.kickPlayer(p.username, reason);
		} catch(Exception e) {
			logger.logError("Couldn't kick " + p.username + ": " + e.getMessage());
		}
	}

	/** The admin command /kick. */
	public static void kick(String name, boolean console, PlayerState sender, String reason) {
		try {
			Chunk2.kickPlayer(name, reason);
			sendMessage("Kicked " + name, sender);
		} catch(Exception e) {
			sendMessage(e.getMessage(), sender);
		}
	}

	/** The admin command /ban. */
	public static void ban(String name, boolean console, PlayerState sender) {
		try {
			Chunk2.setBanned(name, true);
			sendMessage("Banned " + name, sender);
		} catch(Exception e) {
			sendMessage(e.getMessage(), sender);
		}
	}

	/** The admin command /unban. */
	public static void unban(String name, boolean console, PlayerState sender) {
		try {
			Chunk2.setBanned(name, false);
			sendMessage("Unbanned " + name, sender);
		} catch(Exception e) {
			sendMessage(e.getMessage(), sender);
		}
	}

	/** The admin command /whitelist. */
	public static void whitelist(String name, boolean console, PlayerState sender) {
		try {
			Chunk2.setWhitelisted(name, true);
			sendMessage("Whitelisted " + name, sender);
		} catch(Exception e) {
			sendMessage(e.getMessage(), sender);
		}
	}

	/** The admin command /unwhitelist. */
	public static void unwhitelist(String name, boolean console, PlayerState sender) {
		try {
			Chunk2.setWhitelisted(name, false);
			sendMessage("Unwhitelisted " + name, sender);
		} catch(Exception e) {
			sendMessage(e.getMessage(), sender);
		}
	}

	/** The admin command /admin. */
	public static void addAdmin(String name, boolean console, PlayerState sender) {
		try {
			Chunk2.setAdmin(name, true);
			sendMessage(name + " is now an admin", sender);
		} catch(Exception e) {
			sendMessage(e.getMessage(), sender);
		}
	}

	/** The admin command /unadmin. */
	public static void removeAdmin(String name, boolean console, PlayerState sender) {
		try {
			Chunk2.setAdmin(name, false);
			sendMessage(name + " is no longer an admin", sender);
		} catch(Exception e) {
			sendMessage(e.getMessage(), sender);
		}
	}

	/** Number of names in ServerBanList.txt. */
	public static int getBanCount() {
		return Chunk2.getBannedPlayers().size();
	}

	/** Number of names in ServerWhitelist.txt. */
	public static int whitelistCount() {
		return Chunk2.getWhitelistedPlayers().size();
	}

	/** s without suffix at its end. */
	public static String removeTrailing(String s, String suffix) {
		return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
	}

	/** A duration in milliseconds as "1d 2h 3m 4s". */
	public static String formatDuration(long ms) {
		long s = ms / 1000;
		return s / 86400 + "d " + s / 3600 % 24 + "h " + s / 60 % 60 + "m " + s % 60 + "s";
	}

	/**
	 * Adds joins to the join chart on the day of time.
	 * @param count Joins to add
	 * @param time Time of the join in milliseconds
	 */
	public static void recordLogin(int count, long time) {
		Analytics.addJoinChartValue(time, count);
	}

	/** Brings today's unique-player figure, the average play time and the window up to date. */
	public static void refreshServerInfo() {
		int unique = countPlayerFiles(new File("./Players"));
		// Also writes the statistics.
		Analytics.setUniqueChartValue(System.currentTimeMillis(), unique);
		if(!headless) {
			SwingUtilities.invokeLater(() -> {
				uniqueLabel.setText("Unique Players: " + unique);
				bansLabel.setText("Bans: " + getBanCount());
				whitelistLabel.setText("Whitelisted Players: " + whitelistCount());
			});
		}
	}

	/** Writes the statistics to ServerStats.txt. */
	public static void save() {
		analyticsAverage = joinCount == 0 ? 0 : totalPlayMinutes / joinCount;
		StringBuilder s = new StringBuilder("Joins: " + joinCount + "\nPlayMinutes: " + totalPlayMinutes + "\n");
		for(int[] e : joinChart) s.append("Join: ").append(e[0]).append(", ").append(e[1]).append("\n");
		for(int[] e : uniqueChart) s.append("Unique: ").append(e[0]).append(", ").append(e[1]).append("\n");
		try {
			Files.writeString(Paths.get("ServerStats.txt"), s);
		} catch(Exception e) {
			logger.logError("Couldn't save statistics: " + e);
		}
	}

	/** Reads ServerStats.txt back, if it exists. */
	private static void loadStats() throws Exception {
		Path path = Paths.get("ServerStats.txt");
		if(!Files.exists(path)) return;
		for(String line : Files.readAllLines(path)) {
			String[] kv = line.split(": ", 2);
			if(kv.length < 2) continue;
			if(kv[0].equals("Joins")) joinCount = Integer.parseInt(kv[1]);
			else if(kv[0].equals("PlayMinutes")) totalPlayMinutes = Double.parseDouble(kv[1]);
			else if(kv[0].equals("Join") || kv[0].equals("Unique")) {
				String[] v = kv[1].split(", ");
				(kv[0].equals("Join") ? joinChart : uniqueChart).add(new int[] {Integer.parseInt(v[0]), Integer.parseInt(v[1])});
			}
		}
		analyticsAverage = joinCount == 0 ? 0 : totalPlayMinutes / joinCount;
	}

	/** Makes the status window: counts, chat log, player list and the whitelist and ban buttons. */
	private static void createWindow() {
		JFrame frame = new JFrame(serverName);
		playerCountLabel = new JLabel("Players Connected: 0/" + maxPlayers);
		uniqueLabel = new JLabel("Unique Players: " + countPlayerFiles(new File("./Players")));
		bansLabel = new JLabel("Bans: " + getBanCount());
		whitelistLabel = new JLabel("Whitelisted Players: " + whitelistCount());
		JPanel labels = new JPanel(new GridLayout(4, 1));
		labels.add(playerCountLabel);
		labels.add(uniqueLabel);
		labels.add(bansLabel);
		labels.add(whitelistLabel);
		chatLog = new JTextArea(20, 40);
		chatLog.setEditable(false);
		playerListModel = new DefaultListModel<>();
		JList<String> playerList = new JList<>(playerListModel);
		whitelistButton = new JButton("Whitelist");
		banButton = new JButton("Ban");
		whitelistButton.addActionListener(e -> listAction(playerList.getSelectedValue(), false));
		banButton.addActionListener(e -> listAction(playerList.getSelectedValue(), true));
		JPanel buttons = new JPanel();
		buttons.add(whitelistButton);
		buttons.add(banButton);
		JPanel side = new JPanel(new BorderLayout());
		side.add(new JScrollPane(playerList), BorderLayout.CENTER);
		side.add(buttons, BorderLayout.SOUTH);
		frame.add(labels, BorderLayout.NORTH);
		frame.add(new JScrollPane(chatLog), BorderLayout.CENTER);
		frame.add(side, BorderLayout.EAST);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				shutdownRequested = true;
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

	/** Whitelists or bans the player selected in the window. */
	private static void listAction(String name, boolean ban) {
		if(name == null) return;
		try {
			synchronized(lock) {
				if(ban) Chunk2.setBanned(name, true);
				else Chunk2.setWhitelisted(name, true);
			}
		} catch(Exception e) {
			logger.logWarning(e.getMessage());
		}
		refreshServerInfo();
	}

	/** Fills the window's player list with the connected players. */
	public static void refreshPlayerList() {
		if(headless) return;
		ArrayList<String> names = new ArrayList<>();
		for(int i = 0; i < players.size(); i++) names.add(players.get(i).username);
		SwingUtilities.invokeLater(() -> {
			playerListModel.clear();
			names.forEach(playerListModel::addElement);
		});
	}
}
