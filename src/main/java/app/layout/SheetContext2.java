/*
 * Extends ImageAccess with accessors returning a MotionBody and a ScheduleState.
 */
package app.layout;


interface SheetContext2 extends ImageAccess {

  public MotionBody getLayout();

  public ScheduleState getFormatter();
}
