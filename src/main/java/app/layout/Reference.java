package app.layout;


class Reference {
  protected final int row;
  // Column in the low 14 bits; 0x8000 marks a relative row, 0x4000 a relative column.
  protected final short columnBits;

  private Reference(int paramInt1, int paramInt2) {
    this.row = paramInt1;
    this.columnBits = (short) paramInt2;
  }

  static int packFlags(int paramInt, boolean paramBoolean1, boolean paramBoolean2) {
    if (paramBoolean1) {
      if (paramBoolean2) {
        paramInt |= 0xC000;
      } else {
        paramInt |= 0x8000;
      }
    } else if (paramBoolean2) {
      paramInt |= 0x4000;
    }

    return paramInt;
  }

  static Reference newRef(int paramInt1, int paramInt2) {
    return new Reference(paramInt1, paramInt2);
  }

  static Reference newExternIndexRef(int paramInt1, int paramInt2, int paramInt3) {
    return new ExternIndexRef(paramInt1, paramInt2, paramInt3);
  }

  static Reference newArea(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    return new AreaRef(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  static Reference newExternArea(
      int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    return new ExternAreaRef(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
  }

  static Reference newExternalRef(TreeNode2 paramTextPosition, int paramInt1, int paramInt2) {
    return new ExternalSheetRef(paramTextPosition, paramInt1, paramInt2);
  }

  static Reference newExternalArea(
      TreeNode2 paramTextPosition, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    return new ExternalSheetAreaRef(paramTextPosition, paramInt1, paramInt2, paramInt3, paramInt4);
  }

  static void appendExternalSheet(TreeNode2 paramTextPosition, StringBuilder paramStringBuilder) {
    paramStringBuilder.append("ExternalSheet[");
    paramStringBuilder.append(paramTextPosition.index);
    paramStringBuilder.append(':');
    int i = 0xFFFF & paramTextPosition.row;
    paramStringBuilder.append(i);
    if ((0xFFFF & paramTextPosition.column) != i) {
      paramStringBuilder.append("-");
      paramStringBuilder.append(paramTextPosition.column);
    }

    paramStringBuilder.append(']');
  }

  public boolean isArea() {
    return false;
  }

  public Reference shift(int paramInt1, int paramInt2) {
    if (paramInt1 != 0 && (0x8000 & this.columnBits) != 0) {
      if (paramInt2 != 0 && (this.columnBits & 0x4000) != 0) {
        return withCoords(
            this.row + paramInt1, this.columnBits & 0xC000 | paramInt2 + (this.columnBits & 0x3FFF));
      }

      return withCoords(this.row + paramInt1, this.columnBits);
    }

    if (paramInt2 != 0 && (this.columnBits & 0x4000) != 0) {
      return withCoords(
          this.row, this.columnBits & 0xC000 | paramInt2 + (this.columnBits & 0x3FFF));
    }

    return this;
  }

  public boolean isExternal() {
    return false;
  }

  boolean containsRow(int paramInt) {
    return this.row == paramInt;
  }

  TreeNode2 getExternalSheet() {
    return null;
  }

  boolean containsColumn(int paramInt) {
    return (this.columnBits & 0x3FFF) == paramInt;
  }

  boolean contains(int paramInt1, int paramInt2) {
    return (this.row == paramInt1) && ((this.columnBits & 0x3FFF) == paramInt2);
  }

  int getExternIndex() {
    throw new FormatException(5, "Illegal operation for inner model: Reference.RefIndex");
  }

  public int getRow() {
    return this.row;
  }

  public int getColumn() {
    return this.columnBits & 0x3FFF;
  }

  public int getColumnRaw() {
    return this.columnBits & 0xFFFF;
  }

  public boolean isRowAbsolute() {
    return (this.columnBits & 0x8000) == 0;
  }

  public boolean isColumnAbsolute() {
    return (this.columnBits & 0x4000) == 0;
  }

  public int getLastRow() {
    return this.row;
  }

  public int getLastColumn() {
    return this.columnBits & 0x3FFF;
  }

  public int getLastColumnRaw() {
    return this.columnBits & 0xFFFF;
  }

  public boolean isLastRowAbsolute() {
    return (this.columnBits & 0x8000) == 0;
  }

  public boolean isLastColumnAbsolute() {
    return (this.columnBits & 0x4000) == 0;
  }

  public boolean isRowRelative() {
    return (this.columnBits & 0x8000) != 0;
  }

  public boolean isColumnRelative() {
    return (this.columnBits & 0x4000) != 0;
  }

  public boolean isRelative() {
    return (this.columnBits & 0xC000) != 0;
  }

  public boolean isSingleCell() {
    return true;
  }

  /**
   * The reference as an area: an area stays itself; a cell becomes the one-cell area of that cell
   * with the same relative flags (and the same external sheet).
   */
  public Reference toArea() {
    return isArea() ? this : newArea(this.row, this.columnBits, this.row, this.columnBits);
  }

  public boolean isSingleRow() {
    return true;
  }

  public boolean isSingleColumn() {
    return true;
  }

  public int getColumnCount() {
    return 1;
  }

  public int getRowCount() {
    return 1;
  }

  CellRange toCellRange() {
    return CellRange.ofCell(this.row, this.columnBits & 0x3FFF);
  }

  public TreeNode2 resolveExternal(Workbook2 paramWorkbook) {
    return null;
  }

  public TreeNode2 resolveExternalIn(ValueState paramValueState) {
    return null;
  }

  TreeNode2 resolveValidExternal(EvalContext paramEvalContext2) {
    TreeNode2 localTextPosition = resolveExternalIn(paramEvalContext2);
    if (localTextPosition == null) {
      return null;
    }
    if (((localTextPosition.row & 0xFFFF) == 65534) && ((localTextPosition.column & 0xFFFF) == 65534)) {
      ExternalLink2 localExternalLink = paramEvalContext2
          .getItems()
          .getExternalBooks()
          .get(localTextPosition.index & 0xFFFF);
      if ((localExternalLink.getKind() == 5)
          || ((localExternalLink
              .getKind() == 0) && (localExternalLink.getSheetNames() == null)
              && ("\u0000".equals(localExternalLink.getFullPath())))) {
        return null;
      }
    }

    return localTextPosition;
  }

  public Reference copy() {
    return newInstance(this.row, this.columnBits);
  }

  public boolean equals(Object paramObject) {
    if ((paramObject instanceof Reference)) {
      Reference localReference = (Reference) paramObject;
      return (localReference.isSingleCell())
          && (!localReference.isExternal())
          && (this.row == localReference.row)
          && (this.columnBits == localReference.columnBits);
    }

    return false;
  }

  public Reference withExternIndex(int paramInt) {
    if (paramInt > -1) {
      return new ExternIndexRef(paramInt, this.row, this.columnBits);
    }

    return new Reference(this.row, this.columnBits);
  }

  public int hashCode() {
    return this.row << 11 | this.columnBits << 3;
  }

  public Reference withExternalSheet(TreeNode2 paramTextPosition) {
    if (paramTextPosition != null) {
      return new ExternalSheetRef(paramTextPosition, this.row, this.columnBits);
    }

    return new Reference(this.row, this.columnBits);
  }

  public void appendCell(StringBuilder paramStringBuilder) {
    CellReferences.appendCell(paramStringBuilder, this.row, this.columnBits & 0x3FFF);
  }

  public void appendFormula(StringBuilder paramStringBuilder, FormulaPrinter paramFormulaPrinter) {
    if (!paramFormulaPrinter.r1c1) {
      if (isColumnAbsolute()) {
        paramStringBuilder.append('$');
      }
      CellReferences.appendColumn(paramStringBuilder, this.columnBits & 0x3FFF);
      if (isRowAbsolute()) {
        paramStringBuilder.append('$');
      }
      paramStringBuilder.append(this.row + 1);
    } else {
      paramStringBuilder.append('R');
      if (isRowAbsolute()) {
        paramStringBuilder.append(this.row + 1);
      } else if (this.row != paramFormulaPrinter.line) {
        paramStringBuilder.append('[');
        paramStringBuilder.append(this.row - paramFormulaPrinter.line);
        paramStringBuilder.append(']');
      }
      paramStringBuilder.append('C');
      if (isColumnAbsolute()) {
        paramStringBuilder.append((this.columnBits & 0x3FFF) + 1);
      } else if ((getColumn() & 0x3FFF) != paramFormulaPrinter.column) {
        paramStringBuilder.append('[');
        paramStringBuilder.append((getColumn() & 0x3FFF) - paramFormulaPrinter.column);
        paramStringBuilder.append(']');
      }
    }
  }

  boolean coversRange(CellRange paramCellRange) {
    return (paramCellRange.isSingleCell())
        && (this.row == paramCellRange.firstRow)
        && ((this.columnBits & 0x3FFF) == paramCellRange.firstColumn);
  }

  ObjectData evaluateRange(ValueState paramValueState) {
    return paramValueState.owner.getCells().createRange(this.row, this.columnBits & 0x3FFF, 1, 1);
  }

  public Reference normalize() {
    return this;
  }

  public Reference offsetRow(int paramInt) {
    if ((0x8000 & this.columnBits) != 0) {
      return withCoords(this.row + paramInt, this.columnBits);
    }

    return this;
  }

  public String toString() {
    return CellReferences.format(this.row, this.columnBits & 0x3FFF);
  }

  public Reference newInstance(int paramInt1, int paramInt2) {
    return new Reference(paramInt1, paramInt2);
  }

  public Reference newAreaInstance(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    return new AreaRef(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  public void appendBody(StringBuilder paramStringBuilder) {
    if (isColumnAbsolute()) {
      paramStringBuilder.append('$');
    }
    CellReferences.appendColumn(paramStringBuilder, this.columnBits & 0x3FFF);
    if (isRowAbsolute()) {
      paramStringBuilder.append('$');
    }
    paramStringBuilder.append(this.row + 1);
  }

  public Reference offsetColumn(int paramInt) {
    if ((this.columnBits & 0x4000) != 0) {
      return withCoords(
          this.row, this.columnBits & 0xC000 | paramInt + (this.columnBits & 0x3FFF));
    }

    return this;
  }

  public Reference withCoords(int paramInt1, int paramInt2) {
    return newInstance(paramInt1, paramInt2 | this.columnBits & 0xC000);
  }

  public Reference withArea(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    if ((paramInt1 == paramInt3) && (paramInt2 == paramInt4)) {
      return newInstance(paramInt1, paramInt2 | this.columnBits & 0xC000);
    }

    int i = this.columnBits & 0xC000;

    return newAreaInstance(paramInt1, paramInt2 | i, paramInt3, paramInt4 | i);
  }

  private static class AreaRef extends Reference {
    protected final int lastRow;
    protected final short lastColumnBits;

    AreaRef(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
      super(paramInt1, paramInt2);
      this.lastRow = paramInt3;
      this.lastColumnBits = (short) paramInt4;
    }

    public boolean isArea() {
      return true;
    }

    public Reference shift(int paramInt1, int paramInt2) {
      int i = this.row;
      int j = this.lastRow;
      int k = this.columnBits;
      int m = this.lastColumnBits;
      boolean bool = false;
      if (paramInt1 != 0) {
        if ((this.columnBits & 0x8000) != 0) {
          i += paramInt1;
          bool = true;
        }
        if ((0x8000 & this.lastColumnBits) != 0) {
          j += paramInt1;
          bool = true;
        }
      }
      if (paramInt2 != 0) {
        if ((this.columnBits & 0x4000) != 0) {
          k = this.columnBits & 0xC000 | paramInt2 + (this.columnBits & 0x3FFF);
          bool = true;
        }
        if ((this.lastColumnBits & 0x4000) != 0) {
          m = this.lastColumnBits & 0xC000
              | paramInt2 + (this.lastColumnBits & 0x3FFF);
          bool = true;
        }
      }
      if (bool) {
        return newAreaInstance(i, k, j, m);
      }
      return this;
    }

    boolean containsRow(int paramInt) {
      return (this.row <= paramInt) && (this.lastRow >= paramInt);
    }

    boolean containsColumn(int paramInt) {
      return ((this.columnBits & 0x3FFF) <= paramInt)
          && ((this.lastColumnBits & 0x3FFF) >= paramInt);
    }

    boolean contains(int paramInt1, int paramInt2) {
      return (this.row <= paramInt1) && (this.lastRow >= paramInt1)
          && ((this.columnBits & 0x3FFF) <= paramInt2)
          && ((this.lastColumnBits & 0x3FFF) >= paramInt2);
    }

    public int getLastRow() {
      return this.lastRow;
    }

    public int getLastColumn() {
      return this.lastColumnBits & 0x3FFF;
    }

    public int getLastColumnRaw() {
      return this.lastColumnBits & 0xFFFF;
    }

    public boolean isLastRowAbsolute() {
      return (this.lastColumnBits & 0x8000) == 0;
    }

    public boolean isLastColumnAbsolute() {
      return (this.lastColumnBits & 0x4000) == 0;
    }

    public boolean isRowRelative() {
      return ((this.columnBits & 0x8000) != 0) || ((this.lastColumnBits & 0x8000) != 0);
    }

    public boolean isColumnRelative() {
      return ((this.columnBits & 0x4000) != 0) || ((this.lastColumnBits & 0x4000) != 0);
    }

    public boolean isRelative() {
      return ((this.columnBits & 0xC000) != 0) || ((this.lastColumnBits & 0xC000) != 0);
    }

    public boolean isSingleCell() {
      return (this.row == this.lastRow)
          && ((this.columnBits & 0x3FFF) == (this.lastColumnBits & 0x3FFF));
    }

    public boolean isSingleRow() {
      return this.row == this.lastRow;
    }

    public boolean isSingleColumn() {
      return (this.columnBits & 0x3FFF) == (this.lastColumnBits & 0x3FFF);
    }

    public int getColumnCount() {
      return (this.lastColumnBits & 0x3FFF) - (this.columnBits & 0x3FFF) + 1;
    }

    public int getRowCount() {
      return this.lastRow - this.row + 1;
    }

    CellRange toCellRange() {
      int i = this.columnBits & 0x3FFF;
      int j = this.lastColumnBits & 0x3FFF;
      int k = this.row;
      int m = this.lastRow;
      if (k > m) {
        if (i > j) {
          return CellRange.of(m, j, k, i);
        }
        return CellRange.of(m, i, k, j);
      }
      if (i > j) {
        return CellRange.of(k, j, m, i);
      }
      return CellRange.of(k, i, m, j);
    }

    public Reference copy() {
      return newAreaInstance(this.row, this.columnBits, this.lastRow, this.lastColumnBits);
    }

    public boolean equals(Object paramObject) {
      if ((paramObject instanceof AreaRef)) {
        AreaRef localAreaRef = (AreaRef) paramObject;
        return (!localAreaRef.isExternal())
            && (this.row == localAreaRef.row)
            && (this.lastRow == localAreaRef.lastRow)
            && (this.columnBits == localAreaRef.columnBits)
            && (this.lastColumnBits == localAreaRef.lastColumnBits);
      }

      return false;
    }

    public Reference withExternIndex(int paramInt) {
      if (paramInt > -1) {
        return new ExternAreaRef(
            paramInt, this.row, this.columnBits, this.lastRow, this.lastColumnBits);
      }

      return new AreaRef(this.row, this.columnBits, this.lastRow, this.lastColumnBits);
    }

    public int hashCode() {
      return this.row << 11 | this.columnBits << 3 | 3;
    }

    public Reference withExternalSheet(TreeNode2 paramTextPosition) {
      if (paramTextPosition != null) {
        return new ExternalSheetAreaRef(
            paramTextPosition, this.row, this.columnBits, this.lastRow, this.lastColumnBits);
      }

      return new AreaRef(this.row, this.columnBits, this.lastRow, this.lastColumnBits);
    }

    public void appendCell(StringBuilder paramStringBuilder) {
      paramStringBuilder.append(new CellRange(this.row, this.columnBits & 0x3FFF, this.lastRow, this.lastColumnBits & 0x3FFF).toAddress());
    }

    public void appendFormula(StringBuilder paramStringBuilder, FormulaPrinter paramFormulaPrinter) {
      int i = this.columnBits & 0x3FFF;
      int j = this.lastColumnBits & 0x3FFF;
      if ((i == 0) && (j == paramFormulaPrinter.maxBytes)
          && (isColumnAbsolute() == isLastColumnAbsolute())) {
        if (!paramFormulaPrinter.r1c1) {
          if (isRowAbsolute()) {
            paramStringBuilder.append('$');
          }
          paramStringBuilder.append(this.row + 1);
          paramStringBuilder.append(':');
          if (isLastRowAbsolute()) {
            paramStringBuilder.append('$');
          }
          paramStringBuilder.append(this.lastRow + 1);
        } else {
          if ((!isRowAbsolute()) && (!isLastRowAbsolute())
              && (this.row == paramFormulaPrinter.line)
              && (this.lastRow == this.row)) {
            paramStringBuilder.append("R:R");
            return;
          }
          paramStringBuilder.append('R');
          if (isRowAbsolute()) {
            paramStringBuilder.append(this.row + 1);
          } else if (this.row != paramFormulaPrinter.line) {
            paramStringBuilder.append('[');
            paramStringBuilder.append(this.row - paramFormulaPrinter.line);
            paramStringBuilder.append(']');
          }
          if ((this.row == this.lastRow) && (isRowAbsolute() == isLastRowAbsolute())) {
            return;
          }
          paramStringBuilder.append(":R");
          if (isLastRowAbsolute()) {
            paramStringBuilder.append(this.lastRow + 1);
          } else if (this.lastRow != paramFormulaPrinter.line) {
            paramStringBuilder.append('[');
            paramStringBuilder.append(this.lastRow - paramFormulaPrinter.line);
            paramStringBuilder.append(']');
          }
        }
      } else if ((this.row == 0) && (this.lastRow == paramFormulaPrinter.maxCode)
          && (isRowAbsolute() == isLastRowAbsolute())) {
        if (!paramFormulaPrinter.r1c1) {
          if (isColumnAbsolute()) {
            paramStringBuilder.append('$');
          }
          CellReferences.appendColumn(paramStringBuilder, i);
          paramStringBuilder.append(':');
          if (isLastColumnAbsolute()) {
            paramStringBuilder.append('$');
          }
          CellReferences.appendColumn(paramStringBuilder, j);
        } else if ((this.columnBits == this.lastColumnBits)
            && (i == paramFormulaPrinter.column)
            && (!isColumnAbsolute())) {
          paramStringBuilder.append("C:C");
        } else {
          paramStringBuilder.append('C');
          if (isColumnAbsolute()) {
            paramStringBuilder.append(i + 1);
          } else if (i != paramFormulaPrinter.column) {
            paramStringBuilder.append('[');
            paramStringBuilder.append(i - paramFormulaPrinter.column);
            paramStringBuilder.append(']');
          }
          if ((i != j) || (isColumnAbsolute() != isLastColumnAbsolute())) {
            paramStringBuilder.append(":C");
            if (isLastColumnAbsolute()) {
              paramStringBuilder.append(j + 1);
            } else if (j != paramFormulaPrinter.column) {
              paramStringBuilder.append('[');
              paramStringBuilder.append(j - paramFormulaPrinter.column);
              paramStringBuilder.append(']');
            }
          }
        }
      } else {
        if (!paramFormulaPrinter.r1c1) {
          if (isColumnAbsolute()) {
            paramStringBuilder.append('$');
          }
          CellReferences.appendColumn(paramStringBuilder, i);
          if (isRowAbsolute()) {
            paramStringBuilder.append('$');
          }
          paramStringBuilder.append(this.row + 1);
          paramStringBuilder.append(':');
          if (isLastColumnAbsolute()) {
            paramStringBuilder.append('$');
          }
          CellReferences.appendColumn(paramStringBuilder, this.lastColumnBits & 0x3FFF);
          if (isLastRowAbsolute()) {
            paramStringBuilder.append('$');
          }
          paramStringBuilder.append(this.lastRow + 1);
        } else {
          paramStringBuilder.append('R');
          if (isRowAbsolute()) {
            paramStringBuilder.append(this.row + 1);
          } else if (this.row != paramFormulaPrinter.line) {
            paramStringBuilder.append('[');
            paramStringBuilder.append(this.row - paramFormulaPrinter.line);
            paramStringBuilder.append(']');
          }
          paramStringBuilder.append('C');
          if (isColumnAbsolute()) {
            paramStringBuilder.append(i + 1);
          } else if (i != paramFormulaPrinter.column) {
            paramStringBuilder.append('[');
            paramStringBuilder.append(i - paramFormulaPrinter.column);
            paramStringBuilder.append(']');
          }
          paramStringBuilder.append(":R");
          if (isLastRowAbsolute()) {
            paramStringBuilder.append(this.lastRow + 1);
          } else if (this.lastRow != paramFormulaPrinter.line) {
            paramStringBuilder.append('[');
            paramStringBuilder.append(this.lastRow - paramFormulaPrinter.line);
            paramStringBuilder.append(']');
          }
          paramStringBuilder.append('C');
          if (isLastColumnAbsolute()) {
            paramStringBuilder.append((this.lastColumnBits & 0x3FFF) + 1);
          } else if (j != paramFormulaPrinter.column) {
            paramStringBuilder.append('[');
            paramStringBuilder.append(j - paramFormulaPrinter.column);
            paramStringBuilder.append(']');
          }
        }
      }
    }

    boolean coversRange(CellRange paramCellRange) {
      return (this.row == paramCellRange.firstRow)
          && (this.lastRow == paramCellRange.lastRow)
          && ((this.columnBits & 0x3FFF) == paramCellRange.firstColumn)
          && ((this.lastColumnBits & 0x3FFF) == paramCellRange.lastColumn);
    }

    ObjectData evaluateRange(ValueState paramValueState) {
      int i = this.columnBits & 0x3FFF;
      int j = this.lastColumnBits & 0x3FFF;
      if (i > j) {
        int k = j;
        j = i;
        i = k;
      }
      int k = this.row;
      int m = this.lastRow;
      CellFactory localCellFactory = paramValueState.owner.getCells();
      if (k > m) {
        return localCellFactory.createRange(m, i, k - m + 1, j - i + 1);
      }
      return localCellFactory.createRange(k, i, m - k + 1, j - i + 1);
    }

    // Swaps the corners so the first one is the top-left; relative flags stay with their row or column.
    public Reference normalize() {
      if (this.row > this.lastRow) {
        if (getColumn() > getLastColumn()) {
          return newAreaInstance(this.lastRow, this.lastColumnBits, this.row, this.columnBits);
        }

        if ((this.columnBits & 0x8000) == (this.lastColumnBits & 0x8000)) {
          return newAreaInstance(this.lastRow, this.columnBits, this.row, this.lastColumnBits);
        }

        if ((this.columnBits & 0x8000) != 0) {
          return newAreaInstance(
              this.lastRow,
              this.columnBits & 0x7FFF,
              this.row,
              this.lastColumnBits | 0x8000);
        }

        return newAreaInstance(
            this.lastRow,
            this.columnBits | 0x8000,
            this.row,
            this.lastColumnBits & 0x7FFF);
      }

      if (getColumn() > getLastColumn()) {
        if ((this.columnBits & 0xC000) == (this.lastColumnBits & 0xC000)) {
          return newAreaInstance(this.row, this.lastColumnBits, this.lastRow, this.columnBits);
        }

        return newAreaInstance(
            this.row,
            this.lastColumnBits & 0x7FFF | this.columnBits & 0x8000,
            this.lastRow,
            this.columnBits & 0x7FFF | this.lastColumnBits & 0x8000);
      }

      return this;
    }

    public Reference offsetRow(int paramInt) {
      if ((this.columnBits & 0x8000) != 0) {
        if ((0x8000 & this.lastColumnBits) != 0) {
          return newAreaInstance(
              this.row + paramInt, this.columnBits, this.lastRow + paramInt, this.lastColumnBits);
        }

        return newAreaInstance(
            this.row + paramInt, this.columnBits, this.lastRow, this.lastColumnBits);
      }

      if ((0x8000 & this.lastColumnBits) != 0) {
        return newAreaInstance(
            this.row, this.columnBits, this.lastRow + paramInt, this.lastColumnBits);
      }

      return this;
    }

    public String toString() {
      return new CellRange(
          this.row, this.columnBits & 0x3FFF, this.lastRow, this.lastColumnBits & 0x3FFF).toAddress();
    }

    public void appendBody(StringBuilder paramStringBuilder) {
      if (isColumnAbsolute()) {
        paramStringBuilder.append('$');
      }
      CellReferences.appendColumn(paramStringBuilder, this.columnBits & 0x3FFF);
      if (isRowAbsolute()) {
        paramStringBuilder.append('$');
      }
      paramStringBuilder.append(this.row + 1);
      paramStringBuilder.append(':');
      if (isLastColumnAbsolute()) {
        paramStringBuilder.append('$');
      }
      CellReferences.appendColumn(paramStringBuilder, this.lastColumnBits & 0x3FFF);
      if (isLastRowAbsolute()) {
        paramStringBuilder.append('$');
      }
      paramStringBuilder.append(this.lastRow + 1);
    }

    public Reference offsetColumn(int paramInt) {
      if ((this.columnBits & 0x4000) != 0) {
        if ((this.lastColumnBits & 0x4000) != 0) {
          return newAreaInstance(
              this.row,
              this.columnBits & 0xC000 | paramInt + (this.columnBits & 0x3FFF),
              this.lastRow,
              this.lastColumnBits & 0xC000
                  | paramInt + (this.lastColumnBits & 0x3FFF));
        }

        return newAreaInstance(
            this.row,
            this.columnBits & 0xC000 | paramInt + (this.columnBits & 0x3FFF),
            this.lastRow,
            this.lastColumnBits);
      }

      if ((this.lastColumnBits & 0x4000) != 0) {
        return newAreaInstance(
            this.row,
            this.columnBits,
            this.lastRow,
            this.lastColumnBits & 0xC000
                | paramInt + (this.lastColumnBits & 0x3FFF));
      }

      return this;
    }

    public Reference withCoords(int paramInt1, int paramInt2) {
      int i = this.columnBits & 0xC000;
      if (i == (this.lastColumnBits & 0xC000)) {
        return newInstance(paramInt1, paramInt2 | i);
      }

      return newAreaInstance(paramInt1, paramInt2 | i, paramInt1, paramInt2 | this.lastColumnBits & 0xC000);
    }

    public Reference withArea(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
      int i = this.columnBits & 0xC000;
      if ((paramInt1 == paramInt3)
          && (paramInt2 == paramInt4)
          && (i == (this.lastColumnBits & 0xC000))) {
        return newInstance(paramInt1, paramInt2 | i);
      }
      return newAreaInstance(paramInt1, paramInt2 | i, paramInt3, paramInt4 | this.lastColumnBits & 0xC000);
    } }

  private static class ExternAreaRef extends Reference.AreaRef {
    private int externIndex;

    public ExternAreaRef(int paramInt1, int i, int j, int k, int l) {
      super(i, j, k, l);
      this.externIndex = paramInt1;
    }

    public boolean isExternal() {
      return true;
    }

    TreeNode2 getExternalSheet() {
      throw new FormatException(5, "Illegal operation for inner model: Reference.ExternalSheet");
    }

    int getExternIndex() {
      return this.externIndex;
    }

    public TreeNode2 resolveExternal(Workbook2 paramWorkbook) {
      return paramWorkbook.getExternSheetTable().getEntry(this.externIndex);
    }

    public TreeNode2 resolveExternalIn(ValueState paramValueState) {
      return paramValueState.getItems().getExternSheetTable().getEntry(this.externIndex);
    }

    public boolean equals(Object paramObject) {
      if ((paramObject instanceof ExternAreaRef)) {
        ExternAreaRef localExternAreaRef = (ExternAreaRef) paramObject;
        return (this.row == localExternAreaRef.row)
            && (this.lastRow == localExternAreaRef.lastRow)
            && (this.columnBits == localExternAreaRef.columnBits)
            && (this.lastColumnBits == localExternAreaRef.lastColumnBits)
            && (this.externIndex == localExternAreaRef.externIndex);
      }

      return false;
    }

    public int hashCode() {
      return this.row << 11 | this.columnBits << 3 | 0x5;
    }

    public void appendFormula(StringBuilder paramStringBuilder, FormulaPrinter paramFormulaPrinter) {
      if (paramFormulaPrinter.mode == 2) {
        TreeNode2 localTextPosition = paramFormulaPrinter.metrics
            .getExternSheetTable()
            .getEntry(this.externIndex);
        if ((localTextPosition == null) || (localTextPosition.isInvalidFor(paramFormulaPrinter.metrics))) {
          paramStringBuilder.append("#REF!");
          return;
        }
      }
      paramStringBuilder.append(paramFormulaPrinter.getRefText(this.externIndex));
      super.appendFormula(paramStringBuilder, paramFormulaPrinter);
    }

    ObjectData evaluateRange(ValueState paramValueState) {
      Workbook2 localWorkbook = paramValueState.getItems();
      TreeNode2 localTextPosition = localWorkbook
          .getExternSheetTable()
          .getEntry(this.externIndex);
      if ((localTextPosition.index & 0xFFFF) != localWorkbook.getSelfIndex()) {
        return null;
      }
      int i = localTextPosition.row & 0xFFFF;
      if ((i != (localTextPosition.column & 0xFFFF)) || (i < 0) || (i >= localWorkbook.getCount())) {
        return null;
      }

      int j = this.columnBits & 0x3FFF;
      int k = this.lastColumnBits & 0x3FFF;
      if (j > k) {
        int l = k;
        k = j;
        j = l;
      }

      int l = this.row;
      int m = this.lastRow;
      CellFactory localCellFactory = localWorkbook.get(i).getCells();

      if (l > m) {
        return localCellFactory.createRange(m, j, l - m + 1, k - j + 1);
      }
      return localCellFactory.createRange(l, j, m - l + 1, k - j + 1);
    }

    public String toString() {
      StringBuilder localStringBuilder = new StringBuilder();
      appendBody(localStringBuilder);
      return BuilderResults.asString(localStringBuilder);
    }

    public Reference newInstance(int paramInt1, int paramInt2) {
      return new ExternIndexRef(this.externIndex, paramInt1, paramInt2);
    }

    public Reference newAreaInstance(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
      return new ExternAreaRef(this.externIndex, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    public void appendBody(StringBuilder paramStringBuilder) {
      paramStringBuilder.append("ExternRefIndex[");
      paramStringBuilder.append(this.externIndex);
      paramStringBuilder.append("]!");
      super.appendBody(paramStringBuilder);
    } }

  private static class ExternalSheetAreaRef extends Reference.AreaRef {
    private TreeNode2 externalSheet;

    public ExternalSheetAreaRef(TreeNode2 paramTextPosition, int i, int j, int k, int l) {
      super(i, j, k, l);
      this.externalSheet = paramTextPosition;
    }

    public boolean isExternal() {
      return true;
    }

    TreeNode2 getExternalSheet() {
      return this.externalSheet;
    }

    public boolean isSingleCell() {
      return (super.isSingleCell()) && (this.externalSheet.row == this.externalSheet.column);
    }

    public TreeNode2 resolveExternal(Workbook2 paramWorkbook) {
      return this.externalSheet;
    }

    public TreeNode2 resolveExternalIn(ValueState paramValueState) {
      return this.externalSheet;
    }

    public boolean equals(Object paramObject) {
      if ((paramObject instanceof ExternalSheetAreaRef)) {
        ExternalSheetAreaRef localExternalSheetAreaRef = (ExternalSheetAreaRef) paramObject;
        return (this.row == localExternalSheetAreaRef.row)
            && (this.lastRow == localExternalSheetAreaRef.lastRow)
            && (this.columnBits == localExternalSheetAreaRef.columnBits)
            && (this.lastColumnBits == localExternalSheetAreaRef.lastColumnBits)
            && (this.externalSheet == localExternalSheetAreaRef.externalSheet);
      }

      return false;
    }

    public int hashCode() {
      return this.row << 11 | this.columnBits << 3 | 0x4;
    }

    public void appendFormula(StringBuilder paramStringBuilder, FormulaPrinter paramFormulaPrinter) {
      if ((this.externalSheet.row & 0xFFFF) == 65535) {
        paramStringBuilder.append("#REF!");
        if (paramFormulaPrinter.mode == 2) {
          return;
        }
      } else {
        int i = paramFormulaPrinter.metrics
            .getExternSheetTable()
            .indexOf(this.externalSheet);
        paramStringBuilder
            .append(i < 0 ? paramFormulaPrinter.getRefTextOf(this.externalSheet) : paramFormulaPrinter.getRefText(i));
      }
      super.appendFormula(paramStringBuilder, paramFormulaPrinter);
    }

    ObjectData evaluateRange(ValueState paramValueState) {
      Workbook2 localWorkbook = paramValueState.getItems();
      if ((this.externalSheet.index & 0xFFFF) != localWorkbook.getSelfIndex()) {
        return null;
      }
      int i = this.externalSheet.row & 0xFFFF;
      if ((i != (this.externalSheet.column & 0xFFFF))
          || (i < 0) || (i >= localWorkbook.getCount())) {
        return null;
      }

      int j = this.columnBits & 0x3FFF;
      int k = this.lastColumnBits & 0x3FFF;
      if (j > k) {
        int l = k;
        k = j;
        j = l;
      }

      int l = this.row;
      int m = this.lastRow;
      CellFactory localCellFactory = localWorkbook.get(i).getCells();

      if (l > m) {
        return localCellFactory.createRange(m, j, l - m + 1, k - j + 1);
      }
      return localCellFactory.createRange(l, j, m - l + 1, k - j + 1);
    }

    public String toString() {
      StringBuilder localStringBuilder = new StringBuilder();
      Reference.appendExternalSheet(this.externalSheet, localStringBuilder);
      localStringBuilder.append('!');
      super.appendBody(localStringBuilder);
      return BuilderResults.asString(localStringBuilder);
    }

    public Reference newInstance(int paramInt1, int paramInt2) {
      return new ExternalSheetRef(this.externalSheet, paramInt1, paramInt2);
    }

    public Reference newAreaInstance(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
      return new ExternalSheetAreaRef(
          this.externalSheet, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    public void appendBody(StringBuilder paramStringBuilder) {
      Reference.appendExternalSheet(this.externalSheet, paramStringBuilder);
      paramStringBuilder.append('!');
      super.appendBody(paramStringBuilder);
    } }

  private static class ExternIndexRef extends Reference {
    private int externIndex;

    public ExternIndexRef(int paramInt1, int i, int j) {
      super(i, j);
      this.externIndex = paramInt1;
    }

    @Override
    public Reference toArea() {
      return newExternArea(this.externIndex, this.row, this.columnBits, this.row, this.columnBits);
    }

    public boolean isExternal() {
      return true;
    }

    TreeNode2 getExternalSheet() {
      throw new FormatException(5, "Illegal operation for inner model: Reference.ExternalSheet");
    }

    int getExternIndex() {
      return this.externIndex;
    }

    public TreeNode2 resolveExternal(Workbook2 paramWorkbook) {
      return paramWorkbook.getExternSheetTable().getEntry(this.externIndex);
    }

    public TreeNode2 resolveExternalIn(ValueState paramValueState) {
      return paramValueState.getItems().getExternSheetTable().getEntry(this.externIndex);
    }

    public boolean equals(Object paramObject) {
      if ((paramObject instanceof ExternIndexRef)) {
        ExternIndexRef localExternIndexRef = (ExternIndexRef) paramObject;
        return (this.row == localExternIndexRef.row)
            && (this.columnBits == localExternIndexRef.columnBits)
            && (this.externIndex == localExternIndexRef.externIndex);
      }

      return false;
    }

    public int hashCode() {
      return this.row << 11 | this.columnBits << 3 | 0x2;
    }

    public void appendFormula(StringBuilder paramStringBuilder, FormulaPrinter paramFormulaPrinter) {
      if (paramFormulaPrinter.mode == 2) {
        TreeNode2 localTextPosition = paramFormulaPrinter.metrics
            .getExternSheetTable()
            .getEntry(this.externIndex);
        if ((localTextPosition == null) || (((localTextPosition.row & 0xFFFF) == 65535))) {
          paramStringBuilder.append("#REF!");
          return;
        }
        ExternalLink2 localExternalLink = paramFormulaPrinter.metrics
            .getExternalBooks()
            .get(localTextPosition.index & 0xFFFF);
        if ((localExternalLink.getKind() != 5)
            && (localExternalLink.getKind() != 1)
            && ((localExternalLink.getSheetNames() == null)
                || ((localTextPosition.row & 0xFFFF) >= localExternalLink.getSheetNames().length))) {
          paramStringBuilder.append("#REF!");
          return;
        }
      }
      paramStringBuilder.append(paramFormulaPrinter.getRefText(this.externIndex));
      super.appendFormula(paramStringBuilder, paramFormulaPrinter);
    }

    ObjectData evaluateRange(ValueState paramValueState) {
      Workbook2 localWorkbook = paramValueState.getItems();
      TreeNode2 localTextPosition = localWorkbook
          .getExternSheetTable()
          .getEntry(this.externIndex);
      if ((localTextPosition.index & 0xFFFF) != localWorkbook.getSelfIndex()) {
        return null;
      }
      int i = localTextPosition.row & 0xFFFF;
      if ((i != (localTextPosition.column & 0xFFFF)) || (i < 0) || (i >= localWorkbook.getCount())) {
        return null;
      }
      return localWorkbook.get(i).getCells().createRange(this.row, this.columnBits & 0x3FFF, 1, 1);
    }

    public String toString() {
      StringBuilder localStringBuilder = new StringBuilder();
      appendBody(localStringBuilder);
      return BuilderResults.asString(localStringBuilder);
    }

    public Reference newInstance(int paramInt1, int paramInt2) {
      return new ExternIndexRef(this.externIndex, paramInt1, paramInt2);
    }

    public Reference newAreaInstance(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
      return new ExternAreaRef(this.externIndex, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    public void appendBody(StringBuilder paramStringBuilder) {
      paramStringBuilder.append("ExternRefIndex[");
      paramStringBuilder.append(this.externIndex);
      paramStringBuilder.append("]!");
      super.appendBody(paramStringBuilder);
    } }

  private static class ExternalSheetRef extends Reference {
    private TreeNode2 externalSheet;

    public ExternalSheetRef(TreeNode2 paramTextPosition, int i, int j) {
      super(i, j);
      this.externalSheet = paramTextPosition;
    }

    @Override
    public Reference toArea() {
      return newExternalArea(this.externalSheet, this.row, this.columnBits, this.row, this.columnBits);
    }

    public boolean isExternal() {
      return true;
    }

    TreeNode2 getExternalSheet() {
      return this.externalSheet;
    }

    public boolean isSingleCell() {
      return this.externalSheet.row == this.externalSheet.column;
    }

    public TreeNode2 resolveExternal(Workbook2 paramWorkbook) {
      return this.externalSheet;
    }

    public TreeNode2 resolveExternalIn(ValueState paramValueState) {
      return this.externalSheet;
    }

    public boolean equals(Object paramObject) {
      if ((paramObject instanceof ExternalSheetRef)) {
        ExternalSheetRef localExternalSheetRef = (ExternalSheetRef) paramObject;
        return (this.row == localExternalSheetRef.row)
            && (this.columnBits == localExternalSheetRef.columnBits)
            && (this.externalSheet == localExternalSheetRef.externalSheet);
      }

      return false;
    }

    public int hashCode() {
      return this.row << 11 | this.columnBits << 3 | 0x1;
    }

    public void appendFormula(StringBuilder paramStringBuilder, FormulaPrinter paramFormulaPrinter) {
      if ((this.externalSheet.row & 0xFFFF) == 65535) {
        paramStringBuilder.append("#REF!");
        if (paramFormulaPrinter.mode == 2) {
          return;
        }
      } else {
        int i = paramFormulaPrinter.metrics
            .getExternSheetTable()
            .indexOf(this.externalSheet);
        paramStringBuilder
            .append(i < 0 ? paramFormulaPrinter.getRefTextOf(this.externalSheet) : paramFormulaPrinter.getRefText(i));
      }
      super.appendFormula(paramStringBuilder, paramFormulaPrinter);
    }

    ObjectData evaluateRange(ValueState paramValueState) {
      Workbook2 localWorkbook = paramValueState.getItems();
      if ((this.externalSheet.index & 0xFFFF) != localWorkbook.getSelfIndex()) {
        return null;
      }
      int i = this.externalSheet.row & 0xFFFF;
      if ((i != (this.externalSheet.column & 0xFFFF))
          || (i < 0) || (i >= localWorkbook.getCount())) {
        return null;
      }
      return localWorkbook.get(i).getCells().createRange(this.row, this.columnBits & 0x3FFF, 1, 1);
    }

    public String toString() {
      StringBuilder localStringBuilder = new StringBuilder();
      Reference.appendExternalSheet(this.externalSheet, localStringBuilder);
      localStringBuilder.append('!');
      super.appendBody(localStringBuilder);
      return BuilderResults.asString(localStringBuilder);
    }

    public Reference newInstance(int paramInt1, int paramInt2) {
      return new ExternalSheetRef(this.externalSheet, paramInt1, paramInt2);
    }

    public Reference newAreaInstance(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
      return new ExternalSheetAreaRef(
          this.externalSheet, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    public void appendBody(StringBuilder paramStringBuilder) {
      Reference.appendExternalSheet(this.externalSheet, paramStringBuilder);
      paramStringBuilder.append('!');
      super.appendBody(paramStringBuilder);
    } }
}
