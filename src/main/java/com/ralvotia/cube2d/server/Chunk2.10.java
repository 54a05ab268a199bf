package com.ralvotia.cube2d.server;
import com.ralvotia.pluginsystem.Block;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

/**
 * Static helpers that find online players by matching the given name against PlayerState.address,
 * ignoring case, and keep the admin, ban and whitelist text files in the working directory up to
 * date.
 */
public class Chunk2 {
  int chunkX;
  public Cell[][] blocks;
  public int[] heights;
  boolean dirty;
  boolean dirty2;

  /**
   * Puts a block and amount into the given hotbar slot of every online player with the given
   * name, then sends the whole inventory back to them.
   */
  public static void setBlockInSlot(String name, int slot, Block block, int amount) {
   
        // The loop has no break, so every online entry whose address matches gets the slot update
        // and its own inventory packet.
        boolean found = false;
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if ((name.equalsIgnoreCase(pc.address))) {
                found = true;
                try {
                    // Only hotbar slots 0 to 7 are accepted, and the bounds check runs only after
                    // a name matches, so an unknown player gets IllegalStateException even when
                    // the slot is invalid.
                    if (slot >= 0 && slot < 8) {
                        pc.chunkCache[slot].block = Chunk2.blockToArray(block);
                        pc.hotbarItems[slot] = amount;
                        
                        // Amounts come first, separated by ", ". For example, hotbarItems {5, 0,
                        // 3} gives "!~~Inventory~~! 5, 0, 3".
                        String C = "!~~Inventory~~! " + pc.hotbarItems[0];
                        for (int i = 1; i < (pc.hotbarItems).length; i++) {
					         C += ", " + pc.hotbarItems[i];
                         }
                         // The encoded blocks follow after a single "|", in the same slot order as
                         // the amounts, so the whole inventory goes out and not just the changed
                         // slot.
                         C += "|" + Blocks.encode(pc.chunkCache[0].block);
                         for (int i = 1; i < (pc.chunkCache).length; i++) {
					         C += ", " + Blocks.encode(pc.chunkCache[i].block);
                         }
                         
                         // The packet goes to the host resolved from pc.username on port pc.slot.
                         // If resolution fails, the UnknownHostException is rethrown as
                         // IllegalStateException.
                         Component.sendPacket(C, InetAddress.getByName(pc.username), pc.slot);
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
   * Returns the block for the first online player whose address matches, ignoring case. Slot must
   * be 0 to 7.
   */
  public static Block getBlockInSlot(String name, int slot) {
   
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if ((name.equalsIgnoreCase(pc.address))) {
                if (slot >= 0 && slot < 8) {
                    return Chunk2.arrayToBlock(pc.chunkCache[slot].block);
                }
                else {
                    throw new IllegalArgumentException("Cannot get block in slot from player as the slot is out of bounds");
                }
            }
        }
        throw new IllegalStateException("Cannot get block in slot from player as they are not online");
    }
    /**
     * Same lookup and slot rules as getBlockInSlot, but returns the stored amount.
     */
    public static int getAmountInSlot(String name, int slot) {
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if ((name.equalsIgnoreCase(pc.address))) {
                if (slot >= 0 && slot < 8) {
                    return pc.hotbarItems[slot];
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
            if ((name.equalsIgnoreCase(pc.address))) {
                found = true;
                try {
                    Component.sendToPlayer(message, pc);
                }
                catch (Exception ex) {
                    throw new IllegalStateException("Cannot send message due to unexpected error", ex);
                }
                // Returns after the first match, so the found check below is reached only when no
                // player matched.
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
            // For an online player, the in-memory invulnerable flag is the answer and the admin
            // file is not read.
            if ((name.equalsIgnoreCase(pc.address))) {
                return pc.invulnerable;
            }
        }
        // For offline names, each line of the file is compared ignoring case. A missing or
        // unreadable file counts as not an admin.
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
            return false;
        }
    }
    /**
     * Sets whether or not the given user is an admin.
     * @param name The username to set the admin status of.
     * @param admin Whether to give admin.
     */
    public static void setAdmin(String name, boolean admin) {
        // Handles only the first online match and then breaks. Otherwise it edits the admin file
        // by the stored player name found under ./Players.
        boolean found = false;
        for (int j = 0; j < Component.players.size(); j++) {
            final PlayerState pc = Component.players.get(j);
            if (!(name.equalsIgnoreCase(pc.address))) {
                continue;
            }
            found = true;
            if (admin) {
                boolean contains = false;
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(pc.address)) {
                                contains = true;
                            }
                        }
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception ex) {}
                // Any read failure is swallowed and leaves contains false, so a missing file is
                // created by the append below.
                if (!(contains)) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter("./ServerAdminList.txt", true));
                        // Each entry is newline terminated, and the removal branches depend on
                        // that when they match toDelete + '\n'.
                        writer.write(pc.address + '\n');
                        try {
                            // The flag is set before the Permissions packet is built, so the
                            // packet carries the new value. Send failures are ignored because the
                            // file is already written by then.
                            pc.invulnerable = true;
                            final String msg = "!~~Msg~~! You are now an admin";
                            Component.sendPacket(msg, InetAddress.getByName(pc.username), pc.slot);
                            Component.sendPacket("!~~Permissions~~! " + Component.players.get(j).invulnerable, InetAddress.getByName(Component.players.get(j).username), Component.players.get(j).slot);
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
                String toDelete = pc.address;
                boolean contains = false;
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(pc.address)) {
                                // toDelete takes the casing stored in the file, so the replacement
                                // below matches the line as written even when the given name
                                // differs in case.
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
                catch (Exception ex5) {}
                if (contains) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter("./ServerAdminList.txt", false));
                        // The whole file is rewritten from newList, which holds every line read,
                        // with the matching entry cut out.
                        writer.write(newList.replaceAll(toDelete + '\n', ""));
                        try {
                            pc.invulnerable = false;
                            final String msg = "!~~Msg~~! You are no longer an admin";
                            Component.sendPacket(msg, InetAddress.getByName(pc.username), pc.slot);
                            Component.sendPacket("!~~Permissions~~! " + Component.players.get(j).invulnerable, InetAddress.getByName(Component.players.get(j).username), Component.players.get(j).slot);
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
            // Stops after the first online match, so the offline branch below runs only when no
            // online player matched.
            break;
        }
        if (!(found)) {
            // The name is resolved through the saved players directory. Whatever findPlayerName
            // returns is what gets written or removed, and no packets are sent.
            String id = Component.findPlayerName(new File("./Players"), name);
            if (admin) {
                boolean contains = false;
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(id)) {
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
                        writer2.write(id + '\n');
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
                String toDelete = id;
                boolean contains = false;
                File adminList = new File("./ServerAdminList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(adminList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(id)) {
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
                        writer3.write(newList.replaceAll(toDelete + '\n', ""));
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
        // A missing or unreadable ban file counts as not banned.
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
        // An online match is handled first and then the loop breaks. When no online player
        // matches, the ban file is edited by the stored player name.
        boolean b = false;
        for (int j = 0; j < Component.players.size(); j++) {
            PlayerState pc = Component.players.get(j);
            if (!(name.equalsIgnoreCase(pc.address))) {
                continue;
            }
            b = true;
            banned = true;
            boolean contains = false;
            File banList = new File("./ServerBanList.txt");
            try {
                BufferedReader reader = new BufferedReader(new FileReader(banList));
                try {
                    String entry;
                    while ((entry = reader.readLine()) != null) {
                        if (entry.equalsIgnoreCase(pc.address)) {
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
                    writer = new BufferedWriter(new FileWriter("./ServerBanList.txt", true));
                    writer.write(pc.address + '\n');
                    try {
                        // An online player is kicked once when banned
                        if (pc.hidden == false) {
                            pc.hidden = true;
                            ServerEventDispatcher.dispatchLeave(pc.address, true, "Banned");
                                                
	                        // Session length in minutes is taken before the player is removed. For
	                        // example, 90,000 ms gives 1.5.
	                        double timePlayed = (System.currentTimeMillis() - pc.connectTime) / 60000.0;
	                        // The Banned packet is sent while pc still holds its address and port,
	                        // before it is dropped from the players list.
	                        Component.sendPacket("!~~Banned~~!", InetAddress.getByName(pc.username), pc.slot);
	                        ServerLogger.logInfo(pc.address + " quit the server: Banned");
	                        Component.broadcast("!~~Msg~~! " + pc.address + " left the server!");
	                        Component.setOnline(pc.address, false);
	                        // The loop breaks right after this removal, so removing from
	                        // Component.players during the indexed loop does not skip any entries.
	                        Component.players.remove(pc);
	                        // Formats the count with grouping, so 1234 players shows as "1,234".
	                        final DecimalFormat decimalFormat = new DecimalFormat("#,###");
	                        if (!Component.noGui) {
	                            Component.playersLabel.setText("Players Connected: " + decimalFormat.format(Component.players.size()) + "/" + Component.maxPlayers);
	                        }
	                        Component.updatePlayerDisplay();
	                        // Built after the removal, so the broadcast list no longer includes
	                        // the banned player.
	                        String total = "!~~PlayerList~~! ";
	                        for (int i = 0; i < Component.players.size(); ++i) {
	                            total += Component.players.get(i).address + ", ";
	                        }
	                        // Drops the final ", " left by the loop.
	                        total = Component.removeTrailing(total, ", ");
	                        
	                        Component.broadcast(total);
	                        Component.totalMinutesPlayed += timePlayed;
	                        Component.saveStatistics();
	                    }
	                }
	                catch (UnknownHostException ex5) {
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
            // The label is refreshed even when the name was already in the file, so it always
            // reflects the current file.
            if (!(Component.noGui)) {
                Component.bansLabel.setText("Bans: " + Component.getBanCount());
            }
            
            break;
        }
        if (!(b)) {
            // Offline bans and unbans go through the stored player name and never kick anyone.
            String id = Component.findPlayerName(new File("./Players"), name);
            if (banned) {
                boolean contains = false;
                File banList = new File("./ServerBanList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(banList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(id)) {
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
                        writer2.write(id + '\n');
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
                if (!(Component.noGui)) {
                    Component.bansLabel.setText("Bans: " + Component.getBanCount());
                }
            }
            else {
                String newList = "";
                String toDelete = id;
                boolean contains = false;
                File banList = new File("./ServerBanList.txt");
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(banList));
                    try {
                        String entry;
                        while ((entry = reader.readLine()) != null) {
                            if (entry.equalsIgnoreCase(id)) {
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
                        writer4.write(newList.replaceAll(toDelete + '\n', ""));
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
                if (!(Component.noGui)) {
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
        // With the whitelist turned off, every name is allowed.
        if (!(Component.whitelistEnabled)) {
            return true;
        }
        // With the whitelist on, a missing or unreadable file rejects every name.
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
}
