package com.ralvotia.cube2d.server;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Random;

public class Chunk2 {
	public static void breakBlock(String message, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();

			if(player.flying) {
				String[] block = message.replaceAll("\\:.*", "").split(", ");
				int srcX = Integer.parseInt(block[0]);
				int srcY = Integer.parseInt(block[1]);
				int ping = (int)(Math.floor((player.ping + 10D)/BlockTypes.blockSize));
				int jitter = (int)(Math.floor((player.pingJitter + 20D)/BlockTypes.blockSize));
				int slot = Integer.parseInt(message.split(": ")[1]);

				if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < World2.chunkHeight && slot >= 0 && slot < 8) {
					ArrayList<Chunk2> chunks = null;
					if(!player.authenticated) chunks = World2.overworldChunks; else chunks = World2.endChunks;
					for(int i = 0;i<chunks.size();i++) {
						Chunk2 chunk = chunks.get(i);
						// shift non-positive columns so the division rounds toward negative infinity
						int chunkX = Integer.parseInt(block[0]);
						if(Integer.parseInt(block[0]) <= 0) chunkX -= (World2.chunkWidth - 1);
						int chunk2 = (int)Math.floor(chunkX/World2.chunkWidth);
						if(chunk2 == chunk.chunkX) {
							int blockX = (Integer.parseInt(block[0])%World2.chunkWidth + World2.chunkWidth)%World2.chunkWidth;
							if(Component.editingAllowed || player.invulnerable) {
								if(srcX >= ping-5 && srcX <= ping+5 && srcY >= jitter-5 && srcY <= jitter+5) {
									if(chunk.blocks[blockX][srcY].type != BlockTypes.BEDROCK && chunk.blocks[blockX][srcY].type != BlockTypes.WATER && chunk.blocks[blockX][srcY].type != BlockTypes.LAVA && chunk.blocks[blockX][srcY].type != BlockTypes.PORTAL && chunk.blocks[blockX][srcY].type != BlockTypes.BARRIER && chunk.blocks[blockX][srcY].type != BlockTypes.CLOUD && chunk.blocks[blockX][srcY].type != BlockTypes.AIR) {
										boolean[] response = AuthManager.onBlockBreak(player.address, srcX, World2.chunkHeight-1-srcY, player.authenticated, arrayToBlock(chunk.blocks[blockX][srcY].type));
										if(!response[0] && response[1]) {
											int[] wep = chunk.blocks[blockX][srcY].type;
											if(chunk.blocks[blockX][srcY].type == BlockTypes.DOOR_TOP) wep = BlockTypes.DOOR;
											boolean add = false;
											for(int k = 0; k < player.chunkCache.length; k++) {
												if(player.chunkCache[k].type == wep) {
													add = true;
		    										player.hotbarItems[k] = player.hotbarItems[k] + 1;
													break;
												}
											}
											for(int k = 0; k < player.chunkCache.length; k++) {
												if(player.chunkCache[k].type == BlockTypes.AIR && wep != BlockTypes.BEDROCK && wep != BlockTypes.WATER && wep != BlockTypes.LAVA && wep != BlockTypes.PORTAL && wep != BlockTypes.BARRIER && wep != BlockTypes.CLOUD && wep != BlockTypes.AIR) {
													if(add == false) {
														player.chunkCache[k].type = wep;
														player.hotbarItems[k] = 1;
														break;
													}
												}
											}
											if(chunk.blocks[blockX][srcY].type == BlockTypes.SIGN) {
												try {
													for(int k = 0; k < World2.signs.size(); k++) {
														if(World2.signs.get(k).startsWith(srcX + ", " + (srcY - 39) + ", " + player.authenticated + ":")) {
															World2.signs.remove(k);
														}
													}
												}catch(Exception e) {
													Component.logger.logWarning("Cannot remove sign data from cache");
												}
											}
											if(chunk.blocks[blockX][srcY].type == BlockTypes.STONE) {
												if(new Random().nextInt(2) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean invalid2 = AuthManager.onStrengthChange(player.address, player.level + i2);
													if(!invalid2) {
														player.level += i2;
														if(player.level > 500) player.level = 500;
														Component.sendTo("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == BlockTypes.LOG) {
												if(new Random().nextInt(4) == 0) {
													boolean invalid2 = AuthManager.onStrengthChange(player.address, player.level + 1);
													if(!invalid2) {
														player.level += 1;
														if(player.level > 500) player.level = 500;
														Component.sendTo("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == BlockTypes.PLANKS) {
												if(new Random().nextInt(4) == 0) {
													boolean invalid2 = AuthManager.onStrengthChange(player.address, player.level + 1);
													if(!invalid2) {
														player.level += 1;
														if(player.level > 500) player.level = 500;
														Component.sendTo("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == BlockTypes.COAL_ORE) {
												if(new Random().nextInt(3) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean invalid2 = AuthManager.onStrengthChange(player.address, player.level + i2);
													if(!invalid2) {
														player.level += i2;
														if(player.level > 500) player.level = 500;
														Component.sendTo("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == BlockTypes.COBBLESTONE) {
												if(new Random().nextInt(2) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean invalid2 = AuthManager.onStrengthChange(player.address, player.level + i2);
													if(!invalid2) {
														player.level += i2;
														if(player.level > 500) player.level = 500;
														Component.sendTo("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == BlockTypes.IRON_ORE) {
												if(new Random().nextInt(3) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean invalid2 = AuthManager.onStrengthChange(player.address, player.level + i2);
													if(!invalid2) {
														player.level += i2;
														if(player.level > 500) player.level = 500;
														Component.sendTo("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
													}
												}
											}else if(chunk.blocks[blockX][srcY].type == BlockTypes.GOLD_ORE) {
												if(new Random().nextInt(3) == 0) {
													int i2 = new Random().nextInt(2)+1;
													boolean invalid2 = AuthManager.onStrengthChange(player.address, player.level + i2);
													if(!invalid2) {
														player.level += i2;
														if(player.level > 500) player.level = 500;
														Component.sendTo("!~~Strength~~! " + player.level, InetAddress.getByName(player.username), player.slot);
													}
												}
											}
											if(chunk.blocks[blockX][srcY].type == BlockTypes.DOOR) {
												if(srcY - 1 >= 0 && chunk.blocks[blockX][srcY - 1].type == BlockTypes.DOOR_TOP) {
													Component.broadcast("!~~Block~~! " + block[0] + ", " + (srcY - 1) + ", " + player.authenticated + ": air");
												}
											}else if(chunk.blocks[blockX][srcY].type == BlockTypes.DOOR_TOP) {
												if(srcY + 1 < World2.chunkHeight && chunk.blocks[blockX][srcY + 1].type == BlockTypes.DOOR) {
													Component.broadcast("!~~Block~~! " + block[0] + ", " + (srcY + 1) + ", " + player.authenticated + ": air");
												}
											}
											Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.authenticated + ": air");
										}else if(!response[0]){
											Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
										}
									}else{
										Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
									}
								}else{
									Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
								}
							}else{
								Component.broadcast("!~~Block~~! " + block[0] + ", " + block[1] + ", " + player.authenticated + ": " + BlockTypes.nameOf(chunk.blocks[blockX][Integer.parseInt(block[1])].type));
							}
						break;
						}
					}
					String message2 = "!~~Inventory~~! " + player.hotbarItems[0];
					for(int i2 = 1;i2<player.hotbarItems.length;i2++) {
						message2 = message2 + ", " + player.hotbarItems[i2];
					}
					message2 = message2 + "|" + BlockTypes.nameOf(player.chunkCache[0].type);
					for(int i2 = 1;i2<player.chunkCache.length;i2++) {
						message2 = message2 + ", " + BlockTypes.nameOf(player.chunkCache[i2].type);
					}
					Component.sendTo(message2, InetAddress.getByName(player.username), player.slot);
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
	public static void interactBlock(String message, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();

			if(player.flying) {
				String[] block = message.replaceAll("\\:.*", "").split(", ");
				int srcX = Integer.parseInt(block[0]);
				int srcY = Integer.parseInt(block[1]);
				int ping = (int)(Math.floor((player.ping + 10D)/BlockTypes.blockSize));
				int jitter = (int)(Math.floor((player.pingJitter + 20D)/BlockTypes.blockSize));
				int slot = Integer.parseInt(message.split(": ")[1]);

				if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < World2.chunkHeight && slot >= 0 && slot < 8) {
					ArrayList<Chunk2> chunks = null;
					if(!player.authenticated) chunks = World2.overworldChunks; else chunks = World2.endChunks;
					for(int i = 0;i<chunks.size();i++) {
						Chunk2 chunk = chunks.get(i);
						int chunkX = Integer.parseInt(block[0]);
						if(Integer.parseInt(block[0]) <= 0) chunkX -= (World2.chunkWidth - 1);
						int chunk2 = (int)Math.floor(chunkX/World2.chunkWidth);
						if(chunk2 == chunk.chunkX) {
							int blockX = (Integer.parseInt(block[0])%World2.chunkWidth + World2.chunkWidth)%World2.chunkWidth;
							if(Component.editingAllowed || player.invulnerable) {
								if(srcX >= ping-5 && srcX <= ping+5 && srcY >= jitter-5 && srcY <= jitter+5) {
									if(chunk.blocks[blockX][srcY].type == BlockTypes.WORKBENCH) {
										boolean response = AuthManager.onBlockUse(player.address, srcX, World2.chunkHeight-1-srcY, player.authenticated, arrayToBlock(BlockTypes.WORKBENCH));
										if(!response) {
											if(player.chunkCache[slot].type == BlockTypes.LOG) {
												boolean add = false;
												for(int k = 0; k < player.chunkCache.length; k++) {
													if(player.chunkCache[k].type == BlockTypes.PLANKS) {
														add = true;
														player.chunkCache[slot].type = BlockTypes.AIR;
														player.hotbarItems[k] += player.hotbarItems[slot] * 3;
														player.hotbarItems[slot] = 0;
													}
												}
												if(add == false) {
													player.chunkCache[slot].type = BlockTypes.PLANKS;
													player.hotbarItems[slot] = player.hotbarItems[slot] * 3;
												}
											}
										}
									}else if(chunk.blocks[blockX][srcY].type == BlockTypes.FURNACE) {
										boolean response = AuthManager.onBlockUse(player.address, srcX, World2.chunkHeight-1-srcY, player.authenticated, arrayToBlock(BlockTypes.WORKBENCH));
										if(!response) {
											if(player.chunkCache[slot].type == BlockTypes.SAND) {
												boolean add = false;
												for(int k = 0; k < player.chunkCache.length; k++) {
													if(player.chunkCache[k].type == BlockTypes.GLASS) {
														add = true;
														player.chunkCache[slot].type = BlockTypes.AIR;
														player.hotbarItems[k] += player.hotbarItems[slot];
														player.hotbarItems[slot] = 0;
													}
												}
												if(add == false) {
													player.chunkCache[slot].type = BlockTypes.GLASS;
												}
											}
										}
									}else if(chunk.blocks[blockX][srcY].type == BlockTypes.CHEST) {
										boolean response = AuthManager.onBlockUse(player.address, srcX, World2.chunkHeight-1-srcY, player.authenticated, arrayToBlock(BlockTypes.WORKBENCH));
										if(!response) {
											if(System.currentTimeMillis() - player.totalPlayTime >= 60000) {
												player.totalPlayTime = System.currentTimeMillis();

												int[] wep = null;
												int amt = 0;
												int rand = new Random().nextInt(9);
												if(rand == 0) {
													wep = BlockTypes.APPLE;
													amt = new Random().nextInt(2)+1;
												}else if(rand == 1) {
													wep = BlockTypes.SIGN;
													amt = new Random().nextInt(3)+1;
												}else if(rand == 2) {
													wep = BlockTypes.SAPLING;
													amt = new Random().nextInt(3)+1;
												}else if(rand == 3) {
													wep = BlockTypes.WORKBENCH;
													amt = new Random().nextInt(2)+1;
												}else if(rand == 4) {
													wep = BlockTypes.FURNACE;
													amt = new Random().nextInt(2)+1;
												}else if(rand == 5) {
													wep = BlockTypes.TORCH;
													amt = new Random().nextInt(8)+1;
												}else if(rand == 6) {
													wep = BlockTypes.COAL_ORE;
													amt = new Random().nextInt(6)+1;
												}else if(rand == 7) {
													wep = BlockTypes.DOOR;
													amt = new Random().nextInt(3)+1;
												}else if(rand == 8) {
													int rand2 = new Random().nextInt(100);
													if(rand2 <= 25) {
														wep = BlockTypes.DIAMOND;
														amt = 1;
													}else{
														wep = BlockTypes.GOLD_ORE;
														amt = new Random().nextInt(2)+1;
													}
												}else{
													wep = BlockTypes.WORKBENCH;
													amt = new Random().nextInt(2)+1;
												}

												boolean add = false;
												for(int k = 0; k < player.chunkCache.length; k++) {
													if(player.chunkCache[k].type == wep) {
														add = true;
			    										player.hotbarItems[k] = player.hotbarItems[k] + amt;
														break;
													}
												}
												if(add == false) {
													for(int k = 0; k < player.chunkCache.length; k++) {
														if(player.chunkCache[k].type == BlockTypes.AIR) {
															player.chunkCache[k].type = wep;
															player.hotbarItems[k] = amt;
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
					String message2 = "!~~Inventory~~! " + player.hotbarItems[0];
					for(int i2 = 1;i2<player.hotbarItems.length;i2++) {
						message2 = message2 + ", " + player.hotbarItems[i2];
					}
					message2 = message2 + "|" + BlockTypes.nameOf(player.chunkCache[0].type);
					for(int i2 = 1;i2<player.chunkCache.length;i2++) {
						message2 = message2 + ", " + BlockTypes.nameOf(player.chunkCache[i2].type);
					}
					Component.sendTo(message2, InetAddress.getByName(player.username), player.slot);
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
	public static void editSign(String message, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();
			if(player.flying) {
				if(player.dirty) {
					String[] block = message.replaceAll("\\:.*", "").split(", ");
					String sign = message.split(": ")[1];
					int srcX = Integer.parseInt(block[0]);
					int srcY = Integer.parseInt(block[1]);

					if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < World2.chunkHeight) {
						ArrayList<Chunk2> chunks = null;
						if(!player.authenticated) chunks = World2.overworldChunks; else chunks = World2.endChunks;
						for(int i = 0;i<chunks.size();i++) {
							Chunk2 chunk = chunks.get(i);
							int chunkX = Integer.parseInt(block[0]);
							if(Integer.parseInt(block[0]) <= 0) chunkX -= (World2.chunkWidth - 1);
							int chunk2 = (int)Math.floor(chunkX/World2.chunkWidth);
							if(chunk2 == chunk.chunkX) {
								int blockX = (Integer.parseInt(block[0])%World2.chunkWidth + World2.chunkWidth)%World2.chunkWidth;
								if(Component.editingAllowed || player.invulnerable) {
									if(srcX == player.lastY && srcY == player.deaths && player.authenticated == player.sneaking) {
										if(chunk.blocks[blockX][srcY].type == BlockTypes.SIGN) {
											boolean response = AuthManager.onSignEdit(player.address, srcX, World2.chunkHeight-1-srcY, player.authenticated, sign);
											if(!response) {
												World2.signs.add(srcX + ", " + (srcY - 39) + ", " + player.authenticated + ": " + sign);
											}
											player.dirty = false;
											player.lastY = 0;
											player.deaths = 0;
											player.sneaking = false;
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
	public static void getSign(String message, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();
			if(player.flying) {
				String[] block = message.split(", ");
				int srcX = Integer.parseInt(block[0]);
				int srcY = Integer.parseInt(block[1]);

				if(srcX >= -50000000 && srcX < 50000000 && srcY >= 0 && srcY < World2.chunkHeight) {
					ArrayList<Chunk2> chunks = null;
					if(!player.authenticated) chunks = World2.overworldChunks; else chunks = World2.endChunks;
					for(int i = 0;i<chunks.size();i++) {
						Chunk2 chunk = chunks.get(i);
						int chunkX = Integer.parseInt(block[0]);
						if(Integer.parseInt(block[0]) <= 0) chunkX -= (World2.chunkWidth - 1);
						int chunk2 = (int)Math.floor(chunkX/World2.chunkWidth);
						if(chunk2 == chunk.chunkX) {
							int blockX = (Integer.parseInt(block[0])%World2.chunkWidth + World2.chunkWidth)%World2.chunkWidth;
							if(chunk.blocks[blockX][srcY].type == BlockTypes.SIGN) {
								for(int k = 0; k < World2.signs.size(); k++) {
									try {
										String line = World2.signs.get(k);
										String[] line2 = line.split(": ");
										String[] sign = line2[0].split(", ");
										if(srcX == Integer.parseInt(sign[0]) && srcY == Integer.parseInt(sign[1])+39 && player.authenticated == Boolean.parseBoolean(sign[2])) {
											Component.sendTo("!~~Sign~~! " + srcX + ", " + srcY + ", " + player.authenticated + ": " + line2[1], InetAddress.getByName(player.username), player.slot);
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
	int chunkX;
	public BlockState[][] blocks;
	public int[] heights;
	boolean dirty;
	boolean dirty2;
}
