// Stand-in for the debugger hook of the IDE the app was written in: every activity calls it on
// start; outside that IDE it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ide) {
    }
}
