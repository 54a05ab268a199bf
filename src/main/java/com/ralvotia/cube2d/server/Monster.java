/*
 * Simulates one server-side mob or boss on each call to tick. A tick settles death events and boss
 * rewards, applies plugin teleports, void and lava damage, gravity and fluid sinking, random
 * wandering or a boss's pursuit of the nearest player, jumper hops, boss contact damage, sideways
 * moves and wall climbing. Each position change and each hit is first offered to
 * ServerEventDispatcher as a move, teleport or damage event, and is skipped if a plugin cancels
 * it. checkCollision gives the solid-block tests and also the fluid and ladder flags that the
 * gravity step reads, while the climbing, moving and falling fields carry each decision into later
 * ticks. Positions are in world units, Blocks.size per block, with y growing downward, and events
 * get block coordinates with y counted up from the bottom.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.EntityDeathEvent;
import com.ralvotia.pluginsystem.events.EntityTeleportEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;

import java.awt.geom.Point2D;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Random;

/**
 * posX, posY, width and height, and the methods initBounds and inRange, are inherited from Entity2
 * and not declared here.
 */
public class Monster extends Entity2 {
	
	/**
	 * Compared by reference with == against Blocks constants such as Blocks.endBoss, so it must be
	 * that very array; an equal copy would match no branch and the mob would behave as an ordinary
	 * wanderer.
	 */
	public int[] type;
	
	/**
	 * These flags carry over between ticks: falling is read by the jumper, climb-start and hop
	 * steps, climbing skips gravity and gates the climb step, and moving gates the sideways step.
	 */
	private boolean climbing = false;
	private boolean moving = false;
	private boolean falling = false;
	
	/**
	 * Updated only when a sideways move is attempted, from the sign of velocityX.
	 */
	public boolean facingLeft = false; // facing left = true, facing right = false
	
	/**
	 * Millisecond stamps for the damage cooldowns: lava hurts at most once per 75 ms and void once
	 * per 20 ms. Both start at construction, so a new mob takes no such damage until the interval
	 * has passed.
	 */
	private double lastLavaHit = System.currentTimeMillis();
	private double lastVoidHit = System.currentTimeMillis();
	
	/**
	 * velocityX is only ever set to speed, -speed or 0 in this class, and the sideways step picks
	 * its probe side by exact equality with speed or -speed.
	 */
	private double speed = 1;
	private double velocityX = speed;
	
	/**
	 * Units moved per tick: stepSize while falling, halved in water or lava, and climbStep for
	 * each climbing tick, raised to 2 for jumpers in the constructor.
	 */
	private double stepSize = 1.0;
	private double climbStep = 1;
	
	/**
	 * health copies maxHealth when the fields are initialised, so any later change to maxHealth,
	 * like the boss branches of the constructor, has to reset health as well.
	 */
	public int maxHealth = 100;
	public int health = maxHealth;
	
	/**
	 * Written only when checkCollision finishes its scan without a solid hit; an early true return
	 * or an exception leaves the previous values in place.
	 */
	private boolean onFluidOrLadder = true;
	private boolean inFluid = false;
	
	public int entityId;
	/**
	 * A climb lasts at most maxClimbTicks ticks, so with climbStep 1 it rises up to 25 units, and
	 * a jumper with climbStep 2 rises up to 50.
	 */
	private int maxClimbTicks = 25;
	private int climbTicks = 0;
	/**
	 * hopTimer counts the ticks a jumper spends not falling; at 100 it resets and a hop starts in
	 * the direction stored in hopLeft.
	 */
	public int hopTimer = 0;
	private boolean hopLeft = false;
	
	public boolean secondLayer = false;
	
	public String killerName = ""; // the player that killed the monster
	public String targetName = ""; // the player the boss is targeting to attack
	
	/**
	 * Each applied hit overwrites it, so the last damage source before health reaches 0 decides
	 * which death cause is reported.
	 */
	public int deathCause = -1; // 0 = player attack, 1 = void, 2 = lava
	
	// plugin teleport request fields
	public boolean teleportPending = false;
	/**
	 * Block coordinates: posX becomes teleportX * Blocks.size and posY becomes (chunkHeight -
	 * teleportY) * Blocks.size, so teleportY counts up from the world bottom.
	 */
	public double teleportX = 0;
	public double teleportY = 0;
	public boolean teleportSecondLayer = false;
	
	/**
	 * Set after the death event is dispatched; tick itself never reads it.
	 */
	public boolean dead = false;
	
	/**
	 * Bosses get larger health pools, with health reset together with maxHealth, and jumpers
	 * double their climb step; other types keep the field defaults.
	 */
	public Monster(double x, double y, int width, int height, int[] entityType, int id, boolean isSecondLayer) {
		initBounds(x, y, width, height);
		type = entityType;
		entityId = id;
		secondLayer = isSecondLayer;

		if (type == Blocks.endBoss) {
			maxHealth = 2000;
			health = maxHealth;
		}

		if (type == Blocks.corruptionBoss) {
			maxHealth = 500;
			health = maxHealth;
		}

		if (type == Blocks.jumper) {
			climbStep = 2;
		}
	}
	
	/**
	 * Runs one step in a fixed order: death handling, a pending plugin teleport, void damage or
	 * the boss void reset, gravity, choosing a direction, the jumper override, boss contact
	 * damage, the sideways move, the jumper hop timer and, last, climbing.
	 */
	public void tick() {
		if (health <= 0) {
			// The whole death block is inside a try with an empty catch, so any exception ends it
			// silently and the rest of tick still runs.
			try {
				// Only a player kill passes killerName to the death event; void, lava and unknown
				// causes pass an empty name.
				if (deathCause == 0) {
					ServerEventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.PLAYER_ATTACK, killerName);
				}
				else if (deathCause == 1) {
					ServerEventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.VOID, "");
				}
				else if (deathCause == 2) {
					ServerEventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.LAVA, "");
				}
				else {
					ServerEventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.UNKNOWN, "");
				}
				dead = true;

				// The End Boss announces a reward block at its column, sets the global
				// bossDefeated flag, pays a strength reward to the killer and sends a death sound
				// packet to players in its dimension.
				if (type == Blocks.endBoss) {
					try {
						if (!killerName.equals("")) {
							Component.logger.logInfo("The End Boss was defeated, giving rewards to " + killerName + "!");
						}
						else {
							Component.logger.logInfo("The End Boss was defeated, no rewards were given!");
						}

						WorldManager.bossDefeated = true;
						
						int placeX;
						int floorX;
						
						Component.world.ensureSpawnChunk();
						
						if (!secondLayer) {
							// placeX is the block column under posX. The shift for columns at or
							// below 0 makes integer division round down: with a width of 16,
							// column -1 becomes -16, which is chunk -1, while column 0 becomes -15
							// and still divides to chunk 0.
							placeX = (int)(Math.floor(posX / Blocks.size));
							
							floorX = placeX;
							if (floorX <= 0) {
								floorX -= (WorldManager.chunkWidth - 1);
							}
	
							// If the target chunk is not loaded, it is loaded just for the scan
							// below and unloaded again after it.
							boolean chunkLoaded = false;
							for (int i = 0; i < WorldManager.overworldChunks.size(); i++) {
								Chunk2 chunk = WorldManager.overworldChunks.get(i);
								if (chunk.chunkX == floorX / WorldManager.chunkWidth) {
									chunkLoaded = true;
									break;
								}
							}
							if (chunkLoaded == false) {
								Component.world.loadChunk(floorX / WorldManager.chunkWidth, false, false, false);
							}
							
							for (int i = 0; i < WorldManager.overworldChunks.size(); i++) {
								Chunk2 chunk = WorldManager.overworldChunks.get(i);
								
								if (Math.floor(floorX / WorldManager.chunkWidth) == chunk.chunkX) {
									// Wraps the column into 0 to chunkWidth - 1 even when it is
									// negative; with a width of 16, column -1 gives (-1 + 16) % 16
									// = 15.
									int placeChunkX = (placeX % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
									
				    				// Scans rows from the top, y 0, downward and picks the first y
				    				// whose row below is not air, or the last row if there is
				    				// none. The reward is only announced to clients by broadcast;
				    				// chunk.blocks is not written here.
				    				for(int y = 0; y < WorldManager.chunkHeight; y++) {
				    					if (y + 1 >= WorldManager.chunkHeight) {
											Component.broadcast("!~~Block~~! " + placeX + ", " + y + ", " + "false" + ": " + Blocks.getName(Blocks.endBossReward));
				    						break;
				    					}
				    					else if (chunk.blocks[placeChunkX][y + 1].type != Blocks.air) {
											Component.broadcast("!~~Block~~! " + placeX + ", " + y + ", " + "false" + ": " + Blocks.getName(Blocks.endBossReward));
				    						break;
				    					}
				    				}
									break;
								}
							}
							
							if (chunkLoaded == false) {
								Component.world.unloadChunk(floorX / WorldManager.chunkWidth, false);
							}
							
						}
						else {
							// The same search in the end chunks, with true in place of false in
							// the load, unload and broadcast calls.
							placeX = (int)(Math.floor(posX / Blocks.size));
							
							floorX = placeX;
							if (floorX <= 0) {
								floorX -= (WorldManager.chunkWidth - 1);
							}
	
							boolean chunkLoaded = false;
							for (int i = 0; i < WorldManager.endChunks.size(); i++) {
								Chunk2 chunk = WorldManager.endChunks.get(i);
								if (chunk.chunkX == floorX / WorldManager.chunkWidth) {
									chunkLoaded = true;
									break;
								}
							}
							if (chunkLoaded == false) {
								Component.world.loadChunk(floorX / WorldManager.chunkWidth, true, false, false);
							}
							
							for (int i = 0; i < WorldManager.endChunks.size(); i++) {
								Chunk2 chunk = WorldManager.endChunks.get(i);
								
								if (Math.floor(floorX / WorldManager.chunkWidth) == chunk.chunkX) {
									int placeChunkX = (placeX % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;
									
				    				for(int y = 0; y < WorldManager.chunkHeight; y++) {
				    					if (y + 1 >= WorldManager.chunkHeight) {
											Component.broadcast("!~~Block~~! " + placeX + ", " + y + ", " + "true" + ": " + Blocks.getName(Blocks.endBossReward));
				    						break;
				    					}
				    					else if (chunk.blocks[placeChunkX][y + 1].type != Blocks.air) {
											Component.broadcast("!~~Block~~! " + placeX + ", " + y + ", " + "true" + ": " + Blocks.getName(Blocks.endBossReward));
				    						break;
				    					}
				    				}
									break;
								}
							}
							
							if (chunkLoaded == false) {
								Component.world.unloadChunk(floorX / WorldManager.chunkWidth, true);
							}
						}

						// Only the first player whose name matches is rewarded; the loop breaks
						// after that player, whether or not the event was cancelled.
						for(int i = 0; i < Component.players.size(); i++) {
							PlayerState player = Component.players.get(i);

							// killerName is matched case-insensitively against player.username,
							// while the send target comes from player.ip.
							if (player.username.equalsIgnoreCase(killerName)) {
								// Strength reward of 95..105, capped at 500. A cancelled plugin
								// event leaves strength unchanged and sends nothing.
								int add = new Random().nextInt(11) + 95;

								// The plugin sees the uncapped total, while the stored value is
								// capped: strength 450 plus a roll of 100 is proposed as 550 and
								// stored as 500.
								boolean cancel = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + add);

								if (!cancel) {
									player.strength += add;

									if (player.strength > 500) {
										player.strength = 500;
									}

									// InetAddress.getByName can throw on a bad address; the catch
									// below then logs the error, and the remaining reward steps,
									// the death sound included, are skipped.
									Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
								}

								break;
							}
						}
						
						for(int i = 0; i < Component.players.size(); i++) {
							PlayerState player = Component.players.get(i);
							// Only players whose dimension flag equals this boss's secondLayer
							// get the death sound.
							if (player.dimension == secondLayer) {
								Component.sendPacket("!~~BossDeathSound~~!", InetAddress.getByName(player.ip), player.port);
							}
						}
					}
					catch (Exception e) {
						Component.logger.logError("Error while giving End Boss rewards:");
						e.printStackTrace();
					}
				}
				else if (type == Blocks.corruptionBoss) {
					try {
						if (!killerName.equals("")) {
							Component.logger.logInfo("A Corruption Boss was defeated, giving rewards to " + killerName + "!");
						}
						else {
							Component.logger.logInfo("A Corruption Boss was defeated, no rewards were given!");
						}

						for(int i = 0; i < Component.players.size(); i++) {
							PlayerState player = Component.players.get(i);

							if (player.username.equalsIgnoreCase(killerName)) {
								// Corruption Boss rewards are smaller: 20 to 25 strength under the
								// same event and the same cap of 500, plus a 1 in 3 chance of one
								// corruption drop.
								int add = new Random().nextInt(6) + 20;

								boolean cancel = ServerEventDispatcher.dispatchStrengthChange(player.username, player.strength + add);

								if (!cancel) {
									player.strength += add;

									if (player.strength > 500) {
										player.strength = 500;
									}

									Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
								}
								
								if (new Random().nextInt(3) == 0) {
									boolean found = false;

									// The drop stacks onto the first slot that already holds it,
									// with no upper count. Otherwise it takes the first air slot
									// with count 1; with neither, it is lost, but the inventory
									// packet is still sent.
									for(int p = 0; p < player.inventorySlots.length; p++) {
										if (player.inventorySlots[p].type == Blocks.corruptionDrop) {
											found = true;
											player.inventoryCounts[p]++;
											break;
										}
									}

									if (found == false) {
										for(int p = 0; p < player.inventorySlots.length; p++) {
											if (player.inventorySlots[p].type == Blocks.air) {
												player.inventorySlots[p].type = Blocks.corruptionDrop;
												player.inventoryCounts[p] = 1;
												break;
											}
										}
									}
									
									// Inventory packet: all counts separated by commas, then a
									// bar, then all slot names separated by commas. Slot 0 is read
									// directly, so an empty inventory array would throw into the
									// catch.
									String layout = "!~~Inventory~~! " + Component.players.get(i).inventoryCounts[0];

									for(int p = 1; p < Component.players.get(i).inventoryCounts.length; p++) {
										layout += ", " + Component.players.get(i).inventoryCounts[p];
									}

									layout += "|" + Blocks.getName(Component.players.get(i).inventorySlots[0].type);

									for(int p = 1; p < Component.players.get(i).inventorySlots.length; p++) {
										layout += ", " + Blocks.getName(Component.players.get(i).inventorySlots[p].type);
									}

									Component.sendPacket(layout, InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
								}

								break;
							}
						}
					}
					catch (Exception e) {
						Component.logger.logError("Error while giving Corruption Boss rewards:");
						e.printStackTrace();
					}
				}
			}
			catch (Exception e) {}
		}
		
		if (teleportPending) {
			// Cleared before the dispatch, so each request is handled once, even when a plugin
			// cancels it.
			teleportPending = false;
			
			boolean cancel = ServerEventDispatcher.dispatchEntityTeleport(entityId, EntityTeleportEvent.TeleportCause.PLUGIN, teleportX, teleportY, teleportSecondLayer);
			
			if (!cancel) {
				if (!teleportSecondLayer) {
					// Blocks.size cancels out, leaving floor(teleportX / chunkWidth); Math.floor
					// on the double gives chunk -1 for teleportX -0.5, where plain int division
					// would give 0.
					int floorX = (int)(Math.floor((teleportX * Blocks.size) / (WorldManager.chunkWidth * Blocks.size)));
					
					boolean chunkLoaded = false;
					for (int i = 0; i < WorldManager.overworldChunks.size(); i++) {
						Chunk2 chunk = WorldManager.overworldChunks.get(i);
						if (chunk.chunkX == floorX) {
							chunkLoaded = true;
							break;
						}
					}
					// Loads the destination chunk if it is absent; unlike the boss reward path,
					// this path does not unload it afterwards.
					if (chunkLoaded == false) {
						Component.world.loadChunk(floorX, false, false, true);
					}
				}
				else {
					int floorX = (int)(Math.floor((teleportX * Blocks.size) / (WorldManager.chunkWidth * Blocks.size)));
					
					boolean chunkLoaded = false;
					for (int i = 0; i < WorldManager.endChunks.size(); i++) {
						Chunk2 chunk = WorldManager.endChunks.get(i);
						if (chunk.chunkX == floorX) {
							chunkLoaded = true;
							break;
						}
					}
					if (chunkLoaded == false) {
						Component.world.loadChunk(floorX, true, false, true);
					}
				}
				
				if (secondLayer != teleportSecondLayer) {
					secondLayer = teleportSecondLayer;
				}
				
				// The conversion back to world units truncates to int; a teleportY equal to
				// chunkHeight puts the mob at posY 0, the top row.
				posX = (int)(teleportX * Blocks.size);
				posY = (int)((WorldManager.chunkHeight - teleportY) * Blocks.size);
			}
		}

		// Bosses never take void damage. Other mobs at or beyond 10 rows below the world bottom
		// lose 1 health per hit, with at most one hit every 20 ms.
		if (type == Blocks.endBoss || type == Blocks.corruptionBoss) {}
		else if(posY >= (WorldManager.chunkHeight + 10) * Blocks.size && System.currentTimeMillis() - lastVoidHit > 20) {

			boolean cancel = ServerEventDispatcher.dispatchEntityDamage(entityId, 1, EntityDamageEvent.DamageCause.VOID, "");
			
			// A cancelled event applies no damage and leaves the cooldown unstamped, so the event
			// fires again on the next tick.
			if (cancel) {
				
			}
			else {
				deathCause = 1;
				
				if (health > 0) {
					health--;
				}

				lastVoidHit = System.currentTimeMillis();
			}
		}

		// A boss that drops that deep is sent back to posX 0, posY 0 instead, which the event
		// reports as x 0 and y chunkHeight. It stops moving, and chunk 0 of its layer is loaded
		// first.
		if (type == Blocks.endBoss || type == Blocks.corruptionBoss) {
			if (posY >= (WorldManager.chunkHeight + 10) * Blocks.size) {

				boolean cancel = ServerEventDispatcher.dispatchEntityTeleport(entityId, EntityTeleportEvent.TeleportCause.VOID, 0, WorldManager.chunkHeight, secondLayer);
				
				if (cancel) {
					
				}
				else {
					if (!secondLayer) {
						int floorX = (int)(Math.floor(0.0 / (WorldManager.chunkWidth * Blocks.size)));
						
						boolean chunkLoaded = false;
						for (int i = 0; i < WorldManager.overworldChunks.size(); i++) {
							Chunk2 chunk = WorldManager.overworldChunks.get(i);
							if (chunk.chunkX == floorX) {
								chunkLoaded = true;
								break;
							}
						}
						if (chunkLoaded == false) {
							Component.world.loadChunk(floorX, false, false, true);
						}
					}
					else {
						int floorX = (int)(Math.floor(0.0 / (WorldManager.chunkWidth * Blocks.size)));
						
						boolean chunkLoaded = false;
						for (int i = 0; i < WorldManager.endChunks.size(); i++) {
							Chunk2 chunk = WorldManager.endChunks.get(i);
							if (chunk.chunkX == floorX) {
								chunkLoaded = true;
								break;
							}
						}
						if (chunkLoaded == false) {
							Component.world.loadChunk(floorX, true, false, true);
						}
					}

					posX = 0;
					posY = 0;

					moving = false;
					velocityX = 0;
				}
			}
		}
		
		// Probes the feet row, 2 units in from each side. checkCollision also refreshes inFluid
		// and onFluidOrLadder, which the next lines read, so it must run first.
		if (!climbing && !checkCollision(new Point2D.Double(posX + 2, posY + height), new Point2D.Double(posX + width - 2, posY + height))) {
			double finalStepSize = stepSize;
			
			// With water, lava or a climbable block at the feet, a climbable block
			// stops the fall, while water or lava makes the mob sink at half step.
			if (onFluidOrLadder == true && inFluid == false) {
				falling = false;
			}
			else {

				if (inFluid) {
					
					// Move events carry the proposed spot in block units, with y counted from the
					// bottom. A cancel keeps the mob where it is, but falling is still set to true
					// below.
					boolean cancel = ServerEventDispatcher.dispatchEntityMove(entityId, (posX / Blocks.size), WorldManager.chunkHeight - ((posY + finalStepSize / 2) / Blocks.size));
					
					if (cancel) {
						
					}
					else {
						posY += finalStepSize / 2;
					}
				}
				else {

					boolean cancel = ServerEventDispatcher.dispatchEntityMove(entityId, (posX / Blocks.size), WorldManager.chunkHeight - ((posY + finalStepSize) / Blocks.size));
					
					if (cancel) {
						
					}
					else {
						posY += finalStepSize;
					}
				}
				
				falling = true;
			}
		}
		else {
			// Reached when the mob stands on something or is climbing. Ordinary mobs wander: each
			// tick has a 1 in 250 chance to start moving, to the left when nextInt(100) lands on
			// 51 to 99 (49 of 100 rolls) and otherwise to the right; failing that, there is a 1 in
			// 175 chance to stop.
			falling = false;

			if (type != Blocks.jumper && type != Blocks.endBoss && type != Blocks.corruptionBoss) {
				int moveRandom = new Random().nextInt(250);
				if (moveRandom <= 0) {
					moving = true;

					if (new Random().nextInt(100) > 50) {
						velocityX = -speed;
					}
					else {
						velocityX = speed;
					}
				}
				else if (new Random().nextInt(175) <= 0) {
					moving = false;
					velocityX = 0;
				}
			}
			else if (type == Blocks.endBoss || type == Blocks.corruptionBoss) {
				// Bosses re-aim with 1/25 chance per tick by comparing posX with nearest.x.
				// When no player is returned, they wander like other mobs.
				final PlayerState nearest = Component.world.nearestSpawner((int)posX, secondLayer);
				if (nearest != null) {
					// targetName is refreshed on every tick, but the heading is recomputed only on
					// a 1 in 25 roll; a boss whose posX is greater than nearest.x heads left.
					targetName = nearest.username;

					int moveRandom = new Random().nextInt(25);
					if (moveRandom <= 0) {
						moving = true;

						try {
							if ((int)posX - nearest.x > 0) {
								velocityX = -speed;
							}
							else {
								velocityX = speed;
							}
						}
						catch (Exception e) {
							moving = false;
							velocityX = 0;
						}
					}
				}
				else {
					// With no nearest player, the target is cleared and the ordinary 1 in 250
					// start and 1 in 175 stop rolls apply.
					targetName = "";

					int moveRandom = new Random().nextInt(250);
					if (moveRandom <= 0) {
						moving = true;

						if (new Random().nextInt(100) > 50) {
							velocityX = -speed;
						}
						else {
							velocityX = speed;
						}
					}
					else if (new Random().nextInt(175) <= 0) {
						moving = false;
						velocityX = 0;
					}
				}
			}
		}

		// Jumpers move sideways only while climbing, and hopLeft selects negative velocity.
		if (type == Blocks.jumper) {
			if (climbing) {
				moving = true;

				if (hopLeft) {
					velocityX = -speed;
				}
				else {
					velocityX = speed;
				}
			}
			else if (!falling) {
				moving = false;
				velocityX = 0;
			}
		}

		if (type == Blocks.endBoss) {
			// Any exception inside the loop ends the damage checks for the remaining players on
			// this tick.
			try {
				for(int i = 0; i < Component.players.size(); i++) {
					PlayerState player = Component.players.get(i);

					// End Boss contact damage is 5 per 100 ms within range 3, with the cooldown
					// stamped in lastEndBossHitTime.
					if (player.loggedIn && player.dimension == secondLayer && inRange(player, 3)) {
						double timePassed = System.currentTimeMillis() - player.lastEndBossHitTime;
						if (timePassed > 100) {

							boolean cancel = ServerEventDispatcher.dispatchPlayerDamage(player.username, 5, PlayerDamageEvent.DamageCause.ENTITY_ATTACK, entityId, "");
							
							if (cancel) {
								
							}
							else {
								// The monster is recorded as the attacker before combat.damage
								// runs, and the cooldown is stamped only when the damage was not
								// cancelled.
								player.attackerId = entityId;
								player.attackerKind = 1;

								Component.combat.damage(5, Tier.endBossAttack, player);
								player.lastEndBossHitTime = System.currentTimeMillis();
							}
						}
					}
				}
			}
			catch (Exception e) {}
		}
		else if (type == Blocks.corruptionBoss) {
			try {
				for(int i = 0; i < Component.players.size(); i++) {
					PlayerState player = Component.players.get(i);

					// Corruption Boss contact damage is 4 per 250 ms within range 2, with the
					// cooldown stamped in lastCorruptionBossHitTime.
					if (player.loggedIn && player.dimension == secondLayer && inRange(player, 2)) {
						double timePassed = System.currentTimeMillis() - player.lastCorruptionBossHitTime;
						if (timePassed > 250) {

							boolean cancel = ServerEventDispatcher.dispatchPlayerDamage(player.username, 4, PlayerDamageEvent.DamageCause.ENTITY_ATTACK, entityId, "");
							
							if (cancel) {
								
							}
							else {
								player.attackerId = entityId;
								player.attackerKind = 1;

								Component.combat.damage(4, Tier.corruptionBossAttack, player);
								player.lastCorruptionBossHitTime = System.currentTimeMillis();
							}
						}
					}
				}
			}
			catch (Exception e) { }
		}
		
		if (moving) {
			boolean collided = false;

			if (velocityX == speed) {
				// Probes the column just past the leading edge, from the head down to 2 units
				// above the feet. A spot where WorldManager.hasChunkAt is false counts as a wall.
				collided = checkCollision(new Point2D.Double(posX + width, posY), new Point2D.Double(posX + width, posY + (height - 2)));
				if (!WorldManager.hasChunkAt(posX + width, secondLayer)) collided = true;
				facingLeft = false;
			}
			else if (velocityX == -speed) {
				facingLeft = true;
				// The left probe column is posX - 1, one unit outside the left edge, over the same
				// height as the right probe.
				collided = checkCollision(new Point2D.Double(posX - 1, posY), new Point2D.Double(posX - 1, posY + (height - 2)));
				if (!WorldManager.hasChunkAt(posX - 1, secondLayer)) collided = true;
			}
			
			// Only non-jumpers start climbing when they hit a wall, and only while on the ground;
			// jumpers climb only through the hop timer.
			if (type != Blocks.jumper && collided && !falling) {
				climbing = true;
			}

			// A blocked side means no sideways step on this tick; for a grounded non-jumper the
			// climb step below lifts the mob instead, and the move is tried again on the next
			// tick.
			if (!collided) {
				double tickSpeed = velocityX;

				boolean cancel = ServerEventDispatcher.dispatchEntityMove(entityId, (posX + tickSpeed) / Blocks.size, WorldManager.chunkHeight - (posY / Blocks.size));
				
				if (cancel) {
					
				}
				else {
					posX += tickSpeed;
				}
			}
		}

		// Every 100 grounded ticks a jumper starts a hop: hopLeft is true on 49 of 100 rolls. The
		// climbing flag set here drives the rise below on this tick and the sideways speed on the
		// next one.
		if (type == Blocks.jumper && !falling) {
			hopTimer++;

			if (hopTimer >= 100) {
				hopTimer = 0;

				if (new Random().nextInt(100) > 50) {
					hopLeft = true;
				}
				else {
					hopLeft = false;
				}

				climbing = true;
			}
		}

		if (climbing) {
			double finalStepSize = climbStep;
			// The mob rises while the head row is clear and climbTicks is under maxClimbTicks. A
			// blocked head or the limit ends the climb and resets the counter.
			if (!checkCollision(new Point2D.Double(posX + 2, posY), new Point2D.Double(posX + width - 2, posY)) && climbTicks < maxClimbTicks) {

				// Rising lowers posY, so the event gets the higher spot as chunkHeight minus the
				// new posY in blocks.
				boolean cancel = ServerEventDispatcher.dispatchEntityMove(entityId, (posX / Blocks.size), WorldManager.chunkHeight - ((posY - finalStepSize) / Blocks.size));
				
				if (cancel) {
					
				}
				else {
					posY -= finalStepSize;
				}
			
				// climbTicks grows even when the move is cancelled, so a blocked climb still ends
				// after maxClimbTicks ticks.
				climbTicks++;
			}
			else {
				climbing = false;
				climbTicks = 0;
			}
		}
	}
	/**
	 * Returns true when start or end lies inside a solid block within a 3x3 block window from the
	 * mob's top-left block. It also applies lava damage and sets inFluid and onFluidOrLadder. Any
	 * exception returns false. start and end are changed in place.
	 */
	private boolean checkCollision(Point2D.Double start, Point2D.Double end) {
		try {
			boolean fallingOnGoodBlock = false;
			boolean fluidAtFeet = false;
			
			// Only chunks of the mob's current layer are scanned; each element of the raw
			// ArrayList is cast back to Chunk2.
			ArrayList chunks;
			if (!secondLayer) chunks = WorldManager.overworldChunks; else chunks = WorldManager.endChunks;
			
			// Every loaded chunk is visited, and within each one only the window blocks whose
			// column belongs to that chunk are tested, so each block is checked against its own
			// chunk.
			for (int i = 0; i < chunks.size(); i++) {
				Chunk2 chunk = (Chunk2)chunks.get(i);
				
				// Probe x values are wrapped into one chunk's span, 0 up to chunkWidth *
				// Blocks.size, before contains is called; with a span S, x -3 becomes S - 3. Later
				// passes leave them unchanged, and y is never wrapped.
				start.x = (start.x % (WorldManager.chunkWidth * Blocks.size) + (WorldManager.chunkWidth * Blocks.size)) % (WorldManager.chunkWidth * Blocks.size);
				end.x = (end.x % (WorldManager.chunkWidth * Blocks.size) + (WorldManager.chunkWidth * Blocks.size)) % (WorldManager.chunkWidth * Blocks.size);
				
				Point2D.Double startPoint = start;
				Point2D.Double endPoint = end;
				
				// The window is the 3 by 3 blocks starting at the block that holds the mob's
				// top-left corner.
				for(int x = (int)Math.floor(posX / Blocks.size); x < (int)Math.floor(posX / Blocks.size + 3); x++) {
					for(int y = (int)(posY / Blocks.size); y < (int)(posY / Blocks.size + 3); y++) {
						int placeX = x;
						// The same round-down shift as in tick, so placeX / chunkWidth names the
						// chunk that holds column x.
						if(x <= 0) placeX = placeX - (WorldManager.chunkWidth - 1);
						
						// The feet check runs in the window's third column, at the row height /
						// Blocks.size below the top row. From there it looks at the first two
						// window columns, x - 2 and x - 1, in that row.
						if (x == (int)Math.floor(posX / Blocks.size) + 2 && y == (int)Math.floor(posY / Blocks.size) + height / Blocks.size) {
							// Both columns are wrapped into the chunk's 0 to chunkWidth - 1 range;
							// with a width of 16, column -1 gives 15.
							int leftSideWrapped = (((x - 2) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth;
							int rightSideWrapped = (((x - 1) % WorldManager.chunkWidth) + WorldManager.chunkWidth) % WorldManager.chunkWidth;

							// The left probe column x - 2 gets its own round-down shift: with x 1 it
							// is column -1, in chunk -1, while placeX is not shifted. The right probe
							// can use placeX, since at x 1 its column 0 is in chunk 0 either way.
							int leftX = x - 2;
							if(leftX <= 0) leftX = leftX - (WorldManager.chunkWidth - 1);

							if (Math.floor(leftX / WorldManager.chunkWidth) == chunk.chunkX) {
								try {
									if (x - 2 < (100000 * 500)
									&& x - 2 >= (-100000 * 500)
									&& leftSideWrapped >= 0
									&& leftSideWrapped < WorldManager.chunkWidth
									&& y >= 0
									&& y < WorldManager.chunkHeight) {
										// Water or lava sets both the fluid flag and the support
										// flag, while a climbable block sets only the support
										// flag.
										if (chunk.blocks[leftSideWrapped][y].type == Blocks.water || chunk.blocks[leftSideWrapped][y].type == Blocks.lava) {
											fluidAtFeet = true;
											fallingOnGoodBlock = true;
										}
										else if (chunk.blocks[leftSideWrapped][y].type == Blocks.climbable) {
											fallingOnGoodBlock = true;
										}
									}
								}
								catch (Exception e) {
									
								}
							}

							if (Math.floor((placeX - 1) / WorldManager.chunkWidth) == chunk.chunkX) {
								if (x - 1 < (100000 * 500) && x - 1 >= (-100000 * 500) && rightSideWrapped >= 0) {
									try {
										if (rightSideWrapped < WorldManager.chunkWidth
										&& y >= 0
										&& y < WorldManager.chunkHeight) {
											if (chunk.blocks[rightSideWrapped][y].type == Blocks.water || chunk.blocks[rightSideWrapped][y].type == Blocks.lava) {
												fluidAtFeet = true;
												fallingOnGoodBlock = true;
											}
											else if (chunk.blocks[rightSideWrapped][y].type == Blocks.climbable) {
												fallingOnGoodBlock = true;
											}
										}
									}
									catch (Exception e) {
										
									}
								}
							}
						}
						
						// Tests the window block only in the chunk that owns its column.
						if (Math.floor(placeX / WorldManager.chunkWidth) == chunk.chunkX) {
							int placeChunkX = (x % WorldManager.chunkWidth + WorldManager.chunkWidth) % WorldManager.chunkWidth;

							try {
								if (x < (100000 * 500)
								&& x >= (-100000 * 500)
								&& placeChunkX >= 0
								&& y >= 0
								&& placeChunkX < chunk.blocks.length
								&& y < chunk.blocks[0].length) {
									// Any type outside this pass-through list is solid. The first
									// solid block that contains either probe point returns true at
									// once, skipping the remaining blocks, any lava damage and the
									// flag updates.
									if (chunk.blocks[placeChunkX][y].type != Blocks.air
									&& chunk.blocks[placeChunkX][y].type != Blocks.water
									&& chunk.blocks[placeChunkX][y].type != Blocks.lava
									&& chunk.blocks[placeChunkX][y].type != Blocks.TORCH
									&& chunk.blocks[placeChunkX][y].type != Blocks.SIGN
									&& chunk.blocks[placeChunkX][y].type != Blocks.corruptionDrop
									&& chunk.blocks[placeChunkX][y].type != Blocks.climbable
									&& chunk.blocks[placeChunkX][y].type != Blocks.DOOR_TOP
									&& chunk.blocks[placeChunkX][y].type != Blocks.DOOR_BOTTOM
									&& chunk.blocks[placeChunkX][y].type != Blocks.RED_FLOWER
									&& chunk.blocks[placeChunkX][y].type != Blocks.YELLOW_FLOWER) {
										if (chunk.blocks[placeChunkX][y].contains(startPoint) || chunk.blocks[placeChunkX][y].contains(endPoint)) {
											return true;
										}
									}
									
									if (x < (100000 * 500)
									&& x >= (-100000 * 500)
									&& placeChunkX >= 0
									&& y >= 0
									&& placeChunkX < chunk.blocks.length
									&& y < chunk.blocks[0].length) {
										// Lava anywhere in the window, not just at the probes,
										// costs 1 health at most once per 75 ms; the stamp means
										// that several checkCollision calls within that interval
										// deal only one hit.
										if (chunk.blocks[placeChunkX][y].type == Blocks.lava) {
											if (System.currentTimeMillis() - lastLavaHit > 75) {

												boolean cancel = ServerEventDispatcher.dispatchEntityDamage(entityId, 1, EntityDamageEvent.DamageCause.LAVA, "");
												
												if (cancel) {
													
												}
												else {
													deathCause = 2;
													
													if (health > 0) {
														health--;
													}
													lastLavaHit = System.currentTimeMillis();
												}
											}
										}
									}
								}
							}
							catch (Exception e) {
							}
						}
					}
				}
			}
			
			// The flags are stored only here, after every chunk has been scanned without a solid
			// hit.
			inFluid = fluidAtFeet;
			onFluidOrLadder = fallingOnGoodBlock;

			return false;
		}
		catch (Exception e) {
			return false;
		}
	}
	
}
