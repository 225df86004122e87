package com.tordetix.test;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files a test puts at the root of the class path for the length of the test, as a game packages
 * jad.properties or config.txt.
 */
public class ClasspathFiles {
	public static File root() {
		try {
			File self = new File(ClasspathFiles.class.getResource("ClasspathFiles.class").toURI());
			return self.getParentFile().getParentFile().getParentFile().getParentFile();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	public static File write(String name, String content) throws IOException {
		File file = new File(root(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
