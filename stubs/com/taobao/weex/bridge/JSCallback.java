// Stand-in for the Weex SDK's JS callback, which no registry serves: the host hands an implementation
// in with each JS call.
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
