package app.layout;

/**
 * The part of a chart view that lays it out and draws it (a legend's plot area): the type a
 * ChartView hands out from getComponent.
 */
interface ChartComponent {
}
