/*
 * A plugin that calls much of the plugin API and writes each result into the server log. onEnable
 * stores the logger every other member uses, registers this object as event listener and as
 * handler of the "t" command, adds two world generators and schedules two tasks. Subcommands of
 * "t" dispatch to helpers that change and read world, player, entity and server state and then log
 * their results in one line. The later helper schedules follow-up checks a few ticks on, so those
 * lines appear after the command's own line.
 */
package testplugin;

import com.ralvotia.pluginsystem.Analytics;
import com.ralvotia.pluginsystem.Biome;
import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Chunk;
import com.ralvotia.pluginsystem.Command;
import com.ralvotia.pluginsystem.CommandSender;
import com.ralvotia.pluginsystem.Configuration;
import com.ralvotia.pluginsystem.CustomGenerator;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.Logger;
import com.ralvotia.pluginsystem.Noise;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.PluginInfo;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.Server;
import com.ralvotia.pluginsystem.TaskScheduler;
import com.ralvotia.pluginsystem.Tasks;
import com.ralvotia.pluginsystem.World;
import com.ralvotia.pluginsystem.entity.EndBoss;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;
import com.ralvotia.pluginsystem.entity.EntityTypes;
import com.ralvotia.pluginsystem.events.BlockBreakEvent;
import com.ralvotia.pluginsystem.events.ChatEvent;
import com.ralvotia.pluginsystem.events.JoinEvent;
import com.ralvotia.pluginsystem.events.PreJoinEvent;

import java.util.Arrays;

/**
 * Plugin built and loaded by PluginTest. Each part of the API it uses is logged as one line
 * "(Tester) part values..." that the test reads from the server's output.
 */
public class TestPlugin extends PluginJava implements EventsListener, Command {
	/**
	 * Set first in onEnable; every handler and task logs through it, so onEnable must run before
	 * any of them.
	 */
	private Logger log;

	@Override
	public void onEnable() {
		log = PluginInfo.getLogger(this);
		// Logs name, version, number of loaded plugins, whether looking up "tester" returns this
		// instance, and the plugin folder path.
		log.log("info " + PluginInfo.getName(this) + " " + PluginInfo.getVersion(this) + " " + PluginInfo.getPlugins().length + " "
				+ (PluginInfo.getPlugin("tester") == this) + " " + PluginInfo.getPluginFolder(this).getPath());
		// count is set to 5 here and read back, then set to 7 through a second lookup of the same
		// name before this object reloads; the logged count shows what reload sees.
		Configuration config = PluginInfo.getConfiguration("config", this);
		config.set("count", 5);
		int before = config.getInteger("count");
		PluginInfo.getConfiguration("config", this).set("count", 7);
		config.reload();
		log.log("config " + config.getString("greeting") + " " + before + " " + config.getInteger("count"));

		PluginInfo.registerListener(this, this);
		// The echo command logs its arguments and the sender, e.g. "echo [a, b] by alice".
		PluginInfo.registerCommand("echo", (sender, args) -> log.log("echo " + Arrays.toString(args) + " by " + sender.getName()), this);
		PluginInfo.registerCommand("t", this, this);
		// Fills rows 0 to 99 of each column with stone and row 100 with bricks, so every column
		// array must have more than 100 cells.
		PluginInfo.registerCustomChunkGenerator("flat", new CustomGenerator() {
			@Override
			public Block[][] generateChunk(Block[][] world, long seed, int offset) {
				for(Block[] column : world) {
					for(int y = 0; y < 100; y++) column[y] = Block.STONE;
					column[100] = Block.BRICKS;
				}
				return world;
			}
		}, this);
		// This generator overrides generate instead of generateChunk and only sets row 50 to
		// glass.
		PluginInfo.registerCustomGenerator("old", new CustomGenerator() {
			@Override
			public Block[][] generate(Block[][] world, long seed) {
				for(Block[] column : world) column[50] = Block.GLASS;
				return world;
			}
		}, this);

		// Runs on ticks 1, 4 and 7, then cancels itself; the later task runs on tick 5 in between.
		new TaskScheduler() {
			private int runs = 0;
			@Override
			public void run() {
				log.log("timer " + ++runs);
				if(runs == 3) {
					int id = getID();
					log.log("tasks " + isRunning() + " " + (Tasks.getByID(id) == this) + " " + (Tasks.getOwner(id) == TestPlugin.this) + " "
							+ Tasks.getRunningTasks().contains(this));
					cancel();
					log.log("cancelled " + Tasks.isRunning(id));
				}
			}
		}.runTimer(this, 1, 3);
		later(5, () -> log.log("later"));
	}

	@Override
	public void onDisable() {
		log.log("disabled");
	}

	/**
	 * Wraps action in a one-shot task owned by this plugin that runs after the given number of
	 * ticks.
	 */
	private void later(int ticks, Runnable action) {
		new TaskScheduler() {
			@Override
			public void run() {
				action.run();
			}
		}.runLater(this, ticks);
	}

	@Override
	public void onPreJoin(PreJoinEvent event) {
		// Only a player equal to "Denied" is refused with a message; other joins are left alone.
		if(event.getPlayer().equals("Denied")) event.setDeniedMessage("Go away");
	}

	@Override
	public void onJoin(JoinEvent event) {
		log.log("join " + event.getPlayer());
	}

	@Override
	public void onChat(ChatEvent event) {
		log.log("chat " + event.getPlayer() + " " + event.getMessage());
	}

	@Override
	public void onBlockBreak(BlockBreakEvent event) {
		// Cancelling the break of bricks should leave the block in place; one tick later the block
		// at that spot is logged.
		if(event.getBlock() == Block.BRICKS) {
			event.setCancelled(true);
			later(1, () -> log.log("kept " + World.getBlock(event.getX(), event.getY(), false)));
		}
	}

	@Override
	public void onCommand(CommandSender sender, String[] args) {
		// The sender must be a Player and args must hold at least one entry, or this handler
		// throws.
		Player player = (Player) sender;
		if(args[0].equals("mark")) {
			// Marks one block right of the player: a player at x 10.7, y 120.2 gets bricks at 11,
			// 120.
			int x = (int) Math.floor(player.getX()) + 1;
			int y = (int) Math.floor(player.getY());
			World.setBlock(x, y, false, Block.BRICKS);
			log.log("mark " + x + " " + y);
		} else if(args[0].equals("world")) {
			world(player);
		} else if(args[0].equals("player")) {
			player(player);
		} else if(args[0].equals("kick")) {
			// Logs the online count before, the count after kicking args[1], whether that player
			// is still online, and whether Carol is banned.
			int before = Players.getOnlinePlayers().size();
			Players.getPlayer(args[1]).kick("bye");
			Players.getPlayer("Carol").setBanned(true);
			log.log("kick " + before + " " + Players.getPlayerCount() + " " + Players.getPlayer(args[1]).isOnline() + " " + Players.getPlayer("Carol").isBanned());
		} else if(args[0].equals("entity")) {
			entity();
		} else if(args[0].equals("gen")) {
			// Reads column 3 of chunk 20 (20 * 16 + 3 = 323) at rows 100 and 50, plus one End
			// block.
			log.log("gen " + World.getBlock(20 * 16 + 3, 100, false) + " " + World.getBlock(20 * 16 + 3, 50, false) + " " + World.getBlock(-100, 50, true));
		} else if(args[0].equals("server")) {
			server();
		} else if(args[0].equals("stop")) {
			Server.shutdown();
		}
	}

	private void world(Player player) {
		World.setBlock(19, 120, false, Block.SIGN);
		Block block = World.getBlock(19, 120, false);
		World.setSign(19, 120, false, "hi");
		String sign = World.getSign(19, 120, false);
		// x 19 is column 3 of chunk 1, so setting the sign through the chunk replaces the "hi" set
		// through world coordinates.
		Chunk chunk = World.getBlockChunk(19, 120, false);
		chunk.setSign(3, 120, "yo");
		World.setBiome(19, false, Biome.DESERT);
		Biome desert = chunk.getBiome(3);
		chunk.setBiome(3, Biome.OCEAN);
		// A chunk far from the player, so that nothing else keeps it loaded
		int far = (int) Math.floor(player.getX() / 16) + 40;
		World.loadChunk(far, false);
		boolean loaded = World.isChunkLoaded(far, false);
		World.unloadChunk(far, false);
		later(40, () -> log.log("unloaded " + !World.isChunkLoaded(far, false)));
		World.setRaining(true);
		boolean raining = World.isRaining();
		World.setRaining(false);
		World.setTime(1234);
		World.setSpawn(5);
		World.setEndBossDefeated(true);
		World.setExitPortalActive(true);
		// The block at 3, 77 in the End is read while the exit portal is active, then 3, 77 and 3,
		// 76 after closing it.
		Block portal = World.getBlock(3, 77, true);
		World.setExitPortalActive(false);
		String closed = World.getBlock(3, 77, true) + "/" + World.getBlock(3, 76, true);
		double noise = new Noise(42).getNoise(1.5, 2.5);
		// Holds when seed 42 gives the same value twice, seed 43 a different one, and the value
		// lies in [-1, 1).
		boolean noiseOk = noise == new Noise(42).getNoise(1.5, 2.5) && noise != new Noise(43).getNoise(1.5, 2.5) && noise >= -1 && noise < 1;
		World.save();
		log.log("world " + block + " " + sign + " " + World.getSign(19, 120, false) + " " + chunk.getX() + " " + desert + " " + World.getBiome(19, false)
				+ " " + loaded + " " + raining + " " + World.isRaining() + " " + World.getTime() + " " + World.getSpawn() + " " + World.getEndBossDefeated()
				+ " " + portal + " " + closed + " " + noiseOk + " " + World.getSeed());
	}

	private void player(Player player) {
		player.setHealth(150);
		// Reading back right after setting 150 shows whether the health was limited.
		int capped = player.getHealth();
		player.setHealth(40);
		player.setStrength(7);
		boolean given = player.giveBlock(Block.GLASS, 3);
		player.setBlockInSlot(7, Block.LOG, 9);
		player.setAdmin(true);
		boolean admin = player.isAdmin();
		player.setAdmin(false);
		player.sendMessage("psst");
		player.setPos(10, 120, false);
		player.save();
		log.log("player " + player.getName() + " " + player.isOnline() + " " + player.exists() + " " + player.isAuthenticated() + " "
				+ player.getAddress().getHostAddress() + " " + player.getPort() + " " + capped + " " + player.getHealth() + " " + player.getStrength() + " "
				+ given + " " + player.getBlockInSlot(7) + " " + player.getAmountInSlot(7) + " " + admin + " " + player.isAdmin() + " " + player.isInEnd());
		// Two ticks later the position set by setPos is logged.
		later(2, () -> log.log("moved " + player.getX() + " " + player.getY()));
	}

	private void entity() {
		Entity cow = Entities.spawnEntity(5, 120, false, EntityTypes.COW);
		int id = cow.getID();
		cow.setHealth(3);
		EndBoss boss = (EndBoss) Entities.spawnEntity(2, 100, true, EntityTypes.END_BOSS);
		log.log("entity " + Entities.getEntity(id).getEntityType() + " " + cow.isAlive() + " " + cow.getX() + " " + cow.getHealth() + " "
				+ Entities.getAliveEntities(false).stream().anyMatch(e -> e.getID() == id) + " " + boss.getTarget() + " " + boss.isInEnd());
		// After the move, two ticks pass before the rounded x is logged and the cow removed, and
		// two more before its alive state is logged.
		cow.setPos(8, 120, false);
		later(2, () -> {
			log.log("teleported " + Math.round(cow.getX()));
			cow.remove();
			later(2, () -> log.log("removed " + cow.isAlive()));
		});
	}

	private void server() {
		Server.broadcast("Hi!");
		Server.sendMessageToAll("to all");
		long now = System.currentTimeMillis();
		// Stores 9 under the current time and reads it back with the same key in the log line
		// below.
		Analytics.setJoinChartValue(now, 9);
		log.log("server " + Server.getName() + " " + Server.getPort() + " " + Server.getPVPEnabled() + " " + Server.getWhitelistEnabled() + " "
				+ Server.getBannedPlayers().stream().anyMatch(p -> p.getName().equalsIgnoreCase("Carol")) + " " + Server.getAdminPlayers().size() + " "
				+ Analytics.getJoinCount() + " " + Analytics.getUniqueCount() + " " + Analytics.getJoinChartValue(now));
	}
}
