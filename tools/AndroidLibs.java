// Build step run by the pom (exec-maven-plugin): makes the AndroidX AARs usable without Android's
// Gradle plugin. Classes of target/aars/main/*.aar go to target/classes and of target/aars/test/*.aar
// to target/aar-test-classes; each AAR's res is packaged by Debian's aapt with the app's own res into
// target/resources.ap_, which also writes the libraries' R classes.
// Arguments: target dir, src/main dir, framework-res.apk, folder for the generated R sources.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AndroidLibs {
    /**
     * Takes the first package="…" attribute found in the manifest text.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path srcMain = Path.of(args[1]);
        // args[2], the framework-res.apk, is only read later as aapt's -I argument.
        Path gen = Path.of(args[3]);
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();

        // Main AARs supply classes, resources and package names. Resources go to
        // target/aar-res/<name>.
        for (Path aar : listAars(target.resolve("aars/main"))) {
            unpack(aar, target.resolve("classes"), target.resolve("aar-res"), packages, resDirs);
        }
        for (Path aar : listAars(target.resolve("aars/test"))) {
            // The null arguments make unpack skip resources and manifests, so test AARs add only
            // classes.
            unpack(aar, target.resolve("aar-test-classes"), null, null, null);
        }

        Files.createDirectories(gen);
        // -m with -J writes R sources, and --extra-packages writes an R class for each library
        // package too. --auto-add-overlay lets the later -S folders add resources the app's res
        // lacks. The app's res comes first, so its resources win on a clash.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--extra-packages", String.join(":", packages),
                "-M", srcMain.resolve("AndroidManifest.xml").toString(),
                "-S", srcMain.resolve("res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // -I supplies the android: resources to link against, and -F is the packaged resource
        // output.
        cmd.addAll(List.of("-I", args[2], "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit from aapt fails the build step.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The hand-written R.java under src/main/java is the app's R class.
        Files.deleteIfExists(gen.resolve("com/galneren/app/R.java"));
    }

    /**
     * A missing folder gives an empty list. Sorting fixes the order in which classes are copied
     * and res folders are passed to aapt.
     */
    private static List<Path> listAars(Path dir) throws IOException {
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (var files = Files.list(dir)) {
                files.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }
        return aars;
    }

    private static void unpack(Path aar, Path classesOut, Path resOut, List<String> packages,
            List<String> resDirs) throws IOException {
        // For example, "core.aar" becomes "core", which names the AAR's resource folder.
        String name = aar.getFileName().toString().replace(".aar", "");
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String path = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // classes.jar and any jars under libs/ are unpacked into the same folder, and a
                // later file of the same name overwrites an earlier one.
                if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzip(in, classesOut);
                    }
                } else if (resOut != null && path.startsWith("res/")) {
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    // Only values XML is rewritten. For example, <id name="x"/> becomes <item
                    // type="id" name="x"/>.
                    if (path.startsWith("res/values") && path.endsWith(".xml")) {
                        // aapt1 knows no short <id name="x"/> form.
                        String xml = new String(data, StandardCharsets.UTF_8)
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        data = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    // The entry path already starts with res/, so files land under
                    // aar-res/<name>/res.
                    write(resOut.resolve(name).resolve(path), data);
                    hasRes = true;
                } else if (packages != null && path.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.getInputStream(entry).readAllBytes(),
                            StandardCharsets.UTF_8));
                    // A manifest without a package attribute adds no extra package.
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        // Only AARs that actually had res files get a -S folder.
        if (hasRes) {
            resDirs.add(resOut.resolve(name).resolve("res").toString());
        }
    }

    private static void unzip(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        // Each nested jar entry is written under out at its own path inside the jar.
        for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
            if (!e.isDirectory()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                zin.transferTo(buf);
                write(out.resolve(e.getName()), buf.toByteArray());
            }
        }
    }

    private static void write(Path file, byte[] data) throws IOException {
        // Parent folders are created as needed, and an existing file is replaced.
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }
}
