// Stand-in for the Vungle SDK's com.vungle.publisher.InjectedComponent, as far as InjectedObjectFactory needs it.
package com.vungle.publisher;

/**
 * Holds the type whose members the SDK's injector fills.
 */
public final class InjectedComponent {

    private InjectedComponent() {
    }

    /**
     * An object that gets its members injected after it is created.
     */
    public static class InjectionTarget {

        public InjectionTarget() {
        }
    }
}
