package app.layout;

/**
 * What a timeline (PeriodColumn) lives in: the sheet that shows it and the workbook whose timeline
 * caches and styles it uses.
 */
interface TimelineHost {

    Sheet getSheet();

    Workbook2 getModel();
}
