/*
 * Opens classpath resources by searching upward from a class's package for a directory that holds
 * the requested path, and caches the first directory that succeeds in a volatile static.
 * openResource cuts the name after a marker, tries the caller's class, then retries with a
 * slash-separated form relative to FontLoader. readResource copies the result into a rewound
 * in-memory buffer.
 */
package app.core;

import java.io.InputStream;

public final class ResourceLoader {
    private volatile static String resourceBase;

    private static InputStream findResource(String path, Class context) {
        // Once a base is cached, every later lookup tries only that base and can return null
        // without searching again.
        if (resourceBase != null) {
            return context.getResourceAsStream(resourceBase + path);
        } else {
            String packageName = context.getPackage().getName();
            PackagePath rt = new PackagePath(packageName);
            PathSegment reducer = rt.getRoot();
            // Example: package a.b tries /a/b first, then /a, each followed by the fixed directory
            // suffix and the path.
            while (reducer != null) {
                String projectPath = reducer.buildPath();
                String resourceBase = projectPath + new String(new byte[]{47, 114, 101, 115, 111, 117, 114, 99, 101, 115, 47});
                String resourcePath = resourceBase + path;
                InputStream stream = context.getResourceAsStream(resourcePath);
                if (stream != null) {
                    ResourceLoader.resourceBase = resourceBase;
                    return stream;
                }
                reducer = reducer.getParent();
            }
            return null;
        }
    }

    public static InputStream openResource(String path, Class context) {
        String stripped = stripResourcesPrefix(path);
        InputStream stream = findResource(stripped, context);
        if (stream == null) {
            // The retry turns the dotted name into a path, so x.y.txt becomes x/y.txt.
            String resourcePath = toResourcePath(stripped);
            stream = findResource(resourcePath, FontLoader.class);
            if (stream == null) {
                throw new IllegalStateException(new String(new byte[]{82, 101, 115, 117, 114, 99, 101, 32, 110, 111,
                        116, 32, 102, 111, 117, 110, 100, 32}) + path + ".");
            }
        }
        return stream;
    }

    private static String toResourcePath(String className) {
        int lastDot = className.lastIndexOf('.');
        int previousDot = className.lastIndexOf('.', lastDot - 1);
        // Both dots must exist; a name with fewer than two dots yields null.
        if (lastDot >= 0 && previousDot >= 0) {
            String dirtyPath = className.substring(0, lastDot);
            return StringUtils2.replaceChar(dirtyPath, '.', '/') + className.substring(lastDot);
        }
        return null;
    }

    private static String stripResourcesPrefix(String path) {
        String marker = new String(new byte[]{46, 82, 101, 115, 111, 117, 114, 99, 101, 115, 46});
        int index = path.indexOf(marker);
        // A marker at index 0, or no marker, leaves the path whole; otherwise everything up to and
        // including the marker is dropped.
        return index > 0 ? path.substring(index + marker.length()) : path;
    }

    public static ByteSink2 readResource(String path, Class context) {
        try {
            InputStream input = openResource(path, context);
            Buffer2 out = new Buffer2();
            try {
                StreamCopier.copyFrom(input, out);
            } finally {
                input.close();
            }
            // Rewinding lets the caller read the copy from the start.
            out.seek(0);
            return out;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds the segment chain with the last package name as root and each earlier name as its
     * parent, so getParent walks toward shorter prefixes. An empty package gives a single empty
     * segment whose path is /.
     */
    private final static class PackagePath {
        private PathSegment root;

        public PackagePath(String path) {
            if (StringUtils2.isEmpty(path)) {
                this.root = new PathSegment("");
            } else {
                String[] split = path.split("\\.");
                PathSegment current = new PathSegment(split[split.length - 1]);
                this.root = current;
                for (int i = split.length - 2; i >= 0; --i) {
                    current.parent = new PathSegment(split[i]);
                    current = current.parent;
                }
            }
        }

        public final PathSegment getRoot() { return this.root; }
    }

    private final static class PathSegment {
        private String name;
        private PathSegment parent;

        public PathSegment(String name) { this.name = name; }

        public final PathSegment getParent() { return this.parent; }

        /**
         * Recurses to the outermost segment first, so segment b with parent a builds /a/b.
         */
        private String buildPath() {
            StringBuilder builder;
            if (this.parent == null) {
                builder = new StringBuilder("/");
            } else {
                builder = new StringBuilder();
                builder.append(parent.buildPath());
                builder.append('/');
            }
            builder.append(this.name);
            return builder.toString();
        }
    }
}
