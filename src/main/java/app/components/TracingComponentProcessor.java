/*
 * Wraps the components of a registrar so that creating each named component is timed inside a
 * trace section. Unnamed components pass through unchanged, and the returned list keeps the
 * registrar's order.
 */
package app.components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.Component;
import components.ComponentContainer;
import components.ComponentRegistrarProcessor;

public class TracingComponentProcessor implements ComponentRegistrarProcessor {

    /**
     * endSection runs in finally, so the section is closed even when the factory throws.
     */
    private static Object createTraced(String traceName, Component<?> component, ComponentContainer container) {
        try {
            Trace.beginSection(traceName);
            return component.getFactory().create(container);
        } finally {
            Trace.endSection();
        }
    }

    // Named components get a factory that runs their creation inside a trace section.
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> out = new ArrayList<>();
        for (final Component<?> component : registrar.getComponents()) {
            String traceName = component.getName();
            if (traceName != null) {
                // The lambda keeps the original component, so the traced factory still delegates
                // to its original factory.
                Component<?> traces = component.withFactory(container -> createTraced(traceName, component, container));
                out.add(traces);
            } else {
                out.add(component);
            }
        }
        return out;
    }
}
