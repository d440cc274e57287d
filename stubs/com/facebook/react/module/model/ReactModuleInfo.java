// Stand-in for React Native's ReactModuleInfo: what a package says of one of its modules.
package com.facebook.react.module.model;

public class ReactModuleInfo {

    private final String name;

    /**
     * Only name is kept here; React Native's ReactModuleInfo also keeps the other arguments for
     * its accessors.
     */
    public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
                           boolean needsEagerInit, boolean isCxxModule, boolean isTurboModule) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
