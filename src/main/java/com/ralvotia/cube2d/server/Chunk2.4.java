package com.ralvotia.cube2d.server;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Random;

public class Chunk2 {
	
	int chunkX;
	
	public BlockState[][] blocks;
	public int[] heights;
	
	boolean dirty;
	boolean dirty2;
	
	/**
	 * Handles a client request of the form "x, y" (anything from the first colon on is dropped) to
	 * set off the dynamite at that cell. Failures are logged, never thrown.
	 */
	public static void explodeDynamite(String message, Player2 login) {
		try {
			
			// Stamped on every request, including those rejected below.
			login.lastX=System.currentTimeMillis();
			
			if(!login.flying)return;
			message=message.replaceAll("\\:.*", "");
			String[] xz=(message).split(", ");
			int x=Integer.parseInt(xz[0]);
			int y=Integer.parseInt(xz[1]);
			// Player block position in the same grid as x and y. The +10 and +20 are added before
			// dividing by BlockTypes.SIZE.
			int playerX=(int) Math.floor((login.ping+10.0)/BlockTypes.SIZE);
			int playerY=(int) Math.floor((login.pingJitter+20.0)/BlockTypes.SIZE);
			if(x<-50000000 || x>=50000000 || y<0 || y>=World2.chunkHeight)return;
			
			ArrayList chunks;
			// The chunk list depends on login.authenticated. Both the lookup and the broadcasts
			// use this flag.
			if(!login.authenticated) {
				chunks=World2.overworldChunks;
			}else {
				chunks=World2.endChunks;
			}
			
			// Only the chunk containing x is handled. Every path in it returns, so at most one
			// chunk is processed, and nothing happens if none is loaded.
			for(int i2=0;i2<chunks.size();i2++) {
				
				Chunk2 chunk=(Chunk2) chunks.get(i2);
			
			// shift non-positive columns so that truncating division acts as floor division
			int chunkX=Integer.parseInt(xz[0]);
			if(Integer.parseInt(xz[0]) <= 0) {
				chunkX-=(World2.chunkWidth-1);
			}
			// Example with a width of 16: x = -1 becomes -16 and x = -16 becomes -31, so both fall
			// in chunk -1. x = 0 becomes -15, which truncates to chunk 0.
			if(Math.floor(chunkX/World2.chunkWidth)!=chunk.chunkX)continue;
			
			// Double modulo keeps the column in [0, chunkWidth) for negative x. With a width of
			// 16, -1 maps to 15.
			int localX=(Integer.parseInt(xz[0]) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
			
			if(chunk.blocks[localX][y].type!=BlockTypes.DYNAMITE)return;
			
			// Rebroadcasting the current block lets clients undo their local edit.
			if(!Component.blockEditingEnabled&&login.invulnerable==false) {
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(login.authenticated)+": "+BlockTypes.nameOf(BlockTypes.DYNAMITE));
				return;
				}
			// The reach check is a square of ±5 blocks around the player on each axis, not a
			// circle.
			if(x < playerX-5||x>playerX+5||y<playerY-5||y>playerY+5) {
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(login.authenticated)+": "+BlockTypes.nameOf(BlockTypes.DYNAMITE));
				return;
			}
			if(Component.dynamiteEnabled) {
				// The row is passed flipped (chunkHeight-1-y). A true result aborts before
				// anything changes.
				boolean banned=AuthManager.cancelDynamiteExplosion(login.address, playerX, World2.chunkHeight-1-y, login.authenticated);
				if(banned)return;
				// The dynamite is cleared before the blast.
				chunk.blocks[localX][y].type=BlockTypes.AIR;
				
				int bx=0;
				int by=0;
				// This 9x9 grid is centred on the target. Keeping cells with distance ≤ 4.35 gives
				// a disc: offset (4,1) at about 4.12 and (3,3) at about 4.24 are kept, while (4,2)
				// at about 4.47 is not.
				for(int ax=0;ax<9;ax++) {
					for(int ay=0;ay<9;ay++) {
						double distance=Math.sqrt((ay-4)*(ay-4)+(ax-4)*(ax-4));
						if(distance <= 4.35) {
							int finalx=x+ ((int)ax-4);
						if(finalx < -50000000 || finalx >=50000000)continue;
						bx =(int) Math.floor(ax - (int) 4);
						by =(int) Math.floor(ay - (int) 4);
						// Errors for one cell are swallowed so the rest of the blast still runs.
						try {
							if(!(y+by >= World2.chunkHeight || y+by < 0)) {
								// Offsets reach at most ±4, so only the directly adjacent chunk is
								// searched. If it isn't loaded, those cells are left alone.
								if(localX+bx > 15) {
									for(int i=0;i<chunks.size();i++) {
										Chunk2 c4=(Chunk2) chunks.get(i);
										if(chunk.chunkX+1 == c4.chunkX) {
											// Unbreakable, explosion-proof and indestructible
											// blocks survive.
											if(!(c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type==BlockTypes.UNBREAKABLE) && !(c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type==BlockTypes.EXPLOSION_PROOF) && !(c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type==BlockTypes.INDESTRUCTIBLE)) {
												c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type=BlockTypes.AIR;
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": air");
											}
										}
									}
										
								}else if(localX+bx<0) {
									for(int i=0;i<chunks.size();i++) {
										Chunk2 c4=(Chunk2) chunks.get(i);
										if(chunk.chunkX-1 == c4.chunkX) {
											if(!(c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type==BlockTypes.UNBREAKABLE) && !(c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type==BlockTypes.EXPLOSION_PROOF) && !(c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type==BlockTypes.INDESTRUCTIBLE)) {
												c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type=BlockTypes.AIR;
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": air");
											}
										}
									}
									
								}else {
									if(!(chunk.blocks[localX+bx][y+by].type==BlockTypes.UNBREAKABLE) && !(chunk.blocks[localX+bx][y+by].type==BlockTypes.EXPLOSION_PROOF) && !(chunk.blocks[localX+bx][y+by].type==BlockTypes.INDESTRUCTIBLE)) {
									chunk.blocks[localX+bx][y+by].type=BlockTypes.AIR;
									Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": air");
									}
								}
							}
						}catch(Exception e) {
						}
						
					}}}
			
			// The sound goes only to the requesting player.
			Component.send("!~~ExplodeSound~~!", InetAddress.getByName(login.username), login.slot);
			return;
		}else{
			// With dynamite disabled, only this broadcast is sent. The stored block is not
			// changed.
			Component.broadcast("!~~Block~~! "+x+", "+y+", "+(login.authenticated)+": air");
			return;
		}
			}
	}catch(Exception e) {
		// Errors from all requests share one timestamp, so at most one is logged per 500 ms.
		if(System.currentTimeMillis()-Component.lastErrorTime > 500) {
			Component.lastErrorTime=System.currentTimeMillis();
			Component.logger.logError("Couldn't process Dynamite Explosion request:");
			e.printStackTrace();
		}
	}}
	
	/**
	 * Activates the corruption block at "x, y". The cell below must be grass, and the cells left
	 * and right must each hold corruption frames at rows y and y+1.
	 */
	public static void activateCorruption(String message, Player2 login) {
		try {
			
			login.lastX=System.currentTimeMillis();
			
			if(!login.flying)return;
			
			message=message.replaceAll("\\:.*", "");
			String[] xz=(message).split(", ");
			int x=Integer.parseInt(xz[0]);
			int y=Integer.parseInt(xz[1]);
			int playerX=(int) Math.floor((login.ping+10.0)/BlockTypes.SIZE);
			int playerY=(int) Math.floor((login.pingJitter+20.0)/BlockTypes.SIZE);
			if(x<-50000000 || x>=50000000 || y<0 || y>=World2.chunkHeight)return;
			
			ArrayList chunks;
			if(!login.authenticated) {
				chunks=World2.overworldChunks;
			}else {
				chunks=World2.endChunks;
			}
			
			for(int i2=0;i2<chunks.size();i2++) {
				
				Chunk2 chunk=(Chunk2) chunks.get(i2);
			
			// shift non-positive columns so that truncating division acts as floor division
			int chunkX=Integer.parseInt(xz[0]);
			if(Integer.parseInt(xz[0]) <= 0) {
				chunkX-=(World2.chunkWidth-1);
			}
			if(Math.floor(chunkX/World2.chunkWidth)!=chunk.chunkX)continue;
			
			int localX=(Integer.parseInt(xz[0]) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
			
			if(chunk.blocks[localX][y].type!=BlockTypes.CORRUPTION)return;
			
			if(!Component.blockEditingEnabled&&login.invulnerable==false) {
				
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(login.authenticated)+": "+BlockTypes.nameOf(BlockTypes.CORRUPTION));
				return;
				}
			if(x < playerX-5||x>playerX+5||y<playerY-5||y>playerY+5) {
				Component.broadcast("!~~Block~~! "+x+", "+y+", "+(login.authenticated)+": "+BlockTypes.nameOf(BlockTypes.CORRUPTION));
				return;
			}
			boolean banned=AuthManager.cancelCorruptionActivation(login.address, playerX, World2.chunkHeight-1-y, login.authenticated);
			if(banned)return;
			
			boolean grassBelow=false;
			boolean airOnLeft=false;
			boolean airOnRight=false;
			
			// The row below must exist. This also keeps the y+1 reads in the neighbour checks in
			// range.
			if(y+1<World2.chunkHeight) {
				if(chunk.blocks[localX][y+1].type==BlockTypes.GRASS) {
					grassBelow=true;
				}
			}else {
				return;
			}
			
			for(int i=0;i<chunks.size();i++) {
				Chunk2 c4=(Chunk2) chunks.get(i);
				int chunkX2=x-1;
				if(chunkX2 <= 0) {
					chunkX2-=(World2.chunkWidth-1);
				}
				if(Math.floor(chunkX2/World2.chunkWidth)!=c4.chunkX)continue;
				
				int px=((x-1) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
				if(c4.blocks[px][y].type==BlockTypes.CORRUPTION_FRAME&&c4.blocks[px][y+1].type==BlockTypes.CORRUPTION_FRAME) {
					airOnLeft=true;
				}
				// The search stops at the first chunk containing x-1.
				break;
			}
			
			for(int i=0;i<chunks.size();i++) {
				Chunk2 c4=(Chunk2) chunks.get(i);
				int chunkX2=x+1;
				if(chunkX2 <= 0) {
					chunkX2-=(World2.chunkWidth-1);
				}
				if(Math.floor(chunkX2/World2.chunkWidth)!=c4.chunkX)continue;
				
				int px=((x+1) % World2.chunkWidth + World2.chunkWidth) % World2.chunkWidth;
				if(c4.blocks[px][y].type==BlockTypes.CORRUPTION_FRAME&&c4.blocks[px][y+1].type==BlockTypes.CORRUPTION_FRAME) {
					airOnRight=true;
				}
				break;
			}
			
			if(!grassBelow||!airOnLeft||!airOnRight)return;
			
			// Gives 4, 5 or 6.
			int effectDuration=new Random().nextInt(3)+4;
			
			// The uncapped new level is checked first. Only if that is not cancelled is the level
			// raised and clamped to 500.
			boolean s=AuthManager.cancelStrengthChange(login.address, login.level+effectDuration);
			
			if(!s) {
			login.level+=effectDuration;
			if(login.level > 500) {
				login.level=500;
			}
			Component.send("!~~Strength~~! "+login.level, InetAddress.getByName(login.username), login.slot);
			}
			
			int bx=0;
			int by=0;
			Random rand=new Random();
			
			// This 25x25 grid has offsets -12..12. The cut-off is 12 minus up to 1.65 at random
			// per cell, so the edge is ragged between 10.35 and 12.
			for(int ax=0;ax<25;ax++) {
				for(int ay=0;ay<25;ay++) {
					double distance=Math.sqrt((ay-12)*(ay-12)+(ax-12)*(ax-12));
					if(distance > 12-(rand.nextDouble() * (1.4+0.25))) continue;
					int finalx=x+ ((int)ax-12);
					if(finalx < -50000000 || finalx >=50000000)continue;
					bx =(int) Math.floor(ax - (int) 12);
					by =(int) Math.floor(ay - (int) 12);
					try {
						// Skips the activated cell and the one below it, which are set explicitly
						// after the loop.
						if(!(y+by >= World2.chunkHeight || y+by < 0)&&!(x+bx==x&&y+by>=y&&y+by<=y+1)) {
							if(localX+bx > 15) {
								for(int i=0;i<chunks.size();i++) {
									Chunk2 c4=(Chunk2) chunks.get(i);
									if(chunk.chunkX+1 == c4.chunkX) {
										int[] n2=c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type;
										// Besides the blast-proof types, corruption-related blocks
										// are also spared.
										if(!(n2==BlockTypes.UNBREAKABLE) && !(n2==BlockTypes.EXPLOSION_PROOF) && !(n2==BlockTypes.INDESTRUCTIBLE) && !(n2==BlockTypes.CORRUPTION_PROOF) && !(n2==BlockTypes.CORRUPTION_FRAME) && !(n2==BlockTypes.CORRUPTION) && !(n2==BlockTypes.ACTIVE_CORRUPTION)) {
											// Solid cells become corrupted blocks. Air turns into
											// a frame only within a randomised ring of roughly
											// 7.75 to 10.35. These changes are only broadcast; the
											// chunk arrays are not written.
											if(n2!=BlockTypes.AIR) {
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.CORRUPTED_BLOCK)+"*");
											}else {
												if(distance <= 10.35-rand.nextDouble() && distance > 8.75-rand.nextDouble()) {
													Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.CORRUPTION_FRAME)+"*");
												}
											}
										}
									}
								}
									
							}else if(localX+bx<0) {
								for(int i=0;i<chunks.size();i++) {
									Chunk2 c4=(Chunk2) chunks.get(i);
									if(chunk.chunkX-1 == c4.chunkX) {
										int[] n2=c4.blocks[(((localX+bx) % World2.chunkWidth) + World2.chunkWidth) % World2.chunkWidth][y+by].type;
										if(!(n2==BlockTypes.UNBREAKABLE) && !(n2==BlockTypes.EXPLOSION_PROOF) && !(n2==BlockTypes.INDESTRUCTIBLE) && !(n2==BlockTypes.CORRUPTION_PROOF) && !(n2==BlockTypes.CORRUPTION_FRAME) && !(n2==BlockTypes.CORRUPTION) && !(n2==BlockTypes.ACTIVE_CORRUPTION)) {
											if(n2!=BlockTypes.AIR) {
												Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.CORRUPTED_BLOCK)+"*");
											}else {
												if(distance <= 10.35-rand.nextDouble() && distance > 8.75-rand.nextDouble()) {
													Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.CORRUPTION_FRAME)+"*");
												}
											}
										}
									}
								}
								
							}else {
								int[] n2=chunk.blocks[localX+bx][y+by].type;
								if(!(n2==BlockTypes.UNBREAKABLE) && !(n2==BlockTypes.EXPLOSION_PROOF) && !(n2==BlockTypes.INDESTRUCTIBLE) && !(n2==BlockTypes.CORRUPTION_PROOF) && !(n2==BlockTypes.CORRUPTION_FRAME) && !(n2==BlockTypes.CORRUPTION) && !(n2==BlockTypes.ACTIVE_CORRUPTION)) {
									if(n2!=BlockTypes.AIR) {
										Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.CORRUPTED_BLOCK)+"*");
									}else {
										if(distance <= 10.35-rand.nextDouble() && distance > 8.75-rand.nextDouble()) {
											Component.broadcast("!~~Block~~! "+(finalx)+", "+(y+by)+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.CORRUPTION_FRAME)+"*");
										}
									}
								}
							}
						}
					}catch(Exception e) {
					}
				}
			}
			
			Component.broadcast("!~~Block~~! "+x+", "+y+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.ACTIVE_CORRUPTION));
			if(y+1<World2.chunkHeight) {
				Component.broadcast("!~~Block~~! "+x+", "+(y+1)+", "+login.authenticated+": "+BlockTypes.nameOf(BlockTypes.GRASS));
			}
			
			// The entity is placed in pixel units two rows above the target and is one block wide
			// and two tall (SIZE<<1).
			World2.spawnEntity(x*BlockTypes.SIZE,(y-2)*BlockTypes.SIZE, BlockTypes.SIZE, BlockTypes.SIZE<<1, BlockTypes.CORRUPTION_ENTITY, new Random().nextInt(), login.authenticated);
			return;
		}
	}catch(Exception e) {
		if(System.currentTimeMillis()-Component.lastErrorTime > 500) {
			Component.lastErrorTime=System.currentTimeMillis();
			Component.logger.logError("Couldn't process Corruption activation request:");
			e.printStackTrace();
		}
	}}
	
}
