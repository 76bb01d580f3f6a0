package app.layout;

class StartupHeader extends BaseRecord {

    StartupHeader(StartupOptions so) {
        // Type 27 with six data bytes when either flag is set, otherwise 20 and no data array is
        // allocated here.
        sid = (so.primary || so.secondary) ? 27 : 20;
        if (so.primary || so.secondary) data = new byte[6];
        if (so.primary) data[0] = 2;
        // primary sets 2 and secondary ORs in 1, so both together give 3.
        if (so.secondary) data[0] |= 1;
    }
}
