package app.layout;

import app.core.Color2;

import java.util.ArrayList;

/**
 * Reads chart records, skipping their content.
 */
class ObjectDrawer extends ChartRecordReader {
    
    /** Creates a new class instance and sets chart defaults. */
    ObjectDrawer(BiffRecordReader parser, RecordStream stream, 
            Workbook2 sheet, Sheet sheetRead, Context3 ctx) {
        super(parser, stream, sheet,
                sheetRead, ctx);
        
        // Chart defaults are set here, before any record is read.
        ctx.getChart().getPlot().setEnabled(true);
        ctx.getChart().getArea().getBorder().setStyle(2);
        ctx.getChart().getArea().setFill(Color2.TRANSPARENT);
    }

    /**
     * Skips the current record.
     */
    @Override
    void readTrailingTag(ArrayList patches) {
        recordSize = recordStream.readHeader(headerBuffer);
        
        // skip this record's content
        int combinedRid = recordSize & 0xFFFF;
        
        recordStream.skip(combinedRid);
    }

    /**
     * Skips the current record and sets the placement type.
     */
    @Override
    void readAxisPlacement(ShapeInfo pos) {
        recordSize = recordStream.readHeader(headerBuffer);
        
        int combinedRid = recordSize & 0xFFFF;
        // skip content
        if (combinedRid != 0) {
            recordStream.skip(combinedRid);
        }
        
        // The type is set whatever the record held.
        pos.setType(63);
    }
}
