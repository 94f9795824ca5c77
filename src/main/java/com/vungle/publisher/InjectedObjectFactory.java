package com.vungle.publisher;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * A {@link Factory} that creates {@link InjectedComponent.InjectionTarget} objects with
 * their injected members.
 */
public final class InjectedObjectFactory implements Factory {
    private final MembersInjector<InjectedComponent.InjectionTarget> membersInjector;

    /**
     * Creates a new injecting factory that uses the given members injector.
     */
    public InjectedObjectFactory(MembersInjector<InjectedComponent.InjectionTarget> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    /**
     * Creates a new injecting factory that uses the given members injector.
     */
    public static Factory<InjectedComponent.InjectionTarget> create(MembersInjector<InjectedComponent.InjectionTarget> membersInjector) {
        return new InjectedObjectFactory(membersInjector);
    }

    /**
     * Creates a new instance of the object and injects its members.
     */
    public final InjectedComponent.InjectionTarget createInstance() {
        return MembersInjectors.injectMembers(membersInjector, new InjectedComponent.InjectionTarget());
    }

    @Override
    public final Object get() {
        return createInstance();
    }
}
