package com.ralvotia.cube2d.server;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * One chunk column of the world; blocks is indexed [x][y], with x local to the chunk.
 */
public class Chunk2 {
	int chunkX;
	public BlockState[][] blocks;
	public int[] heights;
	boolean dirty2;
	
	/**
	 * Handles a placement request of the form "x, y: slot". Every path that gets past the range
	 * check ends by resending the full hotbar to the requester.
	 */
	public static void handleBlockPlace(String data, Player2 player) {
		try {
			// Stamped before any check, so requests that are then dropped still update lastX.
			player.lastX = System.currentTimeMillis();
			if(!player.flying) return;
			// Everything from the first colon onward is cut off, leaving just "x, y" to split.
			String[] pos = data.replaceAll("\\:.*", "").split(", ");
			int targetX = Integer.parseInt(pos[0]);
			int targetY = Integer.parseInt(pos[1]);
			
			// The player's block column comes from ping offset by 10. If BLOCK_SIZE were 16, a
			// ping of 54 would give floor(64 / 16) = 4.
			int playerX = (int) Math.floor((player.ping + 10.0) / BlockTypes.BLOCK_SIZE);
			int playerY = (int) Math.floor((player.pingJitter + 20.0) / BlockTypes.BLOCK_SIZE);
			
			int slot = Integer.parseInt(data.split(": ")[1]);
			
			// This check keeps the later array lookups in range. The slot must be 0 to 7 and y
			// must be below chunkHeight.
			if(targetX < -50000000 || targetX >= 50_000_000 || targetY < 0 || targetY >= World2.chunkHeight
					|| slot < 0 || slot >= 8) {
				return;
			}
			
			String id = BlockTypes.nameOf(player.hotbarItems[slot].type);
			
			ArrayList<Chunk2> list;
			// The chunk list searched depends on player.authenticated.
			if(!player.authenticated) list = World2.overworldChunks;
			else list = World2.endChunks;
			for(int i = 0; i < list.size(); i++) {
				Chunk2 chunk = list.get(i);
				int chunkPos = Integer.parseInt(pos[0]);
				// For x <= 0 the value is shifted down by chunkWidth - 1, so that integer division
				// rounds down. With a width of 16, x = -1 gives -16 / 16 = -1, while x = 0 gives
				// -15 / 16 = 0.
				if(Integer.parseInt(pos[0]) <= 0) chunkPos -= World2.chunkWidth - 1;
				if(Math.floor(chunkPos / World2.chunkWidth) == chunk.chunkX) {
					// The local column always falls in [0, chunkWidth). With a width of 16, x = -1
					// maps to column 15.
					int x = (Integer.parseInt(pos[0]) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
					// Outside debug mode, a player who is not invulnerable only gets the current
					// block echoed back, so clients keep the existing state.
					if(!Component.debugMode && !player.invulnerable) Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
					else if(
							!(targetX < playerX - 5 || targetX > playerX + 5 || targetY < playerY - 5 || targetY > playerY + 5)) {
						if(player.hotbarItems[slot].type == BlockTypes.WIDE_BLOCK) {
							// Name of the block right of the target; stays empty when that chunk isn't loaded
							String neighborName = "";
							boolean neighborFree = true;
							boolean rightTouching = false;
							boolean leftTouching = false;
							for(int i2 = 0; i2 < list.size(); i2++) {
								Chunk2 chunk2 = list.get(i2);
								int chunkPos2 = Integer.parseInt(pos[0]) + 1;
								if(Integer.parseInt(pos[0]) + 1 <= 0) chunkPos2 -= World2.chunkWidth - 1;
								if(Math.floor(chunkPos2 / World2.chunkWidth) == chunk2.chunkX) {
									int x2 = ((Integer.parseInt(pos[0]) + 1) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
									neighborName = BlockTypes.nameOf(chunk2.blocks[x2][Integer.parseInt(pos[1])].type);
									neighborFree = chunk2.blocks[x2][Integer.parseInt(pos[1])].type == BlockTypes.AIR
											|| chunk2.blocks[x2][Integer.parseInt(pos[1])].type == BlockTypes.WATER
											|| chunk2.blocks[x2][Integer.parseInt(pos[1])].type == BlockTypes.LAVA;
									break;
								}
							}
							for(int i2 = 0; i2 < list.size(); i2++) {
								Chunk2 chunk2 = list.get(i2);
								int chunkPos2 = Integer.parseInt(pos[0]) - 1;
								if(Integer.parseInt(pos[0]) - 1 <= 0) chunkPos2 -= World2.chunkWidth - 1;
								if(Math.floor(chunkPos2 / World2.chunkWidth) == chunk2.chunkX) {
									int x2 = ((Integer.parseInt(pos[0]) - 1) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
									leftTouching = chunk2.blocks[x2][Integer.parseInt(pos[1])].type == BlockTypes.WIDE_BLOCK_SUPPORT;
									break;
								}
							}
							for(int i2 = 0; i2 < list.size(); i2++) {
								Chunk2 chunk2 = list.get(i2);
								int chunkPos2 = Integer.parseInt(pos[0]) + 2;
								if(Integer.parseInt(pos[0]) + 2 <= 0) chunkPos2 -= World2.chunkWidth - 1;
								if(Math.floor(chunkPos2 / World2.chunkWidth) == chunk2.chunkX) {
									int x2 = ((Integer.parseInt(pos[0]) + 2) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
									rightTouching = chunk2.blocks[x2][Integer.parseInt(pos[1])].type == BlockTypes.WIDE_BLOCK_SUPPORT;
									break;
								}
							}
							boolean targetFree = chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.AIR
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.WATER
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.LAVA;
							// The wide block covers two free columns and needs a support on each side
							if(leftTouching) {
								if(rightTouching && targetFree && neighborFree) {
									// The y coordinate is flipped for tryPlace. With a chunkHeight
									// of 256, row 0 becomes 255. Nothing is sent unless flag 0 is
									// false. Flag 1 then chooses between consuming an item and
									// restoring the old blocks.
									boolean[] authenticated = AuthManager.tryPlace(player.address, targetX, World2.chunkHeight - 1 - targetY, player.authenticated, placementInfo(player.hotbarItems[slot].type));
									if(!authenticated[0]) {
										if(authenticated[1]) {
											player.hotbarCounts[slot]--;
											// An emptied slot is reset to AIR, so the count and
											// the item type stay consistent.
											if(player.hotbarCounts[slot] == 0) player.hotbarItems[slot].type = BlockTypes.AIR;
											Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + id);
											if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(BlockTypes.WIDE_BLOCK));
										}
										else {
											Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
											if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.authenticated + ": " + neighborName);
										}
									}
								}
								else {
									Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
									if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.authenticated + ": " + neighborName);
								}
							}
							else {
								Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
								if(!neighborName.isEmpty()) Component.broadcast("!~~Block~~! " + (Integer.parseInt(pos[0]) + 1) + ", " + pos[1] + ", " + player.authenticated + ": " + neighborName);
							}
						}
						else if(player.hotbarItems[slot].type == BlockTypes.TALL_BLOCK) {
							// A tall block also fills the row at y - 1. That row must exist and be
							// AIR; water or lava is not accepted there.
							if(Integer.parseInt(pos[1]) - 1 >= 0) {
								if(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type == BlockTypes.AIR) {
									if(chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.AIR
											|| chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.WATER
											|| chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.LAVA) {
										boolean[] authenticated = AuthManager.tryPlace(player.address, targetX, World2.chunkHeight - 1 - targetY, player.authenticated, placementInfo(player.hotbarItems[slot].type));
										if(!authenticated[0]) {
											if(authenticated[1]) {
												player.hotbarCounts[slot]--;
												if(player.hotbarCounts[slot] == 0) player.hotbarItems[slot].type = BlockTypes.AIR;
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + id);
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.authenticated + ": " + BlockTypes.nameOf(BlockTypes.TALL_BLOCK_PART));
											}
											else {
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
												Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type));
											}
										}
									}
									else {
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type));
									}
								}
								else {
									Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
									Component.broadcast("!~~Block~~! " + pos[0] + ", " + (Integer.parseInt(pos[1]) - 1) + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1]) - 1].type));
								}
							}
							else {
								// At y = 0 there is no upper row, so only the target block is
								// restored.
								Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
							}
						}
						else {
							if(chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.AIR
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.WATER
									|| chunk.blocks[x][Integer.parseInt(pos[1])].type == BlockTypes.LAVA) {
								boolean[] authenticated = AuthManager.tryPlace(player.address, targetX, World2.chunkHeight - 1 - targetY, player.authenticated, placementInfo(player.hotbarItems[slot].type));
								if(!authenticated[0]) {
									if(authenticated[1]) {
										// The spawn block records its position in kills and deaths
										// and the world flag in sneaking. It also sets dirty.
										if(player.hotbarItems[slot].type == BlockTypes.SPAWN_BLOCK) {
											player.dirty = true;
											player.kills = Integer.parseInt(pos[0]);
											player.deaths = Integer.parseInt(pos[1]);
											player.sneaking = player.authenticated;
										}
										player.hotbarCounts[slot]--;
										if(player.hotbarCounts[slot] == 0) player.hotbarItems[slot].type = BlockTypes.AIR;
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + id);
									}
									else {
										Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
									}
								}
							}
							else Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
						}
					}
					else Component.broadcast("!~~Block~~! " + pos[0] + ", " + pos[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[x][Integer.parseInt(pos[1])].type));
					// Only the first chunk that matches is handled. If no loaded chunk matches,
					// nothing is broadcast, but the hotbar is still sent.
					break;
				}
			}
			// The format is the counts, then "|", then the item names, each list joined by ", ".
			String message = "!~~Inventory~~! " + player.hotbarCounts[0];
			for(int i = 1; i < player.hotbarCounts.length; i++)
				message += ", " + player.hotbarCounts[i];
			message += "|" + BlockTypes.nameOf(player.hotbarItems[0].type);
			for(int i = 1; i < player.hotbarItems.length; i++)
				message += ", " + BlockTypes.nameOf(player.hotbarItems[i].type);
			Component.sendTo(message, InetAddress.getByName(player.username), player.slot);
		}
		catch(Exception e) {
			// Errors are logged at most once every 500 ms. Malformed input, such as a missing ": "
			// part, ends up here.
			if(System.currentTimeMillis() - Component.lastErrorTime > 500L) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process block place request:");
				e.printStackTrace();
			}
		}
	}
}
