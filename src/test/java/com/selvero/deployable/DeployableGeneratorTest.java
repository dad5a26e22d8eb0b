/*
 * Tests a generator that copies an application folder into a deploy folder, filling label tags
 * from a JSON file, and tests how it flattens that JSON into a map. The first test runs the whole
 * tool on the sample folders. It then checks the copy line by line, that `.svn` and `.project` are
 * left out, that the scratch file is gone and that the source is untouched. The other tests call
 * initJsonStructure on sample, hand-written and absent files.
 */
package com.selvero.deployable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeployableGeneratorTest {

	/**
	 * Each test gets a fresh root that is deleted afterwards, so deploy output and scratch files
	 * never carry over between runs.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void mainReplacesTagsInTheDeployCopyOnly() throws Exception {
		File appDir = new File("sample/app");
		String appIndex = FileUtils.readFileToString(new File(appDir, "index.html"), "UTF-8");
		File deployDir = new File(temp.getRoot(), "deploy");
		File scratch = new File(temp.getRoot(), "scratch.html");

		// Arguments are, in order, the label file, a scratch file, the source folder and the
		// deploy folder.
		DeployableGenerator.main(new String[] { "sample/labels.json", scratch.getPath(), appDir.getPath(), deployDir.getPath() });

		List<String> index = FileUtils.readLines(new File(deployDir, "index.html"), "UTF-8");
		assertEquals("<head><title>Car Insurance</title></head>", index.get(1));
		assertEquals("<h1>Welcome - Car Insurance</h1>", index.get(3));
		assertEquals("<p>Get a quote, Get a quote</p>", index.get(4));
		// A tag with no label stays as written and the lines after it are still done
		assertEquals("<p>{{globalLabel.applicationLabels.car.missing}}</p>", index.get(5));
		assertEquals("<footer>2026</footer>", index.get(6));
		// A tag whose closing braces are on the next line stays as written, after the tags before it
		assertEquals("<p>Welcome, {{globalLabel.applicationLabels.car.title", index.get(7));
		// A file in a subfolder is also processed.
		List<String> quote = FileUtils.readLines(new File(deployDir, "pages/quote.html"), "UTF-8");
		assertEquals("<h2>Get a quote</h2>", quote.get(2));
		assertTrue(FileUtils.contentEquals(new File(appDir, "app.js"), new File(deployDir, "app.js")));
		assertFalse(new File(deployDir, ".svn").exists());
		assertFalse(new File(deployDir, ".project").exists());
		assertFalse(scratch.exists());

		// The source index is read before main runs, so this proves tags are replaced only in the
		// copy.
		assertEquals(appIndex, FileUtils.readFileToString(new File(appDir, "index.html"), "UTF-8"));
		assertTrue(new File(appDir, ".svn/entries").exists());
		assertTrue(new File(appDir, ".project").exists());
	}

	@Test
	public void initJsonStructureFlattensSectionsAndSubSections() {
		// Keys join the prefix, section, subsection and key with dots, as in applicationLabels,
		// car, title giving globalLabel.applicationLabels.car.title.
		HashMap<String, String> labels = new DeployableGenerator().initJsonStructure("sample/labels.json");

		assertEquals("Welcome", labels.get("globalLabel.applicationStaticContent.welcome"));
		assertEquals("Car Insurance", labels.get("globalLabel.applicationLabels.car.title"));
	}

	@Test
	public void initJsonStructureSkipsMissingSections() throws Exception {
		File labelFile = new File(temp.getRoot(), "labels.json");
		// The JSON holds only an errorMessage section under "globalLabels", yet its key comes out
		// prefixed with the singular "globalLabel".
		FileUtils.writeStringToFile(labelFile, "{\"globalLabels\": {\"errorMessage\": {\"required\": \"Required\"}}}", "UTF-8");

		HashMap<String, String> labels = new DeployableGenerator().initJsonStructure(labelFile.getPath());

		assertEquals("Required", labels.get("globalLabel.errorMessage.required"));
	}

	@Test
	public void initJsonStructureGivesAnEmptyMapForAMissingFile() {
		File missing = new File(temp.getRoot(), "missing.json");

		// A missing file gives an empty map rather than an exception.
		assertTrue(new DeployableGenerator().initJsonStructure(missing.getPath()).isEmpty());
	}
}
