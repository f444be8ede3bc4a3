/*
 * Tests the module's JS methods on a Robolectric activity. setUp gives each test a fresh activity
 * and module. Answers callbacks record every JSONObject the module returns, in order. Key events
 * go through the decor view. The checks cover answer counts, answer fields, and whether the window
 * callback is the activity once no tag listens. Each count is the registration answer plus one
 * answer per key action: registering and pressing once gives 1 + 2 = 3.
 */
package com.jalleno.ly_keyeventlisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyEventListenWXModuleTest {

    private Activity activity;
    private KeyEventListenWXModule module;

    /**
     * A new activity and module for each test, so tags registered in one test never carry into the
     * next.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new KeyEventListenWXModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.onActivityCreate();
    }

    @Test
    public void setListenerReportsKeysAndStillForwardsThem() {
        Answers a = new Answers();
        module.setOnKeyEventListenerLy(tag("a"), a);
        assertEquals("SUCCESS", a.last().getString("return_code"));
        assertEquals("setOnKeyEventListenerLy: setOnKeyEvent success", a.last().getString("return_msg"));

        press(KeyEvent.KEYCODE_BACK);
        // 3 = the registration answer, the ACTION_DOWN answer and the ACTION_UP answer.
        assertEquals(3, a.size());
        JSONObject down = a.get(1);
        assertEquals("dataBack", down.getString("return_type"));
        assertEquals("SUCCESS", down.getString("return_code"));
        assertEquals("ACTION_DOWN", down.getString("action"));
        // keyCode comes back as the KeyEvent constant name, not the number.
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BACK), down.getString("keyCode"));
        assertEquals("a", down.getString("tag"));
        assertEquals("ACTION_UP", a.last().getString("action"));
        // The default Back handling finishes the activity, so this shows the key still reaches the
        // activity after the listener reports it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setListenerAnswersForRepeatedTagNullOptionsAndNonActivity() {
        Answers a = new Answers();
        module.setOnKeyEventListenerLy(tag("a"), a);
        module.setOnKeyEventListenerLy(tag("a"), a);
        assertEquals("setOnKeyEventListenerLy: this tag already setOnKeyEvent,not first.", a.last().getString("return_msg"));
        press(KeyEvent.KEYCODE_A);
        // 4 = two registration answers plus down and up, so registering the same tag twice does
        // not double the key answers.
        assertEquals(4, a.size());

        Answers zero = new Answers();
        module.setOnKeyEventListenerLy(null, zero);
        assertEquals("0", zero.last().getString("tag"));
        assertEquals("SUCCESS", zero.last().getString("return_code"));

        KeyEventListenWXModule outside = new KeyEventListenWXModule();
        // The instance holds the Application, not an Activity, so registration must answer ERROR.
        outside.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        Answers error = new Answers();
        outside.setOnKeyEventListenerLy(tag("b"), error);
        assertEquals("ERROR", error.last().getString("return_code"));
    }

    @Test
    public void disableStopsOnlyThatTag() {
        Answers a = new Answers();
        Answers b = new Answers();
        module.setOnKeyEventListenerLy(tag("a"), a);
        module.setOnKeyEventListenerLy(tag("b"), b);
        Answers disable = new Answers();
        module.disableOnKeyEventListenerLy(tag("a"), disable);
        assertEquals("disableOnKeyEventListenerLy: disable success", disable.last().getString("return_msg"));

        press(KeyEvent.KEYCODE_A);
        // Tag a keeps only its registration answer, while tag b gets 1 + 2 for the press.
        assertEquals(1, a.size());
        assertEquals(3, b.size());

        module.disableOnKeyEventListenerLy(tag("a"), disable);
        assertEquals("disableOnKeyEventListenerLy: this tag already disable,not first.", disable.last().getString("return_msg"));

        module.disableOnKeyEventListenerLy(tag("b"), disable);
        // Once the last tag is disabled, the window callback must be the activity itself.
        assertSame(activity, activity.getWindow().getCallback());
    }

    @Test
    public void disableAllStopsEveryTag() {
        Answers a = new Answers();
        Answers b = new Answers();
        module.setOnKeyEventListenerLy(tag("a"), a);
        module.setOnKeyEventListenerLy(tag("b"), b);
        Answers all = new Answers();
        module.disableAllOnKeyEventListenerLy(null, all);
        assertEquals("SUCCESS", all.last().getString("return_code"));

        press(KeyEvent.KEYCODE_A);
        assertEquals(1, a.size());
        assertEquals(1, b.size());
        assertSame(activity, activity.getWindow().getCallback());
    }

    @Test
    public void getAllTagsJoinsThemWithCommas() {
        Answers tags = new Answers();
        module.getAllKeyEventListenerTagLy(null, tags);
        // With no tags registered, the tags field is an empty string, not null.
        assertEquals("", tags.last().getString("tags"));

        // A null callback must not throw. The joined order "0,a" follows the order of
        // registration.
        module.setOnKeyEventListenerLy(null, null);
        module.setOnKeyEventListenerLy(tag("a"), null);
        module.getAllKeyEventListenerTagLy(null, tags);
        assertEquals("0,a", tags.last().getString("tags"));
    }

    @Test
    public void keyTextWithoutEqualsSignAnswersDataBackError() {
        Answers a = new Answers();
        module.setOnKeyEventListenerLy(tag("a"), a);
        // This constructor makes an ACTION_MULTIPLE event that carries the text "a,b". Because the
        // text has no equals sign, the expected answer is a dataBack ERROR that still carries tag
        // a.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(0, "a,b", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        assertEquals("ERROR", a.last().getString("return_code"));
        assertEquals("dataBack", a.last().getString("return_type"));
        assertEquals("a", a.last().getString("tag"));
    }

    @Test
    public void hookStartAndLifecycleWriteTheirLogLines() {
        // Runs the hook, start, lifecycle and JS calls with null callbacks, so only the log lines
        // and the window callback are checked.
        new KeyEventListen_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        module.startLy(tag("a"), null);
        module.onActivityResult(7, Activity.RESULT_OK, null);
        module.setOnKeyEventListenerLy(tag("a"), null);
        module.destroy();
        assertSame(activity, activity.getWindow().getCallback());
        assertLogged("lygg", "KeyEventListen_AppProxy");
        assertLogged("lygg", "lygg.onActivityCreate");
        // The start options are logged as their JSON text.
        assertLogged("lyggg", "lyggg.start.options={\"tag\":\"a\"}");
        // The onActivityResult line is searched across all log tags, but it must be at error
        // level.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("lyggg.onActivityResult=7,data=null")));
    }

    private static void assertLogged(String logTag, String msg) {
        // The expected message doubles as the failure text, so a failing check names the log line
        // that is missing.
        assertTrue(msg, ShadowLog.getLogsForTag(logTag).stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals(msg)));
    }

    private void press(int keyCode) {
        // Down then up, as a real press would arrive, so each listener answers twice.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static JSONObject tag(String tag) {
        JSONObject options = new JSONObject();
        options.put("tag", tag);
        return options;
    }

    /** What the JS side receives, in order. */
    private static class Answers extends ArrayList<JSONObject> implements JSCallback {

        @Override
        public void invoke(Object data) {
            // The cast needs every answer to be a JSONObject; any other type throws
            // ClassCastException.
            add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive answers go into the same list, so the counts include answers sent either
            // way.
            add((JSONObject) data);
        }

        JSONObject last() {
            // Throws on an empty list, so call it only after at least one answer.
            return get(size() - 1);
        }
    }
}
