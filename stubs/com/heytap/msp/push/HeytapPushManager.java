// Stand-in for the OPPO push SDK's HeytapPushManager (the vendor SDK and its push service aren't here).
package com.heytap.msp.push;

import android.content.Context;
import android.util.Log;

public class HeytapPushManager {

    public static void init(Context context, boolean needLog) {
        Log.d("HeytapPushManager", "init " + context.getPackageName() + ", log " + needLog);
    }
}
