/*
 * Holds two FloatMatrix values. cloneWithSecond builds its result on a copy of the first matrix
 * and concatenates the second onto it with argument 1.
 */
package app.layout2;

import app.core.FloatMatrix;

final class SlotPair {
 private FloatMatrix first;
 private FloatMatrix second;
 SlotPair(FloatMatrix primary,FloatMatrix secondary){
  super();
  this.first=primary;
  this.second=secondary;
 }
 final FloatMatrix cloneWithSecond(){
  FloatMatrix combined;
  combined=this.getFirst().copy();
  combined.concat(this.second,1);
  return combined;
 }
 final FloatMatrix getSecond(){
  return this.second;
 }
 final FloatMatrix getFirst(){
  return this.first;
 }
}
