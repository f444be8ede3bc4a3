/*
 * Lets script code in a Weex page receive hardware key events from the hosting Activity by
 * swapping the Window's callback for a dynamic proxy. setOnKeyEventListenerLy uses reflection to
 * read the Window and its current callback. It wraps that callback in a MyInvocationHandler proxy
 * under a tag and installs the proxy. After that, each dispatchKeyEvent is reported to the script
 * callback as key/value pairs and then passed on. Registering several tags stacks proxies, each
 * one wrapping the callback that was current when it was installed. The disable methods and
 * destroy switch handlers off and splice their proxies out through unhook. Every reply goes
 * through callBackInvokeAndKeepAlive, so one script callback can receive many messages.
 */
package com.jalleno.ly_keyeventlisten;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class KeyEventListenWXModule extends WXSDKEngine.DestroyableModule {

    // 把所有的handler 存储起来
    private Map<Object, Object> mMyHandlerMap = new HashMap<>();
    /**
     * Only logs the options it receives; nothing is sent back through the callback.
     */
    @JSMethod(uiThread = true)
    public void startLy(JSONObject options, JSCallback callback) {
        //可以根据情况写是否使用回调
        Log.e("lyggg","lyggg.start.options="+options);
        if (mWXSDKInstance.getContext() instanceof Activity) {
        }
    }



    //如果不需要，可以全部注释掉下面的方法

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        Log.e("lygg","lygg.onActivityCreate");
    }

    /**
     * 设置监听
     */
    @JSMethod(uiThread = true)
    public void setOnKeyEventListenerLy(JSONObject options, JSCallback callback) {
        // The tag stays "0" unless options holds a non-empty "tag" string.
        Map<String, Object> defaultMap = new HashMap<>();
        String tag = "0";
        // Reads Activity's private mWindow field and Window's private mCallback field. If a field
        // is missing, access is refused, or the context is not an Activity, the outer catch
        // reports ERROR with the tag.
        try {
            //获取Activity的实际Window对象
            Field mWindowField = Activity.class.getDeclaredField("mWindow");
            mWindowField.setAccessible(true);
            Object mWindow = mWindowField.get(mWXSDKInstance.getContext());
            // get Window 的Callback
            Field mCallbackField = Window.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            // This is whatever the Window dispatches to right now: the Activity itself, or a proxy
            // installed for an earlier tag. Wrapping it is how proxies stack.
            Object mCallbackValue = mCallbackField.get(mWindow); //真实的 callback

            // The handler is built before the tag is checked. For a tag that is already registered
            // it is dropped and never installed, so the existing listener keeps its own callback.
            MyInvocationHandler myInvocationHandler = new MyInvocationHandler(mCallbackValue,callback);
            try {
                // Null options makes getString throw. The inner catch then keeps tag "0", so
                // registration still goes ahead under the default tag.
                if (!TextUtils.isEmpty(options.getString("tag"))) {
                    tag = options.getString("tag");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("lygg","lygg.tag.e="+e);
            }
            defaultMap.put("return_code", "SUCCESS");
            defaultMap.put("tag", tag);
            // Allows one proxy per tag. Calling twice with tag "a" installs a single proxy; the
            // second call still replies SUCCESS, with the "already" message.
            if (mMyHandlerMap.get(tag) == null) {
                myInvocationHandler.setTag(tag);
                mMyHandlerMap.put(tag, myInvocationHandler);
                // 把Callback设置为自定义 ，然后开始拦截了， 参数2是 Window.Callback 接口。 参数3 handler
                Object myCallback = Proxy.newProxyInstance(mWXSDKInstance.getContext().getClassLoader(), new Class[]{Window.Callback.class}, myInvocationHandler);
                // Writing the field replaces the Window's callback. From here on, the Window
                // dispatches every Window.Callback call through the proxy.
                mCallbackField.set(mWindow, myCallback);
                defaultMap.put("return_msg", "setOnKeyEventListenerLy: setOnKeyEvent success");
            }else {
                defaultMap.put("return_msg", "setOnKeyEventListenerLy: this tag already setOnKeyEvent,not first.");
            }
            // The reply uses keep-alive so that this same callback can later get key data from the
            // handler.
            callBackInvokeAndKeepAlive(defaultMap,callback);
        } catch (Exception e) {
            Log.e("lygg","lygg.e="+e);
            e.printStackTrace();
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("return_code", "ERROR");
            errorMap.put("return_msg", "setOnKeyEventListenerLy: err=" + e);
            errorMap.put("tag", tag);
            callBackInvokeAndKeepAlive(errorMap,callback);
        }
    }


    /**
     * 只要移除这一个就行了，除非有多个
     * 先取消拦截
     * @param options
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void disableOnKeyEventListenerLy(JSONObject options, JSCallback callback) {
        // Tag resolution works as in setOnKeyEventListenerLy: null options or an empty tag falls
        // back to "0".
        String tag = "0";
        Map<String, Object> defaultMap = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(options.getString("tag"))) {
                tag = options.getString("tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("lygg","lygg.tag.e="+e);
        }
        try {
            // An unknown tag is not an error; it replies SUCCESS with the "already disable"
            // message.
            MyInvocationHandler myHandler = (MyInvocationHandler)mMyHandlerMap.get(tag);
            defaultMap.put("return_code", "SUCCESS");
            defaultMap.put("tag", tag);
            if (myHandler != null) {
                // Disabling stops reporting and takes the proxy out of the window's callback chain.
                myHandler.setEnable(false);
                // Enable is turned off before unhooking. If unhook cannot reach this proxy, the
                // proxy stays in the chain but only passes calls on.
                unhook(myHandler);
                // Removing the tag lets the same tag be registered again later.
                mMyHandlerMap.remove(tag); //因为只有一个，所以直接删除
                defaultMap.put("return_msg", "disableOnKeyEventListenerLy: disable success");
            } else {
                defaultMap.put("return_msg", "disableOnKeyEventListenerLy: this tag already disable,not first.");
            }
            callBackInvokeAndKeepAlive(defaultMap,callback);
        }catch (Exception e) {
            Log.e("lygg","lygg.remove.e="+e);
            e.printStackTrace();
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("return_code", "ERROR");
            errorMap.put("return_msg", "disableOnKeyEventListenerLy: err=" + e);
            errorMap.put("tag", tag);
            callBackInvokeAndKeepAlive(errorMap,callback);
        }
    }

    /**
     * 移除所有的 ，除非要求移除所有的。
     * @param options
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void disableAllOnKeyEventListenerLy(JSONObject options, JSCallback callback) {
        // Replies SUCCESS even when no tag is registered. destroy calls this with null options and
        // a null callback, and options is never read here.
        Map<String, Object> defaultMap = new HashMap<>();
        try {
            if (null != mMyHandlerMap) {
                for (Map.Entry<Object, Object> entry : mMyHandlerMap.entrySet()) {
                    // Keys are the tag strings stored by setOnKeyEventListenerLy, so this
                    // conversion gives back the same key for the lookup.
                    String tag = entry.getKey() + "";
                    MyInvocationHandler myHandler = (MyInvocationHandler)mMyHandlerMap.get(tag);
                    if (myHandler != null) {
                        myHandler.setEnable(false);
                        unhook(myHandler);
                    }
                }
                // Clearing after the loop rather than removing inside it avoids changing the map
                // while it is being iterated.
                mMyHandlerMap.clear();

                defaultMap.put("return_code", "SUCCESS");
                defaultMap.put("return_msg", "disableAllOnKeyEventListenerLy: success");
                callBackInvokeAndKeepAlive(defaultMap,callback);
            }
        } catch (Exception e) {
            Log.e("lygg","lygg.remove.e="+e);
            e.printStackTrace();
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("return_code", "ERROR");
            errorMap.put("return_msg", "disableAllOnKeyEventListenerLy: err=" + e);
            callBackInvokeAndKeepAlive(errorMap,callback);
        }
    }

    /**
     * 获取所有的tag
     * @param options
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void getAllKeyEventListenerTagLy(JSONObject options, JSCallback callback) {
        // Joins tags with commas in HashMap order, which is not fixed. Tags "0" and "a" give "0,a"
        // or "a,0"; no tags gives "".
        Map<String, Object> defaultMap = new HashMap<>();
        try {
            if (null != mMyHandlerMap) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Object, Object> entry : mMyHandlerMap.entrySet()) {
                    sb.append(entry.getKey() + ",");
                }
                String sbStr = "";
                // Drops the trailing comma. The length check keeps substring from getting an end
                // index of -1 on an empty builder.
                if (sb.length() != 0) {
                    sbStr = sb.substring(0,sb.length()-1);
                }
                Log.e("lygg", "lygg.sbStr=" + sbStr);
                defaultMap.put("return_code", "SUCCESS");
                defaultMap.put("return_msg", "getAllKeyEventListenerTagLy: success");
                defaultMap.put("tags", sbStr);
                callBackInvokeAndKeepAlive(defaultMap,callback);
            }
        } catch (Exception e) {
            Log.e("lygg","lygg.remove.e="+e);
            e.printStackTrace();
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("return_code", "ERROR");
            errorMap.put("return_msg", "getAllKeyEventListenerTagLy: err=" + e);
            callBackInvokeAndKeepAlive(errorMap,callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WXLogUtils.e("lyggg.onActivityResult="+requestCode+",data="+data);
    }

    //其他辅助方法
    /**
     * 把 handler 的代理从 Window 的 callback 链中摘掉，链上它上面的那一个改为直接转发给它包装的 callback
     * @param myHandler
     */
    private void unhook(MyInvocationHandler myHandler) {
        // Walks down from the Window's current callback, where each handler's mCallbackValue is
        // the next link. The walk stops at the first object that is not a proxy backed by
        // MyInvocationHandler, such as the Activity. If the target is never found, nothing
        // changes.
        Window window = ((Activity) mWXSDKInstance.getContext()).getWindow();
        Object current = window.getCallback();
        MyInvocationHandler above = null;
        while (current != null && Proxy.isProxyClass(current.getClass()) && Proxy.getInvocationHandler(current) instanceof MyInvocationHandler) {
            MyInvocationHandler handler = (MyInvocationHandler) Proxy.getInvocationHandler(current);
            if (handler == myHandler) {
                // When the target is on top, the Window gets back the callback the target wrapped.
                if (above == null) {
                    window.setCallback((Window.Callback) handler.mCallbackValue);
                } else {
                    // Otherwise the handler above skips over the target. For the chain
                    // B→A→Activity, unhooking A sets B's mCallbackValue to the Activity.
                    above.mCallbackValue = handler.mCallbackValue;
                }
                return;
            }
            above = handler;
            current = handler.mCallbackValue;
        }
    }

    /**
     * 不保留回调
     * @param map
     * @param callback
     */
    private void callBackInvoke(Map map, JSCallback callback) {
        // Builds the same payload as the keep-alive variant, but uses invoke, which is meant for a
        // single reply. It adds the plugin_creator entry to the map it was given. The JSON round
        // trip turns the map into a fastjson JSONObject for the bridge.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("plugin_creator","Copyright (C) 2020 sampledev & 微信公众号(github):sampledev,关注可咨询。");
        if (callback != null) {
            callback.invoke(JSON.parseObject(JSON.toJSONString(map)));
        }
        WXLogUtils.e("lyggg.invoke="+JSON.parseObject(JSON.toJSONString(map)));
    }

    /**
     * 保留回调
     * @param map
     * @param callback
     */
    public void callBackInvokeAndKeepAlive(Map map, JSCallback callback) {
        // invokeAndKeepAlive keeps the script callback usable for repeated key events. A null map
        // becomes a map holding only the plugin_creator entry. A null callback, as on the destroy
        // path, means the payload is only logged.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("plugin_creator","Copyright (C) 2020 sampledev & 微信公众号(github):sampledev,关注可咨询。");
        if (callback != null) {
            callback.invokeAndKeepAlive(JSON.parseObject(JSON.toJSONString(map)));
        }
        WXLogUtils.e("lyggg.invokeAndKeepAlive="+JSON.parseObject(JSON.toJSONString(map)));
    }



    //动态代理的
    class MyInvocationHandler implements InvocationHandler {
        /**
         * The next link in the chain, which this proxy passes calls to. unhook may rewrite it to
         * splice out a proxy further down.
         */
        private Object mCallbackValue;
        /**
         * When false, reporting stops but calls are still passed on.
         */
        private boolean enable = true;
        private String tag = "0";
        private JSCallback jsCallback;
        public MyInvocationHandler(Object mCallbackValue,JSCallback jsCallback) {
            this.mCallbackValue = mCallbackValue;
            this.jsCallback = jsCallback;
        }
        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Handles every Window.Callback method. Only dispatchKeyEvent with a KeyEvent first
         * argument is reported, and only while enabled. Afterwards the call goes to mCallbackValue
         * with the same arguments and its result is returned, so reporting never consumes or
         * alters the event.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("dispatchKeyEvent".equals(method.getName())) {
                if (enable && args != null && args.length != 0) {
                    try {
                        Object obj0 = args[0];
                        if (obj0 instanceof KeyEvent) {
                            Log.e("lygg","lygg.obj0="+obj0+",hash="+hashCode());
                            Map<String, Object> map = new HashMap<>();
                            map.put("return_code", "SUCCESS");
                            map.put("return_type", "dataBack");
                            map.put("return_msg", "setOnKeyEventListenerLy: data back success");
                            // 把 KeyEvent.toString() 中 {} 内的 key=value 拆分放入map
                            String keyEventText = obj0.toString();
                            // Spaces are stripped and only the text between the first "{" and the
                            // first "}" is kept. Text like "{ action=ACTION_DOWN,
                            // keyCode=KEYCODE_BACK }" yields the entries action→ACTION_DOWN and
                            // keyCode→KEYCODE_BACK.
                            keyEventText = keyEventText.replace(" ","");
                            keyEventText = keyEventText.substring(keyEventText.indexOf("{") + 1,keyEventText.indexOf("}"));
                            for (String keyValue : keyEventText.split(",")) {
                                String[] s = keyValue.split("=");
                                map.put(s[0], s[1]);
                            }
                            // Put after the parsed pairs, so it overrides any pair named "tag" and
                            // tells the script which registration reported.
                            map.put("tag", tag);
                            callBackInvokeAndKeepAlive(map, jsCallback);
                        }
                    } catch (Exception e) {
                        // A parse failure is reported as ERROR, and the event is still passed on
                        // after the catch.
                        Log.e("lygg","lygg.e="+e);
                        e.printStackTrace();
                        Map<String, Object> map = new HashMap<>();
                        map.put("return_code", "ERROR");
                        map.put("return_type", "dataBack");
                        map.put("return_msg", "setOnKeyEventListenerLy.invoke: err=" + e);
                        map.put("tag", tag);
                        callBackInvokeAndKeepAlive(map, jsCallback);
                    }
                }
            }
            //原来的方法
            return method.invoke(mCallbackValue, args);
        }
    }


    /**
     * Destroying the module removes every registration. With a null callback, the replies are only
     * logged.
     */
    @Override
    public void destroy() {
        // 页面销毁时停止所有监听，并把代理从 Window 上摘掉
        disableAllOnKeyEventListenerLy(null, null);
    }
}
