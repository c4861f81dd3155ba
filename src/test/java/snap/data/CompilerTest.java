/*
 * Writes XML structure definitions into a class-wide temporary folder and runs Compiler.main to
 * generate Java or C# sources. Java output is compiled with the system compiler and loaded through
 * a URLClassLoader. The generated classes are then driven by reflection through their
 * constructors, getters and setters, and a generated demo.ser.Serializer round-trips objects
 * through bytes. The shared game definition is generated once before all tests. Because the folder
 * outlives single tests, every test uses its own folder names.
 */
package snap.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Defines enum Color and a Player with a default name, a list field and two constructors. Hero
     * extends Player and passes its name and 0 to the base constructor. Save is a volitile with
     * two struct variants, and a test sets both slot and label on one Save object.
     */
    static final String GAME = "<structures namespace='demo.game' nameId='game'>"
            + "<enum name='Color'><value>RED</value><value>GREEN</value></enum>"
            + "<struct name='Player'><string name='name' default='nobody'/><int32 name='score'/><int32 name='levels' list='list'/>"
            + "<constructor/><constructor><string name='name'/><int32 name='score'/><set name='name'/><set name='score'/></constructor></struct>"
            + "<struct name='Hero' base='Player'><float64 name='power' default='1.5'/>"
            + "<constructor base='name, 0'><string name='name'/></constructor></struct>"
            + "<volitile name='Save'><struct><int32 name='slot'/></struct><struct><int32 name='slot'/><string name='label'/></struct></volitile>"
            + "</structures>";

    /**
     * Returns the folder rather than the file, since Compiler.main is given folders. mkdirs lets
     * the file sit in a subfolder such as "sub/bag.xml".
     */
    static File write(String folder, String file, String xml) throws Exception {
        File f = new File(tmp.getRoot(), folder + "/" + file);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), xml.getBytes());
        return new File(tmp.getRoot(), folder);
    }

    /**
     * Lists every regular file under the folder, at any depth.
     */
    static List<File> sources(File dir) throws Exception {
        return Files.walk(dir.toPath()).map(p -> p.toFile()).filter(f -> f.isFile()).collect(Collectors.toList());
    }

    /** Generates Java from the folder, compiles it and loads it. */
    static ClassLoader generate(File src, String out) throws Exception {
        File dest = new File(tmp.getRoot(), out);
        // The arguments are a language, a source folder, an output folder and a fourth value. Here
        // that value is "demo.ser", the package where Serializer is later loaded from.
        Compiler.main(new String[] { "java", src.getPath(), dest.getPath(), "demo.ser" });
        // -d puts class files in the output folder next to the sources, and that folder is the
        // class loader's root.
        List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-d", dest.getPath()));
        for (File f : sources(dest))
            args.add(f.getPath());
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // javac's error output is the assertion message, so compile errors show when the exit code
        // is not 0.
        assertEquals(err.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, null, err, args.toArray(new String[0])));
        return new URLClassLoader(new URL[] { dest.toURI().toURL() });
    }

    /**
     * Picks the first public method that matches the name and argument count, so those two must
     * identify a single method. A Class target means a static call on that class, not a method of
     * Class itself.
     */
    static Object call(Object target, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : (target instanceof Class ? (Class<?>) target : target.getClass()).getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
                return m.invoke(target instanceof Class ? null : target, args);
        throw new NoSuchMethodException(method);
    }

    static Object roundTrip(ClassLoader cl, Object value) throws Exception {
        Object serializer = call(cl.loadClass("demo.ser.Serializer"), "getInstance");
        // Writes the value to bytes with the serializer from getInstance and reads a new object
        // back from those bytes.
        return call(serializer, "readFromByteArray", call(serializer, "writeToBytesArray", value));
    }

    static ClassLoader cl;

    @BeforeClass
    public static void generateGame() throws Exception {
        cl = generate(write("job", "game.xml", GAME), "jobOut");
    }

    @Test
    public void generatedClassesRoundTrip() throws Exception {
        // This constructor passes the name and 0 up to Player, and setScore then replaces the 0.
        Object hero = cl.loadClass("demo.game.Hero").getConstructor(String.class).newInstance("bob");
        call(hero, "setScore", 7);
        ((List<Integer>) call(hero, "getLevels")).add(3);
        Object save = cl.loadClass("demo.game.Save").getConstructor().newInstance();
        call(save, "setSlot", 2);
        call(save, "setLabel", "two");
        // getEnumConstants follows declaration order, so index 1 is GREEN.
        assertEquals("GREEN", cl.loadClass("demo.game.Color").getEnumConstants()[1].toString());

        Object back = roundTrip(cl, hero);
        // Power was never set, so 1.5 has to come from its default and survive the round trip.
        assertEquals(Arrays.asList("bob", 7, Arrays.asList(3), 1.5), Arrays.asList(call(back, "getName"),
                call(back, "getScore"), call(back, "getLevels"), call(back, "getPower")));
        back = roundTrip(cl, save);
        assertEquals(Arrays.asList(2, "two"), Arrays.asList(call(back, "getSlot"), call(back, "getLabel")));
    }

    @Test
    public void arrayOfGeneratedClassesRoundTrip() throws Exception {
        // Index 0 is left null, so the round trip must keep both null elements and the array's
        // order.
        Object players = Array.newInstance(cl.loadClass("demo.game.Player"), 2);
        Array.set(players, 1, cl.loadClass("demo.game.Player").getConstructor(String.class, int.class).newInstance("ann", 4));
        Object back = roundTrip(cl, players);
        assertEquals(null, Array.get(back, 0));
        assertEquals("ann", call(Array.get(back, 1), "getName"));
    }

    @Test
    public void generatedJavaCompilesForCapitalsMapsListsAndDollars() throws Exception {
        // The quoted set value passes through three levels of escaping. The test literal \\\\ is
        // \\ in the XML, that becomes a Java literal in the generated source, and at run time it
        // is one backslash. The default '$5' checks that a dollar sign is copied literally.
        ClassLoader cl = generate(write("bag", "sub/bag.xml", "<structures namespace='Demo.Shop' nameId='shop'>"
                + "<struct name='Bag'><int32 name='Count'/><map name='stock'><string/><int32/></map>"
                + "<int64 name='ids' list='list'/><string name='price' default='$5'/>"
                + "<constructor><int32 name='count'/><set name='count'/><set name='price' value='\"$7 \\\\ off\"'/></constructor></struct></structures>"), "bagOut");
        // The namespace 'Demo.Shop' is loaded as the package demo.shop, and the field 'Count' is
        // reached through setCount.
        Object bag = cl.loadClass("demo.shop.Bag").getConstructor().newInstance();
        call(bag, "setCount", 3);
        ((Map<String, Integer>) call(bag, "getStock")).put("apple", 9);
        Object back = roundTrip(cl, bag);
        assertEquals(Arrays.asList(3, Map.of("apple", 9), "$5"),
                Arrays.asList(call(back, "getCount"), call(back, "getStock"), call(back, "getPrice")));
        // The int constructor applies the set value, while the no-argument object kept the default
        // "$5".
        assertEquals("$7 \\ off", call(cl.loadClass("demo.shop.Bag").getConstructor(int.class).newInstance(2), "getPrice"));
        // the file in a subfolder is generated once, at its namespace's place
        assertEquals(1, sources(new File(tmp.getRoot(), "bagOut")).stream().filter(f -> f.getName().equals("Bag.java")).count());
    }

    @Test
    public void enumFieldRoundTrips() throws Exception {
        // Lamp nests an enum Kind and has a field color whose type is the top-level Color. An
        // unset enum field comes back null after a round trip.
        ClassLoader cl = generate(write("lamps", "shop.xml", "<structures namespace='demo.shop' nameId='shop'>"
                + "<enum name='Color'><value>RED</value><value>GREEN</value></enum><struct name='Lamp'><string name='label'/>"
                + "<enum name='Kind'><value>DESK</value></enum><enum name='color' type='Color'/></struct></structures>"), "lampsOut");
        Object lamp = cl.loadClass("demo.shop.Lamp").getConstructor().newInstance();
        call(lamp, "setLabel", "desk");
        assertEquals(null, call(roundTrip(cl, lamp), "getColor"));
        Object green = cl.loadClass("demo.shop.Color").getEnumConstants()[1];
        call(lamp, "setColor", green);
        Object back = roundTrip(cl, lamp);
        assertEquals(Arrays.asList("desk", green), Arrays.asList(call(back, "getLabel"), call(back, "getColor")));
    }

    @Test
    public void enumFromAnotherNamespaceIsImported() throws Exception {
        write("tones", "shop.xml", "<structures namespace='demo.shop' nameId='shop'>"
                + "<enum name='Tone'><value>SOFT</value><value>LOUD</value></enum></structures>");
        // Both files share one folder but not a namespace. Person's field refers to Tone from
        // demo.shop and defaults to LOUD, so the Java and the C# output both have to bring in the
        // other namespace.
        File src = write("tones", "people.xml", "<structures namespace='demo.people' nameId='people'>"
                + "<struct name='Person'><enum name='tone' type='Tone' default='LOUD'/></struct></structures>");
        ClassLoader cl = generate(src, "tonesOut");
        assertEquals("LOUD", call(cl.loadClass("demo.people.Person").getConstructor().newInstance(), "getTone").toString());
        File out = new File(tmp.getRoot(), "tonesCs");
        Compiler.main(new String[] { "c#", src.getPath(), out.getPath(), "s" });
        // The C# file's path follows its namespace, demo/people.
        String cs = new String(Files.readAllBytes(new File(out, "demo/people/Person.cs").toPath()));
        assertTrue(cs, cs.contains("using demo.shop;"));
    }

    @Test
    public void eachArgumentGroupStartsAfresh() throws Exception {
        File a = write("groupA", "a.xml", "<structures namespace='g.a' nameId='a'><struct name='A'/></structures>");
        File b = write("groupB", "b.xml", "<structures namespace='g.b' nameId='b'><struct name='B'/></structures>");
        File outA = new File(tmp.getRoot(), "outA"), outB = new File(tmp.getRoot(), "outB"), outA2 = new File(tmp.getRoot(), "outA2");
        // Three groups of four arguments in one call. B's output must not contain A's class, and A
        // generated again still gets its own output, so nothing from one group carries into the
        // next.
        Compiler.main(new String[] { "java", a.getPath(), outA.getPath(), "s", "java", b.getPath(), outB.getPath(), "s",
                "java", a.getPath(), outA2.getPath(), "s" });
        assertTrue(new File(outB, "g/b/B.java").exists());
        assertFalse(new File(outB, "g/a/A.java").exists());
        assertTrue(new File(outA2, "g/a/A.java").exists());
    }

    @Test
    public void csharpMapOfInt32AndDollarDefault() throws Exception {
        File src = write("cs", "bag.xml", "<structures namespace='shop' nameId='shop'><struct name='Bag'>"
                + "<map name='stock'><string/><int32/></map><string name='price' default='$5'/>"
                + "<int32 name='grid' list='array2' default='2,5'/><int32 name='cube' list='array3' default='2,3,4'/>"
                + "<constructor><set name='price' value='\"$7 \\\\ off\"'/></constructor></struct></structures>");
        File out = new File(tmp.getRoot(), "csOut");
        Compiler.main(new String[] { "c#", src.getPath(), out.getPath(), "s" });
        String cs = new String(Files.readAllBytes(new File(out, "shop/Bag.cs").toPath()));
        assertTrue(cs, cs.contains("Dictionary<string,int> stock=new Dictionary<string,int>();"));
        assertTrue(cs, cs.contains("string price=\"$5\";"));
        // The set value is copied verbatim into C#, so the source holds this.price="$7 \\ off".
        assertTrue(cs, cs.contains("this.price=\"$7 \\\\ off\";"));
        // C# sizes only the outer array in a new, so the inner ones are made one by one
        assertTrue(cs, cs.contains("int[][] grid=Enumerable.Range(0,2).Select(i=>new int[5]).ToArray();"));
        // Three sizes (2,3,4) nest two Selects, and only the innermost array is sized with new
        // int[4].
        assertTrue(cs, cs.contains("int[][][] cube=Enumerable.Range(0,2).Select(i=>Enumerable.Range(0,3).Select(j=>new int[4]).ToArray()).ToArray();"));
        assertTrue(cs, cs.contains("using System.Linq;"));
    }
}
