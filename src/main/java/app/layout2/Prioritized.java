package app.layout2;

/**
 * A style that carries the sort priority of the older (legacy) style formats.
 */
interface Prioritized {
    int getLegacyPriority();

    void setLegacyPriority(int priority);
}
