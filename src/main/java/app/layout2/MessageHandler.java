package app.layout2;

/**
 * Abstract base for objects that handle messages through a session and a root.
 */
abstract class MessageHandler {

  private CellIterable session;

  MessageHandler() {
  }

  /** Notifies the root of the given handler, if there is one. */
  static void notifyHandler(MessageHandler handler, int param) {
    // This does nothing when there is no handler or no root.
    if (handler != null && handler.getRoot() != null) {
      handler.getRoot().notifyListener(handler, param);
    }
  }

  /** Notifies the given layout root itself (build events that concern no single node). */
  static void notifyHandler(DocumentLayout root, int param) {
    if (root != null) {
      root.notifyListener(null, param);
    }
  }

  abstract boolean isActive();

  void onAttach(ContainerRenderer parent) {
  }

  void handleAsync(SpanHolder message) {
    // Subclasses that receive async messages must override this.
    throw new UnsupportedOperationException("Async message not handled.");
  }

  void forward(SourceData extraData) {
    // Needs a root; getRoot is null without a parent container.
    getRoot().sendEvent(extraData);
  }

  void setSession(CellIterable session) {
    this.session = session;
  }

  void dispatch(Object param, SpanHolder caption) {
    if (getSession() != null) {
      getSession().dispatch(param, caption);
    }
  }

  /**
   * Returns the container this handler is attached to, if any.
   */
  ContainerRenderer getParentHandler() {
    // The base class has no container, so getRoot stays null unless a subclass overrides this.
    return null;
  }

  abstract void setEnabled(boolean enabled);

  /**
   * Returns the root through the parent container.
   */
  DocumentLayout getRoot() {
    return getParentHandler() == null ? null : getParentHandler().getRoot();
  }

  /**
   * Returns layout settings from the session.
   */
  LayoutNode5 getSettings() {
    // Component 16 holds the settings and component 4 holds the cache. Both return null without a
    // session.
    return getSession() != null ? (LayoutNode5) getSession().getComponent(16) : null;
  }

  /**
   * The compatibility options (w:compat) of the document this entity's layout lays out: the
   * layout-wide switches, unlike getSettings, which is the enclosing cell's node. Empty options
   * (every switch off) outside a layout.
   */
  final CompatSettings getCompatibility() {
    return RunLayoutOptions.compatibilityOf(getRoot() == null ? null : getRoot().getDocumentNode());
  }

  /**
   * Returns the cache from the session.
   */
  TextBlockNode getCache() {
    return getSession() != null ? (TextBlockNode) getSession().getComponent(4) : null;
  }

  /**
   * Returns the style state from the root.
   */
  final StyleData getState() {
    // Needs a root, like forward and getContext.
    return (StyleData) getRoot().textPart().getProperties();
  }

  /**
   * Returns the document source data from the root layout.
   */
  SourceData getContext() {
    return getRoot().getDocumentTarget();
  }

  CellIterable getSession() {
    return session;
  }

  /** The modes of the layout this entity belongs to, or null outside a layout. */
  final LayoutFlowContext getLayoutContext() {
    return getRoot() == null ? null : getRoot().getFlowContext();
  }
}
