package app.layout;

/**
 * A chart element linked to a source outside the chart (ElementState kinds 11 and 17): the two
 * ranges its values come from, the borders drawn at its start and end, whether it is hidden, and
 * its link -- the source it was read from and the value cached from it. Releasing its ActorHandle
 * drops the source, and the cache too when links update automatically.
 */
class FontDescriptor {
    private ActorHandle primaryRange;
    private ActorHandle secondaryRange;
    private ChartElement2 startBorder;
    private ChartElement2 endBorder;
    private boolean hidden;
    private Object source;
    private Object cache;

    ActorHandle getPrimaryRange() {
        return this.primaryRange;
    }

    ActorHandle getSecondaryRange() {
        return this.secondaryRange;
    }

    ChartElement2 getStartBorder() {
        return this.startBorder;
    }

    ChartElement2 getEndBorder() {
        return this.endBorder;
    }


    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    void setSource(Object source) {
        this.source = source;
    }

    void setCache(Object cache) {
        this.cache = cache;
    }
}
