/*
 * Wraps a set of CSS declarations with typed readers. Each reader returns a value only when the
 * stored declaration has the expected value type; otherwise it falls back to "", null, NaN or the
 * most negative finite double as a "not set" marker. Font families are resolved by walking the
 * family list, mapping generic names to concrete fonts and asking a FontResolver about each
 * candidate. resolveStyle passes the style through the registered RuleSets, and equality and
 * hashing cover each declaration together with its priority.
 */
package app.layout2;

import app.core.Color2;
import app.core.ObjectUtils;
import app.core.SortedArrayMap;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

final class ComputedStyle
        implements Iterable<Declaration> {
    /**
     * Shared instance over an empty, frozen set, built by the no-argument constructor.
     */
    static ComputedStyle DEFAULT = new ComputedStyle();
    /**
     * Index order matters: normalizeFamily switches on these positions 0 to 4.
     */
    private static final StringIndexMap2 GENERIC_FAMILIES = new StringIndexMap2("serif",
            "sans-serif", "cursive", "fantasy", "monospace");

    private PropertySet properties;

    ComputedStyle() {
        this.properties = new PropertySet();
        this.properties.freeze();
    }

    ComputedStyle(PropertySet properties) {
        // The given set is held by reference and is not frozen here, so later changes to it show
        // through.
        this.properties = properties;
    }

    ComputedStyle(Declaration property) {
        this.properties = new PropertySet();
        this.properties.add(property);
        this.properties.freeze();
    }

    ComputedStyle(Iterable<Declaration> properties) {
        this.properties = new PropertySet();
        this.properties.addAll(properties);
        this.properties.freeze();
    }

    ComputedStyle(Declaration... properties) {
        this.properties = new PropertySet();
        this.properties.addAll(properties);
        this.properties.freeze();
    }

    private boolean sameAs(ComputedStyle other) {
        // Differing counts fail fast. After that, each declaration of this is looked up by name in
        // other and must match it and carry the same priority.
        if (this.properties.getCount() != other.properties.getCount()) {
            return false;
        }

        for (Declaration property : this.properties) {
            if (!property.matchesDeclaration(other.properties.get(property.getName()))) {
                return false;
            }
            if (getPriority(property.getName()) != other.getPriority(property.getName())) {
                return false;
            }
        }

        return true;
    }

    final int getCount() {
        return this.properties.getCount();
    }

    final boolean hasProperty(String styleAttrName) {
        return this.properties.hasFlag(styleAttrName);
    }

    final Color2 getBorderValue(String borderSideName) {
        Declaration property = getProperty(borderSideName);
        // Only a value of type 2 is read, as a ColorValue taken from its first item; any other
        // type or a missing declaration gives null.
        if ((property != null) && (property.hasValueType(2))) {
            return ((ColorValue) property.getValue().first()).getColor();
        }

        return null;
    }

    final String getKeyword(String keywordName) {
        Declaration property = getProperty(keywordName);
        boolean flag = (property != null) && (property.hasValueType(1));

        return flag ? ((QuotedText) property.getValue().first()).getText() : "";
    }

    final String getStringProperty(String name) {
        Declaration property = getProperty(name);
        boolean flag = (property != null) && (property.hasValueType(6));

        return flag ? ((UrlValue) property.getValue().first()).getUrl() : "";
    }

    final String getRawFontFamily(String name) {
        Declaration property = getProperty(name);
        boolean flag = (property != null) && (property.hasValueType(0));

        return flag ? ((StringValue) property.getValue().first()).getText() : "";
    }

    final double getDoubleValue(String styleAttrName) {
        Declaration property = getProperty(styleAttrName);
        boolean flag = (property != null) && (property.hasValueType(5));

        // Type 5 is read as a CssPercentValue. Otherwise the most negative finite double is
        // returned as the "not set" marker, which getPercentage turns into NaN.
        return flag ? ((CssPercentValue) property.getValue().first()).getNumber() : -1.7976931348623157E+308D;
    }

    /**
     * The number of a percentage property (50 for "50%"), or NaN when the property is missing or
     * not a percentage.
     */
    final double getPercentage(String styleAttrName) {
        double value = getDoubleValue(styleAttrName);
        return value == -1.7976931348623157E+308D ? Double.NaN : value;
    }

    final double getLength(String styleAttrName) {
        Declaration property = getProperty(styleAttrName);

        // Any value type goes to CssConverter.getFontSizeValue; only a missing declaration returns
        // the marker directly.
        return property != null ? CssConverter.getFontSizeValue(property.getValue()) : -1.7976931348623157E+308D;
    }

    final boolean hasKeyword(String name, String keyword) {
        return StringUtils3.startsWith(getRawFontFamily(name), keyword);
    }

    final double getNumberValue(String name) {
        Declaration property = getProperty(name);
        boolean flag = (property != null) && (property.hasValueType(3));

        return flag ? ((CssLengthValue) property.getValue().first()).getNumber() : -1.7976931348623157E+308D;
    }

    final Declaration getProperty(String constant) {
        return (Declaration) this.properties.get(constant);
    }

    final int getPriority(String constant) {
        return this.properties.getFlags(constant);
    }

    final PropertySet getProperties() {
        return this.properties;
    }

    final FieldElement getSizeWithFlag(String styleAttrName) {
        Declaration prop = getProperty(styleAttrName);
        double value = prop != null ? CssConverter.getFontSizeValue(prop.getValue()) : 0.0D;

        // With no declaration the result is 0.0 and false. A declaration for which hasProperty is
        // false gives its converted size and true; one for which it is true gives its size and
        // false.
        boolean flag = (prop == null) || hasProperty(styleAttrName);

        return new FieldElement(value, !flag);
    }

    final String resolveFontFamily(FontResolver resolver) {
        Declaration property = getProperty("font-family");
        if (property == null) {
            return "";
        }

        // Holds the last candidate tried. When the resolver accepts none, that last name comes
        // back, and "" comes back when the list held no type 0 or type 1 item.
        String family = "";

        // Only a FontValue list is walked; any other value shape yields "".
        if (!(property.getValue() instanceof FontValue)) {
            return "";
        }

        for (int i = 0; i < property.getValue().getCount(); i++) {
            CssValue aFont = (CssValue) property.getValue().get(i);

            switch (aFont.getType()) {
                case 0:
                    String id = ((StringValue) aFont).getText();
                    // Type 0 names go through normalizeFamily, so "Serif" becomes "Times New
                    // Roman"; type 1 quoted names are used as written.
                    family = normalizeFamily(id);
                    break;

                case 1:
                    family = ((QuotedText) aFont).getText();
                    break;

                default:
                    continue;
            }

            // The first candidate the resolver maps to a non-null name wins and ends the walk.
            String resolvedName = resolver.resolveFontName(family);
            if (resolvedName != null) {
                return resolvedName;
            }

        }

        return family;
    }

    private static String normalizeFamily(String name) {
        // Matching is case-insensitive through ROOT lowercasing. "sans-serif" and "fantasy" both
        // map to Arial, and names outside the five generic families are returned unchanged.
        switch (GENERIC_FAMILIES.indexOf(name.toLowerCase(Locale.ROOT))) {
            case 0:
                name = "Times New Roman";
                break;
            case 1:
            case 3:
                name = "Arial";
                break;
            case 2:
                name = "Comic Sans MS";
                break;
            case 4:
                name = "Courier New";
        }

        return name;
    }

    final ComputedStyle resolveStyle() {
        Collection<RuleSet> psGroups = FunctionRegistry.getAllHandlers();
        // This first pass only checks whether any registered RuleSet matches; when none does, this
        // same instance is returned without copying.
        boolean flag = false;
        for (RuleSet group : psGroups) {
            if (group.matchesAll(this)) {
                flag = true;
                break;
            }
        }

        if (!flag) {
            return this;
        }

        PropertyMap2 groups = new PropertyMap2(this);

        // Once any group matches, applyGroup is called for every group in turn on the mutable
        // copy, and the result is a fresh snapshot.
        for (RuleSet group : psGroups) {
            group.applyGroup(groups);
        }

        return groups.snapshot();
    }

    final String describe() {
        // Declarations are ordered by CssPropertyComparator, so the text does not depend on the
        // set's iteration order.
        SortedArrayMap map = new SortedArrayMap(new CssPropertyComparator());

        for (Declaration property : this.properties) {
            map.add3(property.getName(), property);
        }

        StringBuilder style = new StringBuilder();
        for (Map.Entry item : (Iterable<Map.Entry>) map) {
            if (style.length() > 0) {
                StringBuilders.appendIfNotNull(style, "; ");
            }
            ((Declaration) item.getValue()).appendTo(style);
        }

        return style.toString();
    }

    static void initDefaults() {
    }

    @Override
    public final Iterator<Declaration> iterator() {
        return this.properties.iterator();
    }

    @Override
    public final int hashCode() {
        int hashCode = 0;

        for (Declaration property : this.properties) {
            // Each declaration contributes its hash and then its priority, each folded in by
            // multiplying the running value by 397 and XOR-ing; an empty style hashes to 0.
            hashCode *= 397;
            hashCode ^= property.hashCode();
            hashCode *= 397;
            hashCode ^= getPriority(property.getName());
        }

        return hashCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }

        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }
        // Only the exact class counts, so subclasses are never equal; matching instances are then
        // compared by sameAs.
        if (obj.getClass() != ComputedStyle.class) {
            return false;
        }

        return sameAs((ComputedStyle) obj);
    }
}
