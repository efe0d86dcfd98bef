/*
 * Tests Player on an OpenAL device that mixes into alsoft-out.wav. One test checks that replaying
 * a blip returns the same source, keeps one buffer and restarts playback. The other plays a
 * looping tone, changes its gain, then reads the WAV peaks in 50 ms blocks.
 */
package net.caltebex.sndr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Test;

import com.jogamp.openal.AL;

/**
 * Runs against the stand-in sound device, stubs/alsoft.conf, which mixes into alsoft-out.wav in
 * the working directory.
 */
public class PlayerTest {

	/**
	 * Each test starts on a fresh device, so no sound of an earlier test reaches the WAV.
	 */
	@After
	public void closeDevice() {
		JOALUtil util = JOALUtil.getInstance();
		// closeDevice runs after each test and also inside the second test, so the null check
		// turns the later call into a no-op.
		if (util.context != null) {
			util.alc.alcMakeContextCurrent(null);
			util.alc.alcDestroyContext(util.context);
			util.alc.alcCloseDevice(util.device);
			util.context = null;
		}
	}

	private static String resource(String name) throws Exception {
		return Paths.get(PlayerTest.class.getResource(name).toURI()).toString();
	}

	@Test
	public void playBlipReusesAndRestartsOneSource() throws Exception {
		Player player = new Player();
		AudioSource first = player.playBlip(resource("/blip.ogg"), false, 1f);
		Thread.sleep(200);
		AL al = JOALUtil.getInstance().al;
		int[] offset = new int[1];
		al.alGetSourcei(first.id, AL.AL_SAMPLE_OFFSET, offset, 0);
		int before = offset[0];

		AudioSource second = player.playBlip(resource("/blip.ogg"), false, 1f);
		al.alGetSourcei(second.id, AL.AL_SAMPLE_OFFSET, offset, 0);

		assertSame(first, second);
		assertEquals(1, player.buffers.size());
		// A restart is proven when the offset is below the offset read after 200 ms of playing.
		assertTrue("restarted: " + before + " -> " + offset[0], offset[0] < before);
	}

	@Test
	public void playSoundStartsSilentAndGainShapesTheMix() throws Exception {
		Player player = new Player();
		AudioSource source = player.playSound(resource("/tone.ogg"), true, 1f);
		Thread.sleep(400);
		source.setGain(1f);
		Thread.sleep(400);
		source.setGain(0f);
		Thread.sleep(400);

		// The wave backend completes the WAV header only when the device closes.
		closeDevice();

		// One letter per 50 ms: s silent, l loud, m in between.
		StringBuilder blocks = new StringBuilder();
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File("alsoft-out.wav"))) {
			assertEquals(16, in.getFormat().getSampleSizeInBits());
			byte[] pcm = readAll(in);
			int frameSize = in.getFormat().getFrameSize();
			// Bytes per 50 ms block: frames per second / 20 × frame size, e.g. 44100 / 20 = 2205
			// frames × 4 bytes (16-bit stereo) = 8820 bytes.
			int block = (int) (in.getFormat().getFrameRate() / 20) * frameSize;
			for (int start = 0; start + block <= pcm.length; start += block) {
				int peak = 0;
				for (int i = start; i < start + block; i += 2) {
					// Samples are little-endian 16-bit: the masked low byte joins the
					// sign-carrying high byte, and stepping by 2 covers every channel.
					peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
				}
				blocks.append(peak < 16 ? 's' : peak > 8000 ? 'l' : 'm');
			}
		}
		// The "m" runs allow blocks where the gain changes mid-block between silence and loud.
		assertTrue(blocks.toString(), blocks.toString().matches("s{3,}m*l{3,}m*s{3,}"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}
}
