package net.caltebex.sndr;

import com.jogamp.openal.AL;

/**
 * One AL source. The setters are single AL calls, cheap enough to call every frame.
 */
public class AudioSource {
	private final AL al;
	final int id;

	AudioSource(AL al, int id) {
		this.al = al;
		this.id = id;
	}

	public void setBuffer(AudioBuffer buffer) {
		al.alSourcei(id, AL.AL_BUFFER, buffer.id);
	}

	public void setLooping(boolean looping) {
		al.alSourcei(id, AL.AL_LOOPING, looping ? AL.AL_TRUE : AL.AL_FALSE);
	}

	public void setPitch(float pitch) {
		al.alSourcef(id, AL.AL_PITCH, pitch);
	}

	public void setGain(float gain) {
		al.alSourcef(id, AL.AL_GAIN, gain);
	}

	/**
	 * Playing a source that is already playing restarts it from the beginning.
	 */
	public void play() {
		al.alSourcePlay(id);
	}
}
