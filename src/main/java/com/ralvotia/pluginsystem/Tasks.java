/*
 * Static counterpart to TaskScheduler that reaches the same pluginLoader records by numeric ID
 * instead of by instance, plus queries and cancellation across plugins.
 */
package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

import java.util.ArrayList;

/**
 * Static lookup of scheduled tasks. The ID-based methods pass the id straight to pluginLoader
 * without validation.
 */
public class Tasks {
	
	private Tasks() { }
	
	
	
	
	
	public static ArrayList<TaskScheduler> getRunningTasks() {
		return Component.pluginLoader.getRunningTasks();
	}
	
	/**
	 * Cancels by owner, unlike cancelTask, which cancels a single task by ID.
	 */
	public static void cancelTasks(PluginJava plugin) {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		Component.pluginLoader.cancelTasks(plugin);
	}
	
	
	
	public static TaskScheduler getByID(int id) {
		return Component.pluginLoader.getByID(id);
	}
	
	public static void cancelTask(int id) {
		Component.pluginLoader.cancelTask(id);
	}
	
	public static boolean isRunning(int id) {
		return Component.pluginLoader.isRunning(id);
	}
	
	public static PluginJava getOwner(int id) {
		return Component.pluginLoader.getOwner(id);
	}
	
	
	
	
	
}
