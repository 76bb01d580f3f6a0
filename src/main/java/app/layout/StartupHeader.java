package app.layout;

class StartupHeader extends BaseRecord {

    StartupHeader(StartupOptions so) {
        // Type 27 with six data bytes when either option is set, otherwise 20 and no data array is
        // allocated here.
        sid = (so.optionA || so.optionB) ? 27 : 20;
        if (so.optionA || so.optionB) data = new byte[6];
        if (so.optionA) data[0] = 2;
        // optionA sets 2 and optionB ORs in 1, so both together give 3.
        if (so.optionB) data[0] |= 1;
    }
}
