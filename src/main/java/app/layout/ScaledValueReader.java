package app.layout;

/**
 * Implementation of {@link CoordMapper} that scales source map by UI resolution
 */
class ScaledValueReader implements CoordMapper {
   /** Resolution scale */
   private final double scale = NumberUtil5.getDpi();

   /** Value converter */
   private final ValueConverter converter;

   /** Mapper for original value */
   private final Mapper source;

   /**
    * Construct implementation wrapping ro
    *
    * @param ro    computes value for integer coords
    * @param scale parameter passed on to the mapper
    */
   ScaledValueReader(CellFactory ro, int scale) {
      // The converter scale comes from ro's settings; the int scale argument goes only to the
      // Mapper and is unrelated to the dpi field.
      converter = new ValueConverter(ro.getValueSource(),
         ro.settings.getScale());
      source = new Mapper(ro, scale, converter);
   }

   /**
    * Pre-process this index array
    *
    * @param indices integer coords
    */
   @Override
   public void convertArray(int[] indices) {
      source.convertArray(indices);
   }

   /**
    * Return value at integer idx.
    *
    * @param idx coordinate to use
    * @return value computed for idx
    */
   @Override
   public double valueAt(int idx) {
      // Coordinates first map to an index and then convert to a value; toIndex returns the index
      // without conversion.
      return converter.convert(source.toIndex(idx));
   }

   /**
    * Return value index that corresponds to coord
    *
    * @param coord 1D coord to use
    * @return integer value that corresponds to coord
    */
   @Override
   public int toIndex(int coord) {
      return source.toIndex(coord);
   }

   /**
    * Return value at 2D integer (row,col)
    *
    * @param row row number
    * @param col col number
    * @return value computed for row/col pair
    */
   @Override
   public double valueAt2D(int row, int col) {
      return converter.convert(source.toIndex2D(row, col));
   }

   /**
    * Return 2D value index that corresponds to given (row,col)
    *
    * @param row 2D row number
    * @param col 2D col number
    * @return integer value that corresponds to coord
    */
   @Override
   public int toIndex2D(int row, int col) {
      return source.toIndex2D(row, col);
   }

   /**
    * Return value index that corresponds to coord, dividing by scale
    *
    * @param coord 1D coord to use
    * @return integer value that corresponds to coord
    */
   @Override
   public double valueAtScaled(int coord) {
      // Divides the raw index, not the converted value, by the resolution in floating point; e.g.
      // index 192 at 96 gives 2.0.
      return source.toIndex(coord) / scale;
   }

   /**
    * Return 2D value index that corresponds to given (row,col), dividing by scale
    *
    * @param row 2D row number
    * @param col 2D col number
    * @return integer value that corresponds to coord
    */
   @Override
   public double valueAt2DScaled(int row, int col) {
      // Same as valueAtScaled, for a 2D index.
      return source.toIndex2D(row, col) / scale;
   }
}
