/*
 * Starts its own thread on construction. Every five seconds while Component.running holds, it
 * measures how far the clock is past Component.lastTickTime, warns above one second and treats a
 * negative gap as zero.
 */
package com.ralvotia.cube2d.server;

/** The Watchdog for checking if the server is too slow. */
public final class TickWatchdog implements Runnable {
	
	public TickWatchdog() {
		new Thread(this).start();
	}
	
	@Override
	public final void run() {
		while(Component.running) {
			double currentTime = System.currentTimeMillis();
			double behind = currentTime - Component.lastTickTime;
			if(behind > 1000) Component.logger.logWarning("Server is overloaded or did your time change! Running "+behind+"ms behind.");
			if(behind < 0) {
				Component.logger.logWarning("Time went Backwards");
				behind = 0;
			}
			// Past 60 seconds with the watchdog enabled, a crash is reported carrying the main
			// thread's current stack, or an empty stack if that stack cannot be read.
			if(behind > 60000 && Component.watchdogEnabled) {
				Component.logger.logFatal("(Cube2D Watchdog) Server Tick taken 60 seconds, expected 0.05! Logging as a Crash");
				IllegalArgumentException exception = new IllegalArgumentException("Server was running too slow");
				try {
					exception.setStackTrace(Component.mainThread.getStackTrace());
				} catch(Exception e) {
					exception.setStackTrace(new StackTraceElement[0]);
				}
				Component.reportCrash(exception); //Simulate server crash
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ex) {
				//Should never happen
			}
		}
	}
	
}
