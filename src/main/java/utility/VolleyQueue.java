package utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue: every screen and adapter sends through it, so no request
 * starts dispatcher threads of its own. It lives as long as the application; a new application
 * gets a new queue and the old one stops.
 */
public class VolleyQueue {

    private static RequestQueue queue;
    private static Context application;

    public static synchronized RequestQueue get(Context context) {
        if (queue == null || application != context.getApplicationContext()) {
            if (queue != null) {
                queue.stop();
            }
            application = context.getApplicationContext();
            queue = Volley.newRequestQueue(application);
        }
        return queue;
    }
}
