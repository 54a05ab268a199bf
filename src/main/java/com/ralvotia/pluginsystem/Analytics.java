package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.Chunk2;

public class Analytics {
	private Analytics() {
		
	}
	public static int getJoinCount() {
		return Component.joinCount;
	}
	public static void setJoinCount(int n) {
		Component.joinCount = n;
		Component.save();
	}
	public static int getUniqueCount() {
		return Chunk2.countSavedPlayers();
	}
	public static double getPlayTime() {
		return Component.totalPlayMinutes;
	}
	public static void setPlayTime(double time) {
		Component.totalPlayMinutes = time;
		Component.save();
	}
	/**
	 * Get join value for a specific day
	 * @param time Timestamp from System.currentTimeMillis()
	 * @return Join count for that day
	 */
	public static int getJoinChartValue(long time) {
		int value = 0;
		int day = (int)(time/86400000);
		for(int pos = 0; pos < Component.joinChart.size(); pos++) {
			if(Component.joinChart.get(pos)[0] == day) {
				value = Component.joinChart.get(pos)[1];
				break;
			}
		}
		return value;
	}
	/**
	 * Sets join value for a specific day
	 * @param time Timestamp from System.currentTimeMillis()
	 * @param value Join count for that day
	 */
	public static void setJoinChartValue(long time, int value) {
		int day = (int)(time/86400000);
		boolean found = false;
		for(int pos = 0; pos < Component.joinChart.size(); pos++) {
			if(Component.joinChart.get(pos)[0] == day) {
				found = true;
				Component.joinChart.get(pos)[1] = value;
				break;
			}
		}
		if(!found) {
			int[] data = {day, value};
			Component.joinChart.add(data);
		}
		Component.save();
	}
	/**
	 * Adds join value for a specific day
	 * @param time Timestamp from System.currentTimeMillis()
	 * @param value Joins to add for that day
	 */
	public static void addJoinChartValue(long time, int value) {
		int day = (int)(time/86400000);
		boolean found = false;
		for(int pos = 0; pos < Component.joinChart.size(); pos++) {
			if(Component.joinChart.get(pos)[0] == day) {
				found = true;
				Component.joinChart.get(pos)[1] += value;
				break;
			}
		}
		if(!found) {
			int[] data = {day, value};
			Component.joinChart.add(data);
		}
		Component.save();
	}
	/**
	 * Get unique count for a specific day
	 * @param time Timestamp from System.currentTimeMillis()
	 * @return Unique count for that day
	 */
	public static int getUniqueChartValue(long time) {
		int value = 0;
		int day = (int)(time/86400000);
		for(int pos = 0; pos < Component.uniqueChart.size(); pos++) {
			if(Component.uniqueChart.get(pos)[0] == day) {
				value = Component.uniqueChart.get(pos)[1];
				break;
			}
		}
		return value;
	}
	/**
	 * Sets unique count for a specific day
	 * @param time Timestamp from System.currentTimeMillis()
	 * @param value Unique count for that day
	 */
	public static void setUniqueChartValue(long time, int value) {
		int day = (int)(time/86400000);
		boolean found = false;
		for(int pos = 0; pos < Component.uniqueChart.size(); pos++) {
			if(Component.uniqueChart.get(pos)[0] == day) {
				found = true;
				Component.uniqueChart.get(pos)[1] = value;
				break;
			}
		}
		if(!found) {
			int[] data = {day, value};
			Component.uniqueChart.add(data);
		}
		Component.save();
	}
	/**
	 * Adds unique count for a specific day
	 * @param time Timestamp from System.currentTimeMillis()
	 * @param value Unique count to add for that day
	 */
	public static void addUniqueChartValue(long time, int value) {
		int day = (int)(time/86400000);
		boolean found = false;
		for(int pos = 0; pos < Component.uniqueChart.size(); pos++) {
			if(Component.uniqueChart.get(pos)[0] == day) {
				found = true;
				Component.uniqueChart.get(pos)[1] += value;
				break;
			}
		}
		if(!found) {
			int[] data = {day, value};
			Component.uniqueChart.add(data);
		}
		Component.save();
	}
}
