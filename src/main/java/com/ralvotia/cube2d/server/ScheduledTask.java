/*
 * Mutable record that ties a plugin task's timing fields and flags to its scheduler and its owning
 * plugin.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.TaskScheduler;

final class ScheduledTask
{
    int taskId;
    int delay;
    int period;
    int runs;
    boolean cancelled;
    boolean async;
    TaskScheduler scheduler;
    PluginJava plugin;
}
