package app.layout;

/**
 * The words a formula shows in the special items of a structured table reference ([#All],
 * [#Headers], [#Data], [#Totals]) when the parse works with localized names
 * (ParseContext.useNames). The English words are the defaults.
 */
final class RegionalSettings {

    private final Structure structure = new Structure();

    /** The structured-reference part of the settings. */
    Structure getStructure() {
        return structure;
    }

    /** The structured-reference settings: the item words. */
    static final class Structure {

        private final Labels labels = new Labels();

        Labels getLabels() {
            return labels;
        }
    }

    /** The special item words, without the leading '#'. */
    static final class Labels {

        private final String allLabel = "All";

        private final String headersLabel = "Headers";

        private final String dataLabel = "Data";

        private final String totalsLabel = "Totals";

        String getAllLabel() {
            return allLabel;
        }

        String getHeadersLabel() {
            return headersLabel;
        }

        String getDataLabel() {
            return dataLabel;
        }

        String getTotalsLabel() {
            return totalsLabel;
        }
    }
}
