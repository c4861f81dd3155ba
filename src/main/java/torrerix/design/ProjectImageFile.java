/*
 * Tags a ProjectFile as an image, so Project keeps it in the image list and folder.
 */
package torrerix.design;

import java.io.File;
import java.io.IOException;

/**
 * Storage and naming come from ProjectFile; this class adds only its type.
 */
public class ProjectImageFile extends ProjectFile
{
    public ProjectImageFile()
    {

    }

    public ProjectImageFile(String name, byte[] data)
    {
        super(name, data);
    }

    public ProjectImageFile(String name, File file) throws IOException
    {
        super(name, file);
    }
}
