/*
 * Stand-in for the Weex host (not served): the failure of a module or component registration.
 */
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
