/*
 * Stand-in for the phone's Nokia tone player (com.nokia.mid.sound.Sound), which no registry
 * serves. It keeps the tune, gain and play state it is given and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	private byte[] data;
	private int gain = 255;
	private boolean playing = false;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void setGain(int gain) {
		this.gain = Math.max(0, Math.min(255, gain));
	}

	public void play(int loops) {
		// The loops argument is ignored; this only records that a tune with nonzero gain was asked
		// to play.
		playing = data != null && gain > 0;
	}

	public void stop() {
		playing = false;
	}
}
