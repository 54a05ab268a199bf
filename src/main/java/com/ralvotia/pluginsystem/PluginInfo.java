/*
 * Static entry point through which a plugin queries plugin metadata and registers listeners,
 * commands and generators. Most calls go to Component.pluginLoader with the plugin passed as the
 * key, while listener registration goes to ServerEventDispatcher instead. Configuration and Logger
 * objects are constructed on each call rather than fetched from the loader.
 */
package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.ServerEventDispatcher;

import java.io.File;

/**
 * Static facade; each method rejects a null argument with IllegalArgumentException before
 * delegating to Component.pluginLoader.
 */
public class PluginInfo {
	
	private PluginInfo() { }
	
	
	
	
	
	public static boolean isEnabled(PluginJava plugin) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		return Component.pluginLoader.isEnabled(plugin);
	}
	
	public static String getName(PluginJava plugin) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		return Component.pluginLoader.getName(plugin);
	}
	
	public static String getVersion(PluginJava plugin) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		return Component.pluginLoader.getVersion(plugin);
	}
	
	
	
	public static PluginJava getPlugin(String name) {
		if(name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		return Component.pluginLoader.getPlugin(name);
	}
	
	/**
	 * Takes no argument, so there is no null check here.
	 */
	public static PluginJava[] getPlugins() {
		return Component.pluginLoader.getPlugins();
	}
	
	
	
	/**
	 * Unlike the other registrations, this one is handled by ServerEventDispatcher rather than
	 * pluginLoader.
	 */
	public static void registerListener(EventsListener listener, PluginJava plugin) {
		if(listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		ServerEventDispatcher.registerListener(listener, plugin);
	}
	
	/**
	 * The null checks run in argument order, so when several arguments are null the exception
	 * names the first of them.
	 */
	public static void registerCommand(String command, Command commandclass, PluginJava plugin) {
		if(command == null) {
			throw new IllegalArgumentException("command cannot be null");
		}
		if(commandclass == null) {
			throw new IllegalArgumentException("commandclass cannot be null");
		}
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginLoader.registerCommand(command, commandclass, plugin);
	}
	
	/**
	 * Behaves like registerCustomChunkGenerator except for the first argument to
	 * registerGenerator, which is true here and false there.
	 */
	@Deprecated
	public static void registerCustomGenerator(String identifier, CustomGenerator generator, PluginJava plugin) {
		if(identifier == null) {
			throw new IllegalArgumentException("generatorName cannot be null");
		}
		if(generator == null) {
			throw new IllegalArgumentException("generator cannot be null");
		}
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginLoader.registerGenerator(true, identifier, generator, plugin);
	}
	
	public static void registerCustomChunkGenerator(String identifier, CustomGenerator generator, PluginJava plugin) {
		if(identifier == null) {
			throw new IllegalArgumentException("generatorName cannot be null");
		}
		if(generator == null) {
			throw new IllegalArgumentException("generator cannot be null");
		}
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginLoader.registerGenerator(false, identifier, generator, plugin);
	}
	
	
	
	public static File getPluginFolder(PluginJava plugin) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		return Component.pluginLoader.getPluginFolder(plugin);
	}
	
	/**
	 * Each call creates a new Configuration for the name and plugin, so two calls with the same
	 * arguments give two separate objects.
	 */
	public static Configuration getConfiguration(String name, PluginJava plugin) {
		if(name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		return new Configuration(name, plugin);
	}
	
	
	
	/**
	 * As with getConfiguration, each call creates a new Logger.
	 */
	public static Logger getLogger(PluginJava plugin) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		return new Logger(plugin);
	}
	
	
	
}
