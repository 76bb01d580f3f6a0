package app.layout2;

/// <summary>
    /// Predicate that tests a node.
    /// </summary>
    interface ShapePredicate {
        /// <summary>
        ///     Tests the specified node.
        /// </summary>
        ///     <param name="query"> The node to test. </param>
        ///     <returns>
        /// <c>true</c> if specified <paramref name="query" /> meets the condition,
        ///     otherwise <c>false</c>.
        /// </returns>
        boolean accepts(FieldNode2 query);
    }
