/*
 * Class whose constructor takes one boolean and eight long arguments.
 */
package app.layout;

class LayoutMetrics {
    public LayoutMetrics(boolean flag, long first, long second, long third, long fourth, long fifth, long sixth, long seventh, long eighth) {

    }
}
