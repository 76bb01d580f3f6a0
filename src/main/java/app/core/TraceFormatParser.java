/*
 * Parses an inkSource element into a TraceHolder. It requires a non-empty id and then loops while
 * hasElement("inkSource") holds. A traceFormat child builds the holder and registers it under the
 * id in the context's images; a channelProperties child sets traces on the holder built before it.
 * Any other child, or channelProperties before traceFormat, raises InvalidStateException, and with
 * no traceFormat child the result is null.
 */
package app.core;

final class TraceFormatParser extends ContextHolder {

    private static final TagList elementIds = new TagList("traceFormat", "channelProperties");

    public static TraceHolder parse(DocumentContent context) {
        return new TraceFormatParser(context).parseTrace();
    }

    private TraceFormatParser(DocumentContent context) {
        super(context);
    }

    private TraceHolder parseTrace() {
        String id = getSettings().getString("id", "");

        if (StringUtils2.isEmpty(id)) {
            throw new IllegalStateException();
        }

        TraceHolder result = null;

        while (getSettings().hasElement("inkSource")) {
            int num = elementIds.indexOf(getSettings().getElementId());

            // A second traceFormat replaces both the result and its images entry.
            switch (num) {
                case 0:
                    result = new TraceHolder(TraceReader.read(getContext()));
                    getContext().getImages().put(id, result);
                    break;
                case 1:
                    if (result == null) {
                        throw new InvalidStateException("Invalid inkSource element.");
                    }
                    result.setTraces(ChannelPropertyParser.parse(getContext()));
                    break;
                default:
                    throw new InvalidStateException("Invalid inkSource element.");
            }
        }

        return result;
    }
}
