/*
 * Reads connector settings from a string-keyed property map: source and destination node names,
 * begin and end arrow styles, dimension, routing shape, and two lists of point codes. load
 * overrides a field only when its key is present, so absent keys keep the defaults below, and the
 * getters expose the loaded values.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringKeyedMap;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class ConnectorProperties {
  private String srcNode = "", dstNode = "";
  /**
   * Defaults kept when load finds no key: begin style 2, end style 0 (so isEndSide is true),
   * dimension 1 and route 3.
   */
  private int beginStyle = 2, endStyle = 0, dimension = 1, route = 3;
  private ArrayList<Integer> beginPoints = new ArrayList<Integer>();
  private ArrayList<Integer> endPoints = new ArrayList<Integer>();

  /**
   * Parses a space-separated value into anchor codes appended to points. When the key is missing
   * or its value is empty, it appends the four codes 5, 8, 6 and 1 instead. The list is never
   * cleared, so each call adds to what is already there.
   */
  private static void parsePoints(StringKeyedMap<String> map, String key,
      ArrayList<Integer> points) {
    if (map.containsKey(key) && StringUtils3.isNotEmpty(map.get(key))) {
      String[] parts = StringUtils2.splitChar(map.get(key), ' ');
      for (String val : parts) Lists.addAndGetIndex(points, FormatUtil.parseTextAnchor(val));

    } else {
      Lists.addAndGetIndex(points, 5);
      Lists.addAndGetIndex(points, 8);
      Lists.addAndGetIndex(points, 6);
      Lists.addAndGetIndex(points, 1);
    }
  }

  public final void load(StringKeyedMap<String> map) {
    if (map.containsKey("srcNode")) this.srcNode = map.get("srcNode");

    if (map.containsKey("dstNode")) this.dstNode = map.get("dstNode");

    if (map.containsKey("begSty")) this.beginStyle = FormatUtil.parseArrowMode(map.get("begSty"));

    if (map.containsKey("endSty")) this.endStyle = FormatUtil.parseArrowMode(map.get("endSty"));

    if (map.containsKey("dim")) this.dimension = FormatUtil.parseLayoutKind(map.get("dim"));

    if (map.containsKey("connRout")) this.route = FormatUtil.parseConnShape(map.get("connRout"));

    // Both point lists receive entries on every load, even without their keys, through the
    // defaults in parsePoints.
    parsePoints(map, "begPts", this.beginPoints);
    parsePoints(map, "endPts", this.endPoints);
    AlignmentHelper.fromProperties(map);
  }

  public final boolean isEndPointHorizontal() {
    return this.dimension == 0;
  }

  public final boolean isEndSide() {
    return this.endStyle == 0;
  }

  public final boolean isBeginSide() {
    return this.beginStyle == 0;
  }

  public final int getRoute() {
    return route;
  }

  public final ArrayList<Integer> getEndPoints() {
    return endPoints;
  }

  public final ArrayList<Integer> getBeginPoints() {
    return beginPoints;
  }

  public final String getDstNode() {
    return dstNode;
  }

  public final String getSrcNode() {
    return srcNode;
  }

}
