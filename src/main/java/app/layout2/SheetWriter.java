/*
 * Serializes a CellProperties map into a byte buffer as property entries written through a
 * PrimitiveWriter. serialize sets the properties, rewinds the stream and calls the subclass's
 * writeBody. writeBody calls the protected helpers, each of which looks up a source id and writes
 * nothing when the value is absent. takeBytes then copies out the bytes up to the current
 * position. Pending ids are loaded with setPendingIds and emitted in stored order through
 * writePending by flushPendingUpTo. writeSubDocument swaps in a revision's properties and runs
 * writeBody again.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.Buffer2;
import app.core.Color2;
import app.core.SparseArray;

abstract class SheetWriter {
 /**
  * Index into pendingIds of the next key to flush. setPendingIds resets it, and it persists across
  * flush calls.
  */
 private int pendingIndex;
 /**
  * Only the keys matter; every stored value is 0.
  */
 private SparseArray<Object> pendingIds;
 private boolean lengthPending;
 /**
  * True only while writeSubDocument runs writeBody over revision properties.
  */
 private boolean nested;
 protected StringTable owner;
 protected PrimitiveWriter writer;
 protected CellProperties properties;
 /**
  * The writer wraps a new Buffer2 that is reused by every serialize call on this instance.
  */
 protected SheetWriter(WriterContext rawContext){
  super();
  EventHandler context;
  context=rawContext.handler;
  this.owner=rawContext.strings;
  this.writer=new PrimitiveWriter(new Buffer2());
 }
 protected abstract void writeBody();
 protected abstract void writePending(int textKey);
 /**
  * Maps entry types 1 to 12 to distinct single-bit flags, for example 3 to 2 and 9 to 512. Any
  * other type gives 0.
  */
 private static int mapFlagBits(int entryType){
  switch(entryType) {
  case 1:
   return 1;
  case 2:
   return 4;
  case 3:
   return 2;
  case 4:
   return 8;
  case 5:
   return 64;
  case 6:
   return 16;
  case 7:
   return 128;
  case 8:
   return 32;
  case 9:
   return 512;
  case 10:
   return 256;
  case 11:
   return 2048;
  case 12:
   return 1024;
  default:
   return 0;
  }
 }
 /**
  * The sprm operand of a property value. A toggle property (bold, italic, ...) holds a BoolExpr
  * whose code is the operand itself: 0 off, 1 on, 0x80 as the style, 0x81 the opposite of it.
  */
 private static int toOperand(Object rawValue){
  return rawValue instanceof BoolExpr ? ((BoolExpr)rawValue).getCode() : Base64Codec3.toInt(rawValue);
 }
 private void writeIfPresent(int propertyId,Object rawValue){
  int entryId;
  if(rawValue!=null) {
      entryId=toOperand(rawValue);
      this.writer.writeSprm(propertyId,entryId);
  }
 }
 /**
  * Uses 1302 as the fallback source and 1300 as the primary source, with no increment.
  */
 protected final void writeFirstPair(){
  this.writeIntIndexed(33817,1302,1300,false);
 }
 protected final void writeSecondPair(){
  this.writeIntIndexedAlt(33816,1292,1290,false);
 }
 protected final void writeColorSchemeRef(){
  Object rawValue;
  rawValue=this.properties.get(160);
  this.writeColor(26736,rawValue);
 }
 /**
  * Copies bytes from 0 up to the current position. This way, leftover bytes from an earlier,
  * longer serialization that lie past the position are never returned.
  */
 protected final byte[] takeBytes(){
  int byteCount;
  byteCount=(int)this.writer.getStream().getPosition();
  byte combinedBytes[]=new byte[byteCount];
  this.writer.getStream().seek(0);
  this.writer.getStream().read(combinedBytes,0,byteCount);
  return combinedBytes;
 }
 protected final boolean isLengthPending(){
  return this.lengthPending;
 }
 // Reserves a length byte and returns its position for endLengthPrefix.
 protected final long beginLengthPrefix(int propertyId,int entryType){
  long saved;
  this.lengthPending=true;
  this.writer.writeShort((short)propertyId);
  // Records the position of the length byte, so the entry is laid out as a 2-byte id, a 1-byte
  // length, then 2 flag bytes.
  saved=(int)this.writer.getStream().getPosition();
  this.writer.writeByte(((byte)0));
  this.writer.writeShort((short)SheetWriter.mapFlagBits(entryType));
  return saved;
 }
 // Back-patches the reserved length byte with the number of bytes written since.
 protected final void endLengthPrefix(long savedPosition){
  long current;
  long distance;
  current=this.writer.getStream().getPosition();
  this.writer.getStream().seek(savedPosition);
  // The distance counts the length byte itself, so distance-1 is the number of bytes after it.
  // Example: length byte at 12, flags at 13 and 14, five body bytes, so current is 20, distance is
  // 8 and 7 is written.
  distance=current-savedPosition;
  this.writer.writeByte(((byte)(distance-1)));
  this.writer.getStream().seek(current);
  this.lengthPending=false;
 }
 protected final void writeIntRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeIntValue(propertyId,rawValue);
 }
 protected final void writeBoolRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeBool(propertyId,rawValue);
 }
 /**
  * Writes the inverse of the stored Boolean, and nothing when the value is absent.
  */
 protected final void writeNegatedBoolRef(int propertyId,int sourceId){
  Object rawValue;
  boolean negated;
  rawValue=this.properties.get(sourceId);
  if(rawValue!=null) {
      negated=((Boolean)rawValue).booleanValue();
      this.writer.writeShortAndBooleanFlag(propertyId,!negated);
  }
 }
 protected final void writeValueRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeIfPresent(propertyId,rawValue);
 }
 protected final void writeOptionalRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeOptionalValue(propertyId,rawValue);
 }
 protected final void writeOptionalValue(int propertyId,Object rawValue){
  int entryId;
  if(rawValue!=null) {
      entryId=toOperand(rawValue);
      this.writer.writeSprm(propertyId,entryId);
  }
 }
 /**
  * Runs if either key exists. A nonzero value under rightIndex is converted with toIndex. When
  * that value is 0, the leftIndex value is used instead, plus one when inclusive. Example: right
  * 0, left 5, inclusive gives 6. Both values must be Integers.
  */
 protected final void writeIntIndexed(int propertyId,int leftIndex,int rightIndex,boolean inclusive){
  Object rawRightValue;
  int intRightValue;
  int intLeftValue;
  int index;
  if(this.properties.containsKey(leftIndex)||this.properties.containsKey(rightIndex)) {
      rawRightValue=this.properties.getOrDefault(rightIndex);
      intRightValue=((Integer)rawRightValue).intValue();
      if(intRightValue==0) {
          rawRightValue=this.properties.getOrDefault(leftIndex);
          intLeftValue=((Integer)rawRightValue).intValue();
          index=intLeftValue;
          if(inclusive) {
              ++index;
          }
      } else {
          index=PropertyCodes.toIndex(intRightValue);
      }
      this.writer.writeSprm(propertyId,index);
  }
 }
 /**
  * Same selection as writeIntIndexed, but a nonzero right value goes through toAltIndex.
  */
 protected final void writeIntIndexedAlt(int propertyId,int leftIndex,int rightIndex,boolean inclusive){
  Object rawRightValue;
  int intRightValue;
  int intLeftValue;
  int index;
  if(this.properties.containsKey(leftIndex)||this.properties.containsKey(rightIndex)) {
      rawRightValue=this.properties.getOrDefault(rightIndex);
      intRightValue=((Integer)rawRightValue).intValue();
      if(intRightValue==0) {
          rawRightValue=this.properties.getOrDefault(leftIndex);
          intLeftValue=((Integer)rawRightValue).intValue();
          index=intLeftValue;
          if(inclusive) {
              ++index;
          }
      } else {
          index=PropertyCodes.toAltIndex(intRightValue);
      }
      this.writer.writeSprm(propertyId,index);
  }
 }
 /**
  * Packs the operand as toLowBits(right value) shifted left 4 ORed with toHighBits(left value)
  * shifted left 6. Example: 1 and 2 give 16|128 = 144.
  */
 protected final void writePackedPair(int propertyId,int leftIndex,int rightIndex){
  Object rawRightValue;
  int intRightValue;
  int intLeftValue;
  int leftBits;
  int rightBits;
  if(this.properties.containsKey(leftIndex)||this.properties.containsKey(rightIndex)) {
      rawRightValue=this.properties.getOrDefault(rightIndex);
      intRightValue=((Integer)rawRightValue).intValue();
      intLeftValue=PropertyCodes.toLowBits(intRightValue);
      leftBits=intLeftValue<<4;
      rawRightValue=this.properties.getOrDefault(leftIndex);
      intRightValue=((Integer)rawRightValue).intValue();
      rightBits=PropertyCodes.toHighBits(intRightValue)<<6;
      intLeftValue=leftBits|rightBits;
      this.writer.writeSprm(propertyId,intLeftValue);
  }
 }
 /**
  * Integer and BoolExpr values are written directly, and anything else goes through
  * Base64Codec3.toInt. Null writes nothing.
  */
 protected final void writeIntValue(int propertyId,Object rawIntValue){
  int intValue;
  if(rawIntValue==null) {
      return;
  }
  if(rawIntValue instanceof Integer) {
      Integer integerValue=(Integer)rawIntValue;
      intValue=integerValue.intValue();
  } else if(rawIntValue instanceof BoolExpr) {
      BoolExpr flags=(BoolExpr)rawIntValue;
      intValue=flags.getCode();
  } else {
      intValue=Base64Codec3.toInt(rawIntValue);
  }
  this.writer.writeSprm(propertyId,intValue);
 }
 /**
  * The value must be a Boolean, and null writes nothing.
  */
 protected final void writeBool(int propertyId,Object rawValue){
  Boolean value;
  if(rawValue!=null) {
      value=(Boolean)rawValue;
      this.writer.writeShortAndBooleanFlag(propertyId,value.booleanValue());
  }
 }
 protected final void writeBlobRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeTextBody(propertyId,rawValue);
 }
 /**
  * Writes the id, a fixed byte 10, then the full cell info. A null or empty descriptor writes
  * nothing.
  */
 protected final void writeTextBody(int propertyId,Object rawValue){
  BorderDescriptor fillInfo;
  fillInfo=(BorderDescriptor)rawValue;
  if(fillInfo!=null) {
      if(!fillInfo.isEmpty()) {
          this.writer.writeShort((short)propertyId);
          this.writer.writeByte(((byte)10));
          TableCellCodec.writeCellInfo(fillInfo,this.writer);
      }
  }
 }
 /**
  * Compact variant: writes the id and then the compact cell info, with no extra byte.
  */
 protected final void writeTextProps(int propertyId,Object rawValue){
  BorderDescriptor fillInfo;
  fillInfo=(BorderDescriptor)rawValue;
  if(fillInfo!=null) {
      if(!fillInfo.isEmpty()) {
          this.writer.writeShort((short)propertyId);
          TableCellCodec.writeCompactCellInfo(fillInfo,this.writer);
      }
  }
 }
 protected final void writeMessageRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeMessageOpt(propertyId,rawValue);
 }
 protected final void writeMessageSkipRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeMessageSkip(propertyId,rawValue);
 }
 /**
  * Written only for a LineFormat without a parent. Writes the id, byte 8, then the extended style
  * form.
  */
 protected final void writeMessageOpt(int propertyId,Object rawValue){
  LineFormat descriptor;
  int version;
  descriptor=(LineFormat)rawValue;
  if(descriptor!=null) {
      if(!descriptor.hasParent()) {
          this.writer.writeShort((short)propertyId);
          version=8;
          this.writer.writeByte(((byte)version));
          StyleCodec.writeStyleEx(descriptor,this.writer,true);
      }
  }
 }
 /**
  * Same condition as writeMessageOpt, but writes the legacy style form without the extra byte.
  */
 protected final void writeMessageSkip(int propertyId,Object rawValue){
  LineFormat descriptor;
  descriptor=(LineFormat)rawValue;
  if(descriptor!=null) {
      if(!descriptor.hasParent()) {
          this.writer.writeShort((short)propertyId);
          StyleCodec.writeStyleLegacy(descriptor,this.writer,true);
      }
  }
 }
 /**
  * Writes the colour converted to its packed form. writeColorEx writes a palette index instead.
  */
 protected final void writeColor(int propertyId,Object rawValue){
  if(rawValue!=null) {
      Color2 color2=(Color2)rawValue;
      int color=PaletteColors.toPacked(color2);
      this.writer.writeSprm(propertyId,color);
  }
 }
 protected final void writeColorEx(int propertyId,Object rawValue){
  Color2 color2;
  if(rawValue!=null) {
      color2=(Color2)rawValue;
      int color=PaletteColors.toPaletteIndex(color2);
      this.writer.writeSprm(propertyId,color);
  }
 }
 /**
  * setPendingIds must have been called first. Writes keys in stored order until reaching the first
  * key at or above limitKey. Example: keys 3, 7, 12 with limit 8 write 3 and 7 and leave
  * pendingIndex at 2.
  */
 protected final void flushPendingUpTo(int limitKey){
  int currentKey;
  while(this.pendingIndex<this.pendingIds.size()) {
      currentKey=this.pendingIds.keyAt(this.pendingIndex);
      if(currentKey>=limitKey) {
          break;
      }
      currentKey=this.pendingIds.keyAt(this.pendingIndex);
      this.writePending(currentKey);
      ++this.pendingIndex;
  }
 }
 /**
  * Integer.MAX_VALUE as the limit lets every remaining key through.
  */
 protected final void flushAll(){
  this.flushPendingUpTo(2147483647);
 }
 /**
  * Reuses the existing array when there is one. Because put is keyed, duplicate ids collapse into
  * one entry.
  */
 protected final void setPendingIds(int pendingIds[]){
  SparseArray<Object> existing;
  existing=this.pendingIds;
  if(existing==null) {
      this.pendingIds=new SparseArray<Object>();
  } else {
      this.pendingIds.clear();
  }
  for(int key:pendingIds) {
   this.pendingIds.put(key,0);
  }
  this.pendingIndex=0;
 }
 /**
  * Replaces the current properties and overwrites the stream from position 0 on each call.
  */
 protected final byte[] serialize(CellProperties properties){
  this.properties=properties;
  this.writer.getStream().seek(0);
  this.writeBody();
  return this.takeBytes();
 }
 protected final boolean isNested(){
  return this.nested;
 }
 protected final void writeObjectRef(int propertyId,int sourceId){
  Object rawValue;
  rawValue=this.properties.get(sourceId);
  this.writeObjectValue(propertyId,rawValue);
 }
 protected final void writeObjectValue(int propertyId,Object rawValue){
  int entryId;
  if(rawValue!=null) {
      entryId=toOperand(rawValue);
      this.writer.writeSprm(propertyId,entryId);
  }
 }
 // Writes the revision header, then the revision's own properties through writeBody.
 protected final void writeSubDocument(int propertyId,int nestedId){
  RevisionAuthor value;
  CellProperties outerProperties;
  if(this.properties.hasRevision()) {
      value=this.properties.getRevision();
      // The header is the id, bytes 7 and 1, the author name's string-table index as a
      // little-endian short, the date, and then the nestedId flag set to true.
      this.writer.writeShort((short)propertyId);
      this.writer.writeByte(((byte)7));
      this.writer.writeByte(((byte)1));
      this.writer.writeLittleEndianShort((short)this.owner.getOrAdd(value.getName()));
      DttmConverter.writeDate(value.getValue(),this.writer);
      this.writer.writeShortAndBooleanFlag(nestedId,true);
      this.nested=true;
      // Helpers called from writeBody read this.properties, so the revision properties are swapped
      // in and the outer ones restored afterwards. The nested flag is on only during that call.
      outerProperties=this.properties;
      this.properties=value.getRevisionProperties();
      this.writeBody();
      this.properties=outerProperties;
      this.nested=false;
  }
 }
}
