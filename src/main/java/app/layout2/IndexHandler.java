/*
 * Callback contract that receives one integer index per handleIndex call.
 */
package app.layout2;

interface IndexHandler {
 public abstract void handleIndex(int index);
}
