/*
 * Throws ApprovalException when the implementation's approval flag differs from whether the
 * current thread is approved, naming which way they differ. It then throws LibraryException if
 * ModuleLoader reports a failure, and otherwise returns silently.
 */
package app.core;

final class ThreadApprovalChecker {

    static void checkApproval(boolean approvedImplementation, String implementationName) {
        boolean approvedThread = KeyUtil.isApprovedThread();

        if (approvedImplementation != approvedThread) {
            if (approvedImplementation) {
                throw new ApprovalException("Attempt to use approved implementation in unapproved thread: " + implementationName);
            }
            else
                throw new ApprovalException("Attempt to use unapproved implementation in approved thread: " + implementationName); }

        if (ModuleLoader.hasFailed())
            throw new LibraryException(ModuleLoader.getStatus());
    }
}
