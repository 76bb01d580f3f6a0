/*
 * Converts sizes using a Workbook2's unitWidth and padding, rounding results to hundredths or to
 * whole units.
 */
package app.layout;

class SizeUtils {

    static double scaleToRatio(double size, Workbook2 sheetModel) {
        if (size < 1) {
            return(size * (sheetModel.padding + sheetModel.unitWidth) / sheetModel.unitWidth );
        } else {
            return(size + (double) sheetModel.padding / sheetModel.unitWidth);
        }
    }

    static double scaleByLevel(Sheet sheet, double size, Workbook2 sheetModel) {
        if (sheet.getType() == 2) {
            // For type 2 sheets, the size is divided by the default column width and rounded to
            // the nearest integer before stepping.
            size = (int) (size / sheet.getColumnDefaults().defaultColumnWidth + 0.5);
        }
        return roundToStep(size, sheetModel);
    }

    static int computeAlpha(Workbook2 sheetModel) {
        // Padding as a fraction of unitWidth in 1/256 steps. For example, padding 5 and unitWidth
        // 7 give 182.
        return (int)(sheetModel.padding / (double)sheetModel.unitWidth * 256);
    }

    static double roundToStep(double size, Workbook2 sheetModel) {
        if (size < sheetModel.unitWidth + sheetModel.padding) {
            return size * 1 / (sheetModel.unitWidth + sheetModel.padding);
        }
        int unitWidth = sheetModel.unitWidth;
        // For example, size 19, padding 5 and unitWidth 7 give 14/7 = 2.00.
        return Math.floor( 100.0 * (size - sheetModel.padding) / unitWidth + 0.5) / 100.0;
    }

    static int computeSpacing(double size, Workbook2 sheetModel) {
        int space0 = (int)computeAlpha(sheetModel);
        if (size > 1) {
            // For example, size 2, unitWidth 7 and alpha 182 give 14 + (int)(4.98 + 0.5) = 19, the
            // inverse of roundToStep's example.
            return (int)((int)(sheetModel.unitWidth * size + 0.5) + (int)((double)sheetModel.unitWidth * space0 / 256 + 0.5));
        } else {
            int unitWidth = sheetModel.unitWidth;
            space0 = (int)((double)unitWidth * space0 / 256 + 0.5);
            return (int)((unitWidth + space0) * size + 0.5);
        }
    }

}
