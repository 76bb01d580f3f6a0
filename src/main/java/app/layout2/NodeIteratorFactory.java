package app.layout2;

final class NodeIteratorFactory implements ParserProvider
{
    private FieldBase field;

    NodeIteratorFactory(FieldBase field) {
        this.field = field;
    }

    /**
     * Creates the parser for the field's tokens, marking the field as separated.
     *
     * @return the parser, or null if the field has no tokens
     */
    @Override
    public final NodeVisitor5 getParserSource() {
        // With no tokens the field is left unchanged and null is returned.
        if (Flags.getSeparatorCount(field.getStartToken()) != 0) {
            field.ensureSeparator(true);
            // A single token is parsed from the token list alone. Otherwise the begin and end
            // markers bound the parse.
            return Flags.requiredCountOf(field.getStartToken()) == 0 ? new ListPropertyMerger(field.getTokens()) :
                   new ShapeDrawer(field.getTokens(), field.getBeginMarker(), field.getEndMarker());
        } else {
            return null;
        }
    }
}
