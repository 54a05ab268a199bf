/*
 * Turns text requests from connected players into game actions and offers world and player helpers
 * built on the pluginsystem types, all working on static state in Component and WorldManager. Most
 * packet handlers stamp the player's lastPacketTime, parse the request and check login, editing
 * rights and a five-block reach. They then ask ServerEventDispatcher whether a listener cancels,
 * and either broadcast "!~~Block~~!"-style messages or send packets to the player's own address. A
 * block position is resolved by choosing overworldChunks or endChunks from a dimension flag,
 * flooring the column into a chunk index and scanning that list for the matching chunkX. Players
 * are found by scanning Component.players by username, ignoring case, while admin, ban and
 * whitelist state lives in three text files in the working directory. A Chunk2 instance carries
 * only one chunk's index, block grid, per-column biome ids and two load flags.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Biome;
import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Chunk;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.World;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;
import com.ralvotia.pluginsystem.entity.EntityTypes;
import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Pattern;

public class Chunk2 {

	/**
	 * Chunk index along the x axis. A world column equals the local column plus chunkX *
	 * chunkWidth, which is how setBlock and handleChunkRequest build the column numbers they send.
	 */
	int chunkX;
	/**
	 * Block cells indexed [column][row], where row 0 is the top and row chunkHeight - 1 the
	 * bottom; the API methods turn a height y into a row with chunkHeight - 1 - y. Each cell's
	 * type is compared by reference against the Blocks arrays, so it must hold one of those shared
	 * instances.
	 */
	public BlockState[][] blocks;
	/**
	 * One biome id per column, from 0 to 5 in the order setBiome maps them; handleChunkRequest
	 * appends it to the end of each column strip it sends.
	 */
	public int[] biomes;
	/**
	 * Load bookkeeping. loadChunk clears both flags on a chunk that is already listed, and
	 * unloadChunk sets unloadRequested only while playerLoaded is false.
	 */
	boolean playerLoaded, unloadRequested;
	
	// Lower-case hex MD5 digest of the string, or null if hashing fails
	private static String md5Hex(String s){
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() with no argument encodes the text with the platform default charset
			// before it is hashed.
			byte[] bytes = digest.digest(s.getBytes());
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < bytes.length; i++){
				// OR-ing in 0x100 forces three hex digits, so substring(1, 3) keeps exactly two,
				// with a leading zero when needed: byte 0x0a becomes 0x10a, then "10a", then "0a".
				// Each digest byte therefore adds two characters to the result.
				buffer.append(Integer.toHexString(bytes[i] & 0xff | 0x100).substring(1, 3));
			}
			return buffer.toString();
		}catch (Exception e){
			return null;
		}
	}
	
	/**
	 * Handles a logon request from an address and port before any PlayerState exists for it. On
	 * acceptance it registers the player, restores saved data, picks a spawn height, and sends the
	 * starting state packets in a fixed order, with the plugin join event last.
	 */
	public static void processLogon(String version, String username, String ip, int port){
    	
    	try{
    		// Ends up false only when the whitelist is enabled and no line of the whitelist file
    		// matches the username.
    		boolean whitelisted = false;
    		
    		if(Component.whitelistEnabled == true){
	    		// A missing or unreadable file is swallowed and leaves whitelisted false, so with
	    		// the whitelist enabled every logon is then refused. Each line must equal the
	    		// whole username, ignoring case.
	    		try (BufferedReader in = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
	    			String str;
	    			while ((str = in.readLine()) != null) {
	    				if(str.equalsIgnoreCase(username)){
	    					whitelisted = true;
	    				}
	    			}
	    		}catch (Exception e){}
    		}else{
    			whitelisted = true;
    		}
    		
    		boolean banned = false;
    		
    		// The ban file is read on every attempt, even when an earlier check will refuse; a
    		// missing file means nobody counts as banned.
    		try (BufferedReader in = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
    			String str;
    			while ((str = in.readLine()) != null) {
    				if(str.equalsIgnoreCase(username)){
    					banned = true;
    				}
    			}
    		}catch (Exception e){}
    		
    		
			// The checks run in a fixed order and only the first failing one is reported: join
			// rate, name already online, IP and port already connected, version, capacity,
			// whitelist, ban, username characters, username length, then the plugin pre-join
			// event.
			if(Component.joinedTooQuickly(ip)){
				// Denial warnings share Component.lastDenyTime, so at most one warning is logged
				// per 250 ms across all reasons, while the two reply packets are still sent for
				// every refused attempt.
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					ServerLogger.logWarning("Denied logon as they have joined too quickly on this IP");
					
				}
				// Every denial sends two packets to the requesting address: first the kick prefix
				// wrapped in "!!^^" and "^^!!", then a tag naming the reason. The client is never
				// added to Component.players on these paths.
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Quickly~~!", InetAddress.getByName(ip), port);
    		}else if(Chunk2.isOnline(username)){
    			if(System.currentTimeMillis() - Component.lastDenyTime > 250){
    				Component.lastDenyTime = System.currentTimeMillis();
    				ServerLogger.logWarning("Denied logon as they are already in the server");
    				
    			}
    			Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
    			Component.sendPacket("!~~Playing~~!", InetAddress.getByName(ip), port);
    		}else if(Component.isConnectedFrom(ip, port)){
    			if(System.currentTimeMillis() - Component.lastDenyTime > 250){
    				Component.lastDenyTime = System.currentTimeMillis();
    				ServerLogger.logWarning("Denied logon as they are already connected with this IP/Port");
    				
    			}
    			Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
    			Component.sendPacket("!~~Playing~~!", InetAddress.getByName(ip), port);
    		}else if(!version.equalsIgnoreCase(Component.version)){
    			if(System.currentTimeMillis() - Component.lastDenyTime > 250){
    				Component.lastDenyTime = System.currentTimeMillis();
    				ServerLogger.logWarning("Denied logon as they are on a different version: " + version);
    				
    			}
    			Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
    			Component.sendPacket("!~~Version~~!", InetAddress.getByName(ip), port);
    		}else if(Component.players.size() >= Component.maxPlayers){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					ServerLogger.logWarning("Denied logon as the server is full");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Full~~!", InetAddress.getByName(ip), port);
			}else if(whitelisted == false){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					ServerLogger.logWarning("Denied logon as they are not whitelisted");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Unwhitelisted~~!", InetAddress.getByName(ip), port);
			}else if(banned == true){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					ServerLogger.logWarning("Denied logon as they are banned");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Banned~~!", InetAddress.getByName(ip), port);
			}else if(!username.matches("[a-zA-Z0-9_]+")){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					ServerLogger.logWarning("Denied logon as they are not using an A-Z 0-9 _ Username");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~UsernameError~~!", InetAddress.getByName(ip), port);
			}else if(username.length() < 3 || username.length() > 18){
		        if(System.currentTimeMillis() - Component.lastDenyTime > 250){
		            Component.lastDenyTime = System.currentTimeMillis();
		            ServerLogger.logWarning("Denied logon as they have a Too long/short Username (Must be 3-18)");
		            
		        }
		        Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
		        Component.sendPacket("!~~UsernameError2~~!", InetAddress.getByName(ip), port);
			}else{
				
				// Reached only after every built-in check passes. Plugins receive the resolved
				// address and can refuse with their own text.
				String authError = ServerEventDispatcher.dispatchPreJoin(username, InetAddress.getByName(ip), port);
				
				// An empty string from dispatchPreJoin means the login is accepted.
				if(!authError.isEmpty()){
					// Plugin refusals share the same 250 ms warning throttle as the built-in ones.
					if(System.currentTimeMillis() - Component.lastDenyTime > 250){
						Component.lastDenyTime = System.currentTimeMillis();
						ServerLogger.logWarning("Denied logon due to: " + authError);
					}
					Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
					// The plugin's text follows the Kicked tag after one space, and the method
					// returns before any player state is created.
					Component.sendPacket("!~~Kicked~~! " + authError, InetAddress.getByName(ip), port);
					return;
				}
				
				// From here on the logon is accepted; the new state is filled in before it is put
				// into Component.players.
				PlayerState newPlayer = new PlayerState();
				
				newPlayer.ip = ip;
				newPlayer.port = port;
				newPlayer.username = username;
				newPlayer.x = 0;
				newPlayer.y = 0;
				// connectTime starts the play clock that handleQuit, saveInventories, savePlayer
				// and the kick paths later turn into minutes.
				newPlayer.connectTime = System.currentTimeMillis();
				newPlayer.lastPacketTime = System.currentTimeMillis();
				
				boolean joinedBefore = false;
				
				// joinTimes keys its entries on IP, not username, so different names joining from
				// one address share the same timestamp.
				joinedBefore = Component.joinedBefore(newPlayer.ip);
				
				// An IP that has joined before refreshes timestamp on every entry for that
				// IP. Otherwise one new entry is added.
				if(joinedBefore){
					// Every entry for this IP is refreshed, not only the first, so duplicates in
					// the list keep the same timestamp.
					for(int i = 0; i < Component.joinTimes.size(); i++){
						TimedName n = Component.joinTimes.get(i);
						if(n.ip.equals(newPlayer.ip)){
							Component.joinTimes.get(i).timestamp = System.currentTimeMillis();
						}
					}
				}else{
					TimedName n = new TimedName();
					n.ip = newPlayer.ip;
					n.timestamp = System.currentTimeMillis();
					Component.joinTimes.add(n);
				}
				
				// Slot rectangles are laid out left to right around x = 0. Slot i starts at
				// -(slotCount * step / 2) + i * step, where step = slotSize + slotGap, and all
				// slots share y = -(slotSize + slotOffset). If slotCount were 8 and step 44, slot
				// 0 would start at -176 and slot 1 at -132. Every slot starts out holding
				// Blocks.air.
				for(int i = 0; i < newPlayer.inventorySlots.length; i++){
					newPlayer.inventorySlots[i] = new BlockState(new Rectangle((0 - (Blocks.slotCount * (Blocks.slotSize + Blocks.slotGap) / 2) + (i * (Blocks.slotSize + Blocks.slotGap))), (0 - (Blocks.slotSize + Blocks.slotOffset)), Blocks.slotSize, Blocks.slotSize), Blocks.air);
				}
				
				// The starting kit fills slots 0 to 4 with fixed counts 2, 10, 4, 1 and 1; an
				// inventory line in the save file read below overwrites these slots.
				if(Component.startItemsGiven){
					newPlayer.inventorySlots[0].type = Blocks.kitSlot0Block;
					newPlayer.inventorySlots[1].type = Blocks.kitSlot1Block;
					newPlayer.inventorySlots[2].type = Blocks.kitSlot2Block;
					newPlayer.inventorySlots[3].type = Blocks.kitSlot3Block;
					newPlayer.inventorySlots[4].type = Blocks.kitSlot4Block;
					newPlayer.inventoryCounts[0] = 2;
					newPlayer.inventoryCounts[1] = 10;
					newPlayer.inventoryCounts[2] = 4;
					newPlayer.inventoryCounts[3] = 1;
					newPlayer.inventoryCounts[4] = 1;
				}
				
				ServerLogger.logInfo(new StringBuilder().append(username).append(" connected with IP:Port ").append(newPlayer.ip).append(":").append(newPlayer.port).toString());
				
				// The join message is broadcast before the new player is added to
				// Component.players.
				Component.broadcast(new StringBuilder().append("!~~Msg~~! ").append(username).append(" joined the server!").toString());
				
				// The player is listed before the save file is read, because each parsed line
				// updates the entries found by searching Component.players for this name.
				Component.players.add(newPlayer);
				
				DecimalFormat dFormat = new DecimalFormat("#,###");
				
				// The window labels are only touched when the server is not headless.
				if(Component.headless == false){
					Component.playerCountLabel.setText("Players Connected: " + dFormat.format(Component.players.size()) + "/" + Component.maxPlayers);
					Component.uniqueLabel.setText("Unique Players: " + Component.countPlayerFiles(new File("./Players")));
				}
				
				Component.refreshPlayerList();
				
				// Sentinel for no stored password. If the lookup throws, or returns the literal
				// "NonExist", the client is told to register.
				String reg = "NonExist";
				
				try {
					reg = AuthDatabase.getPassword(newPlayer.username);
				}catch (Exception e1) {
				}
				
				String regHere = "";
				
				if(reg.equals("NonExist")){
					regHere = "Register";
				}else{
					regHere = "Login";
				}
				
				// The second kick-prefix packet carries Register or Login right after "^^!!", so
				// the client learns whether an account exists for this name.
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").append(regHere).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				// Builds "name1, name2, " including the new player, then removeTrailing drops the
				// final ", " before the list is broadcast.
				String plrList = "!~~PlayerList~~! ";
				
				for(int i = 0; i < Component.players.size(); i++){
					PlayerState p = Component.players.get(i);
					plrList = new StringBuilder(String.valueOf(plrList)).append(p.username).append(", ").toString();
				}
				
				Component.broadcast(Component.removeTrailing(plrList, ", "));
				
				int newTeleX = 0;
				int newTeleY = 0;
				
				// A non-positive spawn column is shifted by chunkWidth - 1 so that integer
				// division floors. With a chunkWidth of 16, spawnX -1 becomes -16 and lands in
				// chunk -1, while spawnX 0 becomes -15 and stays in chunk 0.
				int newX = WorldManager.spawnX;
				if(WorldManager.spawnX <= 0){
					newX = WorldManager.spawnX - (WorldManager.chunkWidth - 1);
				}
				
				boolean foundChunk = false;
				
				// The spawn chunk is loaded on demand so the ground scan below has blocks to read.
				for(int i = 0; i < WorldManager.overworldChunks.size(); i++){
					Chunk2 check = WorldManager.overworldChunks.get(i);
					if(check.chunkX == newX / WorldManager.chunkWidth){
						foundChunk = true;
						break;
					}
				}
				
				if(foundChunk == false){
					Component.world.loadChunk(newX / WorldManager.chunkWidth, false, true, false);
				}
				
				for(int i = 0; i < WorldManager.overworldChunks.size(); i++){
					Chunk2 check = WorldManager.overworldChunks.get(i);
					// newX was already shifted, so plain integer division gives the floored chunk
					// index and Math.floor changes nothing here.
					if(Math.floor(newX / WorldManager.chunkWidth) == check.chunkX){
						// Column of the spawn point inside its chunk, kept non-negative
						int start = WorldManager.spawnX % WorldManager.chunkWidth;
						start += WorldManager.chunkWidth;
						start %= WorldManager.chunkWidth;
						// Rows are scanned from the top; the first non-air row is taken as the
						// ground, and the player is placed two rows above it. If ground is first
						// found at row 60, newTeleY is 58; if the whole column is air, or no chunk
						// matched, it stays 0.
						for(int y = 0; y < WorldManager.chunkHeight; y++){
							if(check.blocks[start][y].type != Blocks.air){
								newTeleY = y - 2;
								break;
							}
						}
						break;
					}
				}
				
				// The column is spawnX itself rather than the shifted newX, and it is multiplied
				// by blockSize to give pixels.
				newTeleX = WorldManager.spawnX;
				newPlayer.x = newTeleX * Blocks.blockSize;
				newPlayer.y = newTeleY * Blocks.blockSize;
				
				try {
					// Only an existing file is read. Lines may come in any order, and any line
					// without one of the known prefixes is parsed as the inventory line.
					File saveFile = Component.findPlayerFile(new File("./Players"), newPlayer.username);
					if(saveFile != null && saveFile.exists()){
						try (BufferedReader in = new BufferedReader(new FileReader(saveFile))) {
							String str;
							ServerLogger.logInfo(new StringBuilder().append("Loading Player data for ").append(newPlayer.username).toString());
							while ((str = in.readLine()) != null) {
								try{
									// Each prefix branch writes to every online entry whose name
									// matches ignoring case, which includes newPlayer added above.
									if(str.startsWith("Health: ")){
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												Component.players.get(i).health = Integer.parseInt(str.substring("Health: ".length()));
											}
										}
									}else if(str.startsWith("Strength: ")){
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												Component.players.get(i).strength = Integer.parseInt(str.substring("Strength: ".length()));
											}
										}
									}else if(str.startsWith("XP: ")){
										// XP lines are ignored
									}else if(str.startsWith("X: ")){
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												// A saved X is turned into pixels as floor(X * 20 +
												// 26), so a saved 5.0 gives 126. This replaces the
												// spawn position chosen above.
												Component.players.get(i).x = (int) Math.floor(((Double.parseDouble(str.substring("X: ".length())) * 20D) + 26D));
											}
										}
									}else if(str.startsWith("Y: ")){
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												// A saved Y is turned into pixels as floor(-(Y - 47)
												// * 20), so a saved 40.0 gives 140, and values above
												// 47 give negative pixels.
												Component.players.get(i).y = (int) Math.floor((((Double.parseDouble(str.substring("Y: ".length()))) - 47D) * 20D) * -1D);
											}
										}
									}else if(str.startsWith("Dimension: ")){
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												// Boolean.parseBoolean accepts "true" in any case;
												// anything else reads as false, which selects the
												// overworld lists.
												Component.players.get(i).dimension = Boolean.parseBoolean(str.substring("Dimension: ".length()));
											}
										}
									}else{
										// Inventory line format: counts separated by ", ", a "|",
										// then block names in the same slot order. Both loops run
										// to inventoryCounts.length, so a line with fewer entries
										// throws part way; the per-line catch logs it and the
										// slots already written keep their new values.
										String[] parts = str.split("\\|");
										String[] partids = parts[0].split(", ");
										String[] partblocks = parts[1].split(", ");
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												for(int x = 0; x < Component.players.get(i).inventoryCounts.length; x++){
													Component.players.get(i).inventoryCounts[x] = Integer.parseInt(partids[x]);
												}
												for(int x = 0; x < Component.players.get(i).inventoryCounts.length; x++){
													// Blocks.fromName turns each saved name back into
													// its block array.
													Component.players.get(i).inventorySlots[x].type = Blocks.fromName(partblocks[x]);
												}
											}
										}
									}
								}catch(Exception e){
									// A bad line is logged and skipped; reading goes on with the
									// next line.
									ServerLogger.logError("Exception while reading Player data:");
									e.printStackTrace();
								}
							}
						}
					}else{
						ServerLogger.logInfo(new StringBuilder().append("The Player \"").append(newPlayer.username).append("\" doesn't have a player data file, this player is new.").toString());
					}
				}catch (Exception e){
					ServerLogger.logError("Exception while reading Player data:");
					e.printStackTrace();
				}
				
				// The inventory packet uses the save file's layout (counts, "|", names), so the
				// client receives whatever the save file restored.
				String inventoryIds = new StringBuilder("!~~Inventory~~! ").append(newPlayer.inventoryCounts[0]).toString();
				for (int i = 1; i < newPlayer.inventoryCounts.length; i++){
					inventoryIds = new StringBuilder(String.valueOf(inventoryIds)).append(", ").append(newPlayer.inventoryCounts[i]).toString();
				}
				String inventoryBlocks = new StringBuilder(String.valueOf(inventoryIds)).append("|").append(Blocks.getName(newPlayer.inventorySlots[0].type)).toString();
				for (int i = 1; i < newPlayer.inventorySlots.length; i++){
					inventoryBlocks = new StringBuilder(String.valueOf(inventoryBlocks)).append(", ").append(Blocks.getName(newPlayer.inventorySlots[i].type)).toString();
				}
				
				// The state packets go out in the order inventory, strength, health, teleport and
				// dimension, followed by permissions below.
				Component.sendPacket(inventoryBlocks, InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				Component.sendPacket(new StringBuilder("!~~Strength~~! ").append(newPlayer.strength).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				Component.sendPacket(new StringBuilder("!~~HealthSet~~! ").append(newPlayer.health).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				// Teleport carries pixel coordinates, the same units as x and y, whether they came
				// from the spawn scan or the save file.
				Component.sendPacket(new StringBuilder("!~~Teleport~~! ").append(newPlayer.x).append(", ").append(newPlayer.y).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				Component.sendPacket(new StringBuilder("!~~Dimension~~! ").append(newPlayer.dimension).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				boolean isAdmin = false;
				
				// Admin status at logon comes only from the admin file; a missing file leaves the
				// player without admin.
				try (BufferedReader in = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
					String str;
					while ((str = in.readLine()) != null) {
						if(str.equalsIgnoreCase(newPlayer.username)){
							isAdmin = true;
						}
					}
				}catch (Exception e){}
				
				if(isAdmin){
					newPlayer.admin = true;
				}
				
				// The permissions packet is sent even when the flag is false, so the client always
				// receives its level.
				Component.sendPacket(new StringBuilder("!~~Permissions~~! ").append(newPlayer.admin).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				if(Component.headless == false){
					Component.whitelistButton.setEnabled(true);
					Component.banButton.setEnabled(true);
				}
				
				// joinCount counts accepted logons and is reported in the analytics reply;
				// recordLogin adds one logon at the current loginTick.
				Component.joinCount += 1;
				Component.recordLogin(1, Component.loginTick);
				
				Component.refreshServerInfo();
				
				// Plugins see the join only after every packet above has been sent and the player
				// is listed.
				ServerEventDispatcher.dispatchJoin(newPlayer.username);
				
			}
    	}catch(Exception e){
    		// Any exception in the whole logon path ends here. Component.lastErrorTime is shared
    		// by all handlers and limits stack traces to one per 500 ms.
    		if(System.currentTimeMillis() - Component.lastErrorTime > 500){
    			Component.lastErrorTime = System.currentTimeMillis();
    			ServerLogger.logError("Couldn't process join request:");
    			e.printStackTrace();
    		}
    	}
    }
	

	/**
	 * Handles a client's request to place the block held in a slot at a block position, sent as
	 * "x, y: slot". Placement is decided here and announced through Component.broadcast; this
	 * method never writes to the chunk arrays.
	 */
	public static void handleBlockPlace(String data, PlayerState player) {
		try {
			// Stamped before any check, so requests that are then dropped still update lastPacketTime.
			player.lastPacketTime = System.currentTimeMillis();
			if(!player.loggedIn) return;
			// Everything from the first ':' on is cut before splitting, so "12, 40: 3" gives pos
			// {"12", "40"}.
			String[] pos = data.replaceAll("\\:.*", "").split(", ");
			int targetX = Integer.parseInt(pos[0]);
			int targetY = Integer.parseInt(pos[1]);
			
			// The player's block column comes from x offset by 10. If Blocks.size were 16, a
			// x of 54 would give floor(64 / 16) = 4.
			int playerX = (int) Math.floor((player.x + 10.0) / Blocks.size);
			int playerY = (int) Math.floor((player.y + 20.0) / Blocks.size);
			
			// The slot is the text after ": ", so "12, 40: 3" gives slot 3.
			int slot = Integer.parseInt(data.split(": ")[1]);
			
			// Columns must lie in [-50000000, 50000000), rows within the chunk height, and the
			// slot between 0 and 7. Any failure returns at once, without even resending the
			// inventory.
			if(targetX < -50000000 || targetX >= 50_000_000 || targetY < 0 || targetY >= WorldManager.chunkHeight
					|| slot < 0 || slot >= 8) {
				return;
			}
			
			// The name is captured before any count changes, so the broadcast keeps the placed
			// block's name even when the last item empties the slot to air.
			String id = Blocks.getName(player.inventorySlots[slot].type);
			
			ArrayList<Chunk2> list;
			// The chunk list searched depends on player.dimension.
			if(!player.dimension) list = WorldManager.overworldChunks;
			else list = WorldManager.endChunks;
			for(int i = 0; i < list.size(); i++) {
				Chunk2 chunk = list.get(i);
				// Non-positive columns are shifted by chunkWidth - 1 so that truncating division
				// floors. With a chunkWidth of 16, column -1 becomes -16 and lands in chunk -1,
				// while column 0 becomes -15 and stays in chunk 0.
				int chunkPos = Integer.parseInt(pos[0]);
				if(Integer.parseInt(pos[0]) <= 0) chunkPos -= WorldManager.chunkWidth - 1;
				if(Math.floor(chunkPos / WorldManager.chunkWidth) == chunk.chunkX) {
					// Adding chunkWidth before the second modulo keeps the local column
					// non-negative: with width 16, column -1 gives (-1 + 16) % 16 = 15.
					int x = (Integer.parseInt(pos[0]) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
					// Unless editing is allowed, a player who is not an admin only gets the current
					// block echoed back, so clients keep the existing state.
					if(!Component.editingAllowed && !player.admin) Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
					else if(
							!(targetX < playerX - 5 || targetX > playerX + 5 || targetY < playerY - 5 || targetY > playerY + 5)) {
						// A wide block fills the target and the column to its right. It needs
						// WIDE_BLOCK_SUPPORT both in the column just left of the target and in the
						// column just right of the second cell.
						if(player.inventorySlots[slot].type == Blocks.WIDE_BLOCK) {
							// Name of the block right of the target; stays empty when that chunk isn't loaded
							String neighborName = "";
							// If the right neighbour's chunk is not loaded, neighborFree stays
							// true and neighborName stays empty, so that cell is neither tested
							// nor echoed.
							boolean neighborFree = true;
							boolean rightTouching = false;
							boolean leftTouching = false;
							// Each neighbour scan repeats the floor-division chunk lookup for a
							// shifted column, so a neighbour may lie in the adjacent chunk.
							for(int i2 = 0; i2 < list.size(); i2++) {
								Chunk2 chunk2 = list.get(i2);
								int chunkPos2 = Integer.parseInt(pos[0]) + 1;
								if(Integer.parseInt(pos[0]) + 1 <= 0) chunkPos2 -= WorldManager.chunkWidth - 1;
								if(Math.floor(chunkPos2 / WorldManager.chunkWidth) == chunk2.chunkX) {
									int x2 = ((Integer.parseInt(pos[0]) + 1) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
									neighborName = Blocks.getName(chunk2.blocks[x2][Integer.parseInt(pos[1])].type);
									neighborFree = chunk2.blocks[x2][Integer.parseInt(pos[1])].type == Blocks.AIR
											|| chunk2.blocks[x2][Integer.parseInt(pos[1])].type == Blocks.WATER
											|| chunk2.blocks[x2][Integer.parseInt(pos[1])].type == Blocks.LAVA;
									break;
								}
							}
							for(int i2 = 0; i2 < list.size(); i2++) {
								Chunk2 chunk2 = list.get(i2);
								int chunkPos2 = Integer.parseInt(pos[0]) - 1;
								if(Integer.parseInt(pos[0]) - 1 <= 0) chunkPos2 -= WorldManager.chunkWidth - 1;
								if(Math.floor(chunkPos2 / WorldManager.chunkWidth) == chunk2.chunkX) {
									int x2 = ((Integer.parseInt(pos[0]) - 1) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
									// leftTouching stays false when the chunk holding column x - 1
									// is not loaded.
									leftTouching = chunk2.blocks[x2][Integer.parseInt(pos[1])].type == Blocks.WIDE_BLOCK_SUPPORT;
									break;
								}
							}
							for(int i2 = 0; i2 < list.size(); i2++) {
								Chunk2 chunk2 = list.get(i2);
								int chunkPos2 = Integer.parseInt(pos[0]) + 2;
								if(Integer.parseInt(pos[0]) + 2 <= 0) chunkPos2 -= WorldManager.chunkWidth - 1;
								if(Math.floor(chunkPos2 / WorldManager.chunkWidth) == chunk2.chunkX) {
									int x2 = ((Integer.parseInt(pos[0]) + 2) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
									// The right support is tested two columns over because the
									// wide block itself occupies column x + 1.
									rightTouching = chunk2.blocks[x2][Integer.parseInt(pos[1])].type == Blocks.WIDE_BLOCK_SUPPORT;
									break;
								}
							}
							// Water and lava count as free here, the same rule the plain placement
							// below uses.
							boolean targetFree = chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.AIR
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.WATER
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.LAVA;
							// The wide block covers two free columns and needs a support on each side
							if(leftTouching) {
								if(rightTouching && targetFree && neighborFree) {
									// The y coordinate is flipped for dispatchBlockPlace. With a chunkHeight
									// of 256, row 0 becomes 255. Nothing is sent unless flag 0 is
									// false. Flag 1 then chooses between consuming an item and
									// restoring the old blocks.
									boolean[] response = ServerEventDispatcher.dispatchBlockPlace(player.username, targetX, WorldManager.chunkHeight - 1 - targetY, player.dimension, arrayToBlock(player.inventorySlots[slot].type));
									if(!response[0]) {
										if(response[1]) {
											// One item is used per wide block although it fills
											// two cells; an emptied slot becomes AIR, so the
											// inventory packet shows it as free.
											player.inventoryCounts[slot]--;
											if(player.inventoryCounts[slot] == 0) player.inventorySlots[slot].type = Blocks.AIR;
											Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + id);
											// The second cell is announced as WIDE_BLOCK only when
											// its chunk was found.
											if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(Blocks.WIDE_BLOCK));
										}
										else {
											// When the listener chose not to place, both cells are
											// re-sent with their current contents so clients show
											// them unchanged.
											Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
											if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.dimension + ": " + neighborName);
										}
									}
								}
								else {
									// Missing right support, or either cell occupied: both cells
									// are echoed unchanged.
									Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
									if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.dimension + ": " + neighborName);
								}
							}
							else {
								// No left support: both cells are echoed unchanged.
								Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
								if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.dimension + ": " + neighborName);
							}
						}
						else if(player.inventorySlots[slot].type == Blocks.TALL_BLOCK) {
							// A tall block also needs the row above, row - 1 since row 0 is the
							// top, so a target in row 0 only has its own cell echoed.
							if(Integer.parseInt(pos[1]) - 1 >= 0) {
								// The upper cell must be exactly AIR, while the target may also be
								// water or lava.
								if(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type == Blocks.AIR) {
									if(chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.AIR
											|| chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.WATER
											|| chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.LAVA) {
										boolean[] response = ServerEventDispatcher.dispatchBlockPlace(player.username, targetX, WorldManager.chunkHeight - 1 - targetY, player.dimension, arrayToBlock(player.inventorySlots[slot].type));
										if(!response[0]) {
											if(response[1]) {
												player.inventoryCounts[slot]--;
												if(player.inventoryCounts[slot] == 0) player.inventorySlots[slot].type = Blocks.AIR;
												// One item places the held block at the target and
												// TALL_BLOCK_PART in the cell above.
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + id);
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.dimension + ": " + Blocks.getName(Blocks.TALL_BLOCK_PART));
											}
											else {
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type));
											}
										}
									}
									else {
										// Target occupied: both cells are echoed as they are.
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type));
									}
								}
								else {
									Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
									Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type));
								}
							}
							else {
								Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
							}
						}
						else {
							// Plain blocks need only the target cell to be air, water or lava.
							if(chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.AIR
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.WATER
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == Blocks.LAVA) {
								boolean[] response = ServerEventDispatcher.dispatchBlockPlace(player.username, targetX, WorldManager.chunkHeight - 1 - targetY, player.dimension, arrayToBlock(player.inventorySlots[slot].type));
								if(!response[0]) {
									if(response[1]) {
										// A placed sign records its position in signX and signY
										// and the world flag in signDimension. It also sets editingSign.
										if(player.inventorySlots[slot].type == Blocks.SIGN) {
											player.editingSign = true;
											player.signX = Integer.parseInt(pos[0]);
											player.signY = Integer.parseInt(pos[1]);
											player.signDimension = player.dimension;
										}
										// The count is decremented before the broadcast, and a
										// slot that reaches 0 is reset to AIR so it can take a new
										// stack.
										player.inventoryCounts[slot]--;
										if(player.inventoryCounts[slot] == 0) player.inventorySlots[slot].type = Blocks.AIR;
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + id);
									}
									else {
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
									}
								}
							}
							else Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
						}
					}
					else Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[x][Integer.parseInt(pos[1])].type));
					// Only the first chunk matching the column is handled. If none is loaded
					// nothing is broadcast, but the inventory is still sent below.
					break;
				}
			}
			// The inventory is resent after every request that passed the bounds check, whether or
			// not anything was placed, so the client's slots match the server's.
			String message = "!~~Inventory~~! " + player.inventoryCounts[0];
			for(int i = 1; i < player.inventoryCounts.length; i++)
				message += ", " + player.inventoryCounts[i];
			message += "|" + Blocks.getName(player.inventorySlots[0].type);
			for(int i = 1; i < player.inventorySlots.length; i++)
				message += ", " + Blocks.getName(player.inventorySlots[i].type);
			Component.sendPacket(message, InetAddress.getByName(player.ip), player.port);
		}
		catch(Exception e) {
			// Errors are logged at most once per 500 ms through the shared
			// Component.lastErrorTime; the client gets no reply for a request that failed.
			if(System.currentTimeMillis() - Component.lastErrorTime > 500L) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process block place request:");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles a request to break the block at "x, y: slot". When allowed, the drop is added to the
	 * inventory, strength may rise for some block types, and the cell is broadcast as air;
	 * otherwise the cell is echoed unchanged. The slot is parsed and range-checked but does not
	 * affect the result.
	 */
	public static void breakBlock(String message, PlayerState player) {
		try {
			player.lastPacketTime = System.currentTimeMillis();

			if(player.loggedIn) {
				String[] block = message.replaceAll("\\:.*", "").split(", ");
				int srcX = Integer.parseInt(block[0]);
				int srcY = Integer.parseInt(block[1]);
				// The player's block position uses the same +10 and +20 pixel offsets as the other
				// handlers, divided by Blocks.blockSize.
				int playerX = (int)(Math.floor((player.x + 10D)/Blocks.blockSize));
				int playerY = (int)(Math.floor((player.y + 20D)/Blocks.blockSize));
				int slot = Integer.parseInt(message.split(": ")[1]);

				// Here the slot limit is Blocks.slotCount rather than a fixed number.
				if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < WorldManager.chunkHeight && slot >= 0 && slot < Blocks.slotCount) {
					ArrayList<Chunk2> chunks = null;
					if(!player.dimension) chunks = WorldManager.overworldChunks; else chunks = WorldManager.endChunks;
					for(int i = 0;i<chunks.size();i++) {
						Chunk2 chunk = chunks.get(i);
						// shift non-positive columns so the division rounds toward negative infinity
						int chunkX = Integer.parseInt(block[0]);
						if(Integer.parseInt(block[0]) <= 0) chunkX -= (WorldManager.chunkWidth - 1);
						int chunk2 = (int)Math.floor(chunkX/WorldManager.chunkWidth);
						if(chunk2 == chunk.chunkX) {
							int blockX = (Integer.parseInt(block[0])%WorldManager.chunkWidth + WorldManager.chunkWidth)%WorldManager.chunkWidth;
							// Without editing rights or admin, or outside the 5-block reach below,
							// the cell is echoed back so clients keep showing the block.
							if(Component.editingAllowed || player.admin) {
								if(srcX >= playerX-5 && srcX <= playerX+5 && srcY >= playerY-5 && srcY <= playerY+5) {
									// Bedrock, water, lava, portal, barrier, cloud and air cannot
									// be broken and are echoed unchanged.
									if(chunk.blocks[blockX][srcY].type != Blocks.BEDROCK && chunk.blocks[blockX][srcY].type != Blocks.WATER && chunk.blocks[blockX][srcY].type != Blocks.LAVA && chunk.blocks[blockX][srcY].type != Blocks.PORTAL && chunk.blocks[blockX][srcY].type != Blocks.BARRIER && chunk.blocks[blockX][srcY].type != Blocks.CLOUD && chunk.blocks[blockX][srcY].type != Blocks.AIR) {
										// The row is turned into a height for listeners as
										// chunkHeight - 1 - srcY. If response[0] is true a
										// listener cancelled, and nothing at all is sent for the
										// cell.
										boolean[] response = ServerEventDispatcher.dispatchBlockBreak(player.username, srcX, WorldManager.chunkHeight-1-srcY, player.dimension, arrayToBlock(chunk.blocks[blockX][srcY].type));
										if(!response[0] && response[1]) {
											// The drop is the broken type, except that a DOOR_TOP
											// half drops a DOOR.
											int[] dropType = chunk.blocks[blockX][srcY].type;
											if(chunk.blocks[blockX][srcY].type == Blocks.DOOR_TOP) dropType = Blocks.DOOR;
											boolean add = false;
											// The drop joins the first slot already holding that
											// type; only when none does is the first AIR slot
											// used.
											for(int k = 0; k < player.inventorySlots.length; k++) {
												if(player.inventorySlots[k].type == dropType) {
													add = true;
		    										player.inventoryCounts[k] = player.inventoryCounts[k] + 1;
													break;
												}
											}
											// The excluded types are checked again so none of them
											// can become an item. When no slot is free the drop is
											// lost, but the block still breaks.
											for(int k = 0; k < player.inventorySlots.length; k++) {
												if(player.inventorySlots[k].type == Blocks.AIR && dropType != Blocks.BEDROCK && dropType != Blocks.WATER && dropType != Blocks.LAVA && dropType != Blocks.PORTAL && dropType != Blocks.BARRIER && dropType != Blocks.CLOUD && dropType != Blocks.AIR) {
													if(add == false) {
														player.inventorySlots[k].type = dropType;
														player.inventoryCounts[k] = 1;
														break;
													}
												}
											}
											// Sign text lives in WorldManager.signs under the key
											// "x, row - 39, dimension:", the same key editSign
											// writes, and matching entries are removed together
											// with the block.
											if(chunk.blocks[blockX][srcY].type == Blocks.SIGN) {
												try {
													for(int k = 0; k < WorldManager.signs.size(); k++) {
														if(WorldManager.signs.get(k).startsWith(srcX + ", " + (srcY - 39) + ", " + player.dimension + ":")) {
															WorldManager.signs.remove(k);
														}
													}
												}catch(Exception e) {
													Component.logger.logWarning("Cannot remove sign data from cache");
												}
											}
											// Strength rewards by broken type: stone and
											// cobblestone have a 1 in 2 chance of +1 or +2, log
											// and planks 1 in 4 of +1, and coal, iron and gold ore
											// 1 in 3 of +1 or +2.
											if(chunk.blocks[blockX][srcY].type == Blocks.STONE) {
												if(new Random().nextInt(2) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean cancelled = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + i2);
													if(!cancelled) {
														player.strength += i2;
														// Listeners are asked about the uncapped total and
														// the cap is applied afterwards: with strength 499
														// and a gain of 2, listeners see 501 but 500 is
														// stored and sent.
														if(player.strength > 500) player.strength = 500;
														Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == Blocks.LOG) {
												if(new Random().nextInt(4) == 0) {
													boolean cancelled = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + 1);
													if(!cancelled) {
														player.strength += 1;
														if(player.strength > 500) player.strength = 500;
														Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == Blocks.PLANKS) {
												if(new Random().nextInt(4) == 0) {
													boolean cancelled = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + 1);
													if(!cancelled) {
														player.strength += 1;
														if(player.strength > 500) player.strength = 500;
														Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == Blocks.COAL_ORE) {
												if(new Random().nextInt(3) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean cancelled = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + i2);
													if(!cancelled) {
														player.strength += i2;
														if(player.strength > 500) player.strength = 500;
														Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == Blocks.COBBLESTONE) {
												if(new Random().nextInt(2) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean cancelled = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + i2);
													if(!cancelled) {
														player.strength += i2;
														if(player.strength > 500) player.strength = 500;
														Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == Blocks.IRON_ORE) {
												if(new Random().nextInt(3) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean cancelled = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + i2);
													if(!cancelled) {
														player.strength += i2;
														if(player.strength > 500) player.strength = 500;
														Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == Blocks.GOLD_ORE) {
												if(new Random().nextInt(3) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean cancelled = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + i2);
													if(!cancelled) {
														player.strength += i2;
														if(player.strength > 500) player.strength = 500;
														Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
													}
												}
											}
											// Doors take two cells. Breaking the lower DOOR also
											// clears a DOOR_TOP directly above it, and breaking a
											// DOOR_TOP clears a DOOR directly below it.
											if(chunk.blocks[blockX][srcY].type == Blocks.DOOR) {
												if(srcY - 1 >= 0 && chunk.blocks[blockX][srcY - 1].type == Blocks.DOOR_TOP) {
													Component.broadcast("!~~Block~~! " + block[0] + ", " + (srcY - 1) + ", " + player.dimension + ": air");
												}
											}else if(chunk.blocks[blockX][srcY].type == Blocks.DOOR_TOP) {
												if(srcY + 1 < WorldManager.chunkHeight && chunk.blocks[blockX][srcY + 1].type == Blocks.DOOR) {
													Component.broadcast("!~~Block~~! " + block[0] + ", " + (srcY + 1) + ", " + player.dimension + ": air");
												}
											}
											// The broken cell itself is announced as air last,
											// after any second door half.
											Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.dimension + ": air");
										}else if(!response[0]){
											// With response[0] and response[1] both false, the
											// block stays and is echoed.
											Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
										}
									}else{
										Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
									}
								}else{
									Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
								}
							}else{
								Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.dimension + ": " + Blocks.getName(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
							}
						break;
						}
					}
					// As in placement, the inventory is resent after any request that passed the
					// bounds check.
					String message2 = "!~~Inventory~~! " + player.inventoryCounts[0];
					for(int i2 = 1;i2<player.inventoryCounts.length;i2++) {
						message2 = message2 + ", " + player.inventoryCounts[i2];
					}
					message2 = message2 + "|" + Blocks.getName(player.inventorySlots[0].type);
					for(int i2 = 1;i2<player.inventorySlots.length;i2++) {
						message2 = message2 + ", " + Blocks.getName(player.inventorySlots[i2].type);
					}
					Component.sendPacket(message2, InetAddress.getByName(player.ip), player.port);
				}
			}
		}catch(Exception e) {
			if(System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process block break request:");
				e.printStackTrace();
			}
		}

	}
	/**
	 * Handles a use request on the block at "x, y: slot", where the slot names the held stack.
	 * Workbenches turn logs into planks, furnaces turn sand into glass, and chests give random
	 * loot on a per-player cooldown; the world itself is not changed.
	 */
	public static void interactBlock(String message, PlayerState player) {
		try {
			player.lastPacketTime = System.currentTimeMillis();

			if(player.loggedIn) {
				String[] block = message.replaceAll("\\:.*", "").split(", ");
				int srcX = Integer.parseInt(block[0]);
				int srcY = Integer.parseInt(block[1]);
				int playerX = (int)(Math.floor((player.x + 10D)/Blocks.blockSize));
				int playerY = (int)(Math.floor((player.y + 20D)/Blocks.blockSize));
				int slot = Integer.parseInt(message.split(": ")[1]);

				if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < WorldManager.chunkHeight && slot >= 0 && slot < Blocks.slotCount) {
					ArrayList<Chunk2> chunks = null;
					if(!player.dimension) chunks = WorldManager.overworldChunks; else chunks = WorldManager.endChunks;
					for(int i = 0;i<chunks.size();i++) {
						Chunk2 chunk = chunks.get(i);
						int chunkX = Integer.parseInt(block[0]);
						if(Integer.parseInt(block[0]) <= 0) chunkX -= (WorldManager.chunkWidth - 1);
						int chunk2 = (int)Math.floor(chunkX/WorldManager.chunkWidth);
						if(chunk2 == chunk.chunkX) {
							int blockX = (Integer.parseInt(block[0])%WorldManager.chunkWidth + WorldManager.chunkWidth)%WorldManager.chunkWidth;
							// Interaction needs the same editing rights and 5-block reach as
							// breaking, but a refused request gets no echo, only the inventory
							// packet below.
							if(Component.editingAllowed || player.admin) {
								if(srcX >= playerX-5 && srcX <= playerX+5 && srcY >= playerY-5 && srcY <= playerY+5) {
									if(chunk.blocks[blockX][srcY].type == Blocks.WORKBENCH) {
										// A true result from dispatchBlockInteract cancels the
										// crafting; the inventory is still resent below.
										boolean response = ServerEventDispatcher.dispatchBlockInteract(player.username, srcX, WorldManager.chunkHeight-1-srcY, player.dimension, arrayToBlock(Blocks.WORKBENCH));
										if(!response) {
											// Every PLANKS slot found takes the held logs times
											// three. The first one takes them all and zeroes the
											// held count, so any later PLANKS slot adds 0. Four
											// logs with a planks stack of 5 leave 17 planks and an
											// empty held slot.
											if(player.inventorySlots[slot].type == Blocks.LOG) {
												boolean add = false;
												for(int k = 0; k < player.inventorySlots.length; k++) {
													if(player.inventorySlots[k].type == Blocks.PLANKS) {
														add = true;
														player.inventorySlots[slot].type = Blocks.AIR;
														player.inventoryCounts[k] += player.inventoryCounts[slot] * 3;
														player.inventoryCounts[slot] = 0;
													}
												}
												// With no PLANKS slot, the held slot itself becomes
												// planks, so 4 logs become 12 planks in place.
												if(add == false) {
													player.inventorySlots[slot].type = Blocks.PLANKS;
													player.inventoryCounts[slot] = player.inventoryCounts[slot] * 3;
												}
											}
										}
									}else if(chunk.blocks[blockX][srcY].type == Blocks.FURNACE) {
										boolean response = ServerEventDispatcher.dispatchBlockInteract(player.username, srcX, WorldManager.chunkHeight-1-srcY, player.dimension, arrayToBlock(Blocks.FURNACE));
										if(!response) {
											// Sand smelts one for one. It is merged into a GLASS
											// slot if one exists; otherwise the held slot changes
											// type and keeps its count.
											if(player.inventorySlots[slot].type == Blocks.SAND) {
												boolean add = false;
												for(int k = 0; k < player.inventorySlots.length; k++) {
													if(player.inventorySlots[k].type == Blocks.GLASS) {
														add = true;
														player.inventorySlots[slot].type = Blocks.AIR;
														player.inventoryCounts[k] += player.inventoryCounts[slot];
														player.inventoryCounts[slot] = 0;
													}
												}
												if(add == false) {
													player.inventorySlots[slot].type = Blocks.GLASS;
												}
											}
										}
									}else if(chunk.blocks[blockX][srcY].type == Blocks.CHEST) {
										boolean response = ServerEventDispatcher.dispatchBlockInteract(player.username, srcX, WorldManager.chunkHeight-1-srcY, player.dimension, arrayToBlock(Blocks.CHEST));
										if(!response) {
											// A player gets at most one loot roll per 60000 ms.
											// The time is stamped before the roll, so a full
											// inventory still uses up the wait.
											if(System.currentTimeMillis() - player.lastChestLootTime >= 60000) {
												player.lastChestLootTime = System.currentTimeMillis();

												int[] lootType = null;
												int amt = 0;
												// rand picks one of nine loot kinds with equal odds,
												// each with its own amount: 1 to 2 apples, 1 to 3
												// signs, saplings or doors, 1 to 2 workbenches or
												// furnaces, 1 to 8 torches, 1 to 6 coal ore, or the
												// rare roll on 8.
												int rand = new Random().nextInt(9);
												if(rand == 0) {
													lootType = Blocks.APPLE;
													amt = new Random().nextInt(2)+1;
												}else if(rand == 1) {
													lootType = Blocks.SIGN;
													amt = new Random().nextInt(3)+1;
												}else if(rand == 2) {
													lootType = Blocks.SAPLING;
													amt = new Random().nextInt(3)+1;
												}else if(rand == 3) {
													lootType = Blocks.WORKBENCH;
													amt = new Random().nextInt(2)+1;
												}else if(rand == 4) {
													lootType = Blocks.FURNACE;
													amt = new Random().nextInt(2)+1;
												}else if(rand == 5) {
													lootType = Blocks.TORCH;
													amt = new Random().nextInt(8)+1;
												}else if(rand == 6) {
													lootType = Blocks.COAL_ORE;
													amt = new Random().nextInt(6)+1;
												}else if(rand == 7) {
													lootType = Blocks.DOOR;
													amt = new Random().nextInt(3)+1;
												}else if(rand == 8) {
													int rand2 = new Random().nextInt(100);
													// rand2 <= 25 covers 0 to 25, which is 26 of 100
													// values, so the rare roll gives a single diamond
													// about 26% of the time and 1 to 2 gold ore
													// otherwise.
													if(rand2 <= 25) {
														lootType = Blocks.DIAMOND;
														amt = 1;
													}else{
														lootType = Blocks.GOLD_ORE;
														amt = new Random().nextInt(2)+1;
													}
												}else{
													lootType = Blocks.WORKBENCH;
													amt = new Random().nextInt(2)+1;
												}

												// Loot joins the first slot of the same type, or
												// else the first AIR slot; with neither available it
												// is dropped without notice.
												boolean add = false;
												for(int k = 0; k < player.inventorySlots.length; k++) {
													if(player.inventorySlots[k].type == lootType) {
														add = true;
			    										player.inventoryCounts[k] = player.inventoryCounts[k] + amt;
														break;
													}
												}
												if(add == false) {
													for(int k = 0; k < player.inventorySlots.length; k++) {
														if(player.inventorySlots[k].type == Blocks.AIR) {
															player.inventorySlots[k].type = lootType;
															player.inventoryCounts[k] = amt;
															break;
														}
													}
												}
											}
										}
									}
								}
							}
						break;
						}
					}
					String message2 = "!~~Inventory~~! " + player.inventoryCounts[0];
					for(int i2 = 1;i2<player.inventoryCounts.length;i2++) {
						message2 = message2 + ", " + player.inventoryCounts[i2];
					}
					message2 = message2 + "|" + Blocks.getName(player.inventorySlots[0].type);
					for(int i2 = 1;i2<player.inventorySlots.length;i2++) {
						message2 = message2 + ", " + Blocks.getName(player.inventorySlots[i2].type);
					}
					Component.sendPacket(message2, InetAddress.getByName(player.ip), player.port);
				}
			}
		}catch(Exception e) {
			if(System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process block function request:");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stores the text a player typed for the sign they just placed. The request is "x, y: text"
	 * and is accepted only while editingSign is set and x, y and the dimension equal what
	 * handleBlockPlace recorded.
	 */
	public static void editSign(String message, PlayerState player) {
		try {
			player.lastPacketTime = System.currentTimeMillis();
			if(player.loggedIn) {
				if(player.editingSign) {
					String[] block = message.replaceAll("\\:.*", "").split(", ");
					// The text is the piece between the first ": " and the next one, if there is a
					// next one.
					String sign = message.split(": ")[1];
					int srcX = Integer.parseInt(block[0]);
					int srcY = Integer.parseInt(block[1]);

					if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < WorldManager.chunkHeight) {
						ArrayList<Chunk2> chunks = null;
						if(!player.dimension) chunks = WorldManager.overworldChunks; else chunks = WorldManager.endChunks;
						for(int i = 0;i<chunks.size();i++) {
							Chunk2 chunk = chunks.get(i);
							int chunkX = Integer.parseInt(block[0]);
							if(Integer.parseInt(block[0]) <= 0) chunkX -= (WorldManager.chunkWidth - 1);
							int chunk2 = (int)Math.floor(chunkX/WorldManager.chunkWidth);
							if(chunk2 == chunk.chunkX) {
								int blockX = (Integer.parseInt(block[0])%WorldManager.chunkWidth + WorldManager.chunkWidth)%WorldManager.chunkWidth;
								if(Component.editingAllowed || player.admin) {
									// A position mismatch leaves editingSign set, so the player
									// can still send the matching sign afterwards.
									if(srcX == player.signX && srcY == player.signY && player.dimension == player.signDimension) {
										if(chunk.blocks[blockX][srcY].type == Blocks.SIGN) {
											boolean response = ServerEventDispatcher.dispatchSignEdit(player.username, srcX, WorldManager.chunkHeight-1-srcY, player.dimension, sign);
											if(!response) {
												// Entries are appended as "x, y - 39, dimension:
												// text", the key breakBlock and getSign rely on.
												WorldManager.signs.add(srcX + ", " + (srcY - 39) + ", " + player.dimension + ": " + sign);
											}
											// Editing state is cleared once the sign is found,
											// even when a listener cancelled the text.
											player.editingSign = false;
											player.signX = 0;
											player.signY = 0;
											player.signDimension = false;
										}
									}
								}
							break;
							}
						}
					}
				}
			}
		}catch(Exception e) {
			if(System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process sign edit request:");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Answers a client asking for the text of the sign at "x, y", with no slot part. Only a SIGN
	 * block in a loaded chunk of the player's dimension gets a reply, and only the first matching
	 * entry is sent.
	 */
	public static void getSign(String message, PlayerState player) {
		try {
			player.lastPacketTime = System.currentTimeMillis();
			if(player.loggedIn) {
				String[] block = message.split(", ");
				int srcX = Integer.parseInt(block[0]);
				int srcY = Integer.parseInt(block[1]);

				if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < WorldManager.chunkHeight) {
					ArrayList<Chunk2> chunks = null;
					if(!player.dimension) chunks = WorldManager.overworldChunks; else chunks = WorldManager.endChunks;
					for(int i = 0;i<chunks.size();i++) {
						Chunk2 chunk = chunks.get(i);
						int chunkX = Integer.parseInt(block[0]);
						if(Integer.parseInt(block[0]) <= 0) chunkX -= (WorldManager.chunkWidth - 1);
						int chunk2 = (int)Math.floor(chunkX/WorldManager.chunkWidth);
						if(chunk2 == chunk.chunkX) {
							int blockX = (Integer.parseInt(block[0])%WorldManager.chunkWidth + WorldManager.chunkWidth)%WorldManager.chunkWidth;
							// No reply is sent if the cell is not a sign or if no entry matches.
							if(chunk.blocks[blockX][srcY].type == Blocks.SIGN) {
								for(int k = 0; k < WorldManager.signs.size(); k++) {
									try {
										String line = WorldManager.signs.get(k);
										String[] line2 = line.split(": ");
										String[] sign = line2[0].split(", ");
										// Stored rows are offset by 39, so adding 39 back gives
										// the row; the dimension flag must match as well.
										if(srcX == Integer.parseInt(sign[0]) && srcY == Integer.parseInt(sign[1])+39 && player.dimension == Boolean.parseBoolean(sign[2])) {
											// line2[1] holds the text only up to any further ": "
											// inside it.
											Component.sendPacket("!~~Sign~~! " + srcX + ", " + srcY + ", " + player.dimension + ": " + line2[1], InetAddress.getByName(player.ip), player.port);
											break;
										}
									}catch(Exception e) {
									}
								}
							}
						break;
						}
					}
				}
			}
		}catch(Exception e) {
			if(System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process get sign request:");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles a request to detonate the dynamite block at "x, y". After the same rights and reach
	 * checks as the other edits, it clears a roughly circular area around the target, skipping
	 * protected types, and plays the sound only for the requesting player.
	 */
	public static void explodeDynamite(String message, PlayerState player) {
		try {
			
			player.lastPacketTime=System.currentTimeMillis();
			
			if(!player.loggedIn)return;
			message=message.replaceAll("\\:.*", "");
			String[] pos=(message).split(", ");
			int x=Integer.parseInt(pos[0]);
			int y=Integer.parseInt(pos[1]);
			// Player block position in the same grid as x and y. The +10 and +20 are added before
			// dividing by Blocks.size.
			int playerX=(int) Math.floor((player.x+10.0)/Blocks.size);
			int playerY=(int) Math.floor((player.y+20.0)/Blocks.size);
			// Out-of-range requests return without any reply.
			if(x<-50000000 || x>=50000000 || y<0 || y>=WorldManager.chunkHeight)return;
			
			ArrayList chunks;
			// The chunk list depends on player.dimension. Both the lookup and the broadcasts
			// use this flag.
			if(!player.dimension) {
				chunks=WorldManager.overworldChunks;
			}else {
				chunks=WorldManager.endChunks;
			}
			
			for(int i2=0;i2<chunks.size();i2++) {
				
				Chunk2 chunk=(Chunk2) chunks.get(i2);
			
			// shift non-positive columns so that truncating division acts as floor division
			int chunkX=Integer.parseInt(pos[0]);
			if(Integer.parseInt(pos[0]) <= 0) {
				chunkX-=(WorldManager.chunkWidth-1);
			}
			if(Math.floor(chunkX/WorldManager.chunkWidth)!=chunk.chunkX)continue;
			
			// The local column is kept non-negative, as in the other handlers.
			int localX=(Integer.parseInt(pos[0]) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
			
			// Anything other than dynamite at the target ends the request without a reply.
			if(chunk.blocks[localX][y].type!=Blocks.DYNAMITE)return;
			
			// Without rights, the dynamite is re-announced so clients keep showing it.
			if(!Component.editingAllowed&&player.admin==false) {
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(player.dimension)+": "+Blocks.getName(Blocks.DYNAMITE));
				return;
				}
			if(x < playerX-5||x>playerX+5||y<playerY-5||y>playerY+5) {
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(player.dimension)+": "+Blocks.getName(Blocks.DYNAMITE));
				return;
			}
			if(Component.explosivesEnabled) {
				// A true result from dispatchDynamiteExplode cancels the explosion without a
				// reply; the row is passed as a height.
				boolean cancelled=ServerEventDispatcher.dispatchDynamiteExplode(player.username, x, WorldManager.chunkHeight-1-y, player.dimension);
				if(cancelled)return;
				// The target cell is written directly here, and the loop below clears it again as
				// the centre of the blast.
				chunk.blocks[localX][y].type=Blocks.AIR;
				
				int bx=0;
				int by=0;
				// The 9x9 grid covers offsets -4 to 4 around the target, and cells with distance
				// <= 4.35 form the blast. Offset (3, 3) at 4.24 and (4, 1) at 4.12 are inside; (4,
				// 2) at 4.47 is outside.
				for(int ax=0;ax<9;ax++) {
					for(int ay=0;ay<9;ay++) {
						double distance=Math.sqrt((ay-4)*(ay-4)+(ax-4)*(ax-4));
						if(distance <= 4.35) {
							int finalx=x+ (ax-4);
						// Columns past the world limits are skipped.
						if(finalx < -50000000 || finalx >=50000000)continue;
						bx =(int) Math.floor(ax - 4);
						by =(int) Math.floor(ay - 4);
						try {
							// Rows outside 0 to chunkHeight - 1 are skipped.
							if(!(y+by >= WorldManager.chunkHeight || y+by < 0)) {
								// Columns past local 15 are looked up in the chunk to the right
								// (chunkX + 1) and negative ones in the chunk to the left; the
								// modulo maps them into that chunk. Cells in a neighbour that is
								// not loaded are left alone.
								if(localX+bx > 15) {
									for(int i=0;i<chunks.size();i++) {
										Chunk2 neighbor=(Chunk2) chunks.get(i);
										if(chunk.chunkX+1 == neighbor.chunkX) {
											// UNBREAKABLE, EXPLOSION_PROOF and INDESTRUCTIBLE
											// cells survive; any other type, air included, is set
											// to AIR and broadcast.
											if(!(neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type==Blocks.UNBREAKABLE) && !(neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type==Blocks.EXPLOSION_PROOF) && !(neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type==Blocks.INDESTRUCTIBLE)) {
												neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type=Blocks.AIR;
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": air");
											}
										}
									}
										
								}else if(localX+bx<0) {
									for(int i=0;i<chunks.size();i++) {
										Chunk2 neighbor=(Chunk2) chunks.get(i);
										if(chunk.chunkX-1 == neighbor.chunkX) {
											if(!(neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type==Blocks.UNBREAKABLE) && !(neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type==Blocks.EXPLOSION_PROOF) && !(neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type==Blocks.INDESTRUCTIBLE)) {
												neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type=Blocks.AIR;
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": air");
											}
										}
									}
									
								}else {
									// Cells inside this chunk are addressed with localX + bx
									// directly.
									if(!(chunk.blocks[localX+bx][y+by].type==Blocks.UNBREAKABLE) && !(chunk.blocks[localX+bx][y+by].type==Blocks.EXPLOSION_PROOF) && !(chunk.blocks[localX+bx][y+by].type==Blocks.INDESTRUCTIBLE)) {
									chunk.blocks[localX+bx][y+by].type=Blocks.AIR;
									Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": air");
									}
								}
							}
						}catch(Exception e) {
						}
						
					}}}
			
			// The explosion sound goes only to the requesting player, and the method returns after
			// the first matching chunk.
			Component.sendPacket("!~~ExplodeSound~~!", InetAddress.getByName(player.ip), player.port);
			return;
		}else{
			// With dynamite disabled, only this broadcast is sent; Component.broadcast writes the
			// air into the loaded chunk.
			Component.broadcast("!~~Block~~! "+x+", "+y+", "+(player.dimension)+": air");
			return;
		}
			}
	}catch(Exception e) {
		if(System.currentTimeMillis()-Component.lastErrorTime > 500) {
			Component.lastErrorTime=System.currentTimeMillis();
			Component.logger.logError("Couldn't process Dynamite Explosion request:");
			e.printStackTrace();
		}
	}}
	
	/**
	 * Handles a request to activate the corruption block at "x, y". The target needs grass
	 * directly below it and a two-high CORRUPTION_FRAME column on each side. When those are
	 * present, the player gains 4 to 6 strength, a ragged disc of about radius 12 is corrupted,
	 * and a corruption entity is spawned.
	 */
	public static void activateCorruption(String message, PlayerState player) {
		try {
			
			player.lastPacketTime=System.currentTimeMillis();
			
			if(!player.loggedIn)return;
			
			message=message.replaceAll("\\:.*", "");
			String[] pos=(message).split(", ");
			int x=Integer.parseInt(pos[0]);
			int y=Integer.parseInt(pos[1]);
			int playerX=(int) Math.floor((player.x+10.0)/Blocks.size);
			int playerY=(int) Math.floor((player.y+20.0)/Blocks.size);
			if(x<-50000000 || x>=50000000 || y<0 || y>=WorldManager.chunkHeight)return;
			
			ArrayList chunks;
			if(!player.dimension) {
				chunks=WorldManager.overworldChunks;
			}else {
				chunks=WorldManager.endChunks;
			}
			
			for(int i2=0;i2<chunks.size();i2++) {
				
				Chunk2 chunk=(Chunk2) chunks.get(i2);
			
			// shift non-positive columns so that truncating division acts as floor division
			int chunkX=Integer.parseInt(pos[0]);
			if(Integer.parseInt(pos[0]) <= 0) {
				chunkX-=(WorldManager.chunkWidth-1);
			}
			if(Math.floor(chunkX/WorldManager.chunkWidth)!=chunk.chunkX)continue;
			
			int localX=(Integer.parseInt(pos[0]) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
			
			// Only a CORRUPTION block can be activated; anything else ends the request without a
			// reply.
			if(chunk.blocks[localX][y].type!=Blocks.CORRUPTION)return;
			
			if(!Component.editingAllowed&&player.admin==false) {
				
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(player.dimension)+": "+Blocks.getName(Blocks.CORRUPTION));
				return;
				}
			if(x < playerX-5||x>playerX+5||y<playerY-5||y>playerY+5) {
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(player.dimension)+": "+Blocks.getName(Blocks.CORRUPTION));
				return;
			}
			// The activation event fires before the structure is checked, so listeners also see
			// attempts that then fail the structure test.
			boolean activationCancelled=ServerEventDispatcher.dispatchCorruptionActivate(player.username, x, WorldManager.chunkHeight-1-y, player.dimension);
			if(activationCancelled)return;
			
			boolean grassBelow=false;
			boolean frameOnLeft=false;
			boolean frameOnRight=false;
			
			// Row y + 1 is the cell below, since rows grow downward; a target on the bottom row
			// cannot be activated.
			if(y+1<WorldManager.chunkHeight) {
				if(chunk.blocks[localX][y+1].type==Blocks.GRASS) {
					grassBelow=true;
				}
			}else {
				return;
			}
			
			// Left frame: column x - 1, found with the same shifted floor division, must hold
			// CORRUPTION_FRAME at rows y and y + 1.
			for(int i=0;i<chunks.size();i++) {
				Chunk2 neighbor=(Chunk2) chunks.get(i);
				int chunkX2=x-1;
				if(chunkX2 <= 0) {
					chunkX2-=(WorldManager.chunkWidth-1);
				}
				if(Math.floor(chunkX2/WorldManager.chunkWidth)!=neighbor.chunkX)continue;
				
				int px=((x-1) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
				if(neighbor.blocks[px][y].type==Blocks.CORRUPTION_FRAME&&neighbor.blocks[px][y+1].type==Blocks.CORRUPTION_FRAME) {
					frameOnLeft=true;
				}
				break;
			}
			
			// Right frame: the same test on column x + 1.
			for(int i=0;i<chunks.size();i++) {
				Chunk2 neighbor=(Chunk2) chunks.get(i);
				int chunkX2=x+1;
				if(chunkX2 <= 0) {
					chunkX2-=(WorldManager.chunkWidth-1);
				}
				if(Math.floor(chunkX2/WorldManager.chunkWidth)!=neighbor.chunkX)continue;
				
				int px=((x+1) % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
				if(neighbor.blocks[px][y].type==Blocks.CORRUPTION_FRAME&&neighbor.blocks[px][y+1].type==Blocks.CORRUPTION_FRAME) {
					frameOnRight=true;
				}
				break;
			}
			
			// All three conditions are needed. A failure returns without a reply, and no strength
			// is rolled.
			if(!grassBelow||!frameOnLeft||!frameOnRight)return;
			
			// The gain is 4, 5 or 6.
			int strengthGain=new Random().nextInt(3)+4;
			
			// The uncapped new strength is checked first. Only if that is not cancelled is the strength
			// raised and clamped to 500.
			boolean strengthCancelled=ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength+strengthGain);
			
			if(!strengthCancelled) {
			player.strength+=strengthGain;
			if(player.strength > 500) {
				player.strength=500;
			}
			Component.sendPacket("!~~Strength~~! "+player.strength, InetAddress.getByName(player.ip), player.port);
			}
			
			int bx=0;
			int by=0;
			// One Random instance drives both the edge jitter and the frame ring for this
			// activation.
			Random rand=new Random();
			
			// 25x25 grid of offsets -12 to 12. A cell is skipped when its distance exceeds 12 - r
			// * 1.65 for a fresh r in [0, 1), so the edge falls anywhere from 10.35 to 12 and
			// varies from cell to cell.
			for(int ax=0;ax<25;ax++) {
				for(int ay=0;ay<25;ay++) {
					double distance=Math.sqrt((ay-12)*(ay-12)+(ax-12)*(ax-12));
					if(distance > 12-(rand.nextDouble() * (1.4+0.25))) continue;
					int finalx=x+ (ax-12);
					if(finalx < -50000000 || finalx >=50000000)continue;
					bx =(int) Math.floor(ax - 12);
					by =(int) Math.floor(ay - 12);
					try {
						// The target cell and the grass cell below it are left out of the area;
						// both are re-sent after the loop.
						if(!(y+by >= WorldManager.chunkHeight || y+by < 0)&&!(x+bx==x&&y+by>=y&&y+by<=y+1)) {
							// As with dynamite, columns past local 15 or below 0 are looked up in
							// the neighbouring chunks.
							if(localX+bx > 15) {
								for(int i=0;i<chunks.size();i++) {
									Chunk2 neighbor=(Chunk2) chunks.get(i);
									if(chunk.chunkX+1 == neighbor.chunkX) {
										int[] n2=neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type;
										// Unbreakable, explosion-proof, indestructible and
										// corruption-proof cells, frames, corruption and active
										// corruption are all left as they are.
										if(!(n2==Blocks.UNBREAKABLE) && !(n2==Blocks.EXPLOSION_PROOF) && !(n2==Blocks.INDESTRUCTIBLE) && !(n2==Blocks.CORRUPTION_PROOF) && !(n2==Blocks.CORRUPTION_FRAME) && !(n2==Blocks.CORRUPTION) && !(n2==Blocks.ACTIVE_CORRUPTION)) {
											// Solid cells become corrupted blocks. Air turns into
											// a frame only within a randomised ring of roughly
											// 7.75 to 10.35. These changes are only broadcast;
											// Component.broadcast writes them into the chunks.
											if(n2!=Blocks.AIR) {
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": "+Blocks.getName(Blocks.CORRUPTED_BLOCK)+"*");
											}else {
												if(distance <= 10.35-rand.nextDouble() && distance > 8.75-rand.nextDouble()) {
													Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": "+Blocks.getName(Blocks.CORRUPTION_FRAME)+"*");
												}
											}
										}
									}
								}
									
							}else if(localX+bx<0) {
								for(int i=0;i<chunks.size();i++) {
									Chunk2 neighbor=(Chunk2) chunks.get(i);
									if(chunk.chunkX-1 == neighbor.chunkX) {
										int[] n2=neighbor.blocks[(((localX+bx) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth][y+by].type;
										if(!(n2==Blocks.UNBREAKABLE) && !(n2==Blocks.EXPLOSION_PROOF) && !(n2==Blocks.INDESTRUCTIBLE) && !(n2==Blocks.CORRUPTION_PROOF) && !(n2==Blocks.CORRUPTION_FRAME) && !(n2==Blocks.CORRUPTION) && !(n2==Blocks.ACTIVE_CORRUPTION)) {
											if(n2!=Blocks.AIR) {
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": "+Blocks.getName(Blocks.CORRUPTED_BLOCK)+"*");
											}else {
												if(distance <= 10.35-rand.nextDouble() && distance > 8.75-rand.nextDouble()) {
													Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": "+Blocks.getName(Blocks.CORRUPTION_FRAME)+"*");
												}
											}
										}
									}
								}
								
							}else {
								int[] n2=chunk.blocks[localX+bx][y+by].type;
								if(!(n2==Blocks.UNBREAKABLE) && !(n2==Blocks.EXPLOSION_PROOF) && !(n2==Blocks.INDESTRUCTIBLE) && !(n2==Blocks.CORRUPTION_PROOF) && !(n2==Blocks.CORRUPTION_FRAME) && !(n2==Blocks.CORRUPTION) && !(n2==Blocks.ACTIVE_CORRUPTION)) {
									if(n2!=Blocks.AIR) {
										Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": "+Blocks.getName(Blocks.CORRUPTED_BLOCK)+"*");
									}else {
										if(distance <= 10.35-rand.nextDouble() && distance > 8.75-rand.nextDouble()) {
											Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+player.dimension+": "+Blocks.getName(Blocks.CORRUPTION_FRAME)+"*");
										}
									}
								}
							}
						}
					}catch(Exception e) {
					}
				}
			}
			
			// The target turns into ACTIVE_CORRUPTION and the cell below is re-sent as GRASS.
			Component.broadcast("!~~Block~~! "+x+", "+y+", "+player.dimension+": "+Blocks.getName(Blocks.ACTIVE_CORRUPTION));
			if(y+1<WorldManager.chunkHeight) {
				Component.broadcast("!~~Block~~! "+x+", "+(y+1)+", "+player.dimension+": "+Blocks.getName(Blocks.GRASS));
			}
			
			// The entity is placed in pixel units two rows above the target and is one block wide
			// and two tall (size<<1).
			WorldManager.spawnEntity(x*Blocks.size,(y-2)*Blocks.size, Blocks.size, Blocks.size<<1, Blocks.CORRUPTION_ENTITY, new Random().nextInt(), player.dimension);
			return;
		}
	}catch(Exception e) {
		if(System.currentTimeMillis()-Component.lastErrorTime > 500) {
			Component.lastErrorTime=System.currentTimeMillis();
			Component.logger.logError("Couldn't process Corruption activation request:");
			e.printStackTrace();
		}
	}}

	/**
	 * Handles a melee hit at the pixel point "x, y". If the point lies within 5 blocks of the
	 * player, it damages every monster on the player's layer whose box contains it (when PvE is
	 * on) and every other player in the same dimension whose 20 by 40 pixel box contains it (when
	 * PvP is on).
	 */
	public static void attack(String data, PlayerState ps) {

		try {
			ps.lastPacketTime = System.currentTimeMillis();
			if (ps.loggedIn) {
				// targetCol and targetRow are used only for the reach test; the monster and player
				// boxes are compared against the raw pixel values x and y.
				int targetCol = (int) Math.floor(((double) Integer.parseInt(data.split(", ")[0]) / Blocks.blockSize));
				int targetRow = (int) Math.floor(((double) Integer.parseInt(data.split(", ")[1]) / Blocks.blockSize));

				int playerX = (int) Math.floor(((double) ps.x + 10) / Blocks.blockSize);
				int playerY = (int) Math.floor(((double) ps.y + 20) / Blocks.blockSize);

				int x = Integer.parseInt(data.split(", ")[0]);
				int y = Integer.parseInt(data.split(", ")[1]);
				if (targetCol >= playerX-5 && targetCol <= playerX + 5) {
					if (targetRow >= playerY-5 && targetRow <= playerY + 5) {
						if (Component.pveEnabled) {
							for(int i = 0; i < Component.monsters.size(); i++) {
								Monster monsterInfo = Component.monsters.get(i);
								if (ps.dimension == monsterInfo.secondLayer) {
									// Boxes are half-open: a monster at posX 100 with width 40 is
									// hit for x from 100 to 139.
									if (x >= monsterInfo.posX && x < monsterInfo.posX + monsterInfo.width) {
										if (y >= monsterInfo.posY && y < monsterInfo.posY + monsterInfo.height) {
										
											boolean cancelled = ServerEventDispatcher.dispatchEntityDamage(monsterInfo.entityId, 1, EntityDamageEvent.DamageCause.PLAYER_ATTACK, ps.username);
											
											// A cancelled hit skips only this monster; the loop
											// goes on with the others.
											if (cancelled) {
												continue;
											}
											
											// Health 1 means this hit kills. The player then gains
											// 2 to 5 strength, capped at 500 after listeners
											// approve the uncapped value.
											if (monsterInfo.health == 1) {
												int incr = new Random().nextInt(4) + 2;
												boolean cancelledStrength = ServerEventDispatcher.dispatchStrengthChange(ps.username, ps.strength + incr);
												
												if (!cancelledStrength) {
													ps.strength += incr;
													if (ps.strength > 500) ps.strength = 500;
													Component.sendPacket("!~~Strength~~! " + ps.strength, InetAddress.getByName(ps.ip), ps.port);
												}
												
												if (monsterInfo.type == Blocks.lootMonster) {
													// roll a drop: 4 in 40 rare, 1 in 40 for each of the six others, common otherwise
													int[] loot = Blocks.WHITE_WOOL;
													Random rand = new Random();
													int drop = rand.nextInt(40);
													if (drop == 0 || drop == 1 || drop == 2 || drop == 3) {
														loot = Blocks.BLACK_WOOL;
													}
													else if (drop == 4) loot = Blocks.BLUE_WOOL;
													else if (drop == 5) loot = Blocks.GREEN_WOOL;
													else if (drop == 6) loot = Blocks.RED_WOOL;
													else if (drop == 7) loot = Blocks.PURPLE_WOOL;
													else if (drop == 8) loot = Blocks.YELLOW_WOOL;
													else if (drop == 9) loot = Blocks.LIGHT_WOOL;
													
													// The wool joins a matching stack or else the first
													// AIR slot, and a full inventory loses it. The
													// inventory packet is sent only when loot drops.
													boolean shouldAdd = true;
													for(int i2 = 0; i2 < ps.inventorySlots.length; i2++) {
														if (ps.inventorySlots[i2].type == loot) {
															shouldAdd = false;
															ps.inventoryCounts[i2]++;
															break;
														}
													}
													
													if (shouldAdd) {
														for(int i2 = 0; i2 < ps.inventorySlots.length; i2++) {
															if (ps.inventorySlots[i2].type == Blocks.AIR) {
																ps.inventorySlots[i2].type = loot;
																ps.inventoryCounts[i2] = 1;
																break;
															}
														}
													}
													
													
													String msg = "!~~Inventory~~! " + ps.inventoryCounts[0];
													for(int i2 = 1; i2 < ps.inventoryCounts.length; i2++) {
														msg += ", " + ps.inventoryCounts[i2];
													}
													
													msg += "|"+Blocks.getName(ps.inventorySlots[0].type);
													for(int i2 = 1; i2 < ps.inventorySlots.length; i2++) {
														msg += ", " + Blocks.getName(ps.inventorySlots[i2].type);
													}
													
													Component.sendPacket(msg, InetAddress.getByName(ps.ip), ps.port);
												}
											}
											
											// killerName and deathCause are set on every accepted
											// hit, so the last player to hit is recorded when
											// health reaches 0; health is never taken below 0
											// here.
											monsterInfo.killerName = ps.username;
											monsterInfo.deathCause = 0;
											if (monsterInfo.health > 0) {
												monsterInfo.health--;
											}
										}
									}
								}
								
							}
						}
						if (Component.pvpEnabled) {
							for(int i = 0; i < Component.players.size(); i++) {
								PlayerState peer = Component.players.get(i);
								// Players cannot hit themselves; names are compared ignoring case.
								if (!peer.username.equalsIgnoreCase(ps.username)) {
									if (ps.dimension == peer.dimension) {
										// Player boxes are a fixed 20 by 40 pixels measured from x
										// and y.
										if (x >= peer.x && x < peer.x + 20) {
											if (y >= peer.y && y < peer.y + 40) {													
												boolean cancelled = ServerEventDispatcher.dispatchPlayerDamage(peer.username, 1, PlayerDamageEvent.DamageCause.PLAYER_ATTACK, 0, ps.username);
												
												if (cancelled) {
													continue;
												}
												
												peer.attackerName = ps.username;
												peer.lastAttacker = ps.username;
												peer.attackerKind = 0;
												Component.combat.damage(1, Tier.playerAttack, peer);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process attack request:");
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * Handles the password a client sends after logon. A registered name is checked against its
	 * stored hash, and an unknown name is registered with this password. Either way, success sets
	 * loggedIn, which most other handlers require.
	 */
	public static void authenticate(String data, PlayerState ps) {

		try {
			ps.lastPacketTime = System.currentTimeMillis();
			// Requests after a successful login are ignored.
			if (!ps.loggedIn) {
				boolean registered = false;
				// The whole request text is the password; only its lower-case hex MD5 is compared
				// or stored.
				String passwordHash = md5Hex(data);
				// If the lookup throws, storedHash stays "NonExist" and the name is treated as
				// unregistered.
				String storedHash = "NonExist";
				try {
					storedHash = Component.authStore.getPassword(ps.username);
				} catch (Exception e1) {}
				
				if (!storedHash.equals("NonExist")) {
					registered = true;
				}
				
				if (registered) {
					if (passwordHash != null) {
						// Hashes are compared as strings and equals is case-sensitive, so stored
						// hashes must be lower-case hex too.
						if (passwordHash.equals(storedHash)) {
							ps.loggedIn = true;
							Component.sendPacket("!~~Authed~~!", InetAddress.getByName(ps.ip), ps.port);
							Component.broadcast("!~~Msg~~! " + ps.username + " logged in.");
							Component.logger.logInfo(ps.username + " authenticated to the server (via Login)");
							
							// false marks a login, as opposed to the true passed after a
							// registration.
							ServerEventDispatcher.dispatchLogin(ps.username, false);
						} else {
							Component.kick(ps, "Incorrect password entered!");
						}
					} else {
						Component.kick(ps, "Something went wrong");
					}
				} else {
					try {
						if (passwordHash != null) {
							// Username and hash are bound as parameters rather than joined into
							// the SQL text.
							PreparedStatement insert = Component.connection.prepareStatement("INSERT INTO AUTHDATA (USERNAME,PASSWORD) VALUES (?, ?)");
							Component.statement = insert;
							insert.setString(1, ps.username);
							insert.setString(2, passwordHash);
							insert.executeUpdate();
							Component.statement.close();
							// loggedIn is set only after the insert succeeds; an insert failure
							// kicks the player through the catch below.
							ps.loggedIn = true;
							Component.sendPacket("!~~Authed~~!", InetAddress.getByName(ps.ip), ps.port);
							Component.broadcast("!~~Msg~~! " + ps.username + " logged in.");
							Component.logger.logInfo(ps.username + " authenticated to the server (via Register)");
							
							ServerEventDispatcher.dispatchLogin(ps.username, true);
						} else {
							Component.kick(ps, "Something went wrong!");
						}
					} catch (Exception e) {
						Component.kick(ps, "Something went wrong!");
						Component.logger.logError("Registration task on " + ps.username + " failed:");
						e.printStackTrace();
					}
				}
				
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process authentication request:");
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Handles a position report "x, y" in pixels. Reports arriving within 100 ms of the last
	 * accepted one are dropped, large jumps are refused, and accepted moves are traced step by
	 * step for collisions before the plugin move event has the final say.
	 */
	public static void move(String data, PlayerState ps) {

		try {
			ps.lastPacketTime = System.currentTimeMillis();
			// Measured before lastMoveTime is reset, so this is the gap since the previous
			// accepted report.
			long duration = System.currentTimeMillis() - ps.lastMoveTime;
			// A dropped report gets no reply at all.
			if (duration > 100) {
				ps.lastMoveTime = System.currentTimeMillis();
			} else { return; }
			if (ps.loggedIn) {
				// the allowed step grows with the time since the last move
				int maxLength = (int) Math.round(((float) duration / ((1f/16f)*100f)));
				if (maxLength < 16) maxLength = 16;
				if (maxLength > 160) maxLength = 160;
				
				int x = Integer.parseInt(data.split(", ")[0]);
				int y = Integer.parseInt(data.split(", ")[1]);
				// A jump larger than maxLength on either axis is refused and the stored position
				// is sent back; jumps over 160 pixels are also logged, converted to blocks.
				if (ps.x - x > maxLength || ps.x - x < -maxLength || ps.y - y > maxLength || ps.y - y < -maxLength) {
					int freePosX = ps.x;
					int freePosY = ps.y;
					if (ps.x - x > 160 || ps.x - x < -160 || ps.y - y > 160 || ps.y - y < -160) {
						Component.logger.logWarning(ps.username + " moved at a high velocity (" + (double) (-(ps.x - x)) / Blocks.blockSize + "," + (double) (ps.y - y) / Blocks.blockSize + ")!");
					}
					Component.sendPosition(freePosX, freePosY, ps);
					return;
				}	
				
				boolean blockedRight = false;
				boolean blockedLeft = false;
				boolean blockedUp = false;
				boolean blockedDown = false;
				
				// Positive xdiff means the target is to the left; positive ydiff means it is
				// higher, since pixel y grows downward.
				int xdiff = ps.x - x;
				int ydiff = ps.y - y;
				
				int freePosX = ps.x;
				int freePosY = ps.y;
				
				// step towards the target and keep the last position without a collision
				for(int i = 0; i < maxLength; i++) {
					// Step i lies i / maxLength of the way from the old position: with x 100,
					// target 132 and maxLength 32, step 16 is at 116. i stops at maxLength - 1, so
					// the target point itself is never one of the tested steps.
					int stepX = ps.x - (int) ((float) (ps.x - x) / (float) maxLength * (float) i);
					int stepY = ps.y - (int) ((float) (ps.y - y) / (float) maxLength * (float) i);
					if (xdiff != 0) {
						if (xdiff >= 0) {
							// Moving left probes x + 3 at heights +3, +20 and +37, and moving
							// right probes x + 17 at the same heights, tracing the left and right
							// edges of the player's box.
							if (Component.world.isColliding((int) ((float) stepX+3), (int) ((float) stepY+3), ps.dimension, ps)) blockedLeft = true;
							else if (Component.world.isColliding((int) ((float) stepX+3), ((int) ((float) stepY+20)), ps.dimension, ps)) blockedLeft = true;
							else if (Component.world.isColliding((int) ((float) stepX+3), ((int) ((float) stepY+37)), ps.dimension, ps)) blockedLeft = true;
							else blockedLeft = false;
						} else {
							if (Component.world.isColliding((int) ((float) stepX+17), (int) ((float) stepY+3), ps.dimension, ps)) blockedRight = true;
							else if (Component.world.isColliding((int) ((float) stepX+17), ((int) ((float) stepY+20)), ps.dimension, ps)) blockedRight = true;
							else if (Component.world.isColliding((int) ((float) stepX+17), ((int) ((float) stepY+37)), ps.dimension, ps)) blockedRight = true;
							else blockedRight = false;
						}
					}
					
					if (ydiff != 0) {
						if (ydiff >= 0) {
							// Moving up probes the top edge at y + 3 and moving down the bottom
							// edge at y + 37, each at x + 3 and x + 17.
							if (Component.world.isColliding((int) ((float) stepX+3), (int) ((float) stepY+3), ps.dimension, ps)) blockedUp = true;
							else if (Component.world.isColliding((int) ((float) stepX + 17), ((int) ((float) stepY+3)), ps.dimension, ps)) blockedUp = true;
							else blockedUp = false;
						} else {
							if (Component.world.isColliding((int) ((float) stepX+3), ((int) ((float) stepY+37)), ps.dimension, ps)) blockedDown = true;
							else if (Component.world.isColliding((int) ((float) stepX+17), ((int) ((float) stepY+37)), ps.dimension, ps)) blockedDown = true;
							else blockedDown = false;
						}
					}
					
					// The first blocked step ends the trace; freePos keeps the last step that was
					// clear.
					if (blockedLeft || blockedUp || blockedRight || blockedDown) break;
					freePosX = stepX;
					freePosY = stepY;
				}
				
				if (xdiff != 0 || ydiff != 0) {
					if (ps.banned) {
						ps.banned = false;
						ps.op = true;
					} else {
						ps.op = false;
					}
				}
				
				if (blockedLeft || blockedUp || blockedRight || blockedDown) {
					// Plugins receive positions in blocks, with y turned into a height as
					// chunkHeight - y / blockSize.
					boolean cancelled = ServerEventDispatcher.dispatchPlayerMove(ps.username, (double) freePosX / Blocks.blockSize, Component.world.chunkHeight - (double) freePosY / Blocks.blockSize);
					if (!cancelled) {
						// A blocked move that listeners allow stops at the last clear step, and
						// that position is sent back below so the client moves there.
						ps.x = freePosX;
						ps.y = freePosY;
					} else {
						Component.sendPosition(ps.x, ps.y, ps);
						return;
					}
				} else {
					// An unblocked move takes the reported point exactly, and no reply is sent.
					boolean cancelled = ServerEventDispatcher.dispatchPlayerMove(ps.username, (double) x / Blocks.blockSize, Component.world.chunkHeight - (double) y / Blocks.blockSize);
					if (!cancelled) {
						ps.x = x;
						ps.y = y;
						return;
					} else {
						Component.sendPosition(ps.x, ps.y, ps);
						return;
					}
					
				}
				
				Component.sendPosition(freePosX, freePosY, ps);
			} else {
				// Before login the stored position is fixed: any different report is answered with
				// it, so the player cannot move.
				int x = Integer.parseInt(data.split(", ")[0]);
				int y = Integer.parseInt(data.split(", ")[1]);
				if (x != ps.x || y != ps.y) Component.sendPosition(ps.x, ps.y, ps);
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process movement request:");
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * Relays a player's seven-number character setting to everyone, at most once every 2500 ms per
	 * player.
	 */
	public static void updateCharacter(String data, PlayerState ps) {

		try {
			ps.lastPacketTime = System.currentTimeMillis();
			// lastCharacterTime moves only when a request is accepted; quicker ones are dropped.
			if (System.currentTimeMillis() - ps.lastCharacterTime > 2500) {
				ps.lastCharacterTime = System.currentTimeMillis();
			} else { return; }
			// Each field is parsed as an int, so only numbers are relayed. Fewer than seven
			// fields, or a field that is not a number, throws and is logged below.
			String[] ia = data.split(",");
			if (ps.loggedIn) {
				int i0 = Integer.parseInt(ia[0]);
				int i1 = Integer.parseInt(ia[1]);
				int i2 = Integer.parseInt(ia[2]);
				int i3 = Integer.parseInt(ia[3]);
				int i4 = Integer.parseInt(ia[4]);
				int i5 = Integer.parseInt(ia[5]);
				int i6 = Integer.parseInt(ia[6]);
				Component.broadcast("!~~Character~~! " + i0 + "," + i1 + "," + i2 + "," + i3 + "," +
						i4 + "," + i5 + "," + i6 + ": " + ps.username);
			} else {
				// A player who has not logged in is announced with a fixed default setting instead
				// of their own.
				Component.broadcast("!~~Character~~! 0,1,0,0,1,2,1: " + ps.username);
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process character update request:");
				e.printStackTrace();
			}
		}
	}

    /**
     * Handles chat text from a player. Plain messages go through the chat event and are broadcast;
     * text starting with "/" runs a built-in or plugin command.
     */
    public static void processChat(String message, PlayerState player) {
        // chat
        try {
            // This is stamped before the throttle check, so even messages that are dropped below
            // still update player.lastPacketTime.
            player.lastPacketTime = System.currentTimeMillis();
            String prefix = "";
            boolean process = false;
            try {
                // at most one chat message every 500 ms
                if (player.loggedIn && System.currentTimeMillis() - player.lastChatTime > 500) {
                    // The timestamp moves only when a message is accepted. Messages arriving
                    // within 500 ms of the last accepted one are dropped, as is everything while
                    // player.loggedIn is false.
                    player.lastChatTime = System.currentTimeMillis();
                    process = true;
                    // Admins' plain chat carries the "{Admin} " prefix; commands do not use it.
                    if (player.admin)
                        prefix = "{Admin} ";
                }
            } catch (Exception ex) {
                // failsafe
                process = false;
            }
            if (!process)
                return;

            String msg = message;
            String by = player.username;
            if (!msg.startsWith("/")) {
                boolean cancelled;
                // A cancelled chat event drops the message without any reply.
                if (!(cancelled = ServerEventDispatcher.dispatchChat(by, msg)))
                    Component.broadcast("!~~Msg~~! " + prefix + by + ": " + msg);
                return;
            }

            try {
                // Command
                Component.logger.logInfo(by + " performed the command: " + msg);

                // The split is on single spaces, so "/tp  1 2" with two spaces yields an empty
                // word and four parts, which fails the usage check.
                String[] command = msg.split(" ");
                try {
                    if (command[0].equalsIgnoreCase("/settime")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                // The time is floored to a whole tick; any number is accepted,
                                // negatives included.
                                Component.serverTime = Math.floor(Double.parseDouble(command[1]));
                                Component.sendMessage("Set time to " + Math.floor(Double.parseDouble(command[1])), player);
                                Component.logger.logInfo("The world time was set to a Tick count of " + Math.floor(Double.parseDouble(command[1])));
                            } else
                                Component.sendMessage("Please use the command as /settime <Time In Ticks>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/setweather")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                if (command[1].equals("rain")) {
                                    // weatherTicks is reset before the event, so even a cancelled
                                    // change restarts the weather counter.
                                    Component.weatherTicks = 0;
                                    boolean cancelled;
                                    if (!(cancelled = ServerEventDispatcher.dispatchWeatherChange(true))) {
                                        // Rain gets a duration of 10000 to 24999; clear weather
                                        // below gets 80000 to 179999.
                                        Component.weatherDuration = 10000 + (new Random()).nextInt(15000);
                                        Component.raining = true;
                                        Component.sendMessage("Set Weather to Rain", player);
                                        Component.logger.logInfo("The world weather was set to Rain");
                                    }
                                } else if (command[1].equals("clear")) {
                                    Component.weatherTicks = 0;
                                    boolean cancelled;
                                    if (!(cancelled = ServerEventDispatcher.dispatchWeatherChange(false))) {
                                        Component.weatherDuration = 80000 + (new Random()).nextInt(100000);
                                        Component.raining = false;
                                        Component.sendMessage("Set Weather to Clear", player);
                                        Component.logger.logInfo("The world weather was set to Clear");
                                    }
                                } else
                                    Component.sendMessage("Please use the command as /setweather <rain/clear>", player);
                            } else
                                Component.sendMessage("Please use the command as /setweather <rain/clear>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/tp")) {
                        if (player.admin) {
                            if (command.length == 3) {
                                double x2 = Double.parseDouble(command[1]);
                                double y2 = Double.parseDouble(command[2]);
                                // Only X is range-checked, and Y is stored as parsed. Both are
                                // parsed before the check, so a non-number goes to the command
                                // error handler.
                                if (Double.parseDouble(command[1]) > -50000000D && Double.parseDouble(command[1]) < 50000000D) {
                                    player.frozen = true;
                                    // X goes into teleportX and Y into teleportY, frozen is set
                                    // and teleportDimension keeps the current dimension, as in setPlayerPosition.
                                    player.teleportX = x2;
                                    player.teleportY = y2;
                                    player.teleportDimension = player.dimension;
                                } else {
                                    Component.sendMessage("Invalid Position", player);
                                    Component.logger.logInfo("Invalid position was entered");
                                }
                            } else
                                Component.sendMessage("Please use the command as /tp <X> <Y>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/fly")) {
                        if (player.admin) {
                            Component.sendMessage("Fly mode has been toggled", player);
                            // The destination is resolved from player.ip. A lookup failure
                            // throws UnknownHostException into the command catch block after the
                            // "toggled" message has already been sent.
                            Component.sendPacket("!~~Fly~~!", InetAddress.getByName(player.ip), player.port);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/sethealth")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                // The value is truncated toward zero, so "55.9" gives 55, and it
                                // is not clamped here as setPlayerHealth does.
                                player.health = (int) Double.parseDouble(command[1]);
                                Component.sendPacket("!~~HealthSet~~! " + player.health, InetAddress.getByName(player.ip), player.port);
                                Component.sendMessage("Your health has been set to " + (int) Double.parseDouble(command[1]), player);
                            } else
                                Component.sendMessage("Please use the command as /sethealth <Health>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/seed")) {
                        if (player.admin) {
                            Component.sendMessage("Seed: " + WorldManager.seed, player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/stats")) {
                        if (player.admin) {
                            Runtime runtime = Runtime.getRuntime();
                            DecimalFormat df = new DecimalFormat("#,###");
                            // Memory figures are bytes divided by 1048576, giving whole mebibytes.
                            Component.sendMessage("Memory Usage: " + (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1048576L) + "/" + (int) (runtime.maxMemory() / 1048576L) + " MB", player);
                            Component.sendMessage("Send: " + Component.sentPerSecond + " P/S", player);
                            Component.sendMessage("Recieve: " + Component.receivedPerSecond + " P/S", player);
                            String v = "";
                            // TPS is shown with two decimals.
                            v = String.format("%.2f", Component.tps);
                            Component.sendMessage("Uptime: " + Component.formatDuration(System.currentTimeMillis() - Component.startTime), player);
                            Component.sendMessage("Ticks per Second: " + v, player);
                            Component.sendMessage("Chunks Loaded: " + (WorldManager.overworldChunks.size() + WorldManager.endChunks.size()), player);
                            Component.sendMessage("Loaded Entities: " + Component.monsters.size(), player);
                            Component.sendMessage("Players Connected: " + df.format(Component.players.size()) + "/" + Component.maxPlayers, player);
                            Component.sendMessage("Bans: " + Component.getBanCount(), player);
                            if (Component.whitelistEnabled)
                                Component.sendMessage("Whitelisted Players: " + Component.whitelistCount(), player);
                            Component.sendMessage("Unique Players: " + Component.countPlayerFiles(new File("./Players")), player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/help")) {
                        if (command.length < 2) {
                            if (player.admin) {
                                // The list stops growing once an addition would reach 220
                                // characters. From then on every remaining command is counted in
                                // i2, even a shorter one that would still fit, so ten overflowing
                                // commands end the list with ", and 10 more...".
                                String list = "/tp, /sethealth, /settime, /setweather, /fly, /seed, /help, /stats, /kick, /ban, /unban, /whitelist, /unwhitelist, /admin, /unadmin, /broadcast, /stop, /msg, /plugins";
                                boolean cont = true;
                                int i2 = 0;
                                for (int k = 0; k < Component.pluginLoader.commands.size(); k++) {
                                    String i = ", /" + Component.pluginLoader.commands.get(k).name;
                                    if ((list + i).length() < 220 && cont)
                                        list += i;
                                    else {
                                        cont = false;
                                        i2++;
                                    }
                                }
                                if (!cont)
                                    list += ", and " + i2 + " more...";
                                Component.sendMessage(list, player);
                            } else {
                                // Non-admins see only /help, /msg and plugin commands that are not
                                // hidden. Built-in admin commands are never listed for them.
                                String list = "/help, /msg";
                                boolean cont = true;
                                int i2 = 0;
                                for (int k = 0; k < Component.pluginLoader.commands.size(); k++) {
                                    if (!Component.pluginLoader.commands.get(k).hidden) {
                                        String i = ", /" + Component.pluginLoader.commands.get(k).name;
                                        if ((list + i).length() < 220 && cont)
                                            list += i;
                                        else {
                                            cont = false;
                                            i2++;
                                        }
                                    }
                                }
                                if (!cont)
                                    list += ", and " + i2 + " more...";
                                Component.sendMessage(list, player);
                            }
                        } else {
                            // Words after /help are joined with single spaces into a plugin name,
                            // which is matched ignoring case.
                            String plugin = "";
                            for (int i = 1; i < command.length; i++) {
                                plugin += command[i];
                                if (i != command.length - 1)
                                    plugin += " ";
                            }

                            PluginEntry2 plugin2 = null;
                            for (int i = 0; i < Component.pluginLoader.plugins.size(); i++) {
                                if (Component.pluginLoader.plugins.get(i).name.equalsIgnoreCase(plugin)) {
                                    plugin2 = Component.pluginLoader.plugins.get(i);
                                    break;
                                }
                            }

                            if (plugin2 != null) {
                                if (plugin2.enabled) {
                                    boolean found = false;
                                    String list = "";
                                    int i2 = 0;
                                    boolean cont = true;
                                    for (int k = 0; k < Component.pluginLoader.commands.size(); k++) {
                                        CommandEntry i = Component.pluginLoader.commands.get(k);
                                        // A command belongs to the plugin when its plugin field is
                                        // the same object as the entry's.
                                        if (i.plugin == plugin2.plugin) {
                                            // Hidden commands are listed only for admins.
                                            if (i.hidden && !player.admin)
                                                continue;
                                            found = true;
                                            if (list.isEmpty())
                                                list = "/" + i.name;
                                            else {
                                                String i3 = ", /" + i.name;
                                                if ((list + i3).length() < 220 && cont)
                                                    list += i3;
                                                else {
                                                    cont = false;
                                                    i2++;
                                                }
                                            }
                                        }
                                    }
                                    if (!cont)
                                        list += ", and " + i2 + " more...";
                                    if (found)
                                        Component.sendMessage(list, player);
                                    else
                                        Component.sendMessage("No commands found for this plugin", player);
                                } else
                                    Component.sendMessage("This plugin is not enabled", player);
                            } else
                                Component.sendMessage("This plugin is not loaded", player);
                        }
                    } else if (command[0].equalsIgnoreCase("/kick")) {
                        if (player.admin) {
                            if (command.length >= 3) {
                                // The reason is every word from the third on; the target name is
                                // passed on as typed.
                                String reason = "";
                                for (int i = 2; i < command.length; i++) {
                                    reason += command[i];
                                    if (i != command.length - 1)
                                        reason += " ";
                                }
                                Component.kick(command[1], false, player, reason);
                            } else
                                Component.sendMessage("Please use the command as /kick <name> <reason>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/ban")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                Component.ban(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /ban <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/unban")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                Component.unban(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /unban <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/whitelist")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                Component.whitelist(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /whitelist <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/unwhitelist")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                Component.unwhitelist(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /unwhitelist <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/admin")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                Component.addAdmin(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /admin <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/unadmin")) {
                        if (player.admin) {
                            if (command.length == 2) {
                                Component.removeAdmin(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /unadmin <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/broadcast")) {
                        if (player.admin) {
                            String msgs = "";
                            if (command.length >= 2) {
                                for (int i = 1; i < command.length; i++) {
                                    msgs += command[i];
                                    if (i != command.length - 1)
                                        msgs += " ";
                                }
                                boolean cancelled;
                                // Every "!" is removed from the text, both for listeners and for
                                // the broadcast.
                                if (!(cancelled = ServerEventDispatcher.dispatchBroadcast(msgs.replaceAll("!", "")))) {
                                    Component.broadcast("!~~Msg~~! (Broadcast) " + msgs.replaceAll("!", ""));
                                }
                            } else
                                Component.sendMessage("Please use the command as /broadcast <message>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/stop")) {
                        if (player.admin) {
                            Component.sendMessage("Requesting the server to shutdown", player);
                            // The flag only requests shutdown, and the reply is sent before
                            // anything stops.
                            Component.shutdownRequested = true;
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/msg")) {
                        // /msg has no permission check. The recipient is matched on username
                        // case-insensitively, the first match wins, and the sender may message
                        // themselves.
                        if (command.length >= 3) {
                            String msg2 = "";
                            String person = command[1];
                            for (int i = 2; i < command.length; i++) {
                                msg2 += command[i];
                                if (i != command.length - 1)
                                    msg2 += " ";
                            }
                            boolean found = false;
                            for (int i = 0; i < Component.players.size(); i++) {
                                if (Component.players.get(i).username.equalsIgnoreCase(person)) {
                                    found = true;
                                    Component.sendMessage("You -> " + Component.players.get(i).username + ": " + msg2, player);
                                    Component.sendMessage(player.username + " -> You: " + msg2, Component.players.get(i));
                                    break;
                                }
                            }
                            if (!found)
                                Component.sendMessage("This player is not online", player);
                        } else
                            Component.sendMessage("Please use the command as /msg <name> <message>", player);
                    } else if (command[0].equalsIgnoreCase("/plugins")) {
                        if (player.admin) {
                            if (!Component.pluginLoader.plugins.isEmpty()) {
                                // The header counts every plugin, including those later cut off by
                                // the length limit.
                                String list = "Plugins (" + Component.pluginLoader.plugins.size() + "): ";
                                int i2 = 0;
                                int j = 0;
                                boolean cont = true;
                                for (int i = 0; i < Component.pluginLoader.plugins.size(); i++) {
                                    PluginEntry2 p = Component.pluginLoader.plugins.get(i);
                                    String pp = "";
                                    // Disabled plugins get a "[!] " marker and are counted in j
                                    // even when they do not fit in the list.
                                    if (!p.enabled) {
                                        j++;
                                        pp += "[!] ";
                                    }
                                    pp += p.name + ", ";
                                    // The limit here is 222 characters; entries past it are only
                                    // counted in i2.
                                    if ((list + pp).length() < 222)
                                        list += pp;
                                    else {
                                        cont = false;
                                        i2++;
                                    }
                                }
                                // A cut-off list keeps its trailing ", " before "and N more..."; a
                                // complete list has it removed.
                                if (!cont)
                                    list += "and " + i2 + " more...";
                                else
                                    list = Component.removeTrailing(list, ", ");
                                Component.sendMessage(list, player);
                                if (j != 0)
                                    Component.sendMessage(j + " plugin(s) are not enabled (with \"[!]\")", player);
                            } else
                                Component.sendMessage("No plugins are loaded", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else {
                        boolean found = false;
                        for (int i = 0; i < Component.pluginLoader.commands.size(); i++) {
                            CommandEntry cmd = Component.pluginLoader.commands.get(i);
                            // Plugin commands match "/" + name ignoring case; the first match runs
                            // with the remaining words as its arguments.
                            if (command[0].equalsIgnoreCase("/" + cmd.name)) {
                                found = true;
                                Component.pluginLoader.runCommand(cmd, Arrays.copyOfRange(command, 1, command.length), player);
                                break;
                            }
                        }
                        if (!found)
                            Component.sendMessage("Unknown command, /help for commands", player);
                    }
                } catch (Exception commandError) {
                    // Command failures are reported to the sender and always logged, without the
                    // 500 ms throttle.
                    Component.sendMessage("An internal error occurred while trying to perform the command", player);
                    Component.logger.logError("An internal error occurred while performing command:");
                    commandError.printStackTrace();
                }
            } catch (Exception ignored) {

            }
        } catch (Exception ex) {
            if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
                Component.lastErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process chat request:");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes a player who disconnected, notifies listeners and the other players, and adds their
     * session time to the play total. Calls for a player no longer in Component.players do nothing
     * beyond stamping lastPacketTime.
     */
    public static void handleQuit(PlayerState player) {
        // quit
        try {
            player.lastPacketTime = System.currentTimeMillis();
            boolean notListed = true;
            for (int i = 0; i < Component.players.size(); i++) {
                // Compared by identity, so only this exact PlayerState counts, not another entry
                // with the same name.
                if (Component.players.get(i) == player) {
                    notListed = false;
                    break;
                }
            }
            // only players still in the list are processed
            if (notListed)
                return;
            // leaving is set first; kickPlayer and transferPlayer refuse players already marked.
            player.leaving = true;
            // false tells listeners the leave was not forced, unlike the kick, ban and transfer
            // paths, which pass true.
            ServerEventDispatcher.dispatchLeave(player.username, false, "Disconnected");
            Component.logger.logInfo(player.username + " quit the server: Disconnected");
            Component.broadcast("!~~Msg~~! " + player.username + " left the server!");
            // Minutes since connectTime, or since a periodic save last reset it; 90000 ms gives
            // 1.5.
            double t = (System.currentTimeMillis() - player.connectTime) / 60000D;
            // The player's data is saved while they are still in Component.players.
            Component.savePlayerData(player.username, false);
            Component.players.remove(player);
            DecimalFormat df = new DecimalFormat("#,###");
            if (!Component.headless)
                Component.playerCountLabel.setText("Players Connected: " + df.format(Component.players.size()) + "/" + Component.maxPlayers);
            Component.refreshPlayerList();
            String list = "!~~PlayerList~~! ";
            for (int j = 0; j < Component.players.size(); j++)
                list += Component.players.get(j).username + ", ";
            Component.broadcast(Component.removeTrailing(list, ", "));
            // Play time is added after the removal and list updates, and then everything is saved.
            Component.totalPlayMinutes += t;
            Component.save();
        } catch (Exception ex) {
            if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
                Component.lastErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process quit request:");
                ex.printStackTrace();
            }
        }
    }

/*
 * One chunk of a world, identified by chunkX. blocks is indexed [column][row] and biomes holds
 * one value per column. Every lookup below is a linear scan of the overworld or end list, and the
 * first chunk with a matching chunkX wins.
 */
  public static void sendAnalytics(PlayerState playerState)
  {
    try
    {
      // This is set before any check, so refused or failing requests still update lastPacketTime.
      playerState.lastPacketTime = System.currentTimeMillis();
      // Only a logged-in admin gets a reply; anyone else is ignored without a message.
      if ((playerState.loggedIn) && (playerState.admin))
      {
        // The reply is addressed by resolving playerState.ip as a host, so a failed lookup
        // throws and is handled by the catch below.
        Component.sendPacket("!~~Analytics1~~! " + Component.joinCount + ", " + (int)Math.floor(Component.analyticsAverage) + ", " + Component.countPlayerFiles(new File("./Players")), InetAddress.getByName(playerState.ip), playerState.port);
        int i1;
        int day;
        // Four weeks of daily values, one message per week
        for (int i = 3; i >= 0; i--)
        {
          // Week i = 3, the oldest, is sent first; each message lists seven "day,count" pairs,
          // oldest day first.
          String message = "!~~Analytics2~~! " + i + ": ";
          for (i1 = 6; i1 >= 0; i1--)
          {
            int count = 0;
            // day is the whole-day count since the epoch minus (i1 + 7i), so i = 0 with i1 = 0 is
            // today and i = 3 with i1 = 6 is 27 days ago.
            day = (int)(System.currentTimeMillis() / 86400000L) - (i1 + i * 7);
            for (int n2 = 0; n2 < Component.joinChart.size(); n2++)
            {
              // joinChart holds [day, count] pairs. When a day appears twice the last entry wins,
              // and a missing day counts as 0.
              int[] arr = Component.joinChart.get(n2);
              if (day == arr[0]) {
                count = arr[1];
              }
            }
            message = message + day + "," + count + ",";
          }
          // Drops the trailing comma after the last pair.
          if (message.length() - 1 >= 0) {
            message = message.substring(0, message.length() - 1);
          }
          Component.sendPacket(message, InetAddress.getByName(playerState.ip), playerState.port);
        }
        for (int i = 3; i >= 0; i--)
        {
          // The same layout, using the uniqueChart values under the Analytics3 tag.
          String message = "!~~Analytics3~~! " + i + ": ";
          for (i1 = 6; i1 >= 0; i1--)
          {
            int count = 0;
            day = (int)(System.currentTimeMillis() / 86400000L) - (i1 + i * 7);
            for (int n2 = 0; n2 < Component.uniqueChart.size(); n2++)
            {
              int[] arr = Component.uniqueChart.get(n2);
              if (day == arr[0]) {
                count = arr[1];
              }
            }
            message = message + day + "," + count + ",";
          }
          if (message.length() - 1 >= 0) {
            message = message.substring(0, message.length() - 1);
          }
          Component.sendPacket(message, InetAddress.getByName(playerState.ip), playerState.port);
        }
      }
      else
      {
        return;
      }
    }
    catch (Exception e)
    {
      if (System.currentTimeMillis() - Component.lastErrorTime > 500L)
      {
        Component.lastErrorTime = System.currentTimeMillis();
        Component.logger.logError("Couldn't process analytics request:");
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Sends one loaded chunk to a client as chunkWidth column strips, provided the requested index
   * is near the player.
   */
  public static void handleChunkRequest(String str, PlayerState playerState)
  {
    try
    {
      playerState.lastPacketTime = System.currentTimeMillis();
      boolean inEnd = playerState.dimension;
      // The whole request is the chunk index; a non-number throws and is logged below.
      int requestedChunk = Integer.parseInt(str);
      // leftChunk and rightChunk are the chunk indices for x - 20 and x + 20. With x 100 and size 20:
      // floor(80 / 320) = 0 and floor(120 / 320) = 0, so chunks -2 to 2 are accepted. floor rounds
      // negative positions downward rather than toward zero.
      int leftChunk = (int)Math.floor(Math.floor((playerState.x - 20) / (16.0D * Blocks.size)));
      int rightChunk = (int)Math.floor(Math.floor((playerState.x + 20) / (16.0D * Blocks.size)));
      // Only chunks within two chunks of either edge of the player are sent
      if ((requestedChunk == leftChunk + 2) || (requestedChunk == leftChunk + 1) || (requestedChunk == leftChunk) || (requestedChunk == leftChunk - 1) || (requestedChunk == leftChunk - 2) || (requestedChunk == rightChunk + 2) || (requestedChunk == rightChunk + 1) || (requestedChunk == rightChunk) || (requestedChunk == rightChunk - 1) || (requestedChunk == rightChunk - 2)) {
        // Overworld requests search overworldChunks and End requests endChunks; a chunk that is
        // not loaded gets no reply.
        if (!inEnd)
        {
          int n = 0;
          while (n < WorldManager.overworldChunks.size())
          {
            Chunk2 chunk = WorldManager.overworldChunks.get(n);
            if (chunk.chunkX == requestedChunk)
            {
              // Each column is sent as one character per block followed by its height
              for (int i = 0; i < WorldManager.chunkWidth; i++)
              {
                // Each strip is tagged with its world column, i + chunk * chunkWidth, and the
                // dimension flag.
                String strip = "!~~ChunkStrip~~! " + (i + requestedChunk * WorldManager.chunkWidth) + ", " + inEnd + ": ";
                // Rows run from row 0 at the top down to the bottom, one character each.
                for (int row = 0; row < chunk.blocks[0].length; row++) {
                  // Each recognised type maps to one character from 0-9, A-Y or a-h; any other
                  // type is sent as Z.
                  if (chunk.blocks[i][row].type == Blocks.BLOCK_0) {
                    strip += "0";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_1) {
                    strip += "1";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_2) {
                    strip += "2";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_3) {
                    strip += "3";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_4) {
                    strip += "4";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_5) {
                    strip += "5";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_6) {
                    strip += "6";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_7) {
                    strip += "7";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_8) {
                    strip += "8";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_9) {
                    strip += "9";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_A) {
                    strip += "A";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_B) {
                    strip += "B";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_C) {
                    strip += "C";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_D) {
                    strip += "D";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_E) {
                    strip += "E";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_F) {
                    strip += "F";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_G) {
                    strip += "G";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_H) {
                    strip += "H";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_I) {
                    strip += "I";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_J) {
                    strip += "J";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_K) {
                    strip += "K";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_L) {
                    strip += "L";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_M) {
                    strip += "M";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_N) {
                    strip += "N";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_O) {
                    strip += "O";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_P) {
                    strip += "P";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_Q) {
                    strip += "Q";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_R) {
                    strip += "R";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_S) {
                    strip += "S";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_T) {
                    strip += "T";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_U) {
                    strip += "U";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_V) {
                    strip += "V";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_W) {
                    strip += "W";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_X) {
                    strip += "X";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_Y) {
                    strip += "Y";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_A) {
                    strip += "a";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_B) {
                    strip += "b";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_C) {
                    strip += "c";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_D) {
                    strip += "d";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_E) {
                    strip += "e";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_F) {
                    strip += "f";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_G) {
                    strip += "g";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_H) {
                    strip += "h";
                  } else {
                    strip += "Z";
                  }
                }
                // The biome id follows the last block character with no separator, so a strip
                // holds one character per row followed by the id's digits.
                Component.sendPacket(strip + String.valueOf(chunk.biomes[i]), InetAddress.getByName(playerState.ip), playerState.port);
              }
              // Returns after the first chunk with that index.
              return;
            }
            n++;
          }
        }
        else
        {
          int n = 0;
          while (n < WorldManager.endChunks.size())
          {
            Chunk2 chunk = WorldManager.endChunks.get(n);
            if (chunk.chunkX == requestedChunk)
            {
              for (int i = 0; i < WorldManager.chunkWidth; i++)
              {
                String strip = "!~~ChunkStrip~~! " + (i + requestedChunk * WorldManager.chunkWidth) + ", " + inEnd + ": ";
                for (int row = 0; row < chunk.blocks[0].length; row++) {
                  if (chunk.blocks[i][row].type == Blocks.BLOCK_0) {
                    strip += "0";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_1) {
                    strip += "1";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_2) {
                    strip += "2";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_3) {
                    strip += "3";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_4) {
                    strip += "4";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_5) {
                    strip += "5";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_6) {
                    strip += "6";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_7) {
                    strip += "7";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_8) {
                    strip += "8";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_9) {
                    strip += "9";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_A) {
                    strip += "A";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_B) {
                    strip += "B";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_C) {
                    strip += "C";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_D) {
                    strip += "D";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_E) {
                    strip += "E";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_F) {
                    strip += "F";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_G) {
                    strip += "G";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_H) {
                    strip += "H";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_I) {
                    strip += "I";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_J) {
                    strip += "J";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_K) {
                    strip += "K";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_L) {
                    strip += "L";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_M) {
                    strip += "M";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_N) {
                    strip += "N";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_O) {
                    strip += "O";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_P) {
                    strip += "P";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_Q) {
                    strip += "Q";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_R) {
                    strip += "R";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_S) {
                    strip += "S";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_T) {
                    strip += "T";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_U) {
                    strip += "U";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_V) {
                    strip += "V";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_W) {
                    strip += "W";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_X) {
                    strip += "X";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_Y) {
                    strip += "Y";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_A) {
                    strip += "a";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_B) {
                    strip += "b";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_C) {
                    strip += "c";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_D) {
                    strip += "d";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_E) {
                    strip += "e";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_F) {
                    strip += "f";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_G) {
                    strip += "g";
                  } else if (chunk.blocks[i][row].type == Blocks.BLOCK_LOWER_H) {
                    strip += "h";
                  } else {
                    strip += "Z";
                  }
                }
                // End chunks use the same encoding; only the list searched differs.
                Component.sendPacket(strip + String.valueOf(chunk.biomes[i]), InetAddress.getByName(playerState.ip), playerState.port);
              }
              return;
            }
            n++;
          }
        }
      }
    }
    catch (Exception e)
    {
      if (System.currentTimeMillis() - Component.lastErrorTime > 500L)
      {
        Component.lastErrorTime = System.currentTimeMillis();
        Component.logger.logError("Couldn't process chunk load request:");
        e.printStackTrace();
      }
    }
  }
  
  /**
   * No fields are assigned here, so blocks and biomes stay null and both flags false until set
   * elsewhere.
   */
  Chunk2() {}
  
  /**
   * Reports whether a chunk with index chunkIndex is in the chosen world's list. inEnd true means the end
   * list.
   */
  public static boolean isLoaded(int chunkIndex, boolean inEnd)
  {
    if (!inEnd)
    {
      for (int i = 0; i < WorldManager.overworldChunks.size(); i++)
      {
        Chunk2 chunk = WorldManager.overworldChunks.get(i);
        if (chunk.chunkX == chunkIndex) {
          return true;
        }
      }
      return false;
    }
    for (int i = 0; i < WorldManager.endChunks.size(); i++)
    {
      Chunk2 chunk = WorldManager.endChunks.get(i);
      if (chunk.chunkX == chunkIndex) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Makes sure a chunk is in the chosen list. An already listed chunk has both load flags cleared,
   * which withdraws a pending unload; a missing one is loaded through Component.world.loadChunk.
   */
  public static void loadChunk(int chunkX, boolean inEnd)
  {
    if (!inEnd)
    {
      boolean found = false;
      for (int x = 0; x < WorldManager.overworldChunks.size(); x++)
      {
        Chunk2 chunk = WorldManager.overworldChunks.get(x);
        if (chunk.chunkX == chunkX)
        {
          found = true;
          if (chunk.playerLoaded) {
            chunk.playerLoaded = false;
          }
          if (chunk.unloadRequested) {
            chunk.unloadRequested = false;
          }
          break;
        }
      }
      if (!found) {
        // The last two flags passed are false here, while spawnEntity and the world-column helpers
        // pass true as the fourth.
        Component.world.loadChunk(chunkX, false, false, false);
      }
    }
    else
    {
      boolean found = false;
      for (int x = 0; x < WorldManager.endChunks.size(); x++)
      {
        Chunk2 chunk = WorldManager.endChunks.get(x);
        if (chunk.chunkX == chunkX)
        {
          found = true;
          if (chunk.playerLoaded) {
            chunk.playerLoaded = false;
          }
          if (chunk.unloadRequested) {
            chunk.unloadRequested = false;
          }
          break;
        }
      }
      if (!found) {
        Component.world.loadChunk(chunkX, true, false, false);
      }
    }
  }
  
  /**
   * Only marks the chunk with unloadRequested, and only when playerLoaded is false. The chunk
   * stays in the list. Throws if it is not loaded.
   */
  public static void unloadChunk(int chunkX, boolean end)
  {
    boolean flag1 = false;
    if (!end) {
      for (int i = 0; i < WorldManager.overworldChunks.size(); i++)
      {
        Chunk2 chunk = WorldManager.overworldChunks.get(i);
        if (chunk.chunkX == chunkX)
        {
          flag1 = true;
          if (!chunk.playerLoaded) {
            chunk.unloadRequested = true;
          }
          break;
        }
      }
    } else {
      for (int i = 0; i < WorldManager.endChunks.size(); i++)
      {
        Chunk2 chunk = WorldManager.endChunks.get(i);
        if (chunk.chunkX == chunkX)
        {
          flag1 = true;
          if (!chunk.playerLoaded) {
            chunk.unloadRequested = true;
          }
          break;
        }
      }
    }
    // The chunk must be listed even when playerLoaded stops the request from marking it.
    if (!flag1) {
      throw new IllegalStateException("Cannot unload chunk as the chunk is not loaded");
    }
  }
  
  /**
   * Returns the chunk's playerLoaded flag, which also decides whether unloadChunk marks it. Throws if the
   * chunk is not loaded.
   */
  public static boolean isPlayerLoaded(int chunkX, boolean end)
  {
    if (!end)
    {
      for (int i = 0; i < WorldManager.overworldChunks.size(); i++)
      {
        Chunk2 chunk = WorldManager.overworldChunks.get(i);
        if (chunk.chunkX == chunkX) {
          return chunk.playerLoaded;
        }
      }
    }
    else
    {
      for (int i = 0; i < WorldManager.endChunks.size(); i++)
      {
        Chunk2 chunk = WorldManager.endChunks.get(i);
        if (chunk.chunkX == chunkX) {
          return chunk.playerLoaded;
        }
      }
    }
    throw new IllegalStateException("Cannot get player loaded from chunk as the chunk is not loaded");
  }
  
  /**
   * x is the column inside the chunk, from 0 to chunkWidth - 1. y is the height above the bottom, so the
   * row is chunkHeight - 1 - y. With height 128, y 0 is row 127 and y 127 is row 0.
   */
  public static void setBlock(int chunkIndex, boolean end, int x, int y, Block block)
  {
    boolean found = false;
    // x is a chunk-local column here, unlike the world-column setBlock further down.
    if ((x < 0) || (x >= WorldManager.chunkWidth)) {
      throw new IllegalArgumentException("Position is outside chunk bounds");
    }
    // The second test can never be true for y >= 0. The first one rejects any y above chunkHeight
    // - 1.
    if ((WorldManager.chunkHeight - 1 - y < 0) || (WorldManager.chunkHeight - 1 - y >= WorldManager.chunkHeight)) {
      throw new IllegalArgumentException("Position is outside chunk bounds");
    }
    // The Block is converted before the chunk search, so an unknown type throws even when the
    // chunk is not loaded.
    int[] state = blockToArray(block);
    if (!end) {
      for (int k = 0; k < WorldManager.overworldChunks.size(); k++)
      {
        Chunk2 chunk = WorldManager.overworldChunks.get(k);
        if (chunk.chunkX == chunkIndex)
        {
          found = true;
          // The cell is written directly and then broadcast.
          chunk.blocks[x][(WorldManager.chunkHeight - 1 - y)].type = state;
          break;
        }
      }
    } else {
      for (int k = 0; k < WorldManager.endChunks.size(); k++)
      {
        Chunk2 chunk = WorldManager.endChunks.get(k);
        if (chunk.chunkX == chunkIndex)
        {
          found = true;
          chunk.blocks[x][(WorldManager.chunkHeight - 1 - y)].type = state;
          break;
        }
      }
    }
    if (found) {
      try
      {
        // The message carries the world column and the row index, not y. A failed broadcast is
        // ignored, and the block stays changed on the server.
        Component.broadcast("!~~Block~~! " + (x + chunkIndex * WorldManager.chunkWidth) + ", " + (WorldManager.chunkHeight - 1 - y) + ", " + end + ": " + Blocks.getName(state));
      }
      catch (Exception localException) {}
    } else {
      throw new IllegalStateException("Cannot set block in chunk as the chunk is not loaded");
    }
  }

/*
 * Static helpers that read and write blocks, biomes, signs and entities in the loaded chunk lists
 * of WorldManager, one list for the overworld and one for the End, picked by inEnd. Methods taking
 * chunkIndex work in chunk-local columns and throw if that chunk is not loaded. Methods taking
 * only x and y use world columns and load the chunk when it is missing.
 */
    public static Block getBlock(final int chunkIndex, final boolean inEnd, final int x, final int y) {
        boolean loaded = false;
        // Only a default; a chunk that is not loaded makes the method throw rather than return
        // air.
        int[] blockData = Blocks.air;

        if (x >= 0 && x < WorldManager.chunkWidth) {
            // The labelled block breaks out past the throw when y is in range: y must be 0 to
            // chunkHeight - 1, since a negative y fails the second test and a too-large y the
            // first.
            heightCheck: {
                if (WorldManager.chunkHeight - 1 - y >= 0 && WorldManager.chunkHeight - 1 - y < WorldManager.chunkHeight) break heightCheck;
                throw new IllegalArgumentException("Position is outside chunk bounds");
            }
            if (!inEnd) {
                int index = 0;
                while (index < WorldManager.overworldChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = chunk.blocks[x][WorldManager.chunkHeight - 1 - y].type;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < WorldManager.endChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = chunk.blocks[x][WorldManager.chunkHeight - 1 - y].type;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                throw new IllegalStateException("Cannot get block in chunk as the chunk is not loaded");
            }
            // Arrays are matched by reference, and a type with no Block counterpart comes back as
            // UNKNOWN_TYPE.
            return arrayToBlock(blockData);
        }
        throw new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Replaces the text for a sign in a loaded chunk. Empty text only removes the old entry and
     * adds nothing, so getSign then returns "".
     */
    public static void setSign(final int chunkIndex, final boolean inEnd, final int x, final int y, final String text) {
        boolean loaded = false;
        int[] blockData = Blocks.air;

        if (x >= 0 && x < WorldManager.chunkWidth) {
            heightCheck: {
                if (WorldManager.chunkHeight - 1 - y >= 0 && WorldManager.chunkHeight - 1 - y < WorldManager.chunkHeight) break heightCheck;
                throw new IllegalArgumentException("Position is outside chunk bounds");
            }
            if (!inEnd) {
                int index = 0;
                while (index < WorldManager.overworldChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = chunk.blocks[x][WorldManager.chunkHeight - 1 - y].type;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < WorldManager.endChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = chunk.blocks[x][WorldManager.chunkHeight - 1 - y].type;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                throw new IllegalStateException("Cannot set sign text in chunk as the chunk is not loaded");
            }
            // This is a reference comparison. It passes only when the stored array is the
            // Blocks.sign instance itself, not an equal copy.
            if (blockData != Blocks.sign) {
                throw new IllegalArgumentException("Cannot set sign text for a non-sign block");
            }
            try {
                for (int signIndex = 0; signIndex < WorldManager.signs.size(); ++signIndex) {
                    // Entries have the form "column, row - 39, inEnd: text", keyed on the world
                    // column x + chunkIndex * chunkWidth. With chunk 0, x = 5 and row 100 in
                    // the overworld, the key is "5, 61, false:". The ", " and ":" delimiters stop
                    // "5, 6, false:" from matching an entry for row 610 or column 55.
                    if (WorldManager.signs.get(signIndex).startsWith(String.valueOf(x + chunkIndex * WorldManager.chunkWidth) + ", " + (WorldManager.chunkHeight - 1 - y - 39) + ", " + inEnd + ":")) {
                        WorldManager.signs.remove(signIndex);
                    }
                }
            }
            catch (Exception ex) {
                // If removal throws, the new text is still added and the method returns early.
                Component.logger.logWarning("Cannot remove sign data from cache");
                if (!text.isEmpty()) {
                    WorldManager.signs.add(String.valueOf(x + chunkIndex * WorldManager.chunkWidth) + ", " + (WorldManager.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
                }
                return;
            }
            // Empty text removes the entry and adds nothing.
            if (!text.isEmpty()) {
                WorldManager.signs.add(String.valueOf(x + chunkIndex * WorldManager.chunkWidth) + ", " + (WorldManager.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
            }
            return;
        }
        throw new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Returns the text of the first matching sign entry, or "" if there is none. The block must be
     * the Blocks.sign instance and the chunk must be loaded.
     */
    public static String getSign(final int chunkIndex, final boolean inEnd, final int x, final int y) {
        boolean loaded = false;
        int[] blockData = Blocks.air;

        if (x >= 0 && x < WorldManager.chunkWidth) {
            heightCheck: {
                if (WorldManager.chunkHeight - 1 - y >= 0 && WorldManager.chunkHeight - 1 - y < WorldManager.chunkHeight) break heightCheck;
                throw new IllegalArgumentException("Position is outside chunk bounds");
            }
            if (!inEnd) {
                int index = 0;
                while (index < WorldManager.overworldChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = chunk.blocks[x][WorldManager.chunkHeight - 1 - y].type;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < WorldManager.endChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        blockData = chunk.blocks[x][WorldManager.chunkHeight - 1 - y].type;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                throw new IllegalStateException("Cannot get sign text in chunk as the chunk is not loaded");
            }
            if (blockData != Blocks.sign) {
                throw new IllegalArgumentException("Cannot get sign text for a non-sign block");
            }
            String text = "";
            for (int signIndex = 0; signIndex < WorldManager.signs.size(); ++signIndex) {
                try {
                    final String entry = WorldManager.signs.get(signIndex);
                    // The limit of 2 keeps any ": " inside the text, unlike the client getSign
                    // handler.
                    final String[] split = entry.split(": ", 2);
                    final String[] position = split[0].split(", ");
                    // An entry matches on world column, on row equal to the stored row plus 39,
                    // and on the dimension flag.
                    if (x + chunkIndex * WorldManager.chunkWidth == Integer.parseInt(position[0]) && WorldManager.chunkHeight - 1 - y == Integer.parseInt(position[1]) + 39 && inEnd == Boolean.parseBoolean(position[2])) {
                        text = split[1];
                        break;
                    }
                }
                catch (Exception ex) {
                }
            }
            return text;
        }
        throw new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Sets one column's biome in a loaded chunk, addressed by chunk-local column; the Biome is
     * mapped to an id from 0 to 5.
     */
    public static void setBiome(final int chunkIndex, final boolean inEnd, final int x, final Biome biome) {
        boolean loaded = false;

        if (x >= 0 && x < WorldManager.chunkWidth) {
            int biomeId;
            if (biome == Biome.FOREST) {
                biomeId = 0;
            }
            else if (biome == Biome.DESERT) {
                biomeId = 1;
            }
            else if (biome == Biome.SNOWY_TUNDRA) {
                biomeId = 2;
            }
            else if (biome == Biome.END) {
                biomeId = 3;
            }
            else if (biome == Biome.OCEAN) {
                biomeId = 4;
            }
            else {
                // GRASSLAND is the last accepted value; UNKNOWN_TYPE and null both throw before
                // any chunk is searched.
                if (biome != Biome.GRASSLAND) {
                    throw new IllegalArgumentException("Biome type cannot be set to UNKNOWN_TYPE");
                }
                biomeId = 5;
            }
            if (!inEnd) {
                int index = 0;
                while (index < WorldManager.overworldChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        chunk.biomes[x] = biomeId;
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < WorldManager.endChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        chunk.biomes[x] = biomeId;
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                throw new IllegalStateException("Cannot set biome in chunk as the chunk is not loaded");
            }
            return;
        }
        throw new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Reverses the id mapping in the setBiome above. Ids outside 0 to 5 read as UNKNOWN_TYPE rather than
     * throwing.
     */
    public static Biome getBiome(final int chunkIndex, final boolean inEnd, final int x) {
        boolean loaded = false;

        if (x >= 0 && x < WorldManager.chunkWidth) {
            int biomeId = -1;
            if (!inEnd) {
                int index = 0;
                while (index < WorldManager.overworldChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.overworldChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        biomeId = chunk.biomes[x];
                        break;
                    }
                    ++index;
                }
            }
            else {
                int index = 0;
                while (index < WorldManager.endChunks.size()) {
                    final Chunk2 chunk;
                    if ((chunk = WorldManager.endChunks.get(index)).chunkX == chunkIndex) {
                        loaded = true;
                        biomeId = chunk.biomes[x];
                        break;
                    }
                    ++index;
                }
            }
            if (!loaded) {
                throw new IllegalStateException("Cannot get biome in chunk as the chunk is not loaded");
            }
            Biome biome;
            if (biomeId == 0) {
                biome = Biome.FOREST;
            }
            else if (biomeId == 1) {
                biome = Biome.DESERT;
            }
            else if (biomeId == 2) {
                biome = Biome.SNOWY_TUNDRA;
            }
            else if (biomeId == 3) {
                biome = Biome.END;
            }
            else if (biomeId == 4) {
                biome = Biome.OCEAN;
            }
            else if (biomeId == 5) {
                biome = Biome.GRASSLAND;
            }
            else {
                biome = Biome.UNKNOWN_TYPE;
            }
            return biome;
        }
        throw new IllegalArgumentException("Position is outside chunk bounds");
    }

    /**
     * Returns every entity on the same layer whose chunk, computed as floor(x / (chunkWidth *
     * size)), equals chunkIndex. The chunk itself must be loaded, or this throws
     * IllegalStateException.
     */
    public static ArrayList<Entity> getEntities(final int chunkIndex, final boolean inEnd) {
		if (! inEnd) {
			for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
				final Chunk2 chunk;
				if ((chunk = WorldManager.overworldChunks.get(index)).chunkX == chunkIndex) {
					final ArrayList list = new ArrayList();
					for (int entityIndex = 0; entityIndex < Component.monsters.size(); ++entityIndex) {
						final Monster entityData;
						if ((entityData = Component.monsters.get(entityIndex)).secondLayer == inEnd) {
							// An entity's chunk is posX divided by the chunk's pixel width: with
							// chunkWidth 16 and size 20, posX 350 is in chunk 1.
							if (chunk.chunkX == (int)Math.floor(entityData.posX / (WorldManager.chunkWidth * Blocks.size))) {
								// Entities.getEntity wraps each id, so the list holds API objects
								// in the order of Component.monsters.
								list.add(Entities.getEntity(entityData.entityId));
							}
						}
					}
					return list;
				}
			}
		} else {
			for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
				final Chunk2 chunk;
				if ((chunk = WorldManager.endChunks.get(index)).chunkX == chunkIndex) {
					final ArrayList list = new ArrayList();
					for (int entityIndex = 0; entityIndex < Component.monsters.size(); ++entityIndex) {
						final Monster entityData;
						if ((entityData = Component.monsters.get(entityIndex)).secondLayer == inEnd) {
							if (chunk.chunkX == (int)Math.floor(entityData.posX / (WorldManager.chunkWidth * Blocks.size))) {
								list.add(Entities.getEntity(entityData.entityId));
							}
						}
					}
					return list;
				}
			}
		}
		throw new IllegalStateException("Cannot get entities in chunk as the chunk is not loaded");
	}

    /**
     * Wraps every chunk in the chosen list through World.getChunk, in list order; the list may be
     * empty.
     */
    public static ArrayList<Chunk> getLoadedChunks(final boolean inEnd) {
        final ArrayList list = new ArrayList();
        if (!inEnd) {
            for (int i = 0; i < WorldManager.overworldChunks.size(); ++i) {
                list.add(World.getChunk(WorldManager.overworldChunks.get(i).chunkX, false));
            }
        }
        else {
            for (int j = 0; j < WorldManager.endChunks.size(); ++j) {
                list.add(World.getChunk(WorldManager.endChunks.get(j).chunkX, true));
            }
        }
        return list;
    }

    /**
     * Finds the monster with entityId and returns the player it is targeting.
     */
    public static Player getTargetPlayer(final int entityId) {
        for (int index = 0; index < Component.monsters.size(); ++index) {
            final Monster entityData;
            if (entityId == (entityData = Component.monsters.get(index)).entityId) {
                // Only the two boss types track a target; any other type throws rather than
                // returning null.
                if (entityData.type == Blocks.endBossType || entityData.type == Blocks.corruptionBossType) {
                    // An empty targetName means there is no current target and gives null.
                    return (entityData.targetName.isEmpty()) ? null : Players.getPlayer(entityData.targetName);
                }
				throw new IllegalStateException("Cannot get target from entity as this type is passive");
            }
        }
        throw new IllegalStateException("Cannot get target from entity as they are not alive");
    }

    /**
     * All entities whose secondLayer equals inEnd, in the order of Component.monsters.
     */
    public static ArrayList<Entity> getAliveEntities(final boolean inEnd) {
        final ArrayList list = new ArrayList();
        for (int i = 0; i < Component.monsters.size(); ++i) {
            final Monster entityData;
            if ((entityData = Component.monsters.get(i)).secondLayer == inEnd) {
                list.add(Entities.getEntity(entityData.entityId));
            }
        }
        return list;
    }

    /**
     * Loads the chunk under the spawn point first, then spawns and looks the entity up by the same
     * random id. The chunk index uses x * Blocks.size, the same scale as the spawn position passed below.
     */
    public static Entity spawnEntity(final double x, final double y, final boolean inEnd, final EntityTypes entityTypes) {
        if (!inEnd) {
            // x is in blocks; multiplying and dividing by Blocks.size leaves floor(x /
            // chunkWidth). With chunkWidth 16, x = -1.5 gives chunk -1 and x = 20 gives chunk 1.
            final int chunkIndex = (int)Math.floor(x * Blocks.size / (WorldManager.chunkWidth * Blocks.size));
            boolean loaded = false;
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                if (WorldManager.overworldChunks.get(index).chunkX == chunkIndex) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(chunkIndex, false, false, true);
            }
        }
        else {
            final int chunkIndex = (int)Math.floor(x * Blocks.size / (WorldManager.chunkWidth * Blocks.size));
            boolean loaded = false;
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                if (WorldManager.endChunks.get(index).chunkX == chunkIndex) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(chunkIndex, true, false, true);
            }
        }
        // The id is random and is used to look up the new entity right after it is spawned.
        final int entityId = new Random().nextInt();
        if (entityTypes == EntityTypes.SLIME) {
            // y is a height in blocks, and the pixel position is (chunkHeight - y) * size: with
            // chunkHeight 128 and size 20, y = 100 gives 560.
            Component.world.spawnEntity((int)(x * Blocks.size), (int)(-(y - WorldManager.chunkHeight) * Blocks.size), Blocks.size, Blocks.size, Blocks.slimeType, entityId, inEnd);
            return Entities.getEntity(entityId);
        }
        if (entityTypes == EntityTypes.COW) {
            // size << 1 doubles the block size, so this type is two tiles wide and two tiles
            // tall.
            Component.world.spawnEntity((int)(x * Blocks.size), (int)(-(y - WorldManager.chunkHeight) * Blocks.size), Blocks.size << 1, Blocks.size << 1, Blocks.cowType, entityId, inEnd);
            return Entities.getEntity(entityId);
        }
        if (entityTypes == EntityTypes.END_BOSS) {
            Component.world.spawnEntity((int)(x * Blocks.size), (int)(-(y - WorldManager.chunkHeight) * Blocks.size), Blocks.size << 1, Blocks.size << 1, Blocks.endBossType, entityId, inEnd);
            return Entities.getEntity(entityId);
        }
        if (entityTypes == EntityTypes.SHEEP) {
            Component.world.spawnEntity((int)(x * Blocks.size), (int)(-(y - WorldManager.chunkHeight) * Blocks.size), Blocks.size << 1, Blocks.size << 1, Blocks.sheepType, entityId, inEnd);
            return Entities.getEntity(entityId);
        }
        if (entityTypes == EntityTypes.PIG) {
            Component.world.spawnEntity((int)(x * Blocks.size), (int)(-(y - WorldManager.chunkHeight) * Blocks.size), Blocks.size << 1, Blocks.size << 1, Blocks.pigType, entityId, inEnd);
            return Entities.getEntity(entityId);
        }
        // The corruption boss is one block wide and two tall, while the other large types are two
        // by two.
        if (entityTypes == EntityTypes.CORRUPTION_BOSS) {
            Component.world.spawnEntity((int)(x * Blocks.size), (int)(-(y - WorldManager.chunkHeight) * Blocks.size), Blocks.size, Blocks.size << 1, Blocks.corruptionBossType, entityId, inEnd);
            return Entities.getEntity(entityId);
        }
        // A type with no branch throws after its chunk has already been loaded.
        throw new IllegalStateException("Cannot spawn mob with type UNKNOWN");
    }

    /**
     * Sets a block at a world column and height, loading the chunk if needed, then broadcasts the
     * change.
     */
    public static void setBlock(final int x, final int y, final boolean inEnd, final Block block) {
        if (WorldManager.chunkHeight - 1 - y < 0 || WorldManager.chunkHeight - 1 - y >= WorldManager.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        // Conversion happens before loading, so an unknown Block throws without loading anything.
        final int[] blockData = blockToArray(block);
        if (!inEnd) {
            int shiftedX = x;
            // shift non-positive x so that integer division rounds down to the chunk index
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                // shiftedX / chunkWidth is the floored chunk index: with chunkWidth 16, x = -1
                // gives -16 / 16 = -1 and x = -17 gives -32 / 16 = -2.
                if (WorldManager.overworldChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, false, false, true);
            }
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.overworldChunks.get(index);
                // If loadChunk did not add the chunk, no cell is written, but the broadcast below
                // still goes out.
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    // The local column is x mod chunkWidth made non-negative; x = -1 gives 15 when
                    // chunkWidth is 16.
                    chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type = blockData;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                if (WorldManager.endChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, true, false, true);
            }
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.endChunks.get(index);
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type = blockData;
                    break;
                }
            }
        }
        try {
            // The message carries the world column and the row, not the height.
            Component.broadcast("!~~Block~~! " + x + ", " + (WorldManager.chunkHeight - 1 - y) + ", " + inEnd + ": " + Blocks.getName(blockData));
        }
        catch (Exception ex) {}
    }

    public static Block getBlock(final int x, final int y, final boolean inEnd) {
        if (WorldManager.chunkHeight - 1 - y < 0 || WorldManager.chunkHeight - 1 - y >= WorldManager.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        // If the chunk is still missing after loading, this default air is what gets returned.
        int[] blockData = Blocks.air;
        if (!inEnd) {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                if (WorldManager.overworldChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, false, false, true);
            }
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.overworldChunks.get(index);
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    blockData = chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                if (WorldManager.endChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, true, false, true);
            }
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.endChunks.get(index);
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    blockData = chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type;
                    break;
                }
            }
        }
        return arrayToBlock(blockData);
    }

    /**
     * Same lookup as the world-column getBlock, which also loads the chunk if needed. The sign
     * entry handling matches the chunk-scope setSign, and here x is already the world column used
     * in the key.
     */
    public static void setSign(final int x, final int y, final boolean inEnd, final String text) {
        if (WorldManager.chunkHeight - 1 - y < 0 || WorldManager.chunkHeight - 1 - y >= WorldManager.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        int[] blockData = Blocks.air;
        if (!inEnd) {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                if (WorldManager.overworldChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, false, false, true);
            }
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.overworldChunks.get(index);
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    blockData = chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                if (WorldManager.endChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, true, false, true);
            }
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.endChunks.get(index);
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    blockData = chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type;
                    break;
                }
            }
        }
        // A reference comparison with Blocks.sign, as in the chunk-scope form.
        if (blockData != Blocks.sign) {
            throw new IllegalArgumentException("Cannot set sign text for a non-sign block");
        }
        try {
            for (int signIndex = 0; signIndex < WorldManager.signs.size(); ++signIndex) {
                if (WorldManager.signs.get(signIndex).startsWith(String.valueOf(x) + ", " + (WorldManager.chunkHeight - 1 - y - 39) + ", " + inEnd + ":")) {
                    WorldManager.signs.remove(signIndex);
                }
            }
        }
        catch (Exception ex) {
            // The new text is still added after a failed removal, as in the chunk-scope setSign.
            Component.logger.logWarning("Cannot remove sign data from cache");
            if (!text.isEmpty()) {
                WorldManager.signs.add(String.valueOf(x) + ", " + (WorldManager.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
                return;
            }
            return;
        }
        // Non-empty text is appended after old entries are removed; empty text only removes.
        if (!text.isEmpty()) {
            WorldManager.signs.add(String.valueOf(x) + ", " + (WorldManager.chunkHeight - 1 - y - 39) + ", " + inEnd + ": " + text);
            return;
        }
    }

    /**
     * World-column form of the chunk-scope getSign. It loads the chunk if needed and returns "" when no
     * entry matches.
     */
    public static String getSign(final int x, final int y, final boolean inEnd) {
        if (WorldManager.chunkHeight - 1 - y < 0 || WorldManager.chunkHeight - 1 - y >= WorldManager.chunkHeight) {
            throw new IllegalArgumentException("Position is outside world bounds");
        }
        int[] blockData = Blocks.air;
        if (!inEnd) {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                if (WorldManager.overworldChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, false, false, true);
            }
            for (int index = 0; index < WorldManager.overworldChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.overworldChunks.get(index);
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    blockData = chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type;
                    break;
                }
            }
        }
        else {
            int shiftedX = x;
            if (x <= 0) {
                shiftedX -= WorldManager.chunkWidth - 1;
            }
            boolean loaded = false;
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                if (WorldManager.endChunks.get(index).chunkX == shiftedX / WorldManager.chunkWidth) {
                    loaded = true;
                    break;
                }
            }
            if (!loaded) {
                Component.world.loadChunk(shiftedX / WorldManager.chunkWidth, true, false, true);
            }
            for (int index = 0; index < WorldManager.endChunks.size(); ++index) {
                final Chunk2 chunk = WorldManager.endChunks.get(index);
                if (Math.floor(shiftedX / WorldManager.chunkWidth) == chunk.chunkX) {
                    blockData = chunk.blocks[(x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth][WorldManager.chunkHeight - 1 - y].type;
                    break;
                }
            }
        }
        if (blockData != Blocks.sign) {
            throw new IllegalArgumentException("Cannot get sign text for a non-sign block");
        }
        String text = "";
        for (int signIndex = 0; signIndex < WorldManager.signs.size(); ++signIndex) {
            try {
                final String entry = WorldManager.signs.get(signIndex);
                final String[] split = entry.split(": ", 2);
                final String[] position = split[0].split(", ");
                // x is already the world column, so no chunk offset is added before comparing.
                if (x == Integer.parseInt(position[0]) && WorldManager.chunkHeight - 1 - y == Integer.parseInt(position[1]) + 39 && inEnd == Boolean.parseBoolean(position[2])) {
                    text = split[1];
                    break;
                }
            }
            catch (Exception ex) {
            }
        }
        return text;
    }

/*
 * Static helpers work on Component.world and Component.players. Instance fields hold one chunk's
 * blocks and per-column biome codes.
 */
	/**
	 * Stores a biome code 0 to 5 in biomes for the column at world x. inEnd false selects
	 * overworld chunks and true selects end chunks. The chunk is loaded if needed and left loaded
	 * afterwards.
	 */
	public static void setBiome(int x, boolean inEnd, Biome biome)
	{
		int biomeId;
		
		//This is what each value means:
		//0: Forest
		//1: Desert
		//2: Tundra
		//3: The End
		//4: Ocean
		//5: Grassland
		
		//Parse biome
		if(biome == Biome.FOREST)
		{
			biomeId = 0;
		}
		else if(biome == Biome.DESERT)
		{
			biomeId = 1;
		}
		else if(biome == Biome.SNOWY_TUNDRA)
		{
			biomeId = 2;
		}
		else if(biome == Biome.END)
		{
			biomeId = 3;
		}
		else if(biome == Biome.OCEAN)
		{
			biomeId = 4;
		}
		else if(biome == Biome.GRASSLAND)
		{
			biomeId = 5;
		}
		else
		{
			// UNKNOWN_TYPE and null both reach this throw, before any chunk is loaded.
			throw new IllegalArgumentException("Biome type cannot be set to UNKNOWN_TYPE");
		}
		
		//Handle type
		if(!inEnd)
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int shiftedX = x; //So the value can be changed
			if(x <= 0)
			{
				shiftedX -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				// Lists and sizes are read through Component.world here, using the same floored
				// chunk index as the other world-column helpers.
				if(Component.world.overworldChunks.get(i).chunkX == (int)(shiftedX / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)shiftedX / Component.world.chunkWidth, false, false, true);
			}
			
			//Set biome
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.overworldChunks.get(i);
				if(Math.floor(shiftedX / Component.world.chunkWidth) == chunk.chunkX)
				{
					int localX = x % Component.world.chunkWidth;
					localX = (localX + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					// If loading did not add the chunk, nothing is written and no error is raised.
					chunk.biomes[(int)localX] = biomeId; //Change biome
					break;
				}
			}
		}
		else
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int shiftedX = x; //So the value can be changed
			if(x <= 0)
			{
				shiftedX -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				if(Component.world.endChunks.get(i).chunkX == (int)(shiftedX / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)shiftedX / Component.world.chunkWidth, true, false, true);
			}
			
			//Set biome
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.endChunks.get(i);
				if(Math.floor(shiftedX / Component.world.chunkWidth) == chunk.chunkX)
				{
					int localX = x % Component.world.chunkWidth;
					localX = (localX + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					chunk.biomes[(int)localX] = biomeId; //Change biome
					break;
				}
			}
		}
	}
	
	/**
	 * Reads the code written by setBiome, with inEnd choosing the dimension as there. Codes outside
	 * 0 to 5 give UNKNOWN_TYPE rather than an exception.
	 */
	public static Biome getBiome(int x, boolean inEnd)
	{
		Biome biome = null;
		int biomeId = -1; //-1 Means fault / not extracted
		
		//Handle type
		if(!inEnd)
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int shiftedX = x; //So the value can be changed
			if(x <= 0)
			{
				shiftedX -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				if(Component.world.overworldChunks.get(i).chunkX == (int)(shiftedX / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)shiftedX / Component.world.chunkWidth, false, false, true);
			}
			
			//Get biome
			for(int i = 0; i < Component.world.overworldChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.overworldChunks.get(i);
				// If no chunk matches, biomeId stays -1 and UNKNOWN_TYPE is returned.
				if(Math.floor(shiftedX / Component.world.chunkWidth) == chunk.chunkX)
				{
					int localX = x % Component.world.chunkWidth;
					localX = (localX + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					biomeId = (int)chunk.biomes[(int)localX]; //Extract biome as int
					break;
				}
			}
		}
		else
		{
			boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
			
			//Get the chunk it is on
			int shiftedX = x; //So the value can be changed
			if(x <= 0)
			{
				shiftedX -= (Component.world.chunkWidth - 1);
			}
			
			//Load chunk
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				if(Component.world.endChunks.get(i).chunkX == (int)(shiftedX / Component.world.chunkWidth))
				{
					loaded = true;
					break;
				}
			}
			if(!loaded)
			{
				Component.world.loadChunk((int)shiftedX / Component.world.chunkWidth, true, false, true);
			}
			
			//Get biome
			for(int i = 0; i < Component.world.endChunks.size(); i++)
			{
				Chunk2 chunk = Component.world.endChunks.get(i);
				if(Math.floor(shiftedX / Component.world.chunkWidth) == chunk.chunkX)
				{
					int localX = x % Component.world.chunkWidth;
					localX = (localX + Component.world.chunkWidth) % Component.world.chunkWidth; //Fixes -1 quirk
					biomeId = (int)chunk.biomes[(int)localX]; //Extract biome as int
					break;
				}
			}
		}
		
		//This is what each value means:
		//0: Forest
		//1: Desert
		//2: Tundra
		//3: The End
		//4: Ocean
		//5: Grassland
				
		if(biomeId == 0)
		{
			biome = Biome.FOREST;
		}
		else if(biomeId == 1)
		{
			biome = Biome.DESERT;
		}
		else if(biomeId == 2)
		{
			biome = Biome.SNOWY_TUNDRA;
		}
		else if(biomeId == 3)
		{
			biome = Biome.END;
		}
		else if(biomeId == 4)
		{
			biome = Biome.OCEAN;
		}
		else if(biomeId == 5)
		{
			biome = Biome.GRASSLAND;
		}
		else
		{
			// Reached when no chunk was found, leaving biomeId at -1, or when the stored id is
			// outside 0 to 5.
			biome = Biome.UNKNOWN_TYPE;
		}
		
		return biome;
	}
	
	//Broadcasts block states around the spawn of the end chunk 0
	public static void setExitPortalActive(boolean active)
	{
		// When the portal is active, ensureSpawnChunk resends the platform with its portal cells.
		if(active)
		{
			// Activation is handed off entirely; the code below runs only to show the portal as
			// inactive.
			Component.world.ensureSpawnChunk();
			return;
		}
		
		// Only messages are sent; Component.broadcast writes each into the loaded chunk. The chunk
		// needs at least 7 columns and 51 rows for the indexes below.
		Chunk2 chunk;
		boolean loaded = false; //A flag to see if the chunk is loaded; if it isn't, it will be loaded
		
		//Load chunk
		for(int i = 0; i < Component.world.endChunks.size(); i++)
		{
			// The platform is in End chunk 0, so its local columns 0 to 6 are also its world
			// columns.
			if(Component.world.endChunks.get(i).chunkX == 0)
			{
				loaded = true;
				break;
			}
		}
		
		if(!loaded)
		{
			Component.world.loadChunk(0, true, false, false);
		}
		
		//Get required chunk
		for(int i = 0; i < Component.world.endChunks.size(); i++)
		{
			chunk = Component.world.endChunks.get(i);
			if(chunk.chunkX == 0)
			{
				for(int j = 0; j < chunk.blocks.length; j++)
				{
					for(int k = 0; k < chunk.blocks[0].length; k++)
					{
						// Row 50 is rebuilt with air at columns 0, 2, 3, 4 and 6 and HARD_ROCK at
						// columns 1 and 5; columns 0 and 6 are sent only when they are not already
						// air.
						if(chunk.blocks[0][50].type != Blocks.AIR)
						{
							Component.broadcast("!~~Block~~! 0, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						}
						Component.broadcast("!~~Block~~! 1, 50" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						Component.broadcast("!~~Block~~! 2, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						Component.broadcast("!~~Block~~! 3, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						Component.broadcast("!~~Block~~! 4, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						Component.broadcast("!~~Block~~! 5, 50" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						if(chunk.blocks[6][50].type != Blocks.AIR)
						{
							Component.broadcast("!~~Block~~! 6, 50" + ", true" + ": " + Blocks.getName(Blocks.AIR));
						}
						
						//Send air for every non-air block below row 50 in columns 0 to 6
						for(int r = 0; r < 50; r++)
						{
							// Rows 49 up to 0, all above row 50, are sent as air wherever they are
							// not already air.
							if(chunk.blocks[0][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 0, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[1][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 1, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[2][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 2, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[3][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 3, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[4][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 4, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[5][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 5, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
							if(chunk.blocks[6][50 - r - 1].type != Blocks.AIR)
							{
								Component.broadcast("!~~Block~~! 6, " + (50 - r - 1) + ", true" + ": " + Blocks.getName(Blocks.AIR));
							}
						}
						
						// Row 51, just below the platform row, gets HARD_ROCK at columns 2 to 4.
						Component.broadcast("!~~Block~~! 2, 51" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						Component.broadcast("!~~Block~~! 3, 51" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
						Component.broadcast("!~~Block~~! 4, 51" + ", true" + ": " + Blocks.getName(Blocks.HARD_ROCK));
					}
				}
				break;
			}
		}
		
		// A chunk loaded only for this call is handed back to Component.world.unloadChunk.
		if(!loaded)
		{
			Component.world.unloadChunk(0, true);
		}
	}
	
	public static void saveInventories()
	{
		long currentTime; //Get the current time once for each player
		double minutesInGame;
		// The world is saved first, before any player data.
		Component.world.saveAll(false);
		
		try
		{
			//Write player data
			for(int i = 0; i < Component.players.size(); i++)
			{
				//Save game time
				currentTime = System.currentTimeMillis();
				// Example: a player connected 90000 ms before this save adds 1.5 to totalPlayMinutes.
				// Resetting connectTime below makes the next save count only time from now, so no
				// minute is added twice.
				minutesInGame = (currentTime - Component.players.get(i).connectTime) / 60000.0;
				Component.savePlayerData(Component.players.get(i).username, false);
				Component.totalPlayMinutes += minutesInGame; //Add to minutes
				Component.players.get(i).connectTime = currentTime; //Reset connection time
			}
		}
		catch(Exception e)
		{
			// An exception ends the loop, so later players are not saved in this call, but the
			// world save above and Component.save below still run.
			Component.logger.logError("Failed to correctly save inventories: " + e.toString());
		}

		Component.save(); //Save now
	}
	
	/**
	 * Maps each API Block value to the shared Blocks array used in chunk cells and inventories.
	 * The constants themselves are returned, so the reference comparisons elsewhere match them.
	 */
	public static int[] blockToArray(Block block)
	{
		//Parse type
		if(block == Block.AIR)
		{
			return Blocks.AIR;
		}
		else if(block == Block.STONE)
		{
			return Blocks.STONE;
		}
		else if(block == Block.GRASS)
		{
			return Blocks.GRASS;
		}
		else if(block == Block.SAND)
		{
			return Blocks.SAND;
		}
		else if(block == Block.DIRT)
		{
			return Blocks.DIRT;
		}
		else if(block == Block.PLANKS)
		{
			return Blocks.PLANKS;
		}
		else if(block == Block.LOG)
		{
			return Blocks.LOG;
		}
		else if(block == Block.GLASS)
		{
			return Blocks.GLASS;
		}
		else if(block == Block.HARD_ROCK)
		{
			return Blocks.HARD_ROCK;
		}
		else if(block == Block.WATER)
		{
			return Blocks.WATER;
		}
		else if(block == Block.BARRIER)
		{
			return Blocks.BARRIER;
		}
		else if(block == Block.LEAVES)
		{
			return Blocks.LEAVES;
		}
		else if(block == Block.LAVA)
		{
			return Blocks.LAVA;
		}
		else if(block == Block.CACTUS)
		{
			return Blocks.CACTUS;
		}
		else if(block == Block.DYNAMITE)
		{
			return Blocks.DYNAMITE;
		}
		else if(block == Block.SIGN)
		{
			return Blocks.SIGN;
		}
		else if(block == Block.CHEST)
		{
			return Blocks.CHEST;
		}
		else if(block == Block.SNOWY_GRASS)
		{
			return Blocks.SNOWY_GRASS;
		}
		else if(block == Block.TORCH)
		{
			return Blocks.TORCH;
		}
		else if(block == Block.PORTAL_MAGIC)
		{
			return Blocks.PORTAL_MAGIC;
		}
		else if(block == Block.CUTTER)
		{
			return Blocks.CUTTER;
		}
		else if(block == Block.FURNACE)
		{
			return Blocks.FURNACE;
		}
		else if(block == Block.WHITE_WOOL)
		{
			return Blocks.WHITE_WOOL;
		}
		else if(block == Block.BLACK_WOOL)
		{
			return Blocks.BLACK_WOOL;
		}
		else if(block == Block.BLUE_WOOL)
		{
			return Blocks.BLUE_WOOL;
		}
		else if(block == Block.GREEN_WOOL)
		{
			return Blocks.GREEN_WOOL;
		}
		else if(block == Block.RED_WOOL)
		{
			return Blocks.RED_WOOL;
		}
		else if(block == Block.PURPLE_WOOL)
		{
			return Blocks.PURPLE_WOOL;
		}
		else if(block == Block.YELLOW_WOOL)
		{
			return Blocks.YELLOW_WOOL;
		}
		else if(block == Block.LIGHT_WOOL)
		{
			return Blocks.LIGHT_WOOL;
		}
		else if(block == Block.ICE)
		{
			return Blocks.ICE;
		}
		else if(block == Block.LADDER)
		{
			return Blocks.LADDER;
		}
		else if(block == Block.BRICKS)
		{
			return Blocks.BRICKS;
		}
		else if(block == Block.RED_FLOWER)
		{
			return Blocks.RED_FLOWER;
		}
		else if(block == Block.YELLOW_FLOWER)
		{
			return Blocks.YELLOW_FLOWER;
		}
		else if(block == Block.END_ROCK)
		{
			return Blocks.END_ROCK;
		}
		else if(block == Block.PORTAL_FRAME)
		{
			return Blocks.PORTAL_FRAME;
		}
		else if(block == Block.BOSS_EYE)
		{
			return Blocks.BOSS_EYE;
		}
		else if(block == Block.ACTIVE_CORE)
		{
			return Blocks.ACTIVE_CORE;
		}
		else if(block == Block.INACTIVE_CORE)
		{
			return Blocks.INACTIVE_CORE;
		}
		else if(block == Block.CORRUPTION)
		{
			return Blocks.CORRUPTION;
		}
		else if(block == Block.CORRUPTION_CRUST)
		{
			return Blocks.CORRUPTION_CRUST;
		}
		else if(block == Block.DOOR_TOP)
		{
			return Blocks.DOOR_TOP;
		}
		else if(block == Block.DOOR_BOTTOM)
		{
			return Blocks.DOOR_BOTTOM;
		}
		else
		{
			// UNKNOWN_TYPE, null and any value not listed above all throw.
			throw new IllegalArgumentException("Block type cannot be set to UNKNOWN_TYPE");
		}
	}
	
	/**
	 * The reverse of blockToArray, by reference comparison. Any array that is not one of the
	 * listed constants, including types used only inside the server, gives UNKNOWN_TYPE instead of
	 * throwing.
	 */
	public static Block arrayToBlock(int[] arrayType)
	{
		//Parse type
		if(arrayType == Blocks.AIR)
		{
			return Block.AIR;
		}
		else if(arrayType == Blocks.STONE)
		{
			return Block.STONE;
		}
		else if(arrayType == Blocks.GRASS)
		{
			return Block.GRASS;
		}
		else if(arrayType == Blocks.SAND)
		{
			return Block.SAND;
		}
		else if(arrayType == Blocks.DIRT)
		{
			return Block.DIRT;
		}
		else if(arrayType == Blocks.PLANKS)
		{
			return Block.PLANKS;
		}
		else if(arrayType == Blocks.LOG)
		{
			return Block.LOG;
		}
		else if(arrayType == Blocks.GLASS)
		{
			return Block.GLASS;
		}
		else if(arrayType == Blocks.HARD_ROCK)
		{
			return Block.HARD_ROCK;
		}
		else if(arrayType == Blocks.WATER)
		{
			return Block.WATER;
		}
		else if(arrayType == Blocks.BARRIER)
		{
			return Block.BARRIER;
		}
		else if(arrayType == Blocks.LEAVES)
		{
			return Block.LEAVES;
		}
		else if(arrayType == Blocks.LAVA)
		{
			return Block.LAVA;
		}
		else if(arrayType == Blocks.CACTUS)
		{
			return Block.CACTUS;
		}
		else if(arrayType == Blocks.DYNAMITE)
		{
			return Block.DYNAMITE;
		}
		else if(arrayType == Blocks.SIGN)
		{
			return Block.SIGN;
		}
		else if(arrayType == Blocks.CHEST)
		{
			return Block.CHEST;
		}
		else if(arrayType == Blocks.SNOWY_GRASS)
		{
			return Block.SNOWY_GRASS;
		}
		else if(arrayType == Blocks.TORCH)
		{
			return Block.TORCH;
		}
		else if(arrayType == Blocks.PORTAL_MAGIC)
		{
			return Block.PORTAL_MAGIC;
		}
		else if(arrayType == Blocks.CUTTER)
		{
			return Block.CUTTER;
		}
		else if(arrayType == Blocks.FURNACE)
		{
			return Block.FURNACE;
		}
		else if(arrayType == Blocks.WHITE_WOOL)
		{
			return Block.WHITE_WOOL;
		}
		else if(arrayType == Blocks.BLACK_WOOL)
		{
			return Block.BLACK_WOOL;
		}
		else if(arrayType == Blocks.BLUE_WOOL)
		{
			return Block.BLUE_WOOL;
		}
		else if(arrayType == Blocks.GREEN_WOOL)
		{
			return Block.GREEN_WOOL;
		}
		else if(arrayType == Blocks.RED_WOOL)
		{
			return Block.RED_WOOL;
		}
		else if(arrayType == Blocks.PURPLE_WOOL)
		{
			return Block.PURPLE_WOOL;
		}
		else if(arrayType == Blocks.YELLOW_WOOL)
		{
			return Block.YELLOW_WOOL;
		}
		else if(arrayType == Blocks.LIGHT_WOOL)
		{
			return Block.LIGHT_WOOL;
		}
		else if(arrayType == Blocks.ICE)
		{
			return Block.ICE;
		}
		else if(arrayType == Blocks.LADDER)
		{
			return Block.LADDER;
		}
		else if(arrayType == Blocks.BRICKS)
		{
			return Block.BRICKS;
		}
		else if(arrayType == Blocks.RED_FLOWER)
		{
			return Block.RED_FLOWER;
		}
		else if(arrayType == Blocks.YELLOW_FLOWER)
		{
			return Block.YELLOW_FLOWER;
		}
		else if(arrayType == Blocks.END_ROCK)
		{
			return Block.END_ROCK;
		}
		else if(arrayType == Blocks.PORTAL_FRAME)
		{
			return Block.PORTAL_FRAME;
		}
		else if(arrayType == Blocks.BOSS_EYE)
		{
			return Block.BOSS_EYE;
		}
		else if(arrayType == Blocks.ACTIVE_CORE)
		{
			return Block.ACTIVE_CORE;
		}
		else if(arrayType == Blocks.INACTIVE_CORE)
		{
			return Block.INACTIVE_CORE;
		}
		else if(arrayType == Blocks.CORRUPTION)
		{
			return Block.CORRUPTION;
		}
		else if(arrayType == Blocks.CORRUPTION_CRUST)
		{
			return Block.CORRUPTION_CRUST;
		}
		else if(arrayType == Blocks.DOOR_TOP)
		{
			return Block.DOOR_TOP;
		}
		else if(arrayType == Blocks.DOOR_BOTTOM)
		{
			return Block.DOOR_BOTTOM;
		}
		else
		{
			return Block.UNKNOWN_TYPE;
		}
	}
	
	public static boolean isOnline(String playerName) 
	{
		int i = 0;
		// Player lookups here match case-insensitively against the username field and stop at the
		// first match. A null name throws NullPointerException once the list holds a player. This
		// method checks live players only, not saved files.
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				return true;
			}
			i++;
		}
		
		return false; //Player not found online
	}
	
	/**
	 * Like isOnline, but also true for a name that only has a save file in ./Players.
	 */
	public static boolean hasPlayer(String playerName) 
	{
		//Search live logged in players
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				return true;
			}
			i++;
		}
		
		//Not found? Search for data save files
		File data = new File("./Players");
		if(Component.findPlayerFile(data, playerName) != null) //Get savefile
		{
			return true;
		}
		
		return false; //Player not found
	}
	
	/**
	 * Returns the loggedIn field of the first match. Throws IllegalStateException rather than
	 * returning false when nobody matches.
	 */
	public static boolean isAuthenticated(String playerName) 
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				return player.loggedIn;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get authentication status from player as they are not online");
	}
	
	/**
	 * Returns the name as stored, with its stored capitalisation, from the live list or else from
	 * the player files.
	 */
	public static String getPlayerName(String name)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(name.equalsIgnoreCase(player.username))
			{
				return player.username;
			}
			i++;
		}
		
		//Not found? Search for data save files
		return Component.findPlayerName(new File("./Players"), name);
	}
	
	public static InetAddress getPlayerAddress(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				try
				{
					// The stored IP text is resolved, and a failure is wrapped in
					// IllegalStateException.
					return InetAddress.getByName(player.ip);
				} 
				catch (UnknownHostException e)
				{
					throw new IllegalStateException("Cannot get player address IP due to unexpected error", e);
				}
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get connected IP from player as they are not online");
	}
	
	public static int getPlayerPort(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				return player.port;
			}
			i++;
		}

		throw new IllegalStateException("Cannot get connected port from player as they are not online");
	}
	
	public static double getPlayerX(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				// Example: an x of 100 gives 5.0.
				return (player.x / 20.0);
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get position X from player as they are not online");
	}
	
	public static double getPlayerY(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				// Measured down from chunkHeight: with chunkHeight 128 and y 400, the
				// result is 128 - 20.0 = 108.0.
				return ((Component.world.chunkHeight - (player.y / 20.0)));
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get position Y from player as they are not online");
	}
	
	/**
	 * false means the overworld and true the End, matching how every list is chosen in this class.
	 */
	public static boolean getPlayerDimension(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				return player.dimension;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get dimension from player as they are not online");
	}
	
	/**
	 * Queues a teleport for the first matching player; x, y and dimension are stored as given,
	 * without range checks.
	 */
	public static void setPlayerPosition(String playerName, double x, double y, boolean dimension)
	{
		boolean found = false;
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				found = true;
				player.frozen = true; //Freeze player
				player.teleportX = x; //Set new player position
				player.teleportY = y; //Set new player position
				player.teleportDimension = dimension; //Set new dimension
				
				break;
			}
			i++;
		}
		
		if(!found)
		{
			throw new IllegalStateException("Cannot set position for player as they are not online");
		}
	}
	
	public static int getPlayerHealth(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				return player.health;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get health from player as they are not online");
	}
	
	public static void setPlayerHealth(String playerName, int health)
	{
		boolean found = false;
		int clampedHealth = health; //Clamped to 0..100
		
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				found = true;
				
				// Values above 100 become 100 and values below 0 become 0, so -20 stores 0.
				if(health > 100)
				{
					clampedHealth = 100;
				}
				if(health < 0)
				{
					clampedHealth = 0;
				}
				
				player.health = clampedHealth;
				
				//Reset state when health reaches 0
				if(player.health == 0)
				{
					// At zero health both damage-source fields are reset.
					player.attackerKind = -1;
					player.damageType = Tier.none;
				}
				
				//Update
				try
				{
					// A failed send is ignored; the stored health has already changed.
					Component.sendPacket("!~~HealthSet~~! " + player.health, InetAddress.getByName(player.ip), player.port);
				} catch(Exception e)
				{
					//Do nothing
				}
				
				break;
			}
			i++;
		}
		
		if(!found)
		{
			throw new IllegalStateException("Cannot set health for player as they are not online");
		}
	}
	
	public static int getPlayerStrength(String playerName)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				return player.strength;
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot get strength from player as they are not online");
	}
	
	public static void setPlayerStrength(String playerName, int strength)
	{
		boolean found = false;
		int clampedStrength = strength; //Clamped to 0..500
		
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				found = true;
				
				// Strength is kept within 0 to 500, the same cap the packet handlers apply.
				if(strength > 500)
				{
					clampedStrength = 500;
				}
				if(strength < 0)
				{
					clampedStrength = 0;
				}
				
				player.strength = clampedStrength;
				
				//Update
				try
				{
					Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
				} catch(Exception e)
				{
					//Do nothing
				}
				
				break;
			}
			i++;
		}
		
		if(!found)
		{
			throw new IllegalStateException("Cannot set strength for player as they are not online");
		}
	}
	
	/**
	 * Adds amount of a block to the first online match's inventory and resends it; returns false
	 * when there was neither a matching stack nor a free slot.
	 */
	public static boolean givePlayerBlock(String playerName, Block block, int amount)
	{
		int i = 0;
		while(i < Component.players.size())
		{
			PlayerState player = Component.players.get(i);
			if(playerName.equalsIgnoreCase(player.username))
			{
				try
				{
					 // An unknown Block throws from blockToArray before anything changes.
					 int[] blockType = blockToArray(block);
					
					//Check if one exists to add to
					boolean added = false;
					int same = 0; //If set to 1 - don't add another slot
					for(int j = 0; j < player.inventorySlots.length; j++)
					{
						if(player.inventorySlots[j].type == blockType)
						{
							added = true;
							same = 1;
							player.inventoryCounts[j] += amount; //Add to existing stack
							
							break;
						}
					}
					
					//If none exist, add new stack
					for(int j = 0; j < player.inventorySlots.length; j++)
					{
						// same is 1 once an existing stack was topped up, so no second slot is
						// filled.
						if(player.inventorySlots[j].type == Blocks.AIR && blockType != Blocks.AIR && same == 0)
						{
							added = true;
							player.inventorySlots[j].type = blockType; //Add block
							player.inventoryCounts[j] = amount;
							
							break;
						}
					}
					
					//Send added block
					String items = "!~~Inventory~~! " + player.inventoryCounts[0];
					for(int k = 1; k < player.inventoryCounts.length; k++)
					{
						items += (", " + player.inventoryCounts[k]);
					}
					
					//What inventory item is in what slot
					items += ("|" + Blocks.getName(player.inventorySlots[0].type));
					for(int k = 1; k < player.inventorySlots.length; k++)
					{
						items += (", " + Blocks.getName(player.inventorySlots[k].type));
					}
					
					// The message is the counts separated by ", ", then "|", then the block names
					// in the same slot order. Both arrays need at least one entry, and inventoryCounts
					// must be at least as long as inventorySlots.
					Component.sendPacket(items, InetAddress.getByName(player.ip), player.port); //Send!
					
					// The inventory packet is sent even when added is false.
					return added; //Exit with result
				} catch(UnknownHostException e)
				{
					throw new IllegalStateException("Cannot give block to player due to unexpected error", e);
				}
			}
			i++;
		}
		
		throw new IllegalStateException("Cannot give block to player as they are not online");
	}

/*
 * Static helpers that find online players by matching the given name against PlayerState.username,
 * ignoring case, and keep the admin, ban and whitelist text files in the working directory up to
 * date.
 */
  /**
   * Puts a block and amount into the given hotbar slot of every online player with the given
   * name, then sends the whole inventory back to them.
   */
  public static void setBlockInSlot(String name, int slot, Block block, int amount) {
   
        // The loop has no break, so every online entry whose username matches gets the slot update
        // and its own inventory packet.
        boolean found = false;
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if ((name.equalsIgnoreCase(pc.username))) {
                found = true;
                try {
                    // The slot must be 0 to slotCount - 1; an out-of-range slot throws
                    // IllegalArgumentException on the first matching player.
                    if (slot >= 0 && slot < Blocks.slotCount) {
                        pc.inventorySlots[slot].type = Chunk2.blockToArray(block);
                        pc.inventoryCounts[slot] = amount;
                        
                        // Amounts come first, separated by ", ". For example, inventoryCounts {5, 0,
                        // 3} gives "!~~Inventory~~! 5, 0, 3".
                        String items = "!~~Inventory~~! " + pc.inventoryCounts[0];
                        for (int i = 1; i < (pc.inventoryCounts).length; i++) {
					         items += ", " + pc.inventoryCounts[i];
                         }
                         items += "|" + Blocks.getName(pc.inventorySlots[0].type);
                         for (int i = 1; i < (pc.inventorySlots).length; i++) {
					         items += ", " + Blocks.getName(pc.inventorySlots[i].type);
                         }
                         
                         // The packet goes to the host resolved from pc.ip on port pc.port.
                         // If resolution fails, the UnknownHostException is rethrown as
                         // IllegalStateException.
                         Component.sendPacket(items, InetAddress.getByName(pc.ip), pc.port);
                    }
                    else {
                        throw new IllegalArgumentException("Cannot set block in slot for player as the slot is out of bounds");
                    }
                }
                catch (UnknownHostException ex) {
                    throw new IllegalStateException("Cannot set block in slot for player due to unexpected error", ex);
                }
            }
        }
        if (!found) {
            throw new IllegalStateException("Cannot set block in slot for player as they are not online");
        }
    }
  /**
   * Returns the block for the first online player whose username matches, ignoring case. Slot must
   * be 0 to 7.
   */
  public static Block getBlockInSlot(String name, int slot) {
   
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if ((name.equalsIgnoreCase(pc.username))) {
                if (slot >= 0 && slot < Blocks.slotCount) {
                    return Chunk2.arrayToBlock(pc.inventorySlots[slot].type);
                }
                else {
                    throw new IllegalArgumentException("Cannot get block in slot from player as the slot is out of bounds");
                }
            }
        }
        throw new IllegalStateException("Cannot get block in slot from player as they are not online");
    }
    /**
     * Returns the stack count of the first online match, with the same slot and not-online rules
     * as getBlockInSlot.
     */
    public static int getAmountInSlot(String name, int slot) {
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if ((name.equalsIgnoreCase(pc.username))) {
                if (slot >= 0 && slot < Blocks.slotCount) {
                    return pc.inventoryCounts[slot];
                }
                else {
                    throw new IllegalArgumentException("Cannot get amount in slot from player as the slot is out of bounds");
                }
            }
        }
        throw new IllegalStateException("Cannot get amount in slot from player as they are not online");
    }
    /**
     * Sends a message to the given username exactly as it is written.
     * @param name The username to send the message to.
     * @param message The message to send.
     */
    public static void sendMessage(String name, String message) {
        boolean found = false;
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if ((name.equalsIgnoreCase(pc.username))) {
                found = true;
                try {
                    // Goes through Component.sendMessage; any failure becomes
                    // IllegalStateException.
                    Component.sendMessage(message, pc);
                }
                catch (Exception ex) {
                    throw new IllegalStateException("Cannot send message due to unexpected error", ex);
                }
                // Only the first matching player receives the message.
                return;
            }
        }
        if (!found) {
            throw new IllegalStateException("Cannot send message to player as they are not online");
        }
    }
    /**
     * Gets whether the given user is an admin.
     * @param name The username to check is an admin.
     * @return Whether the given user is an admin.
     */
    public static boolean isAdmin(String name) {
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            // For an online player, the in-memory admin flag is the answer and the admin
            // file is not read.
            if ((name.equalsIgnoreCase(pc.username))) {
                return pc.admin;
            }
        }
        // Offline names are looked up in the admin file, matching whole lines ignoring case.
        File adminList = new File("./ServerAdminList.txt");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(adminList));
            try {
                String entry;
                while ((entry = reader.readLine()) != null) {
                    if (entry.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
            finally {
                reader.close();
            }
            return false;
        }
        catch (Exception ex) {
            // A missing or unreadable file means the name is not an admin.
            return false;
        }
    }
    /**
     * Sets whether or not the given user is an admin.
     * @param name The username to set the admin status of.
     * @param admin Whether to give admin.
     */
    public static void setAdmin(String name, boolean admin) {
        // An online match edits the file and updates the live flag and the client; an offline name
        // is resolved through the player files, and only the file changes.
        boolean found = false;
        for (int j = 0; j < Component.players.size(); j++) {
            final PlayerState pc = Component.players.get(j);
            if (!(name.equalsIgnoreCase(pc.username))) {
                continue;
            }
            found = true;
            if (admin) {
                boolean contains = false;
                // If the name is already listed, nothing is written and the live flag stays as it
                // was.
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(pc.username)) {
                                contains = true;
                            }
                        }
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception ex) {}
                if (!(contains)) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter("./ServerAdminList.txt", true));
                        // Each entry is newline terminated, and the removal branches depend on
                        // that when they match a whole line toDelete + '\n'.
                        writer.write(pc.username + '\n');
                        try {
                            pc.admin = true;
                            // The player is told first and then sent the updated permission flag.
                            Component.sendPacket("!~~Msg~~! You are now an admin", InetAddress.getByName(pc.ip), pc.port);
                            Component.sendPacket("!~~Permissions~~! " + Component.players.get(j).admin, InetAddress.getByName(Component.players.get(j).ip), Component.players.get(j).port);
                        }
                        catch (Exception ex4) {}
                    }
                    catch (IOException ex2) {}
                    finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            }
                            catch (IOException ex3) {}
                        }
                    }
                }
            } 
            else {
                String newList = "";
                String toDelete = pc.username;
                boolean contains = false;
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(pc.username)) {
                                // toDelete takes the line exactly as written in the file, so an
                                // entry with different case is still removed exactly.
                                toDelete = entry;
                                contains = true;
                            }
                            // The whole file is rebuilt in memory with a newline after every line.
                            newList += entry + '\n';
                        }
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception ex5) {}
                if (contains) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter("./ServerAdminList.txt", false));
                        // (?m)^ anchors the match at each line start and Pattern.quote treats the
                        // name literally, so only whole lines equal to toDelete are removed: with
                        // "Alice\nBob\n" and toDelete "Bob" the file becomes "Alice\n", while a
                        // "Bobby" line would stay.
                        writer.write(newList.replaceAll("(?m)^" + Pattern.quote(toDelete) + "\n", ""));
                        try {
                            pc.admin = false;
                            Component.sendPacket("!~~Msg~~! You are no longer an admin", InetAddress.getByName(pc.ip), pc.port);
                            Component.sendPacket("!~~Permissions~~! " + Component.players.get(j).admin, InetAddress.getByName(Component.players.get(j).ip), Component.players.get(j).port);
                        }
                        catch (Exception ex8) {}
                    }
                    catch (IOException ex6) {}
                    finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            }
                            catch (IOException ex7) {}
                        }
                    }
                }
            }
            break;
        }
        if (!(found)) {
            // The name is looked up among saved players so the file receives the stored spelling.
            String storedName = Component.findPlayerName(new File("./Players"), name);
            if (admin) {
                boolean contains = false;
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(storedName)) {
                                contains = true;
                            }
                        }
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception ex9) {}
                if (!(contains)) {
                    BufferedWriter writer2 = null;
                    try {
                        writer2 = new BufferedWriter(new FileWriter("./ServerAdminList.txt", true));
                        writer2.write(storedName + '\n');
                    }
                    catch (IOException ex10) {}
                    finally {
                        if (writer2 != null) {
                            try {
                                writer2.close();
                            }
                            catch (IOException ex11) {}
                        }
                    }
                }
            }
            else {
                String newList = "";
                String toDelete = storedName;
                boolean contains = false;
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(storedName)) {
                                toDelete = entry;
                                contains = true;
                            }
                            newList += entry + '\n';
                        }
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception ex12) {}
                if (contains) {
                    BufferedWriter writer3 = null;
                    try {
                        writer3 = new BufferedWriter(new FileWriter("./ServerAdminList.txt", false));
                        writer3.write(newList.replaceAll("(?m)^" + Pattern.quote(toDelete) + "\n", ""));
                    }
                    catch (IOException ex13) {}
                    finally {
                        if (writer3 != null) {
                            try {
                                writer3.close();
                            }
                            catch (IOException ex14) {}
                        }
                    }
                }
            }
        }
    }
    /**
     * Gets whether the given username is banned.
     * @param name The username to check is banned.
     * @return Whether the given username is banned.
     */
    public static boolean isBanned(String name) {
        // The file is read fresh on each call; a missing or unreadable file means not banned.
        File banList = new File("./ServerBanList.txt");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(banList));
            try {
                String entry;
                while ((entry = reader.readLine()) != null) {
                    if (entry.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
            finally {
                reader.close();
            }
            return false;
        }
        catch (Exception ex) {
            return false;
        }
    }
    /**
     * Sets whether or not the given user is banned.
     * @param name The username to set the ban status of.
     * @param banned Whether they should be banned.
     */
    public static void setBanned(String name, boolean banned) {
        // A ban of an online match is handled first and then the loop breaks. An unban, or a ban
        // with no online player matching, edits the ban file by the stored player name.
        boolean found = false;
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if (!banned || !(name.equalsIgnoreCase(pc.username))) {
                continue;
            }
            found = true;
            boolean contains = false;
            File banList = new File("./ServerBanList.txt");
            try {
                BufferedReader reader = new BufferedReader(new FileReader(banList));
                try {
                    String entry;
                    while ((entry = reader.readLine()) != null) {
                        if (entry.equalsIgnoreCase(pc.username)) {
                            contains = true;
                        }
                    }
                }
                finally {
                    reader.close();
                }
            }
            catch (Exception ex) {}
            // A name already listed is not appended again, and the player is not kicked.
            if (!(contains)) {
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter("./ServerBanList.txt", true));
                    writer.write(pc.username + '\n');
                    try {
                        // An online player is kicked once when banned
                        if (pc.leaving == false) {
                            pc.leaving = true;
                            ServerEventDispatcher.dispatchLeave(pc.username, true, "Banned");
                                                
	                        // Session minutes are taken before the player is removed.
	                        double timePlayed = (System.currentTimeMillis() - pc.connectTime) / 60000.0;
	                        // The Banned tag goes to the player before the leave is announced.
	                        Component.sendPacket("!~~Banned~~!", InetAddress.getByName(pc.ip), pc.port);
	                        ServerLogger.logInfo(pc.username + " quit the server: Banned");
	                        Component.broadcast("!~~Msg~~! " + pc.username + " left the server!");
	                        Component.savePlayerData(pc.username, false);
	                        // The player is removed by object, after their data is saved.
	                        Component.players.remove(pc);
	                        final DecimalFormat decimalFormat = new DecimalFormat("#,###");
	                        if (!Component.headless) {
	                            Component.playerCountLabel.setText("Players Connected: " + decimalFormat.format(Component.players.size()) + "/" + Component.maxPlayers);
	                        }
	                        Component.refreshPlayerList();
	                        String playerList = "!~~PlayerList~~! ";
	                        for (int i = 0; i < Component.players.size(); ++i) {
	                            playerList += Component.players.get(i).username + ", ";
	                        }
	                        playerList = Component.removeTrailing(playerList, ", ");
	                        
	                        Component.broadcast(playerList);
	                        Component.totalPlayMinutes += timePlayed;
	                        Component.save();
	                    }
	                }
	                catch (UnknownHostException ex5) {
	                    // An IP that cannot be resolved ends in IllegalStateException after the
	                    // ban line has been written.
	                    throw new IllegalStateException("Cannot kick banned player due to unexpected error", ex5);
	                }
	            }
	            catch (IOException ex2) {}
	            finally {
	                if (writer != null) {
	                    try {
	                        writer.close();
	                    }
	                    catch (IOException ex6) {}
	                }
	            }
            }
            // The ban count label is refreshed for an online ban whether or not the file changed.
            if (!(Component.headless)) {
                Component.bansLabel.setText("Bans: " + Component.getBanCount());
            }
            
            break;
        }
        if (!(found)) {
            // Offline bans and every unban go through the stored player name and never kick anyone.
            String storedName = Component.findPlayerName(new File("./Players"), name);
            if (banned) {
                boolean contains = false;
                File banList = new File("./ServerBanList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(banList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(storedName)) {
                                contains = true;
                            }
                        }
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception ex11) {}
                if (!(contains)) {
                    BufferedWriter writer2 = null;
                    try {
                        writer2 = new BufferedWriter(new FileWriter("./ServerBanList.txt", true));
                        writer2.write(storedName + '\n');
                    }
                    catch (IOException ex12) {}
                    finally {
                        if (writer2 != null) {
                            try {
                                writer2.close();
                            }
                            catch (IOException ex13) {}
                        }
                    }
                }
                if (!(Component.headless)) {
                    Component.bansLabel.setText("Bans: " + Component.getBanCount());
                }
            }
            else {
                String newList = "";
                String toDelete = storedName;
                boolean contains = false;
                File banList = new File("./ServerBanList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(banList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(storedName)) {
                                toDelete = entry;
                                contains = true;
                            }
                            newList += entry + '\n';
                        }
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception ex14) {}
                if (contains) {
                    BufferedWriter writer4 = null;
                    try {
                        writer4 = new BufferedWriter(new FileWriter("./ServerBanList.txt", false));
                        // Removes whole lines equal to the stored entry, as setAdmin does.
                        writer4.write(newList.replaceAll("(?m)^" + Pattern.quote(toDelete) + "\n", ""));
                    }
                    catch (IOException ex15) {}
                    finally {
                        if (writer4 != null) {
                            try {
                                writer4.close();
                            }
                            catch (IOException ex16) {}
                        }
                    }
                }
                if (!(Component.headless)) {
                    Component.bansLabel.setText("Bans: " + Component.getBanCount());
                }
            }
         
        }
    }
    /**
     * Gets whether the given username is whitelisted.
     * @param name The username to check if whitelisted.
     * @return Whether they are on the whitelist.
     */
    public static boolean isWhitelisted(String name) {
        // With the whitelist off, every name counts as whitelisted.
        if (!(Component.whitelistEnabled)) {
            return true;
        }
        File whiteList = new File("./ServerWhitelist.txt");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(whiteList));
            try {
                String entry;
                while ((entry = reader.readLine()) != null) {
                    if (entry.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
            finally {
                reader.close();
            }
            return false;
        }
        catch (Exception ex) {
            return false;
        }
    }

/*
 * The static methods here act on Component.players and on list files under the working
 * directory. Players are matched by username, ignoring case.
 */
  /**
   * Adds a player to or removes a player from the whitelist
   */
  public static void setWhitelisted(String player, boolean whitelisted) {
    // Changing the whitelist while it is disabled throws.
    if(!Component.whitelistEnabled)throw new IllegalArgumentException("Cannot set whitelist as it is not enabled on the server");
    boolean found = false;
    for (int i = 0; i < Component.players.size(); i++) {
      PlayerState p = Component.players.get(i);
      if (player.equalsIgnoreCase(p.username)) {
        found = true;
        whitelisted = true;
        boolean contains = false;
        //Check whether the online player is already whitelisted
        try {
          // If the file is missing or unreadable, c stays false and the name is appended.
          // Appending with FileWriter creates the file.
          try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
            String line;
            while ((line = br.readLine()) != null) {
              if (line.equalsIgnoreCase(p.username) == true) {
                contains = true;
              }
            }
          }
        } catch (Exception e) {
        }
        if(!contains){
          BufferedWriter bw = null;
          try {
            bw = new BufferedWriter(new FileWriter("./ServerWhitelist.txt", true));
            bw.write(p.username + "\n");
          } catch (IOException e) {
          } finally {
            if (bw != null) {
              try {
                bw.close();
              } catch (IOException e) {
              }
            }  
          }
        }
        if(!Component.headless && Component.whitelistEnabled)Component.whitelistLabel.setText("Whitelisted Players: " + Component.whitelistCount());
        break;
      }
    }
    // Offline names are resolved through the player files, as in setAdmin and setBanned.
    if (found == false) {
      //Get player name
      String storedName = Component.findPlayerName(new File("./Players"), player);
      if (whitelisted) {
        //Check for name whitelisting
        boolean contains = false;
        try {
          try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
            String line;
            while ((line = br.readLine()) != null) {
              if (line.equalsIgnoreCase(storedName) == true) {
                contains = true;
              }
            }
          }
        } catch (Exception e) {
        }
        if(!contains){
          BufferedWriter bw = null;
          try {
            bw = new BufferedWriter(new FileWriter("./ServerWhitelist.txt", true));
            bw.write(storedName + "\n");
          } catch (IOException e) {
          } finally {
            if (bw != null) {
              try {
                bw.close();
              } catch (IOException e) {
              }
            }  
          }
        }
      } else {
        //Check for name whitelisting
        String newList = "";
        String match = storedName;
        boolean contains = false;
        //Remove from whitelist
        try {
          try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
            String line;
            while ((line = br.readLine()) != null) {
              if (line.equalsIgnoreCase(storedName) == true) {
                match = line;
                contains = true;
              }
              newList += line + "\n";
            }
          }
        } catch (Exception e) {
        }
        if (contains) {
          BufferedWriter bw = null;
          try {
            bw = new BufferedWriter(new FileWriter("./ServerWhitelist.txt", false));
            //Remove only whole lines equal to the name
            bw.write(newList.replaceAll("(?m)^" + Pattern.quote(match) + "\n", ""));
          } catch (IOException e) {
          } finally {
            if (bw != null) {
              try {
                bw.close();
              } catch (IOException e) {
              }
            }  
          }
        }
      }
      if(!Component.headless && Component.whitelistEnabled)Component.whitelistLabel.setText("Whitelisted Players: " + Component.whitelistCount());
    }
  }

  /**
   * Makes a player leave the server
   */
	public static void kickPlayer(String player,String reason) {
	  boolean found = false;
	  // An empty reason falls back to this text.
	  String kickReason = "You have been kicked";
	  if(!reason.isEmpty()) {
	     kickReason = reason;
	  }
	  for(int i = 0; i < Component.players.size(); i++) {
	     PlayerState p = Component.players.get(i);
	     if(player.equalsIgnoreCase(p.username)) {
	        found = true;
	        // leaving stops a second kick or transfer of the same player while their leave is in
	        // progress.
	        if(p.leaving)throw new IllegalStateException("Cannot kick player as they are already in the process of leaving");
	        try {
	           //Mark the player as leaving
	           p.leaving = true;
	           //Fire the leave event and log
	           ServerEventDispatcher.dispatchLeave(p.username, true,kickReason);
	           // Minutes played are measured from connectTime before the player is removed.
	           double minutesPlayed = (System.currentTimeMillis()-Component.players.get(i).connectTime)/60000.0;
	           // If the ip cannot be resolved as a host, the catch below rethrows. The
	           // player then stays in the list with leaving already set.
	           Component.sendPacket("!~~Kicked~~! "+kickReason,InetAddress.getByName(Component.players.get(i).ip),Component.players.get(i).port);
	           Component.logger.logInfo(Component.players.get(i).username+" quit the server: "+kickReason);
	           Component.broadcast("!~~Msg~~! "+Component.players.get(i).username+" left the server!");
	           Component.savePlayerData(Component.players.get(i).username, false);
	           // The player is removed only after the kick packet, the log line, the leave
	           // broadcast and the save.
	           Component.players.remove(Component.players.get(i));
	           DecimalFormat df = new DecimalFormat("#,###");
	           if(!Component.headless)Component.playerCountLabel.setText("Players Connected: "+df.format(Component.players.size())+"/"+Component.maxPlayers);
	           Component.refreshPlayerList();
	           //Tell all the clients the players
	           String playerList = "!~~PlayerList~~! ";
	           for(int i2 = 0; i2 < Component.players.size(); i2++) {
	              playerList+=Component.players.get(i2).username+", ";
	           }
	           //Delete last ",".
	           playerList = Component.removeTrailing(playerList, ", ");
	           Component.broadcast(playerList);
	           // The session's minutes join the total before Component.save writes it.
	           Component.totalPlayMinutes+=minutesPlayed;
	           Component.save();
	        } catch (UnknownHostException e) {
	           throw new IllegalStateException("Cannot kick player due to unexpected error",e);
	        }
	        break;
	     }
	  }
	  if(found == false) {
	     throw new IllegalStateException("Cannot kick player as they are not online");
	  }
	}

  /**
   * Makes a player leave the server to transfer them to another server.
   * @param player the player to transfer
   * @param host the host of the server to transfer the player to
   * @param port the port of the server to transfer the player to
   */
  public static void transferPlayer(String player,String host,int port) {
     boolean found = false;
     for(int i = 0; i < Component.players.size(); i++) {
        PlayerState p = Component.players.get(i);
        if(player.equalsIgnoreCase(p.username)) {
           found = true;
           // Same guard as in kickPlayer, shared through the leaving flag.
           if(p.leaving)throw new IllegalStateException("Cannot transfer player as they are already in the process of leaving");
           try {
              //Mark the player as leaving
              p.leaving = true;
              //Fire the leave event and log
              ServerEventDispatcher.dispatchLeave(p.username, true,"Transferred to "+host+":"+port);
              double minutesPlayed = (System.currentTimeMillis()-Component.players.get(i).connectTime)/60000.0;
              // The client receives the destination as "host:port" after the Transfer tag.
              Component.sendPacket("!~~Transfer~~! "+host+":"+port,InetAddress.getByName(Component.players.get(i).ip),Component.players.get(i).port);
              Component.logger.logInfo(Component.players.get(i).username+" quit the server: Transferred to "+host+":"+port);
              Component.broadcast("!~~Msg~~! "+Component.players.get(i).username+" left the server!");
              Component.savePlayerData(Component.players.get(i).username, false);
              Component.players.remove(Component.players.get(i));
              DecimalFormat df = new DecimalFormat("#,###");
              if(!Component.headless)Component.playerCountLabel.setText("Players Connected: "+df.format(Component.players.size())+"/"+Component.maxPlayers);
              Component.refreshPlayerList();
              //Tell all the clients the player list
              String playerList = "!~~PlayerList~~! ";
              for(int i2 = 0; i2 < Component.players.size(); i2++) {
                 playerList+=Component.players.get(i2).username+", ";
              }
              //Delete last ",".
              playerList = Component.removeTrailing(playerList, ", ");
              Component.broadcast(playerList);
              Component.totalPlayMinutes+=minutesPlayed;
              Component.save();
           } catch (UnknownHostException e) {
              throw new IllegalStateException("Cannot kick transferred player due to unexpected error",e);
           }
           break;
        }
        
     }
     if(!found)throw new IllegalStateException("Cannot kick player as they are not online");
  }

  /**
   * Saves a player's data
   * @param player the player to save
   */
  public static void savePlayer(String player) {
     boolean found = false;
     for(int i = 0; i < Component.players.size(); i++) {
        PlayerState p = Component.players.get(i);
        if(player.equalsIgnoreCase(p.username)) {
           found = true;
           long now = System.currentTimeMillis();
           //Save the player
           double minutesPlayed = (now-p.connectTime)/60000.0;
           Component.savePlayerData(p.username, false);
           Component.totalPlayMinutes+=minutesPlayed;
           // Resetting connectTime keeps these minutes from being counted again by handleQuit or a
           // later save.
           p.connectTime = now;
           Component.save();
        }
     }
     // There is no break, so every entry with a matching username is saved. Throws only when none
     // matched.
     if(found==false) {
        throw new IllegalStateException("Cannot save player data as they are not online");
     }
  }

  /**
   * Gets the total number of players the server has save data for
   */
  public static int countSavedPlayers() {
     return Component.countPlayerFiles(new File("./Players"));
  }

  /**
   * Returns all the players the server has save data for, both offline and online
   */
  public static ArrayList<Player> getAllPlayers() {
     File dir = new File("./Players");
     ArrayList<Player> result = new ArrayList<Player>();
     //Search players online
     for(int i = 0; i < Component.players.size(); i++) {
        // Online players come first, in list order.
        result.add(Players.getPlayer(Component.players.get(i).username));
     }
     //Search other players
     if (dir.isDirectory()) {
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error, in which case only the online part is returned.
        if (files == null) {
           return result;
        }
        for (File file : files) {
           // Only .dat files count, and removeTrailing strips the extension to get the name.
           if (file.getName().endsWith(".dat")) {
              String savedName =  Component.removeTrailing(file.getName(), ".dat");
              boolean online = false;
              for(int i2 = 0; i2 < Component.players.size(); i2++) {
                 PlayerState p = Component.players.get(i2);
                 // File names are compared ignoring case, like usernames elsewhere in this class.
                 if(p.username.equalsIgnoreCase(savedName)) {
                    online = true;
                 }
              }
              if(!online) {
                 // Offline names are those that match no online player, ignoring case.
                 result.add(Players.getPlayer(savedName));
              }
           }
        }
     }
     return result;
  }

  /**
   * Gets all players that are online
   */
  public static ArrayList<Player> getOnlinePlayers() {
     ArrayList<Player> result = new ArrayList<Player>();
     //Search players online
     for(int i = 0; i < Component.players.size(); i++) {
        result.add(Players.getPlayer(Component.players.get(i).username));
     }
     return result;
  }

  /**
   * Broadcasts a message to all connected players
   * @param message the message
   */
  public static void broadcast(String message) {
     // Sends the text as a chat message to each online player; a failure for one player does not
     // stop the others.
     for(int i = 0; i < Component.players.size(); i++) {
        PlayerState p = Component.players.get(i);
        try {
           Component.sendMessage(message, p);
        } catch (Exception e) {
        }
     }
     // The newest message is added at the top of the chat log.
     if(!Component.headless)Component.chatLog.setText(message+"\n"+Component.chatLog.getText());
     Component.logger.logInfo("[Msg] "+message);
  }

  /**
   * Get a list of all admins.
   */
  public static ArrayList<Player> getAdmins(){
     ArrayList<Player> admins = new ArrayList<Player>();
     try {
        try (BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
           String line;
           while ((line = br.readLine()) != null) {
              // Empty lines are skipped, and each other line becomes a Player through
              // Players.getPlayer.
              if(!line.isEmpty())admins.add(Players.getPlayer(line));
           }
        }
     } catch (Exception e) {
     }
     return admins;
  }

  /**
   * Get a list of all banned players.
   */
  public static ArrayList<Player> getBannedPlayers(){
     ArrayList<Player> bannedPlayers = new ArrayList<Player>();
     try {
        try (BufferedReader br = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
           String line;
           while ((line = br.readLine()) != null) {
              // Same reading rules as getAdmins, applied to the ban file.
              if(!line.isEmpty())bannedPlayers.add(Players.getPlayer(line));
           }
        }
     } catch (Exception e) {
     }
     return bannedPlayers;
  }

  /**
   * Get a list of all whitelisted players.
   */
  public static ArrayList<Player> getWhitelistedPlayers(){
     ArrayList<Player> whitelistedPlayers = new ArrayList<Player>();
     try {
        try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
           String line;
           while ((line = br.readLine()) != null) {
              // Same reading rules as getAdmins, applied to the whitelist file; this does not
              // depend on whether the whitelist is enabled.
              if(!line.isEmpty())whitelistedPlayers.add(Players.getPlayer(line));
           }
        }
     } catch (Exception e) {
     }
     return whitelistedPlayers;
  }
}
