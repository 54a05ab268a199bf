/*
 * Mutable record of one plugin's runtime state: its identity, enabled flag, instance, jar and main
 * class, a listener that starts as null, and string-keyed maps of command aliases, listener states
 * and loaded flags.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginJava;

import java.util.Map;
import java.util.jar.JarFile;

final class PluginEntry2
{
    String name;
    boolean enabled;
    PluginJava plugin;
    EventsListener listener = null;
    String mainClass;
    JarFile jarFile;
	Map<String, String[]> commandAliases; 
	Map<String, Boolean> listenerStates;
    Map<String, Boolean> loadedFlags;
}
