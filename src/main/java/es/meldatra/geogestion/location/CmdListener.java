/*
 * run owns one connection from start to end. It claims the connect slot, connects with a blocking
 * socket, switches to non-blocking reads under a Selector, hands the channel to SocketManager, and
 * loops in listen until the peer closes, an I/O error occurs or acknowledgements stop. listen
 * alternates one batch write with reads. input, batch, acked and batchSentAt are used only from
 * run's thread, while the reports database is shared with writers on other threads.
 */
package es.meldatra.geogestion.location;

import com.hypertrack.hyperlog.HyperLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.utils.APLDatabase;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

/**
 * Thread body that connects to the tracking server (SocketManager) and then, while the connection
 * lasts, sends the queued reports and reads the server's commands. A listener that finds the
 * socket connected or being connected ends at once; a closed or silent connection ends it too, and
 * the services' watchdog starts a new one.
 *
 * Every frame, both ways, ends with '$'. The device sends each unsent report of the database as it
 * is stored ("+ANDROID,<device id>,<type>|..."), at most one batch (APLDatabase.getReports) at a
 * time. The server commands are:
 * - "+ACK|<ts>" once per report received, in order; ts, the report's time in seconds, is only
 *   recorded. When the whole batch is acknowledged its reports are deleted from the database and
 *   the next batch goes.
 * - "+CFG": the device answers with its settings (sendConfiguration, "C|O" frame).
 * - "+CFG|<n>;<value>|...": stores setting n (1-based row of Constants.CfgValues, as numbered in
 *   the "C|O" frame) when value lies within that row's minimum and maximum, then answers as "+CFG".
 */
public class CmdListener implements Runnable {
    private static final String TAG = "COMM";
    /**
     * Applies only to the blocking connect; past it the connect throws and run ends.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * The longest a select waits, so the acknowledgement timeout is checked at least about every
     * 10 s even on a silent line.
     */
    private static final long SELECT_TIMEOUT_MS = 10000;
    /** A batch without all its acknowledgements after this long means a dead connection. */
    private static final long ACK_TIMEOUT_MS = 60000;

    /**
     * Holds text read but not yet ended by '$', so a frame split across reads is joined before it
     * is handled.
     */
    private final StringBuilder input = new StringBuilder();
    private List<Report> batch = new ArrayList<>();
    /**
     * Counts acknowledgements for the current batch and is reset with each new batch.
     */
    private int acked = 0;
    private long batchSentAt = 0;

    @Override
    public void run() {
        // Another listener is already connected or connecting.
        if (!SocketManager.beginConnect()) {
            return;
        }
        SocketChannel channel = null;
        Selector selector = null;
        try {
            String host = SocketManager.getHost();
            int port = Integer.parseInt(SocketManager.port);
            HyperLog.i(TAG, "CmdListener: connecting to " + host + ":" + port);
            channel = SocketChannel.open();
            // The connect blocks with a timeout, and the channel turns non-blocking only
            // afterwards, so the socket is connected before the Selector is used.
            channel.socket().connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            channel.configureBlocking(false);
            selector = Selector.open();
            channel.register(selector, SelectionKey.OP_READ);
        } catch (IOException | RuntimeException e) {
            HyperLog.e(TAG, "CmdListener: connect failed: " + e.getMessage());
            close(channel, selector);
            // Releases the connect slot with no channel, so the next listener may try.
            SocketManager.endConnect(null, null);
            return;
        }
        SocketManager.endConnect(channel, selector);
        HyperLog.i(TAG, "CmdListener: connected");
        // Whatever was queued while offline goes out at once.
        SocketManager.setWriteAvailable(true);
        try {
            listen(channel, selector);
        } catch (IOException | RuntimeException e) {
            HyperLog.e(TAG, "CmdListener: " + e.getMessage());
        } finally {
            HyperLog.i(TAG, "CmdListener: disconnected");
            // Runs on every exit from listen, so SocketManager always learns that the channel is
            // gone.
            SocketManager.disconnect(channel);
        }
    }

    private void listen(SocketChannel channel, Selector selector) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        while (channel.isOpen()) {
            // New reports go out only when no batch awaits acknowledgement, so at most one batch
            // is in flight at a time.
            if (batch.isEmpty() && SocketManager.isWriteAvailable()) {
                writeBatch(channel);
            } else if (!batch.isEmpty() && System.currentTimeMillis() - batchSentAt > ACK_TIMEOUT_MS) {
                HyperLog.i(TAG, "CmdListener: no acknowledgement, closing");
                return;
            }
            // Returns after the timeout even with no data; the non-blocking read below then gets 0
            // bytes.
            selector.select(SELECT_TIMEOUT_MS);
            // Cleared so that each select reports fresh readiness.
            selector.selectedKeys().clear();
            buffer.clear();
            int read = channel.read(buffer);
            // -1 means the server closed its side.
            if (read < 0) {
                return;
            }
            input.append(new String(buffer.array(), 0, read, StandardCharsets.UTF_8));
            int end;
            // Handles every complete frame in the buffer: "+ACK|5$+CF" runs the ACK and keeps
            // "+CF" for the next read.
            while ((end = input.indexOf("$")) >= 0) {
                String command = input.substring(0, end).trim();
                input.delete(0, end + 1);
                handle(command);
            }
        }
    }

    /** Sends the oldest unsent reports and keeps them as the batch awaiting acknowledgement. */
    private void writeBatch(SocketChannel channel) throws IOException {
        // Cleared before the reports are read, so a setWriteAvailable(true) made after this point
        // asks for the next batch; with no unsent reports the batch stays empty until then.
        SocketManager.setWriteAvailable(false);
        if (Constants.mAPLDatabase == null) {
            return;
        }
        try {
            batch = Constants.mAPLDatabase.getReports();
        } catch (RuntimeException e) {
            // The database is being closed by a writer on another thread: try again.
            HyperLog.e(TAG, "CmdListener: getReports: " + e.getMessage());
            batch = new ArrayList<>();
            SocketManager.setWriteAvailable(true);
            return;
        }
        acked = 0;
        for (Report report : batch) {
            // Adds the '$' terminator only when the stored report lacks it.
            String frame = report.getReport().endsWith("$") ? report.getReport() : report.getReport() + "$";
            ByteBuffer out = ByteBuffer.wrap(frame.getBytes(StandardCharsets.UTF_8));
            while (out.hasRemaining()) {
                // A non-blocking write can take 0 bytes while the send buffer is full, so it waits
                // 20 ms and retries until the whole frame is out.
                if (channel.write(out) == 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interruption ends the connection as an I/O failure.
                        throw new IOException("interrupted");
                    }
                }
            }
            HyperLog.i(TAG, "CmdListener: sent " + frame);
        }
        // The acknowledgement timeout counts from the end of sending, not from the first frame.
        batchSentAt = System.currentTimeMillis();
    }

    private void handle(String command) {
        HyperLog.i(TAG, "CmdListener: received " + command);
        // An empty command splits into one empty part and is logged as unknown, while "+ACK" with
        // no time still counts as an acknowledgement.
        String[] parts = command.split("\\|");
        try {
            if (parts[0].equals("+ACK")) {
                acknowledge(parts.length > 1 ? parts[1].trim() : "");
            } else if (parts[0].equals("+CFG")) {
                for (int i = 1; i < parts.length; i++) {
                    setConfiguration(parts[i]);
                }
                // Both services build the same "C|O" frame; the running one answers.
                if (Constants.currentLocationJob != null || Constants.currentLocationService == null) {
                    LocationJobIntentService.sendConfiguration();
                } else {
                    FusedLocationService.sendConfiguration();
                }
            } else {
                HyperLog.i(TAG, "CmdListener: unknown command " + command);
            }
        } catch (RuntimeException e) {
            // A malformed command, or the database busy elsewhere: the command is dropped.
            HyperLog.e(TAG, "CmdListener: " + command + ": " + e);
        }
    }

    /**
     * One acknowledgement: stored as the newest acknowledged time ("newerAck") and the time it
     * came ("lastAcked"). With the whole batch acknowledged, its reports (rows) are deleted.
     */
    private void acknowledge(String ts) {
        // Accepts up to 10 digits; anything else still counts as an acknowledgement but records no
        // time.
        if (ts.matches("\\d{1,10}")) {
            // Clamped to int, so "9999999999" becomes 2147483647, and newerAck never decreases.
            Utils.newerAck = Math.max(Utils.newerAck, (int) Math.min(Integer.MAX_VALUE, Long.parseLong(ts)));
        }
        Utils.lastAcked = System.currentTimeMillis();
        Utils.setIntegerPrefs(Constants.KEY_NEWER_ACK, Utils.newerAck);
        Utils.setLongPrefs(Constants.KEY_LAST_ACKED, Utils.lastAcked);
        // An acknowledgement with no batch pending only updates the times; acked must reach the
        // batch size before anything is deleted.
        if (batch.isEmpty() || ++acked < batch.size()) {
            return;
        }
        String[] ids = new String[batch.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(batch.get(i).getId());
        }
        // Builds one placeholder per id: for 3 ids, three NUL characters become ",?,?,?" and then,
        // without the leading comma, "?,?,?".
        String marks = new String(new char[ids.length]).replace("\0", ",?").substring(1);
        // Tries the delete up to 5 times; the fifth failure is rethrown to handle, which logs it
        // and drops the command.
        for (int attempt = 1; ; attempt++) {
            try {
                Constants.mAPLDatabase.getWritableDatabase().delete(APLDatabase.TABLE_REPORTS, APLDatabase.KEY_ID + " IN (" + marks + ")", ids);
                break;
            } catch (IllegalStateException closed) {
                // addReport, on another thread, closed the shared connection in between: reopen it.
                if (attempt == 5) throw closed;
            }
        }
        // Cleared before the check, so the next writeBatch loads a fresh batch.
        batch = new ArrayList<>();
        // With nothing left, the screens are told that sending is complete; otherwise the flag
        // makes the next loop send another batch.
        if (Constants.mAPLDatabase.getReports().isEmpty()) {
            Utils.sendMsgToActivity(Constants.SENDING_COMPLETE_ACTION, null);
        } else {
            SocketManager.setWriteAvailable(true);
        }
    }

    /** "<n>;<value>": stores setting n of Constants.CfgValues if value is within its range. */
    private void setConfiguration(String setting) {
        String[] pair = setting.split(";");
        try {
            int n = Integer.parseInt(pair[0].trim());
            int value = Integer.parseInt(pair[1].trim());
            // n is 1-based, so 0 or a number past the last row throws and is only logged, as is a
            // missing or non-numeric value.
            String[] row = Constants.CfgValues[n - 1];
            // Both bounds are inclusive: for a row with minimum 10 and maximum 300, "3;300" is
            // stored and "3;301" is only logged.
            if (value >= Integer.parseInt(row[2]) && value <= Integer.parseInt(row[3])) {
                // row[0] is the preference key the value is stored under.
                Utils.setIntegerPrefs(row[0], value);
            } else {
                HyperLog.i(TAG, "CmdListener: out of range " + setting);
            }
        } catch (RuntimeException e) {
            HyperLog.e(TAG, "CmdListener: bad setting " + setting);
        }
    }

    /**
     * Used only when connecting fails, and either argument may be null.
     */
    private static void close(SocketChannel channel, Selector selector) {
        try {
            if (channel != null) channel.close();
            if (selector != null) selector.close();
        } catch (IOException e) {
            HyperLog.e(TAG, "close: " + e.getMessage());
        }
    }
}
