package app.core;

public interface NameResolver {
    /**
     * Maps an AlgorithmSpec to a name; implementations define the naming scheme.
     */
    String resolveName(AlgorithmSpec spec);
}
