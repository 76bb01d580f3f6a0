package app.layout;

class ShapeStyleMapper extends CellInfo {

  /**
   * Constructor
   * @param cellSource
   */
  ShapeStyleMapper(SheetContext cellSource) {
    super(cellSource);

    grid = new CellSpec();
    grid.options = 8388635;
  }


  /**
   * Convert a flag passed in from the public interface into the
   * internal format
   * @param f the style index
   * @return the int code value for the style
   */
  @Override
  int mapStyleFlag(int f) {
    // Each mapped index gives a distinct single bit, so results can be OR-ed together. Indexes 6,
    // 10, 11, 13 and anything outside 0-16 give 0.
    switch (f) {
    case 0:
      return 2048;
    case 1:
      return 256;
    case 2:
      return 128;
    case 3:
      return 1;
    case 4:
      return 2;
    case 5:
      return 64;
    case 7:
      return 512;
    case 8:
      return 32;
    case 9:
      return 1024;
    case 12:
      return 16;
    case 14:
      return 4;
    case 15:
      return 4096;
    case 16:
      return 8;
    default:
      return 0;
    }
  }

  /**
   * Called when the value is initialized from the user
   * interface
   */
  @Override
  void applyDefaults() {
    // Without a context the record is left unchanged.
    if (context == null) {
      return;
    }

    typeCode = 43;

    grid.frameColor = 0x80000006;
    grid.textColor = 0x80000008;
    grid.backgroundColor = 0x80000005;

    grid.reference = context.getReference();
    grid.width = UnitConverter2.toUnits(context.getWidth());
    grid.height = UnitConverter2.toUnits(context.getHeight());

    state = DefaultFlags.INITIAL;
    // refresh runs last, after every field above has been set.
    refresh();
  }

  /**
   * Get the code for this record
   */
  @Override
  public int getRecordId() {
    return 7;
  }
}
