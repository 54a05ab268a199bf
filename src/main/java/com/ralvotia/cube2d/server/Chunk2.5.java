package com.ralvotia.cube2d.server;
import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.util.Random;

public class Chunk2 {

	public int[] heights;
	boolean dirty2;
	
	public static void attack(String data, PlayerState ps) {

		try {
			ps.lastX = System.currentTimeMillis();
			if (ps.flying) {
				String data2 = data;
				int x1 = (int) Math.floor(((double) Integer.parseInt(data.split(", ")[0]) / Blocks.blockSize));
				int y1 = (int) Math.floor(((double) Integer.parseInt(data.split(", ")[1]) / Blocks.blockSize));

				int x2 = (int) Math.floor(((double) ps.ping + 10) / Blocks.blockSize);
				int y2 = (int) Math.floor(((double) ps.pingJitter + 20) / Blocks.blockSize);

				int x = Integer.parseInt(data.split(", ")[0]);
				int y = Integer.parseInt(data.split(", ")[1]);
				if (x1 >= x2-5 && x1 <= x2 + 5) {
					if (y1 >= y2-5 && y1 <= y2 + 5) {
						if (Component.monstersEnabled) {
							for(int i = 0; i < Component.monsters.size(); i++) {
								Monster monsterInfo = Component.monsters.get(i);
								if (ps.authenticated == monsterInfo.secondLayer) {
									if (x >= monsterInfo.left && x < monsterInfo.left + monsterInfo.width) {
										if (y >= monsterInfo.top && y < monsterInfo.top + monsterInfo.height) {
										
											boolean cancelled = ServerEventDispatcher.dispatchEntityDamage(monsterInfo.entityId, 1, EntityDamageEvent.DamageCause.PLAYER_ATTACK, ps.address);
											
											if (cancelled) {
												continue;
											}
											
											if (monsterInfo.health == 1) {
												int incr = new Random().nextInt(4) + 2;
												boolean cancelledStrength = ServerEventDispatcher.dispatchStrengthChange(ps.address, ps.level + incr);
												
												if (!cancelledStrength) {
													ps.level += incr;
													if (ps.level > 500) ps.level = 500;
													Component.sendTo("!~~Strength~~! " + ps.level, InetAddress.getByName(ps.username), ps.slot);
												}
												
												if (monsterInfo.type == Blocks.lootMonster) {
													// roll a drop: 4 in 40 rare, 1 in 40 for each of the six others, common otherwise
													int[] loot = Blocks.commonDrops;
													Random rand = new Random();
													int drop = rand.nextInt(40);
													if (drop == 0 || drop == 1 || drop == 2 || drop == 3) {
														loot = Blocks.rareDrop;
													}
													else if (drop == 4) loot = Blocks.drop1;
													else if (drop == 5) loot = Blocks.drop2;
													else if (drop == 6) loot = Blocks.drop3;
													else if (drop == 7) loot = Blocks.drop4;
													else if (drop == 8) loot = Blocks.drop5;
													else if (drop == 9) loot = Blocks.drop6;
													
													boolean shouldAdd = true;
													for(int i2 = 0; i2 < ps.chunkCache.length; i2++) {
														if (ps.chunkCache[i2].state == loot) {
															shouldAdd = false;
															ps.hotbarItems[i2]++;
															break;
														}
													}
													
													if (shouldAdd) {
														for(int i2 = 0; i2 < ps.chunkCache.length; i2++) {
															if (ps.chunkCache[i2].state == Blocks.emptyState) {
																ps.chunkCache[i2].state = loot;
																ps.hotbarItems[i2] = 1;
																break;
															}
														}
													}
													
													
													String msg = "!~~Inventory~~! " + ps.hotbarItems[0];
													for(int i2 = 1; i2 < ps.hotbarItems.length; i2++) {
														msg += ", " + ps.hotbarItems[i2];
													}
													
													msg += "|"+Blocks.blockName(ps.chunkCache[0].state);
													for(int i2 = 1; i2 < ps.chunkCache.length; i2++) {
														msg += ", " + Blocks.blockName(ps.chunkCache[i2].state);
													}
													
													Component.sendTo(msg, InetAddress.getByName(ps.username), ps.slot);
												}
											}
											
											monsterInfo.killerName = ps.address;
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
								if (!peer.address.equalsIgnoreCase(ps.address)) {
									if (ps.authenticated == peer.authenticated) {
										if (x >= peer.ping && x < peer.ping + 20) {
											if (y >= peer.pingJitter && y < peer.pingJitter + 40) {													
												boolean cancelled = ServerEventDispatcher.dispatchPlayerDamage(peer.address, 1, PlayerDamageEvent.DamageCause.PLAYER_ATTACK, 0, ps.address);
												
												if (cancelled) {
													continue;
												}
												
												peer.displayName = ps.address;
												peer.chatBuffer = ps.address;
												peer.selectedSlot = 0;
												Component.damageHandler.damage(1, Tier.highest, peer);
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

	public static void authenticate(String data, PlayerState ps) {

		try {
			ps.lastX = System.currentTimeMillis();
			if (!ps.flying) {
				boolean ok = false;
				String input = data;
				String output = md5(data);
				String fetched = "NonExist";
				try {
					fetched = Component.authStore.getPassword(ps.address);
				} catch (Exception e1) {}
				
				if (!fetched.equals("NonExist")) {
					ok = true;
				}
				
				if (ok) {
					if (output != null) {
						if (output.equals(fetched)) {
							ps.flying = true;
							Component.sendTo("!~~Authed~~!", InetAddress.getByName(ps.username), ps.slot);
							Component.broadcast("!~~Msg~~! " + ps.address + " logged in.");
							Component.logger.logInfo(ps.address + " authenticated to the server (via Login)");
							
							ServerEventDispatcher.dispatchLogin(ps.address, false);
						} else {
							Component.kick(ps, "Incorrect password entered!");
						}
					} else {
						Component.kick(ps, "Something went wrong");
					}
				} else {
					try {
						if (output != null) {
							PreparedStatement insert = Component.connection.prepareStatement("INSERT INTO AUTHDATA (USERNAME,PASSWORD) VALUES (?, ?)");
							Component.statement = insert;
							insert.setString(1, ps.address);
							insert.setString(2, output);
							insert.executeUpdate();
							Component.statement.close();
							ps.flying = true;
							Component.sendTo("!~~Authed~~!", InetAddress.getByName(ps.username), ps.slot);
							Component.broadcast("!~~Msg~~! " + ps.address + " logged in.");
							Component.logger.logInfo(ps.address + " authenticated to the server (via Register)");
							
							ServerEventDispatcher.dispatchLogin(ps.address, true);
						} else {
							Component.kick(ps, "Something went wrong!");
						}
					} catch (Exception e) {
						Component.kick(ps, "Something went wrong!");
						Component.logger.logError("Registration task on " + ps.address + " failed:");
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

	public static void move(String data, PlayerState ps) {

		try {
			ps.lastX = System.currentTimeMillis();
			long duration = System.currentTimeMillis() - ps.lastSaveTime;
			if (duration > 100) {
				ps.lastSaveTime = System.currentTimeMillis();
			} else { return; }
			if (ps.flying) {
				// the allowed step grows with the time since the last move
				int maxLength = (int) Math.round(((float) duration / ((1f/16f)*100f)));
				if (maxLength < 16) maxLength = 16;
				if (maxLength > 160) maxLength = 160;
				
				int x = Integer.parseInt(data.split(", ")[0]);
				int y = Integer.parseInt(data.split(", ")[1]);
				if (ps.ping - x > maxLength || ps.ping - x < -maxLength || ps.pingJitter - y > maxLength || ps.pingJitter - y < -maxLength) {
					int freePosX = ps.ping;
					int freePosY = ps.pingJitter;
					if (ps.ping - x > 160 || ps.ping - x < -160 || ps.pingJitter - y > 160 || ps.pingJitter - y < -160) {
						Component.logger.logWarning(ps.address + " moved at a high velocity (" + (double) (-(ps.ping - x)) / (double) Blocks.blockSize + "," + (double) (ps.pingJitter - y) / (double) Blocks.blockSize + ")!");
					}
					Component.sendPosition(freePosX, freePosY, ps);
					return;
				}	
				
				boolean f0 = false;
				boolean f1 = false;
				boolean f2 = false;
				boolean f4 = false;
				
				int xdiff = ps.ping - x;
				int ydiff = ps.pingJitter - y;
				
				int freePosX = ps.ping;
				int freePosY = ps.pingJitter;
				
				// step towards the target and keep the last position without a collision
				for(int i = 0; i < maxLength; i++) {
					int incrX = ps.ping - (int) ((float) (ps.ping - x) / (float) maxLength * (float) i);
					int incrY = ps.pingJitter - (int) ((float) (ps.pingJitter - y) / (float) maxLength * (float) i);
					if (xdiff != 0) {
						if (xdiff >= 0) {
							if (Component.world.isColliding((int) ((float) incrX+3), (int) ((float) incrY+3), ps.authenticated, ps)) f1 = true;
							else if (Component.world.isColliding((int) ((float) incrX+3), ((int) ((float) incrY+20)), ps.authenticated, ps)) f1 = true;
							else if (Component.world.isColliding((int) ((float) incrX+3), ((int) ((float) incrY+37)), ps.authenticated, ps)) f1 = true;
							else f1 = false;
						} else {
							if (Component.world.isColliding((int) ((float) incrX+17), (int) ((float) incrY+3), ps.authenticated, ps)) f0 = true;
							else if (Component.world.isColliding((int) ((float) incrX+17), ((int) ((float) incrY+20)), ps.authenticated, ps)) f0 = true;
							else if (Component.world.isColliding((int) ((float) incrX+17), ((int) ((float) incrY+37)), ps.authenticated, ps)) f0 = true;
							else f0 = false;
						}
					}
					
					if (ydiff != 0) {
						if (ydiff >= 0) {
							if (Component.world.isColliding((int) ((float) incrX+3), (int) ((float) incrY+3), ps.authenticated, ps)) f2 = true;
							else if (Component.world.isColliding((int) ((float) incrX + 17), ((int) ((float) incrY+3)), ps.authenticated, ps)) f2 = true;
							else f2 = false;
						} else {
							if (Component.world.isColliding((int) ((float) incrX+3), ((int) ((float) incrY+37)), ps.authenticated, ps)) f4 = true;
							else if (Component.world.isColliding((int) ((float) incrX+17), ((int) ((float) incrY+37)), ps.authenticated, ps)) f4 = true;
							else f4 = false;
						}
					}
					
					if (f1 || f2 || f0 || f4) break;
					freePosX = incrX;
					freePosY = incrY;
				}
				
				if (xdiff != 0 || ydiff != 0) {
					if (ps.banned) {
						ps.banned = false;
						ps.op = true;
					} else {
						ps.op = false;
					}
				}
				
				if (f1 || f2 || f0 || f4) {
					boolean cancelled = ServerEventDispatcher.dispatchPlayerMove(ps.address, (double) freePosX / 20.0, Component.world.chunkHeight - (double) freePosY / 20.0);
					if (!cancelled) {
						ps.ping = freePosX;
						ps.pingJitter = freePosY;
					} else {
						Component.sendPosition(ps.ping, ps.pingJitter, ps);
						return;
					}
				} else {
					boolean cancelled = ServerEventDispatcher.dispatchPlayerMove(ps.address, (double) x / 20.0, Component.world.chunkHeight - (double) y / 20.0);
					if (!cancelled) {
						ps.ping = x;
						ps.pingJitter = y;
						return;
					} else {
						Component.sendPosition(ps.ping, ps.pingJitter, ps);
						return;
					}
					
				}
				
				Component.sendPosition(freePosX, freePosY, ps);
			} else {
				int x = Integer.parseInt(data.split(", ")[0]);
				int y = Integer.parseInt(data.split(", ")[1]);
				if (x != ps.ping || y != ps.pingJitter) Component.sendPosition(ps.ping, ps.pingJitter, ps);
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process movement request:");
				e.printStackTrace();
			}
		}
	
	}

	public static void updateCharacter(String data, PlayerState ps) {

		try {
			ps.lastX = System.currentTimeMillis();
			if (System.currentTimeMillis() - ps.lastChatTime > 2500) {
				ps.lastChatTime = System.currentTimeMillis();
			} else { return; }
			String[] ia = data.split(",");
			if (ps.flying) {
				int i0 = Integer.parseInt(ia[0]);
				int i1 = Integer.parseInt(ia[1]);
				int i2 = Integer.parseInt(ia[2]);
				int i3 = Integer.parseInt(ia[3]);
				int i4 = Integer.parseInt(ia[4]);
				int i5 = Integer.parseInt(ia[5]);
				int i6 = Integer.parseInt(ia[6]);
				Component.broadcast("!~~Character~~! " + i0 + "," + i1 + "," + i2 + "," + i3 + "," +
						i4 + "," + i5 + "," + i6 + ": " + ps.address);
			} else {
				Component.broadcast("!~~Character~~! 0,1,0,0,1,2,1: " + ps.address);
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process character update request:");
				e.printStackTrace();
			}
		}
	}

}
