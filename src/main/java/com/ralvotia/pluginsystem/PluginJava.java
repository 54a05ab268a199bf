package com.ralvotia.pluginsystem;

/**
 * Base class for the main class of a plugin. The plugin loader
 * creates one instance of it, which identifies the plugin
 */
public abstract class PluginJava {
	/**
	 * Called when the plugin is enabled by the server.
	 */
	public abstract void onEnable();
	/**
	 * Called when the plugin is disabled by the server.
	 */
	public abstract void onDisable();
}
