/*
 * Turns the AAR libraries resolved by Maven into what a plain JVM build and Robolectric tests can
 * use. main reads the two AAR lists and unpacks the jars' classes into the class directories
 * first. Then resources picks a manifest, and packResources rewrites each AAR's res/ through
 * LibraryRes against the attribute names read from the framework apk. It runs aapt once over the
 * app's and the rewritten res, trims the generated R sources with filterR and compiles them with
 * the in-process javac. Each stage compares a stamp file with a key built from its inputs and
 * returns early on a match.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build helper, run by exec-maven-plugin at generate-sources from the project's root:
 * {@code java build-tools/AndroidBuild.java <target dir> <app package> <framework-res.apk>}.
 * <ol>
 * <li>AARs (lists written by maven-dependency-plugin to target/aars-runtime.txt and aars-test.txt): classes.jar
 *     and libs/*.jar unzipped into target/classes, test-only AARs into target/test-classes.</li>
 * <li>Resources: each AAR's res/ rewritten for aapt v1 (API 29) into target/aar-res/, one aapt run over
 *     src/main/res and them (R.java to target/generated-sources/r, compiled into target/classes; resources to
 *     target/resources.ap_), and target/test-classes/com/android/tools/test_config.properties for Robolectric.</li>
 * </ol>
 * Each step is skipped while its inputs are unchanged (stamp files in target/).
 */
public class AndroidBuild {
    /**
     * Written into the bare manifest, and used by fixAttributes to find android: attributes, which
     * are then checked against knownAttrs.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Namespace of the inline aapt:attr blocks that writeXmlFile moves into files of their own.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    /**
     * Captures the trailing version qualifier of a res directory name: "values-v31" gives 31,
     * while "drawable-hdpi" gives no match.
     */
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");

    /**
     * Taken from the working directory once; src/main paths and this helper's own source are
     * resolved against it, so the tool must be started from the project root.
     */
    final Path root = Path.of("").toAbsolutePath();
    final Path target;
    final String appPackage;
    final Path frameworkRes;

    /**
     * Arguments in order: target dir, app package, framework apk; with fewer than three, args[...]
     * throws. frameworkRes is kept as given, so a relative path stays relative both on the aapt
     * command line and in the digest.
     */
    AndroidBuild(String[] args) {
        target = Path.of(args[0]).toAbsolutePath();
        appPackage = args[1];
        frameworkRes = Path.of(args[2]);
    }

    public static void main(String[] args) throws Exception {
        AndroidBuild b = new AndroidBuild(args);
        List<Path> runtime = readAarList(b.target.resolve("aars-runtime.txt"));
        List<Path> testOnly = new ArrayList<>(readAarList(b.target.resolve("aars-test.txt")));
        // An AAR named on both lists is unpacked only into target/classes.
        testOnly.removeAll(runtime);
        b.unpackAars(runtime, testOnly);
        b.resources(runtime);
    }

    // ---- 1. AAR classes ----

    static List<Path> readAarList(Path list) throws IOException {
        // Every absolute path ending in .aar is picked out of the file, whatever text surrounds
        // it. Sorting makes the list, and so the stamp keys and the -S order given to aapt,
        // independent of the order in the file.
        List<Path> aars = new ArrayList<>();
        Matcher m = Pattern.compile("(/\\S+\\.aar)").matcher(Files.readString(list));
        while (m.find()) aars.add(Path.of(m.group(1)));
        Collections.sort(aars);
        return aars;
    }

    void unpackAars(List<Path> runtime, List<Path> testOnly) throws IOException {
        // The key holds the two path lists only, so the AARs' contents are not compared.
        String key = runtime + "\n" + testOnly;
        Path stamp = target.resolve("aars.stamp");
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return;
        for (Path aar : runtime) unpackClasses(aar, target.resolve("classes"));
        for (Path aar : testOnly) unpackClasses(aar, target.resolve("test-classes"));
        // Written only after every copy has succeeded; an exception leaves the earlier,
        // non-matching stamp, so the next run unpacks again.
        Files.writeString(stamp, key);
        System.out.println("AndroidBuild: unpacked classes of " + (runtime.size() + testOnly.size()) + " AARs");
    }

    static void unpackClasses(Path aar, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only classes.jar at the top and jars under libs/ are opened; other entries, res/
                // included, are left for the resource step.
                if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                    // The nested jar is read as a stream straight from the outer entry; Files.copy
                    // then takes exactly the bytes of the current inner entry.
                    for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                        String cn = c.getName();
                        // Only the base classes land in the flat directory. A class that several
                        // AARs share is overwritten by the last one in sorted order.
                        if (c.isDirectory() || cn.endsWith("module-info.class") || cn.startsWith("META-INF/versions/")) continue;
                        Path f = out.resolve(cn);
                        Files.createDirectories(f.getParent());
                        Files.copy(jar, f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    // ---- 2. Resources ----

    void resources(List<Path> aars) throws Exception {
        Path manifest = root.resolve("src/main/AndroidManifest.xml");
        if (!Files.exists(manifest)) { // no app manifest yet: a bare one, so that the libraries' R classes exist
            manifest = target.resolve("AndroidManifest.xml");
            Files.writeString(manifest, "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"" + appPackage + "\"/>\n");
        }
        Path appRes = root.resolve("src/main/res");
        Path apk = target.resolve("resources.ap_");
        Path stamp = target.resolve("res.stamp");
        String key = resKey(manifest, appRes, aars);
        // Packing runs when the apk is missing, when the stamp is missing, or when the digest
        // differs.
        if (!Files.exists(apk) || !Files.exists(stamp) || !Files.readString(stamp).equals(key)) {
            // Removed before any work, so a failure during packing leaves no stamp and the next
            // run packs again.
            Files.deleteIfExists(stamp);
            // The app's classes inline the old resource ids: dropped, so that kotlinc and javac compile them anew.
            String appPath = appPackage.replace('.', '/');
            deleteTree(target.resolve("classes").resolve(appPath));
            deleteTree(target.resolve("test-classes").resolve(appPath));
            packResources(manifest, appRes, aars, apk);
            Files.writeString(stamp, key);
        }
        // Rewritten on every run, even when packing was skipped, so it always names the manifest
        // chosen above, which may be the generated bare one.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + appPackage + "\n");
    }

    /** Digest of everything the aapt step reads: this helper, the manifest, the app's res files and the AAR list. */
    String resKey(Path manifest, Path appRes, List<Path> aars) throws Exception {
        // Starting from libraryDigest means that anything forcing a library rewrite also forces a
        // repack.
        MessageDigest md = libraryDigest(aars);
        md.update(Files.readAllBytes(manifest));
        if (Files.isDirectory(appRes)) {
            try (Stream<Path> files = Files.walk(appRes)) {
                // The order is sorted so the digest stays stable. Files contribute their relative
                // path, size and modification time, not their bytes, so touching a file is enough
                // to force a repack.
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    md.update((appRes.relativize(f) + "|" + Files.size(f) + "|" + Files.getLastModifiedTime(f) + "\n")
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /** Each AAR's res/ rewritten into target/aar-res/, again only when the AARs, framework apk or this helper change. */
    void rewriteLibraryRes(List<Path> aars, Path libsRes) throws Exception {
        // Same inputs as the start of resKey; a change to app res alone repacks without rewriting
        // the libraries.
        String key = HexFormat.of().formatHex(libraryDigest(aars).digest());
        Path stamp = target.resolve("aar-res.stamp");
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return;
        long t0 = System.nanoTime();
        // The stamp is dropped before the output, so a rewrite that fails halfway is redone on the
        // next run.
        Files.deleteIfExists(stamp);
        // Clears everything, so res of AARs no longer on the list doesn't linger and reach aapt.
        deleteTree(libsRes);
        Set<String> knownAttrs = frameworkAttrs();
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                new LibraryRes(zip, libsRes.resolve(aarName(aar)).resolve("res"), knownAttrs).copy();
            }
        }
        Files.writeString(stamp, key);
        System.out.printf("AndroidBuild: library res rewritten (%d ms)%n", (System.nanoTime() - t0) / 1_000_000);
    }

    /** Digest of what the library res rewrite reads: this helper, the AAR list and the framework apk. */
    MessageDigest libraryDigest(List<Path> aars) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // This helper's own source is part of the digest, so editing any rewrite rule invalidates
        // the rewritten res and the apk.
        md.update(Files.readAllBytes(root.resolve("build-tools/AndroidBuild.java")));
        // The AAR paths and the framework path are digested as text; neither file's contents is
        // read.
        md.update((aars + frameworkRes.toString()).getBytes(StandardCharsets.UTF_8));
        return md;
    }

    static String aarName(Path aar) {
        // For example, "appcompat-1.6.1.aar" gives "appcompat-1.6.1", the directory under
        // aar-res/.
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    void packResources(Path manifest, Path appRes, List<Path> aars, Path apk) throws Exception {
        Path libsRes = target.resolve("aar-res");
        // May return at once on a matching aar-res.stamp; aapt still runs below.
        rewriteLibraryRes(aars, libsRes);
        Path gen = target.resolve("generated-sources/r");
        // Cleared so that R.java files of packages no longer listed are not compiled again.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -f overwrites the apk, -m writes R.java under package directories in -J, and
        // --auto-add-overlay lets later -S directories add resources missing from earlier ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes.toString(), "-J", gen.toString(), "-F", apk.toString()));
        // The app's res is the first -S; aapt gives precedence to the first match from the left,
        // so app resources override the libraries' resources.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        // Sorted by package name. AARs sharing one package merge their symbol sets into one entry.
        Map<String, Set<String>> packages = new TreeMap<>(); // library package -> the symbols of its R.txt
        for (Path aar : aars) {
            Path res = libsRes.resolve(aarName(aar)).resolve("res");
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Set<String> symbols = rSymbols(zip);
                // An AAR with no R.txt, or with an empty one, gets no R class of its own, and its
                // manifest is never read.
                if (!symbols.isEmpty()) packages.computeIfAbsent(manifestPackage(zip), k -> new HashSet<>()).addAll(symbols);
            }
        }
        // The app's R comes from the -M manifest and is kept whole below, so its package must not
        // also be listed and filtered as a library.
        packages.remove(appPackage);
        // Joined with ':', e.g. "androidx.appcompat:androidx.core".
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages.keySet())));
        long start = System.nanoTime();
        // inheritIO sends aapt's output to the Maven log, so on failure only the command line is
        // added to the exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        long aaptDone = System.nanoTime();

        for (Map.Entry<String, Set<String>> lib : packages.entrySet()) {
            filterR(gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java"), lib.getValue());
        }
        // null keeps every field; only the comment blocks are dropped.
        filterR(gen.resolve(appPackage.replace('.', '/')).resolve("R.java"), null);
        // Compiled straight into target/classes next to the unpacked AAR classes.
        List<String> javacArgs = new ArrayList<>(List.of("-d", target.resolve("classes").toString(),
                "-encoding", "UTF-8", "-nowarn", "-proc:none", "--release", "17"));
        try (Stream<Path> files = Files.walk(gen)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> javacArgs.add(f.toString()));
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac.run(null, null, null, javacArgs.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed on the R classes");
        }
        // The "+ 1" counts the app's own R alongside the library packages.
        System.out.printf("AndroidBuild: aapt packed %s (%d ms), R classes of %d packages compiled (%d ms)%n",
                apk, (aaptDone - start) / 1_000_000, packages.size() + 1, (System.nanoTime() - aaptDone) / 1_000_000);
    }

    /** Public attribute names of the framework apk that aapt is given with -I. */
    Set<String> frameworkAttrs() throws Exception {
        // stdout is read to the end before waitFor, so a full pipe can't stall aapt.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("aapt dump resources failed");
        Set<String> attrs = new HashSet<>();
        // The captured name is the part after "android:attr/": a matching line with
        // "android:attr/textColor:" gives "textColor".
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x4").matcher(out);
        while (m.find()) attrs.add(m.group(1));
        return attrs;
    }

    /** "type/name" of each symbol in the AAR's R.txt (lines like "int attr colorPrimary 0x7f040001"). */
    static Set<String> rSymbols(ZipFile zip) throws IOException {
        Set<String> symbols = new HashSet<>();
        // Returning the empty set makes packResources skip this AAR for --extra-packages.
        ZipEntry rTxt = zip.getEntry("R.txt");
        if (rTxt == null) return symbols;
        try (InputStream in = zip.getInputStream(rTxt)) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                // Fields are split on single spaces; the second and third give the key. "int attr
                // colorPrimary 0x7f040001" gives "attr/colorPrimary", and "int styleable
                // Toolbar_title 3" gives "styleable/Toolbar_title".
                String[] f = line.trim().split(" ");
                if (f.length >= 3) symbols.add(f[1] + "/" + f[2]);
            }
        }
        return symbols;
    }

    /**
     * aapt gives each extra package an R class with every resource of the app (tens of MB in all): a library's R
     * keeps only the symbols of its R.txt, as the Android Gradle plugin does (keep null: all); javac is then quick.
     */
    static void filterR(Path rJava, Set<String> keep) throws IOException {
        Pattern classDecl = Pattern.compile("public static final class (\\w+) \\{");
        Pattern fieldDecl = Pattern.compile("public static final int(?:\\[\\])? (\\w+)\\s*=");
        StringBuilder out = new StringBuilder();
        // The inner class most recently opened, such as attr in R.attr; a field's key is type +
        // "/" + name, matching rSymbols.
        String type = null;
        boolean comment = false, skip = false;
        for (String line : Files.readAllLines(rJava)) {
            String t = line.trim();
            if (comment || t.startsWith("/*")) { // javadoc of styleables: dropped
                comment = !t.endsWith("*/");
                continue;
            }
            Matcher c = classDecl.matcher(t);
            if (c.find()) type = c.group(1);
            Matcher f = fieldDecl.matcher(t);
            // Decided afresh at each field declaration; with keep null it is always false. Class
            // lines and closing braces never match, so they are always kept.
            if (f.find()) skip = keep != null && !keep.contains(type + "/" + f.group(1));
            if (!skip) out.append(line).append('\n');
            // A dropped int[] may span lines, as in "= {" through "};"; skip stays on until the
            // line ending in ';'.
            if (skip && t.endsWith(";")) skip = false;
        }
        Files.writeString(rJava, out);
    }

    static String manifestPackage(ZipFile zip) throws IOException {
        // Called only for AARs with a non-empty R.txt. getEntry gives null when there is no
        // AndroidManifest.xml, and getInputStream then throws.
        try (InputStream in = zip.getInputStream(zip.getEntry("AndroidManifest.xml"))) {
            // The first package="..." in the raw text is taken; the manifest is not parsed as XML.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("no package in the manifest of " + zip.getName());
            return m.group(1);
        }
    }

    /** One AAR's res/ rewritten for aapt v1 and framework-res of API 29. */
    static class LibraryRes {
        final ZipFile zip;
        final Path out;
        final Set<String> knownAttrs;
        /**
         * Macro name to trimmed body, gathered from all of this AAR's values files before any file
         * is rewritten, so a macro defined in one file expands in another.
         */
        final Map<String, String> macros = new HashMap<>();

        LibraryRes(ZipFile zip, Path out, Set<String> knownAttrs) {
            this.zip = zip;
            this.out = out;
            this.knownAttrs = knownAttrs;
        }

        /** Returns whether the AAR has resources. */
        boolean copy() throws Exception {
            // Held until every values file is parsed, so that collectMacros has seen them all
            // before fixValues expands anything.
            Map<String, Document> values = new TreeMap<>();
            List<ZipEntry> others = new ArrayList<>();
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only files directly in res/<dir>/ pass: "res/layout/main.xml" has three
                // segments.
                if (e.isDirectory() || !n.startsWith("res/") || n.split("/").length != 3) continue;
                String dir = n.split("/")[1];
                Matcher api = API_QUALIFIER.matcher(dir);
                // For example, values-v31 is skipped and drawable-v24 kept.
                if (api.find() && Integer.parseInt(api.group(1)) >= 30) continue; // unknown to API 29's aapt
                if (dir.startsWith("values")) {
                    Document doc = parse(zip.getInputStream(e));
                    collectMacros(doc);
                    values.put(n, doc);
                } else {
                    others.add(e);
                }
            }
            for (Map.Entry<String, Document> v : values.entrySet()) {
                fixValues(v.getValue().getDocumentElement());
                // substring(4) drops "res/", so "res/values/values.xml" lands in
                // out/values/values.xml.
                write(v.getValue(), out.resolve(v.getKey().substring(4)));
            }
            for (ZipEntry e : others) {
                Path f = out.resolve(e.getName().substring(4));
                String dir = f.getParent().getFileName().toString();
                // A fresh counter for each file, so split-out names restart per file: foo_aapt0,
                // foo_aapt1 and so on.
                if (e.getName().endsWith(".xml") && !dir.startsWith("raw")) {
                    String base = f.getFileName().toString().replaceAll("\\.xml$", "");
                    writeXmlFile(parse(zip.getInputStream(e)), f.getParent(), base, new int[1]);
                } else {
                    Files.createDirectories(f.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // True when any res entry was kept.
            return !values.isEmpty() || !others.isEmpty();
        }

        void collectMacros(Document doc) {
            for (Element m : children(doc.getDocumentElement())) {
                if (m.getTagName().equals("macro")) macros.put(m.getAttribute("name"), m.getTextContent().trim());
            }
        }

        String expandMacro(String value) {
            // Follows chains of at most ten steps: "@macro/a" whose body is "@macro/b" whose body
            // is "@string/x" ends as "@string/x". A value that still starts with @macro/ after ten
            // steps is returned as it is.
            for (int i = 0; i < 10 && value.startsWith("@macro/"); i++) value = macros.get(value.substring(7));
            return value;
        }

        void fixValues(Element resources) {
            Document doc = resources.getOwnerDocument();
            // children gives a detached list, so removing or renaming nodes inside the loop
            // doesn't disturb the walk.
            for (Element e : children(resources)) {
                String tag = e.getTagName();
                if (tag.equals("macro")) {
                    // Dropped because aapt v1 has no macro type; uses were already expanded
                    // through the map.
                    resources.removeChild(e);
                } else if (tag.equals("id")) { // <id name="x"/> as <item type="id" name="x"/>
                    ((Element) doc.renameNode(e, null, "item")).setAttribute("type", "id");
                } else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                    Element item = (Element) doc.renameNode(e, null, "item");
                    item.setAttribute("type", "dimen");
                    item.setAttribute("format", "fraction");
                } else if (tag.equals("declare-styleable")) {
                    fixStyleable(e);
                }
                // A style item is removed when its android: name is missing from the framework
                // apk's attributes.
                if (tag.equals("style")) {
                    for (Element item : children(e)) {
                        String name = item.getAttribute("name");
                        if (name.startsWith("android:") && !knownAttrs.contains(name.substring(8))) e.removeChild(item);
                    }
                }
                // In a style, each item's text is checked; any other element has its whole text
                // checked, e.g. <string>@macro/m</string>.
                for (Element withText : tag.equals("style") ? children(e) : List.of(e)) {
                    String text = withText.getTextContent().trim();
                    if (text.startsWith("@macro/")) withText.setTextContent(expandMacro(text));
                }
            }
        }

        /** Duplicate attrs out, no format on android: attrs, android: attrs unknown to API 29 as local android_x attrs. */
        void fixStyleable(Element styleable) {
            // The first attr of each name is kept and later ones are removed.
            Set<String> seen = new HashSet<>();
            for (Element attr : children(styleable)) {
                String name = attr.getAttribute("name");
                if (!seen.add(name)) {
                    styleable.removeChild(attr);
                } else if (name.startsWith("android:")) {
                    // A framework attr can only be referenced here, so its format and enum/flag
                    // children go.
                    if (knownAttrs.contains(name.substring(8))) {
                        attr.removeAttribute("format");
                        for (Element c : children(attr)) attr.removeChild(c);
                    } else {
                        // For example, android:foo, if absent from the framework apk, becomes a
                        // local attr android_foo. It gets the float format when it has neither a
                        // format nor children.
                        attr.setAttribute("name", "android_" + name.substring(8));
                        if (!attr.hasAttribute("format") && children(attr).isEmpty()) attr.setAttribute("format", "float");
                    }
                }
            }
        }

        /** A layout/drawable/... file: aapt:attr blocks to their own files, unknown android: attributes dropped. */
        void writeXmlFile(Document doc, Path dir, String base, int[] counter) throws Exception {
            Element root = doc.getDocumentElement();
            // The part before the first '-' of the directory: "drawable-v24" gives "drawable",
            // used in the reference "@drawable/name".
            String type = dir.getFileName().toString().split("-")[0];
            List<Element> inline = new ArrayList<>();
            NodeList list = doc.getElementsByTagNameNS(AAPT_NS, "attr");
            // The live NodeList is copied into inline before any change. Only outermost blocks are
            // kept; nested ones are handled when their split-out document recurses.
            for (int i = 0; i < list.getLength(); i++) {
                Element a = (Element) list.item(i);
                boolean nested = false;
                for (Node p = a.getParentNode(); p != null; p = p.getParentNode()) {
                    nested |= p instanceof Element && AAPT_NS.equals(p.getNamespaceURI()) && "attr".equals(p.getLocalName());
                }
                if (!nested) inline.add(a);
            }
            for (Element a : inline) {
                Element parent = (Element) a.getParentNode();
                // The counter array is shared through the recursion: in "ic", the first block
                // becomes ic_aapt0 and a block nested in it becomes ic_aapt0_aapt1.
                String name = base + "_aapt" + counter[0]++;
                Document sub = newDocument();
                // The first element child of aapt:attr is the new root. The outer root's xmlns
                // declarations are copied, so its prefixes still resolve in a file of its own.
                Element subRoot = (Element) sub.importNode(children(a).get(0), true);
                sub.appendChild(subRoot);
                NamedNodeMap attrs = root.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Attr ns = (Attr) attrs.item(i);
                    if (ns.getName().startsWith("xmlns:") && !subRoot.hasAttribute(ns.getName())) {
                        subRoot.setAttributeNS("http://www.w3.org/2000/xmlns/", ns.getName(), ns.getValue());
                    }
                }
                writeXmlFile(sub, dir, name, counter);
                String attrName = a.getAttribute("name");
                String prefix = attrName.contains(":") ? attrName.substring(0, attrName.indexOf(':')) : null;
                // The parent gets the attribute named by the block, e.g. name="android:drawable"
                // becomes android:drawable="@drawable/ic_aapt0", in the namespace its prefix has
                // at the parent.
                parent.setAttributeNS(prefix == null ? null : parent.lookupNamespaceURI(prefix), attrName, "@" + type + "/" + name);
                parent.removeChild(a);
            }
            // Runs after splitting; each split-out file got its own pass during the recursive
            // call.
            fixAttributes(root);
            write(doc, dir.resolve(base + ".xml"));
        }

        void fixAttributes(Element e) {
            NamedNodeMap attrs = e.getAttributes();
            // Walks backwards, since removing a node shifts the later indexes of the map.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                if (ANDROID_NS.equals(a.getNamespaceURI()) && !knownAttrs.contains(a.getLocalName())) {
                    e.removeAttributeNode(a);
                } else if (a.getValue().startsWith("@id/")) { // forward references: aapt v1 wants @+id
                    a.setValue("@+" + a.getValue().substring(1));
                } else if (a.getValue().startsWith("@macro/")) {
                    a.setValue(expandMacro(a.getValue()));
                }
            }
            // Recurses over every element, so nested views are fixed too.
            for (Element c : children(e)) fixAttributes(c);
        }
    }

    // ---- small helpers ----

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts each path before its parent, so every directory is empty when it
            // is deleted.
            for (Path f : (Iterable<Path>) files.sorted(Collections.reverseOrder())::iterator) Files.delete(f);
        }
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        // Text and comment nodes are skipped; the list is a copy, not a live view.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) list.add(c);
        return list;
    }

    static final DocumentBuilderFactory XML = DocumentBuilderFactory.newInstance();
    static final TransformerFactory XML_OUT = TransformerFactory.newInstance();
    static {
        // Needed for getElementsByTagNameNS, getNamespaceURI and getLocalName to see namespaces at
        // all.
        XML.setNamespaceAware(true);
    }

    static Document newDocument() throws Exception {
        return XML.newDocumentBuilder().newDocument();
    }

    static Document parse(InputStream in) throws Exception {
        // The stream is closed by this method, including zip entry streams passed in.
        try (in) {
            return XML.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
        }
    }

    static void write(Document doc, Path f) throws Exception {
        Files.createDirectories(f.getParent());
        // No indent is set, so the DOM's whitespace is written as it stands.
        Transformer t = XML_OUT.newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(bytes));
        Files.write(f, bytes.toByteArray());
    }
}
