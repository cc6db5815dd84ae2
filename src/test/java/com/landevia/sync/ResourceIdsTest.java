/*
 * Compares the resource ids in the checked-in R.java with those aapt generates. ids reads a file
 * line by line, remembering the last nested class seen and mapping each int field to
 * "class.field"; the test collects every built id that the checked-in file lacks or numbers
 * differently.
 */
package com.landevia.sync;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt must give every resource the project writes the number R.java gives it. */
public class ResourceIdsTest {
	private static final Pattern CLASS = Pattern.compile("static final class (\\w+)");
	/**
	 * Integer.decode accepts both the hex and the signed decimal forms this matches.
	 */
	private static final Pattern FIELD = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+);");

	private static Map<String, Integer> ids(String path) throws Exception {
		Map<String, Integer> ids = new TreeMap<String, Integer>();
		String type = null;
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
			}
			Matcher f = FIELD.matcher(line);
			// styleable ints are attribute indexes, not ids, so they are skipped.
			if (f.find() && !"styleable".equals(type)) {
				ids.put(type + "." + f.group(1), Integer.decode(f.group(2)));
			}
		}
		return ids;
	}

	@Test
	public void aaptIdsAgreeWithRJava() throws Exception {
		Map<String, Integer> given = ids("src/main/java/com/landevia/sync/R.java");
		Map<String, Integer> built = ids(System.getProperty("buildDir", "target") + "/aapt/R.java");
		Map<String, Integer> differing = new TreeMap<String, Integer>();
		for (Map.Entry<String, Integer> e : built.entrySet()) {
			// A key missing from the checked-in file gives null and counts as differing; keys
			// found only there are not checked.
			if (!e.getValue().equals(given.get(e.getKey()))) {
				differing.put(e.getKey(), e.getValue());
			}
		}
		// Comparing with an empty map makes a failure print every differing id.
		assertEquals(new TreeMap<String, Integer>(), differing);
	}
}
