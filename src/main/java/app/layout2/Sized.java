package app.layout2;

/// <summary>
    ///     Defines a method to determine the size of the object.
    /// </summary>
    interface Sized {
        /// <summary>
        ///     Gets the size of the data.
        /// </summary>
        ///     <returns> The size of the structure. </returns>
        int size();
    }
