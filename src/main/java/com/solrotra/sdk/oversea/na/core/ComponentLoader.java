/*
 * Turns a platform key or class name into one shared instance. findInfo resolves the argument
 * against RastarSdkCore's table for the module. loadComponent then builds that class once through
 * its public no-argument constructor and caches it. The cache is keyed by class name, so one class
 * listed under two platform keys, even in two modules, gives a single shared instance.
 * RastarSdkCore.buildComponents calls clear() whenever the table changes, so instances of classes
 * no longer listed are dropped.
 */
package com.solrotra.sdk.oversea.na.core;

import com.solrotra.sdk.library.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the components of the component table by reflection, once each, and hands out the
 * cached instance. A component is found by its platform key or by its class name within a module;
 * the three method names are the same operation.
 */
public class ComponentLoader {

    private static final Map<String, Object> instances = new ConcurrentHashMap<>();

    private ComponentLoader() {
    }

    public static Object loadComponent(String nameOrClass, String module) {
        ComponentInfo info = findInfo(nameOrClass, module);
        if (info == null) {
            return null;
        }
        String className = info.getClassName();
        // This read takes no lock. The synchronized block below checks again, so two racing
        // threads never construct the same class twice.
        Object component = instances.get(className);
        if (component != null) {
            return component;
        }
        synchronized (instances) {
            component = instances.get(className);
            if (component == null) {
                try {
                    component = Class.forName(className).getConstructor().newInstance();
                    instances.put(className, component);
                } catch (Throwable e) {
                    LogUtils.e(String.format("Load component %s failed: %s", info, e));
                    // A failed construction is not cached, so the next call for the same component
                    // tries again.
                    return null;
                }
            }
        }
        return component;
    }

    public static Object getComponent(String nameOrClass, String module) {
        return loadComponent(nameOrClass, module);
    }

    public static Object load(String nameOrClass, String module) {
        return loadComponent(nameOrClass, module);
    }

    /**
     * Drops the cached instances (the components are built again on next use).
     */
    static void clear() {
        instances.clear();
    }

    private static ComponentInfo findInfo(String nameOrClass, String module) {
        // A null argument gives null before the table is read.
        if (nameOrClass == null || module == null) {
            return null;
        }
        Map<String, ComponentInfo> components = RastarSdkCore.getInstance().getComponentsByModule(module);
        // The platform key is tried first, and only a miss scans the module's entries for a
        // matching class name.
        ComponentInfo info = components.get(nameOrClass);
        if (info != null) {
            return info;
        }
        for (ComponentInfo item : components.values()) {
            if (nameOrClass.equals(item.getClassName())) {
                return item;
            }
        }
        return null;
    }
}
