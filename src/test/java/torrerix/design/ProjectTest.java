/*
 * Builds a small design in memory, saves it as a zipped .tr file or as a folder, loads it back
 * through Project, and checks every part with assertLoaded. A folder save also writes
 * build/demo.tr, which loads the same way. Two more tests cover a design.json that names a
 * non-design type, which is refused with JsonMappingException, and the line numbers LuaManager
 * reports for script errors.
 */
package torrerix.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.map.JsonMappingException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerix.design.beans.ComponentElement;
import torrerix.design.beans.ComponentType;
import torrerix.lua.LuaManager;
import torrerix.server.instance.GameInstanceControlerModel;

/**
 * Saving and loading a design as a .tr zip and as a folder, and compile errors of its scripts.
 */
public class ProjectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gives both save targets the same content: one page, one style, two scripts and one file each
     * of image, audio and font.
     */
    private static Project design(File file) {
        Project project = new Project(file);
        project.getDesign().setName("demo");
        project.getDesign().setDefaultPage("start");
        Page page = new Page();
        // The page's name "start" is set through its Name element, which is why getName returns it
        // after loading.
        page.setPageComponentType(new ComponentType("Page", null, null, new ArrayList<>(Arrays.asList(
                new ComponentElement("Name", "name", ComponentElement.EditType.String, "start", null))), null));
        project.getDesign().getPages().add(page);
        Style style = new Style();
        style.setName("title");
        project.getDesign().getStyles().add(style);
        // b.lua is added before a.lua, each with an order comment, and assertLoaded expects
        // [b.lua, a.lua] after loading.
        project.getScriptFiles().add(new ProjectScriptFile("b.lua", "-- order: 1\nb = 2\n".getBytes()));
        project.getScriptFiles().add(new ProjectScriptFile("a.lua", "-- order: 2\na = 1\n".getBytes()));
        project.getImageFiles().add(new ProjectImageFile("dot.png", new byte[] { 1, 2, 3 }));
        project.getAudioFiles().add(new ProjectAudioFile("beep.ogg", new byte[] { 4 }));
        project.getFontFiles().add(new ProjectFontFile("f.ttf", new byte[] { 5 }));
        return project;
    }

    private static void assertLoaded(Project project) {
        assertEquals("demo", project.getDesign().getName());
        assertEquals("start", project.getDesign().getPages().get(0).getName());
        assertEquals("title", project.getDesign().getStyles().get(0).getName());
        assertEquals("[b.lua, a.lua]", project.getScriptFiles().toString());
        assertArrayEquals(new byte[] { 1, 2, 3 }, project.getImageFiles().get(0).getData());
        assertEquals("beep.ogg", project.getAudioFiles().get(0).getName());
        assertEquals("f.ttf", project.getFontFiles().get(0).getName());
    }

    @Test
    public void savesAndLoadsAZip() throws Exception {
        File zip = new File(folder.getRoot(), "demo.tr");
        design(zip).save();
        Project fromFile = new Project(zip);
        fromFile.load();
        assertLoaded(fromFile);
        // A first save leaves the design at version number 1.
        assertEquals(1, fromFile.getDesign().getVersionNumber());
        // Loading from the raw bytes must give the same result as loading from the file.
        Project fromBytes = new Project(Files.readAllBytes(zip.toPath()));
        fromBytes.load();
        assertLoaded(fromBytes);
    }

    @Test
    public void savesAndLoadsAFolderWithItsBuild() throws Exception {
        File dir = folder.newFolder("demo");
        design(dir).save();
        Project loaded = new Project(dir);
        loaded.load();
        assertLoaded(loaded);
        // The folder save also writes build/demo.tr, named after the design.
        Project built = new Project(new File(dir, "build/demo.tr"));
        built.load();
        assertLoaded(built);

        // A renamed page is saved under its new name only.
        loaded.getDesign().getPages().get(0).setName("next");
        loaded.save();
        Project renamed = new Project(dir);
        renamed.load();
        // Exactly one page means no file is left behind under the old name "start".
        assertEquals(1, renamed.getDesign().getPages().size());
        assertEquals("next", renamed.getDesign().getPages().get(0).getName());
    }

    @Test
    public void aDesignMakesOnlyTheTypesOfADesign() throws Exception {
        File zip = new File(folder.getRoot(), "other.tr");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("design.json"));
            // Each value is a two-element array of class name and content; here pages names
            // java.util.LinkedList, which loading must refuse.
            out.write("[\"torrerix.design.Design\",{\"name\":\"other\",\"pages\":[\"java.util.LinkedList\",[]]}]".getBytes());
        }
        try {
            new Project(zip).load();
            fail("a design naming java.util.LinkedList was loaded");
        } catch (JsonMappingException expected) {
        }
    }

    @Test
    public void scriptErrorsGiveTheirLine() throws Exception {
        List<ProjectScriptFile> scripts = Arrays.asList(
                new ProjectScriptFile("syntax.lua", "x = 1\ny = 2\nz = = 3\n".getBytes()),
                new ProjectScriptFile("runtime.lua", "x = 1\nmissing()\n".getBytes()));
        GameInstanceControlerModel instance = new GameInstanceControlerModel("p", scripts);
        LuaManager luaManager = new LuaManager(instance, true, true);
        // Results are read only once compiling is done, or some entries could still be missing.
        luaManager.waitForAllCompileToFinish();
        List<String> errors = new ArrayList<>();
        // Iterates over a copy, so results added by other threads during the loop do not disturb
        // it.
        for (LuaManager.ExecutionResults results : new ArrayList<>(luaManager.getListExecutionResults())) {
            if (results.type == LuaManager.LuaExecutionType.Compilation) {
                errors.add(results.name + ":" + results.scriptCompileError.line);
            }
        }
        instance.close();
        // Lines count from 0: the faults are on the third and the second line.
        assertEquals("[syntax.lua:2, runtime.lua:1]", errors.toString());
    }
}
