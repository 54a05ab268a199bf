package com.ralvotia.cube2d.server;

/**
 * A name paired with its creation time in milliseconds; the name starts empty.
 */
final class TimedName {
    public String name;
    public long timestamp;

    TimedName() {
        this.name = "";
        this.timestamp = System.currentTimeMillis();
    }
}
