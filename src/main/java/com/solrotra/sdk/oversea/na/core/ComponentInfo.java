/*
 * Holds one immutable row of the component table. RastarSdkCore.buildComponents builds these from
 * settings keys, and ComponentLoader finds them by platform key or class name.
 */
package com.solrotra.sdk.oversea.na.core;

/**
 * One entry of the component table: the module (CORE, USER, PAY...), the platform key it is
 * registered under (GOOGLE, FACEBOOK...) and the class that implements it.
 */
public class ComponentInfo {

    private final String module;

    private final String name;

    private final String className;

    public ComponentInfo(String module, String name, String className) {
        this.module = module;
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        // ComponentLoader puts this text into its failure log, giving for example PAY/GOOGLE ->
        // followed by the class name.
        return module + "/" + name + " -> " + className;
    }
}
