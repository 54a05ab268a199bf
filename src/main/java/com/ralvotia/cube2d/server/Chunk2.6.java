package com.ralvotia.cube2d.server;
import java.io.File;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Random;

public class Chunk2 {
    public int[] heights;
    int chunkX;
    boolean dirty;
    boolean dirty2;

    /**
     * Handles one chat line from a player. Text not starting with "/" is broadcast, and anything
     * else is run as a command. Nothing is thrown to the caller, because every failure ends in one
     * of the catch blocks below.
     */
    public static void processChat(String message, Player2 player) {
        // chat
        try {
            // This is stamped before the throttle check, so even messages that are dropped below
            // still update player.lastX.
            player.lastX = System.currentTimeMillis();
            String prefix = "";
            boolean process = false;
            try {
                // at most one chat message every 500 ms
                if (player.flying && System.currentTimeMillis() - player.lastActiveTime > 500) {
                    // The timestamp moves only when a message is accepted. Messages arriving
                    // within 500 ms of the last accepted one are dropped, as is everything while
                    // player.flying is false.
                    player.lastActiveTime = System.currentTimeMillis();
                    process = true;
                    if (player.invulnerable)
                        prefix = "{Admin} ";
                }
            } catch (Exception ex) {
                // failsafe
                process = false;
            }
            // Dropped messages get no reply, so the sender is not told the message was throttled.
            if (!process)
                return;

            String msg = message;
            String by = player.address;
            if (!msg.startsWith("/")) {
                boolean cancelled;
                // Chat listeners see the raw text first. If any listener cancels, nothing is
                // broadcast.
                if (!(cancelled = ServerEventDispatcher.dispatchChat(by, msg)))
                    Component.sendToAll("!~~Msg~~! " + prefix + by + ": " + msg);
                return;
            }

            try {
                // Command
                Component.logger.logInfo(by + " performed the command: " + msg);

                // The split is on single spaces, so doubled spaces become empty tokens that count
                // toward length. For example, "/tp  5 6" gives ["/tp", "", "5", "6"], which is
                // length 4 and gets the usage reply. Trailing empty tokens are dropped, so "/ban
                // bob " still has length 2.
                String[] command = msg.split(" ");
                try {
                    // Built-in names are compared case-insensitively and before any plugin
                    // command. A plugin command with a built-in's name never reaches the fallback
                    // loop.
                    if (command[0].equalsIgnoreCase("/settime")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                // Non-numeric input throws NumberFormatException, which the catch
                                // at the end of the dispatch turns into the "internal error"
                                // reply. "7.9" sets the time to 7.0.
                                Component.worldTime = Math.floor(Double.parseDouble(command[1]));
                                Component.sendMessage("Set time to " + Math.floor(Double.parseDouble(command[1])), player);
                                Component.logger.logInfo("The world time was set to a Tick count of " + Math.floor(Double.parseDouble(command[1])));
                            } else
                                Component.sendMessage("Please use the command as /settime <Time In Ticks>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/setweather")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                // The weather argument is case-sensitive, unlike the command name.
                                // weatherTicks is reset even when a listener cancels the change.
                                if (command[1].equals("rain")) {
                                    Component.weatherTicks = 0;
                                    boolean cancelled;
                                    if (!(cancelled = ServerEventDispatcher.dispatchWeatherChange(true))) {
                                        // Rain lasts 10000 to 24999 ticks, and clear weather
                                        // (below) lasts 80000 to 179999.
                                        Component.weatherDuration = 10000 + (new Random()).nextInt(15000);
                                        Component.raining = true;
                                        Component.sendMessage("Set Weather to Rain", player);
                                        Component.logger.logInfo("The world weather was set to Rain");
                                    }
                                } else if (command[1].equals("clear")) {
                                    Component.weatherTicks = 0;
                                    boolean cancelled;
                                    if (!(cancelled = ServerEventDispatcher.dispatchWeatherChange(false))) {
                                        Component.weatherDuration = 80000 + (new Random()).nextInt(100000);
                                        Component.raining = false;
                                        Component.sendMessage("Set Weather to Clear", player);
                                        Component.logger.logInfo("The world weather was set to Clear");
                                    }
                                } else
                                    Component.sendMessage("Please use the command as /setweather <rain/clear>", player);
                            } else
                                Component.sendMessage("Please use the command as /setweather <rain/clear>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/tp")) {
                        if (player.invulnerable) {
                            if (command.length == 3) {
                                double x2 = Double.parseDouble(command[1]);
                                // Only X is range-checked, against exclusive bounds of -50,000,000
                                // and 50,000,000. Y is stored as parsed. Both values are parsed
                                // before this branch, so bad text fails earlier through the
                                // exception path.
                                if (Double.parseDouble(command[1]) > -50000000D && Double.parseDouble(command[1]) < 50000000D) {
                                    player.inWater = true;
                                    // X goes into fallDistance and Y into knockback, and inWater
                                    // is set alongside them.
                                    player.fallDistance = x2;
                                    player.knockback = Double.parseDouble(command[2]);
                                } else {
                                    Component.sendMessage("Invalid Position", player);
                                    Component.logger.logInfo("Invalid position was entered");
                                }
                            } else
                                Component.sendMessage("Please use the command as /tp <X> <Y>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/fly")) {
                        if (player.invulnerable) {
                            Component.sendMessage("Fly mode has been toggled", player);
                            // The destination is resolved from player.username. A lookup failure
                            // throws UnknownHostException into the command catch block after the
                            // "toggled" message has already been sent.
                            Component.sendPacket("!~~Fly~~!", InetAddress.getByName(player.username), player.slot);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/sethealth")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                // The cast truncates toward zero and saturates at the int limits.
                                // "12.9" becomes 12, "-3.7" becomes -3, and "1e12" becomes
                                // 2147483647.
                                player.maxHealth = (int) Double.parseDouble(command[1]);
                                Component.sendPacket("!~~HealthSet~~! " + player.maxHealth, InetAddress.getByName(player.username), player.slot);
                                Component.sendMessage("Your health has been set to " + (int) Double.parseDouble(command[1]), player);
                            } else
                                Component.sendMessage("Please use the command as /sethealth <Health>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/seed")) {
                        if (player.invulnerable) {
                            Component.sendMessage("Seed: " + World2.seed, player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/stats")) {
                        if (player.invulnerable) {
                            Runtime runtime = Runtime.getRuntime();
                            DecimalFormat df = new DecimalFormat("#,###");
                            // Integer division by 1048576 (2^20) gives whole megabytes, rounded
                            // down. For example, 524,288,000 bytes shows as 500.
                            Component.sendMessage("Memory Usage: " + (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1048576L) + "/" + (int) (runtime.maxMemory() / 1048576L) + " MB", player);
                            Component.sendMessage("Send: " + Component.sentPerSecond + " P/S", player);
                            Component.sendMessage("Recieve: " + Component.receivedPerSecond + " P/S", player);
                            String v = "";
                            v = String.format("%.2f", Component.ticksPerSecond);
                            Component.sendMessage("Uptime: " + Component.formatDuration(System.currentTimeMillis() - Component.startTime), player);
                            Component.sendMessage("Ticks per Second: " + v, player);
                            Component.sendMessage("Chunks Loaded: " + (World2.overworldChunks.size() + World2.endChunks.size()), player);
                            Component.sendMessage("Loaded Entities: " + Component.entities.size(), player);
                            // "#,###" groups thousands, so 1234 players show as "1,234".
                            Component.sendMessage("Players Connected: " + df.format(Component.players.size()) + "/" + Component.maxPlayers, player);
                            Component.sendMessage("Bans: " + Component.getBanCount(), player);
                            if (Component.whitelistEnabled)
                                Component.sendMessage("Whitelisted Players: " + Component.getWhitelistCount(), player);
                            Component.sendMessage("Unique Players: " + Component.countFiles(new File("./Players")), player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/help")) {
                        if (command.length < 2) {
                            if (player.invulnerable) {
                                String list = "/tp, /sethealth, /settime, /setweather, /fly, /seed, /help, /stats, /kick, /ban, /unban, /whitelist, /unwhitelist, /admin, /unadmin, /broadcast, /stop, /msg, /plugins";
                                boolean cont = true;
                                int i2 = 0;
                                for (int k = 0; k < Component.pluginManager.commands.size(); k++) {
                                    String i = ", /" + Component.pluginManager.commands.get(k).name;
                                    // The list is kept under 220 characters. After the first
                                    // command that doesn't fit, every later one is only counted,
                                    // even a shorter one that would fit. The ", and N more..."
                                    // suffix may push the final text past 220.
                                    if ((list + i).length() < 220 && cont)
                                        list += i;
                                    else {
                                        cont = false;
                                        i2++;
                                    }
                                }
                                if (!cont)
                                    list += ", and " + i2 + " more...";
                                Component.sendMessage(list, player);
                            } else {
                                // Non-admins see only /help, /msg and plugin commands that are not
                                // adminOnly. Built-in admin commands are never listed for them.
                                String list = "/help, /msg";
                                boolean cont = true;
                                int i2 = 0;
                                for (int k = 0; k < Component.pluginManager.commands.size(); k++) {
                                    if (!Component.pluginManager.commands.get(k).adminOnly) {
                                        String i = ", /" + Component.pluginManager.commands.get(k).name;
                                        if ((list + i).length() < 220 && cont)
                                            list += i;
                                        else {
                                            cont = false;
                                            i2++;
                                        }
                                    }
                                }
                                if (!cont)
                                    list += ", and " + i2 + " more...";
                                Component.sendMessage(list, player);
                            }
                        } else {
                            // Everything after "/help" is rejoined with single spaces as the
                            // plugin name. The name is matched case-insensitively, and the first
                            // match wins.
                            String plugin = "";
                            for (int i = 1; i < command.length; i++) {
                                plugin += command[i];
                                if (i != command.length - 1)
                                    plugin += " ";
                            }

                            PluginEntry2 plugin2 = null;
                            for (int i = 0; i < Component.pluginManager.plugins.size(); i++) {
                                if (Component.pluginManager.plugins.get(i).name.equalsIgnoreCase(plugin)) {
                                    plugin2 = Component.pluginManager.plugins.get(i);
                                    break;
                                }
                            }

                            if (plugin2 != null) {
                                if (plugin2.enabled) {
                                    boolean found = false;
                                    String list = "";
                                    int i2 = 0;
                                    boolean cont = true;
                                    for (int k = 0; k < Component.pluginManager.commands.size(); k++) {
                                        CommandEntry i = Component.pluginManager.commands.get(k);
                                        if (i.pluginId == plugin2.id) {
                                            // Admin-only commands are hidden from non-admins. If
                                            // all of a plugin's commands are hidden, the reply is
                                            // "No commands found for this plugin".
                                            if (i.adminOnly && !player.invulnerable)
                                                continue;
                                            found = true;
                                            // The first listed command is added without a length
                                            // check. Only later ones are held to the 220-character
                                            // limit.
                                            if (list.isEmpty())
                                                list = "/" + i.name;
                                            else {
                                                String i3 = ", /" + i.name;
                                                if ((list + i3).length() < 220 && cont)
                                                    list += i3;
                                                else {
                                                    cont = false;
                                                    i2++;
                                                }
                                            }
                                        }
                                    }
                                    if (!cont)
                                        list += ", and " + i2 + " more...";
                                    if (found)
                                        Component.sendMessage(list, player);
                                    else
                                        Component.sendMessage("No commands found for this plugin", player);
                                } else
                                    Component.sendMessage("This plugin is not enabled", player);
                            } else
                                Component.sendMessage("This plugin is not loaded", player);
                        }
                    } else if (command[0].equalsIgnoreCase("/kick")) {
                        if (player.invulnerable) {
                            if (command.length >= 3) {
                                String reason = "";
                                // The reason is rebuilt from token 2 onward, so inner runs of
                                // spaces survive as empty tokens rejoined with spaces.
                                for (int i = 2; i < command.length; i++) {
                                    reason += command[i];
                                    if (i != command.length - 1)
                                        reason += " ";
                                }
                                Component.kick(command[1], false, player, reason);
                            } else
                                Component.sendMessage("Please use the command as /kick <name> <reason>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/ban")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                Component.ban(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /ban <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/unban")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                Component.unban(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /unban <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/whitelist")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                Component.whitelist(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /whitelist <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/unwhitelist")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                Component.unwhitelist(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /unwhitelist <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/admin")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                Component.addAdmin(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /admin <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/unadmin")) {
                        if (player.invulnerable) {
                            if (command.length == 2) {
                                Component.removeAdmin(command[1], false, player);
                            } else
                                Component.sendMessage("Please use the command as /unadmin <name>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/broadcast")) {
                        if (player.invulnerable) {
                            String msgs = "";
                            if (command.length >= 2) {
                                for (int i = 1; i < command.length; i++) {
                                    msgs += command[i];
                                    if (i != command.length - 1)
                                        msgs += " ";
                                }
                                boolean cancelled;
                                // Every "!" is stripped before both the event and the send. A
                                // broadcast therefore cannot contain the "!~~" sequence used to
                                // open packet tags. Listeners receive the stripped text.
                                if (!(cancelled = ServerEventDispatcher.dispatchBroadcast(msgs.replaceAll("!", "")))) {
                                    Component.sendToAll("!~~Msg~~! (Broadcast) " + msgs.replaceAll("!", ""));
                                }
                            } else
                                Component.sendMessage("Please use the command as /broadcast <message>", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/stop")) {
                        if (player.invulnerable) {
                            Component.sendMessage("Requesting the server to shutdown", player);
                            // This only sets the flag. Nothing in this method stops the server.
                            Component.stopRequested = true;
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else if (command[0].equalsIgnoreCase("/msg")) {
                        // /msg has no permission check. The recipient is matched on address
                        // case-insensitively, the first match wins, and the sender may message
                        // themselves.
                        if (command.length >= 3) {
                            String msg2 = "";
                            String person = command[1];
                            for (int i = 2; i < command.length; i++) {
                                msg2 += command[i];
                                if (i != command.length - 1)
                                    msg2 += " ";
                            }
                            boolean found = false;
                            for (int i = 0; i < Component.players.size(); i++) {
                                if (Component.players.get(i).address.equalsIgnoreCase(person)) {
                                    found = true;
                                    Component.sendMessage("You -> " + Component.players.get(i).address + ": " + msg2, player);
                                    Component.sendMessage(player.address + " -> You: " + msg2, Component.players.get(i));
                                    break;
                                }
                            }
                            if (!found)
                                Component.sendMessage("This player is not online", player);
                        } else
                            Component.sendMessage("Please use the command as /msg <name> <message>", player);
                    } else if (command[0].equalsIgnoreCase("/plugins")) {
                        if (player.invulnerable) {
                            if (!Component.pluginManager.plugins.isEmpty()) {
                                String list = "Plugins (" + Component.pluginManager.plugins.size() + "): ";
                                int i2 = 0;
                                int j = 0;
                                boolean cont = true;
                                for (int i = 0; i < Component.pluginManager.plugins.size(); i++) {
                                    PluginEntry2 p = Component.pluginManager.plugins.get(i);
                                    String pp = "";
                                    // j counts every disabled plugin, including ones later left
                                    // out of the list for length.
                                    if (!p.enabled) {
                                        j++;
                                        pp += "[!] ";
                                    }
                                    pp += p.name + ", ";
                                    // The limit here is 222, and there is no cont check. After one
                                    // name is skipped, later shorter names can still be appended,
                                    // and i2 counts only the skipped ones.
                                    if ((list + pp).length() < 222)
                                        list += pp;
                                    else {
                                        cont = false;
                                        i2++;
                                    }
                                }
                                // With skips, the text keeps its trailing ", " before "and N
                                // more...". Without skips, the trailing separator is removed.
                                if (!cont)
                                    list += "and " + i2 + " more...";
                                else
                                    list = Component.removeTrailing(list, ", ");
                                Component.sendMessage(list, player);
                                if (j != 0)
                                    Component.sendMessage(j + " plugin(s) are not enabled (with \"[!]\")", player);
                            } else
                                Component.sendMessage("No plugins are loaded", player);
                        } else
                            Component.sendMessage("You don't have permission to use this command", player);
                    } else {
                        boolean found = false;
                        for (int i = 0; i < Component.pluginManager.commands.size(); i++) {
                            CommandEntry cmd = Component.pluginManager.commands.get(i);
                            if (command[0].equalsIgnoreCase("/" + cmd.name)) {
                                found = true;
                                // The arguments exclude the command token. For a bare "/name",
                                // copyOfRange returns an empty array.
                                Component.pluginManager.runCommand(cmd, Arrays.copyOfRange(command, 1, command.length), player);
                                break;
                            }
                        }
                        if (!found)
                            Component.sendMessage("Unknown command, /help for commands", player);
                    }
                } catch (Exception commandError) {
                    // Any exception inside command dispatch, including parse errors, lands here.
                    // The player gets a generic reply, and the trace goes to standard error.
                    Component.sendMessage("An internal error occurred while trying to perform the command", player);
                    Component.logger.logError("An internal error occurred while performing command:");
                    commandError.printStackTrace();
                }
            } catch (Exception ignored) {

            }
        } catch (Exception ex) {
            // Error logging is throttled to one report per 500 ms. Component.lastErrorTime is
            // shared with handleQuit, so an error in one handler can suppress the other's report.
            if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
                Component.lastErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process chat request:");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes a player who disconnected, notifies listeners and the other players, and adds their
     * session time to the play total. Calls for a player no longer in Component.players do nothing
     * beyond stamping lastX.
     */
    public static void handleQuit(Player2 player) {
        // quit
        try {
            player.lastX = System.currentTimeMillis();
            boolean ec = true;
            // Membership is checked by reference. After the removal further down, a repeated quit
            // for the same object returns early, so the leave event and messages are sent once.
            for (int i = 0; i < Component.players.size(); i++) {
                if (Component.players.get(i) == player) {
                    ec = false;
                    break;
                }
            }
            // only players still in the list are processed
            if (ec)
                return;
            player.hidden = true;
            // The return value is ignored, so a listener cannot cancel a quit.
            ServerEventDispatcher.dispatchLeave(player.address, false, "Disconnected");
            Component.logger.logInfo(player.address + " quit the server: Disconnected");
            Component.sendToAll("!~~Msg~~! " + player.address + " left the server!");
            // Minutes are measured before unloading. For example, 90,000 ms connected gives 1.5.
            double t = (System.currentTimeMillis() - player.connectTime) / 60000D;
            // The player is unloaded before being removed from the list. The count, label and
            // player list below are computed after removal, so they exclude the quitting player.
            Component.unloadPlayer(player.address, false);
            Component.players.remove(player);
            DecimalFormat df = new DecimalFormat("#,###");
            // The label exists only when the GUI is running, so it is touched only then.
            if (!Component.noGui)
                Component.playerCountLabel.setText("Players Connected: " + df.format(Component.players.size()) + "/" + Component.maxPlayers);
            Component.updatePlayers();
            String list = "!~~PlayerList~~! ";
            for (int j = 0; j < Component.players.size(); j++)
                list += Component.players.get(j).address + ", ";
            // With no players left, the message is just the tag, because there is no trailing ", "
            // to remove.
            Component.sendToAll(Component.removeTrailing(list, ", "));
            // The total is added and saved last. If saving throws, the player has already been
            // removed, and only the throttled error log reports it.
            Component.totalPlayMinutes += t;
            Component.saveStats();
        } catch (Exception ex) {
            if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
                Component.lastErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process quit request:");
                ex.printStackTrace();
            }
        }
    }

}
