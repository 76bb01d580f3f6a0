/*
 * Sets count to the number of nodes getChildNodes(8, true) returns, but only when the base is
 * active and should count.
 */
package app.layout2;

final class ElementCounter extends CounterBase
{
    ElementCounter(final ContentNode4 node2, final LoadOptions options) {
        super(node2, options.getSettings(), 262144, 0);
        if (this.isActive() && this.shouldCount()) {
            this.count = this.node.getChildNodes(8, true).getCount();
        }
    }
}
