/*
 * Callback contract for one pass: start and finish bracket it, paired hooks mark entering and
 * leaving cells, skips and leaves, and two methods supply story providers.
 */
package app.layout2;

interface PartHandler {

    void start();

    void onTextRun(TextRunBase run);

    StoryProvider createStory(ShapeRenderer8 renderer);

    void onNamedValue(app.core.NamedValue3 value);

    void onCell(TableCellBox cell);

    void onLeave(LeaveEvent event);

    void onCellEnd(TableCellBox cell);

    void onSkip(SkipEvent event);

    void finish();

    void onSkipEnd(SkipEvent event);

    void onEmit(EmitEvent event);

    void onLeaveEnd(LeaveEvent event);

    StoryProvider createDefault();

    void reset();

    void flush();
}
