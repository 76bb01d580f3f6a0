/*
 * Loads chart-type definitions from an embedded XML resource into a chart, one chart family per
 * record index. handleRecord opens the resource and wraps it in a reader. It pushes that reader
 * onto a body builder made over a stub document part, then maps the index to a chart-type element
 * name. It walks the children of the chartTypes element, handing each child of the matching
 * element to ChartReader.read and skipping every other element. The resource stream is closed in a
 * finally block whether reading succeeds or fails.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.FontLoader;
import app.core.StreamUtil;
import app.core.StringUtils2;

final class ChartTypeTester implements RecordCallback {

    /**
     * Builds a minimal in-memory part that holds only an empty document element, so the package
     * loader has a part to open. The stream is rewound to zero after writing so the loader reads
     * from the first byte.
     */
    private static app.core.OpcPart createDocument() {
        app.core.OpcPart part = new app.core.OpcPart("document.xml", "test");
        part.setData(new Buffer2());
        StreamUtil.writeString("<document />", part.getStream());
        part.getStream().setPosition(0L);
        return part;
    }

    @Override
    public final void handleRecord(ContainerNode5 chart, int index) {
        // Indices the switch does not list leave this empty.
        String tag = "";
        ByteSink2 stream = app.core.ResourceLoader.readResource(
            "Aspose.Words.Resources.ChartTypes.xml",
            Document.class);
        try {
            // Rewinds the resource stream so the XML reader starts at its first byte.
            stream.setPosition(0L);
            SourceNode reader = new SourceNode(stream, new NumberingState());
            AbstractBodyBuilder document = ServiceLocator.createDefaultPackageLoader(createDocument());
            document.pushContext(reader);
            // Indices come in groups for the variants of one chart family. For example, 6, 7 and 8
            // all select barChart, 12 and 13 select bubbleChart, and 17 alone selects col3DChart.
            switch (index) {
                case 0:
                case 1:
                case 2:
                    tag = "areaChart";
                    break;
                case 3:
                case 4:
                case 5:
                    tag = "area3DChart";
                    break;
                case 6:
                case 7:
                case 8:
                    tag = "barChart";
                    break;
                case 9:
                case 10:
                case 11:
                    tag = "bar3DChart";
                    break;
                case 12:
                case 13:
                    tag = "bubbleChart";
                    break;
                case 14:
                case 15:
                case 16:
                    tag = "colChart";
                    break;
                case 17:
                    tag = "col3DChart";
                    break;
                case 18:
                case 19:
                case 20:
                    tag = "col3DClusteredChart";
                    break;
                case 21:
                    tag = "doughnutChart";
                    break;
                case 22:
                case 23:
                case 24:
                    tag = "lineChart";
                    break;
                case 25:
                    tag = "line3DChart";
                    break;
                case 26:
                    tag = "pieChart";
                    break;
                case 27:
                    tag = "pie3DChart";
                    break;
                case 28:
                case 29:
                    tag = "ofPieChart";
                    break;
                case 30:
                    tag = "radarChart";
                    break;
                case 31:
                    tag = "scatterChart";
                    break;
                case 32:
                    tag = "stockChart";
                    break;
                case 33:
                    tag = "surfaceChart";
                    break;
                case 34:
                    tag = "surface3DChart";
            }

            // Each pass moves to the next child of chartTypes. The matching family element has
            // each of its own children read into the chart, and the continue avoids skipping it a
            // second time. Any other element is skipped whole, so the reader stays on sibling
            // boundaries.
            while (document.getReader().moveToNextChild("chartTypes")) {
                if (StringUtils2.equalsNullSafe(document.getReader().getLocalName(), tag)) {
                    while (document.getReader().moveToNextChild(tag)) {
                        ChartReader.read(document, chart);
                    }
                    continue;
                }
                document.getReader().skip();
            }
        } finally {
            if (stream != null) {
                stream.close();
            }

        }

    }
}
