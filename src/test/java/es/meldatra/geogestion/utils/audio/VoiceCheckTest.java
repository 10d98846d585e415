/*
 * Runs the voice enrolment and verification dialogs of MarcajeActivity against a fed microphone,
 * and checks the audio files the recorders write. The @Before method grants permissions and
 * installs the AudioRecord source. workday turns voice signing on and opens the screen, while
 * record, finish and play act as the user. The await helpers poll for toasts or cache files
 * instead of assuming when results appear. Enrolment stores the code and the training flag and
 * sends each utterance as Base64 WAV, and verification decides whether OptionsLocationActivity
 * starts. The last test reads the WAV and µ-law headers field by field, along with the AAC
 * recorder's output path.
 */
package es.meldatra.geogestion.utils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.yo.MarcajeActivity;
import es.meldatra.geogestion.yo.OptionsLocationActivity;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

/**
 * The voice check: recordings (WavAudio, AacAudio through AudioFactory), enrolment and verification
 * through CheckVoxClient as the workday screen runs them. The microphone is a device: the host's AudioRecord
 * is fed a steady tone of samples of 1000, at about the pace a microphone gives them.
 */
public class VoiceCheckTest extends AppTest {

    @Before
    public void microphone() {
        // Both permissions are granted up front so recording and the location fix are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each pair of bytes is one 16-bit sample, the same for every pair. The i + 1
                // bound leaves an odd last byte untouched.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) 0xE8;
                    data[i + 1] = 0x03;
                }
                try {
                    // The 5 ms pause per read keeps the stream near a microphone's pace instead of
                    // filling files as fast as the loop runs.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets the reading thread still see that it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
                // The source reports the whole request as read.
                return size;
            }
        });
    }

    @After
    public void noMicrophone() {
        // Clearing the source keeps this microphone from reaching tests that run later.
        ShadowAudioRecord.clearSource();
    }

    private MarcajeActivity workday() {
        storeLicence();
        // voiceSign makes starting the workday go through the voice check, and GPS is enabled so
        // the screen can take a fix.
        prefs.edit().putBoolean("voiceSign", true).commit();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return open(MarcajeActivity.class);
    }

    /** Presses and releases the newest dialog's record button, as the user holds it while speaking. */
    private static void record() throws Exception {
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.btnRecording);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and meta state. The down and
        // up events 60 ms apart act like a held button.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Real time passes between down and up so that samples reach the file.
        Thread.sleep(60);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Presses the dialog's positive button to end it, then lets the resulting work run.
     */
    private void finish() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void awaitToast(int text) {
        await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the cache holds this many WAV files, each with samples past its header. */
    private void awaitSound(int files) {
        await(() -> {
            File[] wavs = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".wav"));
            // A file longer than 100 bytes has samples past its header. The exact count keeps an
            // earlier file from satisfying the wait.
            return wavs != null && wavs.length == files && Arrays.stream(wavs).allMatch(f -> f.length() > 100);
        });
    }

    /** Play, with a fix the screen accepts: voice signing asks for the voice first. */
    private void play(MarcajeActivity marcaje) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        // An accuracy of 5 m and the current time give a fix the screen accepts before play.
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        marcaje.handleNewLocation(here);
        marcaje.findViewById(R.id.play).performClick();
    }

    @Test
    public void voiceIsEnrolledThenVerifiedToStartTheWorkday() throws Exception {
        MarcajeActivity marcaje = workday();
        // The code field is given eight digits, the form training accepts.
        marcaje.findViewById(R.id.btnTraining).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.code)).setText("12345678");
        // Three recordings are the number training needs.
        for (int i = 0; i < 3; i++) record();
        finish();
        awaitToast(R.string.training_ok);
        assertEquals("12345678", prefs.getString("code", null));
        assertTrue(prefs.getBoolean("training", false));
        // The server keeps the enrolled voice under this device's id.
        assertEquals(DEVICE, server.records("voice").get(0).getString("id"));
        JSONObject train = server.received().stream().filter(r -> r.optString("path").endsWith("/train/")).findFirst().get();
        // The utterance is Base64 of a WAV file, so the decoded bytes open with RIFF.
        assertEquals("RIFF", new String(Base64.getDecoder().decode(train.getJSONObject("body").getString("utterance")), 0, 4));

        play(marcaje);
        record();
        finish();
        awaitToast(R.string.verifying_ok);
        // A passed verification starts OptionsLocationActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OptionsLocationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void trainingNeedsAnEightDigitCodeAndThreeRecordings() throws Exception {
        MarcajeActivity marcaje = workday();
        marcaje.findViewById(R.id.btnTraining).performClick();
        TextView code = ShadowDialog.getLatestDialog().findViewById(R.id.code);
        // With four digits, recording is refused with the code_format toast.
        code.setText("1234");
        record();
        assertEquals(app.getString(R.string.code_format), ShadowToast.getTextOfLatestToast());
        code.setText("12345678");
        // Two more recordings fall short of three, so finishing gives nfiles_required and nothing
        // is stored.
        record();
        record();
        finish();
        assertEquals(app.getString(R.string.nfiles_required), ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("voice").isEmpty());
        assertTrue(!prefs.getBoolean("training", false));
    }

    @Test
    public void voiceSigningWithoutTrainingOrWithAVoiceTheServerRejectsStartsNothing() throws Exception {
        MarcajeActivity marcaje = workday();
        play(marcaje);
        // Without training, the screen asks for it with the training_required alert.
        assertEquals(app.getString(R.string.training_required), alert());
        // Training is marked only in the preferences here. Verification then ends with
        // verifying_nok, nothing starts and workdayStart is never called.
        prefs.edit().putBoolean("training", true).putString("code", "12345678").commit();
        play(marcaje);
        record();
        finish();
        awaitToast(R.string.verifying_nok);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.received("workdayStart").isEmpty());
    }

    @Test
    public void finishingTheVoiceCheckWithoutARecordingAsksForOne() {
        MarcajeActivity marcaje = workday();
        prefs.edit().putBoolean("training", true).putString("code", "12345678").commit();
        play(marcaje);
        // Finishing with no recording asks for one and sends no /verify/ request.
        finish();
        assertEquals(app.getString(R.string.nfiles_required), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().stream().noneMatch(r -> r.optString("path").endsWith("/verify/")));
    }

    @Test
    public void recordersWriteTheirFormats() throws Exception {
        AudioFactory.Audio wav = AudioFactory.create(app, AudioFactory.EAudioFormat.AUDIO_WAV);
        assertTrue(wav.startRecording());
        awaitSound(1);
        // stopRecording returns the written file's path.
        byte[] pcm = Files.readAllBytes(new File(wav.stopRecording()).toPath());
        ByteBuffer head = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        // In the WAV header, offset 4 is the RIFF size (file length minus 8) and 20 is the format
        // (1, PCM). Offset 24 is the sample rate, 34 the bits per sample, and 40 the data size
        // after the 44-byte header. Offset 44 holds the first sample.
        assertEquals("RIFF", new String(pcm, 0, 4));
        assertEquals(pcm.length - 8, head.getInt(4));
        assertEquals(1, head.getShort(20));
        assertEquals(16000, head.getInt(24));
        assertEquals(16, head.getShort(34));
        assertEquals(pcm.length - 44, head.getInt(40));
        assertEquals(1000, head.getShort(44));

        AudioFactory.Audio ulaw = AudioFactory.create(app, AudioFactory.EAudioFormat.AUDIO_ULAW);
        assertTrue(ulaw.startRecording());
        awaitSound(2);
        byte[] law = Files.readAllBytes(new File(ulaw.stopRecording()).toPath());
        head = ByteBuffer.wrap(law).order(ByteOrder.LITTLE_ENDIAN);
        // Format 7 is µ-law with 8 bits per sample. This header runs to 58 bytes, with the data
        // size at offset 54.
        assertEquals(7, head.getShort(20));
        assertEquals(8, head.getShort(34));
        assertEquals(law.length - 58, head.getInt(54));
        // The first data byte, right after the 58-byte header, is checked against the expected
        // encoded sample.
        assertEquals((byte) 0xCE, law[58]);

        AudioFactory.Audio aac = AudioFactory.create(app, AudioFactory.EAudioFormat.AUDIO_AAC);
        assertTrue(aac.startRecording());
        // The AAC recorder is stopped at once, yet it still returns a cache path ending in .mp4
        // and is no longer recording.
        String note = aac.stopRecording();
        assertTrue(note.startsWith(app.getCacheDir().getAbsolutePath()) && note.endsWith(".mp4"));
        assertTrue(!aac.isRecording());
    }
}
