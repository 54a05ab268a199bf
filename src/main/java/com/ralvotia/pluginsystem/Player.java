package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Chunk2;

import java.net.InetAddress;

/**
 * Player of the server, online or offline, found by username.
 * Methods on the state of an online player throw
 * IllegalStateException when the player is not online
 */
public class Player extends CommandSender {
	private String username;
	protected Player(String username) {
		this.username = username;
	}
	/**
	 * Returns the username of the player, as it is stored
	 * @return Username of the player
	 */
	@Override
	public String getName() {return Chunk2.getPlayerName(username);}
	/**
	 * Sends a message to the player
	 * @param message Message to send
	 * @throws IllegalArgumentException when message is null
	 */
	@Override
	public void sendMessage(String message) {if(message == null) throw new IllegalArgumentException("message cannot be null");Chunk2.sendMessage(username, message);}
	/**
	 * Returns whether or not the player is online
	 * @return Whether or not the player is online
	 */
	public boolean isOnline() {return Chunk2.isOnline(username);}
	/**
	 * Returns whether or not the player is online or has saved data
	 * @return Whether or not the player is online or has saved data
	 */
	public boolean exists() {return Chunk2.hasPlayer(username);}
	/**
	 * Returns whether or not the player has logged in
	 * @return Whether or not the player has logged in
	 */
	public boolean isAuthenticated() {return Chunk2.isAuthenticated(username);}
	/**
	 * Returns the IP address the player is connected from
	 * @return IP address of the player
	 */
	public InetAddress getAddress() {return Chunk2.getPlayerAddress(username);}
	/**
	 * Returns the port the player is connected from
	 * @return Port of the player
	 */
	public int getPort() {return Chunk2.getPlayerPort(username);}
	/**
	 * Returns the X coordinate of the player
	 * @return X coordinate of the player in blocks
	 */
	public double getX() {return Chunk2.getPlayerX(username);}
	/**
	 * Returns the Y coordinate of the player
	 * @return Y coordinate of the player in blocks
	 */
	public double getY() {return Chunk2.getPlayerY(username);}
	/**
	 * Returns the dimension of the player
	 * @return true if in the end dimension, false if in the overworld dimension
	 */
	public boolean isInEnd() {return Chunk2.getPlayerDimension(username);}
	/**
	 * Teleports the player to a position
	 * @param x X coordinate of the position
	 * @param y Y coordinate of the position
	 * @param secondLayer true for the end dimension, false for the overworld dimension
	 */
	public void setPos(double x, double y, boolean secondLayer) {Chunk2.setPlayerPosition(username, x, y, secondLayer);}
	/**
	 * Returns the health of the player
	 * @return Health of the player, from 0 to 100
	 */
	public int getHealth() {return Chunk2.getPlayerHealth(username);}
	/**
	 * Sets the health of the player, clamped from 0 to 100
	 * @param health New health of the player
	 */
	public void setHealth(int health) {Chunk2.setPlayerHealth(username, health);}
	/**
	 * Returns the strength of the player
	 * @return Strength of the player, from 0 to 500
	 */
	public int getStrength() {return Chunk2.getPlayerStrength(username);}
	/**
	 * Sets the strength of the player, clamped from 0 to 500
	 * @param strength New strength of the player
	 */
	public void setStrength(int strength) {Chunk2.setPlayerStrength(username, strength);}
	/**
	 * Adds blocks to the inventory of the player
	 * @param block Block type to give
	 * @param amount Amount of blocks to give
	 * @return Whether or not the blocks were added
	 * @throws IllegalArgumentException when block is null
	 */
	public boolean giveBlock(Block block, int amount) {if(block == null) throw new IllegalArgumentException("block cannot be null");return Chunk2.givePlayerBlock(username, block, amount);}
	/**
	 * Sets the block and amount in an inventory slot of the player
	 * @param slot Inventory slot, from 0 to 7
	 * @param block Block type of the slot
	 * @param amount Amount of blocks in the slot
	 * @throws IllegalArgumentException when block is null
	 */
	public void setBlockInSlot(int slot, Block block, int amount) {if(block == null) throw new IllegalArgumentException("block cannot be null");Chunk2.setBlockInSlot(username, slot, block, amount);}
	/**
	 * Returns the block in an inventory slot of the player
	 * @param slot Inventory slot, from 0 to 7
	 * @return Block type of the slot
	 */
	public Block getBlockInSlot(int slot) {return Chunk2.getBlockInSlot(username, slot);}
	/**
	 * Returns the amount of blocks in an inventory slot of the player
	 * @param slot Inventory slot, from 0 to 7
	 * @return Amount of blocks in the slot
	 */
	public int getAmountInSlot(int slot) {return Chunk2.getAmountInSlot(username, slot);}
	/**
	 * Returns whether or not the player is an admin
	 * @return Whether or not the player is an admin
	 */
	public boolean isAdmin() {return Chunk2.isAdmin(username);}
	/**
	 * Gives or removes the admin status of the player
	 * @param admin Whether or not the player is an admin
	 */
	public void setAdmin(boolean admin) {Chunk2.setAdmin(username, admin);}
	/**
	 * Returns whether or not the player is banned
	 * @return Whether or not the player is banned
	 */
	public boolean isBanned() {return Chunk2.isBanned(username);}
	/**
	 * Bans or unbans the player. An online player is banned and kicked
	 * @param banned Whether or not the player is banned
	 */
	public void setBanned(boolean banned) {Chunk2.setBanned(username, banned);}
	/**
	 * Returns whether or not the player may join when the whitelist is enabled
	 * @return Whether or not the player is whitelisted
	 */
	public boolean isWhitelisted() {return Chunk2.isWhitelisted(username);}
	/**
	 * Adds the player to or removes the player from the whitelist
	 * @param whitelisted Whether or not the player is whitelisted
	 * @throws IllegalArgumentException when the whitelist is not enabled
	 */
	public void setWhitelisted(boolean whitelisted) {Chunk2.setWhitelisted(username, whitelisted);}
	/**
	 * Kicks the player from the server
	 * @param reason Reason of the kick, or "" for the default reason
	 * @throws IllegalArgumentException when reason is null
	 */
	public void kick(String reason) {if(reason == null) throw new IllegalArgumentException("reason cannot be null");Chunk2.kickPlayer(username, reason);}
	/**
	 * Transfers the player to another server
	 * @param host Host of the other server
	 * @param port Port of the other server
	 * @throws IllegalArgumentException when host is null
	 */
	public void transfer(String host, int port) {if(host == null) throw new IllegalArgumentException("host cannot be null");Chunk2.transferPlayer(username, host, port);}
	/**
	 * Saves the data of the player
	 */
	public void save() {Chunk2.savePlayer(username);}
}
