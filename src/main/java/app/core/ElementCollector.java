/*
 * Numbers ParagraphElements under one name and level. Each add creates a TagEntry with the next
 * id, counting from 0, keeps it in insertion order and registers it with the ObjectRegistry.
 */
package app.core;

import java.util.ArrayList;

final class ElementCollector {

    private int level;
    private int counter = 0;
    private String name;
    private ArrayList<TagEntry> elements = new ArrayList();
    private ObjectRegistry sink;

    public ElementCollector(String name, int level, ObjectRegistry sink) {
        this.name = name;
        this.level = level;
        this.sink = sink;
    }

    private int nextId() {
        return this.counter++;
    }

    public final int add(ParagraphElement source) {
        int id = this.nextId();
        TagEntry entry = new TagEntry(id, this.name, source.getOwner());
        Lists.addAndGetIndex(this.elements, entry);
        this.sink.registerObject(entry);
        return id;
    }

    public final void addIfPresent(PdfAnnotation annotation, Transformable transformable) {
        // Skipped when the annotation is null or the index is 0.
        if (annotation != null && transformable.getIndex() != 0) {
            NamedHandler handler = new NamedHandler(this.name, annotation, transformable.getIndex());
            this.sink.registerStream(handler);
        }

    }

    /**
     * Returns the live list, so a caller's changes affect this collector.
     */
    public final ArrayList<TagEntry> getElements() {
        return this.elements;
    }

    public final int getLevel() {
        return this.level;
    }
}
