package app.layout2;

import app.core.Pattern2;

import app.core.*;

/**
 * Works out the folders and base name used when writing resources for an output document.
 */
class ResourceLocator
{
    //Use this when the output has been specified as some folder or file path.
    ResourceLocator(String fileName, ItemList12 saveOptions, String imageSaveFolder, String outputPath, String errorMessage, boolean imageSaveFolderSpecified, boolean resolveRelativeImagePath)
    {
        mSaveOptions = saveOptions;
        mErrorMessage = errorMessage;
        String outputBaseFilename = "";

        // With save options, both folders stay empty and the base name ends up empty.
        if (saveOptions != null)
        {
            // Don't need the folder and file name of output document when the user already configured the output save options
            mCurrentFolder = "";
            mFilesFolder = "";

        }
        else
        {
            final boolean hasFileName = StringUtils3.isNotEmpty(fileName);
            final boolean hasImageSaveFolder = StringUtils3.isNotEmpty(imageSaveFolder);
            final boolean hasOutputPath = StringUtils3.isNotEmpty(outputPath);
            if (hasImageSaveFolder)
            {
                mCurrentFolder = imageSaveFolder;
                // A relative image folder is resolved against the folder of the document.
                if (!PathUtils.isAbsolutePath(imageSaveFolder) && resolveRelativeImagePath)
                {
                    String basePath = "";
                    if (hasFileName)
                        basePath = PathUtils.getParentPath(PathUtils.canonicalize(fileName));
                    // With no usable base path, the relative image folder is kept as given.
                    if (StringUtils3.isNotEmpty(basePath))
                        mCurrentFolder = PathUtils.resolvePath(basePath, imageSaveFolder);
                }
            } else
            {
                // Take the folder from where the document file came from
                if (!hasFileName)
                    mCurrentFolder = "";
                else
                    mCurrentFolder = PathUtils.getParentPath(PathUtils.canonicalize(fileName));
            }

            // The user has specified a folder path.
            if (!imageSaveFolderSpecified && hasOutputPath)
                mFilesFolder = sLeadingDotRegex.replaceMatches(outputPath, "");
            else if (imageSaveFolderSpecified || !hasImageSaveFolder)
                mFilesFolder = "";
            else
                mFilesFolder = imageSaveFolder;

            // Save the document with a specified file name, retrieve its name.
            if (!hasFileName)
                outputBaseFilename = StringUtils2.format("Acme.Docs.{0}", ByteReader.newGuid().toString());
            else
                outputBaseFilename = PathUtils.stripExtension(fileName);
        }

        // Empty whenever save options were supplied.
        mBaseName = outputBaseFilename;
    }

    /// <summary>
    /// Returns a name with a drive specification as it is, otherwise resolves its file name against the files folder.
    /// </summary>
    final String resolvePath(String fileName)
    {
        // Any other name keeps only its file name part, resolved against the files folder.
        if (UriUtils.hasDriveSpec(fileName))
            return fileName;

        fileName = PathUtils.getFileName(fileName);

        return UriUtils.resolveAgainstBase(mFilesFolder, fileName);
    }

    final String joinWithFolder(String fileName)
    {
        return PathUtils.resolvePath(mCurrentFolder, fileName);
    }

    protected final String getBaseName()
    {
        return mBaseName;
    }

    protected final ItemList12 getOwner()
    {
        return mSaveOptions;
    }

    final void validateFolder()
    {
        // An empty current folder throws with the supplied message. A missing folder is created.
        if (!StringUtils3.isNotEmpty(mCurrentFolder))
            throw new IllegalStateException(mErrorMessage);

        if (!DirectoryUtils.exists(mCurrentFolder))
            DirectoryUtils.createDirectory(mCurrentFolder);
    }


    /**
     * Matches a leading "." that is the whole string or is followed by a slash or backslash. For
     * example, "./img" becomes "img" and "." becomes empty.
     */
    private static final Pattern2 sLeadingDotRegex = new Pattern2("^\\.($|[/\\\\])", 0);

    /// <summary>
    /// The folder when any new resources are to be written to.
    /// </summary>
    private String mCurrentFolder;

    /// <summary>
    /// The folder against which relative file names are resolved.
    /// </summary>
    private String mFilesFolder;

    /// <summary>
    /// The base name of the saved files.
    /// </summary>
    private String mBaseName;

    private ItemList12 mSaveOptions;
    private String mErrorMessage;
}
