/*
 * main reads the archive lists that an earlier step wrote into the build folder. It unpacks the
 * main archives while collecting their resource folders and packages, then unpacks the test-only
 * archives without collecting either, and finally hands both collections to aapt. The static base
 * and target are shared by every method, and main must set them before anything else runs. Two
 * stamp files per archive let repeated builds skip unpacking, while the generated R sources are
 * rebuilt on every run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (args: basedir, extra R packages, build folder).
 * 1. Unpacks each AAR of the build: classes.jar and libs/*.jar into target/classes (test-only AARs into
 *    target/test-classes), res/ into target/aar/NAME/res with the few rewrites Debian's aapt v1 needs.
 * 2. Runs aapt: R classes into target/generated-sources/aapt, resources and assets into target/resources.ap_.
 */
public class AppPrep {
    /**
     * These hold the absolute project folder and build folder; both stay null until main assigns
     * them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[2]).toAbsolutePath();

        // Each list holds archive paths joined by File.pathSeparator; a missing or blank file
        // counts as no archives.
        List<String> main = readList(target.resolve("aars-main.txt"));
        List<String> test = readList(target.resolve("aars-test.txt"));
        // An archive named in both lists is treated as main only, so its classes land in classes
        // and its resources reach aapt.
        test.removeAll(main);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Archive order sets the order of the -S folders and of the extra packages; the
        // LinkedHashSet drops repeated packages but keeps them in first-seen order.
        for (String a : main) unpack(Paths.get(a), target.resolve("classes"), resDirs, packages);
        for (String a : test) unpack(Paths.get(a), target.resolve("test-classes"), null, null);
        // Extra packages come colon-separated and are trimmed, e.g. "a.b: :c.d" adds a.b and c.d;
        // an empty argument adds nothing, since its only piece is blank.
        for (String p : args[1].split(":")) if (!p.isBlank()) packages.add(p.trim());
        aapt(resDirs, packages);
    }

    static List<String> readList(Path f) throws IOException {
        if (!Files.exists(f)) return new ArrayList<>();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return new ArrayList<>();
        // Returns a mutable copy, because main calls removeAll on the test list.
        return new ArrayList<>(Arrays.asList(s.split(File.pathSeparator)));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Deepest paths go first, so each folder is already empty when Files.delete reaches
            // it.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void unpack(Path aar, Path classesOut, List<String> resDirs, Set<String> packages) throws IOException {
        // E.g. lib.aar gives lib, which names both the unpack folder and the classes stamp.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        Path stamp = dir.resolve(".done");
        // Work is redone unless both stamps exist: .done in the unpack folder and .aar-NAME in the
        // classes folder, so cleaning either folder alone forces a fresh unpack. The stamps are
        // written only after every entry, so an interrupted unpack is repeated.
        if (!Files.exists(stamp) || !Files.exists(classesOut.resolve(".aar-" + name))) {
            deleteTree(dir);
            Files.createDirectories(dir);
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // readAllBytes reads only the current entry, the nested jar, which is then
                        // unzipped from memory.
                        unzipClasses(new ByteArrayInputStream(zin.readAllBytes()), classesOut);
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] b = zin.readAllBytes();
                        // Only resource XML is patched; images, R.txt and the manifest are copied
                        // byte for byte.
                        if (n.startsWith("res/") && n.endsWith(".xml")) b = patch(n, new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(out, b);
                    }
                }
            }
            Files.createDirectories(classesOut);
            Files.writeString(classesOut.resolve(".aar-" + name), "");
            Files.writeString(stamp, "");
        }
        // Test archives pass null here and add neither resource folders nor packages.
        if (resDirs == null) return;
        if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
        Path rtxt = dir.resolve("R.txt");
        // A package is added only when R.txt has content, so an archive without resources gets no
        // R class. The first package attribute in its manifest is the one taken.
        if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
    }

    static void unzipClasses(InputStream in, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                // Jar metadata and module descriptors are skipped, and an entry already written by
                // an earlier jar is overwritten by a later one.
                if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) continue;
                Path f = out.resolve(n);
                Files.createDirectories(f.getParent());
                Files.write(f, zin.readAllBytes());
            }
        }
    }

    /** Rewrites what aapt v1 rejects in these AARs and aapt2 takes; the meaning stays. */
    static String patch(String name, String s) {
        // Both the self-closing and the empty-element forms of an id declaration become an item of
        // type id.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A format is dropped from any attr that reuses an android: attribute, whether the format
        // follows the name or comes before it.
        s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        // Percent dimens become fraction items, e.g. 50% in a dimen named w becomes an item w of
        // type dimen, format fraction, value 50%.
        s = s.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // In layout files every quoted @id/ reference becomes @+id/, so each id is declared where
        // it is used.
        if (name.startsWith("res/layout")) s = s.replace("\"@id/", "\"@+id/");
        return s;
    }

    static void aapt(List<String> resDirs, Set<String> packages) throws Exception {
        Path gen = target.resolve("generated-sources/aapt");
        // The folder is cleared first, so R classes of packages no longer in the build don't
        // linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -f overwrites the output, -m writes the R sources in package folders under -J, and
        // --auto-add-overlay lets later -S folders add resources that the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        // The app's own res is added before the library folders; aapt gives the leftmost -S folder
        // precedence when names clash.
        if (Files.isDirectory(base.resolve("src/main/res"))) { cmd.add("-S"); cmd.add(base.resolve("src/main/res").toString()); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // aapt also writes an R class for each of these packages, with the same ids as the app's.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // aapt's output has already reached the console through inheritIO; a nonzero exit fails
        // the build step.
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + ")");
    }
}
