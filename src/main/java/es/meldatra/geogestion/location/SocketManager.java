/*
 * Keeps the process-wide state of the single tracking socket in static fields guarded by the class
 * lock. A listener thread calls beginConnect, opens its channel and selector, then calls
 * endConnect to publish them. disconnect tears the published pair down only while it still belongs
 * to the caller. Code that queues reports only flips writeAvailable, and this wakes the published
 * selector so the listener's select returns and the queue is drained.
 */
package es.meldatra.geogestion.location;

import com.hypertrack.hyperlog.HyperLog;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import es.meldatra.geogestion.utils.Utils;

/**
 * The one connection to the tracking server, a java.nio SocketChannel owned by the CmdListener
 * thread that opened it. The services set host and port (port from the "commPort" setting); the
 * "commHost" preference, when stored, replaces the host so that a run can point the socket at
 * another machine. Reports are queued in the database; setWriteAvailable(true) tells the listener
 * to send them.
 */
public class SocketManager {
    private static final String TAG = "COMM";
    /** Preference holding a host that replaces the one the services set. */
    public static final String KEY_HOST = "commHost";

    public static String host;
    public static String port;
    public static SocketChannel socketChannel;

    /**
     * Guarded by the class lock. It stays true from beginConnect to endConnect, so a second thread
     * cannot open a parallel channel meanwhile.
     */
    private static boolean connecting = false;
    /**
     * Volatile and written without the lock, because any thread that queues a report sets it and
     * the listener reads it between selects.
     */
    private static volatile boolean writeAvailable = false;
    private static Selector selector;

    public static synchronized boolean isConnected() {
        return socketChannel != null && socketChannel.isOpen() && socketChannel.isConnected();
    }

    public static synchronized boolean isConnecting() {
        return connecting;
    }

    /**
     * Marks whether queued reports wait to be sent; true wakes the listener so it sends them now.
     */
    public static void setWriteAvailable(boolean available) {
        writeAvailable = available;
        // Read once into a local so the null check and the wakeup use the same selector, even if
        // disconnect clears the field in between.
        Selector s = selector;
        if (available && s != null) {
            s.wakeup();
        }
    }

    static boolean isWriteAvailable() {
        return writeAvailable;
    }

    /** The server host: the "commHost" preference, or the host the services set. */
    static String getHost() {
        String stored = Utils.getStringPrefs(KEY_HOST, null);
        // An empty stored value counts as absent and falls back to the host the services set.
        return stored != null && !stored.isEmpty() ? stored : host;
    }

    /**
     * Claims the right to connect. False when a connection exists or another listener is opening
     * one, so only one listener thread at a time owns the socket.
     */
    static synchronized boolean beginConnect() {
        if (isConnected() || connecting) {
            return false;
        }
        connecting = true;
        return true;
    }

    /** Ends a connection attempt, publishing the channel when it succeeded (null otherwise). */
    static synchronized void endConnect(SocketChannel channel, Selector channelSelector) {
        socketChannel = channel;
        selector = channelSelector;
        connecting = false;
    }

    /** Closes the channel of a listener; the next watchdog pass starts a new one. */
    static synchronized void disconnect(SocketChannel channel) {
        try {
            channel.close();
        } catch (IOException e) {
            HyperLog.e(TAG, "disconnect: " + e.getMessage());
        }
        // A listener closing an old channel must not clear the fields of a newer connection, so
        // the shared channel and selector are dropped only when they are the caller's.
        if (socketChannel == channel) {
            try {
                if (selector != null) selector.close();
            } catch (IOException e) {
                HyperLog.e(TAG, "disconnect: " + e.getMessage());
            }
            socketChannel = null;
            selector = null;
        }
    }
}
