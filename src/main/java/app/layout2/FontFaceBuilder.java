/*
 * Writes the fonts a document uses as separate resources and returns font-face rules that point to
 * them. initialize must run first: it walks the document with a TextSpanHandler that collects the
 * fonts, and both addFontFile and buildFontFaces use that handler. For each font, buildFontFaces
 * decides whether to save the whole resources or the raw font data. It then picks where the bytes
 * go and creates one style for each matching class name and style combination.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.EmbeddedFont;
import app.core.FileStream2;
import app.core.FileStreams;
import app.core.FontProgram;
import app.core.FontResources;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.PathUtils;
import app.core.StreamUtil;
import app.core.StringKeyedMap;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class FontFaceBuilder extends ResourceLocator
{

    private TextSpanHandler fontSet;

    private ImageUrlBuilder urlResolver;

    private Document pkg;

    private HtmlSaveOptions settings;


    FontFaceBuilder(String parent, ItemList12 items, String errorMessage, String folder, String baseName, boolean strict, boolean buffered, ImageUrlBuilder urlResolver, Document pkg, HtmlSaveOptions settings) {
        super(parent, items, errorMessage, folder, baseName, strict, buffered);
        this.urlResolver = urlResolver;
        this.pkg = pkg;
        this.settings = settings;
    }


    /**
     * With splitFile set, the whole FontResources is written through saveTo. Otherwise the raw
     * font data stream is copied and then closed, even when the copy throws.
     */
    private static void writeFontData(FontResources resources, boolean splitFile, ByteSink2 sink) {
        if(splitFile) {
            resources.saveTo(sink);
            return;
        }
        ByteSink2 stream = resources.getFontFace().getData().getSource();
        try {
            StreamUtil.copyStream(stream, sink);
        } finally {
            if(stream != null)
                stream.close();
        }
    }


    /**
     * Adds one style for every class name whose mapped family is a prefix of familyName, carrying
     * that class name, the bold and italic flags and the src URL. The rule key joins the class
     * name with italic*2 + bold, so class "f1" in bold italic gives "f1++3". The first style
     * stored under a key wins, and later ones with the same key are dropped.
     */
    private static void addFontFaces(StringKeyedMap<CssStyleSheet2> rules, Map<String, String> map, String familyName, boolean bold, boolean italic, String url) {
        for(Map.Entry<String, String> entry : map.entrySet()) {

            if(StringUtils3.startsWith(familyName, entry.getValue())) {
                String className = entry.getKey();
                CssStyleSheet2 style = new CssStyleSheet2();
                style.setFontFamily(new String[] {
                            className
                        });
                if(bold)
                    style.addTextProperty("font-weight", "bold");
                if(italic)
                    style.addTextProperty("font-style", "italic");
                style.addKeywordProperty("src", url);
                String ruleKey = StringUtils2.format("{0}++{1}", new Object[] {
                            className, Integer.valueOf((italic ? 2 : 0) + (bold ? 1 : 0))
                        });
                if(!rules.containsKey(ruleKey))
                    rules.put(ruleKey, style);
            }
        }
    }


    /**
     * Needs initialize to have run, since fontSet is created there.
     */
    final void addFontFile(String s, FontProgram fontFace, boolean shadow) {
        this.fontSet.addRuleProperty(fontFace, s, shadow);
    }


    final FontFaceRule[] buildFontFaces() {
        StringKeyedMap<CssStyleSheet2> rules = new StringKeyedMap();
        HashMap map = new HashMap();
        ChangeListener listener = this.settings.getDocumentStructure();
        int footnoteCount = this.settings.getFootnoteCount();
        // mode is true when a listener exists or the threshold is strictly between 0 and
        // Integer.MAX_VALUE; only then is the real data size measured.
        boolean mode = ((listener != null || (footnoteCount > 0 && footnoteCount < Integer.MAX_VALUE)));


        for(Iterator<Map.Entry<String, EmbeddedFont>> iterator = this.fontSet.getRules().iterator(); iterator.hasNext();) {
            Map.Entry<String, EmbeddedFont> entry = iterator.next();

            String key = entry.getKey();
            EmbeddedFont value = entry.getValue();
            FontProgram fontFace = value.getResources().getFontFace();
            int flags = fontFace.getFlags();
            boolean bold = ((flags & 0x1) != 0);
            boolean italic = ((flags & 0x2) != 0);
            String fileName = fontFace.getFileName();
            // A file already written unsplit maps to its URL, and later entries for the same file
            // reuse that URL without writing the file again.
            String existingUrl = (String)MapUtils.mapGetOrNull(map, fileName);
            if(existingUrl == null) {
                int sizeValue;
                // Without mode, or with no file name, the size is taken as 1, so only the
                // threshold decides: a threshold of 0 splits (1 > 0), and any threshold of 1 or
                // more keeps the file whole.
                if(mode != false && StringUtils3.isNotEmpty(fileName)) {
                    sizeValue = fontFace.getData().size();
                } else {
                    sizeValue = 1;
                }
                // Example: a threshold of 50000 and 80000 bytes of data give 80000 > 50000, so the
                // resources are saved through saveTo rather than copied as raw data.
                boolean splitFile = (sizeValue > footnoteCount);
                if(splitFile && StringUtils3.startsWith(PathUtils.getFileExtension(key), ".ttc")) {
                    key = PathUtils.replaceExtension(key, ".ttf");
                }
                // A non-empty base name prefixes the key, as "base.key".
                if(getBaseName().length() > 0) {
                    key = StringUtils2.format("{0}.{1}", new Object[] {
                                getBaseName(), key
                            });
                }
                WriterOptions xref = null;
                // The listener sees the proposed settings and may skip this font entirely, which
                // adds no rule and caches no URL. It may also change the split choice and the
                // name.
                if(listener != null) {
                    xref = new WriterOptions(this.pkg, fontFace.getFamily(), bold, italic, fileName, sizeValue, splitFile, key);
                    listener.onChange(xref);
                    if(!xref.isEnabled())
                        continue;
                    splitFile = xref.isSplitFile();
                    key = xref.getName();
                    if(getOwner() != null && xref.hasStream()) {
                        throw new IllegalStateException("FontStream cannot be specified. When saving to one of the container formats based on HTML (e.g. EPUB or MHTML), all subsidiary parts must be encapsulated into the output package.");
                    }
                }

                // An image-URL builder, when present, supplies the URL in place of a path resolved
                // from the key. Format 51 with content-id URLs gets a "cid:" prefix unless the URL
                // has a drive spec.
                String url = (this.urlResolver != null) ? this.urlResolver.nextEmbedUrl() : resolvePath(key);
                if(this.settings.getSaveFormat() == 51 && this.settings.useContentIdUrls() && !UriUtils.hasDriveSpec(url))
                    url = "cid:" + url;
                StreamWrapper saveWrapper = (xref != null && xref.hasStream()) ? xref.createWriter() : null;
                // Exactly one destination is used, checked in this order: the owning container, a
                // base64 data URL that replaces the URL, the listener's stream, or a new file
                // under the folder.
                if(getOwner() != null) {
                    Buffer2 buffer = new Buffer2();
                    writeFontData(value.getResources(), splitFile, buffer);
                    getOwner().add(new ByteResource("application/octet-stream", key, buffer));
                } else if(this.settings.getExportFontsAsBase64()) {
                    Buffer2 buffer = new Buffer2();
                    writeFontData(value.getResources(), splitFile, buffer);
                    url = "data:application/x-font-ttf;base64," + Base64Codec3.encode(buffer.getBuffer(), 0, (int)buffer.getLength());
                } else if(saveWrapper != null) {
                    writeFontData(value.getResources(), splitFile, saveWrapper.getData());
                } else {
                    validateFolder();
                    FileStream2 fileStream = FileStreams.create(joinWithFolder(key));
                    try {
                        writeFontData(value.getResources(), splitFile, fileStream);
                    } finally {
                        fileStream.close();
                    }
                }
                if(saveWrapper != null)
                    saveWrapper.finish();
                // Only unsplit files are cached by file name, so a later entry for the same file
                // reuses this URL, while split files are written again for each entry.
                if(!splitFile)
                    MapUtil.add(map, fileName, url);
                addFontFaces(rules, this.fontSet.getClassNames(), fontFace.getFamily(), bold, italic, url);
            } else {
                addFontFaces(rules, this.fontSet.getClassNames(), fontFace.getFamily(), bold, italic, existingUrl);
            }
        }
        // One FontFaceRule is built from each style, in the order the rules map holds them.
        FontFaceRule[] pds = new FontFaceRule[rules.getCount()];
        for(int idx = 0; idx < rules.getCount(); idx++) {
            CssStyleSheet2 sheet = rules.getValueAt(idx);
            pds[idx] = new FontFaceRule(sheet.build());
        }
        return pds;
    }


    /**
     * Creates the font set and walks the document with it, so it records the text of every font.
     */
    final void initialize() {
        this.fontSet = new TextSpanHandler(new FontMapper(this.pkg, this.settings));
        this.pkg.accept(this.fontSet);
    }
}
