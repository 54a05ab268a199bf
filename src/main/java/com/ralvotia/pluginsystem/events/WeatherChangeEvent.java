package com.ralvotia.pluginsystem.events;

/**
 * Event called when the weather changes
 */
public class WeatherChangeEvent {
	private boolean raining;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param raining Whether or not it starts raining
	 */
	public WeatherChangeEvent(boolean raining) {
		this.raining = raining;
	}
	/** Returns whether or not it starts raining */
	public boolean isRaining() {return raining;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
