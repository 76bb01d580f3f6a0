import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android resource step for a plain-Maven build (no Gradle, no Android SDK).
 * Run by exec-maven-plugin as a single-file Java program (JDK 11+):
 *
 *   java tools/AndroidBuild.java --manifest src/main/AndroidManifest.xml --res src/main/res ...
 *
 * 1. merges the app manifest with the manifests of all unpacked AARs (a small subset of
 *    the Android manifest merger: application components, permissions, ${applicationId},
 *    tools:node="remove"/"replace"),
 * 2. runs Debian's aapt (v1) once over the app res + every AAR's res, producing the binary
 *    resource APK (resources.ap_) that Robolectric loads, plus R.java for the app package,
 * 3. writes one R.java per AAR package that has resources (fields listed in the AAR's R.txt,
 *    values taken from the final R.txt, the way the Android Gradle plugin does it),
 * 4. writes com/android/tools/test_config.properties for Robolectric.
 * Before that it unpacks the AARs that dependency:copy-dependencies copied, extracts their
 * classes.jar (and libs/*.jar) into the given classes directory, and rewrites the few
 * aapt2-only spellings in their res/ that aapt (v1) rejects (see normalizeForAapt1).
 */
public class AndroidBuild {
  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  static final String TOOLS = "http://schemas.android.com/tools";

  public static void main(String[] argv) throws Exception {
    Map<String, List<String>> a = new HashMap<>();
    for (int i = 0; i + 1 < argv.length; i += 2) {
      a.computeIfAbsent(argv[i].replaceFirst("^--", ""), k -> new ArrayList<>()).add(argv[i + 1]);
    }
    String aapt = one(a, "aapt", "aapt");
    Path framework = Paths.get(one(a, "framework", "/usr/share/android-framework-res/framework-res.apk"));
    Path manifest = Paths.get(one(a, "manifest", null));
    Path out = Paths.get(one(a, "out", null));
    Path rOut = Paths.get(one(a, "r-out", null));
    Path testConfig = Paths.get(one(a, "test-config", null));
    String minSdk = one(a, "min-sdk", "21");
    String targetSdk = one(a, "target-sdk", "35");
    // framework-res.apk from Debian is API 29: resources in values-v30/-v31/... may name
    // framework resources it lacks (@android:color/system_neutral1_1000, ...), so leave them out
    String maxResVersion = one(a, "max-res-version", "29");
    List<Path> resDirs = paths(a.get("res"));
    List<Path> assetDirs = paths(a.get("assets"));

    if (!Files.isRegularFile(framework)) {
      fail("missing " + framework + ": run `apt-get install -y aapt android-framework-res` first");
    }
    // Unpack every AAR copied by dependency:copy-dependencies (plexus-archiver has no 'aar'
    // unarchiver, so unpack-dependencies cannot do it) and put its classes on the class path.
    // Skipped when the set of AARs is the one unpacked last time (saves ~4 s per build).
    Path unpackRoot = out.resolve("aars");
    Path extractedList = out.resolve("extracted-classes.txt");
    Path fingerprintFile = out.resolve("aars.fingerprint");
    List<String> fingerprint = new ArrayList<>(List.of("normalize-rules-v1")); // bump when normalizeForAapt1 changes
    Map<Path, Path> aarFiles = new LinkedHashMap<>(); // .aar file -> classes dir
    for (String spec : a.getOrDefault("aars", List.of())) { // "<dir of .aar files>=<classes dir>"
      String[] kv = spec.split("=", 2);
      Path dir = Paths.get(kv[0]);
      if (!Files.isDirectory(dir)) continue;
      try (Stream<Path> s = Files.list(dir)) {
        for (Path f : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
          aarFiles.put(f, Paths.get(kv[1]));
          fingerprint.add(kv[1] + "|" + f.getFileName() + "|" + Files.size(f));
        }
      }
    }
    boolean upToDate = Files.isRegularFile(fingerprintFile) && Files.isRegularFile(extractedList)
        && Files.readAllLines(fingerprintFile).equals(fingerprint)
        && Files.readAllLines(extractedList).stream().allMatch(f -> Files.exists(Paths.get(f)));
    if (!upToDate) {
      deleteTree(unpackRoot);
      // classes extracted by the previous run are deleted first, so that changing an AAR's
      // version without `mvn clean` leaves no stale classes in target/classes
      if (Files.isRegularFile(extractedList)) {
        for (String f : Files.readAllLines(extractedList)) Files.deleteIfExists(Paths.get(f));
      }
      for (Map.Entry<Path, Path> e : aarFiles.entrySet()) {
        Path target = unpackRoot.resolve(e.getKey().getFileName().toString().replaceFirst("\\.aar$", ""));
        unzip(e.getKey(), target, false);
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(target.resolve("classes.jar"))) jars.add(target.resolve("classes.jar"));
        if (Files.isDirectory(target.resolve("libs"))) {
          try (Stream<Path> s = Files.list(target.resolve("libs"))) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
          }
        }
        for (Path j : jars) {
          currentSource = e.getKey().getFileName().toString();
          unzip(j, e.getValue(), true);
        }
        normalizeForAapt1(target.resolve("res"));
      }
      Files.createDirectories(out);
      Files.write(extractedList, extracted);
      Files.write(fingerprintFile, fingerprint);
      Files.write(out.resolve("duplicate-classes.txt"), duplicates);
      if (!duplicates.isEmpty()) {
        System.out.println("[android] WARNING: " + duplicates.size() + " classes come from two AARs (last one wins): "
            + out.resolve("duplicate-classes.txt"));
      }
    }
    for (Path f : aarFiles.keySet()) Files.delete(f); // so a later copy-dependencies leaves no stale version behind
    // compile class path for ../shared/compile-set: the dependency jars (no .aar files), then
    // each main-scope AAR's classes.jar and libs/*.jar as unpacked above
    String depsClasspath = one(a, "deps-classpath", "");
    if (!depsClasspath.isEmpty() && Files.isRegularFile(Paths.get(depsClasspath))) {
      List<String> cp = new ArrayList<>();
      for (String j : Files.readString(Paths.get(depsClasspath)).trim().split(File.pathSeparator)) {
        if (!j.isEmpty() && !j.endsWith(".aar")) cp.add(j);
      }
      Path mainClasses = aarFiles.isEmpty() ? null : aarFiles.values().iterator().next();
      for (Map.Entry<Path, Path> e : aarFiles.entrySet()) {
        if (!e.getValue().equals(mainClasses)) continue;
        Path target = unpackRoot.resolve(e.getKey().getFileName().toString().replaceFirst("\\.aar$", ""));
        if (Files.isRegularFile(target.resolve("classes.jar"))) cp.add(target.resolve("classes.jar").toString());
        if (Files.isDirectory(target.resolve("libs"))) {
          try (Stream<Path> s = Files.list(target.resolve("libs"))) {
            s.filter(q -> q.toString().endsWith(".jar")).sorted().forEach(q -> cp.add(q.toString()));
          }
        }
      }
      Files.writeString(Paths.get(one(a, "classpath-out", out.resolve("classpath.txt").toString())),
          String.join(File.pathSeparator, cp) + "\n");
    }
    List<Path> aars = new ArrayList<>();
    for (Path f : aarFiles.keySet()) {
      Path target = unpackRoot.resolve(f.getFileName().toString().replaceFirst("\\.aar$", ""));
      if (Files.isRegularFile(target.resolve("AndroidManifest.xml"))) aars.add(target);
    }

    // aapt writes R.java into a scratch dir; files are copied to rOut only when changed, so an
    // unchanged build does not make maven-compiler-plugin recompile everything
    Path rTmp = out.resolve("r-tmp");
    deleteTree(rTmp);
    Files.createDirectories(rTmp);

    // ---- 1. manifest merge
    String appPackage = mergeManifests(manifest, one(a, "package", ""), aars, out.resolve("AndroidManifest.xml"),
        minSdk, targetSdk);

    // ---- 2. aapt
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--max-res-version", maxResVersion,
        "-M", out.resolve("AndroidManifest.xml").toString(),
        "-I", framework.toString(),
        "-J", rTmp.toString(),
        "-F", out.resolve("resources.ap_").toString(),
        "--output-text-symbols", out.toString()));
    // the app's own res/ goes first (first -S wins); aapt reads a normalized copy of it
    Path appRes = out.resolve("app-res");
    deleteTree(appRes);
    for (Path r : resDirs) copyTreeNoOverwrite(r, appRes);
    normalizeForAapt1(appRes);
    if (!isEmptyDir(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
    Map<String, List<Path>> libPackages = new LinkedHashMap<>(); // AARs may share a package
    for (Path aar : aars) {
      Path res = aar.resolve("res");
      if (Files.isDirectory(res) && !isEmptyDir(res)) cmd.addAll(List.of("-S", res.toString()));
      Path rtxt = aar.resolve("R.txt");
      if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
        String p = packageOf(aar.resolve("AndroidManifest.xml"));
        if (!p.equals(appPackage)) libPackages.computeIfAbsent(p, k -> new ArrayList<>()).add(rtxt);
      }
    }
    // assets: aapt takes one -A dir, so copy app + AAR assets into one merged dir
    Path assets = out.resolve("assets");
    deleteTree(assets);
    Files.createDirectories(assets);
    List<Path> allAssets = new ArrayList<>(assetDirs);
    for (Path aar : aars) allAssets.add(aar.resolve("assets"));
    for (Path ad : allAssets) copyTreeNoOverwrite(ad, assets);
    if (!isEmptyDir(assets)) cmd.addAll(List.of("-A", assets.toString()));

    System.out.println("[android] " + aars.size() + " AARs, " + libPackages.size() + " library R packages, "
        + normalized + " res files rewritten for aapt1" + (upToDate ? " (AARs unchanged, not unpacked again)" : "")
        + "; aapt command in " + out.resolve("aapt-command.txt"));
    StringBuilder shown = new StringBuilder(cmd.get(0) + " " + cmd.get(1));
    for (String c : cmd.subList(2, cmd.size())) shown.append(c.startsWith("-") ? " \\\n  " : " ").append(c);
    Files.writeString(out.resolve("aapt-command.txt"), shown + "\n");
    Process proc = new ProcessBuilder(cmd).inheritIO().start();
    int rc = proc.waitFor();
    if (rc != 0) fail("aapt failed with exit code " + rc);

    // ---- 3. library R classes from the final R.txt
    Map<String, String> symbols = readSymbols(out.resolve("R.txt"));
    for (Map.Entry<String, List<Path>> e : libPackages.entrySet()) {
      writeLibraryR(e.getKey(), e.getValue(), symbols, rTmp);
    }
    syncTree(rTmp, rOut);
    Files.write(out.resolve("skipped-r-symbols.txt"), skippedSymbols);

    // ---- 4. Robolectric test config
    Properties tc = new Properties();
    tc.setProperty("android_merged_manifest", out.resolve("AndroidManifest.xml").toAbsolutePath().toString());
    tc.setProperty("android_resource_apk", out.resolve("resources.ap_").toAbsolutePath().toString());
    tc.setProperty("android_custom_package", appPackage);
    Files.createDirectories(testConfig.getParent());
    try (Writer w = Files.newBufferedWriter(testConfig, StandardCharsets.ISO_8859_1)) {
      tc.store(w, "generated by tools/AndroidBuild.java");
    }
  }

  // ------------------------------------------------------------------ aapt2 -> aapt1 syntax

  static final java.util.regex.Pattern ID_TAG =
      java.util.regex.Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final java.util.regex.Pattern FRACTION_DIMEN =
      java.util.regex.Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final java.util.regex.Pattern ATTR_TAG = java.util.regex.Pattern.compile("<attr\\b[^>]*>");
  static final java.util.regex.Pattern FORMAT = java.util.regex.Pattern.compile("\\s+format=\"[^\"]*\"");
  static int normalized;

  /**
   * AARs are built by aapt2, which accepts spellings that aapt (v1) rejects. Rewrite them
   * without changing their meaning:
   *  - values: {@code <id name="x"/>} becomes {@code <item type="id" name="x"/>}
   *    (aapt: "Found tag id where item is expected");
   *  - values: {@code format} is dropped from references to framework attributes,
   *    {@code <attr name="android:foo" format="..."/>} ("Attribute android:foo has already been defined");
   *  - values: a fraction in a dimen, {@code <dimen name="x">30%</dimen>}, becomes
   *    {@code <item name="x" type="dimen" format="fraction">30%</item>} ("Fraction types not allowed");
   *  - layouts and other XML files: {@code "@id/x"} becomes {@code "@+id/x"}, since aapt2 knows every id
   *    before it links a file and aapt does not ("No resource found that matches the given name").
   */
  static void normalizeForAapt1(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> xmls;
    try (Stream<Path> s = Files.walk(res)) {
      xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : xmls) {
      String x = Files.readString(f);
      String y;
      if (f.getParent().getFileName().toString().startsWith("values")) {
        y = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
        y = FRACTION_DIMEN.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        java.util.regex.Matcher m = ATTR_TAG.matcher(y);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          String tag = m.group();
          if (tag.contains("name=\"android:")) tag = FORMAT.matcher(tag).replaceAll("");
          m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        y = sb.toString();
      } else {
        y = x.replace("\"@id/", "\"@+id/");
      }
      if (!y.equals(x)) {
        Files.writeString(f, y);
        normalized++;
      }
    }
  }

  // ------------------------------------------------------------------ manifest merge

  static String mergeManifests(Path appManifest, String namespace, List<Path> aars, Path outFile, String minSdk,
      String targetSdk) throws Exception {
    Document doc = parse(appManifest);
    Element root = doc.getDocumentElement();
    String pkg = root.getAttribute("package");
    if (pkg.isEmpty()) { // manifests written for AGP 8 carry no package: it was build.gradle's namespace
      if (namespace.isEmpty()) fail(appManifest + " has no package=\"...\": pass --package");
      pkg = namespace;
      root.setAttribute("package", pkg);
    }
    if (children(root, "uses-sdk").isEmpty()) {
      Element sdk = doc.createElement("uses-sdk");
      sdk.setAttributeNS(ANDROID, "android:minSdkVersion", minSdk);
      sdk.setAttributeNS(ANDROID, "android:targetSdkVersion", targetSdk);
      root.insertBefore(sdk, root.getFirstChild());
    }
    List<Element> apps = children(root, "application");
    Element application = apps.isEmpty() ? (Element) root.appendChild(doc.createElement("application")) : apps.get(0);

    for (Path aar : aars) {
      Document lib = parse(aar.resolve("AndroidManifest.xml"));
      Element lroot = lib.getDocumentElement();
      String libPkg = lroot.getAttribute("package");
      for (Element c : children(lroot, null)) {
        switch (c.getTagName()) {
          case "uses-sdk":
            break;
          case "application":
            for (Element comp : children(c, null)) {
              absolutizeName(comp, libPkg);
              merge(application, (Element) doc.importNode(comp, true));
            }
            break;
          default: // uses-permission, permission, queries, uses-feature, ...
            merge(root, (Element) doc.importNode(c, true));
        }
      }
    }
    replacePlaceholders(root, pkg);
    stripTools(root);
    stripWhitespace(root);
    Files.createDirectories(outFile.getParent());
    var t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
    try (OutputStream os = Files.newOutputStream(outFile)) {
      t.transform(new DOMSource(doc), new StreamResult(os));
    }
    return pkg;
  }

  /** Adds lib element under parent unless the app already has one with the same tag+android:name. */
  static void merge(Element parent, Element lib) {
    String name = lib.getAttributeNS(ANDROID, "name");
    if (!name.isEmpty()) {
      for (Element existing : children(parent, lib.getTagName())) {
        if (!name.equals(existing.getAttributeNS(ANDROID, "name"))) continue;
        String node = existing.getAttributeNS(TOOLS, "node");
        if (node.equals("remove") || node.equals("replace")) return;
        NamedNodeMap attrs = lib.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
          Attr at = (Attr) attrs.item(i);
          if (at.getNamespaceURI() != null && !existing.hasAttributeNS(at.getNamespaceURI(), at.getLocalName())) {
            existing.setAttributeNS(at.getNamespaceURI(), at.getName(), at.getValue());
          }
        }
        for (Element c : children(lib, null)) merge(existing, c);
        return;
      }
    }
    parent.appendChild(lib);
  }

  static void absolutizeName(Element e, String libPkg) {
    String n = e.getAttributeNS(ANDROID, "name");
    if (n.startsWith(".")) e.setAttributeNS(ANDROID, "android:name", libPkg + n);
  }

  static void replacePlaceholders(Element e, String pkg) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr at = (Attr) attrs.item(i);
      if (at.getValue().contains("${applicationId}")) at.setValue(at.getValue().replace("${applicationId}", pkg));
    }
    for (Element c : children(e, null)) replacePlaceholders(c, pkg);
  }

  static void stripWhitespace(Node n) {
    for (Node c = n.getFirstChild(); c != null; ) {
      Node next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) n.removeChild(c);
      else if (c.getNodeType() == Node.COMMENT_NODE) n.removeChild(c);
      else stripWhitespace(c);
      c = next;
    }
  }

  static void stripTools(Element e) {
    for (Element c : children(e, null)) {
      String node = c.getAttributeNS(TOOLS, "node");
      if (node.equals("remove") || node.equals("removeAll")) e.removeChild(c);
      else stripTools(c);
    }
    NamedNodeMap attrs = e.getAttributes();
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr at = (Attr) attrs.item(i);
      if (TOOLS.equals(at.getNamespaceURI())) e.removeAttributeNode(at);
    }
  }

  // ------------------------------------------------------------------ R classes

  /** "type name" -> "int 0x7f..." or "int[] { ... }" line tail from an aapt R.txt */
  static Map<String, String> readSymbols(Path rtxt) throws IOException {
    Map<String, String> m = new HashMap<>();
    for (String line : Files.readAllLines(rtxt)) {
      String[] p = line.split(" ", 4); // int[] styleable Foo { ... } | int id bar 0x7f...
      if (p.length == 4) m.put(p[1] + " " + p[2], p[0] + " " + p[3]);
    }
    return m;
  }

  static void writeLibraryR(String pkg, List<Path> libRtxts, Map<String, String> symbols, Path rOut) throws IOException {
    TreeMap<String, TreeMap<String, String>> byType = new TreeMap<>();
    for (Path libRtxt : libRtxts) {
      for (String line : Files.readAllLines(libRtxt)) {
        String[] p = line.split(" ", 4);
        if (p.length < 3) continue;
        String v = symbols.get(p[1] + " " + p[2]);
        if (v == null) { // a resource of another version of a dependency, or only in values-v30+
          skippedSymbols.add(pkg + ".R." + p[1] + "." + p[2]);
          continue;
        }
        String[] tv = v.split(" ", 2);
        String javaType = tv[0], value = tv[1].trim();
        byType.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2],
            "    public static " + javaType + " " + p[2] + " = " + (javaType.equals("int[]") ? "new int[]" + value : value) + ";");
      }
    }
    StringBuilder sb = new StringBuilder("/* generated by tools/AndroidBuild.java from the final R.txt */\n");
    sb.append("package ").append(pkg).append(";\n\npublic final class R {\n");
    for (Map.Entry<String, TreeMap<String, String>> e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n");
      for (String f : e.getValue().values()) sb.append(f).append('\n');
      sb.append("  }\n");
    }
    sb.append("}\n");
    Path dir = rOut.resolve(pkg.replace('.', '/'));
    Files.createDirectories(dir);
    Files.writeString(dir.resolve("R.java"), sb);
  }

  // ------------------------------------------------------------------ helpers

  static String packageOf(Path manifest) throws Exception {
    return parse(manifest).getDocumentElement().getAttribute("package");
  }

  static Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(p.toFile());
  }

  static List<Element> children(Element e, String tag) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
    }
    return l;
  }

  static String one(Map<String, List<String>> a, String k, String def) {
    List<String> v = a.get(k);
    if (v == null || v.isEmpty()) {
      if (def == null) fail("missing --" + k);
      return def;
    }
    return v.get(v.size() - 1);
  }

  static List<Path> paths(List<String> l) {
    return l == null ? List.of() : l.stream().map(Paths::get).collect(Collectors.toList());
  }

  static boolean isEmptyDir(Path d) throws IOException {
    if (!Files.isDirectory(d)) return true;
    try (Stream<Path> s = Files.list(d)) {
      return s.findAny().isEmpty();
    }
  }

  static final List<String> extracted = new ArrayList<>();
  static final Set<String> skippedSymbols = new TreeSet<>();
  static final Map<String, String> origin = new HashMap<>();
  static final List<String> duplicates = new ArrayList<>();
  static String currentSource = "";

  static void unzip(Path zip, Path dest, boolean record) throws IOException {
    try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(
        new BufferedInputStream(Files.newInputStream(zip)))) {
      for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path t = dest.resolve(e.getName()).normalize();
        if (!t.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) {
          Files.createDirectories(t);
        } else {
          Files.createDirectories(t.getParent());
          Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
          if (record) {
            extracted.add(t.toString());
            String prev = origin.put(t.toString(), currentSource);
            if (prev != null && !prev.equals(currentSource) && e.getName().endsWith(".class")) {
              duplicates.add(e.getName() + " " + prev + " " + currentSource);
            }
          }
        }
      }
    }
  }

  static void copyTreeNoOverwrite(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else if (!Files.exists(t)) Files.copy(p, t);
      }
    }
  }

  /** Makes dest equal to src, touching only files whose content differs. */
  static void syncTree(Path src, Path dest) throws IOException {
    Set<Path> keep = new HashSet<>();
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = dest.resolve(src.relativize(p).toString());
        keep.add(t);
        if (Files.isRegularFile(t) && Arrays.equals(Files.readAllBytes(t), Files.readAllBytes(p))) continue;
        Files.createDirectories(t.getParent());
        Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    if (Files.isDirectory(dest)) {
      try (Stream<Path> s = Files.walk(dest)) {
        for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
          if (!keep.contains(p)) Files.delete(p);
        }
      }
    }
    deleteTree(src);
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  static void fail(String msg) {
    System.err.println("[android] ERROR: " + msg);
    System.exit(1);
  }
}
