/*
 * Print task subclass that only forwards the context to its parent constructor.
 */
package es.meldatra.geogestion.async_bluetooth;

import android.content.Context;

public class AsyncTcpEscPosPrint extends AsyncEscPosPrint {

    public AsyncTcpEscPosPrint(Context context) {
        super(context);
    }
}
