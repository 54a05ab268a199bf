/*
 * Routes server-side game events to the listeners that plugins register with
 * Component.pluginLoader. registerListener attaches one listener to a plugin entry, and only works
 * once the loader has started and that plugin is enabled. Each dispatch method builds one event
 * object and hands that same instance to every enabled entry with a listener, in list order. It
 * then reads the outcome back from the event: a cancellation flag, a build flag or a denial
 * message. When the loader has not started or holds no plugins, every dispatcher returns a fixed
 * default without creating an event.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.events.BlockBreakEvent;
import com.ralvotia.pluginsystem.events.BlockInteractEvent;
import com.ralvotia.pluginsystem.events.BlockPlaceEvent;
import com.ralvotia.pluginsystem.events.BroadcastEvent;
import com.ralvotia.pluginsystem.events.ChatEvent;
import com.ralvotia.pluginsystem.events.ChunkLoadEvent;
import com.ralvotia.pluginsystem.events.ChunkUnloadEvent;
import com.ralvotia.pluginsystem.events.CorruptionActivateEvent;
import com.ralvotia.pluginsystem.events.DimensionChangeEvent;
import com.ralvotia.pluginsystem.events.DynamiteExplodeEvent;
import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.EntityDeathEvent;
import com.ralvotia.pluginsystem.events.EntityLoadEvent;
import com.ralvotia.pluginsystem.events.EntityMoveEvent;
import com.ralvotia.pluginsystem.events.EntitySpawnEvent;
import com.ralvotia.pluginsystem.events.EntityTeleportEvent;
import com.ralvotia.pluginsystem.events.EntityUnloadEvent;
import com.ralvotia.pluginsystem.events.FluidFlowEvent;
import com.ralvotia.pluginsystem.events.JoinEvent;
import com.ralvotia.pluginsystem.events.LeaveEvent;
import com.ralvotia.pluginsystem.events.LoginEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerDeathEvent;
import com.ralvotia.pluginsystem.events.PlayerHealEvent;
import com.ralvotia.pluginsystem.events.PlayerMoveEvent;
import com.ralvotia.pluginsystem.events.PlayerTeleportEvent;
import com.ralvotia.pluginsystem.events.PortalEntryEvent;
import com.ralvotia.pluginsystem.events.PreJoinEvent;
import com.ralvotia.pluginsystem.events.ServerLoadEvent;
import com.ralvotia.pluginsystem.events.SignEditEvent;
import com.ralvotia.pluginsystem.events.StrengthChangeEvent;
import com.ralvotia.pluginsystem.events.WeatherChangeEvent;

import java.net.InetAddress;

/**
 * All dispatch state lives in Component.pluginLoader.plugins; the static methods here keep nothing
 * of their own between calls, so each call sees the plugin list as it is at that moment.
 */
public class ServerEventDispatcher {
    /**
     * Matches entries by reference (==), not equals, so the caller must pass the very PluginJava
     * instance the loader holds. The loop does not stop at the first match, so if the same
     * instance sat in two entries, each would be checked and assigned in turn.
     */
    public static void registerListener(EventsListener listener, PluginJava plugin) {
        // Checked before the list is touched, so an unstarted loader always reports this error
        // even if the plugin would not be found.
        if (!Component.pluginLoader.started) throw new IllegalStateException("Cannot register plugin event listener as the plugin loader has not started");
        // Set before the enabled and listener checks, so a plugin that exists but is disabled
        // reports "not enabled" rather than "not found".
        boolean success = false;
        for (int i = 0; i < Component.pluginLoader.plugins.size(); i++) {
            PluginEntry2 p = Component.pluginLoader.plugins.get(i);
            if (p.plugin == plugin) {
                success = true;
                if (!p.enabled) throw new IllegalStateException("Cannot register plugin event listener as the plugin is not enabled");
                // A plugin holds at most one listener; a second registration throws instead of
                // replacing it, so swapping listeners needs p.listener cleared elsewhere first.
                if (p.listener != null) throw new IllegalArgumentException("Cannot register a plugin event listener when already registered");
                p.listener = listener;
            }
        }
        // Reached only when no entry held the same reference; a found entry either returned
        // normally or already threw above.
        if (!success) throw new IllegalStateException("Cannot register plugin event listener as the plugin was not found");
    }
    /**
     * Returns a two-element array: index 0 is whether any listener left the event cancelled, index
     * 1 is the event's canBuild value.
     */
    public static boolean[] dispatchBlockBreak(String player, int x, int y, boolean inEnd, Block block) {
        // With no started loader or no plugins, the default {false, true} means not cancelled and
        // building allowed, matching what an untouched event is taken to mean here.
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return new boolean[]{false, true};
        BlockBreakEvent event = new BlockBreakEvent(player, x, y, inEnd, block);
        // Every listener gets the same event instance, so a later plugin sees and can overwrite
        // what an earlier one set. For example, if the first cancels and the second clears it
        // again, the caller gets false.
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                // This return sits inside the lambda, so it only skips the current plugin, like
                // continue in a loop. Disabled entries and entries that never registered are
                // passed over.
                if (!p.enabled || p.listener == null) return;
                p.listener.onBlockBreak(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle BlockBreakEvent on plugin " + p.name + " (" + p.mainClass + "):");
                // The stack trace goes to standard error through printStackTrace, separate from
                // the ServerLogger line that names the plugin.
                t.printStackTrace();
            }
        });
        // Read only after all plugins ran, so the array reflects the final state of the shared
        // event.
        return new boolean[] {event.isCancelled(), event.canBuild()};
    }
    /**
     * Same contract and array layout as dispatchBlockBreak: [0] cancelled, [1] canBuild, with
     * {false, true} when nothing is loaded.
     */
    public static boolean[] dispatchBlockPlace(String player, int x, int y, boolean inEnd, Block block) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return new boolean[]{false, true};
        BlockPlaceEvent event = new BlockPlaceEvent(player, x, y, inEnd, block);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onBlockPlace(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle BlockPlaceEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return new boolean[]{event.isCancelled(), event.canBuild()};
    }
    /**
     * Only the cancellation flag comes back; with no plugins the interaction is reported as not
     * cancelled.
     */
    public static boolean dispatchBlockInteract(String player, int x, int y, boolean inEnd, Block block) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        BlockInteractEvent event = new BlockInteractEvent(player, x, y, inEnd, block);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onBlockInteract(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle BlockInteractEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * The text is handed to listeners, but only isCancelled is read back, so the caller receives
     * no text from this method.
     */
    public static boolean dispatchSignEdit(String player, int x, int y, boolean inEnd, String text) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        SignEditEvent event = new SignEditEvent(player, x, y, inEnd, text);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onSignEdit(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle SignEditEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * The player, position and inEnd flag go to listeners; the caller learns only whether the
     * explosion was cancelled.
     */
    public static boolean dispatchDynamiteExplode(String player, int x, int y, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        DynamiteExplodeEvent event = new DynamiteExplodeEvent(player, x, y, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onDynamiteExplode(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle DynamiteExplodeEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Same pattern as the other positional events: one shared event, cancellation flag returned,
     * false when no plugins are loaded.
     */
    public static boolean dispatchCorruptionActivate(String player, int x, int y, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        CorruptionActivateEvent event = new CorruptionActivateEvent(player, x, y, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onCorruptionActivate(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle CorruptionActivateEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Carries no player, only the position, dimension flag and block; the result is the
     * cancellation flag after every listener ran.
     */
    public static boolean dispatchFluidFlow(int x, int y, boolean inEnd, Block block) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        FluidFlowEvent event = new FluidFlowEvent(x, y, inEnd, block);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onFluidFlow(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle FluidFlowEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Returns nothing, so listeners can observe the spawn but cannot veto it through this call.
     */
    public static void dispatchEntitySpawn(int uid) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        EntitySpawnEvent event = new EntitySpawnEvent(uid);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onEntitySpawn(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle EntitySpawnEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Notification only; the uid is the sole data passed, and nothing is read back from the event.
     */
    public static void dispatchEntityLoad(int uid) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        EntityLoadEvent event = new EntityLoadEvent(uid);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onEntityLoad(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle EntityLoadEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Damage amount, cause and attacker go to listeners, but only isCancelled is returned, so the
     * caller applies its own damage value.
     */
    public static boolean dispatchEntityDamage(int uid, int damage, EntityDamageEvent.DamageCause cause, String attacker) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        EntityDamageEvent event = new EntityDamageEvent(uid, damage, cause, attacker);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onEntityDamage(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle EntityDamageEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Notification only; the cause and killer reach listeners, and the caller gets nothing back.
     */
    public static void dispatchEntityDeath(int uid, EntityDeathEvent.DeathCause cause, String killer) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        EntityDeathEvent event = new EntityDeathEvent(uid, cause, killer);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onEntityDeath(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle EntityDeathEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Notification only, mirroring dispatchEntityLoad with the uid as the only data.
     */
    public static void dispatchEntityUnload(int uid) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        EntityUnloadEvent event = new EntityUnloadEvent(uid);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onEntityUnload(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle EntityUnloadEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * The coordinates are doubles passed through unchanged; the caller learns only whether a
     * listener cancelled the move.
     */
    public static boolean dispatchEntityMove(int uid, double x, double y) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        EntityMoveEvent event = new EntityMoveEvent(uid, x, y);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onEntityMove(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle EntityMoveEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Returns whether a listener cancelled the teleport. The cause, target position and
     * inEnd flag are passed to listeners unchanged.
     */
    public static boolean dispatchEntityTeleport(int uid, EntityTeleportEvent.TeleportCause cause, double x, double y, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        EntityTeleportEvent event = new EntityTeleportEvent(uid, cause, x, y, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onEntityTeleport(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle EntityTeleportEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * The heal amount reaches listeners; only the cancellation flag comes back, false when no
     * plugins are loaded.
     */
    public static boolean dispatchPlayerHeal(String player, int heal) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        PlayerHealEvent event = new PlayerHealEvent(player, heal);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onPlayerHeal(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle PlayerHealEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Carries both an int entity and a String attacker alongside the cause. As with the other
     * damage event, only isCancelled is returned and the damage value is not read back.
     */
    public static boolean dispatchPlayerDamage(String player, int damage, PlayerDamageEvent.DamageCause cause, int entity, String attacker) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        PlayerDamageEvent event = new PlayerDamageEvent(player, damage, cause, entity, attacker);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onPlayerDamage(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle PlayerDamageEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Notification only; the cause, entity and killer go to listeners without any result.
     */
    public static void dispatchPlayerDeath(String player, PlayerDeathEvent.DeathCause cause, int entity, String killer) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        PlayerDeathEvent event = new PlayerDeathEvent(player, cause, entity, killer);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onPlayerDeath(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle PlayerDeathEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Same shape as dispatchEntityMove but keyed by player name instead of uid.
     */
    public static boolean dispatchPlayerMove(String player, double x, double y) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        PlayerMoveEvent event = new PlayerMoveEvent(player, x, y);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onPlayerMove(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle PlayerMoveEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Same shape as dispatchEntityTeleport, keyed by player name; returns whether any listener
     * left the event cancelled.
     */
    public static boolean dispatchPlayerTeleport(String player, PlayerTeleportEvent.TeleportCause cause, double x, double y, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(player, cause, x, y, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onPlayerTeleport(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle PlayerTeleportEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * The new strength value reaches listeners; only the cancellation flag is returned.
     */
    public static boolean dispatchStrengthChange(String player, int strength) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        StrengthChangeEvent event = new StrengthChangeEvent(player, strength);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onStrengthChange(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle StrengthChangeEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Returns whether the portal entry at this block position was cancelled; false when no plugins
     * are loaded.
     */
    public static boolean dispatchPortalEntry(String player, int x, int y, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        PortalEntryEvent event = new PortalEntryEvent(player, x, y, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onPortalEntry(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle PortalEntryEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Notification only; inEnd is passed to listeners as given.
     */
    public static void dispatchDimensionChange(String player, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        DimensionChangeEvent event = new DimensionChangeEvent(player, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onDimensionChange(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle DimensionChangeEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Carries only the new raining state; returns the cancellation flag, false when nothing is
     * loaded.
     */
    public static boolean dispatchWeatherChange(boolean raining) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        WeatherChangeEvent event = new WeatherChangeEvent(raining);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onWeatherChange(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle WeatherChangeEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }

    /**
     * Returns the event's denied message after every listener ran, so the last listener to set it
     * decides the value. With no started loader or no plugins, the empty string is returned
     * directly and no event is built.
     */
    public static String dispatchPreJoin(String player, InetAddress addr, int port) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return "";
        PreJoinEvent event = new PreJoinEvent(player, addr, port);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onPreJoin(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle PreJoinEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.getDeniedMessage();
    }

    /**
     * Notification only; the player name is the only data passed.
     */
    public static void dispatchJoin(String player) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        JoinEvent event = new JoinEvent(player);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onJoin(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle JoinEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Notification only. The newRegistration flag is passed through and not read back.
     */
    public static void dispatchLogin(String player, boolean newRegistration) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        LoginEvent event = new LoginEvent(player, newRegistration);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onLogin(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle LoginEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Notification only. The kicked flag and reason are passed through as given.
     */
    public static void dispatchLeave(String player, boolean kicked, String reason) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        LeaveEvent event = new LeaveEvent(player, kicked, reason);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onLeave(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle LeaveEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Only cancellation is read back, so the caller receives no message text from this method.
     */
    public static boolean dispatchChat(String player, String message) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        ChatEvent event = new ChatEvent(player, message);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onChat(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle ChatEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Like dispatchChat but with no player; returns whether any listener left the broadcast
     * cancelled.
     */
    public static boolean dispatchBroadcast(String message) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return false;
        BroadcastEvent event = new BroadcastEvent(message);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onBroadcast(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle BroadcastEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
        return event.isCancelled();
    }
    /**
     * Carries no data; it reaches only plugins already enabled with a listener registered at the
     * time of the call.
     */
    public static void dispatchServerLoad() {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        ServerLoadEvent event = new ServerLoadEvent();
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onServerLoad(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle ServerLoadEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Only a single chunk coordinate and the inEnd flag reach listeners. Notification only.
     */
    public static void dispatchChunkLoad(int chunkX, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        ChunkLoadEvent event = new ChunkLoadEvent(chunkX, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onChunkLoad(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle ChunkLoadEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }
    /**
     * Counterpart to dispatchChunkLoad with the same single chunk coordinate and inEnd flag;
     * notification only.
     */
    public static void dispatchChunkUnload(int chunkX, boolean inEnd) {
        if (!Component.pluginLoader.started || Component.pluginLoader.plugins.isEmpty()) return;
        ChunkUnloadEvent event = new ChunkUnloadEvent(chunkX, inEnd);
        Component.pluginLoader.plugins.forEach(p -> {
            try {
                if (!p.enabled || p.listener == null) return;
                p.listener.onChunkUnload(event);
            } catch (Throwable t) {
                ServerLogger.logError("Cannot handle ChunkUnloadEvent on plugin " + p.name + " (" + p.mainClass + "):");
                t.printStackTrace();
            }
        });
    }

    int defaultId = -1;
    String defaultName = "";
    String defaultVersion = "";
    int defaultCount = 0;
    String defaultTag = "";
}
