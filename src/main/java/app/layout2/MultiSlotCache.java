/*
 * Caches four PathElement slots, each clipped with its own ColorOperator template, and builds a
 * slot only when it is first requested. Subclasses reach the slots through getSlot0 to getSlot3.
 * collectSlots reports only the slots built so far, in index order. onRecord and onEntry are empty
 * hooks that subclasses may override.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.LineSegment;
import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;
import app.core.PathElement;

import java.util.ArrayList;
import java.util.Collection;

abstract class MultiSlotCache {
 /**
  * Sizes both the templates and the slots arrays, so valid slot indices run from 0 to 3.
  */
 private static int SLOT_COUNT=4;
 private ColorOperator templates[];
 private PathElement slots[];
 protected MultiSlotCache(){
  super();
  this.slots=new PathElement[MultiSlotCache.SLOT_COUNT];
  this.initTemplates();
 }
 /**
  * Templates 0 and 1 are built on Color2.BLACK and templates 2 and 3 on Color2.WHITE, with first
  * arguments 102 then 51 in each pair.
  */
 private void initTemplates(){
  this.templates=new ColorOperator[MultiSlotCache.SLOT_COUNT];
  Color2 sampleColor;
  sampleColor=new Color2(102,Color2.BLACK);
  this.templates[0]=new ColorOperator(sampleColor);
  sampleColor=new Color2(51,Color2.BLACK);
  this.templates[1]=new ColorOperator(sampleColor);
  sampleColor=new Color2(102,Color2.WHITE);
  this.templates[2]=new ColorOperator(sampleColor);
  sampleColor=new Color2(51,Color2.WHITE);
  this.templates[3]=new ColorOperator(sampleColor);
 }
 // Slots are built lazily on first access.
 private void buildSlot(int index){
  PathElement newSlot;
  Path2 elementPath;
  newSlot=new PathElement();
  newSlot.setClip(this.templates[index]);
  elementPath=new Path2();
  // Each new slot starts with exactly one empty Path2 in its path's segment list.
  Lists.addAndGetIndex(newSlot.getPath().getSegments(),elementPath);
  this.slots[index]=newSlot;
 }
 /**
  * The null check makes buildSlot run at most once per index. An index outside 0 to 3 throws
  * ArrayIndexOutOfBoundsException.
  */
 private PathElement getSlot(int index){
  if(this.slots[index]==null) {
      this.buildSlot(index);
  }
  return this.slots[index];
 }
 protected final PathElement getSlot3(){
  return this.getSlot(3);
 }
 protected final PathElement getSlot2(){
  return this.getSlot(2);
 }
 protected final PathElement getSlot1(){
  return this.getSlot(1);
 }
 protected final PathElement getSlot0(){
  return this.getSlot(0);
 }
 void onRecord(int objectId,LineSegment matrix){
 }
 void onEntry(int entryId,PackedColor color,int endBoundary){
 }
 /**
  * A fresh cache returns an empty list. A slot appears only after its getter has been called.
  */
 final Collection<PathElement> collectSlots(){
  ArrayList<PathElement> results;
  results=new ArrayList<PathElement>();
  if(this.slots[0]!=null) {
      PathElement pathElement=this.slots[0];
      Lists.addAndGetIndex(results,pathElement);
  }
  if(this.slots[1]!=null) {
      PathElement pathElement=this.slots[1];
      Lists.addAndGetIndex(results,pathElement);
  }
  if(this.slots[2]!=null) {
      PathElement pathElement=this.slots[2];
      Lists.addAndGetIndex(results,pathElement);
  }
  if(this.slots[3]!=null) {
      PathElement pathElement=this.slots[3];
      Lists.addAndGetIndex(results,pathElement);
  }
  return results;
 }
}
