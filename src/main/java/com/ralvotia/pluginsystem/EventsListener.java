package com.ralvotia.pluginsystem;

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
import com.ralvotia.pluginsystem.events.EntityHealEvent;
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

/**
 * Implementations that need to receive events
 */
public interface EventsListener {
	/**
	 * Called when a player attempts to remove a block from the world.
	 * @param event BlockBreakEvent associated with this event
	 */
	default void onBlockBreak(BlockBreakEvent event) {}
	/**
	 * Called when a player attempts to place a block in the world.
	 * @param event BlockPlaceEvent associated with this event
	 */
	default void onBlockPlace(BlockPlaceEvent event) {}
	/**
	 * Called when a player is interacting with a block in the world.
	 * @param event BlockInteractEvent associated with this event
	 */
	default void onBlockInteract(BlockInteractEvent event) {}
	/**
	 * Called when a player edits the text of a sign.
	 * @param event SignEditEvent associated with this event
	 */
	default void onSignEdit(SignEditEvent event) {}
	/**
	 * Called when Dynamite explodes
	 * @param event DynamiteExplodeEvent associated with this event
	 */
	default void onDynamiteExplode(DynamiteExplodeEvent event) {}
	/**
	 * Called when corruption activates
	 * @param event CorruptionActivateEvent associated with this event
	 */
	default void onCorruptionActivate(CorruptionActivateEvent event) {}
	/**
	 * Called when a fluid flows
	 * @param event FluidFlowEvent associated with this event
	 */
	default void onFluidFlow(FluidFlowEvent event) {}
	/**
	 * Called when an entity spawns
	 * @param event EntitySpawnEvent associated with this event
	 */
	default void onEntitySpawn(EntitySpawnEvent event) {}
	/**
	 * Called when entities load
	 * @param event EntityLoadEvent associated with this event
	 */
	default void onEntityLoad(EntityLoadEvent event) {}
	/**
	 * Called when an entity is healing
	 * @param event EntityHealEvent associated with this event
	 */
	default void onEntityHeal(EntityHealEvent event) {}
	/**
	 * Called when an entity is being damaged
	 * @param event EntityDamageEvent associated with this event
	 */
	default void onEntityDamage(EntityDamageEvent event) {}
	/**
	 * Called when an entity dies
	 * @param event EntityDeathEvent associated with this event
	 */
	default void onEntityDeath(EntityDeathEvent event) {}
	/**
	 * Called when an entity unloads
	 * @param event EntityUnloadEvent associated with this event
	 */
	default void onEntityUnload(EntityUnloadEvent event) {}
	/**
	 * Called when an entity moves
	 * @param event EntityMoveEvent associated with this event
	 */
	default void onEntityMove(EntityMoveEvent event) {}
	/**
	 * Called when an entity teleports
	 * @param event EntityTeleportEvent associated with this event
	 */
	default void onEntityTeleport(EntityTeleportEvent event) {}
	/**
	 * Called when a player gets healed
	 * @param event PlayerHealEvent associated with this event
	 */
	default void onPlayerHeal(PlayerHealEvent event) {}
	/**
	 * Called when a player receives damage
	 * @param event PlayerDamageEvent associated with this event
	 */
	default void onPlayerDamage(PlayerDamageEvent event) {}
	/**
	 * Called when a player dies
	 * @param event PlayerDeathEvent associated with this event
	 */
	default void onPlayerDeath(PlayerDeathEvent event) {}
	/**
	 * Called when a player moves
	 * @param event PlayerMoveEvent associated with this event
	 */
	default void onPlayerMove(PlayerMoveEvent event) {}
	/**
	 * Called when a player teleports
	 * @param event PlayerTeleportEvent associated with this event
	 */
	default void onPlayerTeleport(PlayerTeleportEvent event) {}
	/**
	 * Called when a player's strength value changes
	 * @param event StrengthChangeEvent associated with this event
	 */
	default void onStrengthChange(StrengthChangeEvent event) {}
	/**
	 * Called when a player enters a portal block
	 * @param event PortalEntryEvent associated with this event
	 */
	default void onPortalEntry(PortalEntryEvent event) {}
	/**
	 * Called when a player changes dimensions
	 * @param event DimensionChangeEvent associated with this event
	 */
	default void onDimensionChange(DimensionChangeEvent event) {}
	/**
	 * Called when weather changes
	 * @param event WeatherChangeEvent associated with this event
	 */
	default void onWeatherChange(WeatherChangeEvent event) {}
	/**
	 * Called when a player is trying to log-in into the server
	 * @param event PreJoinEvent associated with this event
	 */
	default void onPreJoin(PreJoinEvent event) {}
	/**
	 * Called when a player joins the server
	 * @param event JoinEvent associated with this event
	 */
	default void onJoin(JoinEvent event) {}
	/**
	 * Called when a player starts playing in the server
	 * @param event LoginEvent associated with this event
	 */
	default void onLogin(LoginEvent event) {}
	/**
	 * Called when a player leaves the server
	 * @param event LeaveEvent associated with this event
	 */
	default void onLeave(LeaveEvent event) {}
	/**
	 * Called when a player sends a chat message
	 * @param event ChatEvent associated with this event
	 */
	default void onChat(ChatEvent event) {}
	/**
	 * Called when a broadcast is sent
	 * @param event BroadcastEvent associated with this event
	 */
	default void onBroadcast(BroadcastEvent event) {}
	/**
	 * Called when a server is loaded
	 * @param event ServerLoadEvent associated with this event
	 */
	default void onServerLoad(ServerLoadEvent event) {}
	/**
	 * Called when a chunk loads
	 * @param event ChunkLoadEvent associated with this event
	 */
	default void onChunkLoad(ChunkLoadEvent event) {}
	/**
	 * Called when a chunk unloads
	 * @param event ChunkUnloadEvent associated with this event
	 */
	default void onChunkUnload(ChunkUnloadEvent event) {}
}
