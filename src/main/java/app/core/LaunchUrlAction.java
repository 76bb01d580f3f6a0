package app.core;

/** Represents the launch URL action. */
final class LaunchUrlAction extends JavaScriptAction {
    /**
     * Constructs a new instance of LaunchUrlAction class with the specified parameter.
     * 
     * @param uri  the URI.
     */
    LaunchUrlAction(String uri) {
        super();
        // The script is fixed at construction and calls app.launchURL with the converted URI.
        setScript(buildLaunchScript(uri, true));
    }

    private static String buildLaunchScript(String uri, boolean newFrame) {
        return StringUtils2.format("app.launchURL(\"{0}\", {1});", UriUtils.toUri(uri), "true");
    }
}
