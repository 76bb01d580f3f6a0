/*
 * Reads a channelProperties element into a list of trace entries, one per channelProperty child,
 * kept in document order. parse wraps the source in a parser whose settings reader walks the
 * children. For each child, the channel, name, value and units attributes become table indices and
 * a number.
 */
package app.core;

import java.util.ArrayList;

public final class ChannelPropertyParser extends ContextHolder {
    private static final StringIndexMap2 CHANNEL_PROPERTY = new StringIndexMap2("channelProperty");

    private ChannelPropertyParser(DocumentContent source) {
        super(source);
    }

    private TraceEntry readEntry() {
        int channelIndex = ConfigTables.symbolIndex(getSettings().readString("channel", ""));
        int optionIndex = ConfigTables.optionIndex(getSettings().readString("name", ""));
        // A missing value attribute yields NaN.
        double value = getSettings().getDoubleAttr("value", Double.NaN);
        String unitStr = getSettings().readString("units", "");
        // A reciprocal unit is stored as its base unit with the value inverted. For example, units
        // 1/ms with value 4 become ms with 0.25, and a value of 0 becomes infinity.
        if (StringUtils2.contains(unitStr, "1/", SequenceConstants.FIVE)) {
            unitStr = unitStr.substring(2);
            value = 1.0 / value;
        }
        int unitIndex = ConfigTables.unitIndex(unitStr);
        return new TraceEntry(channelIndex, optionIndex, value, unitIndex);
    }

    private ArrayList<TraceEntry> readEntries() {
        ArrayList<TraceEntry> entries = new ArrayList<>();
        while(getSettings().hasElement("channelProperties")) {
            // Any child other than channelProperty stops parsing with an exception.
            if ((CHANNEL_PROPERTY.indexOf(getSettings().getElementName()) == 0)) {
                Lists.addAndGetIndex(entries, this.readEntry());
            } else {
                throw new InvalidStateException("Invalid channelProperties element.");
            }
        }
        return entries;
    }

    public static ArrayList<TraceEntry> parse(DocumentContent source) {
        ChannelPropertyParser parser = new ChannelPropertyParser(source);
        return parser.readEntries();
    }
}
