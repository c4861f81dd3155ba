/*
 * A ProjectFile for a Lua script that also carries the package name and order declared in its own
 * comment lines, plus any compile error stored for it. The two constructors that take content add
 * a .lua suffix where it is missing. The package and order are parsed again whenever data is set
 * through them or through setData. Project.getScriptFiles sorts on these two values.
 */
package torrerix.design;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectScriptFile extends ProjectFile
{
    private String packageName;
    private ScriptCompileError scriptCompileError;
    private Logger log = LoggerFactory.getLogger(ProjectScriptFile.class);
    /**
     * Stays 0 when no usable order line exists, which puts the script with the others that have
     * none.
     */
    private int order = 0;

    /**
     * Leaves packageName null and order 0 until data or the setters fill them.
     */
    public ProjectScriptFile()
    {
        
    }

    public ProjectScriptFile(String name, File file) throws IOException
    {
        super(name, file);

        // The check ignores case, so Main.LUA keeps its name while main becomes main.lua.
        if (!name.toLowerCase().endsWith(".lua"))
        {
            setName(name + ".lua");
        }

        updatePackageAndOrder();
    }

    public ProjectScriptFile(String name, byte[] data)
    {
        super(name, data);

        if (!name.toLowerCase().endsWith(".lua"))
        {
            setName(name + ".lua");
        }

        updatePackageAndOrder();
    }

    /**
     * New text re-parses the package and order, replacing any values set with setPackageName or
     * setOrder.
     */
    @Override
    public void setData(byte[] data)
    {
        super.setData(data);

        updatePackageAndOrder();
    }

    // Reads "-- package: name" and "-- order: number" comment lines from the script
    private void updatePackageAndOrder()
    {
        // Reset first so text without a package or order line falls back to an empty package and
        // 0.
        packageName = "";
        order = 0;

        String scriptData = new String(getData());
        LineNumberReader reader = new LineNumberReader(new StringReader(scriptData));

        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Any line that starts with -- after trimming and contains a colon counts, and a
                // later match overrides an earlier one. "-- Package: UI" gives ui and "-- order:
                // 3" gives 3, while "-- order: x" leaves order at its previous value.
                if (line.trim().startsWith("--") && line.indexOf(":") != -1)
                {
                    String temp = line.trim();
                    // The key is the text between -- and the first colon, so "--order:2" also
                    // parses.
                    String type = temp.substring(2, temp.indexOf(":")).trim();
                    String value = temp.substring(temp.indexOf(":") + 1).trim();

                    if (type.equalsIgnoreCase("package"))
                    {
                        packageName = value.trim().toLowerCase();
                    }
                    else if (type.equalsIgnoreCase("order"))
                    {
                        try
                        {
                            order = Integer.parseInt(value.trim());
                        }
                        catch (NumberFormatException ignore)
                        {

                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            // The error is only logged, and the fields keep whatever was parsed before it.
            log.error(e.getMessage(), e);
        }
    }

    public boolean hasError()
    {
        return scriptCompileError != null;
    }

    public ScriptCompileError getScriptCompileError()
    {
        return scriptCompileError;
    }

    public void setScriptCompileError(ScriptCompileError scriptCompileError)
    {
        this.scriptCompileError = scriptCompileError;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    @Override
    public String toString() {
        // ui and main.lua give ui.main.lua; an empty package gives just main.lua.
        return (getPackageName().length() == 0 ? "" : getPackageName() + ".") + getName();
    }
}
