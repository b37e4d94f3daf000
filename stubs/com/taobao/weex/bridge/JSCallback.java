/*
 * Stand-in for the Weex host (not served): hands a value back to the JS caller.
 */
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);
}
