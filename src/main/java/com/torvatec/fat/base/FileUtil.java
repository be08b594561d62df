/*
 * Reads text resources line by line, leaving out comment lines and blank lines.
 */
package com.torvatec.fat.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Reads the stream as UTF-8 to its end and closes it. Lines are trimmed; blank lines and lines
	 * starting with '#' are skipped, the others are returned in file order.
	 */
	public static List<String> readUncommentedLines(InputStream is) throws IOException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					lines.add(line);
				}
			}
		}
		return lines;
	}
}
