/*
 * Stand-in for the Weex host (not served): what the host knows of a component tag.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {

    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }
}
