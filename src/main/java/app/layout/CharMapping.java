package app.layout;

/**
 * The icon set of an icon-set conditional-format rule (CF12 / BrtBeginIconSet): which set of icons
 * the rule shows, whether the cell value is shown beside the icon, whether the icon order is
 * reversed, and its value objects, one per icon, that split the values into the icons' bands.
 */
class CharMapping {

    /** The rule the icon set belongs to. */
    final ParentEntry owner;

    /** Whether the icons are assigned in reverse order. */
    boolean reverse;

    private int iconSetType;

    private boolean showValue = true;

    private final ValueObjects valueObjects = new ValueObjects();

    CharMapping(ParentEntry owner) {
        this.owner = owner;
    }

    /** The icon set (3 arrows, 3 traffic lights ...), as the readers map the file's id to it. */
    int getIconSetType() {
        return this.iconSetType;
    }

    void setIconSet(int iconSetType) {
        this.iconSetType = iconSetType;
    }

    /** Whether the cell value is shown beside the icon (false: the icon only). */
    boolean isShowValue() {
        return this.showValue;
    }

    void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    /** The value objects in icon order. */
    ValueObjects getValueObjects() {
        return this.valueObjects;
    }

    /** The value objects of an icon set, in the order they were read. */
    static final class ValueObjects extends AbstractItemList {

        @Override
        public ObjectItem get(int index) {
            return (ObjectItem) this.items.get(index);
        }

        void add(ObjectItem item) {
            ListUtil.add(this.items, item);
        }
    }

    /**
     * The icons of a custom icon set (icon set type 21), one per threshold: each names its own icon
     * set and the icon's index in it (icon set type 20: no icon).
     */
    private final java.util.ArrayList<CustomIcon> customIcons = new java.util.ArrayList<CustomIcon>();

    java.util.ArrayList<CustomIcon> getCustomIcons() {
        return this.customIcons;
    }

    /** One icon of a custom icon set: the icon set it is taken from and its index there. */
    static final class CustomIcon {
        private final int iconSetType;
        private final int index;

        CustomIcon(int iconSetType, int index) {
            this.iconSetType = iconSetType;
            this.index = index;
        }

        int getIconSetType() {
            return this.iconSetType;
        }

        int getIndex() {
            return this.index;
        }
    }
}
