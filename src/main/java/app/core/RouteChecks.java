/*
 * Static yes/no checks on key pair sources, segment lists and path elements.
 */
package app.core;

public final class RouteChecks
{
    public static boolean hasPathPoints(final KeyPairSource keyPairSource) {
        return hasPoints(keyPairSource.getPublicKey());
    }

    public static boolean hasUsableRoute(final KeyPairSource keyPairSource) {
        // Needs a current value that is not the identity; a null current value gives false.
        return keyPairSource.getCurrent() != null
                && !keyPairSource.getCurrent().isIdentity();
    }

    public static boolean hasPoints(final PathSegments list) {
        // A null list and a list with zero segments both count as having no points.
        return list != null && list.getSegments().size() != 0;
    }

    public static boolean hasAnyRoute(final KeyPairSource keyPairSource) {
        // The current value is checked first; the public key's segments are examined only when
        // that check fails.
        return hasUsableRoute(keyPairSource) || hasPathPoints(keyPairSource);
    }

    public static boolean hasLabels(final PathElement pathElement) {
        return pathElement.getState() != null || pathElement.getClip() != null;
    }
}
