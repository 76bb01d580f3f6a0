/*
 * Translates the indices that copied cells, formulas and names carry in a source context (left)
 * into indices valid in a target context (right). It covers defined names, extern-sheet entries,
 * names inside external-book links and cell styles. Each kind has its own lazily filled map on
 * this object (indexMap, resolved, perIndexMap, ordinalCache, localMap), so repeated lookups reuse
 * earlier answers. The mode picks the policy: 0 returns style and extern-sheet indices unchanged,
 * 1 and 2 work between a source sheet and a target sheet, and 3 copies workbook-wide content with
 * sheet indices shifted by an offset. buildRefMap fills the extern-sheet map in one pass, while
 * resolveMethod and mapMethodEntry add missing entries on demand, creating links and entries in
 * the target as they go.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ReferenceMapper {
   /**
    * 0 makes isModeZero true and turns style and extern-sheet mapping into identity; 1 and 2 drive
    * the sheet-to-sheet branches of resolveName, copyNames and buildRefMap; 3 drives the
    * offset-based branches.
    */
   int mode;
   private boolean useFallback = false;
   /**
    * Source and target contexts; when both are the same object, isSameFile is true and most
    * lookups keep indices as they are.
    */
   Context2 leftDex;
   Context2 rightDex;
   ColorSpec callback;
   /**
    * Cursor on the source context, created on the first getCursor call and reused afterwards.
    */
   private CodeCursor cache;
   private boolean pinned;
   /**
    * Indexed by source external-book index; each map takes a name ordinal inside that book to the
    * ordinal of its copy in the target link. Filled by recordMapping and read by mapExternalName
    * and mapNameTarget.
    */
   private HashMap perIndexMap[];
   /**
    * Source defined-name index to target defined-name index; resolveMissing also stores
    * FlagValue.minusOneValue here for names it marks.
    */
   private HashMap indexMap;
   /**
    * Source extern-sheet index to target extern-sheet index; null until buildRefMap or
    * mapMethodIds creates it, and mapClassPair, mapMethodEntry and resolveMissing require it to
    * exist.
    */
   private HashMap resolved;
   boolean keepOrder = true;
   private FormulaTokenHandler mapper;
   private boolean foldable = true;
   private boolean mergeable = true;
   /**
    * Source style index to imported target style index, filled by mapStyle so each style is
    * imported once.
    */
   HashMap ordinalCache;
   /**
    * With strict set, every reference that ends at getDefaultIndex, and every mapMethodIds call,
    * clears exact; exact stays true only while no such fallback happened.
    */
   boolean exact = true;
   boolean strict;
   /**
    * Cached target extern-sheet entry returned by getDefaultIndex; -1 means not looked up yet.
    */
   private int defaultIndex = -1;
   boolean recursing = false;
   /**
    * Target extern-sheet index reported by mapNameTarget for names; -1 until mapMethodIds runs on
    * a source that has names, and it stays -1 in strict mode.
    */
   private int sharedId = -1;
   /**
    * Answer for the first range that falls outside the filter in mapRangeRef, reused for every
    * later such range.
    */
   private int cachedResult = -1;
   // low 16 bits hold flag values, high 16 bits mark which flags are set
   private int flagBits;
   Sheet leftClass;
   Sheet rightClass;
   int leftClassId;
   int rightClassId;
   /**
    * When set, mapRangeRef tests each range against filter.range before choosing how to map it.
    */
   private ObjectData filter;
   boolean initialized = true;
   boolean unchanged = true;
   private boolean done;
   boolean skipped;
   HashMap pendingMap = new HashMap();
   /**
    * Ordinal to mapped value recorded by putLocalMapping; stays null until the first recording.
    */
   HashMap localMap = null;

   /**
    * Without contexts isInternal is true, and any method that reads leftDex or rightDex needs the
    * other constructors.
    */
   public ReferenceMapper() {
      this.mode = 1;
      if(!this.isModeZero()) {
         this.ordinalCache = new HashMap();
      }

   }

   /**
    * Only the mode is set; ordinalCache stays null until mapStyle creates it.
    */
   ReferenceMapper(int mode) {
      this.mode = mode;
   }

   /**
    * Both contexts are taken from the cells' sheets, and the source sheet's index becomes
    * leftClassId for the sheet-scoped checks.
    */
   ReferenceMapper(int mode, Cell left, Cell right) {
      this.mode = mode;
      Sheet leftDoc = left.getSheet();
      Sheet rightDoc = right.getSheet();
      this.leftDex = leftDoc.workbook.getContext();
      this.rightDex = rightDoc.workbook.getContext();
      if(!this.isModeZero()) {
         this.ordinalCache = new HashMap();
      }

      this.leftClass = leftDoc;
      this.leftClassId = leftDoc.getIndex();
      this.rightClass = rightDoc;
   }

   /**
    * No sheets are given, so leftClass stays null, isSameClass is false and the isIdentity(short)
    * check returns false.
    */
   ReferenceMapper(int mode, Context2 left, Context2 right) {
      this.mode = mode;
      this.leftDex = left;
      this.rightDex = right;
      if(!this.isModeZero()) {
         this.ordinalCache = new HashMap();
      }

   }

   /**
    * Full sheet-to-sheet setup: both sheets, their indices and an optional range filter for
    * mapRangeRef.
    */
   ReferenceMapper(int mode, Sheet left, Sheet right, ObjectData filterMap) {
      this.mode = mode;
      this.leftDex = left.workbook.getContext();
      this.rightDex = right.workbook.getContext();
      if(!this.isModeZero()) {
         this.ordinalCache = new HashMap();
      }

      this.leftClass = left;
      this.leftClassId = left.getIndex();
      this.rightClass = right;
      this.rightClassId = right.getIndex();
      this.filter = filterMap;
   }

   public boolean isMergeable() {
      return this.mergeable;
   }

   public boolean usesFallback() {
      return this.useFallback;
   }

   public boolean isPinned() {
      return this.pinned;
   }

   public boolean isFoldable() {
      return this.foldable;
   }

   /**
    * Returns the target defined-name index for source name index. It checks a recorded mapping
    * first, then keeps the index within one file, and otherwise looks the name up by text in the
    * target. Only the paths that create or find-and-add a target name record the mapping and copy
    * the definition. Early returns (mode 3, an existing sheet-scoped name, mode 2 global) are not
    * cached and are recomputed on each call.
    */
   int resolveName(int index) {
      if(this.indexMap != null && this.indexMap.get(index) != null) {
         return ((Integer)this.indexMap.get(index)).intValue();
      } else if(this.isSameFile()) {
         return index;
      } else {
         DefinedNameRecord field = this.leftDex.getWorkbook().getNames().get(index);
         NameList vector = this.rightDex.getWorkbook().getNames();
         String name = field.getName();
         // Looks for a workbook-global name of the same text in the target (scope -1).
         int typeId = vector.indexOf(name, -1, false);
         int result;
         // No global of that name exists, so a global one is found or added and gets the source
         // definition below.
         if(typeId == -1) {
            result = vector.findOrAdd(-1, name);
            if(this.indexMap == null) {
               this.indexMap = new HashMap();
            }
         } else {
            // A global with this name already exists; modes other than 1 and 2 give up with -1
            // instead of creating a duplicate.
            if(this.mode != 1 && this.mode != 2) {
               return -1;
            }

            // A name with the same text scoped to the target sheet wins over the global one.
            int resolved = vector.indexOf(name, this.rightClass.getIndex(), false);
            if(resolved != -1) {
               return resolved;
            }

            // Mode 2 reuses the existing global; for example, "Total" global at target index 4
            // with no sheet-scoped copy returns 4.
            if(this.mode == 2 && typeId != -1) {
               return typeId;
            }

            // Mode 1 instead creates (or finds) a copy scoped to the target sheet.
            result = vector.findOrAdd(this.rightClass.getIndex(), name);
            if(this.indexMap == null) {
               this.indexMap = new HashMap();
            }
         }

         // Recorded before copyDefinition runs, so a lookup of the same index made while copying
         // finds the new name.
         this.indexMap.put(index, result);
         vector.get(result).copyDefinition(field, this);
         return result;
      }
   }

   /**
    * Runs only once the mapper is done. Every source extern-sheet index still unmapped is set to
    * FlagValue.minusOneValue. Each source name with tokens is then passed to FormulaAnalyzer.check
    * together with the resolved map; names it reports true are mapped to FlagValue.minusOneValue
    * in indexMap. The seen map carries each name's verdict into later checks.
    */
   void resolveMissing() {
      if(this.isDone()) {
         for(int extCount = 0; extCount < this.leftClass.workbook.getExternSheetTable().getCount(); ++extCount) {
            if(this.resolved.get(extCount) == null) {
               this.resolved.put(extCount, FlagValue.minusOneValue);
            }
         }

         if(this.indexMap == null) {
            this.indexMap = new HashMap();
         }

         HashMap seen = new HashMap();

         for(int i = 0; i < this.leftClass.workbook.getNames().getCount(); ++i) {
            DefinedNameRecord field = this.leftClass.workbook.getNames().get(i);
            if(field.getTokens() != null) {
               if(FormulaAnalyzer.check(field.getTokens(), -1, -1, this.leftClass.workbook, this.resolved, seen)) {
                  seen.put(Integer.valueOf(i), FlagValue.trueValue);
                  this.indexMap.put(Integer.valueOf(i), FlagValue.minusOneValue);
               } else {
                  seen.put(Integer.valueOf(i), FlagValue.falseValue);
               }
            }
         }
      }

   }

   int getSelfRef() {
      // Finds or appends the target's self-book entry; the mask reads the book index as an
      // unsigned 16-bit value.
      return this.rightDex.getWorkbook().getExternSheetTable().findOrAddTail(this.rightDex.getWorkbook().getSelfIndex() & '\uffff', true);
   }

   /**
    * For a user-defined name with tokens and a non-empty function name, returns the pair
    * {extern-sheet index, name index in the target link}; returns null for every other name. The
    * name index comes from perIndexMap for the source's own book when present, otherwise the
    * source index is kept.
    */
   int[] mapNameTarget(int index) {
      DefinedNameRecord ref = this.leftDex.getWorkbook().getNames().get(index);
      if(ref.getTokens() != null && !ref.isBuiltIn() && ref.getFunctionName() != null && !"".equals(ref.getFunctionName())) {
         // The pair's first element depends on mapMethodIds having set up the link to the source
         // workbook; that runs only on the first qualifying call.
         if(this.sharedId == -1) {
            this.mapMethodIds();
         }

         int[] result = new int[2];
         if(this.perIndexMap != null && this.perIndexMap[this.leftDex.getWorkbook().getSelfIndex()] != null) {
            result[0] = this.sharedId;
            result[1] = ((Integer)this.perIndexMap[this.leftDex.getWorkbook().getSelfIndex()].get(index)).intValue();
         } else {
            result[0] = this.sharedId;
            result[1] = index;
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * A recorded local mapping wins; without one, the ordinal is kept within one file and is -1
    * across files.
    */
   int getLocalMapping(int ordinal) {
      if(this.localMap != null) {
         Object xfId = this.localMap.get(ordinal);
         if(xfId != null) {
            return ((Integer)xfId).intValue();
         }
      }

      return this.isSameFile()?ordinal:-1;
   }

   int getSourceVersion() {
      // A missing context counts as version 1, as in getTargetVersion.
      return this.leftDex == null?1:this.leftDex.getVersion();
   }

   boolean checkCompatibility(int flags) {
      return this.leftDex.getSettings().isCompatible(this.rightDex.getSettings(), flags);
   }

   int getTargetVersion() {
      return this.rightDex == null?1:this.rightDex.getVersion();
   }

   /**
    * Shift binds tighter than &, so this tests the "known" half: markFlagKnown(1) sets bit 16,
    * after which hasFlagBit(1) is true.
    */
   boolean hasFlagBit(int flag) {
      return (flag & this.flagBits >> 16) != 0;
   }

   void markFlagKnown(int shift) {
      // The argument is used as a flag mask, not a shift count; it is moved into the high half.
      this.flagBits = shift << 16 | this.flagBits;
   }

   /**
    * The comparison of the two contexts' settings is computed once and cached as flag 1; later
    * calls read the cached value through getFlagOr.
    */
   boolean settingsMatch() {
      if(this.isModeZero()) {
         return true;
      } else if(this.isSameFile()) {
         return true;
      } else {
         if(this.hasFlagBit(1)) {
            return this.getFlagOr(1, true);
         } else {
            boolean result = this.leftDex.getSettings().matches(this.rightDex.getSettings());
            this.setFlag(1, result);
            return result;
         }
      }
   }

   public void setUseFallback(boolean ready) {
      this.useFallback = ready;
   }

   public void setPinned(boolean errorCode) {
      this.pinned = errorCode;
   }

   /**
    * Maps the extern-sheet index of a range reference. Within one sheet the index is kept. With a
    * filter, a range outside filter.range is mapped once (identity within one file, otherwise
    * mapMethodEntry), and every later range outside the filter gets that same answer, whatever
    * index it carries. For example, if the first such call maps 3 to 7, a later call with 5 also
    * returns 7. Ranges inside the filter, and every range when there is no filter, go through
    * resolveMethod.
    */
   int mapRangeRef(int index, int col, int row, int colSpan, int rowSpan) {
      CellRange ref = CellRange.of(col, row, colSpan, rowSpan);
      if(this.isSameClass()) {
         return index;
      } else {
         if(this.filter != null) {
            boolean ignored = this.filter.range.contains(ref);
            if(!ignored) {
               if(this.cachedResult != -1) {
                  // A cached answer equal to the default entry counts as a lossy mapping in strict
                  // mode each time it is reused.
                  if(this.cachedResult == this.getDefaultIndex() && this.strict) {
                     this.exact = false;
                  }

                  return this.cachedResult;
               }

               if(this.isSameFile()) {
                  this.cachedResult = index;
               } else {
                  this.cachedResult = this.mapMethodEntry(index);
               }

               return this.cachedResult;
            }
         }

         return this.resolveMethod(index);
      }
   }

   /**
    * Returns null when both contexts have the same version, since tokens then need no conversion.
    * Otherwise a single handler is built on first use. It reads from a source cursor and writes
    * for the target's file format and grid size.
    */
   FormulaTokenHandler getTokenHandler() {
      if(this.leftDex.getVersion() == this.rightDex.getVersion()) {
         return null;
      } else {
         if(this.mapper == null) {
            this.mapper = new FormulaTokenHandler(this.leftDex.createCursor(), new ParseContext(this.leftDex, 0, false, this.rightDex.getFileFormat(), !this.rightDex.isLargeGrid()));
         }

         return this.mapper;
      }
   }

   /**
    * Rebuilds indexMap by creating the target names that copied content needs and then copying
    * their definitions. Modes 1 and 2 work on the source sheet: names scoped to it become names
    * scoped to the target sheet, and names scoped to other sheets are skipped. Global names are
    * copied only under the conditions below. Mode 3 copies every source name, moving sheet scopes
    * by columnOffset and renaming on clashes.
    */
   void copyNames(int columnOffset) {
      this.indexMap = new HashMap();
      ArrayList fields = new ArrayList();
      NameList leftNames = this.leftDex.getWorkbook().getNames();
      NameList rightNames = this.rightDex.getWorkbook().getNames();
      if(this.mode == 1 || this.mode == 2) {
         // Nothing is copied when source and target sheet are the same object, nor in mode 2
         // within one file.
         boolean startIndex = !this.isSameClass();
         if(this.mode == 2 && this.isSameFile()) {
            startIndex = false;
         }

         if(startIndex) {
            int count = leftNames.getCount();
            ArrayList result = new ArrayList();

            for(int fileId = 0; fileId < count; ++fileId) {
               DefinedNameRecord referenceRight = leftNames.get(fileId);
               String styleIndex = referenceRight.getName();
               // Stored sheet indices are one-based with 0 for global, so -1 here means a global
               // name.
               int originalIndex = referenceRight.getSheetIndex() - 1;
               boolean rightCells = true;
               int targetSheetId = 0;
               if(originalIndex == -1) {
                  // A global name owned by the source sheet is scoped to the target sheet. Across
                  // files, it is skipped when the target already has a global copy among the first
                  // count names and a copy scoped to the target sheet. It is made global when the
                  // target has no global copy.
                  if(referenceRight.getOwnerSheet() == this.leftClassId) {
                     targetSheetId = this.rightClass.getIndex();
                     if(!this.isSameFile()) {
                        int candidate = rightNames.indexOf(referenceRight.getName(), -1, false);
                        if(candidate != -1) {
                           if(candidate < count && rightNames.indexOf(referenceRight.getName(), targetSheetId, false) != -1) {
                              rightCells = false;
                           }
                        } else {
                           targetSheetId = -1;
                        }
                     }
                  } else if(referenceRight.getFunctionName() == null ? rightNames.indexOf(referenceRight.getName(), -1, false) != -1 : !styleIndex.startsWith("Slicer") || !this.containsMember(this.leftClass, styleIndex)) {
                     rightCells = false;
                  } else {
                     targetSheetId = -1;
                  }
               } else if(originalIndex != this.leftClassId) {
                  rightCells = false;
               } else {
                  targetSheetId = this.rightClass.getIndex();
               }

               if(rightCells) {
                  // findOrAdd may return a name already matched by an earlier source name; the
                  // result list keeps each target record mapped from only its first source name.
                  int existingCount = rightNames.findOrAdd(targetSheetId, styleIndex);
                  DefinedNameRecord newColumn = rightNames.get(existingCount);
                  if(!result.contains(newColumn)) {
                     ListUtil.add(result, newColumn);
                     this.indexMap.put(fileId, existingCount);
                     ListUtil.add(fields, fileId);
                  }
               }
            }
         }
      } else if(this.mode == 3 && leftNames != null && leftNames.getCount() > 0) {
         HashMap seen = new HashMap();
         // Global scope (-1) maps to itself so the lookup below works for unscoped names.
         seen.put(-1, -1);

         // sheet index in the source -> sheet index in the target
         int levelCount;
         for(levelCount = 0; levelCount < this.leftDex.getWorkbook().getCount(); ++levelCount) {
            // For example, with columnOffset 2, a name scoped to source sheet 1 is scoped to
            // target sheet 3.
            seen.put(levelCount, levelCount + columnOffset);
         }

         for(levelCount = 0; levelCount < this.leftDex.getWorkbook().getNames().getCount(); ++levelCount) {
            DefinedNameRecord referenceLeft = this.leftDex.getWorkbook().getNames().get(levelCount);
            int formulaIndex = referenceLeft.getSheetIndex() - 1;
            String newName = referenceLeft.getName();
            // A global name that clashes with a target global is moved to its owner sheet when the
            // owner is a valid sheet index, and otherwise gets the suffix "_1".
            if(formulaIndex == -1 && rightNames.indexOf(newName, formulaIndex, false) != -1) {
               int targetSheetId = referenceLeft.getOwnerSheet();
               if(targetSheetId < 0 || targetSheetId >= this.leftDex.getWorkbook().getCount() || targetSheetId == formulaIndex) {
                  newName = newName + "_1";
               } else {
                  formulaIndex = targetSheetId;
               }
            }

            int newParent;
            if(formulaIndex != -1) {
               newParent = ((Integer)seen.get(Integer.valueOf(formulaIndex))).intValue();
            } else {
               newParent = -1;
            }

            // A remaining clash anywhere in the target list gets a leading underscore, cut to 255
            // characters; if that still clashes, the name is not copied and gets no mapping.
            if(DefinedNameRecord.find(newName, rightNames.list()) != null) {
               newName = '_' + newName;
               if(newName.length() > 255) {
                  newName = newName.substring(0, 255);
               }

               if(DefinedNameRecord.find(newName, rightNames.list()) != null) {
                  continue;
               }
            }

            int candidateIndex = rightNames.add(newParent, newName);
            this.indexMap.put(levelCount, candidateIndex);
            ListUtil.add(fields, levelCount);
         }
      }

      // Definitions are copied only after every mapping for this call is in indexMap, so copyFrom,
      // which receives this mapper, sees the complete name map.
      Iterator iterator = fields.iterator();

      while(iterator.hasNext()) {
         int vector = ((Integer)iterator.next()).intValue();
         DefinedNameRecord reference = leftNames.get(vector);
         DefinedNameRecord newReference = rightNames.get(((Integer)this.indexMap.get(vector)).intValue());
         newReference.copyFrom(reference, this);
      }

   }

   /**
    * Records or overrides a name mapping, creating indexMap on first use; later resolveName calls
    * return it directly.
    */
   void putNameMapping(int original, int forceNew) {
      if(this.indexMap == null) {
         this.indexMap = new HashMap();
      }

      this.indexMap.put(original, forceNew);
   }

   boolean getFlagOr(int flag, boolean def) {
      // Returns the cached value of flag when it has been set through setFlag, otherwise def.
      return this.hasFlagBit(flag)?(flag & this.flagBits) != 0:def;
   }

   /**
    * Maps a name ordinal that a formula reaches through source extern-sheet entry formulaIndex. A
    * recorded per-book mapping wins. If the entry has a mapped target entry, its book is prepared
    * first. A foreign book copies the one name into the matching target link (mapSubEntry). The
    * source's own book gets a target link for the source workbook and copies the name into it
    * (mapDescriptor). The recorded mapping is then read again; with none, the ordinal is returned
    * unchanged. resolved must already exist here.
    */
   int mapExternalName(int formulaIndex, int leftOrdinal) {
      TreeNode2 entry = this.leftDex.getWorkbook().getExternSheetTable().getEntry(formulaIndex);
      if(this.perIndexMap != null && this.perIndexMap[entry.index & '\uffff'] != null) {
         Object id = this.perIndexMap[entry.index & '\uffff'].get(leftOrdinal);
         if(id != null) {
            return ((Integer)id).intValue();
         }
      }

      if(this.resolved.get(formulaIndex) != null) {
         if((entry.index & '\uffff') != this.leftDex.getWorkbook().getSelfIndex()) {
            ExternalLink2 leftGroup = this.leftDex.getWorkbook().getExternalBooks().get(entry.index & '\uffff');
            int rightRefIndex = ((Integer)this.resolved.get(formulaIndex)).intValue();
            TreeNode2 rightEntry = this.rightDex.getWorkbook().getExternSheetTable().getEntry(rightRefIndex);
            if(rightEntry != null) {
               int targetColumnIndex = rightEntry.index & '\uffff';
               ExternalLink2 targetGroup = null;
               if(targetColumnIndex >= 0 && targetColumnIndex < this.rightDex.getWorkbook().getExternalBooks().getCount()) {
                  targetGroup = this.rightDex.getWorkbook().getExternalBooks().get(targetColumnIndex);
               }

               this.mapSubEntry(leftGroup, entry.index & '\uffff', leftOrdinal, targetGroup);
            }
         } else {
            // The link that stands for the source workbook in the target is reused when the target
            // already holds an equal one, so repeated calls do not add duplicates.
            ExternalLink2 mapper = new ExternalLink2(this.leftDex);
            int targetColumnRef = this.rightDex.getWorkbook().getExternalBooks().indexOf(mapper);
            if(targetColumnRef == -1) {
               targetColumnRef = this.rightDex.getWorkbook().getExternalBooks().add(mapper);
            } else {
               mapper = this.rightDex.getWorkbook().getExternalBooks().get(targetColumnRef);
            }

            this.mapDescriptor(targetColumnRef, mapper, entry.index & '\uffff', leftOrdinal);
         }
      }

      if(this.perIndexMap != null && this.perIndexMap[entry.index & '\uffff'] != null) {
         Object id = this.perIndexMap[entry.index & '\uffff'].get(leftOrdinal);
         if(id != null) {
            return ((Integer)id).intValue();
         }
      }

      return leftOrdinal;
   }

   CodeCursor getCursor() {
      if(this.cache == null) {
         this.cache = this.leftDex.createCursor();
      }

      return this.cache;
   }

   /**
    * Builds the source-to-target extern-sheet map once; later calls return at once. Mode 3 first
    * matches external books and then maps every source entry of the source's own book by shifting
    * sheet indices by columnOffset. Modes 1 and 2 map entries for the source sheet to the target
    * sheet. Across files, when foldable, entries for other sheets are matched by sheet name. Other
    * modes leave resolved null.
    */
   void buildRefMap(int columnOffset) {
      if(this.resolved != null) {
         return;
      }

      if(this.mode != 1 && this.mode != 2) {
         if(this.mode == 3) {
            this.resolved = new HashMap();
            int subColumn = this.leftDex.getWorkbook().getSelfIndex();
            int leftGroupRef = this.rightDex.getWorkbook().getSelfIndex();
            SheetOwner leftColumns = this.leftDex.getWorkbook().getExternalBooks();
            SheetOwner leftGroups = this.rightDex.getWorkbook().getExternalBooks();

            for(int groupRef = 0; groupRef < leftColumns.getCount(); ++groupRef) {
               ExternalLink2 remappedGroup = leftColumns.get(groupRef);
               // Books of kind 1 and books without a path are left out. An equal book already in
               // the target has its names and entries merged by mapClassPair; any other book is
               // added to the target as a copy.
               if(remappedGroup.getKind() != 1 && remappedGroup.getFullPath() != null) {
                  int newRef = leftGroups.indexOf(remappedGroup);
                  if(newRef != -1) {
                     this.mapClassPair(groupRef, newRef);
                  } else {
                     leftGroups.addCopy(this.leftDex.getWorkbook(), this.rightDex.getWorkbook(), remappedGroup);
                  }
               }
            }

            ExternSheetTable refsLeft = this.leftDex.getWorkbook().getExternSheetTable();
            ExternSheetTable refsRight = this.rightDex.getWorkbook().getExternSheetTable();

            for(int subRef = 0; subRef < refsLeft.getCount(); ++subRef) {
               TreeNode2 leftRef = refsLeft.getEntry(subRef);
               if((leftRef.index & '\uffff') == subColumn) {
                  int resolveRef;
                  // 0xFFFE marks a reference to the workbook itself
                  if((leftRef.row & '\uffff') == '\ufffe') {
                     resolveRef = this.getSelfRef();
                  } else if((leftRef.row & '\uffff') < this.leftDex.getWorkbook().getCount() && (leftRef.row & '\uffff') >= 0) {
                     if(leftRef.row == leftRef.column) {
                        resolveRef = refsRight.findOrAddSingle(leftGroupRef, columnOffset + (leftRef.row & '\uffff'));
                     } else {
                        resolveRef = refsRight.addRef(leftGroupRef, (leftRef.row & '\uffff') + columnOffset, (leftRef.column & '\uffff') + columnOffset);
                     }
                  } else {
                     resolveRef = this.getDefaultIndex();
                  }

                  this.resolved.put(subRef, resolveRef);
               }
            }
         }
      } else {
         // Within one sheet references need no mapping and resolved stays null; lookupRef and
         // resolveMethod return indices unchanged before reading it.
         if(this.isSameClass()) {
            return;
         }

         int leftSelf = this.leftDex.getWorkbook().getSelfIndex();
         int rightSelf = this.rightDex.getWorkbook().getSelfIndex();
         ExternSheetTable refsLeft = this.leftDex.getWorkbook().getExternSheetTable();
         ExternSheetTable refsRight = this.rightDex.getWorkbook().getExternSheetTable();
         int[] sheetRefs = refsLeft.findAllRefs(leftSelf, this.leftClassId);
         // The target sheet's single-sheet entry is found or created once and shared by all source
         // entries for the source sheet.
         int targetRef = refsRight.findOrAddSingle(rightSelf, this.rightClass.getIndex());
         this.resolved = new HashMap();

         for(int i = 0; i < sheetRefs.length; ++i) {
            this.resolved.put(sheetRefs[i], targetRef);
         }

         if(!this.isSameFile() && this.isFoldable()) {
            for(int i = 0; i < refsLeft.getCount(); ++i) {
               TreeNode2 leftRef = refsLeft.getEntry(i);
               if((leftRef.index & '\uffff') == leftSelf) {
                  int first = leftRef.row;
                  int last = leftRef.column;
                  // A single-sheet entry for another source sheet maps to the target sheet of the
                  // same name; with no such sheet it stays unmapped.
                  if(first == last) {
                     if((first & '\uffff') >= 0 && (last & '\uffff') < this.leftClass.workbook.getCount()) {
                        Sheet sheet = this.leftClass.workbook.get(leftRef.row & '\uffff');
                        if(sheet != this.leftClass) {
                           Sheet target = this.rightClass.workbook.findSheet(sheet.getName());
                           if(target != null) {
                              int refIndex = this.rightClass.workbook.getExternSheetTable().findOrAddSingle(this.rightClass.workbook.getSelfIndex(), target.getIndex());
                              this.resolved.put(i, refIndex);
                           }
                        }
                     }
                  } else if((first & '\uffff') >= 0 && (last & '\uffff') < this.leftClass.workbook.getCount()) {
                     // A multi-sheet entry maps only when the sheets at both ends exist by name in
                     // the target.
                     int lastColumn = leftRef.column;
                     if((lastColumn & '\uffff') >= 0 && (lastColumn & '\uffff') < this.leftClass.workbook.getCount()) {
                        Sheet firstSheet = this.leftClass.workbook.get(leftRef.row & '\uffff');
                        Sheet lastSheet = this.leftClass.workbook.get(leftRef.column & '\uffff');
                        Sheet firstTarget = this.rightClass.workbook.findSheet(firstSheet.getName());
                        Sheet lastTarget = this.rightClass.workbook.findSheet(lastSheet.getName());
                        if(firstTarget != null && lastTarget != null) {
                           this.resolved.put(i, this.rightClass.workbook.getExternSheetTable().findRef(this.rightClass.workbook.getSelfIndex(), firstTarget.getIndex(), lastTarget.getIndex(), true));
                        }
                     }
                  }
               }
            }

            // A second pass maps every entry that findAllRefs returns for each other source sheet
            // to the single-sheet entry of its same-named target sheet.
            for(int i = 0; i < this.leftClass.workbook.getCount(); ++i) {
               Sheet sheet = this.leftClass.workbook.get(i);
               if(sheet != this.leftClass) {
                  Sheet target = this.rightClass.workbook.findSheet(sheet.getName());
                  if(target != null) {
                     int[] refs = this.leftClass.workbook.getExternSheetTable().findAllRefs(this.leftClass.workbook.getSelfIndex(), sheet.getIndex());
                     int refIndex = this.rightClass.workbook.getExternSheetTable().findOrAddSingle(this.rightClass.workbook.getSelfIndex(), target.getIndex());

                     for(int j = 0; j < refs.length; ++j) {
                        this.resolved.put(refs[j], refIndex);
                     }
                  }
               }
            }
         }

         if(this.isDone()) {
            this.resolveMissing();
         }
      }

   }

   void setFlag(int flag, boolean val) {
      this.markFlagKnown(flag);
      // Example: from 0, setFlag(1, false) leaves 0x10000, so getFlagOr(1, true) then returns
      // false.
      this.flagBits = val?this.flagBits | flag:this.flagBits & ~flag;
   }

   /**
    * Unlike resolveMethod, an index missing from the map gives -1 here and is not mapped on
    * demand; the map is built with offset 0 on first use.
    */
   int lookupRef(int ordinal) {
      if(this.isModeZero()) {
         return ordinal;
      } else if(this.isSameClass()) {
         return ordinal;
      } else {
         if(this.resolved == null) {
            this.buildRefMap(0);
         }

         Object xfId = this.resolved.get(ordinal);
         return xfId == null?-1:((Integer)xfId).intValue();
      }
   }

   /**
    * Whether indices pass through unchanged: mode 0, or a copy within one file (mapStyle keeps a
    * style index as it is in exactly these cases).
    */
   boolean isIdentity() {
      return this.isModeZero() || this.isSameFile();
   }

   /** Whether the mapper works without documents (made without source and target contexts). */
   boolean isInternal() {
      return this.leftDex == null || this.rightDex == null;
   }

   /** The recorded local mapping of ordinal, -1 without one (unlike getLocalMapping, even within one file). */
   int lookupLocal(int ordinal) {
      Object mapped = this.localMap == null?null:this.localMap.get(ordinal);
      return mapped == null?-1:((Integer)mapped).intValue();
   }

   /**
    * Whether extern-sheet entry index of the source refers to the copied sheet itself (its own
    * workbook, first and last sheet the source sheet): such references are mapped by the area
    * they cover (mapRangeRef) rather than by sheet.
    */
   boolean isIdentity(short index) {
      if(this.leftClass == null) {
         return false;
      }
      ExternSheetTable table = this.leftDex.getWorkbook().getExternSheetTable();
      int i = index & '\uffff';
      if(i >= table.getCount()) {
         return false;
      }
      TreeNode2 ref = table.getEntry(i);
      return (ref.index & '\uffff') == this.leftDex.getWorkbook().getSelfIndex() && (ref.row & '\uffff') == this.leftClassId && (ref.column & '\uffff') == this.leftClassId;
   }

   void putLocalMapping(int original, int forceNew) {
      // Ignored in mode 0, where local mappings are not recorded.
      if(!this.isModeZero()) {
         if(this.localMap == null) {
            this.localMap = new HashMap();
         }

         this.localMap.put(original, forceNew);
      }

   }

   boolean isModeZero() {
      return this.mode == 0;
   }

   boolean isSameFile() {
      return this.leftDex == this.rightDex;
   }

   /**
    * True only for a single-sheet entry of the source's own book that points at the source sheet;
    * ranges and foreign books give false.
    */
   boolean isOwnSheetRef(int minRow) {
      TreeNode2 entry = this.leftDex.getWorkbook().getExternSheetTable().getEntry(minRow);
      if((entry.index & '\uffff') != this.leftDex.getWorkbook().getSelfIndex()) {
         return false;
      } else if(entry.row != entry.column) {
         return false;
      } else {
         return (entry.row & '\uffff') == this.leftClassId;
      }
   }

   /**
    * Same entry conditions as lookupRef, but an unmapped index is mapped on demand across files
    * through mapMethodEntry. It is kept as is within one file, and gives -1 once the mapper is
    * done, because resolveMissing has then already filled the map.
    */
   int resolveMethod(int ordinal) {
      if(this.isModeZero()) {
         return ordinal;
      } else if(this.isSameClass()) {
         return ordinal;
      } else {
         if(this.resolved == null) {
            this.buildRefMap(0);
         }

         Object xfId = this.resolved.get(ordinal);
         if(xfId == null) {
            if(this.isDone()) {
               return -1;
            } else {
               return this.isSameFile()?ordinal:this.mapMethodEntry(ordinal);
            }
         } else {
            if(xfId == null) {
               xfId = this.resolved.get(ordinal);
            }

            return xfId != null?((Integer)xfId).intValue():this.getDefaultIndex();
         }
      }
   }

   boolean isSameClass() {
      // Compares sheet objects, not indices; false whenever there is no source sheet.
      return this.leftClass == null?false:this.leftClass == this.rightClass;
   }

   /**
    * Imports a source cell style into the target once and caches the new index; identity in mode 0
    * and within one file. An index past the end of the source style list falls back to entry 15.
    * For example, with 40 source styles, index 52 uses style 15 and shares its cached result.
    */
   int mapStyle(int index) {
      if(this.isModeZero()) {
         return index;
      } else if(this.isSameFile()) {
         return index;
      } else {
         if(this.ordinalCache == null) {
            this.ordinalCache = new HashMap();
         }

         int id = index;
         if(index >= this.leftDex.getWorkbook().getStyles().getCount()) {
            id = 15;
         }

         Object mapped = this.ordinalCache.get(id);
         if(mapped != null) {
            return ((Integer)mapped).intValue();
         } else {
            CellStyle2 s1 = this.leftDex.getWorkbook().getStyles().get(id);
            int result = this.rightDex.getWorkbook().getStyles().importStyle(s1, this);
            this.ordinalCache.put(id, result);
            return result;
         }
      }
   }

   int getDefaultIndex() {
      if(this.defaultIndex == -1) {
         // Searches the target's extern-sheet table for a sheet entry of its own book; the flag
         // passed is the same as in the other find calls.
         this.defaultIndex = this.rightDex.getWorkbook().getExternSheetTable().findSheetRef(this.rightDex.getWorkbook().getSelfIndex(), true);
      }

      return this.defaultIndex;
   }

   /**
    * Finds a name of the same text in the target sheet's scope, or globally when there is no
    * target sheet, and adds it when missing. The mapping is recorded, but unlike resolveName no
    * definition is copied.
    */
   int addLocalName(int ordinal) {
      DefinedNameRecord leftRef = this.leftDex.getWorkbook().getNames().get(ordinal);
      NameList rightNames = this.rightDex.getWorkbook().getNames();
      String name = leftRef.getName();
      int scopeId = this.rightClass == null?-1:this.rightClass.getIndex();
      int refId = rightNames.indexOf(name, scopeId, true);
      if(refId == -1) {
         rightNames = this.rightDex.getWorkbook().getNames();
         scopeId = this.rightClass == null?-1:this.rightClass.getIndex();
         refId = rightNames.add(scopeId, leftRef.getName());
      }

      if(this.indexMap == null) {
         this.indexMap = new HashMap();
      }

      this.indexMap.put(ordinal, refId);
      return refId;
   }

   /**
    * The rewriter a copied formula's tokens go through (ContourPoint.transform); null when the
    * formulas need no rewrite, so their code is copied as it is. Nothing sets one yet.
    */
   private FormulaRemapper remapper;

   FormulaRemapper getRemapper() {
      return this.remapper;
   }

   public boolean isDone() {
      return this.done;
   }

   /**
    * Linear scan of the sheet's named objects for an exact, case-sensitive name match.
    */
   private boolean containsMember(Sheet doc, String refDirStr) {
      NamedObjectList refFileRoot = doc.getNamedObjects();
      int count = refFileRoot.getCount();

      for(int i = 0; i < count; ++i) {
         NamedSheetObject refFile = refFileRoot.get(i);
         if(refDirStr.equals(refFile.getName())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Merges an external book present in both workbooks. A source book without names is given the
    * target book's name list. Otherwise each source name is added to the target book at its own
    * position when possible, and is appended when addDefinedName returns -1. Moved positions are
    * recorded per book. Every source extern-sheet entry of that book is then mapped to the
    * matching entry for the target book.
    */
   private void mapClassPair(int leftOrdinal, int rightOrdinal) {
      SheetOwner leftGroup = this.leftDex.getWorkbook().getExternalBooks();
      SheetOwner rightGroup = this.rightDex.getWorkbook().getExternalBooks();
      ExternalLink2 leftColumn = leftGroup.get(leftOrdinal);
      ExternalLink2 rightColumn = rightGroup.get(rightOrdinal);
      if(leftColumn.getDefinedNames().size() == 0) {
         leftColumn.setDefinedNames(rightColumn.getDefinedNames());
      } else {
         for(int vec = 0; vec < leftColumn.getDefinedNames().size(); ++vec) {
            DefinedNameRecord oldId = (DefinedNameRecord)leftColumn.getDefinedNames().get(vec);
            int newId = rightColumn.addDefinedName(oldId, vec);
            if(newId != vec) {
               if(newId == -1) {
                  ListUtil.add(rightColumn.getDefinedNames(), oldId);
                  newId = rightColumn.getDefinedNames().size() - 1;
               }

               this.recordMapping(leftOrdinal, vec, newId);
            }
         }
      }

      ExternSheetTable leftRefs = this.leftDex.getWorkbook().getExternSheetTable();
      ExternSheetTable rightRefs = this.rightDex.getWorkbook().getExternSheetTable();

      for(int i = 0; i < leftRefs.getCount(); ++i) {
         TreeNode2 ref = leftRefs.getEntry(i);
         if((ref.index & '\uffff') == leftOrdinal) {
            this.resolved.put(i, rightRefs.findRef(rightOrdinal, ref.row & '\uffff', ref.column & '\uffff', true));
         }
      }

   }

   /**
    * Maps one source extern-sheet index on demand. Entries of the source's own book pointing at a
    * valid sheet trigger mapMethodIds, which maps all own-book entries through a link to the
    * source workbook. Own-book entries with an invalid sheet get the default. Entries of a foreign
    * book either copy the book into the target or are matched against the equal target book, and
    * every still-unmapped entry of that book is filled at once. Whatever remains unmapped, or is
    * out of range, gets the default entry.
    */
   private int mapMethodEntry(int refIndex) {
      if(refIndex >= 0 && refIndex <= this.leftDex.getWorkbook().getExternSheetTable().getCount()) {
         TreeNode2 ref = this.leftDex.getWorkbook().getExternSheetTable().getEntry(refIndex);
         if((ref.index & '\uffff') == this.leftDex.getWorkbook().getSelfIndex()) {
            if((ref.row & '\uffff') >= 0 && (ref.row & '\uffff') < this.leftDex.getWorkbook().getCount()) {
               this.mapMethodIds();
            } else {
               this.resolved.put(refIndex, this.getDefaultIndex());
            }
         } else {
            ExternalLink2 og = this.leftDex.getWorkbook().getExternalBooks().get(ref.index & '\uffff');
            int groupIndex = this.rightDex.getWorkbook().getExternalBooks().indexOf(og);
            if(groupIndex == -1) {
               this.mapMethodGroup(ref.index & '\uffff');
            } else {
               // The raw book field is compared here, so only entries whose full index value
               // equals this one are filled in this pass.
               int refGroup = ref.index;

               for(int i = 0; i < this.leftDex.getWorkbook().getExternSheetTable().getCount(); ++i) {
                  TreeNode2 r = this.leftDex.getWorkbook().getExternSheetTable().getEntry(i);
                  if(r.index == refGroup && this.resolved.get(i) == null) {
                     int id = this.rightDex.getWorkbook().getExternSheetTable().findRef(groupIndex & '\uffff', r.row & '\uffff', r.column & '\uffff', true);
                     this.resolved.put(i, id);
                  }
               }
            }
         }

         Object mapped = this.resolved.get(refIndex);
         int result = mapped == null?this.getDefaultIndex():((Integer)mapped).intValue();
         // A fallback to the default in strict mode marks the mapping as not exact.
         if(this.strict && result == this.getDefaultIndex()) {
            this.exact = false;
         }

         return result;
      } else {
         return this.getDefaultIndex();
      }
   }

   /**
    * Copies a source external book into the target as a new link. New extern-sheet entries are
    * then added for every still-unmapped source entry of that book, keeping its first and last
    * sheet values.
    */
   private void mapMethodGroup(int leftClass) {
      ExternalLink2 leftGroup = this.leftDex.getWorkbook().getExternalBooks().get(leftClass);
      ExternalLink2 mapper = new ExternalLink2(this.rightDex);
      mapper.copyFrom(leftGroup, this);
      int groupIndex = this.rightDex.getWorkbook().getExternalBooks().add(mapper);

      for(int i = 0; i < this.leftDex.getWorkbook().getExternSheetTable().getCount(); ++i) {
         TreeNode2 r = this.leftDex.getWorkbook().getExternSheetTable().getEntry(i);
         if((r.index & '\uffff') == leftClass && this.resolved.get(i) == null) {
            int newId = this.rightDex.getWorkbook().getExternSheetTable().addRef(groupIndex & '\uffff', r.row & '\uffff', r.column & '\uffff');
            this.resolved.put(i, newId);
         }
      }

   }

   /**
    * Points all own-book references of the source at a link for the source workbook inside the
    * target. In strict mode no link is made, only exact is cleared. A new link gets fresh
    * extern-sheet entries. An existing equal link first receives the source names (mapAllFields),
    * and entries are then matched with findRef. When the source has names, sharedId is set to the
    * target entry for the source's 0xFFFE self entry, or to a new such entry on the link.
    */
   private void mapMethodIds() {
      if(this.strict) {
         if(this.resolved == null) {
            this.resolved = new HashMap();
         }

         this.exact = false;
      } else {
         ExternalLink2 mapper = new ExternalLink2(this.leftDex);
         int groupIndex = this.rightDex.getWorkbook().getExternalBooks().indexOf(mapper);
         boolean indexComputedVal = groupIndex != -1;
         if(groupIndex == -1) {
            groupIndex = this.rightDex.getWorkbook().getExternalBooks().add(mapper);
         } else {
            mapper = this.rightDex.getWorkbook().getExternalBooks().get(groupIndex);
         }

         if(this.resolved == null) {
            this.resolved = new HashMap();
         }

         // Only a link added just now can need brand-new entries; entries already mapped are never
         // overwritten.
         if(!indexComputedVal) {
            int refGroup = this.leftDex.getWorkbook().getSelfIndex();

            for(int i = 0; i < this.leftDex.getWorkbook().getExternSheetTable().getCount(); ++i) {
               TreeNode2 r = this.leftDex.getWorkbook().getExternSheetTable().getEntry(i);
               if((r.index & '\uffff') == refGroup && this.resolved.get(i) == null) {
                  int newId = this.rightDex.getWorkbook().getExternSheetTable().addRef(groupIndex & '\uffff', r.row & '\uffff', r.column & '\uffff');
                  this.resolved.put(i, newId);
               }
            }
         } else {
            this.mapAllFields(mapper, this.leftDex.getWorkbook().getSelfIndex(), groupIndex);
            int selfIndex = this.leftDex.getWorkbook().getSelfIndex();

            for(int i1 = 0; i1 < this.leftDex.getWorkbook().getExternSheetTable().getCount(); ++i1) {
               TreeNode2 r1 = this.leftDex.getWorkbook().getExternSheetTable().getEntry(i1);
               if((r1.index & '\uffff') == selfIndex && this.resolved.get(i1) == null) {
                  int newId = this.rightDex.getWorkbook().getExternSheetTable().findRef(groupIndex & '\uffff', r1.row & '\uffff', r1.column & '\uffff', true);
                  this.resolved.put(i1, newId);
               }
            }
         }

         if(this.leftDex.getWorkbook().getNames().getCount() > 0) {
            int selfRef = this.leftDex.getWorkbook().getExternSheetTable().indexOfRef2(this.leftDex.getWorkbook().getSelfIndex(), 65534, 65534);
            if(selfRef != -1) {
               this.sharedId = ((Integer)this.resolved.get(selfRef)).intValue();
            } else {
               this.sharedId = this.rightDex.getWorkbook().getExternSheetTable().addRef(groupIndex & '\uffff', '\ufffe', '\ufffe');
            }
         }
      }

   }

   /**
    * The array is sized from the source's external-book count on the first call, so group must be
    * below that count.
    */
   private void recordMapping(int group, int left, int right) {
      if(this.perIndexMap == null) {
         this.perIndexMap = new HashMap[this.leftDex.getWorkbook().getExternalBooks().getCount()];
      }

      if(this.perIndexMap[group] == null) {
         this.perIndexMap[group] = new HashMap();
      }

      this.perIndexMap[group].put(left, right);
   }

   /**
    * Copies source name column into the target link rightColumn, asking for the same position.
    * When the link has no room for it (-1), the copy is appended and, when its expression belongs
    * to another workbook, resolved from a cursor over the expression payload. The resulting
    * position is recorded under book index columnRef.
    */
   private void mapDescriptor(int rightGroup, ExternalLink2 rightColumn, int columnRef, int column) {
      NameList names = this.leftDex.getWorkbook().getNames();
      if(names.getCount() > 0) {
         ArrayList vec = rightColumn.getDefinedNames();
         DefinedNameRecord name = names.get(column);
         DefinedNameRecord sharedDefinedId = new DefinedNameRecord(rightColumn);
         sharedDefinedId.setName(name.getName());
         sharedDefinedId.setSheetIndex(name.getSheetIndex());
         int id = rightColumn.addDefinedName(sharedDefinedId, column);
         if(id == -1) {
            if(!name.expression.belongsTo(this.leftDex.getWorkbook())) {
               NamedObject group = new NamedObject(this.leftDex.getWorkbook());
               CodeCursor cursor = this.leftDex.createCursor();
               cursor.load(name.expression.payload, 0, -1);
               sharedDefinedId.resolve(rightGroup, cursor, group);
            }

            ListUtil.add(vec, sharedDefinedId);
            id = vec.size() - 1;
         }

         this.recordMapping(columnRef, column, id);
      }

   }

   /**
    * Same copy as mapDescriptor, done for every source name in order, each asking for its own
    * source position; nothing happens when the source has no names.
    */
   private void mapAllFields(ExternalLink2 rightColumn, int columnRef, int rightGroup) {
      NameList names = this.leftDex.getWorkbook().getNames();
      if(names.getCount() > 0) {
         ArrayList vec = rightColumn.getDefinedNames();

         for(int i = 0; i < names.getCount(); ++i) {
            DefinedNameRecord name = names.get(i);
            DefinedNameRecord sharedDefinedId = new DefinedNameRecord(rightColumn);
            sharedDefinedId.setName(name.getName());
            sharedDefinedId.setSheetIndex(name.getSheetIndex());
            int id = rightColumn.addDefinedName(sharedDefinedId, i);
            if(id == -1) {
               if(!name.expression.belongsTo(this.leftDex.getWorkbook())) {
                  NamedObject group = new NamedObject(this.leftDex.getWorkbook());
                  CodeCursor cursor = this.leftDex.createCursor();
                  cursor.load(name.expression.payload, 0, -1);
                  sharedDefinedId.resolve(rightGroup, cursor, group);
               }

               ListUtil.add(vec, sharedDefinedId);
               id = vec.size() - 1;
            }

            this.recordMapping(columnRef, i, id);
         }
      }

   }

   /**
    * Copies one name of a foreign external book into the matching target link, asking for a
    * position at the end of its list. An id outside the source book's name list records nothing,
    * so mapExternalName then returns the ordinal unchanged.
    */
   private void mapSubEntry(ExternalLink2 leftColumn, int ordinal, int id, ExternalLink2 rightColumn) {
      if(id >= 0 && id < leftColumn.getDefinedNames().size()) {
         DefinedNameRecord leftDefinedId = (DefinedNameRecord)leftColumn.getDefinedNames().get(id);
         ArrayList vec = rightColumn.getDefinedNames();
         DefinedNameRecord sharedDefinedId = new DefinedNameRecord(rightColumn);
         sharedDefinedId.setName(leftDefinedId.getName());
         sharedDefinedId.setSheetIndex(leftDefinedId.getSheetIndex());
         int newId = rightColumn.addDefinedName(sharedDefinedId, vec.size());
         if(newId == -1) {
            ListUtil.add(vec, sharedDefinedId);
            newId = vec.size() - 1;
         }

         this.recordMapping(ordinal, id, newId);
      }
   }

   /**
    * The number of sheets of the workbook the mapper copies from (the left side); 0 without one.
    * ShapeOptions.copyFrom makes a chart copied out of a one-sheet workbook into a workbook of
    * another size free-floating.
    */
   int leftSize() {
      return this.leftDex == null || this.leftDex.getSheets() == null ? 0 : this.leftDex.getSheets().getCount();
   }

   /** The number of sheets of the workbook the mapper copies into (the right side); 0 without one. */
   int rightSize() {
      return this.rightDex == null || this.rightDex.getSheets() == null ? 0 : this.rightDex.getSheets().getCount();
   }
}
