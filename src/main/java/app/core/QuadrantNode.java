/*
 * Holds four FloatTriple references that only the constructor sets; each getter returns the one
 * passed in the matching position.
 */
package app.core;

final class QuadrantNode {

    private FloatTriple childD;
    private FloatTriple childC;
    private FloatTriple childB;
    private FloatTriple childA;

    public QuadrantNode(FloatTriple a, FloatTriple b, FloatTriple c, FloatTriple d) {
        super();
        this.childA = a;
        this.childB = b;
        this.childC = c;
        this.childD = d;
    }

    public final FloatTriple getChildD() {
        return childD;
    }

    public final FloatTriple getChildC() {
        return childC;
    }

    public final FloatTriple getChildB() {
        return childB;
    }

    public final FloatTriple getChildA() {
        return childA;
    }
}
