// Run with: java tools/AndroidRes.java <basedir>   (JDK 11+ single-file source launch; no other deps)
// 1. unzip classes.jar (+libs/*.jar) of every aar in target/aar-files -> target/classes,
//    and of test-only aars in target/aar-test-files -> target/test-classes
// 2. copy each aar's res/ to target/lib-res/<aar>/ dropping -vNN folders with NN > 29 (aapt v1 + framework API 29),
//    and rewrite aapt2-only syntax for aapt v1: inline <macro>, <id name=> -> <item type="id">, dedupe attrs in a
//    <declare-styleable>, strip format= on android: attrs, <dimen>30%</dimen> -> format="fraction", layout @id/ -> @+id/,
//    drop android:lStar (API 31)
// 3. aapt package -> target/resources.ap_ + R.txt; stub resources the libraries' R.txt name but the filtered res lack,
//    re-run aapt; write R.java for the app package (all symbols) and per library package (its own R.txt symbols),
//    except the packages in KEEP_R; assets from src/main/assets are packaged (-A)
// 4. write target/test-classes/com/android/tools/test_config.properties for Robolectric
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Everything is driven from main in a fixed order: unpack and filter the aars, rewrite the library
 * XML, run aapt, stub what is missing and run aapt again, then write the R classes and the
 * Robolectric config. The helper methods keep no state and work only on the paths they are given.
 */
public class AndroidRes {
  /**
   * Passed to aapt as the -I include, so android: attributes and framework styles resolve against
   * it; if it is absent, aapt exits non-zero and the run stops with an exception.
   */
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
  /**
   * Resource folders whose -vNN qualifier is above this are skipped. For example, values-v31 is
   * dropped, while values-v29 and unqualified folders are copied.
   */
  static final int MAX_API = 29;
  // packages whose R.java is in src/main/java (ids kept as written): no R generated for them
  static final Set<String> KEEP_R = Set.of("androidx.lifecycle.runtime", "androidx.test.ext.junit",
      "androidx.test.ext.junit.ktx", "com.google.android.gms.maps");
  /**
   * Finds the first -v<digits> that ends the folder name or is followed by another qualifier, as
   * in values-v31 or values-night-v31; a folder such as values-vi has no digits and does not
   * match.
   */
  static final Pattern VQ = Pattern.compile("-v(\\d+)(?:$|-)");
  /**
   * The body may not contain '<', so a macro whose value holds markup is not collected and stays
   * in the file.
   */
  static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

  /**
   * a[0] is the project base directory and is required.
   */
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]).toAbsolutePath(), t = base.resolve("target");
    Path classes = Files.createDirectories(t.resolve("classes"));
    Path testClasses = Files.createDirectories(t.resolve("test-classes"));
    Path aarDir = t.resolve("aar"), libRes = t.resolve("lib-res"), gen = t.resolve("generated-sources/r");
    // Only these generated trees are cleared; files already in classes and test-classes stay, and
    // extracted entries overwrite them by name.
    for (Path p : List.of(aarDir, libRes, gen)) deleteTree(p);
    List<Path> mainAars = list(t.resolve("aar-files"));
    Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    // A test aar whose file name is also in aar-files is skipped here, so its classes are unpacked
    // only once, into target/classes.
    for (Path p : list(t.resolve("aar-test-files")))
      if (!mainNames.contains(p.getFileName().toString())) unzipJarsOf(p, testClasses);
    // priority: material, appcompat first (first -S wins), then the rest
    mainAars.sort(Comparator.comparing((Path p) -> !p.getFileName().toString().startsWith("material"))
        .thenComparing(p -> !p.getFileName().toString().startsWith("appcompat")).thenComparing(Path::toString));
    List<String> pkgs = new ArrayList<>(); List<Path> resDirs = new ArrayList<>();
    Map<String, String> macros = new HashMap<>();
    for (Path aar : mainAars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path x = aarDir.resolve(name); unzip(aar, x, e -> true);
      unzipJarsOf(aar, classes);
      Path rtxt = x.resolve("R.txt"), res = x.resolve("res");
      // Aars without a res folder or with an empty R.txt add only classes. pkgs and resDirs grow
      // together here, so index i in the R.txt loop below pairs each package with its resources.
      if (Files.isDirectory(res) && Files.size(rtxt) > 0) {
        String m = Files.readString(x.resolve("AndroidManifest.xml"));
        // Takes the first package= attribute in the library manifest.
        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m); pm.find(); pkgs.add(pm.group(1));
        Path dst = libRes.resolve(name);
        try (Stream<Path> s = Files.list(res)) {
          for (Path d : s.collect(Collectors.toList())) {
            Matcher vm = VQ.matcher(d.getFileName().toString());
            // Folders without a version qualifier are always copied.
            if (vm.find() && Integer.parseInt(vm.group(1)) > MAX_API) continue;
            copyTree(d, dst.resolve(d.getFileName().toString()));
          }
        }
        resDirs.add(dst);
      }
    }
    // collect macros, then rewrite xml: drop <macro>, inline @macro/x, drop android:lStar
    List<Path> xmls = new ArrayList<>();
    try (Stream<Path> s = Files.walk(libRes)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add); }
    // Macros are gathered from every library before any file is rewritten, so a reference can be
    // replaced by a macro defined in another library; a later definition with the same name
    // replaces an earlier one.
    for (Path p : xmls) { Matcher m = MACRO.matcher(Files.readString(p)); while (m.find()) macros.put(m.group(1), m.group(2).trim()); }
    Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    for (Path p : xmls) {
      String s = Files.readString(p), o = s;
      s = s.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
      // Up to five passes, so a macro whose value refers to another macro is expanded too; a
      // longer chain keeps its remaining @macro/ references.
      for (int i = 0; i < 5 && s.contains("@macro/"); i++) s = ref.matcher(s).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
      s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      s = dedupeStyleables(s);
      // For example, <dimen name="x">30%</dimen> or 50%p becomes a fraction item; only plain
      // signed numbers with % match.
      s = s.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      // Covers both attribute orders, with format before the name and after it.
      s = s.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
           .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
      // In folders other than values*, such as layouts, every referenced id is also declared where
      // it is used.
      if (!p.getParent().getFileName().toString().startsWith("values")) s = s.replace("\"@id/", "\"@+id/");
      s = s.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "").replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
      // Only changed files are written back.
      if (!s.equals(o)) Files.writeString(p, s);
    }
    // aapt (pass 1); then stub resources that library R.txt files declare but the filtered res lacks
    // (values-v31+ only: dynamic colors; stale entries from older deps), so every library R field exists
    Path rtxtDir = Files.createDirectories(t.resolve("aapt-rtxt"));
    // The symbol map is keyed "type name", e.g. "color foo", with values such as "int 0x7f...".
    Map<String, String> symbols = aapt(base, t, resDirs, rtxtDir);
    Map<String, Set<String>> libSyms = new LinkedHashMap<>();
    Set<String> missing = new TreeSet<>();
    for (int i = 0; i < pkgs.size(); i++) {
      Set<String> keys = new LinkedHashSet<>();
      // The resDirs folder name is the aar name, so it also locates the aar's extracted R.txt.
      // zz-stubs has not been added yet, so the indexes still line up with pkgs.
      for (String l : Files.readAllLines(aarDir.resolve(resDirs.get(i).getFileName()).resolve("R.txt"))) {
        // An R.txt line reads "<javaType> <type> <name> <value>"; lines with fewer than three
        // fields are ignored.
        String[] f = l.split(" ", 4); if (f.length < 3) continue;
        String k = f[1] + " " + f[2]; keys.add(k);
        // Styleables are never stubbed; writeR instead tries an alias for the ones that are
        // absent.
        if (!symbols.containsKey(k) && !f[1].equals("styleable")) missing.add(k);
      }
      libSyms.put(pkgs.get(i), keys);
    }
    if (!missing.isEmpty()) {
      StringBuilder x = new StringBuilder("<resources>\n");
      for (String k : missing) {
        String[] f = k.split(" ");
        // Placeholder values: transparent for color and drawable, false, 0dp, 0, and empty for
        // string and id. Other types, except style and attr, cannot be stubbed and are only
        // reported.
        String v = switch (f[0]) { case "color", "drawable" -> "#00000000"; case "bool" -> "false"; case "dimen" -> "0dp";
          case "integer" -> "0"; case "string" -> ""; case "id" -> ""; default -> null; };
        // R.txt writes style names with underscores, so "Theme_Foo" is declared as style
        // "Theme.Foo".
        if (f[0].equals("style")) x.append("  <style name=\"").append(f[1].replace('_', '.')).append("\"/>\n");
        else if (f[0].equals("attr")) x.append("  <attr name=\"").append(f[1]).append("\" format=\"reference\"/>\n");
        else if (v != null) x.append("  <item type=\"").append(f[0]).append("\" name=\"").append(f[1]).append("\">").append(v).append("</item>\n");
        else System.err.println("AndroidRes: cannot stub " + k);
      }
      Path stub = Files.createDirectories(libRes.resolve("zz-stubs/values"));
      Files.writeString(stub.resolve("stubs.xml"), x.append("</resources>\n").toString());
      // Added after every library folder, so it is the last -S given to aapt.
      resDirs.add(libRes.resolve("zz-stubs"));
      // The second run replaces the symbol map, so the stubbed entries now have ids.
      symbols = aapt(base, t, resDirs, rtxtDir);
      System.err.println("AndroidRes: stubbed " + missing.size() + " resources missing after filtering");
    }
    Matcher ap = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
    ap.find(); String appPkg = ap.group(1);
    // The app's R holds every symbol aapt produced, library ones included.
    writeR(gen, appPkg, symbols, symbols.keySet());
    for (Map.Entry<String, Set<String>> e : libSyms.entrySet())
      if (!KEEP_R.contains(e.getKey()) && !e.getKey().equals(appPkg)) writeR(gen, e.getKey(), symbols, e.getValue());
    // Robolectric build-system API
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // The paths written are absolute, since base was made absolute at the start.
    Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
        + "android_resource_apk=" + t.resolve("resources.ap_") + "\n" + "android_custom_package=" + appPkg + "\n");
  }

  /**
   * Called once, or twice when stubs are needed. -f lets the second run overwrite resources.ap_
   * and R.txt.
   */
  static Map<String, String> aapt(Path base, Path t, List<Path> resDirs, Path rtxtDir) throws Exception {
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors"));
    // aapt refuses to override a <uses-sdk> the manifest already has
    if (!Files.readString(manifest).contains("<uses-sdk")) cmd.addAll(List.of("--min-sdk-version", "21", "--target-sdk-version", "35"));
    cmd.addAll(List.of("-M", manifest.toString(), "-I", FRAMEWORK,
        "-J", rtxtDir.toString(), "--output-text-symbols", rtxtDir.toString(),
        "-F", t.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
    // Library folders follow src/main/res in the order of resDirs, with the material and appcompat
    // aars first.
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // aapt's output and errors go straight to this process's console.
    Process pr = new ProcessBuilder(cmd).inheritIO().start();
    if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    Map<String, String> m = new LinkedHashMap<>();   // "type name" -> "int 0x7f.." / "int[] {..}"
    for (String l : Files.readAllLines(rtxtDir.resolve("R.txt"))) {
      // The split limit of 4 keeps an array value like "{ 0x1, 0x2 }" whole in f[3].
      String[] f = l.split(" ", 4); m.put(f[1] + " " + f[2], f[0] + " " + f[3]);
    }
    return m;
  }

  // R.java for one package from aapt's R.txt, limited to `keys` (the library's own R.txt);
  // styleable X_android_Y dropped by the API-29 filter (android:lStar) aliases X_Y when present
  static void writeR(Path gen, String pkg, Map<String, String> sym, Set<String> keys) throws IOException {
    // The TreeMap writes nested classes in alphabetical type order; fields follow the iteration
    // order of keys.
    Map<String, StringBuilder> byType = new TreeMap<>();
    for (String k : keys) {
      String[] tn = k.split(" "); String v = sym.get(k);
      if (v == null && tn[0].equals("styleable")) {
        // For example, a missing "Foo_android_lStar" takes the value of "Foo_lStar" if aapt
        // produced it.
        Matcher am = Pattern.compile("(.+)_android_(.+)").matcher(tn[1]);
        if (am.matches()) v = sym.get("styleable " + am.group(1) + "_" + am.group(2));
      }
      // Keys with no value are only logged, and that field is left out of R.
      if (v == null) { System.err.println("AndroidRes: " + pkg + ": no value for " + k); continue; }
      // tv[0] is the Java type (int or int[]) and tv[1] its value.
      String[] tv = v.split(" ", 2);
      byType.computeIfAbsent(tn[0], x -> new StringBuilder()).append("    public static final ").append(tv[0]).append(' ')
          .append(tn[1]).append(" = ").append(tv[1]).append(";\n");
    }
    StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> e : byType.entrySet())
      sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.append("}\n").toString());
  }

  // aapt2 tolerates the same attr twice in one <declare-styleable>; aapt v1 does not
  static String dedupeStyleables(String s) {
    // (?s) with the lazy .*? matches each <declare-styleable> block on its own, across line
    // breaks.
    Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      Set<String> seen = new HashSet<>();
      // Matches a self-closed <attr/> or one with a body (such as enum or flag children). The
      // first attr of each name is kept, and later ones are removed together with their leading
      // whitespace.
      Matcher a = Pattern.compile("(?s)\\s*<attr name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(m.group());
      StringBuilder b = new StringBuilder();
      while (a.find()) a.appendReplacement(b, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
      a.appendTail(b);
      // quoteReplacement keeps any $ or \ in the rebuilt block literal.
      m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static List<Path> list(Path d) throws IOException {
    // A missing folder gives an empty list, so that step does nothing.
    if (!Files.isDirectory(d)) return new ArrayList<>();
    try (Stream<Path> s = Files.list(d)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
  }
  static void unzipJarsOf(Path aar, Path dest) throws IOException {
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        // Only classes.jar and jars under libs/ are unpacked. The filter drops META-INF entries
        // except .kotlin_module files.
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
          try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) { extract(in, dest, x -> !x.startsWith("META-INF/") || x.endsWith(".kotlin_module")); }
      }
    }
  }
  interface F { boolean ok(String n); }
  static void unzip(Path zip, Path dest, F f) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) { extract(in, dest, f); }
  }
  static void extract(ZipInputStream in, Path dest, F f) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      if (e.isDirectory() || !f.ok(e.getName())) continue;
      Path out = dest.resolve(e.getName()).normalize();
      // Entries whose normalized path leaves dest, such as ../x, are skipped.
      if (!out.startsWith(dest)) continue;
      Files.createDirectories(out.getParent());
      // Copies only the current entry's bytes; the ZipInputStream then moves on to the next entry.
      Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }
  static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : s.collect(Collectors.toList())) {
        Path o = dst.resolve(src.relativize(p).toString());
        // Files.walk lists a directory before its contents, so each folder exists before its files
        // are copied.
        if (Files.isDirectory(p)) Files.createDirectories(o); else Files.copy(p, o, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order puts children before their parent, so each directory is empty when it is
    // deleted.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
