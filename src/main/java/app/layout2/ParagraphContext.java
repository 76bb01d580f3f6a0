/*
 * Holds the settings and state of one operation on a document: an int of option bits read through
 * the hasBit tests, several booleans, start and end marker names, and a node-to-string mapping.
 * The constructor sets the defaults and adds its ItemRemapper to the CompositeHandler2 that
 * getRegistry returns. The same remapper also turns nodes into keys for putMapping and
 * lookupMapped. When a listener is set, handleStart and handleEnd forward to it and then detach
 * the owner's session node.
 */
package app.layout2;

import app.core.ArrayAccessor;
import java.util.HashMap;

public class ParagraphContext {

    private static PropertyHost[] emptyHosts = new PropertyHost[0];

    private int flags;

    private Document owner;

    private boolean hidden;

    private boolean active;

    private boolean enabledFlag;
    private boolean activeFlag;

    private boolean dirty;

    private boolean enabled;

    private EventSink listener;

    private String startMarker = "TableStart";

    private String endMarker = "TableEnd";

    /** Document field names mapped to the data source's column names; null when none are mapped. */
    private HashMap<String, String> nameResolver;

    /**
     * Holds the values stored by putMapping, keyed by the remapped node. It is created on the
     * first put, so null means nothing was ever stored.
     */
    private HashMap<Node2, String> mapping;

    private boolean bitTwoAllowed;

    private ItemRemapper remapper = new ItemRemapper();

    private CompositeHandler2 layout;

    private TrackingListener tracker;

    public void setEnabledFlag(boolean value) {

        this.enabledFlag = value;
    }

    public void setActive(boolean value) {

        this.active = value;
    }

    public void setFlags(int n) {

        this.flags = n;
    }

    public void setHidden(boolean value) {

        hidden = value;
    }

    public void setMarkerA(boolean value) {
    }

    public void setMarkerB(boolean value) {
    }

    public String getEndMarker() {

        return endMarker;
    }

    public String getStartMarker() {

        return startMarker;
    }

    public boolean isEnabledFlag() {

        return enabledFlag;
    }

    /**
     * Reads activeFlag, not the active field that setActive writes; isLocked is the getter that
     * reads active.
     */
    public boolean isActive() {

        return activeFlag;
    }

    /** Whether merged text values lose their leading and trailing spaces and tabs (on by default). */
    private boolean trimmingEnabled = true;

    /** Whether a merge field outside any region with no value shows its name in guillemets. */
    private boolean fieldNamesShown;

    final boolean isTrimmingEnabled() {

        return trimmingEnabled;
    }

    public void setTrimmingEnabled(boolean value) {

        this.trimmingEnabled = value;
    }

    final boolean showsFieldNames() {

        return fieldNamesShown;
    }

    public void setFieldNamesShown(boolean value) {

        this.fieldNamesShown = value;
    }

    public boolean isDirty() {

        return dirty;
    }

    public boolean isLocked() {

        return active;
    }

    private Node2 replacementOf(Node2 q) {

        return remapper.getReplacement(q);
    }

    final void handleStart(NamedReference l) {

        // Without a listener the node is neither reported nor removed. With one, the listener sees
        // the node before its owner's session node is removed from the tree.
        if (getListener() != null) {

            getListener().handleStart(l);

            l.getOwner().getSession().removeFromTree();
        }
    }

    final void handleEnd(ImageElement q) {

        if (getListener() != null) {

            getListener().handleEnd(q);

            q.getOwner().getSession().removeFromTree();
        }
    }

    /**
     * Clears out first, so every false return leaves null in it. containsKey separates a key
     * stored with a null value (true, out null) from an absent key (false).
     */
    final boolean lookupMapped(Node2 q, ArrayAccessor<String> out) {

        out.set(null);

        if (mapping == null)

            return false;

        Node2 key = replacementOf(q);

        if (!mapping.containsKey(key))

            return false;

        out.set(mapping.get(key));

        return true;
    }

    final void putMapping(Node2 q, String val) {

        if (mapping == null)

            mapping = new HashMap<>();

        // Keyed through replacementOf, as lookupMapped is, so a node and its replacement share one
        // entry; a second put for it overwrites the value.
        mapping.put(replacementOf(q), val);
    }

    /**
     * Defaults: enabledFlag, hidden and active are true, flags are 0 and trimming is on. The
     * remapper is the last thing added to the registry here.
     */
    ParagraphContext(Document owner) {

        layout = new CompositeHandler2();

        setEnabledFlag(true);

        setFlags(0);

        setHidden(true);

        setActive(true);

        setMarkerB(true);

        setMarkerA(true);

        this.owner = owner;

        layout.add(remapper);
    }

    /**
     * Returns the mapped column name, or the key itself when there is no resolver or the key has
     * no non-null entry.
     */
    final String resolveName(String key) {

        HashMap<String, String> resolver = this.nameResolver;

        if (resolver != null) {

            String result = resolver.get(key);

            if (result != null)

                return result;
        }

        return key;
    }

    final TrackingListener getTracker() {
        return tracker;
    }

    final boolean hasBitEight() {

        return (getFlags() & 8) == 8;
    }

    final boolean hasBitTwentyFour() {

        return (getFlags() & 32) == 32;
    }

    final boolean hasBitFour() {

        return (getFlags() & 4) == 4;
    }

    final boolean hasBitOne() {

        return (getFlags() & 1) == 1;
    }

    /**
     * True only when bitTwoAllowed is set as well as flag bit 2.
     */
    final boolean hasBitTwo() {

        return bitTwoAllowed && (getFlags() & 2) == 2;
    }

    final PairVisitor getRegistry() {

        return layout;
    }

    final boolean isEnabled() {

        return enabled;
    }

    /**
     * False only when enabled is set and flag bit 4 is set.
     */
    final boolean isNotEnabledOrNotFour() {

        return !enabled || !hasBitFour();
    }

    public int getFlags() {

        return flags;
    }

    public boolean isHidden() {

        return hidden;
    }

    final Document getOwner() {

        return owner;
    }

    public EventSink getListener() {

        return listener;
    }
}
