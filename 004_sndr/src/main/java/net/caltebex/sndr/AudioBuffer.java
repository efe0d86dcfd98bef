package net.caltebex.sndr;

/**
 * Handle of one AL buffer filled by JOALUtil.loadBuffer.
 */
public class AudioBuffer {
	final int id;

	AudioBuffer(int id) {
		this.id = id;
	}
}
