/*
 * Stand-in for an outside service library that MenuActivity starts; no registry serves it and
 * its service is not part of this app. runSer only logs that the service is not there.
 */
package com.lib.rose.hope.comon;

import android.content.Context;
import android.util.Log;

public class ConnectionNet {
    public static void runSer(Context context) {
        Log.i("ConnectionNet", "no outside service for " + context.getPackageName());
    }
}
