// Stand-in for Google Play services' com.google.android.gms.common.api.Scope.
package com.google.android.gms.common.api;

/**
 * A permission the sign-in asks for, by name.
 */
public final class Scope {
    private final String name;

    public Scope(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
