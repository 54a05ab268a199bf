/*
 * Receives UDP datagrams on the shared Component socket in a loop while Component.running holds,
 * decodes each as text and routes it by its header to Component.handleRequest or handleEvent with
 * a numeric request code, the payload and the sender's address and port. Two framings exist:
 * "!!^^name^^!!payload" passes a name and a payload under code 0, while "!~~Name~~! payload"
 * commands are checked against a pattern for each command before dispatch. Query and Ping are
 * answered here directly. The buffer and packet are static Component fields that this loop
 * replaces on every iteration.
 */
package com.ralvotia.cube2d.server;

import java.net.DatagramPacket;
import java.net.InetAddress;

/** Thread that Listens for Clients */
public final class ClientListener extends Thread {

	/**
	 * True only when the trimmed text parses as an int. The command patterns accept strings such
	 * as "--" or "5-3" and digit runs beyond the int range, and this second check turns those
	 * away.
	 */
	private static boolean isValid(String s) {
		if (s == null) {
			return false;
		}
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public ClientListener() {
		super("Client Listener Thread");
	}

	@Override
	public final void run() {
		try {
			while (Component.running) {
				try {
					// A fresh zeroed 256-byte buffer for each datagram, so no bytes of an earlier,
					// longer datagram remain. Datagrams longer than 256 bytes are cut to fit.
					Component.buffer = new byte[256];
					Component.packet = new DatagramPacket(Component.buffer, Component.buffer.length);
					// A timeout of zero makes receive wait without limit, so a cleared running
					// flag is only seen after the next datagram arrives.
					Component.socket.setSoTimeout(0);
					Component.socket.receive(Component.packet);
					// Counted before any parsing, so malformed datagrams are included in the
					// count.
					Component.packetCount++;
					// Decodes all 256 bytes with the platform charset, so the zero padding after
					// the datagram stays in s; each branch below strips it with replaceAll("\0.*",
					// "").
					String s = new String(Component.packet.getData());

					if (s.startsWith("!!^^") && s.contains("^^!!")) {
						int markerIndex = s.indexOf("^^!!");
						// Guards the overlapping case "!!^^!!...", where the end marker is found
						// at index 2 and substring(4, 2) would throw.
						if (markerIndex - 4 >= 0) {
							Component.handleRequest(0, s.substring(4, s.indexOf("^^!!")),
									s.substring(s.indexOf("^^!!") + 4).replaceAll("\0.*", ""),
									Component.packet.getAddress().getHostAddress(), Component.packet.getPort());
						}
					} else {
						try {
							// Each command below first checks the length so that substring cannot
							// throw on short packets, then a pattern, then isValid on each number,
							// and only then dispatches the text after the header and its single
							// space.
							if (s.startsWith("!~~") && s.contains("~~!")) {
								if (s.startsWith("!~~Setblock~~!")) { // !~~Setblock~~! 23, 4: 1
									// The 14-character header plus a space puts the payload at
									// index 15. For example, "!~~Setblock~~! 23, 4: 1" yields "23,
									// 4: 1", then t "23, 4", p {"23", "4"} and value "1"; all are
									// valid, so code 1 receives "23, 4: 1".
									if (s.replaceAll("\0.*", "").length() >= 15
											&& s.replaceAll("\0.*", "").substring(15)
													.matches("[0-9-]+, [0-9-]+: [0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(15).replaceAll("\\:.*", "");
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])
												&& isValid(s.replaceAll("\0.*", "").substring(15).split(": ")[1])) {
											Component.handleRequest(1, s.replaceAll("\0.*", "").substring(15),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~Breakblock~~!")) { // !~~Breakblock~~! 12, 340: 1
									// Same shape as Setblock with a 16-character header, so the
									// payload starts at 17 and goes to code 2.
									if (s.replaceAll("\0.*", "").length() >= 17
											&& s.replaceAll("\0.*", "").substring(17)
													.matches("[0-9-]+, [0-9-]+: [0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(17).replaceAll("\\:.*", "");
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])
												&& isValid(s.replaceAll("\0.*", "").substring(17).split(": ")[1])) {
											Component.handleRequest(2, s.replaceAll("\0.*", "").substring(17),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~Turnblock~~!")) { // !~~Turnblock~~! 12, 30: 60
									// A 15-character header puts the payload at 16, and it goes to
									// code 3.
									if (s.replaceAll("\0.*", "").length() >= 16
											&& s.replaceAll("\0.*", "").substring(16)
													.matches("[0-9-]+, [0-9-]+: [0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(16).replaceAll("\\:.*", "");
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])
												&& isValid(s.replaceAll("\0.*", "").substring(16).split(": ")[1])) {
											Component.handleRequest(3, s.replaceAll("\0.*", "").substring(16),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~SignEdit~~!")) { // !~~SignEdit~~! 23, 234: This is the sign text
									// The text after ": " may hold letters, digits, spaces and a
									// few marks but no colon, so cutting t at the first colon
									// leaves only the coordinates. Only those coordinates go
									// through isValid before code 4.
									if (s.replaceAll("\0.*", "").length() >= 15
											&& s.replaceAll("\0.*", "").substring(15)
													.matches("[0-9-]+, [0-9-]+: [a-zA-Z0-9_.\\-\\+\\=' /]+")) {
										String t = s.replaceAll("\0.*", "").substring(15).replaceAll("\\:.*", "");
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])) {
											Component.handleRequest(4, s.replaceAll("\0.*", "").substring(15),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~GetSign~~!")) { // !~~GetSign~~! 23, 1234
									// Two coordinates with no value part: a 13-character header,
									// the payload at 14, code 5.
									if (s.replaceAll("\0.*", "").length() >= 14
											&& s.replaceAll("\0.*", "").substring(14).matches("[0-9-]+, [0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(14);
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])) {
											Component.handleRequest(5, s.replaceAll("\0.*", "").substring(14),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~Explosion~~!")) { // !~~Explosion~~! 23, 234
									// Explosion and CActivate both have 15-character headers, so
									// both read from 16 and differ only in their codes, 6 and 7.
									if (s.replaceAll("\0.*", "").length() >= 16
											&& s.replaceAll("\0.*", "").substring(16).matches("[0-9-]+, [0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(16).replaceAll("\\:.*", "");
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])) {
											Component.handleRequest(6, s.replaceAll("\0.*", "").substring(16),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~CActivate~~!")) { // !~~CActivate~~! 144, 1455
									if (s.replaceAll("\0.*", "").length() >= 16
											&& s.replaceAll("\0.*", "").substring(16).matches("[0-9-]+, [0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(16).replaceAll("\\:.*", "");
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])) {
											Component.handleRequest(7, s.replaceAll("\0.*", "").substring(16),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~Attack~~!")) { // !~~Attack~~! 12, 26
									// A 12-character header puts the payload at 13, and it goes to
									// code 8.
									if (s.replaceAll("\0.*", "").length() >= 13
											&& s.replaceAll("\0.*", "").substring(13).matches("[0-9-]+, [0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(13);
										String[] p = t.split(", ");
										if (isValid(p[0]) && isValid(p[1])) {
											Component.handleRequest(8, s.replaceAll("\0.*", "").substring(13),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~Query~~!")) {
									try {
										// The queried name starts at 12. A packet that is exactly
										// "!~~Query~~!" makes substring throw, and the catch then
										// answers with the player count, as a name match would.
										String t = s.replaceAll("\0.*", "").substring(12);
										if (t.equalsIgnoreCase(Component.serverName)) { // Queried for this game server
											Component.lastQueryTime = System.currentTimeMillis();
											// A match replies "Online | players/max", for example
											// "Online | 3/20". Any other name gets "On " followed
											// by this server's name.
											Component.sendPacket("!~~QueryResult~~! Online | " + Component.players.size() + "/"
													+ Component.maxPlayers,
													InetAddress.getByName(Component.packet.getAddress().getHostName()),
													Component.packet.getPort());
										} else { // Queried for another server
											Component.lastQueryTime = System.currentTimeMillis();
											Component.sendPacket("!~~QueryResult~~! On " + Component.serverName,
													InetAddress.getByName(Component.packet.getAddress().getHostName()),
													Component.packet.getPort());
										}
									} catch (Exception e) {
										Component.lastQueryTime = System.currentTimeMillis();
										Component.sendPacket("!~~QueryResult~~! Online | " + Component.players.size() + "/"
												+ Component.maxPlayers,
												InetAddress.getByName(Component.packet.getAddress().getHostName()),
												Component.packet.getPort());
									}
								} else if (s.startsWith("!~~Ping~~!")) {
									// The 10-character header puts the number at 11. It is parsed
									// here and echoed unchanged, and Ping never reaches
									// handleRequest.
									if (s.replaceAll("\0.*", "").length() >= 11
											&& isValid(s.replaceAll("\0.*", "").substring(11))) {
										int ping = Integer.parseInt(s.replaceAll("\0.*", "").substring(11));
										try {
											// Only a sender whose ip and port match a player
											// gets a pong. It echoes the client's number and the
											// average tick time to two decimals, e.g. 3.14159
											// becomes "3.14".
											for (int pingIndex = 0; pingIndex < Component.players.size(); pingIndex++) {
												PlayerState p = Component.players.get(pingIndex);
												// playerNameAt is asked with the same sender for
												// each player in turn. The first player whose name
												// matches, ignoring case, gets the pong at the ip
												// and port stored for that player.
												if (p.username.equalsIgnoreCase(Component.playerNameAt(
														Component.packet.getAddress().getHostAddress(),
														Component.packet.getPort()))) {
													String tickTime = String.format("%.2f",
															Component.averageTickTime); // Average tick time
													Component.sendPacket("!~~Pong~~! " + ping + ", " + tickTime,
															InetAddress.getByName(p.ip), p.port);
													break;
												}
											}
										} catch (Exception e) {
											// nop
										}
									}
								} else if (s.startsWith("!~~Auth~~!")) {
									// Auth and Chat accept the same character set as sign text,
									// one character or more, and pass all the text from index 11
									// to codes 9 and 12.
									if (s.replaceAll("\0.*", "").length() >= 11
											&& s.replaceAll("\0.*", "").substring(11)
													.matches("[a-zA-Z0-9_.\\-\\+\\=' /]+")) {
										Component.handleRequest(9, s.replaceAll("\0.*", "").substring(11),
												Component.packet.getAddress().getHostAddress(),
												Component.packet.getPort());
									}
								} else if (s.startsWith("!~~Movement~~!")) { // !~~Movement~~! 12, 162
									// Movement splits and checks its two numbers inline, without t
									// and p, before code 10.
									if (s.replaceAll("\0.*", "").length() >= 15
											&& s.replaceAll("\0.*", "").substring(15).matches("[0-9-]+, [0-9-]+")
											&& isValid(s.replaceAll("\0.*", "").substring(15).split(", ")[0])
											&& isValid(s.replaceAll("\0.*", "").substring(15).split(", ")[1])) {
										Component.handleRequest(10, s.replaceAll("\0.*", "").substring(15),
												Component.packet.getAddress().getHostAddress(),
												Component.packet.getPort());
									}
								} else if (s.startsWith("!~~Character~~!")) { // !~~Character~~! 0,1,3,2,1,1,1
									// Exactly seven comma-separated numbers with no spaces, for
									// example "0,1,3,2,1,1,1". Each must fit an int before code
									// 11.
									if (s.replaceAll("\0.*", "").length() >= 16
											&& s.replaceAll("\0.*", "").substring(16)
													.matches("[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+")) {
										String t = s.replaceAll("\0.*", "").substring(16);
										String[] p = t.split(",");
										if (isValid(p[0]) && isValid(p[1]) && isValid(p[2]) && isValid(p[3])
												&& isValid(p[4]) && isValid(p[5]) && isValid(p[6])) {
											Component.handleRequest(11,
													s.replaceAll("\0.*", "").substring(16),
													Component.packet.getAddress().getHostAddress(),
													Component.packet.getPort());
										}
									}
								} else if (s.startsWith("!~~Chat~~!")) {
									if (s.replaceAll("\0.*", "").length() >= 11
											&& s.replaceAll("\0.*", "").substring(11)
													.matches("[a-zA-Z0-9_.\\-\\+\\=' /]+")) {
										Component.handleRequest(12, s.replaceAll("\0.*", "").substring(11),
												Component.packet.getAddress().getHostAddress(),
												Component.packet.getPort());
									}
								} else if (s.startsWith("!~~Quit~~!")) {
									// Quit and LoadAnalytics carry no payload. Codes 13 and 14 go
									// to handleEvent with only the sender's address and port, and
									// any text after the header is ignored.
									Component.handleEvent(13, Component.packet.getAddress().getHostAddress(),
											Component.packet.getPort());
								} else if (s.startsWith("!~~LoadAnalytics~~!")) {
									Component.handleEvent(14, Component.packet.getAddress().getHostAddress(),
											Component.packet.getPort());
								} else if (s.startsWith("!~~LoadChunk~~!")) {
									// A single int chunk number after the 15-character header and
									// its space goes to code 15.
									if (s.replaceAll("\0.*", "").length() >= 16 && isValid(s.replaceAll("\0.*", "").substring(16))) {
										Component.handleRequest(15, s.replaceAll("\0.*", "").substring(16),
												Component.packet.getAddress().getHostAddress(),
												Component.packet.getPort());
									}
								}
							}
						} catch (Exception e) {
							// Ignore malformed packets
						}
					}
				} catch (Exception e) {
					// Errors are logged at most once per 500 ms, measured against the shared
					// lastErrorTime, so a burst of failing datagrams yields one entry; the loop
					// then carries on with the next receive.
					if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
						Component.lastErrorTime = System.currentTimeMillis();
						Component.logger.logError("An error occurred on Client Listener:");
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Reached when an exception escapes the per-datagram catch, for instance from the
			// error logging itself. The loop has ended by then, so no further datagrams are
			// received.
			Component.reportCrash(e);
		}
	}
}
