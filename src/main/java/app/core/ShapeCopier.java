package app.core;

/**
 * 复制路径组
 */
public final class ShapeCopier {

    /**
     * 创建已定义副本的路径组的副本
     * 
     * @param source 要复制的副本
     * @return 给定路径的复制副本
     */
    public static DrawCommand2 copyAndFinalize(DrawCommand2 source) {
        //获取所提供路径组的副本
        DrawCommand2 shapes = (DrawCommand2)source.copyState();

        //将路径中每个形状的副本添加到新路径
        for (int i = 0; i < source.getChildCount(); i++) {
            //要装入路径组的副本
            Document p = copyTree(source.getChild(i));

            //预处理副本
            ClipStateVisitor.install(p, false, true);

            //将副本添加到路径组中
            shapes.add(p);
        }

        //对结果做后续处理
        TreeFlattener.run(shapes);

        // Flattening runs once, after every shape copy has been installed and added, so it sees
        // the whole group.
        return shapes;
    }

    /** Copies a node and, for a group, all of its children down the tree. */
    static Document copyTree(Document node) {
        Document copy = node.copyState();
        if (node instanceof DrawCommand2) {
            DrawCommand2 group = (DrawCommand2) node;
            for (int i = 0; i < group.getChildCount(); i++) {
                ((DrawCommand2) copy).add(copyTree(group.getChild(i)));
            }
        }
        return copy;
    }
}
