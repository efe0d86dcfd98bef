/*
 * Plays audio files through the shared JOALUtil instance, which each new Player initializes.
 * playBlip reuses one cached buffer and source per filename, while playSound creates fresh ones on
 * every call and records each source for getSource.
 */
package net.caltebex.sndr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Player {
	private JOALUtil audioSys;
	private ArrayList<AudioSource> sounds = new ArrayList<AudioSource>();
	Map<String, AudioSource> sources = new HashMap<String, AudioSource>();
	Map<String, AudioBuffer> buffers = new HashMap<String, AudioBuffer>();

	public Player() {
		audioSys = JOALUtil.getInstance();
		audioSys.init();
	}

	/**
	 * The index follows playSound call order; sources from playBlip are not in this list.
	 */
	public AudioSource getSource(int i) {
		return sounds.get(i);
	}

	public AudioSource playBlip(String filename, boolean loop, float pitch) {
		AudioBuffer buf = buffers.get(filename);
		AudioSource src = sources.get(filename);

		if (buf == null) {
			buf = audioSys.loadBuffer(filename);
			buffers.put(filename, buf);
		}
		if (src == null) {
			src = audioSys.generateSources(1)[0];
			src.setBuffer(buf);
			sources.put(filename, src);
		}
		src.setLooping(loop);
		src.setPitch(pitch);

		src.setGain(1);
		src.play();
		return src;
	}

	public AudioSource playSound(String filename, boolean loop, float pitch) {
		AudioBuffer buf = audioSys.loadBuffer(filename);
		AudioSource src = audioSys.generateSources(1)[0];
		src.setBuffer(buf);
		src.setLooping(loop);
		src.setPitch(pitch);

		// The source starts at zero gain, so it plays silently until its gain is raised.
		src.setGain(0);
		src.play();
		sounds.add(src);
		return src;
	}
}
