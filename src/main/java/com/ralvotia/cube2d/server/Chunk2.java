package com.ralvotia.cube2d.server;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * blocks is indexed by column within the chunk and then by row, and row 0 is scanned first when
 * searching for ground.
 */
public class Chunk2 {

	int chunkX;
	public ChunkBlock[][] blocks;
	public int[] columnValues;
	boolean loaded;
	boolean modified;
	
	// Lower-case hex MD5 digest of the string, or null if hashing fails
	private static String md5Hex(String s){
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes());
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < bytes.length; i++){
				// Setting bit 0x100 forces three hex digits, and the substring keeps the last two.
				// For example, byte 0x0a yields "0a".
				buffer.append(Integer.toHexString(bytes[i] & 0xff | 0x100).substring(1, 3));
			}
			return buffer.toString();
		}catch (Exception e){
			return null;
		}
	}
	
	/**
	 * Handles a join request. It either rejects the request with a reason packet, or registers the
	 * player, places them and sends the initial state.
	 */
	public static void processLogon(String version, String username, String ip, int port){
    	
    	try{
    		boolean whitelisted = false;
    		
    		if(Component.whitelistEnabled == true){
	    		// If the whitelist file cannot be read, the error is swallowed and no one counts
	    		// as whitelisted.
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
    		
    		// If the ban list cannot be read, no one counts as banned.
    		try (BufferedReader in = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
    			String str;
    			while ((str = in.readLine()) != null) {
    				if(str.equalsIgnoreCase(username)){
    					banned = true;
    				}
    			}
    		}catch (Exception e){}
    		
    		
			// Checks run in this order and the first match decides the reply, so a player failing
			// several gets only the first reason. Each denial sends the kick-prefix header and
			// then a reason packet.
			if(Component.joinedTooQuickly(ip)){
				// All denial branches share one timestamp, so at most one denial is logged per 250
				// ms. The packets are always sent.
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					Logger.logWarning("Denied logon as they have joined too quickly on this IP");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Quickly~~!", InetAddress.getByName(ip), port);
    		}else if(Component.hasPlayer(username)){
    			if(System.currentTimeMillis() - Component.lastDenyTime > 250){
    				Component.lastDenyTime = System.currentTimeMillis();
    				Logger.logWarning("Denied logon as they are already in the server");
    				
    			}
    			Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
    			Component.sendPacket("!~~Playing~~!", InetAddress.getByName(ip), port);
    		}else if(Component.isConnectedFrom(ip, port)){
    			if(System.currentTimeMillis() - Component.lastDenyTime > 250){
    				Component.lastDenyTime = System.currentTimeMillis();
    				Logger.logWarning("Denied logon as they are already connected with this IP/Port");
    				
    			}
    			Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
    			Component.sendPacket("!~~Playing~~!", InetAddress.getByName(ip), port);
    		}else if(!version.equalsIgnoreCase(Component.version)){
    			if(System.currentTimeMillis() - Component.lastDenyTime > 250){
    				Component.lastDenyTime = System.currentTimeMillis();
    				Logger.logWarning("Denied logon as they are on a different version: " + version);
    				
    			}
    			Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
    			Component.sendPacket("!~~Version~~!", InetAddress.getByName(ip), port);
    		}else if(Component.players.size() >= Component.maxPlayers){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					Logger.logWarning("Denied logon as the server is full");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Full~~!", InetAddress.getByName(ip), port);
			}else if(whitelisted == false){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					Logger.logWarning("Denied logon as they are not whitelisted");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Unwhitelisted~~!", InetAddress.getByName(ip), port);
			}else if(banned == true){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					Logger.logWarning("Denied logon as they are banned");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~Banned~~!", InetAddress.getByName(ip), port);
			}else if(!username.matches("[a-zA-Z0-9_]+")){
				if(System.currentTimeMillis() - Component.lastDenyTime > 250){
					Component.lastDenyTime = System.currentTimeMillis();
					Logger.logWarning("Denied logon as they are not using an A-Z 0-9 _ Username");
					
				}
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
				Component.sendPacket("!~~UsernameError~~!", InetAddress.getByName(ip), port);
			}else if(username.length() < 3 || username.length() > 18){
		        if(System.currentTimeMillis() - Component.lastDenyTime > 250){
		            Component.lastDenyTime = System.currentTimeMillis();
		            Logger.logWarning("Denied logon as they have a Too long/short Username (Must be 3-18)");
		            
		        }
		        Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
		        Component.sendPacket("!~~UsernameError2~~!", InetAddress.getByName(ip), port);
			}else{
				
				String authError = AuthManager.checkLogin(username, InetAddress.getByName(ip), port);
				
				// An empty string from checkLogin means the login is accepted.
				if(!authError.isEmpty()){
					if(System.currentTimeMillis() - Component.lastDenyTime > 250){
						Component.lastDenyTime = System.currentTimeMillis();
						Logger.logWarning("Denied logon due to: " + authError);
					}
					Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").toString(), InetAddress.getByName(ip), port);
					Component.sendPacket("!~~Kicked~~! " + authError, InetAddress.getByName(ip), port);
					return;
				}
				
				Player2 newPlayer = new Player2();
				
				newPlayer.ip = ip;
				newPlayer.port = port;
				newPlayer.username = username;
				newPlayer.x = 0;
				newPlayer.y = 0;
				newPlayer.joinTime = System.currentTimeMillis();
				newPlayer.lastPacketTime = System.currentTimeMillis();
				
				boolean alreadyAuthed = false;
				
				alreadyAuthed = Component.isAuthenticated(newPlayer.ip);
				
				// An IP that is already authenticated refreshes lastSeen on every entry for that
				// IP. Otherwise one new entry is added.
				if(alreadyAuthed){
					for(int i = 0; i < Component.nameTimes.size(); i++){
						TimedName n = Component.nameTimes.get(i);
						if(n.ip.equals(newPlayer.ip)){
							Component.nameTimes.get(i).lastSeen = System.currentTimeMillis();
						}
					}
				}else{
					TimedName n = new TimedName();
					n.ip = newPlayer.ip;
					n.lastSeen = System.currentTimeMillis();
					Component.nameTimes.add(n);
				}
				
				for(int i = 0; i < newPlayer.inventorySlots.length; i++){
					// Slots sit in one row centred on x 0 and raised above y 0. With slotCount 10,
					// slotSize 40 and slotGap 4, slot 0 starts at x -220 and each next slot is 44
					// further right.
					newPlayer.inventorySlots[i] = new ChunkColumn(new Rectangle((0 - (BlockTypes.slotCount * (BlockTypes.slotSize + BlockTypes.slotGap) / 2) + (i * (BlockTypes.slotSize + BlockTypes.slotGap))), (0 - (BlockTypes.slotSize + BlockTypes.slotOffset)), BlockTypes.slotSize, BlockTypes.slotSize), BlockTypes.air);
				}
				
				// Assumes at least five inventory slots and counts.
				if(Component.newPlayerKit){
					newPlayer.inventorySlots[0].block = BlockTypes.kitSlot0Block;
					newPlayer.inventorySlots[1].block = BlockTypes.kitSlot1Block;
					newPlayer.inventorySlots[2].block = BlockTypes.kitSlot2Block;
					newPlayer.inventorySlots[3].block = BlockTypes.kitSlot3Block;
					newPlayer.inventorySlots[4].block = BlockTypes.kitSlot4Block;
					newPlayer.inventoryCounts[0] = 2;
					newPlayer.inventoryCounts[1] = 10;
					newPlayer.inventoryCounts[2] = 4;
					newPlayer.inventoryCounts[3] = 1;
					newPlayer.inventoryCounts[4] = 1;
				}
				
				Logger.logInfo(new StringBuilder().append(username).append(" connected with IP:Port ").append(newPlayer.ip).append(":").append(newPlayer.port).toString());
				
				Component.broadcast(new StringBuilder().append("!~~Msg~~! ").append(username).append(" joined the server!").toString());
				
				// The player must be in the list before the save file is read, because the loaders
				// below update the entries in Component.players found by name. Loaded values then
				// override the spawn position and kit set above.
				Component.players.add(newPlayer);
				
				DecimalFormat dFormat = new DecimalFormat("#,###");
				
				if(Component.headless == false){
					Component.connectedLabel.setText("Players Connected: " + dFormat.format(Component.players.size()) + "/" + Component.maxPlayers);
					Component.uniqueLabel.setText("Unique Players: " + Component.countPlayerFiles(new File("./Players")));
				}
				
				Component.refreshPlayerList();
				
				// Stays "NonExist" if the lookup throws, so the client is then asked to register.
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
				
				// Same header as a denial, with "Register" or "Login" appended to tell the client
				// which to do.
				Component.sendPacket(new StringBuilder("!!^^").append(Component.kickPrefix).append("^^!!").append(regHere).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				String plrList = "!~~PlayerList~~! ";
				
				for(int i = 0; i < Component.players.size(); i++){
					Player2 p = Component.players.get(i);
					// Each name is followed by ", ", including the last one.
					plrList = new StringBuilder(String.valueOf(plrList)).append(p.username).append(", ").toString();
				}
				
				Component.broadcast(Component.joinList(plrList, ", "));
				
				int newTeleX = 0;
				int newTeleY = 0;
				
				int newX = World2.spawnX;
				if(World2.spawnX <= 0){
					// Java integer division truncates toward zero, so non-positive spawn columns
					// are shifted by chunkWidth - 1 to make the later division round down. With
					// chunkWidth 16, spawnX -1 gives -16 / 16 = -1, and spawnX 0 gives -15 / 16 =
					// 0.
					newX = World2.spawnX - (World2.chunkWidth - 1);
				}
				
				boolean foundChunk = false;
				
				for(int i = 0; i < World2.overworldChunks.size(); i++){
					Chunk2 check = World2.overworldChunks.get(i);
					if(check.chunkX == newX / World2.chunkWidth){
						foundChunk = true;
						break;
					}
				}
				
				if(foundChunk == false){
					Component.world.loadChunk(newX / World2.chunkWidth, false, true, false);
				}
				
				for(int i = 0; i < World2.overworldChunks.size(); i++){
					Chunk2 check = World2.overworldChunks.get(i);
					// newX / chunkWidth is already an integer, so the floor changes nothing.
					if(Math.floor(newX / World2.chunkWidth) == check.chunkX){
						// Column of the spawn point inside its chunk, kept non-negative
						int start = World2.spawnX % World2.chunkWidth;
						// Java's % keeps the sign of the dividend. With chunkWidth 16, spawnX -1
						// gives -1, then 15 after adding, then stays 15.
						start += World2.chunkWidth;
						start %= World2.chunkWidth;
						for(int y = 0; y < World2.chunkHeight; y++){
							if(check.blocks[start][y].type != BlockTypes.air){
								// Spawns two rows above the first non-air block scanned from row
								// 0. If the column has none, or the chunk is not in the list, the
								// row stays 0.
								newTeleY = y - 2;
								break;
							}
						}
						break;
					}
				}
				
				newTeleX = World2.spawnX;
				newPlayer.x = newTeleX * BlockTypes.blockSize;
				newPlayer.y = newTeleY * BlockTypes.blockSize;
				
				try {
					File saveFile = Component.findPlayerFile(new File("./Players"), newPlayer.username);
					if(saveFile != null && saveFile.exists()){
						try (BufferedReader in = new BufferedReader(new FileReader(saveFile))) {
							String str;
							Logger.logInfo(new StringBuilder().append("Loading Player data for ").append(newPlayer.username).toString());
							while ((str = in.readLine()) != null) {
								try{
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
												// A saved X is converted with x = floor(v * 20 +
												// 26), so a stored 3 becomes 86.
												Component.players.get(i).x = (int) Math.floor(((Double.parseDouble(str.substring("X: ".length())) * 20D) + 26D));
											}
										}
									}else if(str.startsWith("Y: ")){
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												// A saved Y is converted with y = floor(-(v - 47) *
												// 20), so 47 becomes 0 and 40 becomes 140.
												Component.players.get(i).y = (int) Math.floor((((Double.parseDouble(str.substring("Y: ".length()))) - 47D) * 20D) * -1D);
											}
										}
									}else if(str.startsWith("Dimension: ")){
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												Component.players.get(i).dimension = Boolean.parseBoolean(str.substring("Dimension: ".length()));
											}
										}
									}else{
										// Any line matching no key is read as "counts|blocks",
										// with each list split on ", ". Both lists need at least
										// inventoryCounts.length entries. A shorter or blank line
										// throws, is logged, and keeps any counts already parsed
										// from it.
										String[] parts = str.split("\\|");
										String[] partids = parts[0].split(", ");
										String[] partblocks = parts[1].split(", ");
										for(int i = 0; i < Component.players.size(); i++){
											if(Component.players.get(i).username.equalsIgnoreCase(newPlayer.username)){
												for(int x = 0; x < Component.players.get(i).inventoryCounts.length; x++){
													Component.players.get(i).inventoryCounts[x] = Integer.parseInt(partids[x]);
												}
												for(int x = 0; x < Component.players.get(i).inventoryCounts.length; x++){
													Component.players.get(i).inventorySlots[x].block = BlockTypes.blockFromName(partblocks[x]);
												}
											}
										}
									}
								}catch(Exception e){
									Logger.logError("Exception while reading Player data:");
									e.printStackTrace();
								}
							}
						}
					}else{
						Logger.logInfo(new StringBuilder().append("The Player \"").append(newPlayer.username).append("\" doesn't have a player data file, this player is new.").toString());
					}
				}catch (Exception e){
					Logger.logError("Exception while reading Player data:");
					e.printStackTrace();
				}
				
				// Built in the same "counts|blocks" layout the save file uses.
				String inventoryIds = new StringBuilder("!~~Inventory~~! ").append(newPlayer.inventoryCounts[0]).toString();
				for (int i = 1; i < newPlayer.inventoryCounts.length; i++){
					inventoryIds = new StringBuilder(String.valueOf(inventoryIds)).append(", ").append(newPlayer.inventoryCounts[i]).toString();
				}
				String inventoryBlocks = new StringBuilder(String.valueOf(inventoryIds)).append("|").append(BlockTypes.blockName(newPlayer.inventorySlots[0].block)).toString();
				for (int i = 1; i < newPlayer.inventorySlots.length; i++){
					inventoryBlocks = new StringBuilder(String.valueOf(inventoryBlocks)).append(", ").append(BlockTypes.blockName(newPlayer.inventorySlots[i].block)).toString();
				}
				
				Component.sendPacket(inventoryBlocks, InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				Component.sendPacket(new StringBuilder("!~~Strength~~! ").append(newPlayer.strength).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				Component.sendPacket(new StringBuilder("!~~HealthSet~~! ").append(newPlayer.health).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				Component.sendPacket(new StringBuilder("!~~Teleport~~! ").append(newPlayer.x).append(", ").append(newPlayer.y).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				Component.sendPacket(new StringBuilder("!~~Dimension~~! ").append(newPlayer.dimension).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				boolean isAdmin = false;
				
				try (BufferedReader in = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
					String str;
					while ((str = in.readLine()) != null) {
						if(str.equalsIgnoreCase(newPlayer.username)){
							isAdmin = true;
						}
					}
				}catch (Exception e){}
				
				// The flag is only set here, never cleared. An unreadable admin file leaves it
				// unchanged.
				if(isAdmin){
					newPlayer.admin = true;
				}
				
				Component.sendPacket(new StringBuilder("!~~Permissions~~! ").append(newPlayer.admin).toString(), InetAddress.getByName(newPlayer.ip), newPlayer.port);
				
				if(Component.headless == false){
					Component.whitelistButton.setEnabled(true);
					Component.banButton.setEnabled(true);
				}
				
				Component.loginCount += 1;
				Component.recordLogin(1, Component.loginTick);
				
				Component.refreshServerInfo();
				
				AuthManager.onPlayerJoin(newPlayer.username);
				
			}
    	}catch(Exception e){
    		// Error logs are limited to one per 500 ms. An exception skips all remaining join
    		// steps, including those after the player was added.
    		if(System.currentTimeMillis() - Component.lastErrorTime > 500){
    			Component.lastErrorTime = System.currentTimeMillis();
    			Logger.logError("Couldn't process join request:");
    			e.printStackTrace();
    		}
    	}
    }
	
}
