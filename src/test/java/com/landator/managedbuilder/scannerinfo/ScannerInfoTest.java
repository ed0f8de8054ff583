/*
 * Creates one project from Example's type with CPU tc2, two defines and a quoted include path,
 * with the product directory stubs/product. It runs discovery through the scanner-info profile and
 * checks the collector's symbols and include paths. It also feeds lines directly to
 * TskScannerInfoConsoleParser to pin down its parsing rules, and checks how
 * TskExternalScannerInfoProvider splits a command string into arguments.
 */
package com.landator.managedbuilder.scannerinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.internal.core.scannerconfig2.DefaultRunSIProvider;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.landator.managedbuilder.EclipseRuntime;
import com.landator.managedbuilder.Example;
import com.landator.managedbuilder.TskProject;

/** Scanner info discovery with the toolset's compiler (the stand-in in stubs/product/bin). */
public class ScannerInfoTest {
	private static final String P = "com.landator.scan";
	private static final String PROFILE = "com.landator.managedbuilder.tskScannerInfoProfile";
	/**
	 * The product's include directory, expected after the project's own include paths in the
	 * discovery result.
	 */
	private static final String INCLUDE = new File("stubs/product/include").getAbsolutePath();
	private static IProject project;

	@BeforeClass
	public static void createProject() throws Exception {
		EclipseRuntime.start();
		EclipseRuntime.setProdDir(new File("stubs/product").getAbsolutePath());
		Example.defineProjectType(P);
		project = TskProject.createNewProject("scan", P + ".projectType", null, null);
		IConfiguration config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		set(config, "cpu", "tc2");
		set(config, "defines", new String[] { "LEVEL=3", "__CPU__=5" });
		set(config, "includes", new String[] { "\"/opt/inc\"" });
	}

	/**
	 * The option may sit on the tool-chain (cpu) or on the compiler, the only tool (defines,
	 * includes), so both are searched and the value is set wherever the id is found.
	 */
	private static void set(IConfiguration config, String id, Object value) {
		for (var holder : List.of(config.getToolChain(), config.getTools()[0]))
			if (EclipseRuntime.option(holder, P + "." + id) != null)
				ManagedBuildManager.setOption(config, holder, EclipseRuntime.option(holder, P + "." + id), value);
	}

	/**
	 * Takes name, value pairs; an odd count throws ArrayIndexOutOfBoundsException, and HashMap
	 * keeps the null values the parser test needs.
	 */
	private static Map<String, String> symbols(String... nameValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2)
			map.put(nameValues[i], nameValues[i + 1]);
		return map;
	}

	@Test
	public void compilerOutputAndTargetSymbols() throws Exception {
		TskScannerInfoCollector collector = (TskScannerInfoCollector) DefaultRunSIProvider.discover(project, PROFILE);
		// LEVEL and __CPU__ come from the defines; __TC2__, __EMPTY__ and __SEMI__ are also
		// present, and the parser test shows them without any matching output.
		assertEquals(symbols("LEVEL", "3", "__CPU__", "5", "__TC2__", "/**/", "__EMPTY__", "/**/", "__SEMI__", "a;b"),
				collector.getDefinedSymbols());
		// The quotes are stripped from "/opt/inc", and the product's include directory follows it.
		assertEquals(List.of("/opt/inc", INCLUDE), collector.getIncludePaths());
		// A second discovery returns the very same map, so the result is cached.
		assertSame(collector.getDefinedSymbols(), ((TskScannerInfoCollector) DefaultRunSIProvider.discover(project, PROFILE)).getDefinedSymbols());
	}

	/**
	 * setProject and startup must come before any line, and shutdown comes after the last.
	 */
	private static TskScannerInfoCollector parse(String... lines) {
		TskScannerInfoCollector collector = new TskScannerInfoCollector();
		collector.setProject(project);
		TskScannerInfoConsoleParser parser = new TskScannerInfoConsoleParser();
		parser.startup(project, null, collector, null);
		for (String line : lines)
			parser.processLine(line);
		parser.shutdown();
		return collector;
	}

	@Test
	public void parserRules() {
		// "#defineX" has no space and is skipped; C is removed by #undef; B keeps the spaces
		// inside its value; A has no value and maps to null.
		TskScannerInfoCollector collector = parse("#define A", "#define B 1 + 2", "#defineX", "#define C 3", "#undef C",
				"#define __CPU__ 9", "Include file search list:", "/b/", "/a", "", "Predefinitions:", "/c");
		assertEquals(symbols("A", null, "B", "1 + 2", "__CPU__", "9", "__TC2__", "/**/", "__EMPTY__", "/**/", "__SEMI__", "a;b"),
				collector.getDefinedSymbols());
		// The lines after "Include file search list:" are include paths up to the blank line, with
		// a trailing "/" dropped ("/b/" becomes "/b"); "/c" after "Predefinitions:" is not one.
		assertEquals(List.of("/b", "/a"), collector.getIncludePaths());
		// Symbol definitions are given as "name" or "name=value" strings.
		assertEquals(Set.of("A", "B=1 + 2", "__CPU__=9", "__TC2__=/**/", "__EMPTY__=/**/", "__SEMI__=a;b"),
				new TreeSet<Object>(collector.getCollectedScannerInfo(project, ScannerInfoTypes.SYMBOL_DEFINITIONS)));
		// The project scope gets the same include list instance, and any other scope gets null.
		assertSame(collector.getIncludePaths(), collector.getCollectedScannerInfo(project, ScannerInfoTypes.INCLUDE_PATHS));
		assertNull(collector.getCollectedScannerInfo("other scope", ScannerInfoTypes.INCLUDE_PATHS));

		// After the compiler's error line later lines are ignored, so B and "/a" are lost and the
		// include paths are only the product's include directory.
		collector = parse("#define A", "cc E100: unknown option \"-x\"", "#define B", "Include file search list:", "/a");
		assertEquals(List.of(INCLUDE), collector.getIncludePaths());
		assertEquals(Set.of("A", "__TC2__", "__CPU__", "__EMPTY__", "__SEMI__"), collector.getDefinedSymbols().keySet());
	}

	@Test
	public void argumentsSplitOnSpacesOutsideQuotes() {
		TskExternalScannerInfoProvider provider = new TskExternalScannerInfoProvider();
		// Splits at spaces outside double quotes, removes the quotes and skips the empty piece
		// left by a double space. --no-preprocessing-only is dropped at the end of the first
		// string but kept at the start of the second.
		assertArrayEquals(new String[] { "-Ia b", "-Ed" }, provider.splitArguments("-I\"a b\"  -Ed --no-preprocessing-only"));
		assertArrayEquals(new String[] { "--no-preprocessing-only", "-O" }, provider.splitArguments("--no-preprocessing-only -O"));
	}
}
