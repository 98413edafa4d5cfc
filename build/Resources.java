/*
 * Unpacks each AAR from the first argument into its own folder under target/aar, extracts the
 * classes of every jar inside onto target/classes, and collects each library's manifest package
 * and macro definitions. Every AAR is read before any res folder is copied to target/aar-res, so a
 * file in one library can use a macro that another library defines. A single aapt run then builds
 * the R sources and the resource package from the app's res plus every rewritten folder. It
 * compiles against the framework apk and the stub apk that stub builds first.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step: unpacks each AAR's classes onto the class path (target/classes), copies its res/ with
 * the few rewrites that Debian's aapt needs, and runs aapt for R and the resource apk.
 * Arguments: the AARs (path-separated), the target folder, framework-res.apk.
 */
public class Resources {
	public static void main(String[] args) throws Exception {
		Path target = Path.of(args[1]), classes = target.resolve("classes"), libs = target.resolve("aar");
		Files.createDirectories(classes);
		List<Path> resDirs = new ArrayList<>();
		List<String> packages = new ArrayList<>();
		Map<String, String> macros = new HashMap<>();
		for (String aar : args[0].split(File.pathSeparator)) {
			if (aar.isBlank()) continue;
			// A library such as libs/core-1.0.aar unpacks to target/aar/core-1.0.
			Path dir = libs.resolve(Path.of(aar).getFileName().toString().replaceAll("\\.aar$", ""));
			unzip(Files.newInputStream(Path.of(aar)), dir, null);
			try (Stream<Path> jars = Files.walk(dir)) {
				// Entries under META-INF/ are dropped except .kotlin_module files, and a class
				// found in several jars ends up as the copy extracted last.
				for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).toList())
					unzip(Files.newInputStream(jar), classes, "META-INF/");
			}
			Path manifest = dir.resolve("AndroidManifest.xml"), res = dir.resolve("res");
			// A library without res or a manifest contributes only its classes.
			if (!Files.isDirectory(res) || !Files.exists(manifest)) continue;
			Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
			// Only the first package attribute counts; a manifest without one still has its res
			// used.
			if (m.find()) packages.add(m.group(1));
			resDirs.add(res);
			try (Stream<Path> files = Files.walk(res)) {
				for (Path f : files.filter(p -> p.toString().endsWith(".xml")).toList()) {
					// Macros from every XML file of every library go into one map, so a later
					// definition of a name replaces an earlier one.
					Matcher macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
					while (macro.find()) macros.put(macro.group(1), macro.group(2));
				}
			}
		}
		Path rewritten = target.resolve("aar-res");
		// The app's own res is passed first and each library's rewritten folder follows it; -J
		// receives the R sources and -F the resource package.
		List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", "src/main/AndroidManifest.xml", "-I", args[2], "-I", stub(target, args[2]).toString(),
				"-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString(),
				"-S", "src/main/res"));
		for (Path res : resDirs) {
			// Named after the unpacked AAR folder, for example target/aar-res/core-1.0.
			Path out = rewritten.resolve(res.getParent().getFileName());
			copyRes(res, out, macros);
			aapt.add("-S");
			aapt.add(out.toString());
		}
		aapt.add("--extra-packages");
		// Duplicate packages are dropped, the first-seen order is kept, and the rest are joined
		// with colons, for example a.b:c.d.
		aapt.add(String.join(":", new LinkedHashSet<>(packages)));
		// Created before aapt runs, because aapt writes the R sources here.
		Files.createDirectories(target.resolve("generated-sources/r"));
		run(aapt);
	}

	/**
	 * Copies every file under res to the same relative path under out; non-XML files are copied
	 * byte for byte and XML files are rewritten as text.
	 */
	static void copyRes(Path res, Path out, Map<String, String> macros) throws IOException {
		try (Stream<Path> files = Files.walk(res)) {
			for (Path f : files.filter(Files::isRegularFile).toList()) {
				String folder = f.getParent().getFileName().toString();
				Matcher v = Pattern.compile("-v(\\d+)$").matcher(folder);
				// Folders qualified above version 29 are left out: values-v31 is skipped while
				// values-v21 is kept, and folders without a -vN suffix are always copied.
				if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
				Path to = out.resolve(res.relativize(f));
				Files.createDirectories(to.getParent());
				if (!f.toString().endsWith(".xml")) {
					Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
					continue;
				}
				// Macro definitions are stripped and each @macro/name reference is replaced with
				// the value gathered in main; quoteReplacement keeps a dollar sign or backslash in
				// the value literal.
				String text = Files.readString(f).replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
				Matcher use = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
				text = use.replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
				if (folder.startsWith("values")) {
					// Id elements become items of type id, the format is dropped from attrs that
					// redeclare android: attributes, and a dimen whose value ends in a percent
					// sign, such as 50%, becomes an item of type dimen.
					text = text.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
							.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
							.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
				} else if (folder.startsWith("layout")) {
					// In layouts each "@id/ reference becomes "@+id/, so the id is declared where
					// it is used.
					text = text.replace("\"@id/", "\"@+id/");
				}
				Files.writeString(to, text);
			}
		}
	}

	/** A tiny "android" package with the attr lStar, which framework-res of API 29 lacks. */
	static Path stub(Path target, String framework) throws Exception {
		// Writes a manifest for package android and a single attr, lStar, with a fixed public id,
		// then packages both into stub.apk, which main passes as a second -I.
		Path dir = target.resolve("stub"), values = dir.resolve("res/values");
		Files.createDirectories(values);
		Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>");
		Files.writeString(values.resolve("attrs.xml"), "<resources><attr name=\"lStar\" format=\"float\"/>"
				+ "<public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/></resources>");
		Path apk = dir.resolve("stub.apk");
		run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
				"-S", dir.resolve("res").toString(), "-F", apk.toString()));
		return apk;
	}

	static void unzip(InputStream in, Path dir, String skip) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				// Directory entries are skipped because parents are created per file; with a skip
				// prefix, entries under it are dropped unless they end in .kotlin_module.
				if (e.isDirectory() || (skip != null && e.getName().startsWith(skip) && !e.getName().endsWith(".kotlin_module"))) continue;
				Path to = dir.resolve(e.getName()).normalize();
				// An entry whose normalized path leaves dir, such as ../x, is not written.
				if (!to.startsWith(dir)) continue;
				Files.createDirectories(to.getParent());
				Files.copy(zip, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static void run(List<String> command) throws Exception {
		// Error output is merged into standard output, and that output is read to its end before
		// waitFor, so the process cannot stall on a full pipe.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// aapt warns about every use of the stub's attribute; those lines are left out.
		new java.io.BufferedReader(new InputStreamReader(p.getInputStream())).lines()
				.filter(line -> !line.startsWith("ResourceType W")).forEach(System.out::println);
		// A non-zero exit stops the build with the whole command in the message.
		if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
	}
}
