/*
 * Declares the Retrofit endpoints that CheckVoxClient calls; each method POSTs an already built
 * JSON RequestBody and returns an unexecuted Call whose response body Gson turns into a
 * JsonObject.
 */
package es.meldatra.geogestion.utils.audio;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface VoiceService {

    /**
     * No leading slash, so Retrofit resolves each path under the base URL's own path instead of
     * the host root.
     */
    @POST("train/")
    @Headers("Content-type: application/json")
    Call<JsonObject> train(final @Body RequestBody body);

    @POST("verify/")
    @Headers("Content-type: application/json")
    Call<JsonObject> verify(final @Body RequestBody body);

    @POST("identify/")
    @Headers("Content-type: application/json")
    Call<JsonObject> identify(final @Body RequestBody body);

    @POST("clear/")
    @Headers("Content-type: application/json")
    Call<JsonObject> clear(final @Body RequestBody body);

    @POST("query/")
    @Headers("Content-type: application/json")
    Call<JsonObject> query(final @Body RequestBody body);

    @POST("list/")
    @Headers("Content-type: application/json")
    Call<JsonObject> list(final @Body RequestBody body);
}
