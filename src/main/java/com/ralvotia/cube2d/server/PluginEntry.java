package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.CustomGenerator;
import com.ralvotia.pluginsystem.PluginJava;

/** Holds data about Cube2D plugins */
final class PluginEntry {
	/**
	 * Plain package-private holder; fields default to null and enabled to false.
	 */
	String name; //Name of the Plugin
	CustomGenerator generator; //Generator to use
	PluginJava plugin; //Plugin instance
	boolean enabled; //Plugin enabled state
	boolean legacy; //Registered through the deprecated whole-world generator call
}
