/*
 * Turns SVG-style path data, read from sink.getName(), into drawing calls on the ActiveTool sink.
 * A subpath starts with setPoint, straight segments go through the sink's moveTo, every curve goes
 * through cubicTo, and a close calls reset. Quadratic commands and elliptical arcs are converted
 * to cubic Béziers before they reach the sink. parse tracks the absolute pen point and the last
 * control point, and the helper methods share the current field and the subpathOpen flag.
 */
package app.layout;


class PathParser {

    /**
     * Set by the first moveTo of a subpath and cleared by closePath, so that setPoint is sent once
     * per subpath.
     */
    private boolean subpathOpen = false;
    /**
     * Pen position used by the drawing helpers. The helpers either replace it with a new Point or
     * shift it in place.
     */
    private Point current = Point.origin();
    private ActiveTool sink;

    public PathParser(ActiveTool shape) {
        this.sink = shape;
    }

    /**
     * Counterclockwise angle from u to v, in the range [0, 2π). For example, u=(1,0) and v=(0,-1)
     * give θ1=0 and θ2=-π/2, so the result is 2π-π/2 = 3π/2.
     */
    private static float angleBetween(float ux, float uy, float vx, float vy) {
        float theta1 = (float)Math.atan2(uy, ux);
        float theta2 = (float)Math.atan2(vy, vx);
        if (theta2 >= theta1)
            return theta2 - theta1;
        return (float)(Math.PI * 2) - (theta1 - theta2);
    }

    /**
     * Reads an optional sign, integer digits, an optional fraction and an optional exponent,
     * advancing index[0] past them. If the index is already at the end it returns 0, and text
     * without digits also reads as 0.
     */
    private float parseNumber(String path, int[] index) {
        if(index[0] >= path.length()) return 0;
        float sign = 1;
        int int_part = 0;
        float frac_part = 0;
        int exp_sign = 1;
        int exp = 0;

        if(path.charAt(index[0]) == '+')     ++index[0];
        else if(path.charAt(index[0]) == '-'){++index[0]; sign = -1;}

        while(index[0] < path.length() && path.charAt(index[0]) >= '0' && path.charAt(index[0]) <= '9')
            int_part = int_part * 10 + path.charAt(index[0]++) - '0';
        if(index[0] < path.length() && path.charAt(index[0]) == '.'){
            ++index[0];
            float base = 1;
            while(index[0] < path.length() && path.charAt(index[0]) >= '0' && path.charAt(index[0]) <= '9'){
                frac_part += (path.charAt(index[0]++) - '0') * (base *= 0.1f);
            }
        }
        if(index[0] < path.length() && (path.charAt(index[0]) == 'e' || path.charAt(index[0]) == 'E')){
            ++index[0];

            if(path.charAt(index[0]) == '+')     ++index[0];
            else if(path.charAt(index[0]) == '-'){++index[0]; exp_sign = -1;}

            while(index[0] < path.length() && path.charAt(index[0]) >= '0' && path.charAt(index[0]) <= '9')
                exp = exp * 10 + path.charAt(index[0]++) - '0';
        }
        // Swallows one separating space so the next call starts on a digit or sign. This works
        // because parse has already collapsed whitespace to single spaces.
        if(index[0] < path.length() && path.charAt(index[0]) == ' ')
            ++index[0];

        // For example, "-1.5e2" gives sign -1, int_part 1, frac_part 0.5 and exp 2, so the result
        // is -150.
        return sign * (int_part + frac_part) * (float)Math.pow(10, exp_sign * exp);
    }

    /**
     * With absolute set, the arguments are used as they are. Otherwise they are offsets from
     * current, which is shifted in place. The final current point is passed to the sink as the end
     * of the curve.
     */
    private void cubicTo(float xc1, float yc1,
                        float xc2, float yc2,
                        float x, float y,
                        boolean absolute) {
        Point ctrl1, ctrl2;
        if (absolute) {
            ctrl1 = new Point(xc1, yc1);
            ctrl2 = new Point(xc2, yc2);
            current = new Point(x, y);
        } else {
            ctrl1 = new Point(current.getX() + xc1, current.getY() + yc1);
            ctrl2 = new Point(current.getX() + xc2, current.getY() + yc2);
            current.setX(current.getX()+x);
            current.setY(current.getY()+y);
        }
        sink.cubicTo(ctrl1, ctrl2, current);
    }

    // Approximates the elliptical arc by cubic segments of at most a quarter turn each.
    private void arcTo(float x, float y,
                      float rx, float ry, float angle,
                      boolean largearc, boolean sweep,
                      boolean absolute) {
        // start keeps the previous pen point. With absolute set, current is replaced by a new
        // Point, so start is not changed.
        Point start = current;
        if(absolute) {
            current = new Point(x, y);
        } else {
            start.setX(start.getX() + x);
            current.setY(current.getY() + y);
        }
        Point end = current;

        // A zero radius turns the arc into a straight segment, sent to the sink through moveTo
        // just as lineTo does.
        if (rx == 0 || ry == 0) {
            sink.moveTo(end);
            return;
        }

        // Converts the rotation angle from degrees to radians.
        double xang = 0.017453292f * angle;
        float sin_th = (float)Math.sin(xang);
        float cos_th = (float)Math.cos(xang);

        // prime_x and prime_y are half the start-to-end difference rotated by -angle. This is the
        // start point in a frame centred on the chord midpoint and aligned with the ellipse axes.
        float prime_x = (start.getX() - end.getX()) * cos_th / 2.0f + (start.getY() - end.getY()) * sin_th / 2.0f;
        float neg_sin_th = -sin_th;
        float prime_y = (start.getX() - end.getX()) * neg_sin_th / 2.0f + (start.getY() - end.getY()) * cos_th / 2.0f;

        float rx_sq = rx * rx;
        float rx_ry = rx * ry;
        float ry_px_sq = ry * ry * prime_x * prime_x;
        // radii_check is the numerator under the root that gives the centre offset. A negative
        // value means no ellipse with these radii passes through both points.
        float radii_check = rx_sq * ry * ry - rx_sq * prime_y * prime_y - ry_px_sq;
        float coef;
        if (radii_check < 0.0) {
            // radii too small for the end points: scale them up
            float scale = (float)Math.sqrt(1.0 - radii_check / (rx_sq * ry * ry));
            rx *= scale;
            ry *= scale;
            // After scaling, the chord is a diameter, so the centre lies on the midpoint and the
            // offset coefficient is 0.
            coef = 0;
        } else {
            // The sign chooses which of the two possible centres to use. When largearc and sweep
            // are equal, the negative root is taken.
            coef = ((largearc && sweep) || (!largearc && !sweep) ? -1 : 1) * (float) Math.sqrt(radii_check / (rx_sq * prime_y * prime_y + ry_px_sq));
        }
        float xx = coef * rx * prime_y / ry;
        float yy = -coef * ry * prime_x / rx;

        // Rotates the offset back by angle and adds the chord midpoint, giving the centre in path
        // coordinates.
        float center_x = cos_th * xx - sin_th * yy + (start.getX() + end.getX()) / 2.0f;
        float center_y = sin_th * xx + cos_th * yy + (start.getY() + end.getY()) / 2.0f;

        float ux = (prime_x - xx) / rx;
        float uy = (prime_y - yy) / ry;
        // theta is the start angle and delta the sweep from the start vector to the end vector,
        // both in the unit-circle frame of the ellipse.
        float theta = angleBetween(1, 0, ux, uy);
        float delta = angleBetween(ux, uy, (-prime_x - xx) / rx, (-prime_y - yy) / ry);

        float PIx2 = 2 * (float)Math.PI;
        // Makes delta's sign match sweep. With sweep false, a delta of 3π/2 becomes -π/2; with
        // sweep true, a negative delta gains 2π.
        if (!sweep && delta > 0)
            delta -= PIx2;
        else if (sweep && delta < 0)
            delta += PIx2;

        // For example, delta = 3π/4 gives 2 segments of 3π/8 each. A zero sweep gives 0 segments,
        // so no curve is emitted.
        int segs = (int)Math.ceil(Math.abs(delta / (Math.PI / 2)));

        delta = delta / segs;
        // Length of the control handle for one segment on the unit circle. For a quarter turn,
        // 8/3·sin²(π/8)/sin(π/4) ≈ 0.5523.
        float t = (float)(8f / 3f * Math.sin(delta / 4) * Math.sin(delta / 4) / Math.sin(delta / 2));
        float startX = start.getX();
        float startY = start.getY();
        for (int i=0; i<segs; ++i) {
            float cosStart = (float)Math.cos(theta);
            float sinStart = (float)Math.sin(theta);
            theta += delta;
            float cosEnd = (float)Math.cos(theta);
            float sinEnd = (float)Math.sin(theta);
            float rxCos = cos_th * rx;
            float rySin = sin_th * ry;
            float endX = rxCos * cosEnd - rySin * sinEnd + center_x;
            float rxSin = sin_th * rx;
            float ryCos = cos_th * ry;
            float endY = rxSin * cosEnd + ryCos * sinEnd + center_y;

            // The first handle adds the ellipse tangent at the segment's start angle, scaled by t,
            // and the second subtracts the tangent at its end angle. Both tangents include the
            // axis rotation.
            cubicTo(startX + (-cos_th * rx * sinStart - rySin * cosStart) * t,
                    startY + (neg_sin_th * rx * sinStart + cosStart * ryCos) * t,
                    endX + (rxCos * sinEnd + rySin * cosEnd) * t,
                    endY + (rxSin * sinEnd - ryCos * cosEnd) * t,
                    endX, endY, absolute);
            // The next segment starts where this one ended, computed on the ellipse itself rather
            // than read from current.
            startX = endX;
            startY = endY;
        }
    }

    private void moveTo(float x, float y, boolean absolute) {
        if(absolute)
            current = new Point(x, y);
        else{
            current.setX(current.getX()+x);
            current.setY(current.getY()+y);
        }
        // Only the first moveTo of an open subpath reaches sink.setPoint. Later ones only move
        // current until closePath clears the flag.
        if (!subpathOpen) {
            sink.setPoint(current, true, true);
            subpathOpen = true;
        }
    }

    private void closePath() {
        sink.reset();
        // Clearing the flag makes the next moveTo begin a new subpath with setPoint.
        subpathOpen = false;
    }

    private void lineTo(float x, float y, boolean absolute) {
        if(absolute)
            current = new Point(x, y);
        else {
            current.setX(current.getX()+x);
            current.setY(current.getY()+y);
        }

        // The new pen point is passed to the sink through its moveTo, which is how straight
        // segments are drawn.
        sink.moveTo(current);
    }

    /**
     * 将path里的内容填到shape里
     */
    public void parse() {
        // A blank name produces no calls on the sink.
        if (StringUtil.isBlank(sink.getName())) return;

        char cmd = 0;
        float x0;
        float y0;
        float x1, y1, x2, y2;
        float x_start = 0;
        float y_start = 0;

        // Commas become spaces and runs of whitespace collapse to one space. parseNumber relies on
        // this, since it skips only a single space between numbers.
        String path = sink.getName().replace(',', ' ').replaceAll("\\s+", " ").trim();

        // The first character is taken as the first command, and reading continues right after it.
        cmd = path.charAt(0);
        int index = 1;
        // prevCmd is used to decide whether S and T may reflect. prevX and prevY hold the absolute
        // pen point.
        char prevCmd = ' ';
        float prevX = 0f;
        float prevY = 0f;
        // control point kept for the reflection of S and T
        float preX = 0f;
        float preY = 0f;

        while (index < path.length()) {
            // Skips the single space between a command letter and its first number.
            if (path.charAt(index) == ' ') index++;

            // A lowercase letter marks coordinates relative to prevX and prevY.
            boolean relative = Character.toUpperCase(cmd) != cmd;
            switch (Character.toUpperCase(cmd)) {
                case 'A':
                    // index is wrapped in a one-element array so parseNumber can advance it, and
                    // it is copied back after the last number is read.
                    int[] i = new int[]{index};
                    x0 = parseNumber(path, i);
                    y0 = parseNumber(path, i);

                    x1 = parseNumber(path, i);
                    // A flag counts as set only when its parsed number is exactly 1.
                    boolean largeArcFlag = parseNumber(path, i) == 1;
                    boolean sweepFlag = parseNumber(path, i) == 1;
                    x2 = parseNumber(path, i);
                    y2 = parseNumber(path, i);
                    index = i[0];

                    // The signs of the radii are dropped, and a relative end point is made
                    // absolute, so arcTo is always called in absolute mode.
                    x0 = Math.abs(x0);
                    y0 = Math.abs(y0);
                    if(relative)   x2 += prevX;
                    if(relative)   y2 += prevY;
                    arcTo(x2, y2, x0, y0, x1, largeArcFlag, sweepFlag, true);
                    prevX = x2;
                    prevY = y2;
                    break;
                case 'C':
                    i = new int[]{index};
                    x0 = parseNumber(path, i);
                    y0 = parseNumber(path, i);

                    x1 = parseNumber(path, i);
                    y1 = parseNumber(path, i);
                    x2 = parseNumber(path, i);
                    y2 = parseNumber(path, i);
                    index = i[0];
                    // Every point is made absolute before cubicTo. Afterwards x1 and y1 hold the
                    // absolute second control point, which is kept in preX and preY for a
                    // following S.
                    cubicTo(relative ? prevX + x0 : x0, relative ? prevY + y0 : y0, relative ? prevX + x1 : x1, relative ? prevY + y1 : y1, relative ? prevX + x2 : x2, relative ? prevY + y2 : y2, true);
                    if(relative) x1 += prevX;
                    if(relative) y1 += prevY;
                    if(relative) x2 += prevX;
                    if(relative) y2 += prevY;
                    preX = x1;
                    preY = y1;
                    prevX = x2;
                    prevY = y2;
                    break;
                case 'H':
                    i = new int[]{index};
                    x0 = parseNumber(path, i);
                    index = i[0];
                    if(relative)   x0 += prevX;
                    lineTo(x0, prevY, true);
                    prevX = x0;
                    break;
                case 'Q':
                    i = new int[]{index};
                    x0 = parseNumber(path, i);
                    y0 = parseNumber(path, i);
                    x1 = parseNumber(path, i);
                    y1 = parseNumber(path, i);
                    index = i[0];
                    // A quadratic curve becomes a cubic with controls (P0 + 2Q)/3 and (P + 2Q)/3.
                    // For example, P0=(0,0), Q=(3,3) and end (6,0) give controls (2,2) and (4,2).
                    cubicTo(
                            ((relative ? (prevX + x0) * 2 : x0 * 2) + prevX)  * 0.33333333f,
                            ((relative ? (prevY + y0) * 2 : y0 * 2) + prevY) * 0.33333333f ,
                            (relative ? prevX + x1 + (prevX + x0) * 2 : x1 + x0 * 2) * 0.33333333f ,
                            (relative ? prevY + y1 + (prevY + y0) * 2 : y1 + y0 * 2) * 0.33333333f ,
                            relative ? prevX + x1 : x1,
                            relative ? prevY + y1 : y1 ,
                            true);
                    if(relative) x0 += prevX;
                    if(relative) y0 += prevY;
                    if(relative) x1 += prevX;
                    if(relative) y1 += prevY;
                    preX = x0;
                    preY = y0;
                    prevX = x1;
                    prevY = y1;
                    break;
                case 'S':
                    i = new int[]{index};
                    x1 = parseNumber(path, i);
                    y1 = parseNumber(path, i);
                    x2 = parseNumber(path, i);
                    y2 = parseNumber(path, i);
                    index = i[0];

                    // The first control point reflects the previous second control point through
                    // the pen point. After any command other than C or S, it collapses to the pen
                    // point. For example, a previous control of (2,2) and a pen point of (4,4)
                    // give (6,6).
                    if(prevCmd != 'c' && prevCmd != 'C' && prevCmd != 's' && prevCmd != 'S'){
                        preX = prevX;
                        preY = prevY;
                    }
                    cubicTo(2 * prevX - preX, 2 * prevY - preY, relative ? prevX + x1 : x1, relative ? prevY + y1 : y1, relative ? prevX + x2 : x2, relative ? prevY + y2 : y2, true);
                    preX = relative ? prevX + x1 : x1;
                    preY = relative ? prevY + y1 : y1;
                    x1 = relative ? prevX + x2 : x2;
                    y1 = relative ? prevY + y2 : y2;
                    prevX = x1;
                    prevY = y1;
                    break;
                case 'T':
                    i = new int[]{index};
                    x1 = parseNumber(path, i);
                    y1 = parseNumber(path, i);
                    index = i[0];
                    if(prevCmd != 'q' && prevCmd != 'Q' && prevCmd != 't' && prevCmd != 'T'){
                        preX = prevX;
                        preY = prevY;
                    }
                    // The quadratic control is reflected the same way. The reflected point stays
                    // in preX and preY, so a chain of T commands keeps reflecting.
                    preX = 2 * prevX - preX;
                    preY = 2 * prevY - preY;
                    // x2 and y2 are twice the control point, used in the (P + 2Q)/3 cubic
                    // conversion.
                    x2 = 2 * preX;
                    y2 = 2 * preY;
                    cubicTo(
                            (prevX + x2) * 0.33333333f,
                            (prevY + y2) * 0.33333333f,
                            (relative ? prevX + x1 + x2 : x1 + x2) * 0.33333333f,
                            (relative ? prevY + y1 + y2 : y1 + y2) * 0.33333333f,
                            relative ? prevX + x1 : x1,
                            relative ? prevY + y1 : y1,
                            true);
                    if(relative) x1 += prevX;
                    if(relative) y1 += prevY;
                    prevX = x1;
                    prevY = y1;
                    break;
                case 'V':
                    i = new int[]{index};
                    y0 = parseNumber(path, i);
                    index = i[0];
                    if(relative)   y0 += prevY;
                    lineTo(prevX, y0, true);
                    prevY = y0;
                    break;
                case 'Z':
                    closePath();
                    // The pen point returns to the start of the subpath recorded by the last M.
                    prevX = x_start;
                    prevY = y_start;
                    break;
                case 'L':
                    i = new int[]{index};
                    x0 = parseNumber(path, i);
                    y0 = parseNumber(path, i);
                    index = i[0];
                    if(relative)   x0 += prevX;
                    if(relative)   y0 += prevY;
                    lineTo(x0, y0, true);
                    prevX = x0;
                    prevY = y0;
                    break;
                case 'M':
                    i = new int[]{index};
                    x0 = parseNumber(path, i);
                    y0 = parseNumber(path, i);
                    index = i[0];
                    if(relative)   x0 += prevX;
                    if(relative)   y0 += prevY;
                    moveTo(x0, y0, true);
                    // x_start and y_start remember where the subpath began, for use by Z.
                    prevX = x_start = x0;
                    prevY = y_start = y0;
                    break;
            }
            // A number after the arguments repeats the command, as in "L 1 2 3 4". A repeated M
            // becomes L, so "M 0 0 10 10" moves and then draws a line. Any other character is read
            // as the next command letter.
            char nextCmd = cmd;
            if(index < path.length()){
                if(path.charAt(index) == '+' || path.charAt(index) == '-' || path.charAt(index) == '.' || (path.charAt(index) >= '0' && path.charAt(index) <= '9')){
                    // Possible repeat command, keep command the same, unless it's a move command
                    if(cmd == 'M')
                        nextCmd = 'L';
                    else if(cmd == 'm')
                        nextCmd = 'l';
                }else
                    nextCmd = path.charAt(index++);
            }
            // After a non-curve command, the stored control point resets to the pen point, so a
            // following S or T gets no reflection.
            if (cmd != 'C' && cmd != 'c' && cmd != 'S' && cmd != 's' && cmd != 'Q' && cmd != 'q' && cmd != 'T' && cmd != 't') {
                preX = prevX;
                preY = prevY;
            }
            prevCmd = cmd;
            cmd = nextCmd;
        }
    }
}
