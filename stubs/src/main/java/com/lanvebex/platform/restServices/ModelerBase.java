// Stand-in for the platform: the base of a REST modeler, a JAX-RS application serving its getServices().
package com.lanvebex.platform.restServices;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jakarta.ws.rs.core.Application;

public class ModelerBase extends Application {
    /** The resource classes served; a modeler overrides this. */
    public Class<?>[] getServices() {
        return new Class<?>[0];
    }

    @Override
    public Set<Class<?>> getClasses() {
        return new LinkedHashSet<>(List.of(getServices()));
    }
}
