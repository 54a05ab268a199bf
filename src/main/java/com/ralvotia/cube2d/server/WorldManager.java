/*
 * Holds the server's world for two dimensions, the overworld and the End, as static lists of
 * Chunk2 columns that stay loaded only around players, and moves them between memory and per-chunk
 * files under ./ServerWorld. The constructor restores saved server state, converts single-file
 * legacy saves into per-chunk files, picks a spawn column and loads signs.
 * loadNearbyOverworldChunks and loadNearbyEndChunks then decide on each call which chunks
 * loadChunk reads or generates and which unloadChunk writes out and drops. Generation runs either
 * the built-in noise terrain or a plugin generator chosen through setGenerator. tickBlockUpdates
 * reads the loaded blocks to report water, lava and cooling through events and broadcasts, and
 * isColliding answers block queries against the same lists. All state is static, so every instance
 * and every static method acts on one shared world.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Block;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import javax.swing.JOptionPane;

public final class WorldManager {

	/**
	 * Seed for every NoiseGenerator built here and for plugin generators. It starts random at
	 * class load and is replaced by the first serverdata.dat field when the constructor can parse
	 * it, so a start without that file keeps the random seed.
	 */
	public static long seed = new Random().nextLong();
	/**
	 * Columns per chunk. Chunk numbers are floor(column / chunkWidth), so column -1 lies in chunk
	 * -1 and column 16 in chunk 1. The biome lines written by saveAll and unloadChunk list
	 * biomes[0] to biomes[15] by hand, which assumes 16 columns.
	 */
	public static int chunkWidth = 16;
	/**
	 * Rows per chunk. Row 0 is the top and rows grow downward: generated ground is stone below a
	 * surface row, the bottom row is bedrock, and events receive chunkHeight - 1 - row, so row 127
	 * is reported as y 0.
	 */
	public static int chunkHeight = 128;
	/**
	 * Spawn column. It comes from the sixth serverdata.dat field, or from findSpawnX on a world
	 * with no legacy save, or is 0 when a legacy save is converted without a stored value; saveAll
	 * writes it back.
	 */
	public static int spawnX = 0;
	
	/**
	 * True only once the sixth serverdata.dat field has parsed; it keeps the constructor from
	 * replacing a stored spawnX.
	 */
	private static boolean spawnSet = false;
	
	/**
	 * Times from System.currentTimeMillis of the last water, lava and lava-cooling scans in
	 * tickBlockUpdates; each scan runs only when its own interval has passed since its value.
	 */
	private static double lastWaterFlowTime = 0;
	private static double lastLavaFlowTime = 0, lastLavaCoolTime = 0;
	/**
	 * Sign lines as read from signdata.dat and written back one per line by saveAll. Each is "x,
	 * y, flag: text", where the conversion code treats flag true as an End sign and false as an
	 * overworld sign.
	 */
	public static List<String> signs = new ArrayList<String>();
	/**
	 * Persisted as the fifth serverdata.dat field. While false, generating End chunk 0 leaves the
	 * portal cells as air, and loading a freshly generated End chunk 0 spawns the boss.
	 */
	public static boolean bossDefeated = false;
	/**
	 * Loaded overworld chunks in load order. loadChunk adds a chunk only when none with the same
	 * chunkX is present, so each chunk number appears once, and every lookup scans the list
	 * linearly.
	 */
	public static ArrayList<Chunk2> overworldChunks = new ArrayList<>();
	/**
	 * Loaded End chunks, kept under the same rules as overworldChunks.
	 */
	public static ArrayList<Chunk2> endChunks = new ArrayList<>();

	/**
	 * Reads the world in a fixed order: serverdata.dat first, so spawnSet is known before the
	 * legacy overworld conversion or the spawn search decides spawnX; then the legacy End
	 * conversion; and signdata.dat last, so signs are loaded with any coordinates the conversions
	 * shifted.
	 */
	public WorldManager(){
		// Check if a save file exists
		try{
			// Load save data
			
			BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/serverdata.dat"));
			// If serverdata.dat cannot be opened, the FileReader above throws into the outer
			// catch, which swallows it: seed stays random, the other fields keep their values, and
			// spawnSet stays false.
			try {
				Component.logger.logInfo("Loading server data");
				String line = null;
				// Each line is "seed, time, raining, weatherDuration, bossDefeated, spawnX", split
				// on ", ". Every field is parsed in its own try, so a short or malformed line
				// keeps the current value of each field it cannot supply. When there are several
				// lines, later lines override earlier ones.
				while ((line = reader.readLine()) != null) {
					try{
						seed = Long.parseLong(line.split(", ")[0]);
						Component.logger.logInfo("Loaded server seed from disk as: " + seed);
					}catch (Exception ignored){
						
					}
					try{
						Component.serverTime = Double.parseDouble(line.split(", ")[1]);
						Component.logger.logInfo("Loaded server time from disk as: " + Component.serverTime);
					}catch (Exception ignored){
						
					}
					try{
						// Boolean.parseBoolean does not throw; any text other than true, ignoring
						// case, gives false. So a present but unreadable third field sets raining
						// to false instead of keeping the current value, and the same holds for
						// bossDefeated below.
						Component.raining = Boolean.parseBoolean(line.split(", ")[2]);
						Component.logger.logInfo("Loaded server rain from disk as: " + Component.raining);
					}catch (Exception ignored){
						
					}
					try{
						// saveAll writes weatherDuration minus weatherTicks, so this is the amount
						// that was left at save time.
						Component.weatherDuration = Integer.parseInt(line.split(", ")[3]);
						Component.logger.logInfo("Loaded weather change from disk as: " + Component.weatherDuration);
					}catch (Exception ignored){
						
					}
					try{
						bossDefeated = Boolean.parseBoolean(line.split(", ")[4]);
						Component.logger.logInfo("Loaded boss defeated from disk as: " + bossDefeated);
					}catch (Exception ignored){
						
					}
					try{
						spawnX = Integer.parseInt(line.split(", ")[5]);
						// spawnSet is set only after parseInt succeeds, so a missing or
						// non-numeric sixth field leaves the spawn to be chosen further down.
						spawnSet = true;
						Component.logger.logInfo("Loaded spawn position from disk as: " + spawnX);
					}catch (Exception ignored){
						
					}
				}
			} finally {
				reader.close();
			}
		}catch (Exception loadServerDataException){

		}
		File f = new File("./ServerWorld/worldsave.dat");
		// A legacy worldsave.dat takes this branch instead of the findSpawnX call in the else
		// branch, so a converted world without a stored spawn gets spawnX 0.
		if(f.exists()){
			// Load and convert old save data
			
			if(!spawnSet) spawnX = 0;
			
			// 1 means trim edge chunks. It stays 0 when the answer is anything but Y or yes, or
			// when reading the answer throws, for example Scanner.nextLine on a closed standard
			// input.
			int confirmResult = 0;
			try{
				// Without a display the question goes to the logger and the answer is read as one
				// line from standard input; otherwise a Swing yes/no dialog blocks until it is
				// answered.
				if(Component.headless){
					Scanner scanner = new Scanner(System.in);
					Component.logger.logInfo("Old world save detected. Do you want to trim edge chunks (removes builds) for a seamless transition to new chunks? Y/N");
					String line = scanner.nextLine();
					if(line.equalsIgnoreCase("Y")) {
						confirmResult = 1;
					} else {
						confirmResult = 0;
					}
				}else{
					if(JOptionPane.showConfirmDialog(null, "Do you want to trim edge chunks (removes builds) for a seamless transition to new chunks?","Old world save detected", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
						confirmResult = 1;
					}
				}
			}catch (Exception ignored){
				
			}
			
			Component.logger.logInfo("Converting old \"Normal\" server world save to Chunk save format");
			
			try {
				// The file is read in two passes: this loop sorts every line into headers and
				// block lines, and only then are block lines grouped into chunks, so a
				// SaveVersion, BiomeID or Entities line anywhere in the file applies to every
				// chunk.
				BufferedReader reader2 = new BufferedReader(new FileReader("./ServerWorld/worldsave.dat"));
				try {
					// Converted block lines of the chunk being assembled; cleared after each group
					// is closed.
					ArrayList<String> data = new ArrayList<>();
					ArrayList<String> blockLines = new ArrayList<>();
					String biomes = "";
					String mobs = "none";
					int linesTaken = 0;
					// Saves without a SaveVersion header hold 50 rows per column, so a chunk is 16
					// × 50 = 800 lines; a header switches to full-height chunks of 16 × 128 = 2048
					// lines.
					int linesPerChunk = chunkWidth * 50;
					// Index of the chunk being assembled. It is written as chunk-(legacyChunk - 32), so
					// legacy chunk 0 becomes chunk -32. At chunkWidth 16 that shift is 512
					// columns, the same 512 that is subtracted from sign x further down.
					int legacyChunk = 0;
					String line = null;
					while ((line = reader2.readLine()) != null) {
						
						if(line.startsWith("SaveVersion: ")){
							linesPerChunk = chunkWidth * chunkHeight;
						}else if(line.startsWith("BiomeID: ")){
							// The greedy pattern removes everything through the last ": ", so
							// "BiomeID: 0,0,4" leaves "0,0,4"; the values are one per legacy
							// column, starting at column 0.
							biomes = line.replaceAll(".*\\: ", "");
						}else if(line.startsWith("Entities: ")){
							// mobs stays "none" when the file has no Entities line, and then no
							// Entities line is written to any chunk; an Entities line with nothing
							// after it gives an empty string, which writes an empty Entities line
							// instead.
							mobs = line.replaceAll(".*\\: ", "");
						}else{
							blockLines.add(line);
						}
					}
					
					// Chunks are cut by position in the file, not by the x values, so the lines
					// are expected column by column: with 800 lines per chunk the 801st block line
					// starts legacyChunk 1.
					for (String str : blockLines){
						// linesTaken counts the lines already taken for this chunk, and the linesPerChunk-th line
						// falls through to the else branch and closes the chunk. Block lines after
						// the last complete group of linesPerChunk lines are not written.
						if(linesTaken < linesPerChunk - 1){
							linesTaken++;
							// part1 is the text before the first ':' and part2 the text after the
							// last one, so "35, 12: stone" gives part1 "35, 12" and part2 "
							// stone", and the line written is "3, 12: stone" with the leading
							// space kept.
							String part1 = str.replaceAll("\\:.*", "");
							String part2 = str.replaceAll(".*\\:", "");
							String[] part3 = part1.split(", ");
							// Only x is reduced to a chunk-local column; y is copied unchanged.
							// Headerless files therefore keep their 50-row numbering, and
							// loadChunk later shifts those rows down by 39.
							data.add((Integer.parseInt(part3[0]) % chunkWidth) + ", " + part3[1] + ":" + part2 + "\n");
						}else {
							String part1 = str.replaceAll("\\:.*", "");
							String part2 = str.replaceAll(".*\\:", "");
							String[] part3 = part1.split(", ");
							data.add((Integer.parseInt(part3[0]) % chunkWidth) + ", " + part3[1] + ":" + part2 + "\n");
							linesTaken = 0;

							// This parses as confirmResult != 1 || (-28 <= legacyChunk - 32 < 28). When
							// trimming, only chunks -28..27 are written, which drops 4 chunks at
							// each end (legacyChunk 0..3 and 60 upward). Skipped chunks still advance
							// legacyChunk.
							if(confirmResult != 1 || legacyChunk - 32 >= -28 && legacyChunk - 32 < 28){
								// The biome and entity text is split again for every chunk
								// written; each chunk then takes its own slice of the biome list
								// and only the entities whose position falls in it.
								String[] biomeValues = null;
								String[] entityEntries = null;
								
								if(!biomes.isEmpty()){
									biomeValues = biomes.split(",");
								}
								
								if(!mobs.equalsIgnoreCase("none")){
									if(mobs.length() == 0){
										entityEntries = new String[0];
									}else{
										// Drops the outer brackets and splits between entries, so
										// "[a,1,2,3,true,7],[b,4,5,6,false,8]" gives
										// "a,1,2,3,true,7" and "b,4,5,6,false,8".
										entityEntries = mobs.substring(1, mobs.length() - 1).split("\\],\\[");
									}
								}

								BufferedWriter writer = null;
								String subPath = "Chunks";
								File folder = new File("./ServerWorld/" + subPath);
								if(!folder.exists()) folder.mkdirs();
								
								try {
									// FileWriter truncates an existing chunk file with the same
									// number, so a repeated conversion overwrites earlier output.
									writer = new BufferedWriter(new FileWriter("./ServerWorld/" + subPath + "/chunk-" + (legacyChunk - 32) + ".dat"));
									
									// The header is written only when the legacy file had one. A
									// headerless result is read by loadChunk as version 0, which
									// offsets each row by 39 and, in the overworld, fills rows 89
									// to 127 with bedrock.
									if(linesPerChunk == chunkWidth * chunkHeight){
										writer.write("SaveVersion: 1\n");
									}
									
									for (int line2 = 0; line2 < data.size(); line2++) {
										writer.write(data.get(line2));
									}
									
									//Save biome data in the last data
									
									if(biomeValues != null){
										writer.write("BiomeID: ");
										for (int qq = 0; qq < chunkWidth; qq ++){
											// The biome index uses legacyChunk rather than legacyChunk - 32,
											// because the biome list starts at legacy column 0.
											// Columns outside the list get 0. Example: legacyChunk 2
											// and qq 3 give index 35.
											if((qq + (legacyChunk * chunkWidth)) >= 0 && (qq + (legacyChunk * chunkWidth)) < biomeValues.length){
												// The last column gets no trailing comma, so the
												// line holds exactly chunkWidth values, which
												// loadChunk splits on commas into biomes.
												if(qq != chunkWidth - 1){
													writer.write(biomeValues[qq + (legacyChunk * chunkWidth)] + ",");
												}else {
													writer.write(biomeValues[qq + (legacyChunk * chunkWidth)]);
												}
											}else{
												if(qq != chunkWidth - 1){
													writer.write("0,");
												}else {
													writer.write("0");
												}
											}
										}
										writer.write("\n");
									}
									
									if(entityEntries != null){
										
										writer.write("Entities: ");
										
										String eX = "";
										for (int q = 0; q < entityEntries.length; q++){
											try{
												String[] ents = entityEntries[q].split(",");
												// An entry goes to this chunk when its x, turned
												// into pixels by the same x * size + 26 rule
												// loadChunk applies, floors to the output chunk
												// number legacyChunk - 32. The six fields are copied
												// unchanged; an entry with fewer fields throws, is
												// printed, and is left out of this chunk.
												if((int) Math.floor((Double.parseDouble(ents[1]) * Blocks.size + 26) / (chunkWidth * Blocks.size)) == legacyChunk - 32){
													eX += "[" + ents[0] + "," + ents[1] + "," + ents[2] + "," + ents[3] + "," + ents[4] + "," + ents[5] + "],";
												}
											}catch (Exception e){
												e.printStackTrace();
											}
										}
										
										// Removes the trailing comma. When no entry matched, an
										// empty Entities line is still written, and loadChunk
										// counts any Entities line, even an empty one, as saved
										// entities, so the chunk gets no random mobs or boss on
										// load.
										if(eX.length()-1 >= 0){
											eX = eX.substring(0, eX.length()-1);
										}
										writer.write(eX);
										writer.write("\n");
									}
								} catch (IOException e) {
									// A chunk that cannot be written ends the conversion in the crash path
									// below, so the legacy save is not deleted.
									throw e;
								} finally {
									if(writer != null){
										try {
											writer.close();
										} catch (IOException e) {
											Component.logger.logError("Couldn't save converted chunk");
											throw e;
										}
									}
								}
							}
							// Every closed group advances legacyChunk, whether or not it was
							// written, so chunk numbers stay tied to position in the file.
							data.clear();
							legacyChunk++;
						}
					}
				} finally {
					reader2.close();
				}
				
				Component.logger.logInfo("Conversion complete");
				
				f = new File("./ServerWorld/worldsave.dat");
				// The legacy file is deleted only after every chunk was written. If the delete
				// fails, the file stays, the next start converts it again over the same chunk
				// files, and the sign shift below is not applied, so signs move by 512 columns
				// only once per deletion.
				if(f.delete()){
					Component.logger.logInfo("Removed old save file as it has converted");
					
					ArrayList<String> data = new ArrayList<>();
					try{
						// signdata.dat is read fully into data before being rewritten in place; if
						// it is missing, the FileReader throws into the empty catch and nothing is
						// written. Empty lines are dropped.
						BufferedReader reader9 = new BufferedReader(new FileReader("./ServerWorld/signdata.dat"));
						try {
							String line = null;
							while ((line = reader9.readLine()) != null) {
								if(!line.isEmpty()) {
									String part1 = line.replaceAll("\\:.*", "");
									String part2 = line.replaceAll(".*\\:", "");
									String[] part3 = part1.split(", ");
									
									// Only overworld signs, whose third field is false, move by
									// 512 columns to match the chunk shift. Example: "600, 40,
									// false: Hi" is rewritten as "88, 40, false: Hi".
									if(!Boolean.parseBoolean(part3[2])){
										data.add((Integer.parseInt(part3[0]) - 512) + ", " + part3[1] + ", " + part3[2] + ":" + part2);
									}else{
										data.add(line);
									}
								}
							}
						} finally {
							reader9.close();
						}
						
						BufferedWriter writer9 = null;
						
						try {
							writer9 = new BufferedWriter(new FileWriter("./ServerWorld/signdata.dat"));
							
							for (int i9 = 0; i9 < data.size(); i9++) {
								writer9.write(data.get(i9)+"\n");
							}
							
						} catch (IOException e4) {
						} finally {
							try {
								writer9.close();
							} catch (IOException e4) {
							}
						}
					}catch (Exception n){
					}
					
				}else{
					Component.logger.logError("Cannot remove old save file");
				}
			}catch (Exception e){
				// Any exception from reading, parsing a block line or writing a chunk lands here
				// before the delete above, so the legacy file is kept.
				Component.logger.logFatal("Encountered an exception during conversion, triggering crash to prevent further critcal issues!");
				Component.reportCrash(e);
			}
			
		}else{
			// Pick a spawn position
			
			if(!spawnSet) spawnX = findSpawnX(-2048,2048,seed);
			
		}
		
		
		
		// The End conversion runs after the overworld one with the same grouping and file format,
		// but writes to End-Chunks, asks no trim question, writes every chunk, and afterwards
		// shifts only signs whose third field is true.
		File f2 = new File("./ServerWorld/worldsave-end.dat");
		if(f2.exists()){
			// Load and convert old save data
			
			Component.logger.logInfo("Converting old \"End\" server world save to Chunk save format");
			
			try {
				BufferedReader reader2 = new BufferedReader(new FileReader("./ServerWorld/worldsave-end.dat"));
				try {
					ArrayList<String> data = new ArrayList<>();
					ArrayList<String> blockLines = new ArrayList<>();
					String biomes = "";
					String mobs = "none";
					int linesTaken = 0;
					int linesPerChunk = chunkWidth * 50;
					int legacyChunk = 0;
					String line = null;
					while ((line = reader2.readLine()) != null) {
						
						if(line.startsWith("SaveVersion: ")){
							linesPerChunk = chunkWidth * chunkHeight;
						}else if(line.startsWith("BiomeID: ")){
							biomes = line.replaceAll(".*\\: ", "");
						}else if(line.startsWith("Entities: ")){
							mobs = line.replaceAll(".*\\: ", "");
						}else {
							blockLines.add(line);
						}
						
					}
					
					for (String str : blockLines){
						if(linesTaken < linesPerChunk - 1){
							linesTaken++;
							String part1 = str.replaceAll("\\:.*", "");
							String part2 = str.replaceAll(".*\\:", "");
							String[] part3 = part1.split(", ");
							data.add((Integer.parseInt(part3[0]) % chunkWidth) + ", " + part3[1] + ":" + part2 + "\n");
						}else {
							String part1 = str.replaceAll("\\:.*", "");
							String part2 = str.replaceAll(".*\\:", "");
							String[] part3 = part1.split(", ");
							data.add((Integer.parseInt(part3[0]) % chunkWidth) + ", " + part3[1] + ":" + part2 + "\n");
							linesTaken = 0;
							
							String[] biomeValues = null;
							String[] entityEntries = null;
							
							if(!biomes.isEmpty()){
								biomeValues = biomes.split(",");
							}
							
							if(!mobs.equalsIgnoreCase("none")){
								if(mobs.length() == 0){
									entityEntries = new String[0];
								}else{
									entityEntries = mobs.substring(1, mobs.length() - 1).split("\\],\\[");
								}
							}
							
							BufferedWriter writer = null;
							String subPath = "End-Chunks";
							File folder = new File("./ServerWorld/" + subPath);
							if(!folder.exists()) folder.mkdirs();
							
							try {
								writer = new BufferedWriter(new FileWriter("./ServerWorld/" + subPath + "/chunk-" + (legacyChunk - 32) + ".dat"));
								
								if(linesPerChunk == chunkWidth * chunkHeight){
									writer.write("SaveVersion: 1\n");
								}
								
								for (int line2 = 0; line2 < data.size(); line2++) {
									writer.write(data.get(line2));
								}
								
								//Save biome data in the last data
								
								if(biomeValues != null){
									writer.write("BiomeID: ");
									for (int qq = 0; qq < chunkWidth; qq ++){
										if((qq + (legacyChunk * chunkWidth)) >= 0 && (qq + (legacyChunk * chunkWidth)) < biomeValues.length){
											if(qq != chunkWidth - 1){
												writer.write(biomeValues[qq + (legacyChunk * chunkWidth)] + ",");
											}else {
												writer.write(biomeValues[qq + (legacyChunk * chunkWidth)]);
											}
										}else{
											if(qq != chunkWidth - 1){
												writer.write("0,");
											}else {
												writer.write("0");
											}
										}
									}
									writer.write("\n");
								}
								
								if(entityEntries != null){
									
									writer.write("Entities: ");
									
									String eX = "";
									for (int q = 0; q < entityEntries.length; q++){
										try{
											String[] ents = entityEntries[q].split(",");
											if((int) Math.floor((Double.parseDouble(ents[1]) * Blocks.size + 26) / (chunkWidth * Blocks.size)) == legacyChunk - 32){
												eX += "[" + ents[0] + "," + ents[1] + "," + ents[2] + "," + ents[3] + "," + ents[4] + "," + ents[5] + "],";
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}
									
									if(eX.length()-1 >= 0){
										eX = eX.substring(0, eX.length()-1);
									}
									writer.write(eX);
									writer.write("\n");
								}
							} catch (IOException e) {
								// A chunk that cannot be written ends the conversion in the crash path
								// below, so the legacy save is not deleted.
								throw e;
							} finally {
								if(writer != null){
									try {
										writer.close();
									} catch (IOException e) {
										Component.logger.logError("Couldn't save converted chunk");
										throw e;
									}
								}
							}
							
							data.clear();
							legacyChunk++;
						}
					}
				} finally {
					reader2.close();
				}
				
				Component.logger.logInfo("Conversion complete");
				
				f2 = new File("./ServerWorld/worldsave-end.dat");
				if(f2.delete()){
					Component.logger.logInfo("Removed old save file as it has converted");
					
					ArrayList<String> data = new ArrayList<>();
					try{
						BufferedReader reader9 = new BufferedReader(new FileReader("./ServerWorld/signdata.dat"));
						try {
							String line = null;
							while ((line = reader9.readLine()) != null) {
								if(!line.isEmpty()) {
									String part1 = line.replaceAll("\\:.*", "");
									String part2 = line.replaceAll(".*\\:", "");
									String[] part3 = part1.split(", ");
									
									// The test is inverted from the overworld pass: here End
									// signs, flagged true, move by 512 columns and overworld lines
									// are copied as they are, so each sign is shifted by at most
									// one of the two passes.
									if(Boolean.parseBoolean(part3[2])){
										data.add((Integer.parseInt(part3[0]) - 512) + ", " + part3[1] + ", " + part3[2] + ":" + part2);
									}else{
										data.add(line);
									}
								}
							}
						} finally {
							reader9.close();
						}
						
						BufferedWriter writer9 = null;
						
						try {
							writer9 = new BufferedWriter(new FileWriter("./ServerWorld/signdata.dat"));
							
							for (int i9 = 0; i9 < data.size(); i9++) {
								writer9.write(data.get(i9)+"\n");
							}
							
						} catch (IOException e4) {
						} finally {
							try {
								writer9.close();
							} catch (IOException e4) {
							}
						}
					}catch (Exception n){
					}
					
				}else{
					Component.logger.logError("Cannot remove old save file");
				}
			}catch (Exception e){
				Component.logger.logFatal("Encountered an exception during conversion, triggering crash to prevent further critcal issues!");
				Component.reportCrash(e);
			}
			
		}
		
		
		// Runs whether or not a conversion happened. Empty lines are skipped, and a missing file
		// leaves signs as it was.
		try{
			// Load sign data
			
			BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/signdata.dat"));
			try {
				Component.logger.logInfo("Loading server signs");
				String line = null;
				while ((line = reader.readLine()) != null) {
					if(!line.isEmpty()) {
						signs.add(line);
					}
				}
			} finally {
				reader.close();
			}
		}catch (Exception loadServerDataException){

		}
		
	}
	
	/**
	 * Tries up to 128 random columns in [min, max) and returns the first whose biome noise,
	 * computed as generateOverworldChunk computes it with the column divided by 512 at y -1, is at
	 * most 46.5, a column that generation does not mark as biome 4. If none qualifies, the last
	 * candidate is returned. Candidates come from an unseeded Random, so the same seed can give
	 * different spawns.
	 */
	private static int findSpawnX(int min, int max, long seed){
		int randomX = 0;
		
		NoiseGenerator ng = new NoiseGenerator(seed);
		int i = 0;
		do{
			
			
			i++;
			randomX = (new Random().nextInt(max-min)+min);
			
			try{
				// Example: noise -0.05 gives 0.95 * 100 - 50 = 45, which is accepted; noise 0
				// gives 50, which is rejected.
				double biomeNoise = (ng.noise((double)(randomX) / 512, -1)+1) * 100 - 50;
				
				if(biomeNoise <= 46.5){
					return randomX;
				}
			}catch (Exception e){
				
			}
			
		}while(i < 128);
		
		return randomX;
	}
	
	/**
	 * Makes sure End chunk 0 is loaded, sends every client the block messages that redraw the
	 * spawn platform, and unloads the chunk again if this call was the one that loaded it.
	 */
	public final void ensureSpawnChunk(){
		boolean spawnChunkLoaded = false;
		
		for (int i = 0; i < endChunks.size(); i ++){
			// 0 divided by the chunk's pixel width is 0, so this looks for End chunk 0.
			if (endChunks.get(i).chunkX == ((int) Math.floor(0/(chunkWidth * Blocks.size)))){
				spawnChunkLoaded = true;
				break;
			}
		}
		
		// Loaded with both flags false, so loadNearbyEndChunks leaves it resident; the unloadChunk
		// call at the end is what removes it.
		if(!spawnChunkLoaded) loadChunk(0, true, false, false);
		
		// Resend the spawn platform blocks to clients
		for (int i = 0; i < endChunks.size(); i ++){
			if (endChunks.get(i).chunkX == ((int) Math.floor(0/(chunkWidth * Blocks.size)))){
				for (int i2 = 0; i2 < endChunks.get(i).blocks.length; i2 ++){
					for (int i3 = 0; i3 < endChunks.get(i).blocks[0].length; i3 ++){
						
						// Each message is "!~~Block~~! column, row, true: name", with the row
						// counted from the top and true marking the End. Air is sent only for
						// cells that are not already air in the server's copy; bedrock and portal
						// cells are always sent.
						if(endChunks.get(i).blocks[0][50].type != Blocks.air){
							Component.broadcast("!~~Block~~! 0, 50, true: " + Blocks.getName(Blocks.air));
						}
						// The portal cells are sent as portal whether or not bossDefeated is set,
						// whereas generateEndChunk leaves them air until the boss is defeated.
						// This method does not assign any block types itself.
						Component.broadcast("!~~Block~~! 1, 50, true: " + Blocks.getName(Blocks.bedrock));
						Component.broadcast("!~~Block~~! 2, 50, true: " + Blocks.getName(Blocks.portal));
						Component.broadcast("!~~Block~~! 3, 50, true: " + Blocks.getName(Blocks.portal));
						Component.broadcast("!~~Block~~! 4, 50, true: " + Blocks.getName(Blocks.portal));
						Component.broadcast("!~~Block~~! 5, 50, true: " + Blocks.getName(Blocks.bedrock));
						if(endChunks.get(i).blocks[6][50].type != Blocks.air){
							Component.broadcast("!~~Block~~! 6, 50, true: " + Blocks.getName(Blocks.air));
						}
						
						// Clears columns 0 to 6 from row 49 up to row 0, matching the spawn area
						// carved by generateEndChunk.
						for (int q = 0; q < 50; q++){
							if(endChunks.get(i).blocks[0][50 - q - 1].type != Blocks.air){
								Component.broadcast("!~~Block~~! 0, " + (50 - q - 1) + ", true: " + Blocks.getName(Blocks.air));
							}
							if(endChunks.get(i).blocks[1][50 - q - 1].type != Blocks.air){
								Component.broadcast("!~~Block~~! 1, " + (50 - q - 1) + ", true: " + Blocks.getName(Blocks.air));
							}
							if(endChunks.get(i).blocks[2][50 - q - 1].type != Blocks.air){
								Component.broadcast("!~~Block~~! 2, " + (50 - q - 1) + ", true: " + Blocks.getName(Blocks.air));
							}
							if(endChunks.get(i).blocks[3][50 - q - 1].type != Blocks.air){
								Component.broadcast("!~~Block~~! 3, " + (50 - q - 1) + ", true: " + Blocks.getName(Blocks.air));
							}
							if(endChunks.get(i).blocks[4][50 - q - 1].type != Blocks.air){
								Component.broadcast("!~~Block~~! 4, " + (50 - q - 1) + ", true: " + Blocks.getName(Blocks.air));
							}
							if(endChunks.get(i).blocks[5][50 - q - 1].type != Blocks.air){
								Component.broadcast("!~~Block~~! 5, " + (50 - q - 1) + ", true: " + Blocks.getName(Blocks.air));
							}
							if(endChunks.get(i).blocks[6][50 - q - 1].type != Blocks.air){
								Component.broadcast("!~~Block~~! 6, " + (50 - q - 1) + ", true: " + Blocks.getName(Blocks.air));
							}
						}
						
						// Bedrock under the three portal cells, at row 51.
						Component.broadcast("!~~Block~~! 2, 51, true: " + Blocks.getName(Blocks.bedrock));
						Component.broadcast("!~~Block~~! 3, 51, true: " + Blocks.getName(Blocks.bedrock));
						Component.broadcast("!~~Block~~! 4, 51, true: " + Blocks.getName(Blocks.bedrock));
						
					}
				}
				break;
			}
		}
		
		// unloadChunk saves the chunk to End-Chunks before removing it, so loading a chunk that
		// had no file here also writes one.
		if(!spawnChunkLoaded) unloadChunk(0, true);
	}

	/**
	 * Writes the server data, the signs and every loaded chunk. Each file is written under a name
	 * with a random suffix and then moved over the real one, so an interrupted write leaves the
	 * previous file in place. Logging is skipped only when oldSave and Component.quietSaves are
	 * both true. Unlike unloadChunk, this leaves entities in Component.monsters.
	 */
	public static void saveAll(boolean oldSave){

		//Save world data
		File folder = new File("ServerWorld");
		// Created relative to the working directory, the same folder the ./ServerWorld paths point
		// to.
		if(!folder.exists()) folder.mkdirs();
		// Save server data
		BufferedWriter writer = null;
		try{
			if(!oldSave || !Component.quietSaves)Component.logger.logInfo("Saving Server data");
			writer = new BufferedWriter(new FileWriter("./ServerWorld/serverdata.dat"));
			// Same six fields in the order the constructor reads them, for example "12345, 1000.0,
			// false, 600, false, 37". Unlike the sign and chunk files, this file is opened
			// directly, so FileWriter truncates it before the new line is written.
			writer.write(seed + ", " + Component.serverTime + ", " + Component.raining + ", " + (Component.weatherDuration-Component.weatherTicks) + ", " + bossDefeated + ", " + spawnX);
		} catch (IOException e) {
		} finally {
			if(writer != null){
				try{
					writer.close();
				} catch (IOException e) {
				}
			}
		}

		// Save signs
		int rand = new Random().nextInt(Integer.MAX_VALUE);
		BufferedWriter signWriter = null;
		boolean signsFailed = false;
		try{
			if(!oldSave || !Component.quietSaves)Component.logger.logInfo("Saving Server signs");
			// The random suffix keeps the new copy apart from the live signdata.dat until the move
			// below.
			signWriter = new BufferedWriter(new FileWriter("./ServerWorld/signdata-" + rand + ".dat"));
			for (int l = 0; l < signs.size(); l ++){
				signWriter.write(signs.get(l)+"\n");
			}
		} catch (IOException e) {
			signsFailed = true;
		} finally {
			if(signWriter != null){
				try{
					signWriter.close();
				} catch (IOException e) {
					signsFailed = true;
				}
			}
		}

		try {
			// A failed write leaves the old signdata.dat.
			if(!signsFailed) Files.move(Paths.get("./ServerWorld/signdata-" + rand + ".dat"), Paths.get("./ServerWorld/signdata.dat"), StandardCopyOption.REPLACE_EXISTING);
		}catch (Exception e3){

		}
		
		
		//Save chunk data
		if(!oldSave || !Component.quietSaves) Component.logger.logInfo("Saving Server chunks for overworld");
		// Each chunk file has a SaveVersion: 1 header, then one "column, row: name" line for every
		// cell, column by column with rows from the top, then a BiomeID line and an Entities line.
		// loadChunk reads version 1 rows without any offset.
		for (int i = 0; i < overworldChunks.size(); i ++){
			String subPath = "Chunks";
			File f2 = new File("./ServerWorld/" + subPath);
			if(!f2.exists()) f2.mkdirs();
			
			// Each chunk gets its own random temporary name, chunk-<chunkX>-<number>.dat, in the
			// same folder as the real file the move replaces.
			int rand2 = new Random().nextInt(Integer.MAX_VALUE);
			BufferedWriter writer2 = null;
			boolean saveFailed = false;
			try{
				writer2 = new BufferedWriter(new FileWriter("./ServerWorld/" + subPath + "/chunk-" + overworldChunks.get(i).chunkX + "-" + rand2 + ".dat"));
				writer2.write("SaveVersion: 1\n");
				for (int i2 = 0; i2 < overworldChunks.get(i).blocks.length; i2 ++){
					for (int i3 = 0; i3 < overworldChunks.get(i).blocks[0].length; i3 ++){
						writer2.write(i2 + ", " + i3 + ": " + Blocks.getName(overworldChunks.get(i).blocks[i2][i3].type) + "\n");
					}
				}
				try{
					// Lists biomes[0..15] by hand. If biomes has fewer than 16 entries, the
					// whole BiomeID line is skipped and the chunk loads with biome 0.
					writer2.write("BiomeID: " + overworldChunks.get(i).biomes[0] + "," + overworldChunks.get(i).biomes[1] + "," + overworldChunks.get(i).biomes[2] + "," + overworldChunks.get(i).biomes[3]
							 + "," + overworldChunks.get(i).biomes[4] + "," + overworldChunks.get(i).biomes[5] + "," + overworldChunks.get(i).biomes[6] + "," + overworldChunks.get(i).biomes[7]
							 + "," + overworldChunks.get(i).biomes[8] + "," + overworldChunks.get(i).biomes[9] + "," + overworldChunks.get(i).biomes[10] + "," + overworldChunks.get(i).biomes[11]
							 + "," + overworldChunks.get(i).biomes[12] + "," + overworldChunks.get(i).biomes[13] + "," + overworldChunks.get(i).biomes[14] + "," + overworldChunks.get(i).biomes[15]+"\n");
				}catch (Exception ignored){
				}
				
				String eX = "";
				
				// Every monster is tested against every loaded chunk, so an entity with
				// secondLayer false is written into the file of the chunk its posX floors to, if
				// that chunk is loaded.
				for (int q = 0; q < Component.monsters.size(); q ++){
					try{
						Monster e = Component.monsters.get(q);
						// secondLayer false selects overworld entities, and the End pass below
						// uses true. The chunk is floor(posX / (chunkWidth * Blocks.size)),
						// the same rule hasChunkAt uses.
						if(!e.secondLayer && (int) Math.floor(e.posX / (chunkWidth * Blocks.size)) == overworldChunks.get(i).chunkX){
							String ins = "";
							// Entities whose type has no registered name are left out of the file.
							if(Blocks.getEntityName(e.type) != null){
								
								ins = "[";
								
								ins += Blocks.getEntityName(e.type) + ",";
								
								// Stored as x = (posX - 26) / 20 and y = -(posY / 20 -
								// 47). loadChunk inverts this with posX = x * 20 + 26 and
								// posY = -(y - 47) * 20. Example: posY 0 is stored as 47
								// and read back as 0.
								ins += (e.posX-26)/Blocks.size + ",";
								ins += -((e.posY)/Blocks.size-47) + ",";
								ins += e.health + ",";
								ins += e.facingLeft + ",";
								ins += e.entityId;
								
								ins += "],";
								
								eX += ins;
								
							}
						}
					}catch (Exception e3){
						
					}
					
				}
				
				if(eX.length()-1 >= 0){
					eX = eX.substring(0, eX.length()-1);
				}
				
				try{
					// The Entities line is written even when eX is empty; loadChunk treats its
					// presence as saved entities, which stops random mob and boss spawning for the
					// chunk on later loads.
					writer2.write("Entities: " + eX + "\n");
				}catch (Exception ignored){
				}
				
			} catch (IOException e) {
				saveFailed = true;
			} finally {
				if(writer2 != null){
					try{
						writer2.close();
					} catch (IOException e) {
						saveFailed = true;
						try{
							Component.logger.logError("Failed to save chunk in Overworld: " + overworldChunks.get(i).chunkX);
						}catch (Exception e2){
							Component.logger.logError("Failed to save chunk in Overworld: ?");
						}
					}
				}
			}
			
			try {
				// Replaces chunk-<chunkX>.dat with the temporary file in a single move. A failed
				// write skips the move and a failed move is ignored; both leave the old file.
				if(!saveFailed) Files.move(Paths.get("./ServerWorld/" + subPath + "/chunk-" + overworldChunks.get(i).chunkX + "-" + rand2 + ".dat"), Paths.get("./ServerWorld/" + subPath + "/chunk-" + overworldChunks.get(i).chunkX + ".dat"), StandardCopyOption.REPLACE_EXISTING);
			}catch (Exception e3){
				
			}
		}
		
		// The End pass matches the overworld one but writes to End-Chunks and saves only entities
		// with secondLayer set.
		if(!oldSave || !Component.quietSaves) Component.logger.logInfo("Saving Server chunks for end");
		for (int i = 0; i < endChunks.size(); i ++){
			String subPath = "End-Chunks";
			File f2 = new File("./ServerWorld/" + subPath);
			if(!f2.exists()) f2.mkdirs();
			
			int rand2 = new Random().nextInt(Integer.MAX_VALUE);
			BufferedWriter writer2 = null;
			boolean saveFailed = false;
			try{
				writer2 = new BufferedWriter(new FileWriter("./ServerWorld/" + subPath + "/chunk-" + endChunks.get(i).chunkX + "-" + rand2 + ".dat"));
				writer2.write("SaveVersion: 1\n");
				for (int i2 = 0; i2 < endChunks.get(i).blocks.length; i2 ++){
					for (int i3 = 0; i3 < endChunks.get(i).blocks[0].length; i3 ++){
						writer2.write(i2 + ", " + i3 + ": " + Blocks.getName(endChunks.get(i).blocks[i2][i3].type) + "\n");
					}
				}
				try{
					writer2.write("BiomeID: " + endChunks.get(i).biomes[0] + "," + endChunks.get(i).biomes[1] + "," + endChunks.get(i).biomes[2] + "," + endChunks.get(i).biomes[3]
							 + "," + endChunks.get(i).biomes[4] + "," + endChunks.get(i).biomes[5] + "," + endChunks.get(i).biomes[6] + "," + endChunks.get(i).biomes[7]
							 + "," + endChunks.get(i).biomes[8] + "," + endChunks.get(i).biomes[9] + "," + endChunks.get(i).biomes[10] + "," + endChunks.get(i).biomes[11]
							 + "," + endChunks.get(i).biomes[12] + "," + endChunks.get(i).biomes[13] + "," + endChunks.get(i).biomes[14] + "," + endChunks.get(i).biomes[15]+"\n");
				}catch (Exception ignored){
				}
				
				String eX = "";
				
				for (int q = 0; q < Component.monsters.size(); q ++){
					try{
						Monster e = Component.monsters.get(q);
						if(e.secondLayer && (int) Math.floor(e.posX / (chunkWidth * Blocks.size)) == endChunks.get(i).chunkX){
							String ins = "";
							if(Blocks.getEntityName(e.type) != null){
								
								ins = "[";
								
								ins += Blocks.getEntityName(e.type) + ",";
								
								ins += (e.posX-26)/Blocks.size + ",";
								ins += -((e.posY)/Blocks.size-47) + ",";
								ins += e.health + ",";
								ins += e.facingLeft + ",";
								ins += e.entityId;
								
								ins += "],";
								
								eX += ins;
								
							}
						}
					}catch (Exception e3){
						
					}
					
				}
				
				if(eX.length()-1 >= 0){
					eX = eX.substring(0, eX.length()-1);
				}
				
				try{
					writer2.write("Entities: " + eX + "\n");
				}catch (Exception ignored){
				}
				
			} catch (IOException e) {
				saveFailed = true;
			} finally {
				if(writer2 != null){
					try{
						writer2.close();
					} catch (IOException e) {
						saveFailed = true;
						try{
							Component.logger.logError("Failed to save chunk in End: " + endChunks.get(i).chunkX);
						}catch (Exception e2){
							Component.logger.logError("Failed to save chunk in End: ?");
						}
					}
				}
			}
			
			try {
				if(!saveFailed) Files.move(Paths.get("./ServerWorld/" + subPath + "/chunk-" + endChunks.get(i).chunkX + "-" + rand2 + ".dat"), Paths.get("./ServerWorld/" + subPath + "/chunk-" + endChunks.get(i).chunkX + ".dat"), StandardCopyOption.REPLACE_EXISTING);
			}catch (Exception e3){
				
			}
		}
	}

	/**
	 * Keeps overworld chunks near players loaded. For each player with dimension false, it
	 * takes the chunks holding x - 40 and x + 40 plus two chunks on either side of each,
	 * without duplicates. Example: if both values fall in chunk 5, chunks 3..7 are kept.
	 */
	public final void loadNearbyOverworldChunks() {

		// Chunk numbers wanted by all overworld players together; duplicates are skipped by a
		// linear search.
		ArrayList<Integer> chunksToLoad = new ArrayList<>();

		for (int i = 0; i < Component.players.size(); i ++){
			PlayerState p = Component.players.get(i);
			if(!p.dimension){

				for (int qq = -2; qq < 3; qq++){

					// Division is in double and floored, so negative positions round down: an (x -
					// 40) just below 0 lands in chunk -1, not 0.
					int targetChunk = (int)Math.floor(Math.floor((p.x-40) / ((double) chunkWidth * Blocks.size)))+qq;
					boolean exists = false;

					for (int qq2 = 0; qq2 < chunksToLoad.size(); qq2++){
						if(targetChunk == chunksToLoad.get(qq2)){
							exists = true;
							break;
						}
					}
					if(!exists){
						chunksToLoad.add(targetChunk);
					}
				}

				for (int qq = -2; qq < 3; qq++){

					int targetChunk = (int)Math.floor(Math.floor((p.x+40) / ((double) chunkWidth * Blocks.size)))+qq;
					boolean exists = false;

					for (int qq2 = 0; qq2 < chunksToLoad.size(); qq2++){
						if(targetChunk == chunksToLoad.get(qq2)){
							exists = true;
							break;
						}
					}
					if(!exists){
						chunksToLoad.add(targetChunk);
					}
				}
			}
		}

		for (int i = 0; i < chunksToLoad.size(); i ++){
			int id = chunksToLoad.get(i);
			boolean loaded = false;
			for (int i2 = 0; i2 < overworldChunks.size(); i2 ++){
				if(overworldChunks.get(i2).chunkX == id){
					Chunk2 c2 = overworldChunks.get(i2);
					loaded = true;
					// A requested chunk that has unloadRequested set and playerLoaded clear is switched to playerLoaded.
					if(!c2.playerLoaded && c2.unloadRequested){
						c2.playerLoaded = true;
						c2.unloadRequested = false;
					}
					break;
				}
			}

			if(!loaded){
				// New chunks are loaded as playerLoaded, so the pass below unloads them once no
				// player wants them.
				loadChunk(id, false, true, false);
			}
		}

		// Chunks outside the set are unloaded only if playerLoaded or unloadRequested is set. Chunks loaded with
		// both flags false stay resident here.
		for (int i = 0; i < overworldChunks.size(); i ++){
			Chunk2 c2 = overworldChunks.get(i);
			boolean loaded = false;
			for (int i2 = 0; i2 < chunksToLoad.size(); i2 ++){
				int id = chunksToLoad.get(i2);
				if(c2.chunkX == id){
					loaded = true;
					break;
				}
			}
			if(!loaded){
				if(c2.playerLoaded){
					// unloadChunk removes c2, shifting the later chunks down one place, so i steps
					// back to visit the chunk that moved into this slot; sizecheck skips the step
					// when nothing was removed.
					final int sizecheck = overworldChunks.size();
					unloadChunk(c2.chunkX, false);
					if(sizecheck != overworldChunks.size()) i--;

				}else if(c2.unloadRequested){
					final int sizecheck = overworldChunks.size();
					unloadChunk(c2.chunkX, false);
					if(sizecheck != overworldChunks.size()) i--;
				}
			}
		}
	}

	/**
	 * Same as loadNearbyOverworldChunks, but driven by players with dimension true.
	 */
	public final void loadNearbyEndChunks() {

		ArrayList<Integer> chunksToLoad = new ArrayList<>();

		for (int i = 0; i < Component.players.size(); i ++){
			PlayerState p = Component.players.get(i);
			if(p.dimension){

				for (int qq = -2; qq < 3; qq++){

					int targetChunk = (int)Math.floor(Math.floor((p.x-40) / ((double) chunkWidth * Blocks.size)))+qq;
					boolean exists = false;

					for (int qq2 = 0; qq2 < chunksToLoad.size(); qq2++){
						if(targetChunk == chunksToLoad.get(qq2)){
							exists = true;
							break;
						}
					}
					if(!exists){
						chunksToLoad.add(targetChunk);
					}
				}

				for (int qq = -2; qq < 3; qq++){

					int targetChunk = (int)Math.floor(Math.floor((p.x+40) / ((double) chunkWidth * Blocks.size)))+qq;
					boolean exists = false;

					for (int qq2 = 0; qq2 < chunksToLoad.size(); qq2++){
						if(targetChunk == chunksToLoad.get(qq2)){
							exists = true;
							break;
						}
					}
					if(!exists){
						chunksToLoad.add(targetChunk);
					}
				}
			}
		}

		for (int i = 0; i < chunksToLoad.size(); i ++){
			int id = chunksToLoad.get(i);
			boolean loaded = false;
			for (int i2 = 0; i2 < endChunks.size(); i2 ++){
				if(endChunks.get(i2).chunkX == id){
					Chunk2 c2 = endChunks.get(i2);
					loaded = true;
					if(!c2.playerLoaded && c2.unloadRequested){
						c2.playerLoaded = true;
						c2.unloadRequested = false;
					}
					break;
				}
			}

			if(!loaded){
				// End chunks wanted by players are loaded with the End flag and playerLoaded set.
				loadChunk(id, true, true, false);
			}
		}

		for (int i = 0; i < endChunks.size(); i ++){
			Chunk2 c2 = endChunks.get(i);
			boolean loaded = false;
			for (int i2 = 0; i2 < chunksToLoad.size(); i2 ++){
				int id = chunksToLoad.get(i2);
				if(c2.chunkX == id){
					loaded = true;
					break;
				}
			}
			if(!loaded){
				if(c2.playerLoaded){
					final int sizecheck = endChunks.size();
					unloadChunk(c2.chunkX, true);
					if(sizecheck != endChunks.size()) i--;
				}else if(c2.unloadRequested){
					final int sizecheck = endChunks.size();
					unloadChunk(c2.chunkX, true);
					if(sizecheck != endChunks.size()) i--;
				}
			}
		}
	}

	/**
	 * x is in pixels: it is floored over the chunk's pixel width, the same rule saveAll uses for
	 * entities. Returns false when no chunk in the chosen dimension matches or the scan throws.
	 */
	public static boolean hasChunkAt(double x, boolean endDim){
		if(!endDim){
			try{
				for (int i = 0; i < overworldChunks.size(); i ++){
					if((int) Math.floor((x) / (chunkWidth * Blocks.size)) == overworldChunks.get(i).chunkX){
						return true;
					}
				}
			}catch (Exception e){}
		}else{
			try{
				for (int i = 0; i < endChunks.size(); i ++){
					if((int) Math.floor((x) / (chunkWidth * Blocks.size)) == endChunks.get(i).chunkX){
						return true;
					}
				}
			}catch (Exception e){}
		}
		return false;
	}

	/**
	 * Adds the chunk if it is not already loaded: fills it with air, registers it, then reads its
	 * file or generates it. The chunk keeps playerLoaded and unloadRequested, which loadNearby uses
	 * to decide unloading. Nothing happens when the chunk is already loaded.
	 */
	public final void loadChunk(int chunk, boolean endDim, boolean playerLoaded, boolean unloadRequested){
		// A chunk already in the list is left untouched, its flags included.
		boolean has = false;
		if(!endDim){
			for (int i = 0; i < overworldChunks.size(); i ++){
				if(overworldChunks.get(i).chunkX == chunk){
					has = true;
					break;
				}
			}
		}else{
			for (int i = 0; i < endChunks.size(); i ++){
				if(endChunks.get(i).chunkX == chunk){
					has = true;
					break;
				}
			}
		}

		if(!has){
			Chunk2 c = new Chunk2();
			c.chunkX = chunk;
			// Indexed [column][row] with row 0 at the top; each cell starts as air with a
			// rectangle at its chunk-local pixel position.
			c.blocks = new BlockState[WorldManager.chunkWidth][chunkHeight];
			c.biomes = new int[chunkWidth];
			c.playerLoaded = playerLoaded;
			c.unloadRequested = unloadRequested;
			for (int i = 0; i < c.blocks.length; i ++){
				for (int i2 = 0; i2 < c.blocks[0].length; i2 ++){
					c.blocks[i][i2] = new BlockState(new Rectangle(i * Blocks.size, i2 * Blocks.size, Blocks.size, Blocks.size), Blocks.air);
				}
			}

			// Biomes start at 0 and keep that value for any column the file or generator does not
			// set.
			for (int i = 0; i < c.blocks.length; i ++){
				c.biomes[i] = 0;
			}

			//Generate terrain and add entities

			if(!endDim){
				// The chunk is added before it is read or generated because the generators and the
				// boss and mob code below find it again by scanning the list for chunkX.
				overworldChunks.add(c);
			}else{
				endChunks.add(c);
			}
			
			// Stays true when the chunk was generated or its file had no Entities line; it alone
			// lets the boss and random mobs spawn below.
			boolean generateNew = true;

			if(!endDim){
				
				File f = new File("./ServerWorld/Chunks/chunk-" + c.chunkX + ".dat");
				
				if(f.exists()){
					
					
					try {
						int version = 0;
						String line = null;
						BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/Chunks/chunk-" + c.chunkX + ".dat"));

						try {
							while ((line = reader.readLine()) != null) {
								// part1 and part3 are built for every line but used only by the
								// block branch at the end.
								String part1 = line.replaceAll("\\:.*", "");
								String[] part3 = part1.split(", ");
								
								// Load save data
								if(line.startsWith("SaveVersion: ")){
									try{
										// Files written by saveAll or unloadChunk say 1; any other
										// value, or no header, is read with the 39-row offset used
										// for old saves.
										version = Integer.parseInt(line.split(": ")[1]);
									}catch (Exception e6){
										
									}
								}else if(line.startsWith("BiomeID: ")){
									try{
										// 9 and 10 are the lengths of "BiomeID: " and "Entities:
										// ". Biome values that fail to parse, or that index past
										// biomes, are skipped and leave 0.
										String b = line.substring(9);
										
										String[] biomeValues = b.split(",");
										
										for (int i2 = 0; i2 < biomeValues.length; i2 ++){
											try{
												c.biomes[i2] = Integer.parseInt(biomeValues[i2]);
											}catch (Exception e2){
												
											}
										}
										
									}catch (Exception e6){
									}
									
									
								}else if(line.startsWith("Entities: ")){
									// Set before parsing, so even an empty or unreadable Entities
									// line counts as saved entities.
									generateNew = false;
									try{
										
										String b = line.substring(10);
										
										if(b.length() != 0){
											// Each entry is name, x, y, health, facingLeft, id,
											// the order saveAll writes.
											String[] ents = b.substring(1, b.length() - 1).split("\\],\\[");
											
											for (int q = 0; q < ents.length; q ++){
												try{
													String[] propertySet = ents[q].split(",");
													
													if(Blocks.entityFromName(propertySet[0]) != null){
														// type is compared by reference with the Blocks
														// arrays, so sizes are set only when entityFromName
														// returns those same arrays; other types keep width
														// and height 0.
														int[] type = Blocks.entityFromName(propertySet[0]);
														
														double px = Double.parseDouble(propertySet[1])*Blocks.size+26;
														double py = -(Double.parseDouble(propertySet[2]) - 47)*Blocks.size;
														
														int w = 0;
														int h = 0;
														
														if(type == Blocks.smallMob){
															w = Blocks.size;
															h = Blocks.size;
														}else if(type == Blocks.passiveMob){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.boss){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.neutralMob){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.PIG){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.tallMob){
															w = Blocks.size;
															h = (Blocks.size*2);
														}
														
														// A non-numeric health, or an entry with fewer than
														// five fields, throws into the catch below and drops
														// only this entity.
														int health = Integer.parseInt(propertySet[3]);
														boolean facingL = Boolean.parseBoolean(propertySet[4]);
														
														int id = 0;
														
														try{
															id = Integer.parseInt(propertySet[5]);
														}catch (NumberFormatException n){
															// Only a non-numeric id is replaced by a random one;
															// an entry with no sixth field throws an index
															// error, which this catch does not take, so the
															// entity is dropped.
															id = new Random().nextInt();
														}
														
														// The last argument marks the dimension: false for
														// overworld entities here and true in the End
														// branch, matching the secondLayer test saveAll
														// uses.
														Region e2 = new Region(px, py, w, h, type, id, false);
														e2.health = health;
														e2.facingLeft = facingL;
														
														Component.monsters.add(e2);
														
														// Entities read from a file raise the load event,
														// while spawnEntity raises the spawn event.
														ServerEventDispatcher.dispatchEntityLoad(id);
														
													}
												}catch (Exception e4){
													//Invalid entity string
												}
											}
										}
										
									}catch (Exception e6){
										
									}
								}else{
									// A block line that does not parse, or names a cell out of
									// range, throws out of the read loop into the outer catch; the
									// rest of the file is skipped and its cells stay air.
									if(version == 1){
										String part2 = line.split(": ")[1];
										c.blocks[Integer.parseInt(part3[0])][Integer.parseInt(part3[1])].type = Blocks.fromName(part2);
									}else{
										String part2 = line.split(": ")[1];
										// Old files number rows 0 to 49; adding 39 places them at
										// rows 39 to 88, leaving rows 0 to 38 as air. Example:
										// saved row 10 becomes row 49.
										c.blocks[Integer.parseInt(part3[0])][Integer.parseInt(part3[1])+39].type = Blocks.fromName(part2);
									}

								}

							}
						} finally {
							reader.close();
						}
						
						// Rows 89 to 127 are exactly the rows below the shifted old data, so they
						// become bedrock. This runs only when the read loop finished without an
						// exception.
						if(version != 1){
							// Fill the rows below old saves' depth with bedrock
							for (int ix = 0; ix < c.blocks.length; ix ++){
								for (int iy = 0; iy < c.blocks[0].length; iy ++){
									if(iy >= 89){
										c.blocks[ix][iy].type = Blocks.bedrock;
									}
								}
							}
						}


					} catch (Exception e5) {
					}
				}else{
					// No file means a fresh chunk, so generateNew stays true.
					generateOverworldChunk(c.chunkX);
				}
				
				
			}else{
				// Load end data
				File f = new File("./ServerWorld/End-Chunks/chunk-" + c.chunkX + ".dat");
				if(f.exists()){

					try {

						int version = 0;

						String line = null;
						BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/End-Chunks/chunk-" + c.chunkX + ".dat"));

						try {
							while ((line = reader.readLine()) != null) {
								String part1 = line.replaceAll("\\:.*", "");
								String[] part3 = part1.split(", ");
								
								// Load save data
								if(line.startsWith("SaveVersion: ")){
									try{
										version = Integer.parseInt(line.split(": ")[1]);
									}catch (Exception e6){
										
									}
								}else if(line.startsWith("BiomeID: ")){
									try{
										String b = line.substring(9);
										
										String[] biomeValues = b.split(",");
										
										for (int i2 = 0; i2 < biomeValues.length; i2 ++){
											try{
												c.biomes[i2] = Integer.parseInt(biomeValues[i2]);
											}catch (Exception e2){
												
											}
										}
										
									}catch (Exception e6){
										
									}
									
									
								}else if(line.startsWith("Entities: ")){
									generateNew = false;
									try{
										String b = line.substring(10);
										
										if(b.length() != 0){
											String[] ents = b.substring(1, b.length() - 1).split("\\],\\[");
											
											for (int q = 0; q < ents.length; q ++){
												try{
													String[] propertySet = ents[q].split(",");
													
													if(Blocks.entityFromName(propertySet[0]) != null){
														int[] type = Blocks.entityFromName(propertySet[0]);
														
														double px = Double.parseDouble(propertySet[1])*Blocks.size+26;
														double py = -(Double.parseDouble(propertySet[2]) - 47)*Blocks.size;
														
														int w = 0;
														int h = 0;
														
														if(type == Blocks.smallMob){
															w = Blocks.size;
															h = Blocks.size;
														}else if(type == Blocks.passiveMob){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.boss){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.neutralMob){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.PIG){
															w = (Blocks.size*2);
															h = (Blocks.size*2);
														}else if(type == Blocks.tallMob){
															w = Blocks.size;
															h = (Blocks.size*2);
														}
														
														int health = Integer.parseInt(propertySet[3]);
														boolean facingL = Boolean.parseBoolean(propertySet[4]);
														
														int id = 0;
														
														try{
															id = Integer.parseInt(propertySet[5]);
														}catch (NumberFormatException n){
															id = new Random().nextInt();
														}
														
														Region e2 = new Region(px, py, w, h, type, id, true);
														e2.health = health;
														e2.facingLeft = facingL;
														
														Component.monsters.add(e2);
														
														ServerEventDispatcher.dispatchEntityLoad(id);
														
													}
												}catch (Exception e4){
													//Invalid entity string
												}
											}
										}
										
									}catch (Exception e6){
										
									}
								}else{
									if(version == 1){
										String part2 = line.split(": ")[1];
										c.blocks[Integer.parseInt(part3[0])][Integer.parseInt(part3[1])].type = Blocks.fromName(part2);
									}else{
										String part2 = line.split(": ")[1];
										// End files use the same 39-row shift for old versions but
										// get no bedrock fill.
										c.blocks[Integer.parseInt(part3[0])][Integer.parseInt(part3[1])+39].type = Blocks.fromName(part2);
									}

								}

							}
						} finally {
							reader.close();
						}
					} catch (Exception e5) {
						
					}
				}else{
					generateEndChunk(c.chunkX);
				}
				
				// Spawn the boss
				try{
					// Only End chunk 0 can hold the boss, and only until bossDefeated is set.
					if(chunk == 0 && !bossDefeated){
						
						int spawnY = 0;
						
						for (int i = 0; i < endChunks.size(); i ++){
							if (endChunks.get(i).chunkX == chunk){
								// spawnY is two rows above the first solid cell in column 3, or 0
								// if the column is all air. With the built-in spawn area and no
								// defeat, rows 0 to 50 of column 3 are air and row 51 is bedrock,
								// so spawnY is 49 and the two-block boss covers rows 49 and 50.
								for (int i2 = 0; i2 < chunkHeight; i2++){
									if((endChunks.get(i).blocks[3][i2].type) != Blocks.air){
										spawnY = i2 - 2;
										break;
									}
								}
								break;
							}
						}
						
						// Spawn boss if the chunk had no saved entities
						if(generateNew){
							try{
								// Pixel position: column 3 of chunk 0, that is 3 * size, at row
								// spawnY, in the End.
								spawnEntity((3 + (chunk * chunkWidth)) * Blocks.size, spawnY * Blocks.size, Blocks.size*2, Blocks.size*2, Blocks.boss, new Random().nextInt(), true);
							}catch (Exception eex){
								
							}
						}
					}
				}catch (Exception e7){
					Component.logger.logError("Failed to spawn in the boss:" + e7.toString());
				}
				
			}

			// Raised after the blocks and any saved entities are in place and before random mobs
			// spawn.
			ServerEventDispatcher.dispatchChunkLoad(chunk, endDim);

			
			//Spawn mobs

			int coinFlip = new Random().nextInt(2);
			
			// Random mobs come only to fresh overworld chunks, and only on half the loads, picked
			// by coinFlip.
			if(Component.randomSpawningEnabled && generateNew && coinFlip == 1 && !endDim) {
				
				for (int i = 0; i < overworldChunks.size(); i++) {
					if (overworldChunks.get(i).chunkX == chunk) {
						int y1 = 0, y2 = 0, y3 = 0, y4 = 0;
						// x1 may be any column for the one-wide mob; x2 to x4 stop at chunkWidth -
						// 2 because their two-wide mobs also check column x + 1.
						int x1 = new Random().nextInt(chunkWidth);
						int x2 = new Random().nextInt(chunkWidth - 1);
						int x3 = new Random().nextInt(chunkWidth - 1);
						int x4 = new Random().nextInt(chunkWidth - 1);

						// y1 is the row above the first solid cell of column x1; it stays 0 when
						// the column is all air.
						for (int i2 = 0; i2 < chunkHeight; i2++) {
							if (overworldChunks.get(i).blocks[x1][i2].type != Blocks.air) {
								y1 = i2 - 1;
								break;
							}
						}

						// For a two-wide mob, each of the two columns gives its first solid row
						// minus 2, and the smaller, higher value wins. Example: first solid rows
						// 60 and 58 give 58 and 56, so y2 is 56.
						for (int i2 = 0; i2 < 2; i2++) {
							for (int i3 = 0; i3 < chunkHeight; i3++) {
								if (overworldChunks.get(i).blocks[x2 + i2][i3].type != Blocks.air) {
									if (y2 > i3 - 2 || i2 == 0) {
										y2 = i3 - 2;
									}
									break;
								}
							}
						}

						for (int i2 = 0; i2 < 2; i2++) {
							for (int i3 = 0; i3 < chunkHeight; i3++) {
								if (overworldChunks.get(i).blocks[x3 + i2][i3].type != Blocks.air) {
									if (y3 > i3 - 2 || i2 == 0) {
										y3 = i3 - 2;
									}
									break;
								}
							}
						}

						for (int i2 = 0; i2 < 2; i2++) {
							for (int i3 = 0; i3 < chunkHeight; i3++) {
								if (overworldChunks.get(i).blocks[x4 + i2][i3].type != Blocks.air) {
									if (y4 > i3 - 2 || i2 == 0) {
										y4 = i3 - 2;
									}
									break;
								}
							}
						}

						Chunk2 c2 = overworldChunks.get(i);
						
						// Only spawn if some column has a biome other than 4 or 3
						boolean canSpawn = false;
						
						// biomes holds the per-column biome numbers. Chunks made only of biomes 3
						// and 4 get no mobs.
						for (int i2 = 0; i2 < c2.blocks.length; i2 ++){
							// c2.blocks.length is chunkWidth, so every biome entry is checked;
							// biome 4 comes from overworld generation and 3 from End generation.
							if(c2.biomes[i2] != 4 && c2.biomes[i2] != 3) canSpawn = true;
						}
						
						if(canSpawn){
							// nextInt(20) <= 0 holds only for 0, a 1 in 20 chance of the small
							// mob.
							if (new Random().nextInt(20) <= 0) {
								// Positions are pixels: the column plus chunk * chunkWidth, times
								// size, and the row times size.
								spawnEntity(x1 * Blocks.size + (chunk * chunkWidth * Blocks.size), y1 * Blocks.size, Blocks.size, Blocks.size, Blocks.smallMob, new Random().nextInt(), false);
							}

							// nextInt(2) gives 0 or 1, so each of the three kinds spawns at most
							// once per chunk.
							int am1 = new Random().nextInt(2);
							for (int i2 = 0; i2 < am1; i2++) {
								spawnEntity(x2 * Blocks.size + (chunk * chunkWidth * Blocks.size), y2 * Blocks.size, Blocks.size * 2, Blocks.size * 2, Blocks.passiveMob, new Random().nextInt(), false);
							}

							int am2 = new Random().nextInt(2);
							for (int i2 = 0; i2 < am2; i2++) {
								spawnEntity(x3 * Blocks.size + (chunk * chunkWidth * Blocks.size), y3 * Blocks.size, Blocks.size * 2, Blocks.size * 2, Blocks.PIG, new Random().nextInt(), false);
							}

							int am3 = new Random().nextInt(2);
							for (int i2 = 0; i2 < am3; i2++) {
								spawnEntity(x4 * Blocks.size + (chunk * chunkWidth * Blocks.size), y4 * Blocks.size, Blocks.size * 2, Blocks.size * 2, Blocks.neutralMob, new Random().nextInt(), false);
							}
						}

					}
				}

			}
		}
	}

	/**
	 * Saves the chunk the same way saveAll does, then removes its entities from Component.monsters
	 * and the chunk from the list. Does nothing when the chunk is not loaded.
	 */
	public static void unloadChunk(int chunk, boolean end){

		// end picks End-Chunks and the End list; a chunk number not in the list leaves files and
		// entities untouched.
		if(!end) {
			deloadOverworld:
			for (int chunkn = 0; chunkn < overworldChunks.size(); chunkn ++){
				if(overworldChunks.get(chunkn).chunkX == chunk){

					// Save chunk data
					ServerEventDispatcher.dispatchChunkUnload(chunk, end);

					// The file is written the same way as in saveAll; the unload event has already
					// been raised while the chunk and its entities are still present.
					String subPath = "Chunks";
					File f2 = new File("./ServerWorld/" + subPath);
					if(!f2.exists()) f2.mkdirs();

					int rand = new Random().nextInt(Integer.MAX_VALUE);
					BufferedWriter writer2 = null;
					boolean saveFailed = false;
					try{
						writer2 = new BufferedWriter(new FileWriter("./ServerWorld/" + subPath + "/chunk-" + overworldChunks.get(chunkn).chunkX + "-" + rand + ".dat"));
						writer2.write("SaveVersion: 1\n");
						for (int i2 = 0; i2 < overworldChunks.get(chunkn).blocks.length; i2 ++){
							for (int i3 = 0; i3 < overworldChunks.get(chunkn).blocks[0].length; i3 ++){
								writer2.write(i2 + ", " + i3 + ": " + Blocks.getName(overworldChunks.get(chunkn).blocks[i2][i3].type) + "\n");
							}
						}
						try{
							writer2.write("BiomeID: " + overworldChunks.get(chunkn).biomes[0] + "," + overworldChunks.get(chunkn).biomes[1] + "," + overworldChunks.get(chunkn).biomes[2] + "," + overworldChunks.get(chunkn).biomes[3]
									+ "," + overworldChunks.get(chunkn).biomes[4] + "," + overworldChunks.get(chunkn).biomes[5] + "," + overworldChunks.get(chunkn).biomes[6] + "," + overworldChunks.get(chunkn).biomes[7]
									+ "," + overworldChunks.get(chunkn).biomes[8] + "," + overworldChunks.get(chunkn).biomes[9] + "," + overworldChunks.get(chunkn).biomes[10] + "," + overworldChunks.get(chunkn).biomes[11]
									+ "," + overworldChunks.get(chunkn).biomes[12] + "," + overworldChunks.get(chunkn).biomes[13] + "," + overworldChunks.get(chunkn).biomes[14] + "," + overworldChunks.get(chunkn).biomes[15]+"\n");
						}catch (Exception ignored){
						}
						
						String eX = "";
						
						for (int q = 0; q < Component.monsters.size(); q ++){
							try{
								Monster e = Component.monsters.get(q);
								if(!e.secondLayer && (int) Math.floor(e.posX / (chunkWidth * Blocks.size)) == overworldChunks.get(chunkn).chunkX){
									// Every entity in the chunk raises the unload event and is
									// removed from Component.monsters, including ones without an
									// entity name, which are not written to the file.
									ServerEventDispatcher.dispatchEntityUnload(e.entityId);
									String ins = "";
									if(Blocks.getEntityName(e.type) != null){
										
										ins = "[";

										ins += Blocks.getEntityName(e.type) + ",";
										
										ins += (e.posX-26)/Blocks.size + ",";
										ins += -((e.posY)/Blocks.size-47) + ",";
										ins += e.health + ",";
										ins += e.facingLeft + ",";
										ins += e.entityId;
										
										ins += "],";
										
										eX += ins;
										
									}
									// Stepping q back keeps the loop on the entity that moved into
									// the removed slot.
									Component.monsters.remove(q);
									q--;
								}
							}catch (Exception e3){
								
							}
							
						}
						
						if(eX.length()-1 >= 0){
							eX = eX.substring(0, eX.length()-1);
						}
						
						try{
							writer2.write("Entities: " + eX + "\n");
						}catch (Exception ignored){
						}
						
					} catch (IOException e) {
						saveFailed = true;
					} finally {
						if(writer2 != null){
							try{
								writer2.close();
							} catch (IOException e) {
								saveFailed = true;
								try{
									Component.logger.logError("Failed to save chunk in Overworld: " + overworldChunks.get(chunkn).chunkX);
								}catch (Exception e2){
									Component.logger.logError("Failed to save chunk in Overworld: ?");
								}
							}
						}
					}

					try {
						if(!saveFailed) Files.move(Paths.get("./ServerWorld/" + subPath + "/chunk-" + overworldChunks.get(chunkn).chunkX + "-" + rand + ".dat"), Paths.get("./ServerWorld/" + subPath + "/chunk-" + overworldChunks.get(chunkn).chunkX + ".dat"), StandardCopyOption.REPLACE_EXISTING);
					}catch (Exception e3){

					}

					// The chunk leaves the list whether or not its file was saved.
					overworldChunks.remove(chunkn);
					break deloadOverworld;
				}
			}

		}else{
			deloadEnd:
			for (int chunkn = 0; chunkn < endChunks.size(); chunkn ++){
				if(endChunks.get(chunkn).chunkX == chunk){

					// Save chunk data

					ServerEventDispatcher.dispatchChunkUnload(chunk, end);

					String subPath = "End-Chunks";
					File f2 = new File("./ServerWorld/" + subPath);
					if(!f2.exists()) f2.mkdirs();

					int rand = new Random().nextInt(Integer.MAX_VALUE);
					BufferedWriter writer2 = null;
					boolean saveFailed = false;
					try{
						writer2 = new BufferedWriter(new FileWriter("./ServerWorld/" + subPath + "/chunk-" + endChunks.get(chunkn).chunkX + "-" + rand + ".dat"));
						writer2.write("SaveVersion: 1\n");
						for (int i2 = 0; i2 < endChunks.get(chunkn).blocks.length; i2 ++){
							for (int i3 = 0; i3 < endChunks.get(chunkn).blocks[0].length; i3 ++){
								writer2.write(i2 + ", " + i3 + ": " + Blocks.getName(endChunks.get(chunkn).blocks[i2][i3].type) + "\n");
							}
						}
						try{
							writer2.write("BiomeID: " + endChunks.get(chunkn).biomes[0] + "," + endChunks.get(chunkn).biomes[1] + "," + endChunks.get(chunkn).biomes[2] + "," + endChunks.get(chunkn).biomes[3]
									+ "," + endChunks.get(chunkn).biomes[4] + "," + endChunks.get(chunkn).biomes[5] + "," + endChunks.get(chunkn).biomes[6] + "," + endChunks.get(chunkn).biomes[7]
									+ "," + endChunks.get(chunkn).biomes[8] + "," + endChunks.get(chunkn).biomes[9] + "," + endChunks.get(chunkn).biomes[10] + "," + endChunks.get(chunkn).biomes[11]
									+ "," + endChunks.get(chunkn).biomes[12] + "," + endChunks.get(chunkn).biomes[13] + "," + endChunks.get(chunkn).biomes[14] + "," + endChunks.get(chunkn).biomes[15]+"\n");
						}catch (Exception ignored){
						}

						String eX = "";
						
						for (int q = 0; q < Component.monsters.size(); q ++){
							try{
								Monster e = Component.monsters.get(q);
								if(e.secondLayer && (int) Math.floor(e.posX / (chunkWidth * Blocks.size)) == endChunks.get(chunkn).chunkX){
									ServerEventDispatcher.dispatchEntityUnload(e.entityId);
									String ins = "";
									if(Blocks.getEntityName(e.type) != null){
										
										ins = "[";
										
										ins += Blocks.getEntityName(e.type) + ",";
										
										ins += (e.posX-26)/Blocks.size + ",";
										ins += -((e.posY)/Blocks.size-47) + ",";
										ins += e.health + ",";
										ins += e.facingLeft + ",";
										ins += e.entityId;
										
										ins += "],";
										
										eX += ins;
										
									}
									Component.monsters.remove(q);
									q--;
								}
							}catch (Exception e3){
								
							}
							
						}
						
						if(eX.length()-1 >= 0){
							eX = eX.substring(0, eX.length()-1);
						}
						
						try{
							writer2.write("Entities: " + eX + "\n");
						}catch (Exception ignored){
						}
						
					} catch (IOException e) {
						saveFailed = true;
					} finally {
						if(writer2 != null){
							try{
								writer2.close();
							} catch (IOException e) {
								saveFailed = true;
								try{
									Component.logger.logError("Failed to save chunk in End: " + endChunks.get(chunkn).chunkX);
								}catch (Exception e2){
									Component.logger.logError("Failed to save chunk in End: ?");
								}
							}
						}
					}

					try {
						if(!saveFailed) Files.move(Paths.get("./ServerWorld/" + subPath + "/chunk-" + endChunks.get(chunkn).chunkX + "-" + rand + ".dat"), Paths.get("./ServerWorld/" + subPath + "/chunk-" + endChunks.get(chunkn).chunkX + ".dat"), StandardCopyOption.REPLACE_EXISTING);
					}catch (Exception e3){

					}

					endChunks.remove(chunkn);
					break deloadEnd;
				}
			}
		}

	}

	//Custom generation variables
	private static PluginEntry overworldGenerator = null;
	/**
	 * Null means the built-in generator for that dimension. setGenerator sets these to a
	 * registered PluginEntry and resets them to null if preparing it throws.
	 */
	private static PluginEntry endGenerator = null;
	
	/**
	 * Pregenerated 1024-column worlds from legacy generators, indexed [column + 512][row], so they
	 * cover world columns -512 to 511. Null unless a legacy generator was set.
	 */
	private static BlockState[][] overworldBlocks = null;
	private static BlockState[][] endBlocks = null;
	
	/**
	 * Set true only when a legacy generator has been pregenerated, and false again if preparing a
	 * generator fails.
	 */
	public static boolean overworldCustomGen = false;
	public static boolean endCustomGen = false;
	
	/**
	 * Fills the already registered overworld chunk chunkid in place. The built-in path runs its
	 * passes in order: height map, biomes, surface layers, caves, structures, surface features and
	 * a bedrock bottom row, each reading what earlier passes wrote. Every noise value is taken at
	 * the world column i3 + chunkid * chunkWidth, so neighbouring chunks share one continuous
	 * column axis.
	 */
	private void generateOverworldChunk(int chunkid){
		
		if(overworldGenerator == null){
			NoiseGenerator ng = new NoiseGenerator(seed);

			for (int i = 0; i < overworldChunks.size(); i++) {
				if (overworldChunks.get(i).chunkX == chunkid) {
					
					for (int i3 = 0; i3 < overworldChunks.get(i).blocks.length; i3++) {
						
						// The biome noise is clamped to 45..55 here before it shapes height; the
						// biome pass below recomputes it without the clamp.
						double biomeNoise = (ng.noise((i3 + (double) chunkid * chunkWidth) / 512, -1) + 1) * 100 - 50;

						if (biomeNoise < 45.0) {
							biomeNoise = 45;
						}
						if (biomeNoise > 55) {
							biomeNoise = 55;
						}

						// The clamped value sets the base surface row 70 + (biomeNoise - 50) / 10
						// * 50, from row 45 at 45 to row 95 at 55. Example: 47 gives 70 - 15 = 55.
						double biomeOffset = biomeNoise - 50;
						double biomeScale = biomeOffset / 10;
						double baseShift = biomeScale * 50;
						double baseRow = 70 + baseShift;
						double worldColumn = i3 + (double) chunkid * chunkWidth;

						double detail = 0;
						// Sixteen octaves, each at double the frequency and half the weight of the
						// previous one, add fine detail on top of the base row.
						for (int octave = 0; octave < 16; octave++) {
							double octaveNoise = ng.noise((worldColumn) / (162.65) * Math.pow(2, octave), 0) / Math.pow(2, octave);
							detail = detail + octaveNoise;
						}

						// The sum is scaled by -15 and added to the base row; a larger row means
						// lower ground because rows count down from the top.
						double hilly = detail * -15;

						double surfaceRow = (baseRow) + hilly;

						// Ground never starts below row 105; there is no limit in the other
						// direction.
						if (surfaceRow > 105) {
							surfaceRow = 105;
						}

						// Cells below the surface row are stone; cells at or above it are water
						// from row 59 down and air above. Example: surface row 52 gives air in
						// rows 0 to 52 and stone from 53; surface row 95 gives air to 58, water 59
						// to 95 and stone from 96.
						for (int i4 = 0; i4 < overworldChunks.get(i).blocks[0].length; i4++) {
							if (i4 > surfaceRow) {
								overworldChunks.get(i).blocks[i3][i4].type = Blocks.stone;
							} else {
								if (i4 >= 59) {
									overworldChunks.get(i).blocks[i3][i4].type = Blocks.water;
								} else {
									overworldChunks.get(i).blocks[i3][i4].type = Blocks.air;
								}
							}
						}
					}

					for (int i3 = 0; i3 < overworldChunks.get(i).blocks.length; i3++) {
						try {
							double biomeNoise = (ng.noise((i3 + (double) chunkid * chunkWidth) / 512, -1)+1) * 100 - 50;

							// Columns above 46.5 become biome 4, the same threshold findSpawnX
							// uses; the rest are split by a second noise at column / 384.
							if(biomeNoise > 46.5){
								try {
									overworldChunks.get(i).biomes[i3] = 4;
								}catch (Exception ignored){

								}
							}else{

								try {

									overworldChunks.get(i).biomes[i3] = 0;

									double subBiomeNoise = ng.noise((i3+(double)chunkid*chunkWidth)/384, 1);

									// Rescaled by (n + 1) * 50, so noise from -1 to 1 maps to
									// 0..100.
									subBiomeNoise = (subBiomeNoise+1) * 50;

									// Below 15 gives biome 2, 85 and up gives 1, 50 up to 85 gives
									// 5, and 15 up to 50 stays 0. Example: 60 gives 5.
									if(subBiomeNoise < 15){
										overworldChunks.get(i).biomes[i3] = 2;
									}else{
										if(subBiomeNoise >= 85){
											overworldChunks.get(i).biomes[i3] = 1;
										}else if(subBiomeNoise >= 50){
											overworldChunks.get(i).biomes[i3] = 5;
										}else{
											overworldChunks.get(i).biomes[i3] = 0;

										}

									}




								}catch (Exception ignored){

								}
							}


						} catch (Exception ignored) {

						}

					}

					for (int i3 = 0; i3 < overworldChunks.get(i).blocks.length; i3++) {
						// hillJump is floor((noise + 1) / 2) clamped to 0..chunkHeight - 1; the
						// layer loops below reach depths 1 to hillJump + 2, so with hillJump 0 the
						// two cells under the surface are converted.
						int hillJump = (int) (Math.floor(((ng.noise((i3 + (double) chunkid * chunkWidth) /12, 4))+1)/2))+0;
						if(hillJump > chunkHeight-1) hillJump = chunkHeight-1;
						if(hillJump < 0) hillJump = 0;
						for (int i4 = 0; i4 < overworldChunks.get(i).blocks[0].length; i4++) {

							try {
								// Generate terrain

								boolean surface = false;

								// A cell counts as surface when the cell above is air or water;
								// rows 0 and 1 always count, since the check starts at row 2.
								if (i4 - 1 > 0) {
									if (overworldChunks.get(i).blocks[i3][i4 - 1].type == Blocks.air
											|| overworldChunks.get(i).blocks[i3][i4 - 1].type == Blocks.water) {
										surface = true;
									}
								} else {
									surface = true;
								}

								if(surface){

									// Only stone surface cells are recoloured, so water and the
									// air above are left as they are.
									if (overworldChunks.get(i).blocks[i3][i4].type == Blocks.stone) {
										if (overworldChunks.get(i).biomes[i3] == 0) {
											// Grass only above row 60; a surface cell at row 60 or
											// lower sits under the water that fills from row 59,
											// so it becomes dirt.
											if (i4 < 60) {
												overworldChunks.get(i).blocks[i3][i4].type = Blocks.grass;
											} else {
												overworldChunks.get(i).blocks[i3][i4].type = Blocks.dirt;
											}

											// Stone directly under the surface turns to dirt;
											// depths past the bottom row throw and are skipped one
											// by one.
											for (int depth = 1; depth < hillJump + 3; depth++) {
												try {
													if (overworldChunks.get(i).blocks[i3][i4 + depth].type == Blocks.stone) {
														overworldChunks.get(i).blocks[i3][i4
																+ depth].type = Blocks.dirt;

													}
												} catch (Exception e9) {
												}
											}
										}else{
											if (overworldChunks.get(i).biomes[i3] == 5){
												if (i4 < 60) {
													overworldChunks.get(i).blocks[i3][i4].type = Blocks.grass;
												} else {
													overworldChunks.get(i).blocks[i3][i4].type = Blocks.dirt;
												}

												for (int depth = 1; depth < hillJump + 3; depth++) {
													try {
														if (overworldChunks.get(i).blocks[i3][i4 + depth].type == Blocks.stone) {
															overworldChunks.get(i).blocks[i3][i4
																	+ depth].type = Blocks.dirt;

														}
													} catch (Exception e9) {
													}
												}
											}else{

												// Biome 1 gets a sand top and sand fill under it.
												if (overworldChunks.get(i).biomes[i3] == 1){

													overworldChunks.get(i).blocks[i3][i4].type = Blocks.sand;

													for (int depth = 1; depth < hillJump + 3; depth++) {
														try {
															if (overworldChunks.get(i).blocks[i3][i4 + depth].type == Blocks.stone) {
																overworldChunks.get(i).blocks[i3][i4
																		+ depth].type = Blocks.sand;

															}
														} catch (Exception e9) {
														}
													}

												}else if (overworldChunks.get(i).biomes[i3] == 2){

													if (i4 < 60) {
														overworldChunks.get(i).blocks[i3][i4].type = Blocks.SNOWY_GRASS;
													} else {
														overworldChunks.get(i).blocks[i3][i4].type = Blocks.dirt;
													}

													for (int depth = 1; depth < hillJump + 3; depth++) {
														try {
															if (overworldChunks.get(i).blocks[i3][i4 + depth].type == Blocks.stone) {
																overworldChunks.get(i).blocks[i3][i4
																		+ depth].type = Blocks.dirt;

															}
														} catch (Exception e9) {
														}
													}

												}else if (overworldChunks.get(i).biomes[i3] == 4){

													// Biome 4 always gets a sand top, but the fill under
													// it only when the surface row number is under 63,
													// and one cell shallower at rows 61 and 62. Example:
													// hillJump 0 at row 62 fills only depth 1.
													overworldChunks.get(i).blocks[i3][i4].type = Blocks.sand;

													if(i4 < 63){

														int sandLimit = hillJump + 3;
														if(i4 >= 61){
															sandLimit = hillJump + 2;
														}

														for (int depth = 1; depth < sandLimit; depth++) {
															try {
																if (overworldChunks.get(i).blocks[i3][i4 + depth].type == Blocks.stone) {
																	overworldChunks.get(i).blocks[i3][i4
																			+ depth].type = Blocks.sand;

																}
															} catch (Exception e9) {
															}
														}

													}

												}else {

													// Any other biome value gets a bare stone surface.
													overworldChunks.get(i).blocks[i3][i4].type = Blocks.stone;

												}
											}
										}
									}
								}

							} catch (Exception e8) {
							}
						}
					}

					for (int i3 = 0; i3 < overworldChunks.get(i).blocks.length; i3++) {
						for (int i4 = 0; i4 < overworldChunks.get(i).blocks[0].length; i4++) {


							// Caves follow the band where noise at column / 48, row / 48 lies
							// strictly between -0.05 and 0.05; only stone, dirt, grass and snowy
							// grass are carved, so water stays.
							double caveNoise = ng.noise((i3 + (double) chunkid * chunkWidth) / 48, i4 / 48.0);

							if(caveNoise*100 < 5 && caveNoise*100 > -5){
								if(overworldChunks.get(i).blocks[i3][i4].type == Blocks.stone ||
										overworldChunks.get(i).blocks[i3][i4].type == Blocks.dirt ||
										overworldChunks.get(i).blocks[i3][i4].type == Blocks.grass ||
										overworldChunks.get(i).blocks[i3][i4].type == Blocks.SNOWY_GRASS){
									// Carved cells from row 118 down fill with lava instead of
									// air.
									if(i4 >= 118){
										overworldChunks.get(i).blocks[i3][i4].type = Blocks.lava;
									}else{
										overworldChunks.get(i).blocks[i3][i4].type = Blocks.air;
									}
								}
							}

						}
					}

					// Structures

					int structureNoise = (int)((ng.noise((chunkid * chunkWidth), 5000)+1)/2.0*400);
					// Each chunk samples its own structure noise, (noise + 1) / 2 * 400 truncated,
					// and that of both neighbours; 199 to 201 marks a structure centre. The centre
					// chunk builds part 0, the chunk left of a centre builds part -1 and the chunk
					// right of it part 1, so a three-chunk structure comes out the same whichever
					// of its chunks loads first.
					int rightStructureNoise = (int)((ng.noise(((chunkid+1) * chunkWidth), 5000)+1)/2.0*400);
					int leftStructureNoise = (int)((ng.noise(((chunkid-1) * chunkWidth), 5000)+1)/2.0*400);

					// The same ±50,000,000 column bound at which isColliding reports every block
					// as solid; chunks past it get no structures or features.
					if((chunkid * chunkWidth) >= -50000000 && (chunkid * chunkWidth) <= 50000000 - chunkWidth){
						if(structureNoise >= 199 && structureNoise <= 201){
							// baseHeight is (noise + 1) / 2 * 20 floored, taken at the centre
							// chunk's column at y -7500, so all three parts share one height.
							int baseHeight = (int)(Math.floor((ng.noise(((chunkid) * chunkWidth), -7500)+1)/2.0*20));
							buildStructure(baseHeight, 0, i);
						}

						if(rightStructureNoise >= 199 && rightStructureNoise <= 201){
							int baseHeight = (int)(Math.floor((ng.noise(((chunkid+1) * chunkWidth), -7500)+1)/2.0*20));
							buildStructure(baseHeight, -1, i);
						}

						if(leftStructureNoise >= 199 && leftStructureNoise <= 201){
							int baseHeight = (int)(Math.floor((ng.noise(((chunkid-1) * chunkWidth), -7500)+1)/2.0*20));
							buildStructure(baseHeight, 1, i);
						}
					}

					// Surface features

					try {
						if((chunkid * chunkWidth) >= -50000000 && (chunkid * chunkWidth) <= 50000000 - chunkWidth) {

							for (int i3 = 0; i3 < overworldChunks.get(i).blocks.length; i3++) {
								for (int i4 = 0; i4 < overworldChunks.get(i).blocks[0].length; i4++) {

									// trees
									try {
										// Trees skip columns 0 and chunkWidth - 1 so the leaves at
										// column ± 1 stay inside the chunk. A tree needs a grass
										// cell over dirt in biome 0 and a tree value (noise + 1) *
										// 50 of at most 20.
										if (i3 != 0 && i3 != chunkWidth - 1){
											if (overworldChunks.get(i).blocks[i3][i4 + 1].type == Blocks.dirt
													&& overworldChunks.get(i).blocks[i3][i4].type == Blocks.grass
													&& overworldChunks.get(i).biomes[i3] == 0) {
												double treeNoise = (ng.noise((i3 + (double) chunkid * chunkWidth) / 1, i4 / 1) + 1) * 50;
												if (treeNoise <= 20) {
													// trunkHeight is int((noise + 1) * 5) + 4. The grass
													// cell itself becomes dirt and the trunkHeight - 1
													// cells above it become log; leaves then go only
													// into air: two cells above the trunk, and one on
													// each side beside the highest log and the cell
													// above it.
													int trunkHeight = (int) ((ng.noise((i3 + (double) chunkid * chunkWidth) / 1, -6) + 1) * 5) + 4;

													for (int trunkCell = 0; trunkCell < trunkHeight; trunkCell++) {
														if (overworldChunks.get(i).blocks[i3][i4 - trunkCell].type != Blocks.grass) {
															overworldChunks.get(i).blocks[i3][i4 - trunkCell].type = Blocks.log;
														} else {
															overworldChunks.get(i).blocks[i3][i4 - trunkCell].type = Blocks.dirt;
														}
													}

													if (overworldChunks.get(i).blocks[i3][i4 - trunkHeight].type == Blocks.air) {
														overworldChunks.get(i).blocks[i3][i4 - trunkHeight].type = Blocks.leaves;
													}

													if (overworldChunks.get(i).blocks[i3][i4 - trunkHeight - 1].type == Blocks.air) {
														overworldChunks.get(i).blocks[i3][i4 - trunkHeight - 1].type = Blocks.leaves;
													}

													if (overworldChunks.get(i).blocks[i3 + 1][i4 - trunkHeight].type == Blocks.air) {
														overworldChunks.get(i).blocks[i3 + 1][i4 - trunkHeight].type = Blocks.leaves;
													}

													if (overworldChunks.get(i).blocks[i3 - 1][i4 - trunkHeight].type == Blocks.air) {
														overworldChunks.get(i).blocks[i3 - 1][i4 - trunkHeight].type = Blocks.leaves;
													}

													if (overworldChunks.get(i).blocks[i3 + 1][i4 - trunkHeight + 1].type == Blocks.air) {
														overworldChunks.get(i).blocks[i3 + 1][i4 - trunkHeight + 1].type = Blocks.leaves;
													}

													if (overworldChunks.get(i).blocks[i3 - 1][i4 - trunkHeight + 1].type == Blocks.air) {
														overworldChunks.get(i).blocks[i3 - 1][i4 - trunkHeight + 1].type = Blocks.leaves;
													}

												}
											}
										}
									} catch (Exception ignored) {

									}

									// cacti
									try {
										// Cacti are tried only at rows 0 to 57 and only from
										// columns 4, 9 and 14; each try picks its column xx from
										// noise as floor((n + 1) * chunkWidth / 2) and grows
										// floor(n + 1) + 1 cells of cactus upward from sand or
										// cactus in biome 1 with air above.
										if (i4 <= 57) {
											if (i3 % 5 == 4) {

												int xx = (int) Math.floor((ng.noise(i3 + (double) chunkid * chunkWidth, -7) + 1) * (chunkWidth/2));
												int yh = (int) Math.floor(ng.noise(i3 + (double) chunkid * chunkWidth, i4) + 1) + 1;
												if ((overworldChunks.get(i).blocks[xx][i4].type == Blocks.cactus || overworldChunks.get(i).blocks[xx][i4].type == Blocks.sand)
														&& overworldChunks.get(i).biomes[xx] == 1 && overworldChunks.get(i).blocks[xx][i4 - 1].type == Blocks.air) {
													for (int j = 1; j < yh+1; j ++){
														overworldChunks.get(i).blocks[xx][i4-j].type = Blocks.cactus;
													}
												}
											}
										}
									} catch (Exception ignored) {

									}

									// boulders
									try {
										// Boulders sit on stone where noise at row + 1000, scaled
										// by (n + 1) / 2 * 100, is at most 3 and the cell above is
										// air; the boulder takes three cells side by side.
										if (overworldChunks.get(i).blocks[i3][i4].type == Blocks.stone){
											double val = (ng.noise(i3+(double)chunkid*chunkWidth, i4+1000)+1)/2*100;
											if(val <= 3){
												if (overworldChunks.get(i).blocks[i3][i4 - 1].type == Blocks.air){
													overworldChunks.get(i).blocks[i3][i4 - 1].type = Blocks.boulder;
													overworldChunks.get(i).blocks[i3 - 1][i4 - 1].type = Blocks.boulderLeft;
													overworldChunks.get(i).blocks[i3 + 1][i4 - 1].type = Blocks.boulderRight;
												}
											}
										}
									} catch (Exception ignored) {

									}

									// Two independent noise draws may put a flower on biome 0
									// grass. The red flower is tried first; once placed, the cell
									// above is no longer air, so the second draw cannot replace
									// it.
									try {
										if (overworldChunks.get(i).biomes[i3] == 0) {
											// grass

											if (overworldChunks.get(i).blocks[i3][i4].type == Blocks.grass){
												double val = (ng.noise(i3+(double)chunkid*chunkWidth, i4+1000)+1)/2*100;
												if(val <= 25){
													if (overworldChunks.get(i).blocks[i3][i4 - 1].type == Blocks.air){
														overworldChunks.get(i).blocks[i3][i4 - 1].type = Blocks.RED_FLOWER;
													}
												}
											}

											if (overworldChunks.get(i).blocks[i3][i4].type == Blocks.grass){
												double val = (ng.noise(i3+(double)chunkid*chunkWidth, i4+2000)+1)/2*100;
												if(val <= 25){
													if (overworldChunks.get(i).blocks[i3][i4 - 1].type == Blocks.air){
														overworldChunks.get(i).blocks[i3][i4 - 1].type = Blocks.flower;
													}
												}
											}

										}
									} catch (Exception ignored) {

									}
								}
							}

						}
					} catch (Exception e10) {
					}

					// The bottom row is always bedrock, including under carved lava and
					// structures.
					for (int i4 = 0; i4 < overworldChunks.get(i).blocks.length; i4++) {
						overworldChunks.get(i).blocks[i4][chunkHeight-1].type = Blocks.bedrock;
					}
				}
			}
		}else{
			// Custom generation
			for (int i = 0; i < overworldChunks.size(); i++) {
				if (overworldChunks.get(i).chunkX == chunkid) {
					
					// A non-legacy plugin fills one chunk on demand from the seed and chunk
					// number.
					if(!overworldGenerator.legacy){
						
						Block[][] blocks = new Block[chunkWidth][chunkHeight];
						
						for (int i3 = 0; i3 < chunkWidth; i3++) {
							for (int i4 = 0; i4 < chunkHeight; i4++) {
								blocks[i3][i4] = Block.AIR;
							}
						}
						
						// The plugin's rows count upward: its row 0 is written to the bottom row
						// chunkHeight - 1. Example: plugin row 5 lands in row 122. Biomes are not
						// set on this path and stay 0.
						blocks = overworldGenerator.generator.generateChunk(blocks, seed, chunkid);
						
						for (int i3 = 0; i3 < chunkWidth; i3++) {
							for (int i4 = 0; i4 < chunkHeight; i4++) {
								overworldChunks.get(i).blocks[i3][chunkHeight - i4 - 1].type = Chunk2.blockToArray(blocks[i3][i4]);
							}
						}
						
					}else{
						if(overworldBlocks != null){
							for (int i3 = 0; i3 < chunkWidth; i3++) {
								for (int i4 = 0; i4 < chunkHeight; i4++) {
									
									// ci is the column's index in the pregenerated world. Example:
									// chunk -2, column 3 gives 3 - 32 + 512 = 483.
									int ci = (i3 + (chunkid * chunkWidth))+512;
									
									if(ci >= 0 && ci < 1024){
										overworldChunks.get(i).blocks[i3][i4].type = overworldBlocks[ci][i4].type;
									}else{
										
										// Blocks outside the pregenerated area
										
										if (i4 > 95){
											// Outside the 1024 pregenerated columns the chunk is
											// flat: air to row 58, water 59 to 95, a sand cell at
											// row 96, stone below and bedrock at the bottom. When
											// overworldBlocks is null none of this runs and the
											// chunk stays air.
											overworldChunks.get(i).blocks[i3][i4].type = Blocks.stone;
											if(i4 == 96)overworldChunks.get(i).blocks[i3][i4].type = Blocks.sand; //Place one sand block on the top
										}else if (i4 >= 59) {
											overworldChunks.get(i).blocks[i3][i4].type = Blocks.water; //Underground water
										}
										if(i4 == chunkHeight-1){
											overworldChunks.get(i).blocks[i3][i4].type = Blocks.bedrock; //Bedrock
										}
									}
									
								}
							}
						}
						
						for (int i3 = 0; i3 < chunkWidth; i3++) {
							int ci = (i3 + (chunkid * chunkWidth))+512;
							
							// Only columns outside the pregenerated area get biome 4; columns
							// inside keep 0.
							if(ci < 0 || ci >= 1024){
								overworldChunks.get(i).biomes[i3] = 4; //Use stock biome code for all biomes outside generated area
							}
						}
						
						
					}
					
				}
			}
		}

	}

	/**
	 * Fills the registered End chunk chunkid. The built-in path makes a floating island from
	 * density noise weighted by a vertical and a horizontal factor, then carves the spawn area
	 * into chunk 0; the plugin paths mirror generateOverworldChunk, with biome 3 for columns
	 * outside a legacy world.
	 */
	private static void generateEndChunk(int chunkid){
		
		if(endGenerator == null){
			NoiseGenerator ng = new NoiseGenerator(seed);

			for (int i = 0; i < endChunks.size(); i++) {
				if (endChunks.get(i).chunkX == chunkid) {
					for (int i3 = 0; i3 < endChunks.get(i).blocks.length; i3++) {
						for (int i4 = 0; i4 < endChunks.get(i).blocks[0].length; i4++) {
							// density is noise at column / 96, row / 64, times 100, plus 50.
							double density = ng.noise((i3 + (double) chunkid * chunkWidth) / 96, i4 / 64.0) * 100;

							density += 50;

							// verticalFactor depends on v = chunkHeight - row: 0 when v is 80 or
							// more (rows 0 to 48), rising as (80 - v) / 40 while v is over 40,
							// then falling as v / 40 towards the bottom. Example: rows 68 and 108
							// both give 0.5, and row 88 gives the peak of 1.
							double verticalFactor = chunkHeight - i4;
							if(verticalFactor < 80){
								if(verticalFactor > 40){
									verticalFactor = (80 - verticalFactor)/40;
								}else{
									verticalFactor = verticalFactor/40;
								}
							}else{
								verticalFactor = 0;
							}

							// horizontalFactor is 1 at world column 0 and falls linearly to 0 at
							// columns ±120, so end stone only appears within columns -119 to 119.
							// Example: column 60 gives 0.5.
							double horizontalFactor = 0;
							if(i3 + chunkid * chunkWidth > -120){
								if(i3 + chunkid * chunkWidth < 120){
									if(i3 + chunkid * chunkWidth > 0){
										horizontalFactor = (120.0 - (i3 + chunkid * chunkWidth))/120.0;
									}else{
										horizontalFactor = (120.0 + (i3 + chunkid * chunkWidth))/120.0;
									}
								}
							}

							// A cell turns to end stone when the product exceeds 5. Example: at
							// column 60 and row 88 the factors multiply to 0.5, so density must
							// exceed 10.
							if(density * verticalFactor * horizontalFactor > 5){
								endChunks.get(i).blocks[i3][i4].type = Blocks.endStone;
							}

							try {
								// Every End column gets biome 3, one of the two values the mob
								// check in loadChunk excludes.
								endChunks.get(i).biomes[i3] = 3;

							} catch (Exception ignored) {
							}
						}
					}
				}
			}


			// Spawn area
			if(chunkid == 0){
				// Spawn area of chunk 0, written after the terrain so it replaces whatever the
				// density pass made there.
				for (int i = 0; i < endChunks.size(); i ++){
					if (endChunks.get(i).chunkX == chunkid){
						for (int i2 = 0; i2 < endChunks.get(i).blocks.length; i2 ++){
							for (int i3 = 0; i3 < endChunks.get(i).blocks[0].length; i3 ++){

								// Row 50 holds, from column 0 to 6: air, bedrock, three portal or
								// air cells, bedrock, air.
								endChunks.get(i).blocks[0][50].type = Blocks.air;
								endChunks.get(i).blocks[1][50].type = Blocks.bedrock;
								// Portal only once the boss is defeated
								if(!bossDefeated){
									endChunks.get(i).blocks[2][50].type = Blocks.air;
									endChunks.get(i).blocks[3][50].type = Blocks.air;
									endChunks.get(i).blocks[4][50].type = Blocks.air;
								}else{
									endChunks.get(i).blocks[2][50].type = Blocks.portal;
									endChunks.get(i).blocks[3][50].type = Blocks.portal;
									endChunks.get(i).blocks[4][50].type = Blocks.portal;
								}
								endChunks.get(i).blocks[5][50].type = Blocks.bedrock;
								endChunks.get(i).blocks[6][50].type = Blocks.air;

								// Columns 0 to 6 are cleared from row 49 up to row 0.
								for (int q = 0; q < 50; q++){
									endChunks.get(i).blocks[0][50 - q - 1].type = Blocks.air;
									endChunks.get(i).blocks[1][50 - q - 1].type = Blocks.air;
									endChunks.get(i).blocks[2][50 - q - 1].type = Blocks.air;
									endChunks.get(i).blocks[3][50 - q - 1].type = Blocks.air;
									endChunks.get(i).blocks[4][50 - q - 1].type = Blocks.air;
									endChunks.get(i).blocks[5][50 - q - 1].type = Blocks.air;
									endChunks.get(i).blocks[6][50 - q - 1].type = Blocks.air;
								}

								// Bedrock floor at row 51 under the portal cells.
								endChunks.get(i).blocks[2][51].type = Blocks.bedrock;
								endChunks.get(i).blocks[3][51].type = Blocks.bedrock;
								endChunks.get(i).blocks[4][51].type = Blocks.bedrock;

							}
						}
						break;
					}
				}
			}

		}else{
			
			// Custom generation
			for (int i = 0; i < endChunks.size(); i++) {
				if (endChunks.get(i).chunkX == chunkid) {
					
					if(!endGenerator.legacy){
						
						Block[][] blocks = new Block[chunkWidth][chunkHeight];
						
						for (int i3 = 0; i3 < chunkWidth; i3++) {
							for (int i4 = 0; i4 < chunkHeight; i4++) {
								blocks[i3][i4] = Block.AIR;
							}
						}
						
						// Rows are flipped as in the overworld plugin path.
						blocks = endGenerator.generator.generateChunk(blocks, seed, chunkid);
						
						for (int i3 = 0; i3 < chunkWidth; i3++) {
							for (int i4 = 0; i4 < chunkHeight; i4++) {
								endChunks.get(i).blocks[i3][chunkHeight - i4 - 1].type = Chunk2.blockToArray(blocks[i3][i4]);
							}
						}
						
					}else{
						// Unlike the overworld legacy path, columns outside the pregenerated area
						// are not filled and stay air.
						if(endBlocks != null){
							for (int i3 = 0; i3 < chunkWidth; i3++) {
								for (int i4 = 0; i4 < chunkHeight; i4++) {
									
									int ci = (i3 + (chunkid * chunkWidth))+512;
									
									if(ci >= 0 && ci < 1024){
										endChunks.get(i).blocks[i3][i4].type = endBlocks[ci][i4].type;
									}
									
								}
							}
						}
						
						for (int i3 = 0; i3 < chunkWidth; i3++) {
							int ci = (i3 + (chunkid * chunkWidth))+512;
							
							if(ci < 0 || ci >= 1024){
								endChunks.get(i).biomes[i3] = 3; //Use stock biome code for all biomes outside generated area
							}
						}
					}
					
				}
			}
			
		}

	}
	
	/**
	 * Finds the first registered generator whose name matches ignoring case and installs it for
	 * the overworld or the End. The plugin loader must have started and the generator's plugin
	 * must be listed and enabled; otherwise, or if preparation throws anything, that dimension
	 * goes back to the built-in generator.
	 */
	public static void setGenerator(String name, boolean end){
		boolean found = false;
		
		for (int i = 0; i < Component.pluginLoader.generators.size(); i++) {
			PluginEntry pe = Component.pluginLoader.generators.get(i);
			if(pe.name.equalsIgnoreCase(name)){
				found = true;
				
				try{
					if(Component.pluginLoader.started){
						//Check plugin enabled
						boolean pluginFound = false;
						for (int eq = 0; eq < Component.pluginLoader.plugins.size(); eq ++){
							PluginEntry2 pe2 = Component.pluginLoader.plugins.get(eq);
							// If the same plugin is listed more than once, any disabled entry
							// stops the setup.
							if(pe2.plugin == pe.plugin){
								pluginFound = true;
								if(pe2.enabled == false) throw new IllegalStateException("Plugin of generator is disabled");
							}
						}
						if(!pluginFound){
							throw new IllegalStateException("Plugin of generator was not found");
						}else{
							
							// The generator is installed before a legacy pregeneration, so a
							// failure there is undone in the catch below.
							if(end){
								endGenerator = pe;
							}else{
								overworldGenerator = pe;
							}
							
							if(pe.legacy){
								// Pregenerate the legacy world
								
								Component.logger.logWarning("Legacy custom generator \"" + name + "\" is used. Legacy generators are deprecated and may not work"
										+ " as intended with infinite worlds.");
								
								// Legacy generators fill one 1024-column world once, here, instead
								// of one chunk at a time.
								Block[][] blocks = new Block[1024][chunkHeight];
								
								for (int i3 = 0; i3 < 1024; i3++) {
									for (int i4 = 0; i4 < chunkHeight; i4++) {
										blocks[i3][i4] = Block.AIR;
									}
								}
								
								// generate gets the whole grid and the seed and returns the grid
								// that is copied below.
								blocks = pe.generator.generate(blocks, seed);
								
								if(end){
									
									endBlocks = new BlockState[1024][chunkHeight];
									
									for (int i2 = 0; i2 < 1024; i2++){
										for (int i3 = 0; i3 < chunkHeight; i3 ++){
											endBlocks[i2][i3] = new BlockState(new Rectangle(i2 * Blocks.size, i3 * Blocks.size, Blocks.size, Blocks.size), Blocks.air);
										}
									}
									
									for (int i2 = 0; i2 < 1024; i2++) {
										for (int i3 = 0; i3 < chunkHeight; i3++) {
											// Rows are flipped as for chunk generators: plugin row
											// 0 goes to the bottom row.
											endBlocks[i2][chunkHeight - i3 - 1].type = Chunk2.blockToArray(blocks[i2][i3]);
										}
									}
									
									endCustomGen = true;
									
								}else{
									
									overworldBlocks = new BlockState[1024][chunkHeight];
									
									for (int i2 = 0; i2 < 1024; i2++){
										for (int i3 = 0; i3 < chunkHeight; i3 ++){
											overworldBlocks[i2][i3] = new BlockState(new Rectangle(i2 * Blocks.size, i3 * Blocks.size, Blocks.size, Blocks.size), Blocks.air);
										}
									}
									
									for (int i2 = 0; i2 < 1024; i2++) {
										for (int i3 = 0; i3 < chunkHeight; i3++) {
											overworldBlocks[i2][chunkHeight - i3 - 1].type = Chunk2.blockToArray(blocks[i2][i3]);
										}
									}
									
									overworldCustomGen = true;
									
								}
								
							}
						}
					}else{
						throw new IllegalStateException("Plugin loader has not started");
					}
				}catch (Throwable e2){
					// Throwable is caught, so errors from plugin code also fall back to the
					// built-in generator.
					Component.logger.logError("Encountered an exception preparing custom generator, using default:");
					e2.printStackTrace();
					
					if(end){
						endGenerator = null;
						endBlocks = null;
						endCustomGen = false;
					}else{
						overworldGenerator = null;
						overworldBlocks = null;
						overworldCustomGen = false;
					}
				}
				break;
			}
		}
		
		// An unknown name leaves the current generator for that dimension in place.
		if(!found) Component.logger.logError("Generator \"" + name + "\" is not registered, using default generator");

	}

	/**
	 * chunkIndex is an index into overworldChunks, not a chunk number. part selects the part to
	 * build: 0 is the centre room and tunnels, -1 is the piece in the chunk left of the centre,
	 * and 1 is the piece in the chunk right of it. Any exception abandons the rest of the
	 * structure.
	 */
	private static void buildStructure(int baseHeight, int part, int chunkIndex){
		// Cells are overwritten regardless of their type, so structures cut through terrain, water
		// and caves, and later assignments in the loop body win over earlier ones for the same
		// cell.
		try{

			// Uses rows baseRow..baseRow+29. With baseHeight 0..19 that reaches row 118 at most. Cells
			// outside the chunk's rows are skipped.
			int baseRow = baseHeight+70;

			for (int i2 = 0; i2 < chunkWidth; i2++){
				for (int i3 = 0; i3 < 30; i3++){
					if(part == 0){
						if(baseRow+i3 >= 0 && baseRow+i3 < chunkHeight){
							// Centre room: an end stone frame over columns 3..12 and rows
							// baseRow+23..baseRow+29, hollow inside, with pillars, torches and an opening at
							// columns 7..8.
							if(i3 >= 30-7 && i3 <= 30-1 && i2 >= 3 && i2 <= 12){
								if(i3 == 29 || i2 == 12 || i3 == 23 || i2 == 3){
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.endStone;
								}else{
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
								}

								if(i3 == 23 && (i2 == 7 || i2 == 8)){
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
								}

								if(i3 == 28){
									if(i2 == 6 || i2 == 9){
										overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.pillar;
									}

									if(i2 == 7 || i2 == 8){
										overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
									}
								}

								if(i3 == 27 && (i2 == 6 || i2 == 9)){
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.torch;
								}
							}

							// Dirt-walled shaft: columns 7 and 8 are open from row baseRow+9 to
							// baseRow+22 with walls in columns 6 and 9, and it meets the room
							// through the gap in the room's top wall at columns 7 and 8.
							if(i3 >= 18 && i3 <= 18+4 && i2 == 6){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i3 >= 8 && i3 <= 15 && i2 == 6){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i3 >= 11 && i3 <= 18+4 && i2 == 9){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 9 && i2 <= 15 && i3 == 11){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							// A passage on rows baseRow+9 and baseRow+10 leaves the shaft to the
							// right up to column 15, walled by dirt on rows 8 and 11; it reaches
							// the part 1 piece in the next chunk.
							if(i2 >= 6 && i2 <= 15 && i3 == 8){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 7 && i2 <= 15 && i3 == 9){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							if(i2 >= 7 && i2 <= 15 && i3 == 10){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							if(i3 >= 9 && i3 <= 18+4 && i2 == 7){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							if(i3 >= 9 && i3 <= 18+4 && i2 == 8){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							// A tunnel at rows baseRow+15..baseRow+18 runs across columns 0..6. It meets the
							// -1 piece, which ends at column 15 on the same rows.
							if(i2 >= 0 && i2 <= 6 && i3 == 18){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 0 && i2 <= 6 && i3 == 18-3){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 0 && i2 <= 6 && i3 == 18-1){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							if(i2 >= 0 && i2 <= 6 && i3 == 18-2){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}
						}
					}else if(part == -1){
						if(baseRow+i3 >= 0 && baseRow+i3 < chunkHeight){
							// Left piece: an end stone frame over columns 5..14 and rows
							// baseRow+13..baseRow+20, open at column 14 on rows baseRow+16..baseRow+17 towards the
							// tunnel.
							if(i3 >= 30-17 && i3 <= 30-10 && i2 >= 5 && i2 <= 14){
								if(i3 == 20 || i2 == 14 || i3 == 13 || i2 == 5){
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.endStone;
								}else{
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
								}

								if(i2 == 14 && (i3 == 17 || i3 == 16)){
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
								}
							}

							if(i2 >= 15 && i2 <= 15 && i3 == 18){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 15 && i2 <= 15 && i3 == 15){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 15 && i2 <= 15 && i3 == 17){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							if(i2 >= 15 && i2 <= 15 && i3 == 16){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							// A single boulder block inside the left room at column 6, one row
							// above its bottom wall.
							if(i2 == 6 && i3 == 19){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.boulder;
							}
						}
					}else if(part == 1){
						// Right piece: a frame over columns 4..13 and rows baseRow+6..baseRow+13, open at
						// column 4 on rows baseRow+9..baseRow+10. Columns 0..3 on rows baseRow+8..baseRow+11 join it
						// to the centre's passage on rows 8..11, which reaches column 15.
						if(baseRow+i3 >= 0 && baseRow+i3 < chunkHeight){
							if(i3 >= 30-24 && i3 <= 30-17 && i2 >= 4 && i2 <= 13){
								if(i3 == 13 || i2 == 13 || i3 == 6 || i2 == 4){
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.endStone;
								}else{
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
								}

								if(i2 == 4 && (i3 == 10 || i3 == 9)){
									overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
								}
							}

							// Rows baseRow+8 and baseRow+11 are dirt walls and rows 9 and 10 are
							// open, carrying the centre passage through this chunk's columns 0 to
							// 3.
							if(i2 >= 0 && i2 <= 3 && i3 == 11){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 0 && i2 <= 3 && i3 == 8){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.dirt;
							}

							if(i2 >= 0 && i2 <= 3 && i3 == 10){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}

							if(i2 >= 0 && i2 <= 3 && i3 == 9){
								overworldChunks.get(chunkIndex).blocks[i2][i3+baseRow].type = Blocks.air;
							}
						}
					}
				}
			}
		}catch (Exception e62){
		}

	}

	/**
	 * x and y are pixel positions. The entity is added to Component.monsters and raises the spawn
	 * event; entities restored from files use dispatchEntityLoad instead.
	 */
	public static void spawnEntity(double x, double y, int w, int h, int[] type, int id, boolean endDim){
		Component.monsters.add(new Region(x, y, w, h, type, id, endDim));
		
		ServerEventDispatcher.dispatchEntitySpawn(id);

	}

	/**
	 * Returns the player whose dimension flag equals endDim and whose x is closest to the
	 * given x. The first such player wins ties, and null is returned when no player matches.
	 */
	public static PlayerState nearestSpawner(int x, boolean endDim){
		PlayerState nearest = null;
		int nearestDistance = Integer.MAX_VALUE;
		
		for (int i = 0; i < Component.players.size(); i ++){
			PlayerState player = Component.players.get(i);
			if(player.dimension == endDim){
				// Strict less-than keeps the first of equally near players.
				if(Math.abs(player.x - x) < nearestDistance){
					nearestDistance = Math.abs(player.x - x);
					nearest = player;
				}
			}
		}
		
		return nearest;
	}

	/**
	 * Three passes, each with its own throttle: water every 200 ms, lava every 2000 ms and cooling
	 * every 50 ms. A pass scans every loaded chunk of both dimensions, collects placements as
	 * {dimension, world column, row}, and then reports each one; this method reads the chunk
	 * arrays but never writes them.
	 */
	public static void tickBlockUpdates() {

		// Water flow

		try{
			ArrayList<int[]> waterPlacements = new ArrayList<>();
			
			double time = System.currentTimeMillis();
			
			// When the interval has not passed, the list stays empty and the loop after it does
			// nothing.
			if(time - lastWaterFlowTime > 200){
				lastWaterFlowTime = System.currentTimeMillis();

				for (int i = 0; i < overworldChunks.size(); i++) {
					Chunk2 c2 = overworldChunks.get(i);
					
					for (int i2 = 0; i2 < c2.blocks.length; i2++) {
						for (int i3 = 0; i3 < c2.blocks[0].length; i3++) {
							// Water spreads into air below, right and left, never up.
							if (c2.blocks[i2][i3].type == Blocks.water) {
								// Down
								try{
									if(i3 + 1 < chunkHeight){
										if (c2.blocks[i2][i3 + 1].type == Blocks.air) {
											// The world column is the local column plus chunkX *
											// chunkWidth. Example: chunk -2, column 15 gives -17.
											waterPlacements.add(new int[]{0, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 + 1});
										}
									}
								}catch (Exception ignored){}
								// Right
								try{
									
									// At a chunk edge the neighbour is looked up in the list; if
									// it is not loaded, nothing is added for that side.
									if(i2 >= WorldManager.chunkWidth-1){
										for (int i4 = 0; i4 < overworldChunks.size(); i4++) {
											Chunk2 c3 = overworldChunks.get(i4);
											if (c3.chunkX == c2.chunkX + 1) {
												if (c3.blocks[0][i3].type == Blocks.air) {
													// Place water
													waterPlacements.add(new int[]{0, 0 + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if (c2.blocks[i2 + 1][i3].type == Blocks.air) {
											waterPlacements.add(new int[]{0, i2 + 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
									
								}catch (Exception ignored){}
								// Left
								try{
									if(i2 <= 0){
										for (int i4 = 0; i4 < overworldChunks.size(); i4++) {
											Chunk2 c3 = overworldChunks.get(i4);
											if (c3.chunkX == c2.chunkX - 1) {
												if (c3.blocks[WorldManager.chunkWidth - 1][i3].type == Blocks.air) {
													// Place water
													waterPlacements.add(new int[]{0, (WorldManager.chunkWidth - 1) + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if(c2.blocks[i2 - 1][i3].type == Blocks.air){
											waterPlacements.add(new int[]{0, i2 - 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
								}catch (Exception ignored){}
							}
						}
					}
				}
				
				for (int i = 0; i < endChunks.size(); i++) {
					Chunk2 c2 = endChunks.get(i);
					
					for (int i2 = 0; i2 < c2.blocks.length; i2++) {
						for (int i3 = 0; i3 < c2.blocks[0].length; i3++) {
							if (c2.blocks[i2][i3].type == Blocks.water) {
								// Down
								try{
									if(i3 + 1 < chunkHeight){
										if (c2.blocks[i2][i3 + 1].type == Blocks.air) {
											waterPlacements.add(new int[]{1, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 + 1});
										}
									}
								}catch (Exception ignored){}
								// Right
								try{
									
									if(i2 >= WorldManager.chunkWidth-1){
										for (int i4 = 0; i4 < endChunks.size(); i4++) {
											Chunk2 c3 = endChunks.get(i4);
											if (c3.chunkX == c2.chunkX + 1) {
												if (c3.blocks[0][i3].type == Blocks.air) {
													// Place water
													waterPlacements.add(new int[]{1, 0 + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if (c2.blocks[i2 + 1][i3].type == Blocks.air) {
											waterPlacements.add(new int[]{1, i2 + 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
									
								}catch (Exception ignored){}
								// Left
								try{
									if(i2 <= 0){
										for (int i4 = 0; i4 < endChunks.size(); i4++) {
											Chunk2 c3 = endChunks.get(i4);
											if (c3.chunkX == c2.chunkX - 1) {
												if (c3.blocks[WorldManager.chunkWidth - 1][i3].type == Blocks.air) {
													// Place water
													waterPlacements.add(new int[]{1, (WorldManager.chunkWidth - 1) + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if(c2.blocks[i2 - 1][i3].type == Blocks.air){
											waterPlacements.add(new int[]{1, i2 - 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
								}catch (Exception ignored){}
							}
						}
					}
				}
				
			}
			
			for (int i = 0; i < waterPlacements.size(); i++){
				
				int[] b = waterPlacements.get(i);
				
				if (b[0] == 0){
					// Overworld
					boolean cancelled = ServerEventDispatcher.dispatchFluidFlow(b[1], chunkHeight - 1 - b[2], false, Chunk2.arrayToBlock(Blocks.water));
					// The event gets the row flipped to an upward y, chunkHeight - 1 - row, while
					// the broadcast keeps the row from the top; the placement is broadcast only if
					// no listener cancelled it. Example: row 120 is reported to listeners as y 7.
					if (!cancelled) {
						Component.broadcast("!~~Block~~! " + b[1] + ", " + b[2] + ", " + false + ": " + Blocks.getName(Blocks.water));
					}
				}else if (b[0] == 1) {
					boolean cancelled = ServerEventDispatcher.dispatchFluidFlow(b[1], chunkHeight - 1 - b[2], true, Chunk2.arrayToBlock(Blocks.water));
					if (!cancelled) {
						Component.broadcast("!~~Block~~! " + b[1] + ", " + b[2] + ", " + true + ": " + Blocks.getName(Blocks.water));
					}
				}
				
			}
			
		}catch (Exception ignored){}

		// Lava flow

		try{
			ArrayList<int[]> lavaPlacements = new ArrayList<>();
			
			double time = System.currentTimeMillis();
			
			// Lava spreads the same way as water, down, right and left into air, but at most once
			// every two seconds.
			if(time - lastLavaFlowTime > 2000){
				lastLavaFlowTime = System.currentTimeMillis();

				for (int i = 0; i < overworldChunks.size(); i++) {
					Chunk2 c2 = overworldChunks.get(i);
					
					for (int i2 = 0; i2 < c2.blocks.length; i2++) {
						for (int i3 = 0; i3 < c2.blocks[0].length; i3++) {
							if (c2.blocks[i2][i3].type == Blocks.lava) {
								// Down
								try{
									if(i3 + 1 < chunkHeight){
										if (c2.blocks[i2][i3 + 1].type == Blocks.air) {
											lavaPlacements.add(new int[]{0, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 + 1});
										}
									}
								}catch (Exception ignored){}
								// Right
								try{
									
									if(i2 >= WorldManager.chunkWidth-1){
										for (int i4 = 0; i4 < overworldChunks.size(); i4++) {
											Chunk2 c3 = overworldChunks.get(i4);
											if (c3.chunkX == c2.chunkX + 1) {
												if (c3.blocks[0][i3].type == Blocks.air) {
													lavaPlacements.add(new int[]{0, 0 + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if (c2.blocks[i2 + 1][i3].type == Blocks.air) {
											lavaPlacements.add(new int[]{0, i2 + 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
									
								}catch (Exception ignored){}
								// Left
								try{
									if(i2 <= 0){
										for (int i4 = 0; i4 < overworldChunks.size(); i4++) {
											Chunk2 c3 = overworldChunks.get(i4);
											if (c3.chunkX == c2.chunkX - 1) {
												if (c3.blocks[WorldManager.chunkWidth - 1][i3].type == Blocks.air) {
													lavaPlacements.add(new int[]{0, (WorldManager.chunkWidth - 1) + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if(c2.blocks[i2 - 1][i3].type == Blocks.air){
											lavaPlacements.add(new int[]{0, i2 - 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
								}catch (Exception ignored){}
							}
						}
					}
				}

				for (int i = 0; i < endChunks.size(); i++) {
					Chunk2 c2 = endChunks.get(i);
					
					for (int i2 = 0; i2 < c2.blocks.length; i2++) {
						for (int i3 = 0; i3 < c2.blocks[0].length; i3++) {
							if (c2.blocks[i2][i3].type == Blocks.lava) {
								// Down
								try{
									if(i3 + 1 < chunkHeight){
										if (c2.blocks[i2][i3 + 1].type == Blocks.air) {
											lavaPlacements.add(new int[]{1, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 + 1});
										}
									}
								}catch (Exception ignored){}
								// Right
								try{
									
									if(i2 >= WorldManager.chunkWidth-1){
										for (int i4 = 0; i4 < endChunks.size(); i4++) {
											Chunk2 c3 = endChunks.get(i4);
											if (c3.chunkX == c2.chunkX + 1) {
												if (c3.blocks[0][i3].type == Blocks.air) {
													lavaPlacements.add(new int[]{1, 0 + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if (c2.blocks[i2 + 1][i3].type == Blocks.air) {
											lavaPlacements.add(new int[]{1, i2 + 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
									
								}catch (Exception ignored){}
								// Left
								try{
									if(i2 <= 0){
										for (int i4 = 0; i4 < endChunks.size(); i4++) {
											Chunk2 c3 = endChunks.get(i4);
											if (c3.chunkX == c2.chunkX - 1) {
												if (c3.blocks[WorldManager.chunkWidth - 1][i3].type == Blocks.air) {
													lavaPlacements.add(new int[]{1, (WorldManager.chunkWidth - 1) + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if(c2.blocks[i2 - 1][i3].type == Blocks.air){
											lavaPlacements.add(new int[]{1, i2 - 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
								}catch (Exception ignored){}
							}
						}
					}
				}

			}
			
			for (int i = 0; i < lavaPlacements.size(); i++){
				
				int[] b = lavaPlacements.get(i);
				
				if (b[0] == 0){
					// Overworld
					boolean cancelled = ServerEventDispatcher.dispatchFluidFlow(b[1], chunkHeight - 1 - b[2], false, Chunk2.arrayToBlock(Blocks.lava));
					if (!cancelled) {
						Component.broadcast("!~~Block~~! " + b[1] + ", " + b[2] + ", " + false + ": " + Blocks.getName(Blocks.lava));
					}
				}else if (b[0] == 1) {
					boolean cancelled = ServerEventDispatcher.dispatchFluidFlow(b[1], chunkHeight - 1 - b[2], true, Chunk2.arrayToBlock(Blocks.lava));
					if (!cancelled) {
						Component.broadcast("!~~Block~~! " + b[1] + ", " + b[2] + ", " + true + ": " + Blocks.getName(Blocks.lava));
					}
				}
				
			}
			
		}catch (Exception ignored){}
		
		// Lava touching water turns into stone
		
		try{
			
			ArrayList<int[]> stonePlacements = new ArrayList<>();
			
			double time = System.currentTimeMillis();
			
			// Each water cell turns neighbouring lava above, below, right or left into stone.
			// Example: water at row 60 over lava at row 61 adds {0, column, 61}.
			if(time - lastLavaCoolTime > 50){
				lastLavaCoolTime = System.currentTimeMillis();

				for (int i = 0; i < overworldChunks.size(); i++) {
					Chunk2 c2 = overworldChunks.get(i);
					
					for (int i2 = 0; i2 < c2.blocks.length; i2++) {
						for (int i3 = 0; i3 < c2.blocks[0].length; i3++) {
							if (c2.blocks[i2][i3].type == Blocks.water) {
								// Down
								try{
									if(i3 + 1 < chunkHeight){
										if (c2.blocks[i2][i3 + 1].type == Blocks.lava) {
											stonePlacements.add(new int[]{0, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 + 1});
										}
									}
								}catch (Exception ignored){}
								
								// Up
								try{
									if(i3 - 1 >= 0){
										if (c2.blocks[i2][i3 - 1].type == Blocks.lava) {
											stonePlacements.add(new int[]{0, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 - 1});
										}
									}
								}catch (Exception ignored){}
								
								// Right
								try{
									
									if(i2 >= WorldManager.chunkWidth-1){
										for (int i4 = 0; i4 < overworldChunks.size(); i4++) {
											Chunk2 c3 = overworldChunks.get(i4);
											if (c3.chunkX == c2.chunkX + 1) {
												if (c3.blocks[0][i3].type == Blocks.lava) {
													stonePlacements.add(new int[]{0, 0 + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if (c2.blocks[i2 + 1][i3].type == Blocks.lava) {
											stonePlacements.add(new int[]{0, i2 + 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
									
								}catch (Exception ignored){}
								// Left
								try{
									if(i2 <= 0){
										for (int i4 = 0; i4 < overworldChunks.size(); i4++) {
											Chunk2 c3 = overworldChunks.get(i4);
											if (c3.chunkX == c2.chunkX - 1) {
												if (c3.blocks[WorldManager.chunkWidth - 1][i3].type == Blocks.lava) {
													stonePlacements.add(new int[]{0, (WorldManager.chunkWidth - 1) + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if(c2.blocks[i2 - 1][i3].type == Blocks.lava){
											stonePlacements.add(new int[]{0, i2 - 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
								}catch (Exception ignored){}
							}
						}
					}
				}

				for (int i = 0; i < endChunks.size(); i++) {
					Chunk2 c2 = endChunks.get(i);
					
					for (int i2 = 0; i2 < c2.blocks.length; i2++) {
						for (int i3 = 0; i3 < c2.blocks[0].length; i3++) {
							if (c2.blocks[i2][i3].type == Blocks.water) {
								// Down
								try{
									if(i3 + 1 < chunkHeight){
										if (c2.blocks[i2][i3 + 1].type == Blocks.lava) {
											stonePlacements.add(new int[]{1, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 + 1});
										}
									}
								}catch (Exception ignored){}
								
								// Up
								try{
									if(i3 - 1 >= 0){
										if (c2.blocks[i2][i3 - 1].type == Blocks.lava) {
											stonePlacements.add(new int[]{1, i2 + (c2.chunkX * WorldManager.chunkWidth), i3 - 1});
										}
									}
								}catch (Exception ignored){}
								
								// Right
								try{
									
									if(i2 >= WorldManager.chunkWidth-1){
										for (int i4 = 0; i4 < endChunks.size(); i4++) {
											Chunk2 c3 = endChunks.get(i4);
											if (c3.chunkX == c2.chunkX + 1) {
												if (c3.blocks[0][i3].type == Blocks.lava) {
													stonePlacements.add(new int[]{1, 0 + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if (c2.blocks[i2 + 1][i3].type == Blocks.lava) {
											stonePlacements.add(new int[]{1, i2 + 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
									
								}catch (Exception ignored){}
								// Left
								try{
									if(i2 <= 0){
										for (int i4 = 0; i4 < endChunks.size(); i4++) {
											Chunk2 c3 = endChunks.get(i4);
											if (c3.chunkX == c2.chunkX - 1) {
												if (c3.blocks[chunkWidth - 1][i3].type == Blocks.lava) {
													stonePlacements.add(new int[]{1, (WorldManager.chunkWidth - 1) + (c3.chunkX * WorldManager.chunkWidth), i3});
												}
											}
										}
										
									}else{
										
										if(c2.blocks[i2 - 1][i3].type == Blocks.lava){
											stonePlacements.add(new int[]{1, i2 - 1 + (c2.chunkX * WorldManager.chunkWidth), i3});
										}
										
									}
								}catch (Exception ignored){}
							}
						}
					}
				}

			}
			
			// Stone placements go through the same fluid-flow event with a stone block and are
			// then broadcast as stone.
			for (int i = 0; i < stonePlacements.size(); i++){
				
				int[] b = stonePlacements.get(i);
				
				if (b[0] == 0){
					// Overworld
					boolean cancelled = ServerEventDispatcher.dispatchFluidFlow(b[1], chunkHeight - 1 - b[2], false, Chunk2.arrayToBlock(Blocks.stone));
					if (!cancelled) {
						Component.broadcast("!~~Block~~! " + b[1] + ", " + b[2] + ", " + false + ": " + Blocks.getName(Blocks.stone));
					}
				}else if (b[0] == 1) {
					boolean cancelled = ServerEventDispatcher.dispatchFluidFlow(b[1], chunkHeight - 1 - b[2], true, Chunk2.arrayToBlock(Blocks.stone));
					if (!cancelled) {
						Component.broadcast("!~~Block~~! " + b[1] + ", " + b[2] + ", " + true + ": " + Blocks.getName(Blocks.stone));
					}
				}
				
			}
			
		}catch (Exception ignored){
		}

	}

	/**
	 * xp and yp are pixel positions. Returns true for a solid block, a block past the ±50,000,000
	 * column edge or a position in an unloaded chunk; as side effects, a lava cell sets
	 * player.touchedLava and a portal cell sets player.enteredPortal unless the portal event is
	 * cancelled.
	 */
	public static boolean isColliding(int xp, int yp, boolean endDim, PlayerState player) {
		boolean chunkFound = false;

		// Math.floor on the double quotient makes negative pixels round down, so pixel -1 is block
		// -1.
		int blockX = (int) Math.floor((double)xp / Blocks.size);
		int blockY = (int) Math.floor((double)yp / Blocks.size);

		if(!endDim){
			for (int d = 0; d < overworldChunks.size(); d ++){
				Chunk2 c = overworldChunks.get(d);

				// Shifting non-positive columns by chunkWidth - 1 before the integer division
				// turns its truncation into floor division. Example: blockX -1 gives -16 / 16 =
				// -1, -16 gives -31 / 16 = -1, -17 gives -32 / 16 = -2, and 0 gives -15 / 16 = 0.
				int flooredX = blockX;
				if(blockX <= 0){
					flooredX = blockX - (chunkWidth-1);
				}

				if(Math.floor(flooredX/chunkWidth) == c.chunkX){
					chunkFound = true;
					int localX = blockX % chunkWidth;
					// Normalises the remainder to 0..chunkWidth - 1; blockX -1 gives -1 and then
					// 15.
					localX = (localX + chunkWidth) % chunkWidth;

					if(blockX >= 50000000 || blockX < -50000000){
						return true;
					}else{
						
						// A row above the top or below the bottom of a loaded chunk skips these
						// checks and ends in return false, so it does not collide.
						if(localX >= 0 && blockY >= 0 && localX < chunkWidth && blockY < chunkHeight){
							// Passable blocks are air, water, lava, ladder, torch, portal, sign,
							// both door halves and both flowers; any other type collides.
							if(c.blocks[localX][blockY].type != Blocks.air &&
									c.blocks[localX][blockY].type != Blocks.water &&
									c.blocks[localX][blockY].type != Blocks.lava &&
									c.blocks[localX][blockY].type != Blocks.ladder &&
									c.blocks[localX][blockY].type != Blocks.torch &&
									c.blocks[localX][blockY].type != Blocks.portal &&
									c.blocks[localX][blockY].type != Blocks.sign &&
									c.blocks[localX][blockY].type != Blocks.DOOR_TOP &&
									c.blocks[localX][blockY].type != Blocks.DOOR_BOTTOM &&
									c.blocks[localX][blockY].type != Blocks.RED_FLOWER &&
									c.blocks[localX][blockY].type != Blocks.flower
									){
								return true;
							}else{

								if(localX >= 0 && blockY >= 0 && localX < chunkWidth && blockY < chunkHeight){
									if(c.blocks[localX][blockY].type == Blocks.lava){
										player.touchedLava = true;
									}
								}

								if(localX >= 0 && blockY >= 0 && localX < chunkWidth && blockY < chunkHeight){
									if(c.blocks[localX][blockY].type == Blocks.portal){
										// The row is flipped to an upward y. dispatchPortalEntry
										// returns true when a listener cancelled the entry, so
										// player.enteredPortal marks an entry that went through, and the
										// tick takes the player to the other dimension.
										boolean cancelled = ServerEventDispatcher.dispatchPortalEntry(player.username, blockX, chunkHeight - 1 - blockY, endDim);
										if(!cancelled){
											player.enteredPortal = true;
										}
									}
								}

							}
						}

						// Chunk numbers are unique in the list, so the search stops at the first
						// match.
						break;
					}

				}
			}
		}else{
			for (int d = 0; d < endChunks.size(); d ++){
				Chunk2 c = endChunks.get(d);

				int flooredX = blockX;
				if(blockX <= 0){
					flooredX = blockX - (chunkWidth-1);
				}

				if(Math.floor(flooredX/chunkWidth) == c.chunkX){
					chunkFound = true;
					int localX = blockX % chunkWidth;
					localX = (localX + chunkWidth) % chunkWidth;

					if(blockX >= 50000000 || blockX < -50000000){
						return true;
					}else{

						if(localX >= 0 && blockY >= 0 && localX < chunkWidth && blockY < chunkHeight){
							if(c.blocks[localX][blockY].type != Blocks.air &&
									c.blocks[localX][blockY].type != Blocks.water &&
									c.blocks[localX][blockY].type != Blocks.lava &&
									c.blocks[localX][blockY].type != Blocks.ladder &&
									c.blocks[localX][blockY].type != Blocks.torch &&
									c.blocks[localX][blockY].type != Blocks.portal &&
									c.blocks[localX][blockY].type != Blocks.sign &&
									c.blocks[localX][blockY].type != Blocks.DOOR_TOP &&
									c.blocks[localX][blockY].type != Blocks.DOOR_BOTTOM &&
									c.blocks[localX][blockY].type != Blocks.RED_FLOWER &&
									c.blocks[localX][blockY].type != Blocks.flower
									){
								return true;
							}else{

								if(localX >= 0 && blockY >= 0 && localX < chunkWidth && blockY < chunkHeight){
									if(c.blocks[localX][blockY].type == Blocks.lava){
										player.touchedLava = true;
									}
								}

								if(localX >= 0 && blockY >= 0 && localX < chunkWidth && blockY < chunkHeight){
									if(c.blocks[localX][blockY].type == Blocks.portal){
										boolean cancelled = ServerEventDispatcher.dispatchPortalEntry(player.username, blockX, chunkHeight - 1 - blockY, endDim);
										if(!cancelled){
											player.enteredPortal = true;
										}
									}
								}

							}
						}

						break;
					}

				}
			}
		}

		if(!chunkFound){
			// Unloaded block
			return true;
		}

		// Reached only for a loaded chunk whose cell is passable or whose row is out of range.
		return false;
	}

}
