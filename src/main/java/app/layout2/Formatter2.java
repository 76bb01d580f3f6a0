package app.layout2;

/// <summary>
    /// Composes a string from a node.
    /// </summary>
    interface Formatter2 {
        /// <summary>
        /// Composes a string from the specified <paramref name="node" />.
        /// </summary>
        ///     <param name="node"> The node that the string is composed from. </param>
        ///     <returns> String composed from <paramref name="node" />. </returns>
        String format(Node2 node);
    }
