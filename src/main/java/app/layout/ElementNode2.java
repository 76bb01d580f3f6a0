/*
 * Holds one layout element: an integer type code, its page and parent container, a set of style,
 * format, run-layout and tab objects built for that page, and many display settings with their own
 * range rules. The constructor creates every part and then initLayout adjusts them by type, so the
 * type must be stored before initLayout runs. The type queries map codes to groups, flags or
 * counts; getWeight and getCostUnits return 100 for codes they don't list. The run queue holds
 * SpacingKind runs, which the has/all checks scan. closeAll or dispose releases the parts once,
 * while finalize only marks the node released.
 */
package app.layout;

import app.core.Color2;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Iterator;

class ElementNode2 implements Axis {

    private PageView context;
    private ElementContainer parent;
    private int type;
    private int mode;
    private CellFormat layout;
    private ConnectorShape styles;
    private ConnectorShape secondaryStyles;
    private Renderer schedule;
    private MarkupItem runFormat;
    private ConnectorShape headerStyles;
    private TabStops tabs;
    private DataSeries2 runQueue;
    private int spacing;
    private ConnectorShape cellStyles;
    private ConnectorShape footerStyles;
    private ConnectorShape rowStyles;
    /**
     * Created only in initLayout, for types 46 and 49, with runQueue as its parent; it stays null
     * for every other type, so release and resetAll check it first.
     */
    private SpacingKind activeRun;
    /**
     * Set through setTagValue; isStyleSet is true only for 3, 4 or 5.
     */
    private int tagValue;
    private RunLayout headerLayout;
    private RunLayout footerLayout;
    private ElementListener listener;
    /**
     * Both sources are built lazily on first request: dataSource through getDataSource or
     * getRowSource, and rowSource through getRowSourceRef or getRowSourceLazy.
     */
    private DataSeries dataSource = null;
    private DataSeries rowSource = null;
    private String label = null;
    private boolean selected = false;
    private boolean bold = false;
    private boolean italic = false;
    private boolean visible = true;
    private boolean closed = false;
    private boolean enabled = true;
    private boolean flagged;
    private boolean dirty;
    /**
     * Shown one-based in the default label: with counter 0, getLabel returns the default series
     * text followed by 1.
     */
    private int counter;
    private boolean running;
    private int priority = 0;
    private int rotation = 0;
    private int minHeight = 50;
    private int maxHeight = 75;
    private boolean wrapped;
    private int maxWidth = 100;
    private boolean fixed;
    private int sequence = 0;
    private boolean hidden = false;
    private double scale = 0;
    private int extent;
    private int offset;
    private int limit;
    /**
     * The first release call sets this whatever its argument, so every later call, including the
     * one from finalize after closeAll, does nothing.
     */
    private boolean released = false;
    /**
     * Arrays are held by reference: setCoords keeps the caller's array, and getCoords hands back
     * that same array.
     */
    private int[] coords;
    /**
     * Separate from runQueue; hasRuns counts this collection, and getQueueRef exposes it.
     */
    private ItemCollection2 queue = new ItemCollection2();
    private float fontSize = 0;
    /**
     * Cleared by setFontSize and never set again, so the fixed size getFontSize gives types 36, 47
     * and 48 lasts only until the first explicit size.
     */
    private boolean autoSize = true;
    private int level = 1;
    private double ratio = 0;
    ArrayList children = null;


    /**
     * The order matters: the type is stored before any part is built, and every part that
     * initLayout writes into (styles, secondaryStyles, runFormat, runQueue) exists before it runs,
     * because it switches on the type.
     */
    ElementNode2(PageView page, ElementContainer owner, int type) {
        context = page;
        parent = owner;
        setType(type);
        layout = new CellFormat(page, this, 12);
        styles = new ConnectorShape(page, 8);
        secondaryStyles = new ConnectorShape(page, 8);
        schedule = new Renderer(page, this, 6);
        runFormat = new MarkupItem(page, this);
        headerStyles = new ConnectorShape(page, 20);
        tabs = new TabStops(page, this);
        runQueue = new DataSeries2(page, this);
        spacing = 150;
        cellStyles = new ConnectorShape(page, 21);
        footerStyles = new ConnectorShape(page, 22);
        rowStyles = new ConnectorShape(page, 23);
        headerLayout = new RunLayout(page, this, 14, 16);
        footerLayout = new RunLayout(page, this, 15, 17);
        // Only the footer run gets the default line color here; the header run keeps the settings
        // its RunLayout starts with.
        footerLayout.getLineFormat().setColor(Color2.getDefaultLine());
        initLayout();
    }

    /**
     * Only the value 2 marks the node dirty and any other value clears it, so getState returns 2
     * after setTypeFlag(2) and 1 after any other value.
     */
    void setTypeFlag(int typeFlag) {
        this.setDirty(typeFlag == 2);
    }

    /**
     * Applies per-type defaults in two passes, and one type can match both. For example, 62 sets
     * run mode 1 and running in the first switch, then width 3, line style 2 and line width 1 on
     * styles in the second. Unlisted types keep the constructor defaults.
     */
    private void initLayout() {

        switch (this.getType()) {
            case 7:
            case 10:
            case 8:
            case 11:
            case 15:
            case 19:
            case 16:
            case 20:
                // 100 is the top of the range setOffset accepts, so the value is stored.
                this.setOffset(100);
                break;
            case 75:
            case 79:
                this.styles.applyFillColor(Color2.getDefaultFill());
                this.styles.getLine().setStyle(2);
                this.styles.getLine().setWidth(1);
                this.secondaryStyles.getProps().setWidth(3);
                this.secondaryStyles.getLine().setStyle(2);
                this.secondaryStyles.getLine().setWidth(1);
                break;
            case 39:
            case 38:
            case 37:
                this.getRunFormat().setMode(1);
                break;
            case 57:
            case 64:
                this.getRunFormat().setMode(1);
                break;
            case 60:
                this.styles.setMode(0);
                break;
            case 61:
                this.setRunning(true);
                break;
            case 62:
                this.getRunFormat().setMode(1);
                this.setRunning(true);
                break;
            case 46:
            case 49:
                // Only these two types get an active run, created for the page with the run queue
                // as its parent; they are also marked wrapped.
                this.activeRun = new SpacingKind(context);
                this.activeRun.setParent(this.runQueue);
                this.setWrapped(true);
                break;
        }


        switch (this.getType()) {
            case 58:
            case 57:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 64:
            case 63:
            case 62:
            case 61:
                this.styles.getProps().setWidth(3);
                this.styles.getLine().setStyle(2);
                this.styles.getLine().setWidth(1);
                break;
        }


    }

    boolean isType(int i) {
        return getType() == i;
    }

    public int getCounter() {
        return counter;
    }

    @Override
    public void setCounter(int counter) {
        this.counter = counter;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getExtent() {
        return extent;
    }

    @Override
    public void setExtent(int extent) {
        this.extent = extent;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(int offset) {
        // Values outside -100..100 are ignored rather than clamped, so setOffset(150) leaves the
        // previous offset in place.
        if (offset >= -100 && offset <= 100) {
            this.offset = offset;
        }
    }

    /**
     * Maps the type to a group number from 0 to 3, and codes not listed, such as 73 or 75, fall
     * through to 100. Example: type 62 returns 3 and type 43 returns 2.
     */
    int getWeight() {
        switch (getType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 35:
            case 36:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 59:
                return 1;
            case 12:
            case 13:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                return 3;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                return 0;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 57:
            case 58:
                return 2;
        }
        return 100;
    }


    /**
     * Splits the same type codes into finer groups, each with a fixed count, and unlisted codes
     * again give 100. Example: type 12 gives 10 here and 3 from getWeight; type 59 gives 4 here
     * and 1 there.
     */
    int getCostUnits() {
        switch (getType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 3;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return 6;
            case 12:
            case 13:
                return 10;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                return 11;
            case 35:
            case 36:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                return 2;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                return 7;
            case 57:
            case 58:
                return 9;
            case 59:
                return 4;
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                return 8;
        }
        return 100;
    }

    /**
     * Derived only from the dirty flag, so it changes through setDirty or setTypeFlag.
     */
    int getState() {
        if (this.isDirtyFlag()) {
            return 2;
        }
        return 1;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    Renderer getMarkers() {
        return schedule;
    }

    /**
     * getHeaderRun and getHeaderLayout return the same object, as do getFooterRun and
     * getFooterLayout, so a change made through either accessor is shared.
     */
    RunLayout getHeaderRun() {
        return headerLayout;
    }

    RunLayout getFooterRun() {
        return footerLayout;
    }

    @Override
    public RunLayout getHeaderLayout() {
        return headerLayout;
    }

    @Override
    public RunLayout getFooterLayout() {
        return footerLayout;
    }

    ConnectorShape getRowStyles() {
        return rowStyles;
    }

    /**
     * Goes through getLabel, so it carries the default text and the 255-character cut.
     */
    String getLabelText() {
        return getLabel();
    }

    SpacingKind getActiveRun() {
        return activeRun;
    }

    MarkupItem getRunFormat() {
        return runFormat;
    }

    /**
     * Returns the CellFormat built in the constructor, the same object getCellFormat returns, not
     * the item collection behind getQueueRef.
     */
    CellFormat getQueue() {
        return layout;
    }

    PageView getContext() {
        return context;
    }

    /** The series' position among its parent's elements (the element index the data labels are keyed by). */
    int getIndex() {
        return indexInParent();
    }

    TabStops getTabs() {
        return tabs;
    }

    int getMode() {
        return mode;
    }

    /**
     * True when any entry matches the type; an empty array gives false.
     */
    boolean isType(int[] types) {
        for (int t : types) {
            if (this.isType(t)) {
                return true;
            }
        }
        return false;
    }

    public int[] getCoords() {
        return coords;
    }

    @Override
    public void setCoords(int[] coords) {
        this.coords = coords;
    }

    @Override
    public void setMinHeight(int minHeight) {
        if (minHeight < 0 || minHeight > 500) {
            return;
        }
        this.spacing = minHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    @Override
    public void setListenerRef(ElementListener listener) {
        this.listener = listener;
    }

    public ElementListener getListener() {
        return listener;
    }

    @Override
    public void setRotation(int angle) {
        // Java's remainder keeps the sign, so 450 becomes 90, -450 becomes -90 and 720 becomes 0;
        // the result lies in -359..359.
        this.rotation = angle % 360;
    }

    boolean isEnabled() {
        return enabled;
    }

    @Override
    public void closeAll() {
        // release(true) disposes the parts and sets released, so any later release(false) from
        // finalize does nothing.
        release(true);
        ViewUtil.suppressFinalize(this);
    }

    boolean isType2Or5() {
        int tmpType = this.getType();
        return tmpType == 2 || tmpType == 5;
    }

    boolean isType1Or4() {
        int tmpType = this.getType();
        return tmpType == 1 || tmpType == 4;
    }

    boolean isType38Or41() {
        int tmpType = this.getType();
        return tmpType == 38 || tmpType == 41;
    }

    boolean isType14() {
        return this.getType() == 14;
    }

    boolean isType12Or13() {
        int tmpType = this.getType();
        return tmpType == 12 || tmpType == 13;
    }

    /**
     * Matches exactly the codes for which getWeight returns 3.
     */
    boolean isType12Or13Or60To64() {
        switch (this.getType()) {
            case 12:
            case 13:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                return true;
        }
        return false;
    }

    boolean isType57To59() {
        switch (this.getType()) {
            case 57:
            case 58:
            case 59:
                return true;
        }
        return false;
    }

    /**
     * Matches exactly the codes for which getCostUnits returns 2.
     */
    boolean isType35Or36Or44To49() {
        switch (this.getType()) {
            case 35:
            case 36:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                return true;
        }
        return false;
    }

    @Override
    public ConnectorShape getBodyRef() {
        // Backed by footerStyles, the same object getFooterStyles returns.
        return footerStyles;
    }

    @Override
    public ConnectorShape getSideStyle() {
        // Backed by cellStyles, the same object getCellStyles returns.
        return cellStyles;
    }

    /**
     * Covers the codes of isSpanned plus 5, 39 and 42.
     */
    boolean isPageBreak() {
        switch (this.getType()) {
            case 2:
            case 5:
            case 8:
            case 11:
            case 16:
            case 20:
            case 23:
            case 26:
            case 30:
            case 33:
            case 39:
            case 42:
            case 52:
            case 55:
                return true;
        }
        return false;
    }

    /**
     * Only the listed types can qualify, and then only while the styles object reports visible;
     * every other type gives false whatever the styles say.
     */
    boolean isEditable() {
        switch (this.getType()) {
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 57:
            case 58:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                return this.getStyles().isVisible();
        }
        return false;
    }

    boolean isSpanned() {
        switch (this.getType()) {
            case 2:
            case 8:
            case 11:
            case 16:
            case 20:
            case 23:
            case 26:
            case 30:
            case 33:
            case 52:
            case 55:
                return true;
        }
        return false;
    }

    boolean isListItem() {
        switch (this.getType()) {
            case 1:
            case 4:
            case 7:
            case 10:
            case 15:
            case 19:
            case 22:
            case 25:
            case 29:
            case 32:
            case 38:
            case 41:
            case 51:
            case 54:
                return true;
        }
        return false;
    }

    /**
     * Uses the same type codes as isEditable but ignores whether the styles are visible.
     */
    boolean isLinkable() {
        return this.getType() == 37 ||
                this.getType() == 38 ||
                this.getType() == 39 ||
                this.getType() == 40 ||
                this.getType() == 41 ||
                this.getType() == 42 ||
                getType() == 57 ||
                getType() == 58 ||
                getType() == 60 ||
                getType() == 61 ||
                getType() == 62 ||
                getType() == 63 ||
                getType() == 64;
    }

    boolean isStyleSet() {
        return tagValue == 5 || tagValue == 4 || tagValue == 3;
    }

    @Override
    public void setMaxStep(int maxStep) {
        if (maxStep > 90) {
            minHeight = 90;
        } else {
            minHeight = maxStep;
        }
    }

    /**
     * Does not touch the scale field; the value goes to the run queue's createPoint instead, while
     * setScale is the method that stores the scale.
     */
    public void setScaleValue(double aScale) {
        this.getRunQueue().createPoint(aScale);
    }

    @Override
    public void setScale(double value) {
        this.scale = value;
    }

    public double getScale() {
        return scale;
    }

    @Override
    public void setDirty(boolean value) {
        dirty = value;
    }

    @Override
    public boolean isDirtyFlag() {
        return dirty;
    }

    /**
     * Every call clears enabled, whatever the value passed, and nothing in this class sets it true
     * again, so isEnabled stays false afterwards.
     */
    @Override
    public void setClosed(boolean value) {
        closed = value;
        enabled = false;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int value) {
        this.priority = value;
    }

    /** The element's data points: its run queue, the series of its points. */
    @Override
    public DataSeries2 getPoints() {
        return this.getRunQueue();
    }

    DataSeries2 getRunQueue() {
        return runQueue;
    }

    @Override
    public void setRunning(boolean value) {
        this.running = value;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void setFontSize(float value) {
        fontSize = value;
        autoSize = false;
    }

    @Override
    public float getFontSize() {
        // These types use a fixed size until one is set explicitly
        if (autoSize && (type == 36 || type == 47 || type == 48)) {
            return 25;
        } else {
            // Other types, and these three once a size has been set, return the stored size, which
            // is 0 until setFontSize runs.
            return fontSize;
        }
    }

    @Override
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public void setItalic(boolean value) {
        this.italic = value;
    }

    public boolean isItalic() {
        return italic;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    ConnectorShape getSecondaryStyleRef() {
        return secondaryStyles;
    }

    public int getLevel() {
        return level;
    }

    ElementContainer getParent() {
        return parent;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setRatio(double value) {
        ratio = value;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public double getRatio() {
        return ratio;
    }

    @Override
    public void setWrapped(boolean value) {
        wrapped = value;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    @Override
    public void setReadOnly(boolean value) {

    }

    @Override
    public void setFlagged(boolean value) {
        this.flagged = value;
    }

    /**
     * Walks the points by index and stops at the first one whose paragraph format is visible; an
     * empty run queue gives false.
     */
    boolean hasCheckedRow() {
        for (int i = 0; i < this.getRunQueue().getCount(); i++) {
            if (this.getRunQueue().pointAt(i).getParaFormat().isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one run has visible shadow content; allRunsDone is the counterpart that
     * needs every run to have it.
     */
    boolean hasPendingRun() {
        Iterator iterator = this.getRunQueue().iterator();

        while (iterator.hasNext()) {
            SpacingKind run = (SpacingKind) iterator.next();
            if (run.getShadowFormat().hasVisibleContent()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every element of the run queue is cast to SpacingKind. An empty queue gives true because no
     * run can fail the check, and allRunsType3 and allRunsDone behave the same way.
     */
    public boolean allRunsFlagged3() {
        Iterator iterator = this.runQueue.iterator();
        while (iterator.hasNext()) {
            SpacingKind run = (SpacingKind) iterator.next();
            if (run.getFlag() != 3) {
                return false;
            }
        }

        return true;
    }

    public boolean allRunsType3() {
        Iterator iterator = this.runQueue.iterator();
        while (iterator.hasNext()) {
            SpacingKind run = (SpacingKind) iterator.next();
            if (run.getType() != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the separate item collection, not the run queue that the checks above walk.
     */
    boolean hasRuns() {
        return queue.getCount() > 0;
    }

    boolean allRunsDone() {
        Iterator iterator = this.runQueue.iterator();
        while (iterator.hasNext()) {
            SpacingKind run = (SpacingKind) iterator.next();
            if (!run.getShadowFormat().hasVisibleContent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Created on the first call and cached; getRowSource uses the same field, so a call to either
     * creates the object for both.
     */
    @Override
    public DataSeries getDataSource() {
        if (dataSource == null) {
            dataSource = new DataSeries(context, this);
        }
        return dataSource;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int value) {
        this.type = value;
    }

    @Override
    public ItemCollection2 getQueueRef() {
        return queue;
    }

    /**
     * Creates rowSource on first use and disables it on every call, even if it was enabled in
     * between; getRowSourceLazy does exactly the same.
     */
    DataSeries getRowSourceRef() {
        if (this.rowSource == null) {
            this.rowSource = new DataSeries(context, this);
        }
        rowSource.setEnabled(false);
        return rowSource;
    }

    @Override
    public MarkupItem getRunFormatRef() {
        return runFormat;
    }

    @Override
    public ConnectorShape getHeaderStyle() {
        return headerStyles;
    }

    /**
     * Returns the run queue, the same object as getPoints and getRunQueue, not the tab stops.
     */
    @Override
    public DataSeries2 getTabsRef() {
        return runQueue;
    }

    public int getSpacing() {
        return spacing;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        // Values above 300 are clamped to 300; there is no lower bound, so 0 or negative values
        // are stored as given.
        if (maxWidth > 300) {
            this.maxWidth = 300;
        } else {
            this.maxWidth = maxWidth;
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public void setLabel(String value) {
        label = value;
    }

    @Override
    public String getLabel() {
        // Without an explicit label the default text is followed by the 1-based counter
        if (label == null) {
            return new ChartLabels().getSeriesLabel() + (getCounter() + 1);
        }
        // A label longer than 255 characters is returned cut to its first 255, while the stored
        // label keeps its full length.
        if (label.length() > 255) {
            return label.substring(0, 255);
        }
        return label;
    }

    @Override
    public void setTagValue(int value) {
        this.tagValue = value;
    }

    public int getTagValue() {
        return tagValue;
    }

    ConnectorShape getStyles() {
        return styles;
    }

    @Override
    public void setSelected(boolean value) {
        selected = value;
    }

    /**
     * Reports the flag set by setSelected.
     */
    public boolean isTagged() {
        return selected;
    }

    @Override
    public DataSeries getRowSourceLazy() {
        if (this.rowSource == null) {
            this.rowSource = new DataSeries(context, this);
        }
        this.rowSource.setEnabled(false);
        return rowSource;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // Values below 5 or above 200 are ignored and the previous height is kept; it starts at
        // 75.
        if (maxHeight < 5 || maxHeight > 200) {
            return;
        }
        this.maxHeight = maxHeight;
    }

    @Override
    public void setFixed(boolean value) {
        this.fixed = value;
    }

    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setSequence(int aSequence) {
        this.sequence = aSequence;
    }

    @Override
    public SpacingKind getActiveRunRef() {
        return activeRun;
    }

    @Override
    public ConnectorShape getSecondaryStyles() {
        return secondaryStyles;
    }

    /**
     * Backed by styles, the same object getStyles returns and the one isEditable checks.
     */
    @Override
    public ConnectorShape getCellRef() {
        return styles;
    }

    @Override
    public ConnectorShape getRowRef() {
        return rowStyles;
    }

    ConnectorShape getCellStyles() {
        return cellStyles;
    }

    ConnectorShape getFooterStyles() {
        return footerStyles;
    }

    /**
     * Backed by headerStyles, the same object getHeaderStyle returns.
     */
    ConnectorShape getBodyStyles() {
        return headerStyles;
    }

    @Override
    public CellFormat getCellFormat() {
        return layout;
    }

    @Override
    public Renderer getMarkersRef() {
        return schedule;
    }

    @Override
    public TabStops getTabStopsRef() {
        return tabs;
    }

    /**
     * Compares against the mode last passed to setMode, which is 0 until then.
     */
    boolean matchesIsMode(int i) {
        return mode == i;
    }

    @Override
    protected void finalize() {
        // Passes false, so collection only marks the node released; the parts are disposed only
        // through closeAll or dispose.
        release(false);
    }

    /**
     * Runs at most once: released is set whatever the argument, so a second call, even with true,
     * does nothing.
     */
    protected void release(boolean dispose) {
        if (!released) {
            // Each part is null-checked before use; runs and tab stops are disposed one by one,
            // skipping null entries, and the active run is disposed separately.
            if (dispose) {
                if (layout != null) {
                    layout.finishEdit();
                }

                if (schedule != null) {
                    schedule.dispose();
                }

                if (headerLayout != null) {
                    headerLayout.dispose();
                }

                if (footerLayout != null) {
                    footerLayout.dispose();
                }

                int index;

                if (runQueue != null) {
                    for (index = 0; index < runQueue.getCount(); ++index) {
                        SpacingKind run = runQueue.pointAt(index);
                        if (run != null) {
                            run.dispose();
                        }
                    }
                }

                if (activeRun != null) {
                    activeRun.dispose();
                }

                if (tabs != null) {
                    for (index = 0; index < tabs.getCount(); ++index) {
                        TabStop tab = tabs.tabAt(index);
                        if (tab != null) {
                            tab.dispose();
                        }
                    }
                }
            }

            released = true;
        }

    }

    /**
     * Equality is object identity: the this != o test rejects every other object before the parent
     * check, so two distinct nodes are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            if (o instanceof ElementNode2) {
                ElementNode2 other = (ElementNode2) o;
                if (this != o) {
                    return false;
                }
                if (parent != other.parent) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Combines the node's current index in its parent's element list with the parent's hash, so
     * the value depends on where the node sits in that list.
     */
    @Override
    public int hashCode() {
        return indexInParent() + 1 + parent.hashCode();
    }

    /**
     * Looks the node up in the parent's element list, so parent must be non-null.
     */
    int indexInParent() {
        return parent.getElements().indexOf(this);
    }

    DataSeries getRowSource() {
        if (this.dataSource == null) {
            this.dataSource = new DataSeries(context, this);
        }
        return dataSource;
    }

    /**
     * Resets or clears each part in place without disposing or rebuilding it, so the objects the
     * accessors hand out stay the same; only types 46 and 49 have an active run, hence the null
     * check.
     */
    void resetAll() {
        getMarkers().clear();
        getStyles().reset();
        getRunQueue().reset();
        getQueue().clearState();
        getFooterRun().reset();
        getFooterStyles().reset();
        getHeaderRun().reset();
        getRowStyles().reset();
        getCellStyles().reset();
        getBodyStyles().reset();
        getTabs().clear();

        if (activeRun != null) {
            activeRun.resetAll();
        }
    }

    /** Disposes the node and its parts (closeAll). */
    public void dispose() {
        this.closeAll();
    }

    /** Whether the series is of type 70 (char 'F'): its legend key is drawn as a square of the line height. */
    boolean isTypeF() {
        return this.getType() == 70;
    }

    /** Whether its data labels can show a percentage: the doughnut and pie types. */
    boolean supportsCurrency() {
        return ChartTypes.isPieType(this.getType()) || ChartTypes.isPieLikeType(this.getType());
    }

    /** Whether its data labels can show a bubble size: the bubble types. */
    boolean supportsNegative() {
        return ChartTypes.isBubbleType(this.getType());
    }

    /**
     * Whether its points are split by the alternate segment (SpacingKind.isBelowThreshold); not set
     * anywhere in the tree, so the default segment applies.
     */
    private boolean alternate;

    boolean isAlternate() {
        return this.alternate;
    }
}
