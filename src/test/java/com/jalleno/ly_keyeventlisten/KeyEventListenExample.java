/*
 * Runs the plug-in in the order a uni-app host and a JS page would use it. The app hook's onCreate
 * runs first. Next a module is built on a Robolectric activity and gets onActivityCreate. Then
 * each JS method is called with a callback that prints its answer, between presses of key A on the
 * window's decor view. It ends with onActivityResult and destroy.
 */
package com.jalleno.ly_keyeventlisten;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in as the uni-app host and a JS page would: mvn -q test -Dtest=KeyEventListenExample
 */
@RunWith(RobolectricTestRunner.class)
public class KeyEventListenExample {

    @Test
    public void run() {
        // Sends Android log lines to standard output, so the plug-in's log writes appear in order
        // among the printed answers.
        ShadowLog.stream = System.out;
        // The host, when the app is created.
        new KeyEventListen_AppProxy().onCreate(RuntimeEnvironment.getApplication());

        // The host, for a page.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The module gets its page only through mWXSDKInstance, so that field is set before
        // onActivityCreate and any JS call.
        KeyEventListenWXModule module = new KeyEventListenWXModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.onActivityCreate();

        // The JS page, and the user pressing keys.
        module.startLy(new JSONObject(), print("startLy"));
        module.setOnKeyEventListenerLy(JSON.parseObject("{\"tag\":\"a\"}"), print("setOnKeyEventListenerLy a"));
        // Null options register under tag "0", as the test class checks, which is why the next
        // press is labelled "tags a and 0".
        module.setOnKeyEventListenerLy(null, print("setOnKeyEventListenerLy null"));
        module.getAllKeyEventListenerTagLy(null, print("getAllKeyEventListenerTagLy"));
        press(activity, "while tags a and 0 listen");
        module.disableOnKeyEventListenerLy(JSON.parseObject("{\"tag\":\"a\"}"), print("disableOnKeyEventListenerLy a"));
        press(activity, "after a is disabled");
        module.disableAllOnKeyEventListenerLy(null, print("disableAllOnKeyEventListenerLy"));
        press(activity, "after all are disabled");

        // The host, last.
        module.onActivityResult(1, Activity.RESULT_OK, null);
        module.destroy();
    }

    private static void press(Activity activity, String when) {
        System.out.println("-- key A pressed " + when);
        View decor = activity.getWindow().getDecorView();
        // A down event and then an up event. Each listening tag should answer once per action, so
        // every press prints two lines per tag.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
    }

    private static JSCallback print(String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                // fastjson serialises the answer, whatever type the module passes.
                System.out.println(method + " -> " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Keep-alive answers are printed the same way, so the output looks alike whichever
                // method the module calls.
                invoke(data);
            }
        };
    }
}
