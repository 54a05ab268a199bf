/*
 * A Monster whose tick only runs the inherited Monster tick, adding nothing of its own.
 */
package com.ralvotia.cube2d.server;

public final class Region extends Monster{
	public Region(double xp, double yp, int width, int height, int[] entityType, int entityId,
			boolean secondLayer) {
		super(xp, yp, width, height, entityType, entityId, secondLayer);
	}

	@Override
	public final void tick() {
		super.tick();
	}
}
