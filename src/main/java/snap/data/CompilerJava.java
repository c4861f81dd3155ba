/*
 * Generates Java source files from parsed structure definitions: a class or enum for each
 * definition and, separately, a serializer for each structure plus one central Serializer
 * registry. Callers first register definition sets with addStructures, which records each type's
 * namespace so later generation can emit imports. compile and buildSerializers then walk the
 * registered sets in registration order. Every output file is produced by filling ${...}
 * placeholders in one of four text templates loaded from the classpath at construction. getType,
 * getReadType, getWriteType and getDefault turn a field definition into a Java type, a read
 * expression, a write pattern and an initializer respectively.
 */
package snap.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class CompilerJava extends Compiler {
    /**
     * Maps a type's simple name to its lower-cased namespace; getType and createStructure consult
     * it to emit "import ns.*;" lines for referenced types.
     */
    private java.util.Map<String, String> structureImports = new HashMap<>();
    /**
     * Keyed by lower-cased namespace plus "." plus simple name, and used only to reject a type
     * defined twice across the registered sets.
     */
    private java.util.Map<String, Data> structures = new HashMap<>();
    /**
     * Every registered definition set, in the order addStructures received them; compile and
     * buildSerializers iterate this list.
     */
    private List<Structures> inputs = new ArrayList<>();
    /**
     * Chooses protected (true) or public (false) for generated instance fields; static fields are
     * emitted public either way.
     */
    private boolean useProtected = true;

    /**
     * Raw template texts read whole at construction; their ${name}, ${package}, ${members} and
     * similar placeholders are replaced by the create and build methods.
     */
    private String enumTemplete;
    private String classTemplete;
    private String serailizerTemplete;
    private String serailizerClassTemplete;

    /**
     * Each of the four template resources must be on the context class loader's classpath, because
     * its stream is handed straight to a Scanner.
     */
    public CompilerJava(boolean useProtected) throws java.io.IOException {
        this.useProtected = useProtected;

        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("snap/data/javatemplets/Enum.java.template");
        // The \A delimiter matches only at the start of input, so next() returns the entire
        // resource as one token.
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        enumTemplete = s.next();
        s.close();
        inputStream.close();

        inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("snap/data/javatemplets/Class.java.template");
        s = new Scanner(inputStream).useDelimiter("\\A");
        classTemplete = s.next();
        s.close();

        inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("snap/data/javatemplets/Serializer.java.template");
        s = new Scanner(inputStream).useDelimiter("\\A");
        serailizerTemplete = s.next();
        s.close();

        inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("snap/data/javatemplets/ClassSerializer.java.template");
        s = new Scanner(inputStream).useDelimiter("\\A");
        serailizerClassTemplete = s.next();
        s.close();
    }

    /**
     * Must run for every set before compile or buildSerializers, since both read inputs and rely
     * on structureImports being complete.
     */
    @Override
    public void addStructures(java.util.Map<String, Short> classIds, Structures structures) throws Exception {
        inputs.add(structures);
        for (Data data : structures.getStructures()) {
            // Example: namespace "Game.Core" with type "Player" gives the key "game.core.Player";
            // only the namespace part is lower-cased.
            String name = structures.getNameSpace().toLowerCase() + "." + data.getName();
            
            // The same qualified name in two registered sets aborts registration; entries already
            // put for earlier types in this set remain.
            if (this.structures.containsKey(name))
                throw new Exception("Class " + name + " defined twice in file set.");
            this.structures.put(name, data);
            // Keyed by simple name only, so a same-named type in a different namespace replaces
            // the earlier import entry.
            structureImports.put(data.getName(), structures.getNameSpace().toLowerCase());
        }
    }

    /**
     * Emits one source file per definition, dispatched by kind in createClass.
     */
    @Override
    public void compile(java.util.Map<String, Short> classIds, File output) throws Exception {
        for (Structures input : inputs) {
            for (Data data : input.getStructures()) {
                createClass(output, input.getNameSpace(), data);
            }
        }
    }

    /**
     * Writes a Serializer class per non-enum definition and a Serializer.java registry whose
     * ${addKnownClasses} block maps each class to its id and serializer; ids newly assigned here
     * are put into classIds, so the caller sees them.
     */
    @Override
    public void buildSerializers(java.util.Map<String, Short> classIds, String packageName, File output) throws Exception {
        StringBuffer classAdd = new StringBuffer();
        // -1 marks that the existing ids have not yet been scanned for their maximum.
        Short lastIndex = -1;

        for (Structures input : inputs) {
            for (Data data : input.getStructures()) {
                if (data instanceof Enum)
                    continue;
                String className = input.getNameSpace().toLowerCase() + '.' + data.getName();
                Short id = classIds.get(className);
                if (id == null) {
                    // The first class lacking an id triggers one scan that starts at 128 and takes
                    // the largest existing value, so values {130, 135} give 136 and then 137, and
                    // an empty map gives 129. Later misses only increment.
                    if (lastIndex == -1) {
                        lastIndex = (short) 128;
                        for (Short check : classIds.values()) {
                            if (check > lastIndex)
                                lastIndex = check;
                        }
                    }
                    lastIndex++;
                    id = lastIndex;
                    classIds.put(className, id);
                }
                // Enums are skipped above, so only Structure and StructureVolatile definitions
                // reach this call.
                createSerializer(packageName, input.getNameSpace().toLowerCase(), output, data);
                // With id 136, namespace "Game", type "Player" and packageName "net.ser" these
                // lines produce knownClasses.put((short)136,game.Player.class), the reverse id map
                // entry, and knownSerializers.put((short)136,new net.ser.PlayerSerializer()).
                classAdd.append(String.format("\t\tknownClasses.put((short)%s,%s.class);\n", id, className));
                classAdd.append(String.format("\t\tknownClassesIds.put(%s.class,(short)%s);\n", className, id));
                classAdd.append(String.format("\t\tknownSerializers.put((short)%s,new %s.%sSerializer());\n", id, packageName,
                        data.getName()));
            }
        }
        String source = serailizerTemplete;
        source = source.replace("${package}", packageName);
        source = source.replace("${addKnownClasses}", classAdd.toString());
        // Dots in packageName become directories under output, so "net.ser" writes
        // output/net/ser/Serializer.java.
        File file = new File(output.getAbsolutePath() + "/" + packageName.replaceAll("\\Q.\\E", "/") + "/Serializer.java");
        file.getParentFile().mkdirs();

        OutputStream os = new FileOutputStream(file);
        os.write(source.getBytes());
        os.close();
    }

    /**
     * A plain Structure becomes a one-version list, while a StructureVolatile passes its full
     * version list, so both share createStructureSerializer.
     */
    private void createSerializer(String packageName, String nameSpace, File output, Data data) throws IOException {
        if (data instanceof Enum)
            return;
        if (data instanceof Structure) {
            List<Structure> list = new ArrayList<Structure>();
            Structure structure = (Structure) data;
            list.add(structure);
            createStructureSerializer(packageName, nameSpace, data.getName(), structure.getBase(), output, list);
        } else if (data instanceof StructureVolatile) {
            StructureVolatile structureVolatile = (StructureVolatile) data;
            createStructureSerializer(packageName, nameSpace, data.getName(), structureVolatile.getBase(), output, structureVolatile.getStructures());
        }
    }

    /**
     * Nested enum definitions (enums without a type), lists of enums and static fields are not part
     * of the serialized state.
     */
    private static boolean isSerialized(Data data) {
        return !(data instanceof Enum && (((Enum) data).getType() == null || data.getList() != null) || data.isStaticField());
    }

    /**
     * Builds a serializer that writes only the newest version's fields but can read any listed
     * version through a switch of readVersionN methods. The list must be non-empty, because the
     * newest entry is fetched at index size-1.
     */
    private void createStructureSerializer(String packageName, String nameSpace, String className, String baseName, File output, List<Structure> list)
            throws IOException {
        // The newest version number is the last index: a volatile structure with three versions
        // writes version 2 and reads 0, 1 or 2.
        short version = (short) (list.size() - 1);
        StringBuffer cases = new StringBuffer();
        StringBuffer methods = new StringBuffer();
        StringBuffer writeout = new StringBuffer();
        // Only the newest version's fields are written, so older versions exist solely for reading
        // older data.
        if (list.get(version).getData() != null) {
            for (Data field : list.get(version).getData()) {
                if (!isSerialized(field))
                    continue;
                writeout.append("\t\t");
                // getWriteType returns a format with one %s; field "Score" of DataInt32 yields
                // nio.writeInt32(instance.score), with the first letter lower-cased to match the
                // generated field name.
                writeout.append(String.format(getWriteType(field), "instance." + field.getName().substring(0, 1).toLowerCase() + field.getName().substring(1)));
                writeout.append(";\n");
            }
        }
        // For each version v this emits "case v:readVersionv(...)" and a matching method that
        // assigns every serialized field of that version from the stream in declaration order.
        for (int v = 0; v < list.size(); v++) {
            Structure structure = list.get(v);
            cases.append("\t\tcase ");
            cases.append("" + v);
            cases.append(":readVersion");
            cases.append("" + v);
            cases.append("(value, serializer, nio);break;\n");
            methods.append("\n\tprivate void readVersion");
            methods.append("" + v);
            methods.append("(");
            methods.append(className);
            methods.append(" value,Serializer serializer,Serializer.NIOHelperRead nio) throws IOException {\n");
            if (structure.getData() != null) {
                for (Data data : structure.getData()) {
                    if (!isSerialized(data))
                        continue;
                    methods.append("\t\tvalue.");
                    methods.append(data.getName().substring(0, 1).toLowerCase() + data.getName().substring(1));
                    methods.append("=");
                    methods.append(String.format(getReadType(data)));
                    methods.append(";\n");
                }
            }
            methods.append("\t}");
        }
        String source = serailizerClassTemplete;
        source = source.replace("${class}", className);
        source = source.replace("${classPackage}", nameSpace);
        source = source.replace("${version}", "" + version);
        source = source.replace("${package}", packageName);
        source = source.replace("${writeMembers}", writeout.toString());
        source = source.replace("${readCases}", cases.toString());
        // A base name "Entity" yields new EntitySerializer(), presumably so base-class members are
        // handled by that serializer; without a base the template receives null.
        source = source.replace("${baseSerializer}", (baseName != null ? String.format("new %sSerializer()", baseName) : "null"));
        source = source.replace("${readMethods}", methods.toString());
        // Serializers go into the packageName directory, not the namespace of the class they
        // serialize; the class is referenced through the ${classPackage} placeholder.
        File file = new File(output.getAbsolutePath() + "/" + packageName.replaceAll("\\Q.\\E", "/") + "/" + className + "Serializer.java");
        file.getParentFile().mkdirs();

        OutputStream os = new FileOutputStream(file);
        os.write(source.getBytes());
        os.close();
    }

    /**
     * Definitions of any other kind produce no file.
     */
    private void createClass(File output, String nameSpace, Data data) throws IOException {
        if (data instanceof Enum) {
            createEnum(output, nameSpace, (Enum) data);
        } else if (data instanceof Structure) {
            createStructure(output, nameSpace, (Structure) data);
        } else if (data instanceof StructureVolatile) {
            createStructureVolatile(output, nameSpace, (StructureVolatile) data);
        }
    }
    
    /**
     * Values are joined with ",\n" and each is indented by a tab, so ["RED","GREEN"] becomes
     * "\tRED,\n\tGREEN"; the file lands under the lower-cased namespace path.
     */
    private void createEnum(File output, String nameSpace, Enum data) throws IOException {
        StringBuffer list = new StringBuffer();
        for (String value : data.getValues()) {
            if (list.length() != 0)
                list.append(",\n");
            list.append("\t" + value);
        }
        String source = enumTemplete;
        // The \Q...\E quoting makes the placeholder characters match literally instead of as a
        // regular expression.
        source = source.replaceAll("\\Q${name}\\E", data.getName());
        source = source.replaceAll("\\Q${package}\\E", nameSpace.toLowerCase());
        source = source.replaceAll("\\Q${list}\\E", list.toString());

        File file = new File(output.getAbsolutePath() + "/" + nameSpace.toLowerCase().replaceAll("\\Q.\\E", "/") + "/" + data.getName() + ".java");
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        os.write(source.getBytes());
        os.close();
    }
    
    /**
     * Only the newest version's fields and constructors shape the generated class; with no version
     * list it gets neither.
     */
    private void createStructureVolatile(File output, String nameSpace, StructureVolatile data) throws IOException {
        List<Structure> structures = data.getStructures();
        Structure structure = null;
        if (structures != null) {
            structure = data.getStructures().get(data.getStructures().size() - 1);
        }
        createStructure(output, nameSpace, data.getName(), data.getBase(), structure != null ? structure.getData() : null, structure != null ? structure.getConstructors() : null);
    }
    
    private void createStructure(File output, String nameSpace, Structure data) throws IOException {
        createStructure(output, nameSpace, data.getName(), data.getBase(), data.getData(), data.getConstructors());
    }

    /**
     * Assembles four text blocks (constructors, instance fields, static members, getters and
     * setters) plus nested enums and an import set, then fills the class template and writes
     * Name.java under the lower-cased namespace directory.
     */
    private void createStructure(File output, String nameSpace, String name, String base, List<Data> fields, List<snap.data.Constructor> constructors)
            throws IOException {
        // A missing or blank base makes the class extend Object explicitly.
        if (base == null || base.trim().length() == 0)
            base = "Object";

        StringBuffer list = new StringBuffer();
        StringBuffer init = new StringBuffer();
        StringBuffer getset = new StringBuffer();
        StringBuffer members = new StringBuffer();
        Set<String> imports = new HashSet<>();
        Set<Enum> enums = new HashSet<>();

        // Imports are collected in a HashSet, so duplicates from several fields collapse and their
        // output order is not fixed.
        imports.add("import java.io.*;");
        if (structureImports.containsKey(base))
            imports.add("import " + structureImports.get(base) + ".*;");

        // With no constructor definitions only a no-argument constructor calling super() is
        // emitted.
        if (constructors != null) {
            boolean hasDefaultConstructor = false;
            for (snap.data.Constructor c : constructors) {
                init.append("\n\tpublic ");
                init.append(name);
                init.append("(");
                boolean thisDefaultConstructor = false;
                // The flag first suppresses the comma before the first parameter, then flips to
                // false; it ends true only when the input list is empty, which like a null list
                // counts as a no-argument constructor.
                if (c.getInputs() != null) {
                    thisDefaultConstructor = true;
                    for (Data input : c.getInputs()) {
                        String type = getType(input, imports, true);
                        if (!thisDefaultConstructor)
                            init.append(",");
                        else
                            thisDefaultConstructor = false;
                        init.append(type);
                        init.append(" ");
                        init.append(input.getName());
                    }
                } else {
                    thisDefaultConstructor = true;
                }
                if (thisDefaultConstructor) {
                    hasDefaultConstructor = true;
                }
                init.append("){\n");
                // The base text is inserted verbatim as the argument list of super(...).
                if (c.getBase() != null) {
                    init.append("\t\tsuper(");
                    init.append(c.getBase());
                    init.append(");\n");
                }
                if (c.getSets() != null) {
                    for (snap.data.SetMember set : c.getSets()) {
                        init.append("\t\tthis.");
                        init.append(set.getName());
                        init.append("=");
                        // A SetMember without a value assigns the same-named parameter, e.g.
                        // this.x=x; otherwise its value text is copied as the right-hand side.
                        if (set.getValue() != null) {
                            init.append(set.getValue());
                        } else {
                            init.append(set.getName());
                        }
                        init.append(";\n");
                    }
                }

                init.append("\t}\n");
            }
            // When every defined constructor takes parameters, a public no-argument one is added,
            // so a constructor (int x) alone results in two constructors.
            if (!hasDefaultConstructor) {
                init.append("\n\tpublic ");
                init.append(name);
                init.append("(){\n\t\tsuper();\n\t}\n");
            }
        } else {
            init.append("\n\tpublic ");
            init.append(name);
            init.append("(){\n\t\tsuper();\n\t}\n");
        }

        if (fields != null)
            for (Data field : fields) {
                String type = getType(field, imports, true);
                // getType returns null only for an enum without a type name; such enums are
                // gathered and emitted as nested enum declarations instead of fields.
                if (type == null && field instanceof Enum)
                    enums.add((Enum) field);
                if (type != null) {
                    String shortName;
                    StringBuffer appendTo;
                    // Static fields keep their declared name unchanged and get neither getter nor
                    // setter.
                    if (field.isStaticField()) {
                        shortName = field.getName();
                        appendTo = members;
                        appendTo.append("\tpublic static ");
                    } else {
                        // Field "HitPoints" becomes the field hitPoints with accessors
                        // getHitPoints and setHitPoints.
                        shortName = field.getName().substring(0, 1).toLowerCase() + field.getName().substring(1);
                        appendTo = list;
                        if (useProtected)
                            appendTo.append("\tprotected ");
                        else
                            appendTo.append("\tpublic ");
                    }
                    String propertyName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                    appendTo.append(type);
                    appendTo.append(" ");
                    appendTo.append(shortName);

                    // A null default leaves the field without an initializer; array kinds without
                    // a default get an explicit "=null".
                    String def = getDefault(field, imports);
                    if (def != null) {
                        appendTo.append("=");
                        appendTo.append(def);
                    }

                    appendTo.append(";\n");
                    if (!field.isStaticField()) {
                        getset.append("\tpublic ");
                        getset.append(type);
                        getset.append(" get");
                        getset.append(propertyName);
                        getset.append("(){\n\t\treturn ");
                        getset.append(shortName);
                        getset.append(";\n\t}\n\n\tpublic void set");
                        getset.append(propertyName);
                        getset.append("(");
                        getset.append(type);
                        getset.append(" ");
                        getset.append(shortName);
                        getset.append("){\n\t\tthis.");
                        getset.append(shortName);
                        getset.append("=");
                        getset.append(shortName);
                        getset.append(";\n\t}\n\n");
                    }
                }
            }

        // Each nested enum lists its values separated by ",\n" with no comma after the last one.
        StringBuffer enumString = new StringBuffer();
        for (Enum e : enums) {
            enumString.append("\tpublic enum ");
            enumString.append(e.getName());
            enumString.append(" {\n");
            for (int i = 0; i < e.getValues().size(); i++) {
                String entry = e.getValues().get(i);
                enumString.append("\t\t");
                enumString.append(entry);
                if (i < e.getValues().size() - 1)
                    enumString.append(",\n");
                else
                    enumString.append("\n");
            }

            enumString.append("\t};\n\n");
        }

        StringBuffer importString = new StringBuffer();
        // Drops the import whose text matches the namespace as passed in, since types in the
        // class's own package need no import.
        imports.remove("import " + nameSpace + ".*;");
        for (String importValue : imports) {
            // A leading newline is added only once, before the first import, to separate the block
            // from the package line.
            if (importString.length() == 0)
                importString.append("\n");
            importString.append(importValue);
            importString.append("\n");
        }

        String source = classTemplete;
        source = source.replaceAll("\\Q${package}\\E", nameSpace.toLowerCase());
        source = source.replaceAll("\\Q${name}\\E", name);
        source = source.replaceAll("\\Q${base}\\E", base);
        source = source.replaceAll("\\Q${imports}\\E", importString.toString());
        // Member order in the output is static fields, then nested enums, then instance fields.
        source = source.replace("${members}", members.toString() + enumString.toString() + list.toString());
        source = source.replace("${constructors}", init.toString());
        source = source.replaceAll("\\Q${methods}\\E", getset.toString());

        // Namespace "Game.Core" with name "Player" writes output/game/core/Player.java, creating
        // directories as needed.
        File file = new File(output.getAbsolutePath() + "/" + nameSpace.toLowerCase().replaceAll("\\Q.\\E", "/") + "/" + name + ".java");
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        os.write(source.getBytes());
        os.close();
    }

    /**
     * Used for Map type arguments, which must be reference types.
     */
    private String getTypeObject(Data data, Set<String> imports) throws IOException {
        return getTypeObject(getType(data, imports, true));
    }

    /**
     * "int" becomes "Integer"; otherwise only the first letter is upper-cased, so "long" becomes "Long".
     */
    private String getTypeObject(String type) {
        return "int".equals(type) ? "Integer" : type.substring(0, 1).toUpperCase() + type.substring(1);
    }

    /**
     * Maps a field definition to a Java type name and adds any imports that type requires; numeric
     * and boolean kinds become primitives or their wrappers according to isPrimitive.
     * markerArrayOK false yields the element type only, which getDefault needs for "new int[n]".
     */
    private String getType(Data data, Set<String> imports, boolean markerArrayOK) throws IOException {
        String type = null;
        if (data instanceof DataInt8) {
            if (data.isPrimitive())
                type = "byte";
            else
                type = "Byte";
        } else if (data instanceof DataInt16) {
            if (data.isPrimitive())
                type = "short";
            else
                type = "Short";
        } else if (data instanceof DataInt32) {
            if (data.isPrimitive())
                type = "int";
            else
                type = "Integer";
        } else if (data instanceof DataInt64) {
            if (data.isPrimitive())
                type = "long";
            else
                type = "Long";
        } else if (data instanceof DataFloat32) {
            if (data.isPrimitive())
                type = "float";
            else
                type = "Float";
        } else if (data instanceof DataFloat64) {
            if (data.isPrimitive())
                type = "double";
            else
                type = "Double";
        } else if (data instanceof DataBoolean) {
            if (data.isPrimitive())
                type = "boolean";
            else
                type = "Boolean";
        } else if (data instanceof DataString) {
            type = "String";
        } else if (data instanceof DataDate) {
            // Date, DateTime and Time all map to java.util.Date.
            type = "Date";
            imports.add("import java.util.Date;");
        } else if (data instanceof DataDateTime) {
            type = "Date";
            imports.add("import java.util.Date;");
        } else if (data instanceof DataTime) {
            type = "Date";
            imports.add("import java.util.Date;");
        } else if (data instanceof Enum) {
            Enum e = (Enum) data;
            // The enum's type name can be null for a nested enum, which createStructure then
            // treats as a declaration rather than a field.
            type = e.getType();
            // An enum declared at top level is imported from its namespace; a nested one is not registered.
            if (structureImports.containsKey(type))
                imports.add("import " + structureImports.get(type) + ".*;");
        } else if (data instanceof Map) {
            imports.add("import java.util.Map;");
            imports.add("import java.util.HashMap;");
            Map map = (Map) data;
            // Map keys and values go through getTypeObject so a primitive int key becomes Integer,
            // as generic arguments require.
            type = "Map<" + getTypeObject(map.getKey(), imports) + "," + getTypeObject(map.getType(), imports) + ">";
        } else if (data instanceof Structure) {
            // The referenced structure's namespace is taken from structureImports, so that
            // structure's set must have been registered through addStructures.
            imports.add("import " + structureImports.get(((Structure) data).getType()) + ".*;");
            type = ((Structure) data).getType();
        } else
            throw new IOException("Unimplemented field type '" + data.getClass().getName() + "'");

        // A primitive int field marked "array2" becomes int[][]; marked "list" it becomes
        // List<Integer> via the boxed name.
        if (markerArrayOK) {
            if ("array".equalsIgnoreCase(data.getList())) {
                type = type + "[]";
            } else if ("array2".equalsIgnoreCase(data.getList())) {
                type = type + "[][]";
            } else if ("array3".equalsIgnoreCase(data.getList())) {
                type = type + "[][][]";
            } else if ("list".equalsIgnoreCase(data.getList())) {
                // getTypeObject boxes the element name, so "list" of int yields List<Integer> and
                // of String stays List<String>.
                type = "List<" + getTypeObject(type) + ">";
                imports.add("import java.util.List;");
                imports.add("import java.util.ArrayList;");
            }

        }
        return type;

    }

    /**
     * Returns a complete Java read expression for one field, used as the right-hand side in
     * readVersionN methods.
     */
    private String getReadType(Data data) throws IOException {
        String type = data.getList();
        // Any array or list marker routes the field through the generic serializer.readFromNio
        // path instead of a typed nio reader.
        if (type != null) {
            return "serializer.readFromNio(nio)";
        } else {

            if (data instanceof DataInt8) {
                if (data.isPrimitive())
                    type = "nio.readInt8()";
                else
                    type = "nio.readInt8Object()";
            } else if (data instanceof DataInt16) {
                if (data.isPrimitive())
                    type = "nio.readInt16()";
                else
                    type = "nio.readInt16Object()";
            } else if (data instanceof DataInt32) {
                if (data.isPrimitive())
                    type = "nio.readInt32()";
                else
                    type = "nio.readInt32Object()";
            } else if (data instanceof DataInt64) {
                if (data.isPrimitive())
                    type = "nio.readInt64()";
                else
                    type = "nio.readInt64Object()";
            } else if (data instanceof DataFloat32) {
                if (data.isPrimitive())
                    type = "nio.readFloat32()";
                else
                    type = "nio.readFloat32Object()";
            } else if (data instanceof DataFloat64) {
                if (data.isPrimitive())
                    type = "nio.readFloat64()";
                else
                    type = "nio.readFloat64Object()";
            } else if (data instanceof DataBoolean) {
                if (data.isPrimitive())
                    type = "nio.readBool()";
                else
                    type = "nio.readBoolObject()";
            } else if (data instanceof DataString) {
                type = "nio.readString()";
            } else if (data instanceof DataDate || data instanceof DataDateTime || data instanceof DataTime) {
                type = "nio.readDate()";
            } else if (data instanceof Enum) {
                type = "nio.readEnum()";
            } else if (data instanceof Map) {
                type = "serializer.readFromNio(nio)";
            } else if (data instanceof Structure) {
                type = "serializer.readFromNio(nio)";
            } else
                throw new IOException("Unimplemented field type '" + data.getClass().getName() + "'");
            return type;
        }
    }

    /**
     * Returns a format string with one %s for the field expression; unlike reads, primitive and
     * wrapper fields share the same writer call.
     */
    private String getWriteType(Data data) throws IOException {
        String type = data.getList();
        if (type != null) {
            return "serializer.writeToNio(nio,%s)";
        } else {
            if (data instanceof DataInt8) {
                type = "nio.writeInt8(%s)";
            } else if (data instanceof DataInt16) {
                type = "nio.writeInt16(%s)";
            } else if (data instanceof DataInt32) {
                type = "nio.writeInt32(%s)";
            } else if (data instanceof DataInt64) {
                type = "nio.writeInt64(%s)";
            } else if (data instanceof DataFloat32) {
                type = "nio.writeFloat32(%s)";
            } else if (data instanceof DataFloat64) {
                type = "nio.writeFloat64(%s)";
            } else if (data instanceof DataBoolean) {
                type = "nio.writeBool(%s)";
            } else if (data instanceof DataString) {
                type = "nio.writeString(%s)";
            } else if (data instanceof DataDate || data instanceof DataDateTime || data instanceof DataTime) {
                type = "nio.writeDate(%s)";
            } else if (data instanceof Enum) {
                type = "nio.writeEnum(%s)";
            } else if (data instanceof Map) {
                type = "serializer.writeToNio(nio,%s)";
            } else if (data instanceof Structure) {
                type = "serializer.writeToNio(nio,%s)";
            } else
                throw new IOException("Unimplemented field type '" + data.getClass().getName() + "'");
            return type;
        }
    }

    /**
     * Returns the initializer expression for a field, or null for no initializer. For array kinds
     * the default value holds the dimension sizes rather than contents.
     */
    private String getDefault(Data input, Set<String> imports) throws IOException {
        String type = "";
        if ("array".equalsIgnoreCase(input.getList())) {
            if (input.getDefaultValue() != null) {
                // Default "10" on an int array gives new int[10]; getType with false supplies the
                // element type without brackets.
                type = "new " + getType(input, imports, false) + "[" + input.getDefaultValue() + "]";
                return type;
            } else {
                return "null";
            }
        } else if ("array2".equalsIgnoreCase(input.getList())) {
            if (input.getDefaultValue() != null) {
                // The default is a comma-separated list of sizes, e.g. "3,4" on array2 gives new
                // int[3][4].
                String parts[] = input.getDefaultValue().split(",");
                type = "new " + getType(input, imports, false) + "[" + parts[0] + "][" + parts[1] + "]";
                return type;
            } else {
                return "null";
            }
        } else if ("array3".equalsIgnoreCase(input.getList())) {
            if (input.getDefaultValue() != null) {
                String parts[] = input.getDefaultValue().split(",");
                type = "new " + getType(input, imports, false) + "[" + parts[0] + "][" + parts[1] + "][" + parts[2] + "]";
                return type;
            } else {
                return "null";
            }
        } else if ("list".equalsIgnoreCase(input.getList())) {
            // List fields are always initialized to an empty ArrayList of the boxed element type,
            // ignoring any default value.
            type = "new ArrayList<" + getTypeObject(getType(input, imports, false)) + ">()";
            return type;
        } else {

            // The default text is wrapped as addClass + value + suffix: Int64 "5" gives 5l,
            // Float32 "1.5" gives 1.5f, String "hi" gives "hi" in quotes because both addClass and
            // the initial suffix are quote marks.
            String suffix = "\"";
            String addClass = "";
            if (input instanceof DataInt64) {
                suffix = "l";
            } else if (input instanceof DataFloat32) {
                suffix = "f";
            } else if (input instanceof DataFloat64) {
                suffix = "d";
            } else if (input instanceof DataString) {
                addClass = "\"";
            } else if (input instanceof Map) {
                Map map = (Map) input;
                type = "new HashMap<" + getTypeObject(map.getKey(), imports) + "," + getTypeObject(map.getType(), imports) + ">()";
                return type;
            } else if (input instanceof Enum) {
                // Enum default "RED" on type Color gives Color.RED.
                addClass = ((Enum) input).getType() + ".";
                suffix = "";
            } else {
                suffix = "";
            }

            // Types without a special case (ints, booleans, dates, structures) use the default
            // text verbatim.
            if (input.getDefaultValue() != null)
                type = addClass + input.getDefaultValue() + suffix;
            else
                type = null;
            return type;
        }
    }
}
