package com.ralvotia.cube2d.server;

/**
 * An IP paired with its join time in milliseconds; the IP starts empty.
 */
final class TimedName {
    public String ip;
    public long timestamp;

    TimedName() {
        this.ip = "";
        this.timestamp = System.currentTimeMillis();
    }
}
