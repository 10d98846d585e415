/*
 * Keeps one Volley request queue for the whole process, with a 1 MB disk cache in the app cache
 * directory and HttpURLConnection as the HTTP stack. The queue is built and started the first time
 * the instance is created. Both add methods give each request a 60-second timeout with one retry
 * before queueing it. Both getters return that same queue.
 */
package es.meldatra.geogestion.ws;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.TrustManager;

/**
 * Holds one process-wide Volley queue, created on first use and reused by every caller afterwards.
 */
public class MySingleton {
	private static MySingleton mInstance;
	private RequestQueue mRequestQueue;
	private Context mCtx;
	private static TrustManager[] trustManagers;

	private MySingleton(Context context) {
		// mCtx must be assigned first, because building the queue reads its cache directory.
		this.mCtx = context;
		this.mRequestQueue = getRequestQueue();
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized MySingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MySingleton(context);
		}
		return mInstance;
	}


	public RequestQueue getRequestQueue() 
	{
		// Runs only once per instance, from the constructor; later calls return the queue already
		// built.
		if (mRequestQueue == null) {
			int DEFAULT_DISK_USAGE_BYTES  = 1024 * 1024;

			// Instantiate the cache
			Cache cache = new DiskBasedCache(mCtx.getCacheDir(), DEFAULT_DISK_USAGE_BYTES); // 1MB cap

			// Set up the network to use HttpURLConnection as the HTTP client.
			Network network = new BasicNetwork(new HurlStack());

			// Instantiate the RequestQueue with the cache and network.
			mRequestQueue = new RequestQueue(cache, network);

			// start the queue
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	/**
	 * Builds and returns the same mRequestQueue field as getRequestQueue, so both methods hand out
	 * one shared queue.
	 */
	public RequestQueue getPlainRequestQueue() {
		if (mRequestQueue == null) {
			int DEFAULT_DISK_USAGE_BYTES  = 1024 * 1024;

			// Instantiate the cache
			Cache cache = new DiskBasedCache(mCtx.getCacheDir(), DEFAULT_DISK_USAGE_BYTES); // 1MB cap

			// Set up the network to use HttpURLConnection as the HTTP client.
			Network network = new BasicNetwork(new HurlStack());

			// Instantiate the RequestQueue with the cache and network.
			mRequestQueue = new RequestQueue(cache, network);

			// start the queue
			mRequestQueue.start();
		}
		return mRequestQueue;

	}

	public <T> void addToRequestQueue(Request<T> req) {
		// 60000 ms timeout with one retry; with the default backoff multiplier of 1 the retry
		// waits up to 120000 ms.
		req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getRequestQueue().add(req);
	}

	public <T> void addToPlainRequestQueue(Request<T> req) {
		// Uses the same retry policy as addToRequestQueue, and the request lands in the same
		// shared queue.
		req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getPlainRequestQueue().add(req);
	}

}
