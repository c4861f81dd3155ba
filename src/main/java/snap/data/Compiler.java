package snap.data;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

/**
 * All compilers inherit from this class, which builds source files from structures defined in xml files on a hard drive.
 * A seperate implementation is provided for each client type identified with the compilers map.
 */
public abstract class Compiler {
	/**
	 * Keyed by lower-case type name; main lowercases the argument before lookup.
	 */
	private static Map<String, Compiler> compilers = new HashMap<String, Compiler>();
	static {
		// Each compiler is created in its own try so one failing to construct still leaves the
		// other registered.
		try {
			compilers.put("java", new CompilerJava(false));
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			compilers.put("c#", new CompilerCSharp(false));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public Compiler() {}
	
	
	private void compileFiles(final Map<String, Short> classIds, File source, File destination) throws Exception {
		destination.mkdirs();
		
		// Only subdirectories and .xml files, matched case-insensitively, are visited. The source
		// is checked as a directory in main before this runs.
		File[] files = source.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() || pathname.getAbsolutePath().toLowerCase().endsWith(".xml");
			}
		});
		
		for (File f : files) {
			if (f.isDirectory()) {
				// Subdirectories add their files to the same id map; output paths follow the namespaces.
				compileFiles(classIds, f, destination);
				
			} else {
				Structures structures = new Persister().read(Structures.class, f);
				addStructures(classIds, structures);
			}
		}
	}
	
	
	/**
	 * Build source code base on structures xml files provided to compiler.
	 * @param args Arguments
	 */
	public static void main(String[] args) throws Exception {
		try {
			// Arguments come in groups of four: type, source, destination and serializer prefix;
			// e.g. 8 arguments run two compilations.
			if (args.length < 4 || args.length % 4 != 0) {
				printHelp("Wrong number of arguments.");
				return;
			}

			for (int i = 0; i < args.length; i += 4) {

				if (!compilers.containsKey(args[i].toLowerCase())) {
					printHelp("Can not find compiler '" + args[i] + "'");
					return;
				}

				File source = new File(args[i + 1]);
				if (!source.exists() || !source.isDirectory()) {
					printHelp("Source directory is invalid.");
					return;
				}

				File destination = new File(args[i + 2]);
				if (destination.exists() && !destination.isDirectory()) {
					printHelp("Destination directory is invalid.");
					return;
				}
				
				String serializerName = args[i + 3];

				// Existing destination contents are deleted before compiling.
				if (destination.exists()) {
					cleanFolder(destination);
				}

				// A new compiler and id map per group keep structures from one compilation out of the next.
				Compiler compiler = compilers.get(args[i].toLowerCase()).getClass().getConstructor(boolean.class).newInstance(false);
				Map<String, Short> classIds = new HashMap<String, Short>();
				compiler.compileFiles(classIds, source, destination);
				compiler.compile(classIds, destination);
				compiler.buildSerializers(classIds, serializerName, destination);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Remove all files and folders from a folder.
	 * @param folder Folder to remove.
	 */
	private static void cleanFolder(File folder) {
		// Children are deleted first because File.delete does not remove a directory that still
		// has entries.
		for (File f : folder.listFiles()) {
			if (f.isDirectory()) {
				cleanFolder(f);
			}
			f.delete();
		}
	}
	
	
	/**
	 * Prints how to use this code.
	 * @param message Reason for request.
	 */
	private static void printHelp(String message) {
		System.out.println(
				(message==null ? "" : message + "\n") +
				"Usage\n" +
				"\n" +
				"compiler {type} {source} {destination} {serializerPackage} [{type} {source} {destination} {serializerPackage} ...]\n" +
				"\n" +
				"type: Java/C#\n" +
				"source: Location of source files.\n" +
				"destination: Place where new source files should be build to. (This directory will be earsed if there are currently files there).\n" +
				"serializerPackage: Package of the generated Serializer and class serializers (Java only).\n" +
				"\n"
		);
	}
	
	public abstract void addStructures(Map<String, Short> classIds, Structures structures) throws Exception;
	public abstract void compile(Map<String, Short> classIds, File destination) throws Exception;
	public abstract void buildSerializers(Map<String, Short> classIds, String prefix, File destination) throws Exception;
}
