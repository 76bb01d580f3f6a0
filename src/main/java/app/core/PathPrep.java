package app.core;

import java.util.ArrayList;

/**
 * Prepares a path for line ends: open subpaths lose the leading and trailing nodes that cover a
 * single point, so the end direction is taken from a node with extent. One node is always kept.
 */
final class PathPrep
{
    private PathPrep()
    {
    }

    static void prepare(PathSegments path)
    {
        for (Path2 subpath : path.getSegments())
        {
            if (subpath.isClosed())
            {
                continue;
            }
            ArrayList<TreeNode6> nodes = subpath.getNodes();
            while (nodes.size() > 1 && isPoint(nodes.get(0)))
            {
                nodes.remove(0);
            }
            while (nodes.size() > 1 && isPoint(nodes.get(nodes.size() - 1)))
            {
                nodes.remove(nodes.size() - 1);
            }
        }
    }

    private static boolean isPoint(TreeNode6 node)
    {
        Rectangle bounds = BoundsCalculator.getPathBounds(node);
        return bounds.getWidth() == 0 && bounds.getHeight() == 0;
    }
}
