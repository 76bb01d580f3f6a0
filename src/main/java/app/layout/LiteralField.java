package app.layout;

/**
 * The AM/PM field of a date/time format ("AM/PM", "A/P", the CJK marker pair): the first marker
 * for times before noon, the second from noon on. The markers are the pattern's own letters, or the
 * locale's when the format names a language.
 */
class LiteralField extends NumberFormat2 {
    private final String am;
    private final String pm;

    LiteralField(PatternConfig config, String pattern, String token, String am, String pm) {
        super(config, pattern, token);
        this.am = am;
        this.pm = pm;
    }

    @Override
    protected void formatValue(FormatContext2 context, CalendarDate date, double value, StringBuilder out) {
        out.append(date.getHour() < 12 ? this.am : this.pm);
    }
}
