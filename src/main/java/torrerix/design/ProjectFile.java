/*
 * Named byte content of one project file, given directly or read whole from disk; the array is
 * stored and returned as the same reference.
 */
package torrerix.design;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ProjectFile
{
    private String name;
    private byte[] data;

    public ProjectFile()
    {

    }

    public ProjectFile(String name, byte[] data)
    {
        this.name = name;
        this.data = data;
    }

    public ProjectFile(String name, File file) throws IOException
    {
        // Reads the entire file into memory first; an IOException from the read reaches the
        // caller.
        this(name, Files.readAllBytes(file.toPath()));
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }
}
