/*
 * Application hook whose onCreate only logs one line at app startup.
 */
package com.jalleno.ly_keyeventlisten;

import android.app.Application;
import android.util.Log;

import io.dcloud.weex.AppHookProxy;

public class KeyEventListen_AppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        Log.e("lygg","KeyEventListen_AppProxy");
    }
}
