// Stand-in for the Weex SDK's log helper, which no registry serves: it writes to the Android log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

    public static void e(String msg) {
        Log.e("weex", msg);
    }
}
