package app.layout2;

/**
 * A style of a style family (style:family, such as "paragraph" or "text"). RuleIndex finds it by
 * name and family. It may name a parent style, a master page and a data style.
 */
abstract class NamedRule extends RuleEntry {
    private String family;
    private String parentName;
    private String masterPageName;
    private String dataStyleName;

    /**
     * The style family.
     */
    final String getFamily() {
        return this.family;
    }

    /**
     * The style family, under which RuleIndex keys the style.
     */
    final String getType() {
        return this.family;
    }

    final void setFamily(String family) {
        this.family = family;
    }

    final String getParentName() {
        return this.parentName;
    }

    final void setParentStyleName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * The master page (page layout) the style starts, null when it names none.
     */
    final String getMasterPageName() {
        return this.masterPageName;
    }

    final void setMasterPageName(String masterPageName) {
        this.masterPageName = masterPageName;
    }

    /**
     * The data style (number format) the style refers to.
     */
    final String getDataStyleName() {
        return this.dataStyleName;
    }

    final void setDataStyleName(String dataStyleName) {
        this.dataStyleName = dataStyleName;
    }
}
