// Stand-in for the Weex SDK's engine class, which no registry serves: only the module base class
// that the plug-in extends, with the members it uses. The host creates the module and sets its instance.
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    public static abstract class DestroyableModule {

        public WXSDKInstance mWXSDKInstance;

        public void onActivityCreate() {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public abstract void destroy();
    }
}
