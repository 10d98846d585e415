package es.meldatra.geogestion.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

/**
 * Class that implements an AAC audio object.
 */
public class AacAudio implements AudioFactory.Audio {

	/**
	 * Enum that declares a set of AAC container format.
	 */
	public enum EAacContainer {
		/**
		 * Set the output format to be MPEG4 media file format.
		 */
		MPEG4(MediaRecorder.OutputFormat.MPEG_4),
		
		/**
		 * AAC ADTS (Audio Data Transport Stream) File Format.
		 */
		AAC(MediaRecorder.OutputFormat.AAC_ADTS);
		
		private final int value;
		
		/**
		 * Create a new EAacContainer enum item from specified value.
		 * @param value Value of the enum.
		 */
		EAacContainer(final int value) {
			this.value = value;
		}
		
		/**
		 * Value of the enum with the format.
		 * @return The value.
		 */
		public int value() {
			return this.value;
		}
	}
	
	private MediaRecorder recorder;
	private boolean recording;
	private String cacheDir;
	private String filename;
	private EAacContainer container;
	private int sampleRate;
	private int bitRate;
	private int nChannels;
	private Context context;

	/**
	 * Construct a AacAudio object.
	 * @param context - Application context.
	 * @param container - AAC container format.
	 * @param sampleRate - Recording sample rate.
	 * @param bitRate - Encoded audio bitrate in bits/second.
	 * @param nChannels - Number of audio channels: 1 - mono, 2 - stereo.
	 */
	protected AacAudio(Context context, EAacContainer container, int sampleRate, int bitRate, int nChannels) {
		// Sample rate and bit rate must both be positive. Invalid values throw before any field is
		// set.
		if (sampleRate <= 0 || bitRate <= 0) {
			throw new IllegalArgumentException();
		}
		
		// Only 1 (mono) or 2 (stereo) is accepted. This value is passed unchanged to
		// setAudioChannels.
		if (nChannels != 1 && nChannels != 2) {
			throw new IllegalArgumentException();	
		}
		
		this.context = context;
		// The cache path is resolved once here, and every recording is written under it.
		this.cacheDir = context.getCacheDir().getAbsolutePath();
		this.container = container;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
		this.nChannels = nChannels;
		this.recording = false;
	}

	@Override
	public boolean startRecording() {
		if (!recording) {
			// Each start gets a new file name from the current time in milliseconds, so an earlier
			// recording is not overwritten.
			filename = String.format("%s/voice-%d.mp4", cacheDir, System.currentTimeMillis());
			
			recorder = new MediaRecorder();
			// MediaRecorder needs the audio source before the output format, and the encoder after
			// the format, so keep this order.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(container.value());
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(filename);
			recorder.setAudioChannels(nChannels);
			recorder.setAudioEncodingBitRate(bitRate);
			recorder.setAudioSamplingRate(sampleRate);
			
			// If prepare or start throws, the exception is only printed. recording stays false,
			// and the caller sees the failure in the return value.
			try {
				recorder.prepare();
				recorder.start();
				recording = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return this.recording;
	}

	@Override
	public String stopRecording() {
		if (recording && recorder != null) {
			recording = false;
			try {
				recorder.stop();
			} finally {
				recorder.release();
				// Dropping the recorder makes the next startRecording build a fresh one.
				recorder = null;
			}
		}
		// Returns the last file name even when nothing was recording. It is null if no recording
		// was ever started.
		return filename;
	}

	@Override
	public boolean isRecording() {
		return recording;
	}
	
	@Override
	public void play() {
		// Playback of the last file happens only while not recording.
		if (!recording && filename != null) {
			MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(filename));
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
	}
}
