/*
 * A one-step setup for a connection shape: it clears the fill, resets the geometry format, gives
 * the line a fixed width, index and dash type, and adds a line end on the begin side, the end side
 * or both, as the connector properties flag them.
 */
package app.layout2;

final class EnhancedFeatureInit extends AbstractStep {
    private boolean beginSide;
    private boolean endSide;

    /**
     * The two side flags are copied here, so process uses the values from construction time.
     */
    public EnhancedFeatureInit(ConnectorProperties connectorProperties) {
        this.beginSide = connectorProperties.isBeginSide();
        this.endSide = connectorProperties.isEndSide();
    }

    @Override
    public final void process(DmlShape connectionShape) {
        connectionShape.setFill(new NullPlaceholder());
        connectionShape.setGeometryFormat(new ChartProperties());
        connectionShape.getLine().storeWidth(6350.0d);
        connectionShape.getLine().setIndexValue(2);
        connectionShape.getLine().setDashType(0);
        if (this.beginSide) {
            connectionShape.getLine().setGlow(new TextContentNode());
            connectionShape.getLine().getGlow().setValueType(1);
        }
        if (this.endSide) {
            connectionShape.getLine().setEffect(new ShadingStyle());
            connectionShape.getLine().getEffect().setValueType(1);
        }
    }

    /**
     * Reports done at once, since process does all its work in one call.
     */
    @Override
    public final boolean isFinished() {
        return true;
    }
}
