/*
 * A callback that receives one Node2 at a time.
 */
package app.layout2;

interface NodeConsumer {
    void accept(Node2 node);
}
