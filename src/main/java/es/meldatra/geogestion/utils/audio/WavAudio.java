/*
 * Records microphone audio into a WAV file in the app cache directory and plays the last file
 * back. startRecording opens an AudioRecord and the file, writes a header with zero sizes, and
 * starts a writer thread that copies the samples into the file, converting them to µ-law if asked.
 * stopRecording clears the shared volatile flag, waits for that thread, which then rewrites the
 * header with the real data size, and only then stops and releases the recorder. The file name
 * from the last start stays available to stopRecording and play.
 */
package es.meldatra.geogestion.utils.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Class that implements a WAV audio object: raw PCM from the microphone (AudioRecord) written to a
 * RIFF/WAVE file, either as linear PCM or, for µ-law, as 8-bit G.711 µ-law samples.
 */
public class WavAudio implements AudioFactory.Audio {

	/**
	 * Enum that declares the PCM sample encoding read from the microphone.
	 */
	public enum EPcmEncoding {
		/**
		 * Each constant pairs the AudioFormat encoding passed to AudioRecord with its bit width,
		 * which sizes the read buffer and fills the header fields.
		 */
		PCM_8BIT(AudioFormat.ENCODING_PCM_8BIT, 8),
		PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT, 16);

		private final int value;
		private final int bits;

		EPcmEncoding(final int value, final int bits) {
			this.value = value;
			this.bits = bits;
		}

		/**
		 * AudioFormat encoding constant of the enum.
		 * @return The value.
		 */
		public int value() {
			return this.value;
		}

		/**
		 * Bits per sample of the encoding.
		 * @return The number of bits.
		 */
		public int bits() {
			return this.bits;
		}
	}

	/**
	 * Created on each successful start and released and set to null on stop or on a failed start.
	 */
	private AudioRecord recorder;
	private Thread writer;
	/**
	 * Written by the caller's thread and polled by the writer thread, so clearing it is what ends
	 * the copy loop.
	 */
	private volatile boolean recording;
	private String cacheDir;
	/**
	 * Kept after a stop, so stopRecording and play keep returning and playing the last file.
	 */
	private String filename;
	private boolean ulaw;
	private int sampleRate;
	private int nChannels;
	private EPcmEncoding encoding;
	private Context context;

	/**
	 * Construct a WavAudio object.
	 * @param context - Application context.
	 * @param ulaw - Store the samples as 8-bit µ-law (WAV format 7) instead of linear PCM.
	 * @param sampleRate - Recording sample rate.
	 * @param nChannels - Number of audio channels: 1 - mono, 2 - stereo.
	 * @param encoding - PCM encoding read from the microphone.
	 */
	protected WavAudio(Context context, boolean ulaw, int sampleRate, int nChannels, EPcmEncoding encoding) {
		if (sampleRate <= 0 || encoding == null) {
			throw new IllegalArgumentException();
		}
		if (nChannels != 1 && nChannels != 2) {
			throw new IllegalArgumentException();
		}
		this.context = context;
		this.cacheDir = context.getCacheDir().getAbsolutePath();
		this.ulaw = ulaw;
		this.sampleRate = sampleRate;
		this.nChannels = nChannels;
		this.encoding = encoding;
		this.recording = false;
	}

	@Override
	public boolean startRecording() {
		// A second call while recording does nothing and returns true.
		if (!recording) {
			// A new file per start, named by the current time, as AacAudio does.
			filename = String.format("%s/voice-%d.wav", cacheDir, System.currentTimeMillis());
			int channelConfig = nChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
			try {
				// At least 100 ms of audio per read.
				int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding.value()),
						sampleRate * nChannels * encoding.bits() / 80);
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding.value(), bufferSize);
				if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
					throw new IllegalStateException("AudioRecord not initialized");
				}
				final RandomAccessFile out = new RandomAccessFile(filename, "rw");
				// Truncates any file already there, so no old bytes remain past the new data.
				out.setLength(0);
				// The header is written again with the real sizes when recording stops.
				out.write(header(0));
				recorder.startRecording();
				// Must be set before the writer starts, or its loop would exit at once and leave
				// an empty file.
				recording = true;
				writer = new Thread(() -> writeAudio(out, bufferSize));
				writer.start();
			} catch (Exception ex) {
				// Any failure, including a recorder that did not initialize, ends here, and the
				// method returns false.
				ex.printStackTrace();
				recording = false;
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
			}
		}
		return this.recording;
	}

	@Override
	public String stopRecording() {
		if (recording && recorder != null) {
			// The flag is cleared and the writer joined before stop and release, so the writer's
			// last read never runs on a released recorder.
			recording = false;
			try {
				writer.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		// As in AacAudio: the last file name, or null if nothing was ever recorded.
		return filename;
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public void play() {
		if (!recording && filename != null) {
			MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(filename));
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
	}

	/**
	 * Copies the microphone samples to the file until recording stops, then writes the final
	 * header with the data size.
	 */
	private void writeAudio(RandomAccessFile out, int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		long dataLength = 0;
		try {
			while (recording) {
				int read = recorder.read(buffer, 0, buffer.length);
				// Zero and the negative error codes from read write nothing.
				if (read > 0) {
					if (ulaw) {
						// For 16-bit input the encoded block is half the bytes read, and
						// dataLength counts the encoded bytes.
						byte[] encoded = toUlaw(buffer, read);
						out.write(encoded);
						dataLength += encoded.length;
					} else {
						out.write(buffer, 0, read);
						dataLength += read;
					}
				}
			}
			// The final header is the same size as the placeholder, so rewriting it at offset 0
			// leaves the samples untouched.
			out.seek(0);
			out.write(header(dataLength));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * RIFF/WAVE header for dataLength bytes of samples: 44 bytes for PCM (format 1); 58 for µ-law
	 * (format 7, with the extension size and the "fact" chunk that non-PCM formats carry).
	 */
	byte[] header(long dataLength) {
		int bits = ulaw ? 8 : encoding.bits();
		// Example: 16-bit mono at 44100 Hz gives blockAlign 2 and a byte rate of 88200; µ-law
		// stereo gives blockAlign 2 as well.
		int blockAlign = nChannels * bits / 8;
		ByteBuffer b = ByteBuffer.allocate(ulaw ? 58 : 44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own field: 36 + dataLength for PCM, 50 +
		// dataLength for µ-law.
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (b.capacity() - 8 + dataLength));
		b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(ulaw ? 18 : 16);
		b.putShort((short) (ulaw ? 7 : 1)).putShort((short) nChannels).putInt(sampleRate)
				.putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bits);
		if (ulaw) {
			b.putShort((short) 0);
			// The fact chunk holds the number of sample frames, dataLength / blockAlign.
			b.put("fact".getBytes(StandardCharsets.US_ASCII)).putInt(4).putInt((int) (dataLength / blockAlign));
		}
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
		return b.array();
	}

	/**
	 * Encodes the first length bytes of PCM (16-bit little-endian, or 8-bit unsigned) as µ-law.
	 */
	private byte[] toUlaw(byte[] pcm, int length) {
		boolean wide = encoding == EPcmEncoding.PCM_16BIT;
		// With 16-bit input an odd trailing byte is dropped.
		byte[] out = new byte[wide ? length / 2 : length];
		for (int i = 0; i < out.length; i++) {
			// 8-bit samples are unsigned around 128 and are shifted to the 16-bit range: 0 becomes
			// -32768 and 128 becomes 0.
			int sample = wide ? (short) ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xff)) : ((pcm[i] & 0xff) - 128) << 8;
			out[i] = linearToUlaw(sample);
		}
		return out;
	}

	/**
	 * G.711 µ-law encoding of one 16-bit linear sample.
	 */
	static byte linearToUlaw(int sample) {
		final int bias = 0x84;
		final int clip = 32635;
		// Any negative sample in the 16-bit range has bit 15 set, so the sign comes out as 0x80.
		int sign = (sample >> 8) & 0x80;
		if (sign != 0) {
			sample = -sample;
		}
		// Clipping keeps sample + bias below 0x8000; -32768 negates to 32768 and is clipped here.
		if (sample > clip) {
			sample = clip;
		}
		sample += bias;
		int exponent = 7;
		// Finds the highest set bit from bit 14 down to bit 7. Example: for 0, sample + bias is
		// 0x84, bits 14 to 8 are clear, so exponent ends at 0.
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (sample >> (exponent + 3)) & 0x0F;
		// The bits are inverted, so silence (exponent 0, mantissa 0, sign 0) encodes as 0xFF.
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}
}
