package app.core;

/**
 * Reads an InkML traceFormat element: each channel (also those inside intermittentChannels)
 * becomes a decimal channel of the format, with its max attribute as its value (NaN when absent).
 */
final class TraceReader extends ContextHolder {

    private TraceReader(DocumentContent context) {
        super(context);
    }

    public static TraceFormat read(DocumentContent context) {
        return new TraceReader(context).readFormat();
    }

    private TraceFormat readFormat() {
        TraceFormat format = new TraceFormat();
        while (getSettings().readChildOf("traceFormat")) {
            String name = getSettings().getElementName();
            if ("channel".equals(name)) {
                readChannel(format);
            } else if ("intermittentChannels".equals(name)) {
                while (getSettings().readChildOf("intermittentChannels")) {
                    if ("channel".equals(getSettings().getElementName())) {
                        readChannel(format);
                    } else {
                        getSettings().skip();
                    }
                }
            } else {
                getSettings().skip();
            }
        }
        return format;
    }

    private void readChannel(TraceFormat format) {
        FloatingRecord channel = new FloatingRecord(ConfigTables.symbolIndex(getSettings().getAttribute("name", "")));
        channel.setValue(getSettings().getDoubleAttr("max", Double.NaN));
        Lists.addAndGetIndex(format.getNodes(), channel);
        getSettings().skip();
    }
}
