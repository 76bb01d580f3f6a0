package app.layout;

/**
 * One run of a record's style data (an entry of StyleRunList): its kind (0 = a block of formatting
 * bytes that filters rewrite) and its data (the bytes of a kind 0 run; null when it has none).
 */
class StyleRun {

    int type;

    Object data;

    StyleRun(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
