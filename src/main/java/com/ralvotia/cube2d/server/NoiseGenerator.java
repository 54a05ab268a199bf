package com.ralvotia.cube2d.server;

import java.util.Random;

/**
 * Seeded two-dimensional simplex noise. The value depends only on the seed and the point, so
 * chunks generated apart still join up. Values lie in [-1, 1) around 0; the input is shifted by a
 * seeded fraction so that integer points are not simplex corners, where the noise would be 0.
 */
public class NoiseGenerator {
	
	/**
	 * Skew and unskew factors between the square grid and the grid of triangles.
	 */
	private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
	private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;
	
	/**
	 * Scales the sum of the three corners to about [-1, 1].
	 */
	private static final double SCALE = 99.0;
	
	/**
	 * Sixteen unit gradients, 22.5 degrees apart and none along an axis or diagonal.
	 */
	private static final double[] gradX = new double[16];
	private static final double[] gradY = new double[16];
	
	static {
		for(int i = 0; i < 16; i++) {
			double angle = (i + 0.5) * Math.PI / 8.0;
			gradX[i] = Math.cos(angle);
			gradY[i] = Math.sin(angle);
		}
	}
	
	/**
	 * A shuffle of 0..255, repeated once so that sums of two entries need no wrapping.
	 */
	private final int[] perm = new int[512];
	private final double offsetX;
	private final double offsetY;
	
	/**
	 * Creates the noise for a seed. Cheap enough to make one per chunk.
	 * @param seed Seed; equal seeds give equal noise
	 */
	public NoiseGenerator(long seed) {
		Random random = new Random(seed);
		int[] p = new int[256];
		for(int i = 0; i < 256; i++) {
			p[i] = i;
		}
		for(int i = 255; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int swap = p[i];
			p[i] = p[j];
			p[j] = swap;
		}
		for(int i = 0; i < 512; i++) {
			perm[i] = p[i & 255];
		}
		offsetX = random.nextDouble();
		offsetY = random.nextDouble();
	}
	
	/**
	 * Samples the noise.
	 * @param x Horizontal coordinate
	 * @param y Vertical coordinate
	 * @return Value in [-1, 1)
	 */
	public double noise(double x, double y) {
		x += offsetX;
		y += offsetY;
		// Finds the triangle holding the point: the skewed cell, then which half of it.
		double s = (x + y) * F2;
		int i = (int)Math.floor(x + s);
		int j = (int)Math.floor(y + s);
		double t = (i + j) * G2;
		double x0 = x - (i - t);
		double y0 = y - (j - t);
		int i1 = 0;
		int j1 = 1;
		if(x0 > y0) {
			i1 = 1;
			j1 = 0;
		}
		double x1 = x0 - i1 + G2;
		double y1 = y0 - j1 + G2;
		double x2 = x0 - 1.0 + 2.0 * G2;
		double y2 = y0 - 1.0 + 2.0 * G2;
		int ii = i & 255;
		int jj = j & 255;
		double n = corner(perm[ii + perm[jj]], x0, y0)
				+ corner(perm[ii + i1 + perm[jj + j1]], x1, y1)
				+ corner(perm[ii + 1 + perm[jj + 1]], x2, y2);
		n *= SCALE;
		if(n < -1.0) {
			return -1.0;
		}
		if(n >= 1.0) {
			return Math.nextDown(1.0);
		}
		return n;
	}
	
	/**
	 * Same as noise.
	 * @param x Horizontal coordinate
	 * @param y Vertical coordinate
	 * @return Value in [-1, 1)
	 */
	public double sample(double x, double y) {
		return noise(x, y);
	}
	
	/**
	 * Contribution of one triangle corner, falling to 0 at distance sqrt(0.5).
	 * @param hash Permutation entry choosing the corner's gradient
	 * @param x Horizontal distance from the corner
	 * @param y Vertical distance from the corner
	 * @return The contribution
	 */
	private double corner(int hash, double x, double y) {
		double t = 0.5 - x * x - y * y;
		if(t <= 0) {
			return 0;
		}
		t *= t;
		return t * t * (gradX[hash & 15] * x + gradY[hash & 15] * y);
	}
}
