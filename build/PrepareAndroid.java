// Build step (run as `java -cp asm.jar build/PrepareAndroid.java <basedir> <buildDir>` in generate-sources):
// puts each AAR's classes.jar and libs/*.jar into the classes dirs (AndroidSVG's widened to public),
// copies and mends the AARs' res for Debian's aapt 10, runs aapt for R and the resources apk, writes
// small library R classes extending the app's and Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import org.objectweb.asm.*;

public class PrepareAndroid {
	static final String APP = "com.privoro.remix";
	/**
	 * Matches a slash-separated internal class name ending in /R$, as it sits in a class file's
	 * constant pool. For example, "androidx/core/R$id" gives group 1 "androidx/core". At least two
	 * segments are needed, so a one-segment package never matches.
	 */
	static final Pattern R_REF = Pattern.compile("([a-z][a-z0-9_]*(?:/[a-z][a-z0-9_]*)+)/R\\$");
	/**
	 * Packages whose R classes the unpacked code refers to. unjar fills it while unpacking, and
	 * main then writes one R class for each. The TreeSet keeps them sorted and without duplicates.
	 */
	static final Set<String> libPackages = new TreeSet<>();

	public static void main(String[] args) throws Exception {
		Path base = Paths.get(args[0]), build = Paths.get(args[1]), aars = build.resolve("aar"), resDir = build.resolve("aar-res");
		Map<String, Path> byKey = new TreeMap<>();
		try (Stream<Path> s = Files.list(aars)) {
			for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList())) {
				String stem = aar.getFileName().toString().replaceAll("\\.aar$", "");
				// The key is the stem without its last "-" part, e.g. "group.artifact-version"
				// gives "group.artifact", which is the groupId.artifactId form that visit builds
				// from POMs. Each file name therefore needs a '-'.
				byKey.put(stem.substring(0, stem.lastIndexOf('-')), aar);
			}
		}
		List<String> order = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		// visit adds each AAR only after its present dependencies, so order starts with the
		// dependencies.
		for (String key : byKey.keySet()) visit(key, byKey, seen, order);
		Collections.reverse(order); // dependents before dependencies
		List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
				"-M", base.resolve("src/main/AndroidManifest.xml").toString(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-S", base.resolve("src/main/res").toString()));
		for (String key : order) {
			Path aar = byKey.get(key);
			// AARs whose key starts with androidx.test. go to test-classes; all others go to
			// classes.
			Path classes = build.resolve(key.startsWith("androidx.test.") ? "test-classes" : "classes");
			Path res = resDir.resolve(key);
			// Clears the previous run's extracted res, so files the AAR no longer has do not
			// linger and mendRes works on fresh copies.
			deleteTree(res);
			try (ZipFile zip = new ZipFile(aar.toFile())) {
				for (ZipEntry e : Collections.list(zip.entries())) {
					String n = e.getName();
					// && binds tighter than ||, so this takes classes.jar or any .jar under libs/.
					if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar"))
						unjar(zip.getInputStream(e), classes, key.startsWith("com.caverock.androidsvg"));
					else if (n.startsWith("res/") && !e.isDirectory())
						copy(zip.getInputStream(e), res.resolve(n));
				}
			}
			// Only AARs that ship resources get a -S directory, added in dependency-reversed
			// order.
			if (Files.isDirectory(res.resolve("res"))) {
				mendRes(res.resolve("res"));
				aapt.addAll(List.of("-S", res.resolve("res").toString()));
			}
		}
		Path gen = build.resolve("generated-sources/r");
		Files.createDirectories(gen);
		aapt.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-J", gen.toString(),
				"-F", build.resolve("resources.ap_").toString()));
		// inheritIO sends aapt's output to the build log, and a nonzero exit stops the build.
		Process p = new ProcessBuilder(aapt).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
		// Library R classes: the libraries' code reads their own R, which holds the app's merged ids.
		Path appR = gen.resolve(APP.replace('.', '/') + "/R.java");
		// Dropping final from aapt's nested classes lets the library R classes below extend them.
		String r = Files.readString(appR).replace("public static final class", "public static class");
		Files.writeString(appR, r);
		// For each nested class, e.g. id, this writes "public static final class id extends
		// <APP>.R.id {}". Static fields are found through superclasses, so lib.R.id.x resolves to
		// the app's merged value.
		Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
		StringBuilder nested = new StringBuilder();
		while (m.find()) nested.append("\tpublic static final class ").append(m.group(1)).append(" extends ")
				.append(APP).append(".R.").append(m.group(1)).append(" {}\n");
		for (String pkg : libPackages) {
			// The app's own package already has R, and android/ refers to the framework's R.
			if (pkg.equals(APP.replace('.', '/')) || pkg.startsWith("android/")) continue;
			Path f = gen.resolve(pkg + "/R.java");
			Files.createDirectories(f.getParent());
			Files.writeString(f, "package " + pkg.replace('/', '.') + ";\n\npublic final class R {\n" + nested + "}\n");
		}
		// Placed under test-classes so that the file is on the test classpath.
		Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
				+ "\nandroid_resource_apk=" + build.resolve("resources.ap_") + "\nandroid_custom_package=" + APP + "\n");
	}

	// Post-order over the AARs' POM dependencies.
	static void visit(String key, Map<String, Path> byKey, Set<String> seen, List<String> order) throws IOException {
		// A key already seen is skipped, which also stops cycles between POMs.
		if (!seen.add(key)) return;
		// The POM is expected next to the AAR with the same stem.
		Path pom = Paths.get(byKey.get(key).toString().replaceAll("\\.aar$", ".pom"));
		if (Files.exists(pom)) {
			// Assumes groupId comes right before artifactId inside each <dependency>. A dependency
			// without an AAR in byKey is ignored.
			Matcher d = Pattern.compile("<dependency>\\s*<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>")
					.matcher(Files.readString(pom));
			while (d.find()) {
				String dep = d.group(1) + "." + d.group(2);
				if (byKey.containsKey(dep)) visit(dep, byKey, seen, order);
			}
		}
		// Added after its dependencies: a post-order.
		order.add(key);
	}

	static void unjar(InputStream in, Path dir, boolean widen) throws IOException {
		ZipInputStream jar = new ZipInputStream(in);
		for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
			if (e.isDirectory()) continue;
			byte[] b = jar.readAllBytes();
			if (e.getName().endsWith(".class")) {
				// ISO-8859-1 maps every byte to one char, so the ASCII class names in the constant
				// pool match the regex as they are, and no byte fails to decode.
				Matcher m = R_REF.matcher(new String(b, "ISO-8859-1"));
				while (m.find()) libPackages.add(m.group(1));
				// Scanning happens on the original bytes, before widening.
				if (widen) b = widen(b);
			}
			// Non-class files are copied unchanged. Later jars overwrite earlier files of the same
			// name.
			copy(new ByteArrayInputStream(b), dir.resolve(e.getName()));
		}
	}

	// AndroidSVG keeps its nested classes and members package-private: make all but private ones public.
	static byte[] widen(byte[] b) {
		// Flags 0: only access flags change and the bytecode is passed through, so frames and max
		// stack need no recomputing.
		ClassWriter w = new ClassWriter(0);
		new ClassReader(b).accept(new ClassVisitor(Opcodes.ASM9, w) {
			public void visit(int v, int acc, String n, String sig, String sup, String[] ifs) { super.visit(v, pub(acc), n, sig, sup, ifs); }
			// InnerClasses entries carry their own flags, so they are widened too.
			public void visitInnerClass(String n, String o, String i, int acc) { super.visitInnerClass(n, o, i, pub(acc)); }
			public FieldVisitor visitField(int acc, String n, String d, String sig, Object v) { return super.visitField(pub(acc), n, d, sig, v); }
			public MethodVisitor visitMethod(int acc, String n, String d, String sig, String[] ex) {
				// The static initializer keeps its flags.
				return super.visitMethod(n.equals("<clinit>") ? acc : pub(acc), n, d, sig, ex);
			}
		}, 0);
		return w.toByteArray();
	}

	static int pub(int acc) {
		// Private flags stay as they are. Otherwise protected is cleared and public is set, since
		// the two must not be set together. For example, 0x0000 gives 0x0001, and protected final
		// 0x0014 gives 0x0011.
		return (acc & Opcodes.ACC_PRIVATE) != 0 ? acc : (acc & ~Opcodes.ACC_PROTECTED) | Opcodes.ACC_PUBLIC;
	}

	// aapt 10 takes neither <id/> nor format on android: attrs, nor @id/x before any @+id/x.
	static void mendRes(Path res) throws IOException {
		// Sorted, so mended_ids.xml lists the ids in a stable order.
		Set<String> used = new TreeSet<>(), declared = new HashSet<>();
		List<Path> files;
		try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
		for (Path f : files) {
			String x = Files.readString(f);
			// Only directories such as values or values-v21 are rewritten.
			if (f.getParent().getFileName().toString().startsWith("values")) {
				// <id name="x"/> becomes <item type="id" name="x"/>. The next two replacements
				// drop format before or after an android: name.
				x = x.replaceAll("<id (name=\"[^\"]*\")\\s*/>", "<item type=\"id\" $1/>")
						.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
						.replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
				Files.writeString(f, x);
				// Records declared ids in either attribute order.
				Matcher m = Pattern.compile("<item (?:type=\"id\" name=\"([^\"]+)\"|name=\"([^\"]+)\" type=\"id\")").matcher(x);
				while (m.find()) declared.add(m.group(1) != null ? m.group(1) : m.group(2));
			}
			// Collects "@id/x" references in every XML file, names with dots included.
			Matcher m = Pattern.compile("\"@id/([\\w.]+)\"").matcher(x);
			while (m.find()) used.add(m.group(1));
		}
		// Ids that are referenced but never declared get their own item. For example, a layout
		// with "@id/title" and no title item adds <item type="id" name="title"/>.
		used.removeAll(declared);
		if (used.isEmpty()) return;
		// The values directory may not exist yet.
		Files.createDirectories(res.resolve("values"));
		Files.writeString(res.resolve("values/mended_ids.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
				+ used.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
	}

	static void copy(InputStream in, Path to) throws IOException {
		Files.createDirectories(to.getParent());
		// Overwrites on reruns and when several jars ship the same entry.
		Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
	}

	static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir)) return;
		try (Stream<Path> s = Files.walk(dir)) {
			// Reverse order puts children before their parents, so each directory is empty when it
			// is deleted.
			for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
		}
	}
}
