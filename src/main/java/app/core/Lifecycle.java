/*
 * Package-private contract for objects that can be started and stopped.
 */
package app.core;

interface Lifecycle {

    void start();

    void stop();

}
