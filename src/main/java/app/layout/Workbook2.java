package app.layout;

/**
 * The workbook model that cell styles belong to: its sheets, styles, fonts, names and settings.
 * Members come with the readers and renderers that use them.
 */
class Workbook2 {
}
