package torrerix.design;

/**
 * Holds one script compile failure: its line, chunk and description. Setting it on a
 * ProjectScriptFile makes hasError true.
 */
public class ScriptCompileError
{
    public int line;
    public String chunk;
    public String description;

    public ScriptCompileError(int line, String chunk, String description)
    {
        this.line = line;
        this.chunk = chunk;
        this.description = description;
    }
}
