package com.ralvotia.cube2d.server;

/**
 * Adds nothing of its own; construction and tick defer to Monster.
 */
public final class Region extends Monster{
	public Region(double xp, double yp, int h1, int h2, int[] blocks, int type,
			boolean fliph) {
		super(xp, yp, h1, h2, blocks, type, fliph);
	}

	@Override
	public final void tick() {
		super.tick();
	}
}
