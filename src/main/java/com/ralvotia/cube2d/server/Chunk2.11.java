package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The static methods here act on Component.connectedPlayers and on list files under the working
 * directory. Players are matched by address, ignoring case.
 */
public class Chunk2 {

  int chunkX;
  public BlockState[][] blocks;
  public int[] heights;
  boolean dirty;
  boolean dirty2;

  /**
   * Adds a player to or removes a player from the whitelist
   */
  public static void setWhitelisted(String player, boolean v) {
    if(!Component.whitelistEnabled)throw new IllegalArgumentException("Cannot set whitelist as it is not enabled on the server");
    boolean r = false;
    for (int i = 0; i < Component.connectedPlayers.size(); i++) {
      Player2 p = Component.connectedPlayers.get(i);
      if (player.equalsIgnoreCase(p.address)) {
        r = true;
        // An online player is always added, whatever v was passed. Only names that are not online
        // can be removed.
        v = true;
        boolean c = false;
        //Check whether the online player is already whitelisted
        try {
          // If the file is missing or unreadable, c stays false and the address is appended.
          // Appending with FileWriter creates the file.
          try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
            String line;
            while ((line = br.readLine()) != null) {
              if (line.equalsIgnoreCase(p.address) == true) {
                c = true;
              }
            }
          }
        } catch (Exception e) {
        }
        if(!c){
          BufferedWriter bw = null;
          try {
            bw = new BufferedWriter(new FileWriter("./ServerWhitelist.txt", true));
            bw.write(p.address + "\n");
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
        // Whitelisting was checked at the top, so the label only depends on headless here.
        if(!Component.headless && Component.whitelistEnabled)Component.whitelistLabel.setText("Whitelisted Players: " + Component.whitelistCount());
        break;
      }
    }
    if (r == false) {
      //Get player name
      String pn = Component.findPlayerName(new File("./Players"), player);
      if (v) {
        //Check for name whitelisting
        boolean c = false;
        try {
          try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
            String line;
            while ((line = br.readLine()) != null) {
              if (line.equalsIgnoreCase(pn) == true) {
                c = true;
              }
            }
          }
        } catch (Exception e) {
        }
        if(!c){
          BufferedWriter bw = null;
          try {
            bw = new BufferedWriter(new FileWriter("./ServerWhitelist.txt", true));
            bw.write(pn + "\n");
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
        String line2 = "";
        String match = pn;
        boolean c = false;
        //Remove from whitelist
        try {
          try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
            String line;
            while ((line = br.readLine()) != null) {
              if (line.equalsIgnoreCase(pn) == true) {
                // Keeps the file's own spelling of the last matching line. The regex below
                // compares case-sensitively, so only lines with exactly that spelling are removed.
                match = line;
                c = true;
              }
              // Rebuilds the whole file with "\n" endings. The removal regex relies on every line
              // ending in "\n".
              line2 += line + "\n";
            }
          }
        } catch (Exception e) {
        }
        if (c) {
          BufferedWriter bw = null;
          try {
            // Overwrites the file. This only runs when a matching line was found, so a missing
            // name leaves the file untouched.
            bw = new BufferedWriter(new FileWriter("./ServerWhitelist.txt", false));
            //Remove only whole lines equal to the name
            bw.write(line2.replaceAll("(?m)^" + Pattern.quote(match) + "\n", ""));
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
	  boolean r = false;
	  String rs = "You have been kicked";
	  // An empty reason falls back to the default text. A null reason throws before any player is
	  // looked up.
	  if(!reason.isEmpty()) {
	     rs = reason;
	  }
	  for(int i = 0; i < Component.connectedPlayers.size(); i++) {
	     Player2 p = Component.connectedPlayers.get(i);
	     if(player.equalsIgnoreCase(p.address)) {
	        r = true;
	        // hidden stops a second kick or transfer of the same player while their leave is in
	        // progress.
	        if(p.hidden)throw new IllegalStateException("Cannot kick player as they are already in the process of leaving");
	        try {
	           //Mark the player as leaving
	           p.hidden = true;
	           //Fire the leave event and log
	           ServerEventDispatcher.dispatchLeave(p.address, true,rs);
	           // Every get(i) must come before the remove below, which shifts later entries down.
	           // Example: connected 90,000 ms ago gives 1.5 minutes.
	           double c = (System.currentTimeMillis()-Component.connectedPlayers.get(i).connectTime)/60000.0;
	           // If the username cannot be resolved as a host, the catch below rethrows. The
	           // player then stays in the list with hidden already set.
	           Component.sendPacket("!~~Kicked~~! "+rs,InetAddress.getByName(Component.connectedPlayers.get(i).username),Component.connectedPlayers.get(i).slot);
	           Component.logger.logInfo(Component.connectedPlayers.get(i).address+" quit the server: "+rs);
	           Component.sendToAll("!~~Msg~~! "+Component.connectedPlayers.get(i).address+" left the server!");
	           Component.savePlayerData(Component.connectedPlayers.get(i).address, false);
	           Component.connectedPlayers.remove(Component.connectedPlayers.get(i));
	           // Groups thousands, e.g. 1234 prints as "1,234" with the locale's separator.
	           DecimalFormat df = new DecimalFormat("#,###");
	           if(!Component.headless)Component.playerCountLabel.setText("Players Connected: "+df.format(Component.connectedPlayers.size())+"/"+Component.maxPlayers);
	           Component.refreshStatus();
	           //Tell all the clients the players
	           String p3 = "!~~PlayerList~~! ";
	           // Built after the removal, so the leaving player is not in the list sent to others.
	           for(int i2 = 0; i2 < Component.connectedPlayers.size(); i2++) {
	              p3+=Component.connectedPlayers.get(i2).address+", ";
	           }
	           //Delete last ",".
	           p3 = Component.stripSuffix(p3, ", ");
	           Component.sendToAll(p3);
	           // Session minutes are only added once the player has been removed and the others
	           // notified.
	           Component.totalPlayMinutes+=c;
	           Component.saveStats();
	        } catch (UnknownHostException e) {
	           throw new IllegalStateException("Cannot kick player due to unexpected error",e);
	        }
	        break;
	     }
	  }
	  if(r == false) {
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
     boolean r = false;
     for(int i = 0; i < Component.connectedPlayers.size(); i++) {
        Player2 p = Component.connectedPlayers.get(i);
        if(player.equalsIgnoreCase(p.address)) {
           r = true;
           // Same guard as in kickPlayer, shared through the hidden flag.
           if(p.hidden)throw new IllegalStateException("Cannot transfer player as they are already in the process of leaving");
           try {
              //Mark the player as leaving
              p.hidden = true;
              //Fire the leave event and log
              ServerEventDispatcher.dispatchLeave(p.address, true,"Transferred to "+host+":"+port);
              // Read before the remove below, like in kickPlayer.
              double c = (System.currentTimeMillis()-Component.connectedPlayers.get(i).connectTime)/60000.0;
              // The client is sent host:port rather than a kick reason.
              Component.sendPacket("!~~Transfer~~! "+host+":"+port,InetAddress.getByName(Component.connectedPlayers.get(i).username),Component.connectedPlayers.get(i).slot);
              Component.logger.logInfo(Component.connectedPlayers.get(i).address+" quit the server: Transferred to "+host+":"+port);
              Component.sendToAll("!~~Msg~~! "+Component.connectedPlayers.get(i).address+" left the server!");
              Component.savePlayerData(Component.connectedPlayers.get(i).address, false);
              Component.connectedPlayers.remove(Component.connectedPlayers.get(i));
              DecimalFormat df = new DecimalFormat("#,###");
              if(!Component.headless)Component.playerCountLabel.setText("Players Connected: "+df.format(Component.connectedPlayers.size())+"/"+Component.maxPlayers);
              Component.refreshStatus();
              //Tell all the clients the player list
              String p2 = "!~~PlayerList~~! ";
              for(int i2 = 0; i2 < Component.connectedPlayers.size(); i2++) {
                 p2+=Component.connectedPlayers.get(i2).address+", ";
              }
              //Delete last ",".
              p2 = Component.stripSuffix(p2, ", ");
              Component.sendToAll(p2);
              Component.totalPlayMinutes+=c;
              Component.saveStats();
           } catch (UnknownHostException e) {
              throw new IllegalStateException("Cannot kick transferred player due to unexpected error",e);
           }
           break;
        }
        
     }
     if(!r)throw new IllegalStateException("Cannot kick player as they are not online");
  }

  /**
   * Saves a player's data
   * @param player the player to save
   */
  public static void savePlayer(String player) {
     boolean r = false;
     for(int i = 0; i < Component.connectedPlayers.size(); i++) {
        Player2 p = Component.connectedPlayers.get(i);
        if(player.equalsIgnoreCase(p.address)) {
           r = true;
           long c1 = System.currentTimeMillis();
           //Save the player
           double c = (c1-p.connectTime)/60000.0;
           Component.savePlayerData(p.address, false);
           Component.totalPlayMinutes+=c;
           // Resetting connectTime means a later save or kick counts only the time since this
           // save, so minutes are not added twice.
           p.connectTime = c1;
           Component.saveStats();
        }
     }
     // There is no break, so every entry with a matching address is saved. Throws only when none
     // matched.
     if(r==false) {
        throw new IllegalStateException("Cannot save player data as they are not online");
     }
  }

  /**
   * Gets the total number of players the server has save data for
   */
  public static int countSavedPlayers() {
     File dir = new File("./Players");
     return Component.countPlayerFiles(dir);
  }

  /**
   * Returns all the players the server has save data for, both offline and online
   */
  public static ArrayList<Player> getAllPlayers() {
     File dir = new File("./Players");
     ArrayList<Player> r = new ArrayList<Player>();
     //Search players online
     for(int i = 0; i < Component.connectedPlayers.size(); i++) {
        // Online players are added first. Their files are skipped below so no name appears twice.
        r.add(Players.getPlayer(Component.connectedPlayers.get(i).address));
     }
     //Search other players
     if (dir.isDirectory()) {
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error. The list then holds only online players.
        if (files == null) {
           return r;
        }
        for (File file : files) {
           if (file.getName().endsWith(".dat")) {
              String fn =  Component.stripSuffix(file.getName(), ".dat");
              boolean s = false;
              for(int i2 = 0; i2 < Component.connectedPlayers.size(); i2++) {
                 Player2 p = Component.connectedPlayers.get(i2);
                 // File names are compared ignoring case, like addresses elsewhere in this class.
                 if(p.address.equalsIgnoreCase(fn)) {
                    s = true;
                 }
              }
              if(!s) {
                 r.add(Players.getPlayer(fn));
              }
           }
        }
     }
     return r;
  }

  /**
   * Gets all players that are online
   */
  public static ArrayList<Player> getOnlinePlayers() {
     ArrayList<Player> r = new ArrayList<Player>();
     //Search players online
     for(int i = 0; i < Component.connectedPlayers.size(); i++) {
        r.add(Players.getPlayer(Component.connectedPlayers.get(i).address));
     }
     return r;
  }

  /**
   * Broadcasts a message to all connected players
   * @param message the message
   */
  public static void broadcast(String message) {
     for(int i = 0; i < Component.connectedPlayers.size(); i++) {
        Player2 p = Component.connectedPlayers.get(i);
        try {
           // A failure for one player is ignored so the rest still get the message.
           Component.sendMessage(message, p);
        } catch (Exception e) {
        }
     }
     // The newest message goes at the top of the chat log.
     if(!Component.headless)Component.chatLog.setText(message+"\n"+Component.chatLog.getText());
     Component.logger.logInfo("[Msg] "+message);
  }

  /**
   * Get a list of all admins.
   */
  public static ArrayList<Player> getAdmins(){
     ArrayList<Player> a = new ArrayList<Player>();
     try {
        // A missing or unreadable file gives an empty or partial list rather than an error. Blank
        // lines are skipped.
        try (BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
           String line;
           while ((line = br.readLine()) != null) {
              if(!line.isEmpty())a.add(Players.getPlayer(line));
           }
        }
     } catch (Exception e) {
     }
     return a;
  }

  /**
   * Get a list of all banned players.
   */
  public static ArrayList<Player> getBannedPlayers(){
     ArrayList<Player> b = new ArrayList<Player>();
     try {
        try (BufferedReader br = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
           String line;
           while ((line = br.readLine()) != null) {
              if(!line.isEmpty())b.add(Players.getPlayer(line));
           }
        }
     } catch (Exception e) {
     }
     return b;
  }

  /**
   * Get a list of all whitelisted players.
   */
  public static ArrayList<Player> getWhitelistedPlayers(){
     ArrayList<Player> b = new ArrayList<Player>();
     try {
        try (BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
           String line;
           while ((line = br.readLine()) != null) {
              if(!line.isEmpty())b.add(Players.getPlayer(line));
           }
        }
     } catch (Exception e) {
     }
     return b;
  }

}
