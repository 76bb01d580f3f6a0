package app.layout2;

/**
 * The user information the USERNAME-style fields show when their code gives no value of its own
 * (argument 0). The document model reads no user profile, so the name starts empty.
 */
final class UserInformation {
    private String name = "";

    /**
     * The user's name, never null.
     */
    final String getName() {
        return this.name;
    }
}
