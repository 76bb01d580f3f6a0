package app.core;

public final class NamedFailureException extends LibraryException {
    /**
     * 构造带参数名称的异常
     * @param message   错误消息
     * @param parameters 包含名称的参数
     */
    public NamedFailureException(String message, KeyParameters parameters) {
        // parameters must be non-null. E.g. "bad key" with name "k" gives "bad key: k".
        super(message + ": " + parameters.getName());
    }
}
