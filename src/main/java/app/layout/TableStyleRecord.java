package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Binary record written from the style settings of a {@link CellFormat5}
 */
class TableStyleRecord extends BaseRecord {
   /**
    * Construct data from style info
    */
   TableStyleRecord(CellFormat5 style) {
      sid = 0x43b; // specifies this record type

      String label; // current name being measured or written

      // Compute data size
      int size = 0x11; // initial size

      // Each string takes 4 header bytes plus 2 bytes per char.
      if ((label = style.getName()) != null)
         size += 4 + label.length() * 2;
      if ((label = style.sharedName) != null)
         size += 4 + label.length() * 2;
      if ((label = style.getCaption()) != null)
         size += 4 + label.length() * 2;
      // SlicerStyleLight1 is left out here, in flag 0x4, and in the final write; these three
      // checks must agree or the array size will not match what is written.
      if ((label = style.getText()) != null &&
         !label.equals("SlicerStyleLight1"))
         size += 4 + label.length() * 2;

      data = new byte[size];

      // Flag bits
      if (style.isVisible())
         data[0] |= 0x1;
      if (!StringUtil.isEmpty(style.getCaption()))
         data[0] |= 0x2;
      // Style name differs from the default
      if (!StringUtil.isEmpty(style.getText()) &&
         !style.getText().equals("SlicerStyleLight1"))
         data[0] |= 0x4;
      if (style.isLocked())
         data[0] |= 0x8;

      // Write following data
      System.arraycopy(ByteEncoder.toBytes(style.getRowIndex()), 0, data, 1, 4);
      System.arraycopy(ByteEncoder.toBytes(style.scale), 0, data, 5, 4);
      System.arraycopy(ByteEncoder.toBytes(style.styleIndex), 0, data, 9, 4);
      System.arraycopy(ByteEncoder.toBytes(style.getBaseWidth()), 0, data, 13, 4);

      // writeString returns the next free offset; the last return value is not needed because
      // nothing follows.
      int od = 17; // relative offset to where write next element

      // Write element names, if provided

      if ((label = style.getName()) != null)
         od = ByteWriter.writeString(data, od, label);
      if ((label = style.sharedName) != null)
         od = ByteWriter.writeString(data, od, label);
      if ((label = style.getCaption()) != null)
         od = ByteWriter.writeString(data, od, label);
      if ((label = style.getText()) != null &&
         !label.equals("SlicerStyleLight1"))
         ByteWriter.writeString(data, od, label);
   }
}
