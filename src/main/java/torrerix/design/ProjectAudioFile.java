/*
 * Tags a ProjectFile as audio, so Project keeps it in the audio list and folder.
 */
package torrerix.design;

import java.io.File;
import java.io.IOException;

/**
 * Storage and naming come from ProjectFile; this class adds only its type.
 */
public class ProjectAudioFile extends ProjectFile
{
    public ProjectAudioFile()
    {

    }

    public ProjectAudioFile(String name, byte[] data)
    {
        super(name, data);
    }

    public ProjectAudioFile(String name, File file) throws IOException
    {
        super(name, file);
    }
}
