/*
 * Reads and writes a design project in one of two layouts. The first is a directory with
 * design.json, one JSON file per page and per style, and images, fonts, audio and scripts folders.
 * The second is a single zip archive, from a file or from bytes, holding design.json and the same
 * four folders as entry prefixes. load picks the layout and fills the shared design and the four
 * asset lists, and save writes them back in the same layout. A directory save also rebuilds a .tr
 * zip under build.
 */
package torrerix.design;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.MapperConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.jsontype.NamedType;
import org.codehaus.jackson.map.jsontype.TypeIdResolver;
import org.codehaus.jackson.map.jsontype.TypeResolverBuilder;
import org.codehaus.jackson.map.jsontype.impl.ClassNameIdResolver;
import org.codehaus.jackson.type.JavaType;

import torrerix.design.beans.Component;
import torrerix.design.beans.ComponentElement;
import torrerix.design.beans.ComponentType;

/**
 * Holds one project's design and asset lists. A constructor only records the source; nothing is
 * read until load is called.
 */
public class Project
{
    /** The classes a design file names; a design read with DESIGN_TYPING can make no other. */
    private static final List<String> DESIGN_TYPES = Arrays.asList(Design.class.getName(), Page.class.getName(),
            Style.class.getName(), Inset.class.getName(), Component.class.getName(), ComponentType.class.getName(),
            ComponentElement.class.getName(), ArrayList.class.getName());

    /** NON_FINAL default typing, as the design files are written, reading only DESIGN_TYPES. */
    private static final TypeResolverBuilder<?> DESIGN_TYPING = new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.NON_FINAL)
    {
        // Jackson reads every type id from a design file through this resolver. Writing still gets
        // plain class names from the inherited ClassNameIdResolver.
        @Override
        protected TypeIdResolver idResolver(MapperConfig<?> config, JavaType baseType, Collection<NamedType> subtypes, boolean forSer, boolean forDeser)
        {
            return new ClassNameIdResolver(baseType, config.getTypeFactory())
            {
                @Override
                public JavaType typeFromId(String id)
                {
                    // An id outside the list yields null rather than a type, so for example a
                    // java.util.HashMap id is not resolved. Only the exact names in DESIGN_TYPES
                    // reach the normal class lookup.
                    return DESIGN_TYPES.contains(id) ? super.typeFromId(id) : null;
                }
            };
        }
    }.init(JsonTypeInfo.Id.CLASS, null).inclusion(JsonTypeInfo.As.WRAPPER_ARRAY);

    /**
     * This is a directory or a zip file. save calls isDirectory on it, so a project made from
     * bytes needs setProjectFile before saving.
     */
    private File projectFile = null;
    /**
     * loadFile reads this only when projectFile is null, then sets it to null once the zip has
     * been read.
     */
    private byte[] projectBytes = null;
    /**
     * Starts as an empty Design so getDesign and toString have an object before load, which
     * replaces it.
     */
    private Design design = new Design();
    /**
     * Each load clears these four lists before filling them, so loading twice does not duplicate
     * entries.
     */
    private List<ProjectImageFile> imageFiles = new ArrayList<ProjectImageFile>();
    private List<ProjectFontFile> fontFiles = new ArrayList<ProjectFontFile>();
    private List<ProjectAudioFile> audioFiles = new ArrayList<>();
    private List<ProjectScriptFile> scriptFiles = new ArrayList<>();

    public Project(File projectFile)
    {
        this.projectFile = projectFile;
    }

    public Project(byte[] projectBytes)
    {
        this.projectBytes = projectBytes;
    }

    /**
     * A directory goes to loadDirectory. Anything else, including a path that does not exist or a
     * null projectFile, is read as a zip by loadFile.
     */
    public void load() throws IOException
    {
        if (projectFile != null && projectFile.isDirectory())
        {
            loadDirectory();
        }
        else
        {
            loadFile();
        }
    }

    /**
     * Reads design.json first, then the asset folders, then the pages and styles files, because
     * saveToDirectory leaves pages and styles out of design.json. A missing design.json throws
     * before any asset is read, and the lists stay empty after the clears.
     */
    private void loadDirectory() throws IOException
    {
        imageFiles.clear();
        fontFiles.clear();
        audioFiles.clear();
        scriptFiles.clear();

        File designFile = new File(projectFile.getAbsolutePath() + "/design.json");

        // setDefaultTyping then replaces the typing that enableDefaultTyping installed with
        // DESIGN_TYPING. Ignoring unknown properties means a JSON field with no bean property does
        // not fail the read.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enableDefaultTyping();
        objectMapper.setDefaultTyping(DESIGN_TYPING);
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        design = objectMapper.readValue(designFile, Design.class);

        loadImages(new File(projectFile.getAbsolutePath() + "/images"));
        loadFonts(new File(projectFile.getAbsolutePath() + "/fonts"));
        loadAudio(new File(projectFile.getAbsolutePath() + "/audio"));
        loadScripts(new File(projectFile.getAbsolutePath() + "/scripts"));

        File pagesDirectory = new File(projectFile.getAbsolutePath() + "/pages");
        // Pages are replaced only when the folder exists; otherwise the design keeps whatever
        // pages design.json carried. Their order is whatever listFiles returns, which the File API
        // does not fix.
        if (pagesDirectory.exists() && pagesDirectory.isDirectory())
        {
            List<Page> pages = new ArrayList<>();
            // Subfolders and files not ending in .json are skipped. The check ignores case, so
            // HOME.JSON is read.
            for (File file : pagesDirectory.listFiles())
            {
                if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".json"))
                {
                    pages.add(objectMapper.readValue(file, Page.class));
                }
            }

            design.setPages(pages);
        }

        File stylesDirectory = new File(projectFile.getAbsolutePath() + "/styles");
        if (stylesDirectory.exists() && stylesDirectory.isDirectory())
        {
            List<Style> styles = new ArrayList<>();
            for (File file : stylesDirectory.listFiles())
            {
                if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".json"))
                {
                    styles.add(objectMapper.readValue(file, Style.class));
                }
            }

            design.setStyles(styles);
        }
    }

    /**
     * Adds one entry per regular file, named by its file name, and does not descend into
     * subfolders. A missing folder adds nothing.
     */
    private void loadAudio(File audioDirectory) throws IOException
    {
        if (audioDirectory.exists())
        {
            for (File file : audioDirectory.listFiles())
            {
                if (!file.isDirectory())
                {
                    audioFiles.add(new ProjectAudioFile(file.getName(), file));
                }
            }
        }
    }

    private void loadFonts(File fontsDirectory) throws IOException
    {
        if (fontsDirectory.exists())
        {
            for (File file : fontsDirectory.listFiles())
            {
                if (!file.isDirectory())
                {
                    fontFiles.add(new ProjectFontFile(file.getName(), file));
                }
            }
        }
    }

    private void loadImages(File imagesDirectory) throws IOException
    {
        if (imagesDirectory.exists())
        {
            for (File file : imagesDirectory.listFiles())
            {
                if (!file.isDirectory())
                {
                    imageFiles.add(new ProjectImageFile(file.getName(), file));
                }
            }
        }
    }

    /**
     * ProjectScriptFile adds a .lua suffix where it is missing and parses the package and order
     * from each file.
     */
    private void loadScripts(File codeDirectory) throws IOException
    {
        if (codeDirectory.exists())
        {
            for (File file : codeDirectory.listFiles())
            {
                if (!file.isDirectory())
                {
                    scriptFiles.add(new ProjectScriptFile(file.getName(), file));
                }
            }
        }
    }

    /**
     * Reads the zip in one pass, buffering each entry fully in memory before routing it by name.
     */
    private void loadFile() throws IOException
    {
        // This check applies only to a file-backed project. A missing file and a zero-length file
        // give the same message.
        if(projectFile != null && (!projectFile.exists() || projectFile.length() == 0))
        {
            throw new IOException("Loaded file was empty.");
        }

        imageFiles.clear();
        fontFiles.clear();
        audioFiles.clear();
        scriptFiles.clear();

        ZipInputStream zipInputStream = projectFile != null ? new ZipInputStream(new FileInputStream(projectFile)) : new ZipInputStream(new ByteArrayInputStream(projectBytes));

        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // The buffer is reused for every entry. read returns -1 at the end of the current entry,
        // which ends the inner loop.
        byte[] buffer = new byte[16384];
        while(zipEntry != null)
        {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int read;
            while((read = zipInputStream.read(buffer)) > 0)
            {
                content.write(buffer, 0, read);
            }
            content.close();

            // Only a top-level design.json is taken as the design. An entry such as
            // sub/design.json has folder sub, matches no branch and is dropped.
            if("design.json".equals(zipEntry.getName()))
            {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.enableDefaultTyping();
                objectMapper.setDefaultTyping(DESIGN_TYPING);
                objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                design = objectMapper.readValue(content.toByteArray(), Design.class);
            }
            else
            {
                // The folder is everything before the last slash, or empty for a top-level entry.
                // images/logo.png gives folder images and name logo.png. images/icons/a.png gives
                // folder images/icons, which matches no branch, so it is skipped.
                String folder = zipEntry.getName().substring(0, Math.max(0, zipEntry.getName().lastIndexOf("/")));

                if("images".equals(folder))
                {
                    imageFiles.add(new ProjectImageFile(zipEntry.getName().substring(folder.length() + 1), content.toByteArray()));
                }
                else if("fonts".equals(folder))
                {
                    fontFiles.add(new ProjectFontFile(zipEntry.getName().substring(folder.length() + 1), content.toByteArray()));
                }
                else if("audio".equals(folder))
                {
                    audioFiles.add(new ProjectAudioFile(zipEntry.getName().substring(folder.length() + 1), content.toByteArray()));
                }
                else if("scripts".equals(folder))
                {
                    scriptFiles.add(new ProjectScriptFile(zipEntry.getName().substring(folder.length() + 1), content.toByteArray()));
                }
            }

            zipEntry = zipInputStream.getNextEntry();
        }

        zipInputStream.close();
        // The content now lives in design and the asset lists.
        projectBytes = null;
    }

    /**
     * Creates or overwrites the file. Only pages and styles get deleteJsonFiles, so other files
     * already in the asset folders stay as they are.
     */
    private void saveFile(File file, byte[] data) throws IOException
    {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(data);
        fileOutputStream.close();
    }

    /**
     * Deletes the .json files of a pages or styles folder, which loadDirectory reads, so that a page
     * or style the design no longer has is not loaded again.
     */
    private void deleteJsonFiles(File directory)
    {
        for (File file : directory.listFiles())
        {
            if (!file.isDirectory() && file.getName().toLowerCase().endsWith(".json"))
            {
                file.delete();
            }
        }
    }

    /**
     * mkdirs creates any missing folder and does nothing when the folder already exists.
     */
    public void saveToDirectory(File projectDirectory) throws IOException
    {
        ObjectMapper objectMapper = new ObjectMapper();
        // Writing uses plain NON_FINAL typing, not DESIGN_TYPING, so the class-name filter applies
        // only when reading.
        objectMapper.enableDefaultTyping();
        objectMapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL);

        List<Page> pages = design.getPages();
        List<Style> styles = design.getStyles();

        File pagesDirectory = new File(projectDirectory.getAbsolutePath() + "/pages");
        pagesDirectory.mkdirs();
        // If a page is renamed from Home to Start, Start.json is written and Home.json is gone,
        // not read back as an extra page.
        deleteJsonFiles(pagesDirectory);
        for(Page page : pages)
        {
            // The file name is the page name plus .json, so two pages with the same name become
            // one file, holding the one written last.
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(new File(pagesDirectory.getAbsolutePath() + "/" + page.getName() + ".json"), page);
        }

        File stylesDirectory = new File(projectDirectory.getAbsolutePath() + "/styles");
        stylesDirectory.mkdirs();
        deleteJsonFiles(stylesDirectory);
        for(Style style : styles)
        {
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(new File(stylesDirectory.getAbsolutePath() + "/" + style.getName() + ".json"), style);
        }

        // Pages and styles are stored in their own files, so leave them out of design.json
        design.setPages(null);
        design.setStyles(null);

        File designFile = new File(projectDirectory.getAbsolutePath() + "/design.json");
        objectMapper.writerWithDefaultPrettyPrinter().writeValue(designFile, design);

        // These are restored right after the write so the in-memory design, and the .tr zip that
        // save writes next, still have pages and styles.
        design.setPages(pages);
        design.setStyles(styles);

        File imagesDirectory = new File(projectDirectory.getAbsolutePath() + "/images");
        imagesDirectory.mkdirs();
        for(ProjectFile imageFile : imageFiles)
        {
            saveFile(new File(imagesDirectory.getAbsolutePath() + "/" + imageFile.getName()), imageFile.getData());
        }

        File audioDirectory = new File(projectDirectory.getAbsolutePath() + "/audio");
        audioDirectory.mkdirs();
        for (ProjectFile audioFile : audioFiles)
        {
            saveFile(new File(audioDirectory.getAbsolutePath() + "/" + audioFile.getName()), audioFile.getData());
        }

        File fontsDirectory = new File(projectDirectory.getAbsolutePath() + "/fonts");
        fontsDirectory.mkdirs();
        for(ProjectFile fontFile : fontFiles)
        {
            saveFile(new File(fontsDirectory.getAbsolutePath() + "/" + fontFile.getName()), fontFile.getData());
        }

        File scriptsDirectory = new File(projectDirectory.getAbsolutePath() + "/scripts");
        scriptsDirectory.mkdirs();
        for (ProjectFile scriptFile : scriptFiles)
        {
            saveFile(new File(scriptsDirectory.getAbsolutePath() + "/" + scriptFile.getName()), scriptFile.getData());
        }
    }

    /**
     * For a directory project with a named design, every .tr file in build is removed and a new
     * archive named after the design is written. Any other project file is overwritten as a zip.
     */
    public void save() throws IOException
    {
        if (projectFile.isDirectory())
        {
            saveToDirectory(projectFile);

            if(design.getName() != null)
            {
                File buildDirectory = new File(projectFile.getAbsolutePath() + "/build");
                buildDirectory.mkdirs();

                // All .tr files are deleted, not only the one for the current name, so after a
                // rename from Old to New only New.tr remains.
                for(File file : buildDirectory.listFiles())
                {
                    if(file.getName().endsWith(".tr"))
                    {
                        file.delete();
                    }
                }

                saveZip(new File(buildDirectory.getAbsolutePath() + "/" + design.getName() + ".tr"));
            }
        }
        else
        {
            saveZip(projectFile);
        }
    }

    private void saveZip(File zipFile) throws IOException
    {
        // The version is bumped before design.json is serialised. At version 4, a directory save
        // writes design.json with 4 and then the .tr with 5, leaving 5 in memory.
        design.setVersionNumber(design.getVersionNumber() + 1L);

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enableDefaultTyping();
        objectMapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL);

        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));

        // Unlike the directory layout, design.json here keeps pages and styles inside it, which is
        // where loadFile reads them.
        zipOutputStream.putNextEntry(new ZipEntry("design.json"));
        zipOutputStream.write(objectMapper.writeValueAsBytes(design));
        zipOutputStream.closeEntry();

        // The entry prefixes match the folders loadFile routes on, so a saved zip loads back into
        // the same lists.
        for(ProjectImageFile imageFile : imageFiles)
        {
            zipOutputStream.putNextEntry(new ZipEntry("images/" + imageFile.getName()));
            zipOutputStream.write(imageFile.getData());
            zipOutputStream.closeEntry();
        }

        for (ProjectAudioFile audioFile : audioFiles)
        {
            zipOutputStream.putNextEntry(new ZipEntry("audio/" + audioFile.getName()));
            zipOutputStream.write(audioFile.getData());
            zipOutputStream.closeEntry();
        }

        for(ProjectFontFile fontFile : fontFiles)
        {
            zipOutputStream.putNextEntry(new ZipEntry("fonts/" + fontFile.getName()));
            zipOutputStream.write(fontFile.getData());
            zipOutputStream.closeEntry();
        }

        for (ProjectScriptFile scriptFile : scriptFiles)
        {
            zipOutputStream.putNextEntry(new ZipEntry("scripts/" + scriptFile.getName()));
            zipOutputStream.write(scriptFile.getData());
            zipOutputStream.closeEntry();
        }

        zipOutputStream.close();
    }

    public File getProjectFile()
    {
        return projectFile;
    }

    public void setProjectFile(File projectFile)
    {
        this.projectFile = projectFile;
    }

    /**
     * Returns the live list, so changes made through it are what save writes.
     */
    public List<ProjectImageFile> getImageFiles()
    {
        return imageFiles;
    }

    /**
     * A later load clears and refills whichever list is set here, including the caller's own.
     */
    public void setImageFiles(List<ProjectImageFile> imageFiles)
    {
        this.imageFiles = imageFiles;
    }

    public List<ProjectFontFile> getFontFiles()
    {
        return fontFiles;
    }

    public void setFontFiles(List<ProjectFontFile> fontFiles)
    {
        this.fontFiles = fontFiles;
    }

    public List<ProjectAudioFile> getAudioFiles()
    {
        return audioFiles;
    }

    public void setAudioFiles(List<ProjectAudioFile> audioFiles)
    {
        this.audioFiles = audioFiles;
    }

    /**
     * Sorts the live list in place on each call: first by order ascending, then by package name,
     * then by file name within a package. With ui at order 0, core at order 0 and core at order 1,
     * the result is core(0), ui(0), core(1).
     */
    public List<ProjectScriptFile> getScriptFiles()
    {
        Collections.sort(scriptFiles, new Comparator<ProjectScriptFile>()
        {
            @Override
            public int compare(ProjectScriptFile o1, ProjectScriptFile o2)
            {
                if (o1.getOrder() != o2.getOrder())
                {
                    return new Integer(o1.getOrder()).compareTo(new Integer(o2.getOrder()));
                }
                else if (o1.getPackageName().equals(o2.getPackageName()))
                {
                    return o1.getName().compareTo(o2.getName());
                }
                else
                {
                    return o1.getPackageName().compareTo(o2.getPackageName());
                }
            }
        });

        return scriptFiles;
    }

    public void setScriptFiles(List<ProjectScriptFile> scriptFiles)
    {
        this.scriptFiles = scriptFiles;
    }

    public Design getDesign()
    {
        return design;
    }

    public void setDesign(Design design)
    {
        this.design = design;
    }

    @Override
    public String toString() {
        return design.getName();
    }
}
