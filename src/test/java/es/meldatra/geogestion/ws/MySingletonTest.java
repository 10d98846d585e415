package es.meldatra.geogestion.ws;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MySingletonTest {

    @Test
    public void postsThroughTheSharedQueueAndDeliversTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> body = new AtomicReference<>();
        server.createContext("/mobileController.m2m", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"code\":\"0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileController.m2m";
            AtomicReference<JSONObject> reply = new AtomicReference<>();
            MySingleton singleton = MySingleton.getInstance(RuntimeEnvironment.getApplication());
            singleton.addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url,
                    new JSONObject().put("op", "getForms"), reply::set, error -> { }));
            for (int i = 0; i < 100 && reply.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("0", reply.get().getString("code"));
            assertEquals("getForms", new JSONObject(body.get()).getString("op"));
        } finally {
            server.stop(0);
        }
    }
}
