/*
 * Static read access to server settings and live state held in Component, plus a few actions:
 * broadcasting, messaging all players and requesting shutdown. The getters read the static field
 * at call time with no caching, so values change as the server updates them.
 */
package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Chunk2;
import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.ServerEventDispatcher;
import com.ralvotia.cube2d.server.ServerLogger;

import java.util.ArrayList;

public class Server {
	
	private Server() { }
	
	
	
	public static String getName() {
		return Component.serverName;
	}
	
	public static String getVersion() {
		return Component.version;
	}
	
	
	
	public static int getPort() {
		return Component.port;
	}
	
	
	
	public static double getTPS() {
		return Component.tps;
	}
	
	public static boolean isPaused() {
		return Component.paused;
	}
	
	/**
	 * Milliseconds elapsed since Component.startTime, computed on each call.
	 */
	public static long getUptime() {
		return System.currentTimeMillis() - Component.startTime;
	}
	
	
	
	public static boolean getExplosivesEnabled() {
		return Component.explosivesEnabled;
	}
	
	public static boolean getPortalsEnabled() {
		return Component.portalsEnabled;
	}
	
	public static boolean getRandomSpawningEnabled() {
		return Component.randomSpawningEnabled;
	}
	
	/**
	 * Reads Component.editingAllowed.
	 */
	public static boolean getBuildingAllowed() {
		return Component.editingAllowed;
	}
	
	public static boolean getStartItemsGiven() {
		return Component.startItemsGiven;
	}
	
	public static boolean getPVPEnabled() {
		return Component.pvpEnabled;
	}
	
	public static boolean getPVEEnabled() {
		return Component.pveEnabled;
	}
	
	public static boolean getFluidPhysicsEnabled() {
		return Component.fluidPhysicsEnabled;
	}
	
	
	
	public static boolean getWhitelistEnabled() {
		return Component.whitelistEnabled;
	}
	
	
	
	
	
	public static void broadcast(String message) {
		if(message == null) {
			throw new IllegalArgumentException("message cannot be null");
		}
		String strippedMessage = message;
		// replaceAll takes a regex, and "!" matches only a literal exclamation mark, so every one
		// is removed: "Hi! all!" becomes "Hi all" before listeners see it.
		boolean cancelled = ServerEventDispatcher.dispatchBroadcast((strippedMessage = message.replaceAll("!", "")));
		// Clients get the prefixed message only when dispatchBroadcast returns false. The second
		// replaceAll finds nothing, because strippedMessage is already stripped.
		if(cancelled == false) {
			// The marker prefix is added after stripping, so its own exclamation marks survive.
			Component.broadcast("!~~Msg~~! (Broadcast) " + strippedMessage.replaceAll("!", ""));
		}
	}
	
	public static void sendMessageToAll(String message) {
		if(message == null) {
			throw new IllegalArgumentException("message cannot be null");
		}
		// Passes the message through as given, with no stripping, no broadcast event and no
		// prefix.
		Chunk2.broadcast(message);
	}
	
	
	
	public static ArrayList<Player> getAdminPlayers() {
		return Chunk2.getAdmins();
	}
	
	public static ArrayList<Player> getBannedPlayers() {
		return Chunk2.getBannedPlayers();
	}
	
	public static ArrayList<Player> getWhitelistedPlayers() {
		return Chunk2.getWhitelistedPlayers();
	}
	
	
	
	/**
	 * Only logs and raises the flag; nothing in this method stops the server itself.
	 */
	public static void shutdown() {
		ServerLogger.logInfo("Server shutdown requested by a plugin");
		Component.shutdownRequested = true;
	}
	
	
	
}
