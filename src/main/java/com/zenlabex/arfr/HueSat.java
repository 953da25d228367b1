package com.zenlabex.arfr;

/**
 * A hue (degrees) and saturation (percent) pair for the color wheel.
 */
public class HueSat {
	int hue;
	int saturation;

	public HueSat() {
	}

	public HueSat( int hue, int saturation ) {
		this.hue = hue;
		this.saturation = saturation;
	}
}
