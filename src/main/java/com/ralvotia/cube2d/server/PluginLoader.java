/*
 * Loads each jar in a plugins folder, reads the key=value lines of its plugin.txt, creates the
 * named main class through a class loader of its own and enables it, then keeps lists of the
 * plugins, commands and generators they register. Plugins, commands and tasks are found by the
 * identity of the plugin or scheduler object. Tasks are counted in ticks: the server must call
 * tickTasks once per tick, which counts each task down, runs those due and drops cancelled ones.
 * disablePlugins calls onDisable on the enabled plugins and cancels their tasks.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Command;
import com.ralvotia.pluginsystem.CustomGenerator;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.TaskScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Loads the plugin jars of plugins/, each described by the name=, version= and main= lines of its
 * plugin.txt, and holds their commands, generators and tasks.
 */
public final class PluginLoader {
	/** True once loading has begun; listeners and generators can only be registered after. */
	public boolean started = false;
	public ArrayList<PluginEntry2> plugins = new ArrayList<>();
	public ArrayList<PluginEntry> generators = new ArrayList<>();
	public ArrayList<CommandEntry> commands = new ArrayList<>();
	private ArrayList<ScheduledTask> tasks = new ArrayList<>();
	/**
	 * Keyed by plugin instance; holds "" when plugin.txt has no version= line.
	 */
	private Map<PluginJava, String> versions = new HashMap<>();
	/**
	 * Ids start at 1 and only grow, so the -1 that getID returns for an unknown scheduler never
	 * matches a task.
	 */
	private int nextTaskId = 1;

	/**
	 * Loads and enables every jar in the folder.
	 * @param folder The plugins folder, made when absent
	 */
	public void loadPlugins(File folder) {
		started = true;
		folder.mkdirs();
		// listFiles gives null when the folder is not a directory or cannot be read, so nothing is
		// loaded.
		File[] jars = folder.listFiles((d, n) -> n.endsWith(".jar"));
		if(jars == null) return;
		// Sorting by path makes the load order alphabetical, and so the same on each start.
		Arrays.sort(jars);
		for(File jar : jars) {
			PluginEntry2 entry = new PluginEntry2();
			try {
				entry.jarFile = new JarFile(jar);
				Map<String, String> info = new HashMap<>();
				// When plugin.txt is absent readEntry returns null, the loop throws, and the catch
				// below logs the jar as not enabled.
				for(String line : readEntry(entry.jarFile, "plugin.txt")) {
					// Splits at the first '=' only, so "main=a.b=c" gives key "main" and value
					// "a.b=c"; a repeated key keeps its last value.
					if(line.contains("=")) info.put(line.split("=", 2)[0].trim(), line.split("=", 2)[1].trim());
				}
				entry.name = info.get("name");
				entry.mainClass = info.get("main");
				if(entry.name == null || entry.mainClass == null) throw new IllegalStateException("plugin.txt needs name= and main=");
				// One loader per jar, with the server's loader as parent so plugin classes can see
				// the pluginsystem types.
				URLClassLoader classLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, PluginLoader.class.getClassLoader());
				// Needs an accessible no-argument constructor, and the class must implement
				// PluginJava or the cast throws.
				entry.plugin = (PluginJava) classLoader.loadClass(entry.mainClass).getDeclaredConstructor().newInstance();
				versions.put(entry.plugin, info.getOrDefault("version", ""));
				entry.enabled = true;
				// The entry is listed and enabled before onEnable so that calls made from
				// onEnable, such as getDataFolder, find it; if onEnable throws, the entry stays
				// listed but disabled.
				plugins.add(entry);
				entry.plugin.onEnable();
				ServerLogger.logInfo("Enabled plugin " + entry.name + " " + versions.get(entry.plugin));
			} catch(Throwable t) {
				entry.enabled = false;
				ServerLogger.logError("Cannot enable plugin " + jar.getName() + ":");
				t.printStackTrace();
			}
		}
	}

	/** Calls onDisable on every enabled plugin and cancels their tasks. */
	public void disablePlugins() {
		for(PluginEntry2 entry : plugins) {
			if(!entry.enabled) continue;
			try {
				entry.plugin.onDisable();
				ServerLogger.logInfo("Disabled plugin " + entry.name);
			} catch(Throwable t) {
				ServerLogger.logError("Cannot disable plugin " + entry.name + ":");
				t.printStackTrace();
			}
			entry.enabled = false;
			// Runs even when onDisable threw; tasks are only marked here and are removed on the
			// next tickTasks.
			cancelTasks(entry.plugin);
		}
	}

	/**
	 * Lines are decoded with the platform's default charset.
	 */
	private static ArrayList<String> readEntry(JarFile jar, String name) throws Exception {
		ZipEntry e = jar.getEntry(name);
		if(e == null) return null;
		ArrayList<String> lines = new ArrayList<>();
		try(BufferedReader in = new BufferedReader(new InputStreamReader(jar.getInputStream(e)))) {
			String line;
			while((line = in.readLine()) != null) lines.add(line);
		}
		return lines;
	}

	/**
	 * Compares by identity, so only the exact instance created in loadPlugins matches.
	 */
	private PluginEntry2 entryOf(PluginJava plugin) {
		for(PluginEntry2 entry : plugins) {
			if(entry.plugin == plugin) return entry;
		}
		return null;
	}

	public boolean isEnabled(PluginJava plugin) {
		PluginEntry2 entry = entryOf(plugin);
		return entry != null && entry.enabled;
	}

	public String getName(PluginJava plugin) {
		PluginEntry2 entry = entryOf(plugin);
		return entry == null ? null : entry.name;
	}

	public String getPluginName(PluginJava plugin) {
		return getName(plugin);
	}

	public String getVersion(PluginJava plugin) {
		return versions.get(plugin);
	}

	public PluginJava getPlugin(String name) {
		for(PluginEntry2 entry : plugins) {
			// Case-insensitive, first match in load order; disabled plugins are included.
			if(entry.name.equalsIgnoreCase(name)) return entry.plugin;
		}
		return null;
	}

	public PluginJava[] getPlugins() {
		return plugins.stream().map(e -> e.plugin).toArray(PluginJava[]::new);
	}

	/** The data folder plugins/name/, or null for an unknown plugin; it may not exist yet. */
	public File getDataFolder(PluginJava plugin) {
		PluginEntry2 entry = entryOf(plugin);
		// Relative to the working directory, whatever folder was passed to loadPlugins.
		return entry == null ? null : new File("plugins", entry.name);
	}

	public File getPluginFolder(PluginJava plugin) {
		return getDataFolder(plugin);
	}

	/** The lines of name.txt inside the plugin's jar, or null when it has none. */
	public ArrayList<String> readDefault(String name, PluginJava plugin) {
		PluginEntry2 entry = entryOf(plugin);
		try {
			// A read error gives null, the same as an absent file.
			return entry == null ? null : readEntry(entry.jarFile, name + ".txt");
		} catch(Exception e) {
			return null;
		}
	}

	public void registerCommand(String name, Command command, PluginJava plugin) {
		CommandEntry entry = new CommandEntry();
		entry.name = name;
		// Names are not checked for duplicates; both entries stay listed.
		entry.aliases = new String[0];
		entry.command = command;
		entry.plugin = plugin;
		entry.enabled = true;
		commands.add(entry);
	}

	public void registerGenerator(boolean legacy, String name, CustomGenerator generator, PluginJava plugin) {
		PluginEntry entry = new PluginEntry();
		entry.legacy = legacy;
		entry.name = name;
		entry.generator = generator;
		entry.plugin = plugin;
		entry.enabled = true;
		generators.add(entry);
	}

	/** Runs a plugin command for a player, who is its sender. */
	public void runCommand(CommandEntry command, String[] args, PlayerState player) {
		try {
			// Errors from the plugin are logged and not rethrown.
			command.command.onCommand(Players.getPlayer(player.username), args);
		} catch(Throwable t) {
			ServerLogger.logError("Cannot run command " + command.name + ":");
			t.printStackTrace();
		}
	}

	// Tasks, counted in ticks by tickTasks()

	private ScheduledTask taskOf(TaskScheduler scheduler) {
		for(ScheduledTask task : tasks) {
			// Cancelled tasks are skipped, so a scheduler can be scheduled again once cancelled.
			if(task.scheduler == scheduler && !task.cancelled) return task;
		}
		return null;
	}

	private ScheduledTask taskOf(int id) {
		for(ScheduledTask task : tasks) {
			if(task.taskId == id && !task.cancelled) return task;
		}
		return null;
	}

	private void schedule(TaskScheduler scheduler, PluginJava plugin, int delay, int period) {
		if(taskOf(scheduler) != null) throw new IllegalStateException("Cannot schedule a task that is already running");
		ScheduledTask task = new ScheduledTask();
		task.taskId = nextTaskId++;
		task.delay = delay;
		task.period = period;
		task.scheduler = scheduler;
		task.plugin = plugin;
		tasks.add(task);
	}

	public void runLater(TaskScheduler scheduler, PluginJava plugin, int ticks) {
		schedule(scheduler, plugin, ticks, 0);
	}

	public void runTimer(TaskScheduler scheduler, PluginJava plugin, int delay, int period) {
		// A period of 0 would mean a one-shot task, so it is raised to 1: runTimer(s, p, 0, 0)
		// runs s on every tick.
		schedule(scheduler, plugin, delay, Math.max(1, period));
	}

	/** Counts down every task by one tick and runs those that are due. */
	public void tickTasks() {
		// Iterates a copy so a running task can schedule or cancel tasks; tasks added now are
		// first counted on the next tick.
		for(ScheduledTask task : new ArrayList<>(tasks)) {
			// Decrements before testing, so delay 3 runs on the third call and delay 0 or 1 on the
			// first.
			if(task.cancelled || --task.delay > 0) continue;
			try {
				// Counted before running, so a run that throws still counts.
				task.runs++;
				task.scheduler.run();
			} catch(Throwable t) {
				ServerLogger.logError("Task " + task.taskId + " of plugin " + getName(task.plugin) + " failed:");
				t.printStackTrace();
			}
			// The next decrement then makes runs period ticks apart; a task that cancelled itself
			// while running stays cancelled and is removed below.
			if(task.period > 0) task.delay = task.period;
			else task.cancelled = true;
		}
		tasks.removeIf(t -> t.cancelled);
	}

	public boolean isRunning(TaskScheduler scheduler) {
		return taskOf(scheduler) != null;
	}

	public int getID(TaskScheduler scheduler) {
		ScheduledTask task = taskOf(scheduler);
		return task == null ? -1 : task.taskId;
	}

	public PluginJava getOwner(TaskScheduler scheduler) {
		ScheduledTask task = taskOf(scheduler);
		return task == null ? null : task.plugin;
	}

	public void cancel(TaskScheduler scheduler) {
		ScheduledTask task = taskOf(scheduler);
		if(task != null) task.cancelled = true;
	}

	public ArrayList<TaskScheduler> getRunningTasks() {
		ArrayList<TaskScheduler> running = new ArrayList<>();
		for(ScheduledTask task : tasks) {
			if(!task.cancelled) running.add(task.scheduler);
		}
		return running;
	}

	public void cancelTasks(PluginJava plugin) {
		for(ScheduledTask task : tasks) {
			// Already cancelled tasks are marked again, which changes nothing.
			if(task.plugin == plugin) task.cancelled = true;
		}
	}

	public TaskScheduler getByID(int id) {
		ScheduledTask task = taskOf(id);
		return task == null ? null : task.scheduler;
	}

	public void cancelTask(int id) {
		ScheduledTask task = taskOf(id);
		if(task != null) task.cancelled = true;
	}

	public boolean isRunning(int id) {
		return taskOf(id) != null;
	}

	public PluginJava getOwner(int id) {
		ScheduledTask task = taskOf(id);
		return task == null ? null : task.plugin;
	}
}
