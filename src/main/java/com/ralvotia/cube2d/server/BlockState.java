package com.ralvotia.cube2d.server;

import java.awt.Rectangle;

/**
 * One cell: a block of a chunk or a player's inventory slot. The bounds are the cell's pixels
 * (chunk-local for blocks); type is one of the Blocks arrays.
 */
public class BlockState extends Rectangle {
	
	public int[] type;
	
	/**
	 * Creates a cell.
	 * @param bounds Pixel bounds, copied
	 * @param type Type held by the cell
	 */
	public BlockState(Rectangle bounds, int[] type) {
		super(bounds);
		this.type = type;
	}
}
