/*
 * Drives Entry.main end to end with zip and unzip arguments against files in a JUnit temporary
 * folder. zipTree builds one small tree and packs it, and the zip test checks the packed output
 * line by line. The unzip tests feed back either that output or hand-written packed text. Both
 * commands must fail with a RuntimeException that names the path they could not use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the zip and unzip jobs through Entry.main, as a user starts them.
 */
public class EntryTest {
	/**
	 * Gives each test a fresh root, so paths such as src and dest never collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File f, String text) throws Exception {
		// Parent folders are created first because files such as sub/b.data sit below folders that
		// do not exist yet.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	// src/A.java, src/E.java (empty), src/sub/b.data and src/sub/n.txt, zipped to tree.zip.
	private File zipTree() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "A.java"), "class A {\n}\n");
		write(new File(src, "E.java"), "");
		write(new File(src, "sub/b.data"), "1\n2\n");
		write(new File(src, "sub/n.txt"), "note\n");
		File zip = new File(tmp.getRoot(), "tree.zip");
		Entry.main(new String[] { "zip", src.getPath(), zip.getPath() });
		return zip;
	}

	private void assertHas(List<String> lines, String... block) {
		// Passes only when the block appears as consecutive lines; the failure message shows the
		// block joined with bars.
		assertTrue(String.join("|", block), Collections.indexOfSubList(lines, Arrays.asList(block)) >= 0);
	}

	// The start must end in an error that names the path it could not use.
	private void assertFails(String path, String... args) {
		RuntimeException e = assertThrows(RuntimeException.class, () -> Entry.main(args));
		assertTrue(e.getMessage(), e.getMessage().contains(path));
	}

	@Test
	public void zipPacksJavaAndDataFilesWithTheirFolders() throws Exception {
		List<String> lines = Files.readAllLines(zipTree().toPath());
		assertEquals(Arrays.asList("#ZIP#DIR#START#", "src"), lines.subList(0, 2));
		assertEquals("#ZIP#DIR#END#", lines.get(lines.size() - 1));
		assertHas(lines, "#ZIP#FILE#START#", "A.java", "class A {", "}", "#ZIP#FILE#END#");
		assertHas(lines, "#ZIP#FILE#START#", "E.java", "#ZIP#FILE#END#");
		assertHas(lines, "#ZIP#DIR#START#", "sub", "#ZIP#FILE#START#", "b.data", "1", "2", "#ZIP#FILE#END#",
				"#ZIP#DIR#END#");
		// There are 2 opening lines, 5 for A.java, 3 for the empty E.java, 8 for sub holding
		// b.data, and 1 closing line, which leaves no room for n.txt.
		assertEquals(19, lines.size());
		String missing = new File(tmp.getRoot(), "missing").getPath();
		assertFails(missing, "zip", missing, new File(tmp.getRoot(), "m.zip").getPath());
		String noFolder = new File(tmp.getRoot(), "no/a.zip").getPath();
		assertFails(noFolder, "zip", new File(tmp.getRoot(), "src").getPath(), noFolder);
	}

	@Test
	public void unzipRebuildsTheTree() throws Exception {
		File zip = zipTree();
		// The parent out does not exist yet, so unzip must create it.
		File dest = new File(tmp.getRoot(), "out/dest");
		Entry.main(new String[] { "unzip", zip.getPath(), dest.getPath() });
		assertEquals("class A {\n}\n", Files.readString(new File(dest, "src/A.java").toPath()));
		assertEquals("", Files.readString(new File(dest, "src/E.java").toPath()));
		assertEquals("1\n2\n", Files.readString(new File(dest, "src/sub/b.data").toPath()));
		assertFalse(new File(dest, "src/sub/n.txt").exists());
		// These are A.java, E.java and sub.
		assertEquals(3, new File(dest, "src").list().length);
		String missing = new File(tmp.getRoot(), "missing.zip").getPath();
		assertFails(missing, "unzip", missing, new File(tmp.getRoot(), "d").getPath());
		// A.java is a folder here, so unzip cannot write that file and must fail naming it.
		File taken = new File(tmp.getRoot(), "taken/src/A.java");
		taken.mkdirs();
		assertFails(taken.getPath(), "unzip", zip.getPath(), new File(tmp.getRoot(), "taken").getPath());
	}

	@Test
	public void unzipWritesNothingOutsideDest() throws Exception {
		File dest = new File(tmp.getRoot(), "dest");
		// This file entry's name climbs out of dest.
		File file = write(new File(tmp.getRoot(), "file.zip"), "#ZIP#FILE#START#\n../x.java\nbad\n#ZIP#FILE#END#\n");
		Entry.main(new String[] { "unzip", file.getPath(), dest.getPath() });
		// This folder entry named .. would put x.java one level above dest.
		File dir = write(new File(tmp.getRoot(), "dir.zip"),
				"#ZIP#DIR#START#\n..\n#ZIP#FILE#START#\nx.java\nbad\n#ZIP#FILE#END#\n#ZIP#DIR#END#\n");
		Entry.main(new String[] { "unzip", dir.getPath(), dest.getPath() });
		assertFalse(new File(tmp.getRoot(), "x.java").exists());
		// dest must exist after both runs yet hold nothing, and neither run may throw.
		assertEquals(0, dest.list().length);
	}
}
