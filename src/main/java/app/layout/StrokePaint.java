package app.layout;

/**
 * The custom geometry of a drawing object (SheetContext.getDataSource): its paths (each with its
 * coordinate space and its drawing commands) and its guides (the named formulas the commands'
 * coordinates may refer to, with the adjust values first).
 */
class StrokePaint {

    private final PathList paths = new PathList();
    private final ConditionList guides = new ConditionList();

    PathList getEntries() {
        return this.paths;
    }

    ConditionList getConditions() {
        return this.guides;
    }

    /**
     * Makes the geometry ready to be laid out: a path whose coordinate space was not given takes
     * the extent of its own numeric coordinates.
     */
    void update() {
        for (int i = 0; i < this.paths.getCount(); i++) {
            this.paths.get(i).fitSpace();
        }
    }
}
