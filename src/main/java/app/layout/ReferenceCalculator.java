/*
 * Measures a cell's text by resolving two font specs: the one the cell uses (currentSpec) and the
 * workbook default (defaultSpec). They come from the cell's font, its base style's font and the
 * workbook default style, and each change is announced through onCurrentChanged or
 * onDefaultChanged. It also reports the width available to the text and caches it. A merged cell
 * gets the width of its merged columns. An unmerged cell with a particular alignment spans to the
 * next used column; any other unmerged cell gets its own column width. In relative mode the
 * default spec stands for the cell's font throughout.
 */
package app.layout;

import app.text.codec.Geometry;

class ReferenceCalculator extends TextMeasure {

  private CellFactory    engine;
  private int                   row;
  private int                   column;
  private CellStyle2   cell;
  /**
   * A negative value means the width is not computed yet; getWidth fills it once and keeps it.
   */
  private double                cachedValue = -1.0D;
  /**
   * When true the cell's own font is ignored and the default spec serves as the current one.
   */
  private boolean               relative;

  public ReferenceCalculator(CellFactory engine, int row, int column,
      CellStyle2 cell, boolean relative) {
    super(false);
    this.engine = engine;
    this.row = row;
    this.column = column;
    this.cell = cell;
    this.relative = relative;
  }

  /**
   * Stores the width of the column range first..last as reported by the engine's columnWidths.
   */
  private void updateValue( int first , int last) {

    this.cachedValue = this.engine.columnWidths.getRangeWidth( first , last);
  }

  @Override
  protected int classify( String text) {
    if ( this.cell.isVertical() ) {
      return 11;
    }

    return super.classify( text );
  }

  @Override
  protected void resolveCurrent() {
    FontSpec current = null;
    if ( this.relative ) {

      if ( this.defaultSpec == null ) {
        resolveDefault();
      }

      current = this.defaultSpec;
    } else {

      CellStyle2 defaultStyle = this.engine.getWorkbook().getDefaultStyle();
      StyleFont defaultBrush = defaultStyle.getFont();
      StyleFont brush = this.cell.getFont();
      if ( brush == null ) {

        CellStyle2 style = this.cell.getBase();
        // A missing base, the workbook default itself, or a base without a font means the default
        // spec applies; both early returns still set currentSpec and notify.
        if ( ( style == null ) || ( style == defaultStyle ) || ( style.getFont() == null ) ) {
          if ( this.defaultSpec == null ) {
            resolveDefault();
            current = this.defaultSpec;
            this.currentSpec = current;
            onCurrentChanged();
            return;
          }
          current = this.defaultSpec;
          this.currentSpec = current;
          onCurrentChanged();
          return;
        }
        brush = style.getFont();
      }

      if ( ( brush.getCharset() != defaultBrush.getCharset() ) || ( !StringUtil.areEqual( brush.getName() , defaultBrush.getName() ) ) ) {

        // defaultSpec is created only if absent; the cell font then gets a spec of its own.
        if ( this.defaultSpec == null ) {
          this.defaultSpec = new FontSpec( defaultBrush.getName() , defaultBrush.getStyle() ,
              defaultBrush.getCharset() , true , null );

          onDefaultChanged();
        }
        current = new FontSpec( brush.getName() , brush.getStyle() , brush.getCharset() , true , null );
      } else if ( brush.getStyle() != defaultBrush.getStyle() ) {

        // defaultSpec is rebuilt even if one exists so it carries Geometry.lookup data, which the
        // current spec then shares.
        this.defaultSpec = new FontSpec( defaultBrush.getName() , defaultBrush.getStyle() ,
            defaultBrush.getCharset() , Geometry.lookup( defaultBrush.getName() , defaultBrush.getCharset() ) );

        onDefaultChanged();
        current = new FontSpec( brush.getName() , brush.getStyle() , brush.getCharset() ,
            this.defaultSpec.getData() );
      } else {
        if ( this.defaultSpec == null ) {
          resolveDefault();
        }
        current = this.defaultSpec;
      }
    }
    this.currentSpec = current;
    onCurrentChanged();
  }

  @Override
  protected void resolveDefault() {
    StyleFont defaultBrush = this.engine.getWorkbook().getDefaultStyle().getFont();

    if ( ( this.currentSpec != null ) && ( this.currentSpec.getCharset() == defaultBrush.getCharset() ) && ( StringUtil
        .equal( this.currentSpec.getName() , defaultBrush
            .getName() ) ) ) {

      if ( this.currentSpec.getStyle() == defaultBrush.getStyle() ) {

        this.defaultSpec = this.currentSpec;
        onDefaultChanged();
        return;
      }
      if ( this.currentSpec.getData() != null ) {
        this.defaultSpec = new FontSpec( defaultBrush.getName() , defaultBrush.getStyle() , defaultBrush
            .getCharset() , this.currentSpec
            .getData() );

        onDefaultChanged();
        return;
      }
    }

    this.defaultSpec = new FontSpec( defaultBrush.getName() , defaultBrush.getStyle() , defaultBrush
        .getCharset() , true , null );

    onDefaultChanged();
  }

  @Override
  public double getWidth() {
    CellRange bounds;
    int first;
    int last;
    if ( this.cachedValue < 0.0D ) {
      bounds = this.engine.mergedRegions.getBounds( this.row , this.column );

      if ( bounds.isEmpty() ) {
        if ( this.cell.getHorizontalAlignment() != 1286 ) {
          this.cachedValue = this.engine.getColumnWidth( this.column );
        } else {
          last = this.engine.nextUsedColumn( this.row , this.column + 1 , 16383 ) - 1;

          if ( last != this.column ) {
            updateValue( this.column , last );
          } else {
            this.cachedValue = this.engine.getColumnWidth( this.column );
          }
        }
      } else {
        first = bounds.firstColumn;
        last = bounds.lastColumn;
        updateValue( first , last );
      }
    }
    return this.cachedValue;
  }

  @Override
  protected boolean isDefault() {
    if ( this.defaultSpec == null ) {
      if ( this.relative ) {
        return true;
      }

      CellStyle2 defaultStyle = this.engine.getWorkbook().getDefaultStyle();
      StyleFont defaultBrush = defaultStyle.getFont();
      StyleFont brush = this.cell.getFont();
      if ( brush == null ) {
        CellStyle2 style = this.cell.getBase();
        if ( ( style == null ) || ( style == defaultStyle ) ) {
          return true;
        }
        brush = style.getFont();
        if ( brush == null ) {
          return true;
        }
      }
      if ( ( brush.getCharset() != defaultBrush.getCharset() ) || ( !StringUtil.areEqual( brush.getName() , defaultBrush.getName() ) ) ) {

        this.defaultSpec = new FontSpec( defaultBrush.getName() , defaultBrush.getStyle() ,
            defaultBrush.getCharset() , true , null );

        onDefaultChanged();
        this.currentSpec = new FontSpec( brush.getName() , brush.getStyle() , brush.getCharset() , true , null );
        onCurrentChanged();

        return false;
      }if ( brush.getStyle() != defaultBrush.getStyle() ) {
        this.defaultSpec = new FontSpec( defaultBrush.getName() , defaultBrush.getStyle() ,
            defaultBrush.getCharset() , Geometry.lookup( defaultBrush.getName() , defaultBrush.getCharset() ) );

        onDefaultChanged();
        this.currentSpec = new FontSpec( brush.getName() , brush.getStyle() , brush.getCharset() ,
            this.defaultSpec.getData() );

        onCurrentChanged();

        return false;
      }

      return true;
    }

    if ( this.currentSpec == null ) {
      if ( this.relative ) {
        return true;
      }
      resolveCurrent();
    }

    return this.defaultSpec.isSameAs( this.currentSpec );
  }
}
