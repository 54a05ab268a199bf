package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

/**
 * Plugins subclass this and implement run(). Every query and control call goes through
 * pluginManager, keyed by this instance.
 */
public abstract class TaskScheduler implements Runnable {

	
	
	
	
	
	public boolean isRunning() {
		return Component.pluginManager.isRunning(this);
	}
	
	public int getID() {
		return Component.pluginManager.getID(this);
	}
	
	public PluginJava getOwner() {
		return Component.pluginManager.getOwner(this);
	}
	
	
	
	public void cancel() {
		Component.pluginManager.cancel(this);
	}
	
	
	
	/**
	 * The plugin is required as owner; the delay is passed through without any range check.
	 */
	public void runLater(PluginJava plugin, int tapsLaterUntilRunning) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginManager.runLater(this, plugin, tapsLaterUntilRunning);
	}
	
	/**
	 * Both delays are forwarded unchecked; only the owning plugin is validated.
	 */
	public void runTimer(PluginJava plugin, int tapsLaterUntilFirstRun, int ticksUntilRepeating) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginManager.runTimer(this, plugin, tapsLaterUntilFirstRun, ticksUntilRepeating);
	}
	
	
	
	
	
}
