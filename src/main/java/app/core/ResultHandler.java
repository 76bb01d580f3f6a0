/*
 * Callback that receives one Transformable result through handle.
 */
package app.core;

 interface ResultHandler {
	void handle(Transformable result);
}
