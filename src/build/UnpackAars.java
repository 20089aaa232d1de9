import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper (run by maven-antrun-plugin via java sourcefile=, JDK 11+).
 * Usage: java UnpackAars.java AAR_PATH UNPACK_DIR CLASSES_DIR
 *   AAR_PATH    list of .aar files separated by File.pathSeparator (may be empty)
 *   UNPACK_DIR  each AAR is unzipped into UNPACK_DIR/<file name without .aar>/
 *   CLASSES_DIR classes.jar and libs/*.jar of every AAR are unzipped here
 * Also rewrites the aapt2-only value tag <id name="x"/> to <item type="id" name="x"/> so aapt (v1) accepts it.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path unpackDir = Paths.get(args[1]);
        Path classesDir = Paths.get(args[2]);
        for (String aar : args[0].split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            String name = Paths.get(aar).getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = unpackDir.resolve(name);
            unzip(Paths.get(aar), dir);
            fixValuesForAapt1(dir.resolve("res"));
            Path classesJar = dir.resolve("classes.jar");
            if (Files.isRegularFile(classesJar)) unzip(classesJar, classesDir);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (var jars = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path jar : jars) unzip(jar, classesDir);
                }
            }
        }
    }

    static void fixValuesForAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (var dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path values : dirs) {
                try (var xmls = Files.newDirectoryStream(values, "*.xml")) {
                    for (Path xml : xmls) {
                        String s = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
                        String t = s.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
                        if (!t.equals(s)) Files.write(xml, t.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path target = root.resolve(e.getName()).normalize();
                if (!target.startsWith(root)) throw new IOException("Bad zip entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
                    if (e.getTime() > 0) Files.setLastModifiedTime(target, FileTime.fromMillis(e.getTime()));
                }
            }
        }
    }
}
