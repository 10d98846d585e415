package es.meldatra.geogestion.utils.audio;

import android.content.Context;

/**
 * Audio factory class for create Audio interface implementations.
 */
public class AudioFactory {
	/**
	 * Audio interface, to be implemented by the audio classes, for manage basics audio methods.
	 */
	public interface Audio {
		/**
		 * Start recording the audio.
		 * 
		 * @return If start was successful.
		 */
		public boolean startRecording();
		
		/**
		 * Stop recording the audio.
		 * 
		 * @return Audio file absolute path.
		 */
		public String stopRecording();
		
		/**
		 * Check if actually the audio is being recorded.
		 * 
		 * @return If actually the audio is being recorded.
		 */
		public boolean isRecording();
		
		/**
		 * Play the recorded audio.
		 */
		public void play();
	}
	
	/**
	 * Enum that declares the audio format.
	 */
	public enum EAudioFormat {
		AUDIO_WAV,
		AUDIO_AAC,
		AUDIO_ULAW
	}

	/**
	 * Define a public static method to generate each kind of audio objects,
	 * keeping the instance creation part separate from the code that uses the object.
	 * @param context - Application context.
	 * @param format - Audio format.
	 * @return Audio object.
	 */
	public static Audio create(Context context, EAudioFormat format) {
		// A format with no branch below, such as null, returns null.
		Audio response = null;
		
		if(format == EAudioFormat.AUDIO_WAV) {
			// WAV and µ-law both use WavAudio at 16000 Hz, mono, 16-bit. They differ only in the
			// second argument.
			response = new WavAudio(context, false, 16000, 1, WavAudio.EPcmEncoding.PCM_16BIT);
		} else if (format == EAudioFormat.AUDIO_ULAW) {
			response = new WavAudio(context, true, 16000, 1, WavAudio.EPcmEncoding.PCM_16BIT);
		} else if(format == EAudioFormat.AUDIO_AAC) {
			// AAC uses an MPEG-4 container, 16000 Hz sampling, 40000 bits/s and one channel.
			response = new AacAudio(context, AacAudio.EAacContainer.MPEG4, 16000, 40000, 1);
		}
		
		return response;
	}
}
