/*
 * Base class for plugin tasks whose scheduling state lives in pluginLoader, so one instance is
 * both the code to run and the key for its status. A task is scheduled with runLater or runTimer,
 * and its state is then read or cancelled through the other methods.
 */
package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

/**
 * Plugins subclass this and implement run(). Every query and control call goes through
 * pluginLoader, keyed by this instance.
 */
public abstract class TaskScheduler implements Runnable {

	
	
	
	
	
	public boolean isRunning() {
		return Component.pluginLoader.isRunning(this);
	}
	
	public int getID() {
		return Component.pluginLoader.getID(this);
	}
	
	public PluginJava getOwner() {
		return Component.pluginLoader.getOwner(this);
	}
	
	
	
	public void cancel() {
		Component.pluginLoader.cancel(this);
	}
	
	
	
	public void runLater(PluginJava plugin, int ticksUntilRunning) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginLoader.runLater(this, plugin, ticksUntilRunning);
	}
	
	/**
	 * Only the plugin is checked; both tick counts go to pluginLoader unchanged.
	 */
	public void runTimer(PluginJava plugin, int ticksUntilFirstRun, int ticksUntilRepeating) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginLoader.runTimer(this, plugin, ticksUntilFirstRun, ticksUntilRepeating);
	}
	
	
	
	
	
}
