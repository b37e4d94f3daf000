/*
 * Stand-in for the Weex host (not served): the registry of module and component classes by
 * name, and the creation of a registered module or component that the host does for a page.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> modules = new LinkedHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new LinkedHashMap<>();

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name or class is null");
        }
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (type == null || componentClass == null) {
            throw new WXException("component type or class is null");
        }
        components.put(type, componentClass);
        return true;
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return modules;
    }

    public static Map<String, Class<? extends WXComponent>> getComponents() {
        return components;
    }

    /** Creates the module registered under name for a page, as the host does before a JS call. */
    public static WXModule createModule(String name, WXSDKInstance instance) throws Exception {
        WXModule module = modules.get(name).newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }

    /** Creates the component registered under type and its host view, as the host does for a tag. */
    public static WXComponent createComponent(String type, WXSDKInstance instance) throws Exception {
        WXComponent component = components.get(type)
                .getConstructor(WXSDKInstance.class, com.taobao.weex.ui.component.WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(type, type, null));
        component.createView();
        return component;
    }

    public abstract static class DestroyableModule extends WXModule {

        public abstract void destroy();
    }
}
