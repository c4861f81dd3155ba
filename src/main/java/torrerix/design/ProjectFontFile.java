/*
 * Tags a ProjectFile as a font, so Project keeps it in the font list and folder.
 */
package torrerix.design;

import java.io.File;
import java.io.IOException;

/**
 * Storage and naming come from ProjectFile; this class adds only its type.
 */
public class ProjectFontFile extends ProjectFile
{
    public ProjectFontFile()
    {

    }

    public ProjectFontFile(String name, byte[] data)
    {
        super(name, data);
    }

    public ProjectFontFile(String name, File file) throws IOException
    {
        super(name, file);
    }
}
