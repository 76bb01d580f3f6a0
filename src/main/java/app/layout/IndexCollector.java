package app.layout;

class IndexCollector implements Parent {
    private final SortedIntSet items;
    private final boolean enabled;

    IndexCollector(boolean enabled) {
        items = new SortedIntSet();
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns null, not an empty array, when nothing was collected.
     */
    public int[] takeIndices() {
        if (items.getSize() > 0) {
            return items.toArray(false);
        } else {
            return null;
        }
    }

    @Override
    public boolean accept(int item) {
        items.add(item);
        return true;
    }
}
