package es.meldatra.geogestion.utils.audio;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Base64;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wraps the VoiceService endpoints. Each method checks its arguments, builds a JSON body that
 * carries the credentials, and returns a Call that has not been executed. The caller decides
 * whether to execute or enqueue it.
 */
public class CheckVoxClient {
    private VoiceService voiceService;

    /**
     * Retrofit rejects a base URL whose path does not end in "/". The relative endpoint paths such
     * as "train/" are resolved against it.
     */
    public CheckVoxClient(String URL){
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        Log.e("VoiceService", URL);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .build();
        voiceService = retrofit.create(VoiceService.class);
    }
    /**
    *
    * This endpoint is responsible for training (also known as enrolling) the user’s voice biometrics.
    * Present the name partners with a sentence to repeat three times, preferably while taking rest periods in between.
    * Each taking must have about five seconds and be concatenated into a single audio, one must have then about fifteen seconds.
    * The minimal time will be defined by the samples presented, in which we suggest no less than twelve seconds of audio samples.
    * But note that the optimal time will be given by the quality of the audio presented (signal-to-noise ratio). For enrollment
    * purposes we use the default generic background model (UBM), providing high scalability and avoiding user interaction for the enroll.
    *
    * @param login Account key
    * @param password Account password
    * @param engine user identifier to be enrolled or trained
    * @param id identifier to be trained
    * @param transcript transcription of the file
    * @param utterance file Base64 converted
    *
    **/
    public Call<JsonObject> train (final String login,
                                   final String password,
                                   final String engine,
                                   final String id,
                                   final String transcript,
                                   final File  utterance){

        // Login and password must be non-null and non-empty. Every text check throws before the
        // audio file is read.
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Login or Password");
        }

        if (engine == null || engine.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Engine");
        }

        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Id");
        }

        if (transcript == null || transcript.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Transcript");
        }

        // The file is read and encoded only after the text checks pass. A null, missing or
        // unreadable file, or one of zero bytes, gives "" and is rejected with the same Utterance
        // error.
        String base64File;
        if (utterance != null && !(base64File = getFileAsBase64(utterance)).isEmpty()) {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("login", login);
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("engine", engine);
            jsonObject.addProperty("id", id);
            jsonObject.addProperty("transcript", transcript);
            jsonObject.addProperty("utterance", base64File);

            // The credentials travel inside the JSON body, not in headers.
            final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            // The call is returned unexecuted. No request is sent until the caller runs it.
            return voiceService.train(body);
        }
        else {
            throw new IllegalArgumentException("Illegal value for Utterance");
        }
    }


    /**
     *
     * This endpoint compares a user’s voice biometrics against the one stored in database.
     * Present the name partners with a sentence to repeat three times, preferably while taking rest periods in between.
     * Each taking must have about five seconds and be concatenated into a single audio, one must have then about fifteen seconds.
     * The minimal time will be defined by the samples presented, in which we suggest no less than twelve seconds of audio samples.
     * But note that the optimal time will be given by the quality of the audio presented (signal-to-noise ratio). For enrollment
     * purposes we use the default generic background model (UBM), providing high scalability and avoiding user interaction for the enroll.
     *
     * @param login Account key
     * @param password Account password
     * @param engine user identifier to be enrolled or trained
     * @param id identifier to be trained
     * @param transcript transcription of the file
     * @param utterance file Base64 converted
     *
     **/
    public Call<JsonObject> verify (final String login,
                                    final String password,
                                    final String engine,
                                    final String id,
                                    final String transcript,
                                    final File  utterance){

        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Login or Password");
        }

        if (engine == null || engine.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Engine");
        }

        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Id");
        }

        if (transcript == null || transcript.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Transcript");
        }


        String base64File;
        // Same checks and same body as train. Only the endpoint differs.
        if (utterance != null && !(base64File = getFileAsBase64(utterance)).isEmpty()) {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("login", login);
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("engine", engine);
            jsonObject.addProperty("id", id);
            jsonObject.addProperty("transcript", transcript);
            jsonObject.addProperty("utterance", base64File);

            final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            return voiceService.verify(body);
        }
        else {
            throw new IllegalArgumentException("Illegal value for Utterance");
        }
    }


    /**
     *
     * This endpoint is responsible for identifying the speaker’s voice biometrics by comparing their mathematical representation
     * (embedding) with a list of stored speakers that might be the possible. Present the name partners with a sentence to repeat three
     * times, preferably while taking rest periods in between. Each taking must have about five seconds and be concatenated into a single
     * audio, one must have then about fifteen seconds. The minimal time will be defined by the samples presented, in which we suggest no
     * less than twelve seconds of audio samples. But note that the optimal time will be given by the quality of the audio presented
     * (signal-to-noise ratio).
     *
     * For the identification to be successful and with equal probabilities among the list of speakers, the same phrase (in the same
     * language) must be used on both the enrollment and identification stages.
     *
     * @param login Account key
     * @param password Account password
     * @param engine user identifier to be enrolled or trained
     * @param idList List of identifier to be compared
     * @param utterance file Base64 converted
     *
     **/
    public Call<JsonObject> identify(final String login,
                                     final String password,
                                     final String engine,
                                     final String[] idList,
                                     final File  utterance ){

        // No id or transcript is required here. The candidate ids go in idList instead.
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Login or Password");
        }

        if (engine == null || engine.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Engine");
        }


        String base64File;
        if (utterance != null && !(base64File = getFileAsBase64(utterance)).isEmpty()) {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("login", login);
            jsonObject.addProperty("password", password);
            jsonObject.addProperty("engine", engine);
            jsonObject.addProperty("utterance", base64File);

            final JsonArray idArray = new JsonArray();
            // A null idList still sends "idList" as an empty array. A null entry becomes JSON
            // null.
            if(idList != null) {
                for (String id : idList) {
                    idArray.add(id);
                }
            }
            jsonObject.add("idList", idArray);

            final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            return voiceService.identify(body);
        }
        else {
            throw new IllegalArgumentException("Illegal value for Utterance");
        }
    }


    /**
     *
     * This endpoint is responsible for erasing the user’s voice biometrics vector stored in the database.
     *
     * @param login Account key
     * @param password Account password
     * @param engine user identifier to be enrolled or trained
     * @param id identifier to be trained
     *
     **/
    public Call<JsonObject> clear(final String login,
                                  final String password,
                                  final String engine,
                                  final String id ){

        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Login or Password");
        }

        if (engine == null || engine.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Engine");
        }

        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Id");
        }


        // No audio is sent. The body carries only credentials, engine and id.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("login", login);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("engine", engine);
        jsonObject.addProperty("id", id);

        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return voiceService.clear(body);
    }


    /**
     *
     * This endpoint is responsible for querying about the user’s voice biometrics vector stored in the database.
     * It returns, among other information, if the identifier has been enrolled (or trained).
     *
     * @param login Account key
     * @param password Account password
     * @param engine user identifier to be enrolled or trained
     * @param id identifier to be trained
     *
     **/
    public Call<JsonObject> query(final String login,
                                  final String password,
                                  final String engine,
                                  final String id ){

        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Login or Password");
        }

        if (engine == null || engine.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Engine");
        }

        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Id");
        }


        // Same body as clear. Only the endpoint differs.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("login", login);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("engine", engine);
        jsonObject.addProperty("id", id);

        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return voiceService.query(body);
    }


    /**
     *
     * This endpoint is responsible for listing user’s voice biometrics vectors stored in the database.
     *
     * @param login Account key
     * @param password Account password
     * @param engine user identifier to be enrolled or trained
     *
     **/
    public Call<JsonObject> list( final String login,
                                  final String password,
                                  final String engine){

        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Login or Password");
        }

        if (engine == null || engine.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for Engine");
        }


        // The body carries no id, only credentials and engine.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("login", login);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("engine", engine);

        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return voiceService.list(body);
    }


    /**
     * Reads the whole file into memory and encodes it. For example, 15 s of 16000 Hz mono 16-bit
     * audio is 480000 bytes, which becomes 640000 Base64 characters. Any exception is only printed
     * and "" is returned, which callers treat as invalid input.
     */
    private String getFileAsBase64(File audio) {
        String base64File = "";

        try (FileInputStream fis = new FileInputStream(audio)) {
            // Create buffer
            byte[] byteBuffer = new byte[(int) audio.length()];

            // Read file to buffer
            fis.read(byteBuffer);

            // Encode buffer to base64
            base64File = Base64.getEncoder().encodeToString(byteBuffer);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64File;
    }

}
