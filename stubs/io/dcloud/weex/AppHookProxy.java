// Stand-in for the uni-app runtime's app hook, which is not published: the host calls onCreate for
// each plug-in hook class when the app is created.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {

    void onCreate(Application application);
}
