/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The speaker is a device, so
 * play reports the tone it was given on standard output instead of sounding it.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	private final byte[] data;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loop) {
		StringBuffer tone = new StringBuffer("Sound: play x").append(loop).append(':');
		for (int i = 0; i < data.length; i++)
			tone.append(' ').append(data[i]);
		System.out.println(tone);
	}
}
