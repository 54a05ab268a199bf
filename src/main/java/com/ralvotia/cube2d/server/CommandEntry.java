/*
 * Mutable record that ties a command's name and aliases to its handler, its owning plugin and its
 * enabled and hidden flags.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Command;
import com.ralvotia.pluginsystem.PluginJava;

final class CommandEntry
{
    String name;
    String[] aliases;
    Command command;
    PluginJava plugin;
    boolean enabled;
    boolean hidden;
}
