/*
 * Read-only static views of the player population backed by Chunk2 and Component, plus a lookup
 * that wraps a username in a Player.
 */
package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Chunk2;
import com.ralvotia.cube2d.server.Component;

import java.util.ArrayList;

public class Players {
	
	private Players() { }
	
	
	
	public static ArrayList<Player> getAllPlayers() {
		return Chunk2.getAllPlayers();
	}
	
	public static ArrayList<Player> getOnlinePlayers() {
		return Chunk2.getOnlinePlayers();
	}
	
	
	
	public static int getUniqueCount() {
		return Chunk2.countSavedPlayers();
	}
	
	public static int getPlayerCount() {
		// Counts by building the full online list and taking its size.
		return Chunk2.getOnlinePlayers().size();
	}
	
	public static int getMaximumPlayerCount() {
		return Component.maxPlayers;
	}
	
	
	
	public static Player getPlayer(String username) {
		if(username == null) {
			throw new IllegalArgumentException("username cannot be null");
		}
		// A new Player is built for any non-null name; nothing here checks that the name belongs
		// to a known player.
		return new Player(username);
	}
	
	
	
}
