package app.core;

import java.util.ArrayList;

public final class BspTreeBuilder {
    /*
     * Collects all faces of a BSP tree into an ArrayList.
     * For each node the back side (next) is collected first, then the node's own faces (children),
     * then the walk continues on the front side (parent).
     * @param node The current node in the BSP tree
     * @param faces The list to collect faces into
     */
    private void appendFaces(final TreeNode7 node, final ArrayList<DrawCommand> faces) {
        TreeNode7 currentNode = node;
        while (true) {
            if (currentNode.getNext() != null)
                appendFaces(currentNode.getNext(), faces);

            for (final DrawCommand face : currentNode.getChildren())
                faces.add(face);

            if (currentNode.getParent() == null)
                break;
            currentNode = currentNode.getParent();
        }
    }

    /**
     * Calculates the intersection parameter of a line segment with a plane.
     * @param lineStart Start point of the line segment
     * @param lineEnd End point of the line segment
     * @param planePoint A point on the plane
     * @param planeNormal The normal vector of the plane
     * @return The intersection parameter t (0.0 to 1.0) or -1 if no intersection (parallel or out of segment bounds)
     */
    private static double intersectParam(final Point3 lineStart, final Point3 lineEnd, final Point3 planePoint, final Vector3 planeNormal) {
        final double dx = lineEnd.getX() - lineStart.getX();
        final double dy = lineEnd.getY() - lineStart.getY();
        final double dz = lineEnd.getZ() - lineStart.getZ();
        double denom = planeNormal.getX() * dx + planeNormal.getY() * dy + planeNormal.getZ() * dz;

        if (denom == 0.0)
            // Line is parallel to the plane
            return -1.0;

        final double t = (planeNormal.getX() * planePoint.getX() + planeNormal.getY() * planePoint.getY() + planeNormal.getZ() * planePoint.getZ() - planeNormal.getX() * lineStart.getX() - planeNormal.getY() * lineStart.getY() - planeNormal.getZ() * lineStart.getZ()) / denom;

        if (t < 0.0 || t > 1.0)
            // Intersection is outside the segment bounds
            return -1.0;

        return t;
    }

    /*
     * Classifies a point relative to a plane defined by a face.
     * Returns 1 if the point is in front of the plane, 2 if it is behind, 0 otherwise.
     * Uses a small tolerance (0.1) to account for floating-point errors.
     * @param face The face defining the plane
     * @param point The point to classify
     */
    private static int classifyPoint(final DrawCommand face, final Point3 point) {
        final PointSequence<Point3> vertices = (ToggleList) face.get(0);
        final double dist = face.getTransform().getX() * (point.getX() - ((Point3) vertices.get(0)).getX()) + face.getTransform().getY() * (point.getY() - ((Point3) vertices.get(0)).getY()) + face.getTransform().getZ() * (point.getZ() - ((Point3) vertices.get(0)).getZ());

        if (dist >= 0.10000000149011612)
            return 1;
        if (dist <= -0.10000000149011612)
            return 2;

        return 0;
    }

    /**
     * Classifies a drawable entity (face/curve) relative to a plane.
     * Each point is classified as in front, behind or on the plane.
     * @param baseNode The node defining the plane
     * @param curve The entity to classify
     * @return 1 if entirely front, 2 if entirely back, 0 if coplanar (or spanning with kind 12), 3 if spanning (front and back)
     */
    private static int classifyFace(final DrawCommand baseNode, final DrawCommand curve) {
        final PointSequence<Point3> vertices = (ToggleList) curve.get(0);
        boolean hasFront = false;
        boolean hasBack = false;

        for (int i = 0; i < vertices.size(); i++) {
            final int result = classifyPoint(baseNode, (Point3) vertices.get(i));
            if (result == 1)
                hasFront = true;

            if (result == 2)
                hasBack = true;

            // Found both front and back — spanning
            if (hasFront & hasBack)
                return curve.getKind() == 12 ? 0 : 3;
        }

        if (!hasFront && !hasBack)
            return 0;

        return hasFront ? 1 : 2;
    }

    /**
     * Linearly interpolates between two points based on a parameter t.
     * @param p1 Start point
     * @param p2 End point
     * @param t Interpolation factor (0.0 to 1.0)
     * @param epsilon Offset added for tolerance
     * @return New interpolated point
     */
    private static Point3 lerpPoint(final Point3 p1, final Point3 p2, final double t, final double epsilon) {
        return new Point3(
                (float) (p1.getX() + (p2.getX() - p1.getX()) * (t + epsilon)),
                (float) (p1.getY() + (p2.getY() - p1.getY()) * (t + epsilon)),
                (float) (p1.getZ() + (p2.getZ() - p1.getZ()) * (t + epsilon))
        );
    }

    /*
     * Finds the intersection of an edge (start-end) with a plane and adds points to front and back lists offset by +/- epsilon.
     * @param startPt Start vertex of the edge
     * @param endPt End vertex of the edge
     * @param partitionFace The partitioning plane
     * @param epsilon Tolerance offset to account for floating-point errors
     * @param frontPoints List to collect front points
     * @param backPoints List to collect back points
     */
    private static void splitEdge(final Point3 startPt, final Point3 endPt, final DrawCommand partitionFace, final double epsilon, final ToggleList frontPoints, final ToggleList backPoints) {
        final double t = intersectParam(startPt, endPt, (Point3) partitionFace.get(0).get(0), partitionFace.getTransform());

        if (t < 0.0)
            return;

        frontPoints.add(lerpPoint(startPt, endPt, t, -epsilon));
        backPoints.add(lerpPoint(startPt, endPt, t, epsilon));
    }

    /*
     * Splits a face across a partitioning plane into back and front parts.
     * Iterates over points of the face to be split and classifies them relative to the partitioning plane.
     * Collects front and back points, and when the type changes between front/back, calls splitEdge to interpolate.
     * @param partitionFace The partitioning plane
     * @param splitFaceData The face to be split
     * @param backFace Output face for the back part
     * @param frontFace Output face for the front part
     */
    private static void splitFace(final DrawCommand partitionFace, final DrawCommand splitFaceData, final DrawCommand backFace, final DrawCommand frontFace) {
        final ToggleList frontPoints = new ToggleList();
        final ToggleList backPoints = new ToggleList();
        int prevClass = 0;
        final PointSequence<Point3> vertices = (ToggleList) splitFaceData.get(0);

        for (int i = 0; i < vertices.size(); i++) {
            final int currClass = classifyPoint(partitionFace, (Point3) vertices.get(i));

            switch (currClass) {
                case 0:
                    frontPoints.add(vertices.get(i));
                    backPoints.add(vertices.get(i));
                    break;
                case 1:
                    // If previous point was behind, split the edge
                    if (prevClass == 2)
                        splitEdge((Point3) vertices.get(i - 1), (Point3) vertices.get(i), partitionFace, 0.03, frontPoints, backPoints);

                    frontPoints.add(vertices.get(i));
                    break;
                case 2:
                    // If previous point was in front, split the edge
                    if (prevClass == 1)
                        splitEdge((Point3) vertices.get(i - 1), (Point3) vertices.get(i), partitionFace, -0.03, frontPoints, backPoints);

                    backPoints.add(vertices.get(i));
                    break;
                default:
                    throw new IllegalStateException("Unknown point location relative to surface.");
            }

            prevClass = currClass;
        }

        // Handle the closing edge from the last point back to the first
        if (vertices.size() > 0) {
            final int firstClass = classifyPoint(partitionFace, (Point3) vertices.get(0));
            if (prevClass == 2 && firstClass == 1)
                splitEdge((Point3) vertices.get(vertices.size() - 1), (Point3) vertices.get(0), partitionFace, 0.03, frontPoints, backPoints);
            else if (prevClass == 1 && firstClass == 2)
                splitEdge((Point3) vertices.get(vertices.size() - 1), (Point3) vertices.get(0), partitionFace, -0.03, frontPoints, backPoints);
        }

        // Set the split polygons to each of the new objects
        backFace.setPoints(backPoints);
        frontFace.setPoints(frontPoints);
    }

    /*
     * Recursively builds a Binary Space Partition (BSP) tree from a list of faces.
     * The first face is used as the partitioning plane, and all other faces are classified:
     * - If the face is entirely in front or behind, it's assigned to the corresponding tree side.
     * - If it spans the partitioning plane, it's split into front and back parts.
     * - If coplanar, it's added to the node as a child.
     * The recursion continues for the front side (parent) and back side (next) until there are no faces left.
     * @param currentNode Current tree node to process, will be assigned children and parents/next
     * @param faces List of DrawCommand to process
     */
    public final void buildTree(final TreeNode7 currentNode, final ArrayList<DrawCommand> faces) {
        TreeNode7 node = currentNode;
        ArrayList<DrawCommand> remainingFaces = faces;

        while (true) {
            // Use the first face as the partitioning plane
            final DrawCommand baseNode = remainingFaces.get(0);
            node.getChildren().add(baseNode);

            final ArrayList<DrawCommand> frontFaces = new ArrayList<>();
            final ArrayList<DrawCommand> backFaces = new ArrayList<>();

            // Separate all faces into front, back, and coplanar lists
            for (int i = 1; i < remainingFaces.size(); i++) {
                final DrawCommand curve = remainingFaces.get(i);
                final int location = classifyFace(baseNode, curve);

                switch (location) {
                    case 0:
                        node.getChildren().add(remainingFaces.get(i));
                        break;
                    case 1:
                        frontFaces.add(remainingFaces.get(i));
                        break;
                    case 3:
                        // Spanning polygon — need to split it
                        final DrawCommand backPart = new DrawCommand(curve.getTransform(), curve.getKind(), curve.getStride(), curve.getPen(), curve.getBrush());
                        final DrawCommand frontPart = new DrawCommand(curve.getTransform(), curve.getKind(), curve.getStride(), curve.getPen(), curve.getBrush());
                        splitFace(baseNode, curve, backPart, frontPart);

                        backFaces.add(backPart);
                        frontFaces.add(frontPart);
                        break;
                    case 2:
                        backFaces.add(remainingFaces.get(i));
                        break;
                    default:
                        throw new IllegalStateException("Unknown face/edge location relative to surface.");
                }
            }

            // Build the front side (parent)
            if (frontFaces.size() > 0) {
                node.setParent(new TreeNode7());
                buildTree(node.getParent(), frontFaces);
            }

            // Build the back side (next)
            if (backFaces.size() <= 0)
                break;

            node.setNext(new TreeNode7());
            node = node.getNext();
            remainingFaces = backFaces;
        }
    }

    public final void collectFaces(final ArrayList<DrawCommand> faces, final TreeNode7 tree) {
        appendFaces(tree, faces);
    }
}
