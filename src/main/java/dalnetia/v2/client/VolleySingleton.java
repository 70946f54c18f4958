package dalnetia.v2.client;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide Volley queue that every request of the app is added to, so requests can be
 * cancelled by tag from any screen.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;

    /**
     * synchronized so that concurrent first calls create one queue. The application context is
     * kept, never the activity passed in.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    private VolleySingleton(Context context) {
        // Volley's default stack (HttpURLConnection) uses the platform's trusted certificates.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
