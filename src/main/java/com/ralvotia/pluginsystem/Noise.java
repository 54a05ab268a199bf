package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.NoiseGenerator;

/**
 * Deterministic noise generator: the output numbers depend
 * only on the seed used and the coordinates inputted
 */
public class Noise {
	//Sample generator for noise
	private NoiseGenerator noise;
	/**
	 * Creates a new noise with a seed
	 * @param seed Seed to use for the noise
	 */
	public Noise(long seed) {
		noise = new NoiseGenerator(seed);
	}
	/**
	 * Samples the noise in one dimension
	 * @param x Horizontal coordinate
	 * @return Noise sample
	 */
	public double getNoise(double x) {
		return noise.sample(x, 0.0d);
	}
	/**
	 * Samples the noise in two dimensions
	 * @param x Horizontal coordinate
	 * @param y Vertical coordinate
	 * @return Noise sample
	 */
	public double getNoise(double x, double y) {
		return noise.sample(x, y);
	}
}
