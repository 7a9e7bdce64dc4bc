// Stand-in for the framework's request callback (net.duohuo.dhroid.net.NetTask). Everything here runs
// on the main thread. transfer(response, what) is the delivery point: what is the HTTP status when a
// reply came, and then doInUI runs; what is -800 when no reply came (no network, an I/O error), and
// then doInUI does not run.
package net.duohuo.dhroid.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NetTask {

    static final int NO_NET = -800;

    final Context context;

    public NetTask(Context context) {
        this.context = context;
    }

    public abstract void doInUI(Response response, Integer transfer);

    public void transfer(Response response, Integer what) {
        if (what != NO_NET) doInUI(response, what);
    }

    /** Called from the request thread: closes the progress dialog, if any, and delivers on the main thread. */
    void deliver(final Response response, final Dialog dialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.dismiss();
                transfer(response, response.status);
            }
        });
    }
}
