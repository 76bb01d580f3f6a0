package app.layout2;

final class EnhancedFeatureInit extends AbstractStep {
    private boolean beginSide;
    private boolean endSide;

    public EnhancedFeatureInit(ConnectorProperties connectorProperties) {
        this.beginSide = connectorProperties.isBeginSide();
        this.endSide = connectorProperties.isEndSide();
    }

    /**
     * Connector styling: no fill, outline width 6350, cap 2, dash 0. Head and tail ends of type 1
     * are added only on the sides the properties enable.
     */
    @Override
    public final void configure(DmlShape connectionShape) {
        connectionShape.setFill(new NullPlaceholder());
        connectionShape.setPaint(new ChartProperties());
        connectionShape.getOutline().setWidth(6350.0d);
        connectionShape.getOutline().setCapType(2);
        connectionShape.getOutline().setDashType(0);
        if (this.beginSide) {
            connectionShape.getOutline().setHeadEnd(new TextContentNode());
            connectionShape.getOutline().getHeadEnd().setValueType(1);
        }
        if (this.endSide) {
            connectionShape.getOutline().setTailEnd(new ShadingStyle());
            connectionShape.getOutline().getTailEnd().setValueType(1);
        }
    }

    @Override
    public final boolean usesDefaults() {
        return true;
    }
}
