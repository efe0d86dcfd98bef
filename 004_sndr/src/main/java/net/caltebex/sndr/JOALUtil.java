/*
 * Loads Ogg Vorbis sound into OpenAL through one lazily created shared instance. init opens the
 * default device and makes a context current. loadBuffer reads a whole file, decodes it with
 * JOrbis to 16-bit PCM and uploads it into a new AL buffer. generateSources makes sources that
 * share the same AL object. init must run before loadBuffer or generateSources, because both use
 * the al field it sets.
 */
package net.caltebex.sndr;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.jogamp.openal.AL;
import com.jogamp.openal.ALC;
import com.jogamp.openal.ALCcontext;
import com.jogamp.openal.ALCdevice;
import com.jogamp.openal.ALException;
import com.jogamp.openal.ALFactory;

/**
 * Process-wide OpenAL access: one default device and context, Ogg Vorbis files decoded into
 * buffers, and sources.
 */
public class JOALUtil {
	/**
	 * The instance is created on the first getInstance call and reused by every later one.
	 */
	private static JOALUtil instance;

	AL al;
	ALC alc;
	ALCdevice device;
	ALCcontext context;

	private JOALUtil() {
	}

	public static JOALUtil getInstance() {
		if (instance == null) {
			instance = new JOALUtil();
		}
		return instance;
	}

	/**
	 * Opens the default device and makes a context on it current. Does nothing once a context is
	 * open, so every Player shares one device.
	 */
	public void init() {
		if (context != null) {
			return;
		}
		alc = ALFactory.getALC();
		al = ALFactory.getAL();
		// Passing null asks for the default device, and a null result means none could be opened.
		device = alc.alcOpenDevice(null);
		if (device == null) {
			throw new ALException("Error opening default OpenAL device");
		}
		context = alc.alcCreateContext(device, null);
		alc.alcMakeContextCurrent(context);
	}

	/**
	 * Decodes a whole Ogg Vorbis file, read relative to the working directory, to 16-bit PCM in
	 * one buffer at the file's rate. Mono files give a mono buffer, stereo files a stereo one.
	 */
	public AudioBuffer loadBuffer(String file) {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(Paths.get(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		SyncState sync = new SyncState();
		sync.init();
		// The whole file goes into the sync buffer at once, so pageout never waits for more data,
		// and a 0 from it means the input is used up.
		int offset = sync.buffer(bytes.length);
		System.arraycopy(bytes, 0, sync.data, offset, bytes.length);
		sync.wrote(bytes.length);

		Page page = new Page();
		Packet packet = new Packet();
		StreamState stream = new StreamState();
		Info info = new Info();
		Comment comment = new Comment();
		info.init();
		comment.init();

		// The first three packets are the Vorbis headers.
		int headers = 0;
		// A page may hold several header packets, or the headers may span several pages. The inner
		// loop stops at three, so audio packets on the last header page are left for the decode
		// loop.
		while (headers < 3) {
			if (sync.pageout(page) != 1) {
				throw new IllegalArgumentException("not a complete Ogg Vorbis file: " + file);
			}
			if (headers == 0) {
				stream.init(page.serialno());
			}
			stream.pagein(page);
			while (headers < 3 && stream.packetout(packet) == 1) {
				// synthesis_headerin fills info and comment, and a negative result means the
				// packet is not a Vorbis header.
				if (info.synthesis_headerin(comment, packet) < 0) {
					throw new IllegalArgumentException("not Ogg Vorbis: " + file);
				}
				headers++;
			}
		}

		DspState dsp = new DspState();
		Block block = new Block(dsp);
		dsp.synthesis_init(info);
		block.init(dsp);

		int channels = info.channels;
		// The PCM array starts at 65,536 shorts and grows as samples arrive.
		short[] pcm = new short[1 << 16];
		int length = 0;
		// synthesis_pcmout puts one float array per channel in samples[0] and each channel's start
		// offset in index.
		float[][][] samples = new float[1][][];
		int[] index = new int[channels];
		boolean end = false;
		while (!end) {
			int result = sync.pageout(page);
			// A result of 0 means no full page is left. A negative result marks a gap or corrupt
			// bytes, which are skipped.
			if (result == 0) {
				break;
			}
			if (result < 0) {
				continue;
			}
			stream.pagein(page);
			int packetResult;
			while ((packetResult = stream.packetout(packet)) != 0) {
				// A negative packetResult marks a hole in the packet sequence, and a non-zero
				// synthesis result a packet that is not audio; both are skipped.
				if (packetResult < 0 || block.synthesis(packet) != 0) {
					continue;
				}
				dsp.synthesis_blockin(block);
				int count;
				while ((count = dsp.synthesis_pcmout(samples, index)) > 0) {
					if (length + count * channels > pcm.length) {
						// For example, with 65,536 shorts, 65,000 used and 1,024 stereo frames
						// arriving, 67,048 are needed, so the array doubles to 131,072.
						short[] grown = new short[Math.max(pcm.length * 2, length + count * channels)];
						System.arraycopy(pcm, 0, grown, 0, length);
						pcm = grown;
					}
					for (int i = 0; i < count; i++) {
						for (int c = 0; c < channels; c++) {
							// Floats from −1 to 1 are scaled to the 16-bit range, and the clamp
							// keeps values just past 1.0 from wrapping when cast. Channels are
							// interleaved frame by frame.
							int value = (int) (samples[0][c][index[c] + i] * 32767.0f);
							pcm[length++] = (short) Math.max(-32768, Math.min(32767, value));
						}
					}
					// This marks count frames as consumed, so the next pcmout call returns new
					// ones.
					dsp.synthesis_read(count);
				}
			}
			// Decoding stops after the page flagged as end of stream, even if more bytes follow.
			end = page.eos() != 0;
		}

		// The buffer is in native byte order so AL receives 16-bit samples in host order, two
		// bytes each.
		ByteBuffer data = ByteBuffer.allocateDirect(length * 2).order(ByteOrder.nativeOrder());
		data.asShortBuffer().put(pcm, 0, length);

		int[] ids = new int[1];
		al.alGenBuffers(1, ids, 0);
		// Only a channel count of 1 gives mono; any other count is uploaded as stereo.
		int format = channels == 1 ? AL.AL_FORMAT_MONO16 : AL.AL_FORMAT_STEREO16;
		al.alBufferData(ids[0], format, data, length * 2, info.rate);
		return new AudioBuffer(ids[0]);
	}

	/**
	 * Creates n AL sources in one call and wraps each with the shared al.
	 */
	public AudioSource[] generateSources(int n) {
		int[] ids = new int[n];
		al.alGenSources(n, ids, 0);
		AudioSource[] sources = new AudioSource[n];
		for (int i = 0; i < n; i++) {
			sources[i] = new AudioSource(al, ids[i]);
		}
		return sources;
	}
}
