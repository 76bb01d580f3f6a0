/*
 * Holds an ordered list of child nodes and makes itself the parent of each one added. Every search
 * walks the children from last to first and searches a nested container before testing that
 * container itself, so the deepest, latest visible match wins. closeAll, canContain and
 * findFirstOpen all work through findLastMatching with depth 0. Text output joins the children's
 * text, and writeTo brackets the children with exitBlock before them and enterBlock after them.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.StringBuilders;

import java.util.ArrayList;
import java.util.Iterator;

abstract class ContainerNode2 extends ContentNode2 implements Iterable<ContentNode2> {
 /**
  * Kept in insertion order. addChild and removeChild keep each child's parent link in step with
  * this list.
  */
 private ArrayList<ContentNode2> children;
 ContainerNode2(){
  super();
  this.children=new ArrayList<ContentNode2>();
 }
 /**
  * Returns null for an empty container instead of throwing.
  */
 final ContentNode2 lastChild(){
  ContentNode2 result;
  if(this.children.size()>0) {
      result=this.children.get(this.children.size()-1);
  } else {
      result=null;
  }
  return result;
 }
 /**
  * Uses the depth-0 wildcard, so it returns the last visible node found by the backward,
  * depth-first search.
  */
 final ContentNode2 findFirstOpen(){
  return this.findLastMatching(((byte)0));
 }
 /**
  * Keeps closing the last visible node until none is found, so it stops only once close() has left
  * nothing for findLastMatching to return.
  */
 final void closeAll(){
  for(;;) {
   ContentNode2 item=this.findLastMatching(((byte)0));
   if(item==null) {
       return;
   }
   item.close();
  }
 }
 // A depth of 0 matches any type; nested containers are searched first.
 final ContentNode2 findLastMatching(byte depth){
  ContentNode2 rootNode=null;
  ContentNode2 rawTarget;
  int index;
  ContainerNode2 asContainer;
  boolean active;
  // Example at depth 3 with children [A type 3 visible, C container holding hidden B type 3]: C is
  // searched and yields null, then C itself is tested, and A at index 0 is returned unless C is a
  // visible type-3 node.
  for(index=this.children.size()-1; index>=0; --index) {
      rawTarget=this.children.get(index);
      asContainer=Casts.tryCast(rawTarget,ContainerNode2.class);
      if(asContainer!=null) {
          rootNode=asContainer.findLastMatching(depth);
          if(rootNode!=null) {
              return rootNode;
          }
      }
      active=rawTarget.getType()==depth;
      if(!active) {
          if(depth!=0) {
              continue;
          }
      }
      if(!rawTarget.isVisible()) {
          continue;
      }
      return rawTarget;
  }
  // Every non-null result has already been returned inside the loop, so this is reached only with
  // null.
  return rootNode;
 }
 /**
  * Null child texts are skipped, so an empty container yields "".
  */
 @Override String getText(){
  String text2;
  StringBuilder output=new StringBuilder();
  for(ContentNode2 child:this.children) {
      text2=child.getText();
      StringBuilders.appendIfNotNull(output,text2);
  }
  return output.toString();
 }
 final ContentNode2 getChild(int index){
  return this.children.get(index);
 }
 final boolean isEmpty(){
  return this.children.size()==0;
 }
 final int getCount(){
  return this.children.size();
 }
 final ContentNode2 addChild(ContentNode2 child){
  Lists.addAndGetIndex(this.children,child);
  child.setParent(this);
  return child;
 }
 /**
  * ArrayList.remove drops only the first equal entry, and the parent link is cleared even when the
  * child was not in the list.
  */
 final void removeChild(ContentNode2 child){
  this.children.remove(child);
  child.setParent(null);
 }
 @Override public Iterator<ContentNode2> iterator(){
  return this.children.iterator();
 }
 @Override void writeTo(DocumentRenderer writer){
  writer.exitBlock(this);
  for(ContentNode2 child:this.children) {
      child.writeTo(writer);
  }
  writer.enterBlock(this);
 }
 /**
  * Asks each last visible node in turn whether it can take other. Level-1 nodes are detached after
  * being asked. The loop stops on the first yes or when other is level 2. Otherwise the node is
  * closed and, if it is of type 12, detached before the next search. The result is false when no
  * open node is found.
  */
 @Override boolean canContain(ContentNode2 other){
  boolean result=false;
  ContentNode2 nestedOpen;
  for(;;) {
   nestedOpen=this.findLastMatching(((byte)0));
   if(nestedOpen==null) {
       break;
   }
   result=nestedOpen.canContain(other);
   if(nestedOpen.getLevel()==1) {
       nestedOpen.removeFromParent();
   }
   if(other.getLevel()==2) {
       break;
   }
   if(result) {
       break;
   }
   nestedOpen.close();
   if(nestedOpen.getType()==12) {
       nestedOpen.removeFromParent();
   }
  }
  return result;
 }
 /**
  * Searches in the same order as findLastMatching, but a node matches only when hasType accepts
  * it, with no wildcard.
  */
 final ContentNode2 findLastMatchingAny(byte... types){
  ContentNode2 rawTarget=null;
  ContentNode2 target;
  int index;
  ContainerNode2 asContainer;
  boolean active;
  for(index=this.children.size()-1; index>=0; --index) {
      target=this.children.get(index);
      asContainer=Casts.tryCast(target,ContainerNode2.class);
      if(asContainer!=null) {
          rawTarget=asContainer.findLastMatchingAny(types);
          if(rawTarget!=null) {
              return rawTarget;
          }
      }
      active=target.hasType(types);
      if(!active) {
          continue;
      }
      if(!target.isVisible()) {
          continue;
      }
      return target;
  }
  return rawTarget;
 }
 /**
  * Nested containers are handled before the container node itself is tested. Every child whose
  * type is not excluded is closed, whether visible or not.
  */
 final void closeExcept(byte... excludedTypes){
  ContentNode2 item;
  ContainerNode2 asContainer;
  for(ContentNode2 child:this.children) {
      item=child;
      asContainer=Casts.tryCast(item,ContainerNode2.class);
      if(asContainer!=null) {
          ContainerNode2 nested=asContainer;
          nested.closeExcept(excludedTypes);
      }
      if(!item.hasType(excludedTypes)) {
          item.close();
      }
  }
 }
}
