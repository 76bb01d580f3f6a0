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
    public static ShapeDraw copyAndFinalize(ShapeDraw source) {
        //获取所提供路径组的副本
        ShapeDraw shapes = (ShapeDraw)source.copy(false);

        //将路径中每个形状的副本添加到新路径
        for (int i = 0; i < source.getCount(); i++) {
            //要装入路径组的副本
            Document p = source.getShape(i).copy();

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
}
