/*
 * Holds a timeline cache's source settings: names, a series list, extra timeline data, an optional
 * text format and the timelines that show it. The render config and series list are created on
 * first request. copyFrom fills this instance from another one, building fresh list items and
 * format holders owned by this instance.
 */
package app.layout;

class SeriesConfig {
    RenderConfig dataSettings;
    SelectionNode seriesList;
    TimelineState extraData;
    ConfigHolder2 textFormat;
    String sourceName;
    String sheetName;
    String title;
    String label = null;
    String classId = "{D0CA8CA8-9F24-4464-BF8E-62219DCF47F9}";
    EntryList3 owner;

    SeriesConfig(EntryList3 sea) {
        this.owner = sea;
        this.extraData = new TimelineState();
    }

    /**
     * Created on first request, so callers never get null.
     */
    RenderConfig getDataSettings() {
        if(this.dataSettings == null) {
            this.dataSettings = new RenderConfig();
        }

        return this.dataSettings;
    }

    /**
     * Strings are copied as references. Each series item is wrapped in a new ZoneValue parented to
     * this list. If the source has no items, any series list already here is left unchanged.
     */
    void copyFrom(SeriesConfig sdDataSource) {
        this.classId = sdDataSource.classId;
        this.title = sdDataSource.title;
        this.sheetName = sdDataSource.sheetName;
        this.sourceName = sdDataSource.sourceName;
        this.label = sdDataSource.label;
        int count = sdDataSource.seriesList == null?0:sdDataSource.seriesList.getCount();
        if(count > 0) {
            this.seriesList = new SelectionNode(this);
        }

        for(int idx = 0; idx < count; ++idx) {
            ZoneValue zone = new ZoneValue(this.seriesList);
            zone.setValue(sdDataSource.seriesList.getItem(idx));
            this.seriesList.addItem(zone);
        }

        // The constructor always creates extraData, so the source's data is copied into that
        // existing object.
        if(sdDataSource.extraData != null) {
            this.extraData.copyFrom(sdDataSource.extraData);
        }

        if(sdDataSource.textFormat != null) {
            // The new text format is bound to the sheet that TimelineStyles finds for this config.
            Sheet sheet = TimelineStyles.findMatchingItem(this);
            this.textFormat = new ConfigHolder2(sheet);
            this.textFormat.copyFrom(sdDataSource.textFormat);
        }

    }

    Workbook2 getOwnerModel() {
        return this.owner.getOwner();
    }

    SelectionNode getSeriesList() {
        if(this.seriesList == null) {
            this.seriesList = new SelectionNode(this);
        }

        return this.seriesList;
    }

    /** The timelines that show this cache, in the order they were added. */
    private final TimelineColumns columns = new TimelineColumns();

    TimelineColumns getColumns() {
        return this.columns;
    }

    /** The timelines (PeriodColumn objects) of a timeline cache; kept untyped so the cache does not depend on the timeline class. */
    static final class TimelineColumns {
        private final java.util.ArrayList items = new java.util.ArrayList();

        void addColumn(Object column) {
            this.items.add(column);
        }
    }
}
