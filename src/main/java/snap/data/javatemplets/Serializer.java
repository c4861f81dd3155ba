/*
 * Encodes Java values into a compact little-endian binary stream over NIO channels and decodes
 * them back. Each top-level value is written by writeToNio as a 16-bit type id followed by a
 * payload produced by NIOHelperWrite, and readFromNio reads the id and dispatches to the matching
 * NIOHelperRead method. Containers nest by writing each element as a presence flag plus another
 * typed value. The Serializer singleton holds the id tables both helpers share, and each helper
 * owns a 1024-byte buffer, so a reader must consume values in exactly the order they were written.
 */
package snap.data.javatemplets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serializes java objects to other data stores such like bytes array or NioByteChannels
 */
public class Serializer {

    /**
     * Implementation of the singleton pattern
     */
    final static Serializer instance = new Serializer();

    /**
     * Registered custom classes by wire id. readFromNio routes only ids greater than Type.Object's
     * store (128) to knownSerializers, and readArray looks up array component classes here for ids
     * of 128 and above.
     */
    private Map<Short, Class<?> > knownClasses = new HashMap<>();
    /**
     * Reverse lookup from class to wire id, filled by the constructor from Type base classes and
     * from knownClasses; writeToNio and writeArray use it to decide whether a class can be written
     * and which id to emit.
     */
    private Map<Class<?>, Short > knownClassesIds = new HashMap<>();
    /**
     * Per-id encoders for custom classes; writeToNio and readFromNio look up the same id here, so
     * a class's entry in knownClasses and its serializer must share that id.
     */
    private Map<Short, ClassSerializer<? extends Object>> knownSerializers = new HashMap<>();
    /**
     * Wire id to Type for every enum constant; the array code uses it to pick the element encoding
     * from a component id.
     */
    private Map<Short, Type> types = new HashMap<>();

    /**
     * Get the only instance of this class (this is singleton)
     */
    public static Serializer getInstance(){
        return instance;
    }

    /**
     * Fills the lookup tables once for the singleton; writeToNio and writeArray depend on
     * knownClassesIds holding built-in component classes such as int.class or String.class.
     */
    private Serializer(){

        for (Type t: Type.values()){
            types.put(t.getStore(), t);
            // Null and Object carry no base class, so they get an id-to-Type entry but no
            // class-to-id entry.
            if (t.getBaseClass() != null) {
                knownClassesIds.put(t.getBaseClass(), t.getStore());
            }
        }
        // The code generator registers its classes here
        for (Short id: knownClasses.keySet()){
            // Mirrors each registered class into the reverse map so writeToNio can find its id
            // from value.getClass(); lookups use the exact class, so a subclass of a registered
            // class is not matched.
            knownClassesIds.put(knownClasses.get(id), id);
        }

    }


    /**
     * Writes an object to a byte array
     * @param value the object to write
     * @return the serialized bytes
     * @throws IOException
     */
    public byte[] writeToBytesArray(Object value) throws IOException {
        // Bytes are collected in memory. writeToNio flushes its buffer before returning, so by the
        // time toByteArray runs every byte has reached the stream; closing a ByteArrayOutputStream
        // does not affect its content.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        WritableByteChannel channel = Channels.newChannel(baos);
        writeToChannel(channel, value);
        channel.close();
        baos.close();
        return baos.toByteArray();
    }

    /**
     * Writes object to a nio compatible channel
     * @param channel the channel to write
     * @param object to write
     * @throws IOException
     */
    public void writeToChannel(WritableByteChannel channel, Object object) throws IOException {
        // A fresh writer with its own 1024-byte buffer is made for each top-level value; nothing
        // stays buffered between calls because writeToNio flushes at its end.
        NIOHelperWrite writer = new NIOHelperWrite(channel);
        writeToNio(writer, object);
    }

    /**
     * Reads an object from byte array
     * @param b the byte array
     * @return returns the deserialized object
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public <T> T readFromByteArray(byte[] b) throws IOException {
        // The reader pulls a first chunk of up to 1024 bytes in its constructor and more on
        // demand; one top-level value is decoded from the start of the array, and any bytes after
        // it are ignored.
        InputStream bais = new ByteArrayInputStream(b);
        ReadableByteChannel channel = Channels.newChannel(bais);
        // The cast to T is unchecked, so a mismatch between T and the decoded value surfaces as a
        // ClassCastException at the caller's assignment, not here.
        T resp = (T)readFromNio(new NIOHelperRead(channel));
        channel.close();
        bais.close();
        return resp;
    }


    /**
     * Reads the object from a nio channel
     * @param channel the channel to read the object from
     * @return returns the read object
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public <T> T readFromChannel(ReadableByteChannel channel) throws IOException {
        // Each call makes a new reader whose constructor reads ahead up to 1024 bytes; bytes read
        // ahead past the end of this value stay in that reader's buffer and are not seen by a
        // later call on the same channel.
        return (T)readFromNio(new NIOHelperRead(channel));
    }


    /**
     * Writes the object to a channel. This is used internally or by custom serializers. It should be avoided to call
     * @param writer writer to push data to
     * @param value value to serialize
     * @throws IOException
     */
    void writeToNio(NIOHelperWrite writer, Object value) throws IOException {

        // Only a top-level null is refused; nested null elements are encoded by writeObject's
        // presence flag instead.
        if (value == null) {
            throw new IOException("Can not serialize null");
        } else if (value instanceof Byte){
            writer.writeInt16(Type.Int8.getStore());
            writer.writeInt8((Byte)value);
        } else if (value instanceof Short){
            writer.writeInt16(Type.Int16.getStore());
            writer.writeInt16((Short)value);
        } else if (value instanceof Integer){
            writer.writeInt16(Type.Int32.getStore());
            writer.writeInt32((Integer)value);
        } else if (value instanceof Long){
            writer.writeInt16(Type.Int64.getStore());
            writer.writeInt64((Long)value);
        } else if (value instanceof Float){
            writer.writeInt16(Type.Float32.getStore());
            writer.writeFloat32((Float)value);
        } else if (value instanceof Double){
            writer.writeInt16(Type.Float64.getStore());
            writer.writeFloat64((Double)value);
        } else if (value instanceof Boolean){
            writer.writeInt16(Type.Bool.getStore());
            writer.writeBool((Boolean)value);
        } else if (value instanceof String){
            writer.writeInt16(Type.String.getStore());
            writer.writeString((String)value);
        } else if (value instanceof Date){
            writer.writeInt16(Type.Date.getStore());
            writer.writeDate((Date)value);
        } else if (value instanceof List){
            writer.writeInt16(Type.List.getStore());
            writer.writeList((List<Object>)value);
        } else if (value instanceof Map){
            writer.writeInt16(Type.Map.getStore());
            writer.writeMap((Map<Object, Object>)value);
        } else if (value instanceof Set){
            writer.writeInt16(Type.Set.getStore());
            writer.writeSet((Set<Object>)value);
        } else if (value.getClass().isArray()){
            writer.writeInt16(Type.Array.getStore());
            writer.writeArray(value);
        } else if (knownClassesIds.containsKey(value.getClass())) {
            short id = knownClassesIds.get(value.getClass());
            writer.writeInt16(id);
            knownSerializers.get(id).writeToNio(this, writer, value);
        } else {
            throw new IOException("Can not serialize unknown class type " + value.getClass());
        }
        // Flushing after every value, including each nested writeObject call, pushes the buffer to
        // the channel, so all bytes of the top-level value have been handed to the channel when
        // the call returns.
        writer.flush();
    }

    /**
     * Used to deserialize an object from nio or by a custom serializer
     * @param reader reader to read the object from
     * @param <T> The java class of the object
     * @return Returns an instance of the serialized object, or null for an unknown type
     * @throws IOException
     */
    <T> T readFromNio(NIOHelperRead reader) throws IOException {

        Object resp = null;
        // Every value starts with a little-endian 16-bit type id; bytes 0E 00, for example, mean
        // id 14, a String.
        short typeId = reader.readInt16();

        // Ids 0 to 6 decode a bare primitive with no presence flag, while the boxed ids 7 to 13
        // expect the flag first. The boxed readers return null when the flag is 0, so a decoded
        // value can be null even though writeToNio refuses null.
        if (typeId == Type.int8.getStore()){
            resp = reader.readInt8();
        } else if (typeId == Type.Int8.getStore()){
            resp = reader.readInt8Object();
        } else if (typeId == Type.int16.getStore()){
            resp = reader.readInt16();
        } else if (typeId == Type.Int16.getStore()){
            resp = reader.readInt16Object();
        } else if (typeId == Type.int32.getStore()){
            resp = reader.readInt32();
        } else if (typeId == Type.Int32.getStore()){
            resp = reader.readInt32Object();
        } else if (typeId == Type.int64.getStore()){
            resp = reader.readInt64();
        } else if (typeId == Type.Int64.getStore()){
            resp = reader.readInt64Object();
        } else if (typeId == Type.float32.getStore()){
            resp = reader.readFloat32();
        } else if (typeId == Type.Float32.getStore()){
            resp = reader.readFloat32Object();
        } else if (typeId == Type.float64.getStore()){
            resp = reader.readFloat64();
        } else if (typeId == Type.Float64.getStore()){
            resp = reader.readFloat64Object();
        } else if (typeId == Type.bool.getStore()){
            resp = reader.readBool();
        } else if (typeId == Type.Bool.getStore()){
            resp = reader.readBoolObject();
        } else if (typeId == Type.String.getStore()){
            resp = reader.readString();
        } else if (typeId == Type.Date.getStore()){
            resp = reader.readDate();
        } else if (typeId == Type.List.getStore()){
            resp = reader.readList();
        } else if (typeId == Type.Array.getStore()){
            resp = reader.readArray();
        } else if (typeId == Type.Map.getStore()){
            resp = reader.readMap();
        } else if (typeId == Type.Set.getStore()){
            resp = reader.readSet();
        } else if (typeId == Type.Null.getStore()){
            // resp remains null
        } else if (typeId > Type.Object.getStore()) {
            // Only ids strictly above 128 are treated as custom classes. An id matching no branch,
            // including 128 itself, 16 to 63 and negative ids, leaves resp null after the id's two
            // bytes have been consumed.
            resp = knownSerializers.get(typeId).read(this, reader);
        }
        return (T)resp;

    }

    /**
     * Round-trips 1024 random lowercase strings through a byte array. The String[] is encoded as
     * an Array (id 65) with component id 14, rank 1 and one size, then each element as a flag, a
     * length and the bytes. The decoded array is assigned but not compared with the input.
     */
    public static void main(String[] args){
        String[] test = new String[1024];
        for (int i=0; i<test.length; i++){
            StringBuffer item = new StringBuffer();
            // Lengths fall in 100 to 355: Math.random() is below 1, so 256 times it stays below
            // 256, and the int cast truncates.
            int len = (int)(100 + Math.random() * 256);
            for (int j=0; j<len; j++){
                int letter = (int)(Math.random() * 26);
                item.append("abcdefghijklmnopqrstuvwxyz".substring(letter, letter+1));
            }
            test[i] = item.toString();
        }
        try {
            byte[] data = instance.writeToBytesArray(test);
            String[] ret = instance.readFromByteArray(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built-in wire ids: store is the 16-bit id written to the stream, and baseClass is the class
     * whose values or array components map to it. Ids below 64 (List's id) are the scalar kinds,
     * whose arrays writeArray encodes without a per-element type id. Ids from 64 up are
     * containers, then Null, then Object, above which custom class ids start.
     */
    public enum Type {
        /**
         * Lowercase names are Java primitives written bare; the capitalized ones below are their
         * wrapper classes, which carry a presence flag on the wire.
         */
        int8( (short)0, byte.class),
        int16((short)1, short.class),
        int32((short)2, int.class),
        int64((short)3, long.class),
        float32((short)4, float.class),
        float64((short)5, double.class),
        bool((short)6, boolean.class),
        Int8((short)7, Byte.class),
        Int16((short)8, Short.class),
        Int32((short)9, Integer.class),
        Int64((short)10, Long.class),
        Float32((short)11, Float.class),
        Float64((short)12, Double.class),
        Bool((short)13, Boolean.class),
        String((short)14, String.class),
        Date((short)15, Date.class),
        List((short)64, List.class),
        /**
         * The class here is java.lang.reflect.Array. writeToNio recognises actual arrays with
         * Class.isArray, and id 65 is what it writes for them.
         */
        Array((short)65, Array.class),
        Map((short)80, Map.class),
        Set((short)81, Set.class),
        /**
         * Null and Object have no base class; id 127 reads back as null, and 128 is the boundary
         * above which readFromNio treats ids as custom classes.
         */
        Null((short)127, null),

        // Custom objects
        Object((short)128, null);

        Type(short store, Class<?> baseClass) {
            this.store = store;
            this.baseClass = baseClass;
        }

        /**
         * store fits a short and is written with writeInt16 as two little-endian bytes.
         */
        final short store;
        final Class<?> baseClass;

        public short getStore() {
            return store;
        }
        public Class<?> getBaseClass() {
            return baseClass;
        }
    }


    /**
     * Wrapper for the NIO methods used at read time
     */
    class NIOHelperRead {
        /**
         * The buffer stays in read mode between calls, with position at the next unread byte and
         * limit at the end of the bytes fetched so far.
         */
        ReadableByteChannel channel;
        ByteBuffer buffer;

        /**
         * Creates and sets up NioReader instance
         * @param channel the channel to read the data from
         * @throws IOException
         */
        NIOHelperRead(ReadableByteChannel channel) throws IOException {
            // Reads ahead at once, so the first readInt16 usually finds the type id already
            // buffered; a short first read is completed later by testBuffer.
            this.channel = channel;
            buffer = ByteBuffer.allocate(1024);
            // Little-endian matches the order NIOHelperWrite sets; ByteBuffer defaults to
            // big-endian.
            buffer.order( ByteOrder.LITTLE_ENDIAN );
            channel.read(buffer);
            buffer.flip();
        }

        /**
         * Makes at least len bytes readable. compact moves the unread bytes to the front and
         * switches to fill mode, the channel appends, and flip returns to read mode, repeating
         * until enough. A read returning 0 or -1 ends in an exception, so a nonblocking channel
         * with no data ready also fails here. len must not exceed the 1024-byte capacity; callers
         * pass at most 8.
         */
        public void testBuffer(int len) throws IOException {
            while (len > this.buffer.remaining()) {
                buffer.compact();
                if (channel.read(buffer) <= 0) {
                    throw new IOException("Buffer out of data");
                }
                buffer.flip();
            }
        }

        /**
         * Lengths are signed 32-bit on the wire; a negative value marks a corrupt stream and is
         * rejected before any allocation uses it.
         */
        private int readLength() throws IOException {
            int len = readInt32();
            if (len < 0) {
                throw new IOException("Invalid length " + len);
            }
            return len;
        }

        /**
         * The boxed readers mirror NIOHelperWrite's wrapper overloads: a one-byte flag, then the
         * value only when the flag is 1; a flag of 0 yields null.
         */
        public Byte readInt8Object() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return readInt8();
        }

        public Short readInt16Object() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return readInt16();
        }

        public Integer readInt32Object() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return readInt32();
        }

        public Long readInt64Object() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return readInt64();
        }

        public Float readFloat32Object() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return readFloat32();
        }

        public Double readFloat64Object() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return readFloat64();
        }
        /**
         * Two bytes: the presence flag, then the value, each checked by readBool.
         */
        public Boolean readBoolObject() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return readBool();
        }

        public byte readInt8() throws IOException {
            testBuffer(1);
            return buffer.get();
        }

        public short readInt16() throws IOException {
            testBuffer(2);
            return buffer.getShort();
        }

        public int readInt32() throws IOException {
            testBuffer(4);
            return buffer.getInt();
        }

        public long readInt64() throws IOException {
            testBuffer(8);
            return buffer.getLong();
        }

        public float readFloat32() throws IOException {
            testBuffer(4);
            return buffer.getFloat();
        }

        public double readFloat64() throws IOException {
            testBuffer(8);
            return buffer.getDouble();
        }

        /**
         * Any byte other than 0 or 1 counts as corruption, which also catches a reader that has
         * drifted out of step with the writer.
         */
        public boolean readBool() throws IOException {
            testBuffer(1);
            byte vl = buffer.get();
            if (!(vl == 0 || vl == 1)){
                throw new IOException("Reading boolean only expects 0 or 1 got " + vl);
            }
            return (vl == 1);
        }

        /**
         * Fills buff completely, copying what is buffered and refilling from the channel whenever
         * the buffer runs dry; a channel that delivers nothing before buff is full ends in an
         * exception. Unlike testBuffer, it handles arrays larger than the buffer.
         */
        public void readBytes(byte[] buff) throws IOException {
            int pos = 0;
            int len;
            while (pos < buff.length){
                len = buff.length - pos;
                if (len > buffer.remaining()){
                    len = buffer.remaining();
                }
                buffer.get(buff, pos, len);
                pos += len;
                if (pos < buff.length){
                    // Reached only after the buffer was drained, since len took everything that
                    // remained; flip sets position back to 0 so the channel refills from the
                    // start, and the second flip restores read mode.
                    buffer.flip();
                    if (channel.read(buffer) <= 0){
                        throw new IOException("Buffer out of data");
                    }
                    buffer.flip();
                }
            }
        }

        /**
         * Layout: a flag, an int32 byte length, then that many bytes. The bytes are copied in
         * chunks of at most the buffer capacity: a length of 2500 gives chunks of 1024, 1024 and
         * 452, the last needing a smaller array. A length of 0 skips the loop and yields the empty
         * string.
         */
        public String readString() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            int len = readLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, buffer.capacity()));
            byte[] chunk = new byte[Math.min(len, buffer.capacity())];
            int remaining = len;
            while (remaining > 0) {
                int n = Math.min(remaining, chunk.length);
                // The tail needs a smaller chunk because readBytes always fills the whole array it
                // is given.
                if (n != chunk.length) {
                    chunk = new byte[n];
                }
                readBytes(chunk);
                out.write(chunk, 0, n);
                remaining -= n;
            }
            // Decoded with the platform default charset, just as writeString encodes with
            // getBytes(); both ends need the same default for non-ASCII text to survive.
            return new String(out.toByteArray());
        }

        /**
         * A flag, then milliseconds since the epoch as an int64, matching writeDate.
         */
        public Date readDate() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            long data = readInt64();
            return new Date(data);
        }

        /**
         * Reads an enum constant written by writeEnum: its class name, then the constant's name
         */
        @SuppressWarnings("unchecked")
        public <E extends Enum<E>> E readEnum() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            try {
                // Reads two flagged strings, the enum's class name and then the constant name. The
                // class is loaded with Class.forName, so a missing class surfaces as an
                // IOException, while an unknown constant name throws IllegalArgumentException from
                // Enum.valueOf.
                return Enum.valueOf((Class<E>) Class.forName(readString()), readString());
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }

        /**
         * Counterpart of writeObject: a presence flag, then a complete typed value (id plus
         * payload) decoded by the outer readFromNio, which is how containers nest.
         */
        public Object readObject() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;
            return Serializer.this.readFromNio(this);
        }

        /**
         * Fills one innermost one-dimensional array in index order, using the encoding writeArray
         * chose for the component id: primitive kinds bare, while boxed kinds, String and Date
         * each carry a presence flag. The element count comes from the array's own length, which
         * readArray set from the recorded size.
         */
        @SuppressWarnings("unchecked")
        private void readArrayElements(Object array, Type type) throws IOException {
            int i;
            switch (type) {
                case int8:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.setByte(array, i, readInt8());
                    }
                    break;
                case int16:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.setShort(array, i, readInt16());
                    }
                    break;
                case int32:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.setInt(array, i, readInt32());
                    }
                    break;
                case int64:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.setLong(array, i, readInt64());
                    }
                    break;
                case float32:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.setFloat(array, i, readFloat32());
                    }
                    break;
                case float64:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.setDouble(array, i, readFloat64());
                    }
                    break;
                case bool:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.setBoolean(array, i, readBool());
                    }
                    break;
                case Int8:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readInt8Object());
                    }
                    break;
                case Int16:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readInt16Object());
                    }
                    break;
                case Int32:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readInt32Object());
                    }
                    break;
                case Int64:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readInt64Object());
                    }
                    break;
                case Float32:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readFloat32Object());
                    }
                    break;
                case Float64:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readFloat64Object());
                    }
                    break;
                case Bool:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readBoolObject());
                    }
                    break;
                case String:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readString());
                    }
                    break;
                case Date:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readDate());
                    }
                    break;
                // Component ids of 64 and above, including custom classes mapped to Type.Object by
                // getOrDefault, were written by writeObject, so each element is a flag plus a full
                // typed value.
                default:
                    for (i = 0; i < Array.getLength(array); i++) {
                        Array.set(array, i, readObject());
                    }
                    break;
            }
        }

        /**
         * Rebuilds an array from the header writeArray wrote: a flag, a component id, a rank, one
         * size per dimension, then the elements of every innermost row. The result is rectangular,
         * shaped by the recorded sizes and built one dimension per loop pass.
         */
        public Object readArray() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;

            short classType = readInt16();
            // The rank is a single signed byte, because writeArray casts the dimension count to
            // byte; a negative value here is rejected.
            byte rank = readInt8();
            if (rank < 0) {
                throw new IOException("Invalid array rank " + rank);
            }
            int[] size = new int[rank];
            int[] pos = new int[rank];
            Class<?> mainClass = null;
            // Ids below 128 resolve through the Type table (2 gives int.class) and higher ids
            // through registered classes; an id with no class, such as 127 or 128, ends in an
            // exception.
            if (classType < Type.Object.getStore()) {
                Type baseType = types.get(classType);
                if (baseType != null) {
                    mainClass = baseType.getBaseClass();
                }
            } else {
                mainClass = knownClasses.get(classType);
            }
            if (mainClass == null) {
                throw new IOException("Can not deserialize an array of unknown type " + classType);
            }

            int index;
            long aux;
            // tot holds the number of arrays at the current depth, which is the product of the
            // sizes read so far.
            long tot = 0;
            Object data = null, current;
            // Pass r reads size[r], then visits each of the tot arrays built by the previous pass
            // and fills every slot with a new sub-array of length size[r]; only the final pass
            // reads elements. All sizes precede the elements on the wire, so reading one size per
            // pass stays in step with the stream. For int[2][3][4], pass 0 makes int[2][][], pass
            // 1 makes two int[3][], and pass 2 makes six int[4] filled with 24 ints in all.
            for (int r=0; r<rank; r++){
                size[r] = readLength();
                if (r != 0){
                    index = 0;
                    while (index < tot){
                        aux = index;
                        for (int i=r - 1; i>=0; i--){
                            // Converts the flat index into coordinates for the first r dimensions,
                            // with the last varying fastest; for sizes 2 and 3 and index 4, pos[1]
                            // = 4 % 3 = 1 and pos[0] = (4 / 3) % 2 = 1.
                            pos[i] = (int) (aux % size[i]);
                            aux = aux / size[i];
                        }
                        current = data;
                        // Creating the rest of the matrix
                        for (int i=0; i<r; i++){
                            // Walks from the root to the slot at depth r, creating any missing
                            // sub-array on the way and reusing slots made in earlier passes.
                            if (Array.get(current, pos[i]) == null){
                                // When i + 2 equals rank the new sub-array is one-dimensional, of
                                // the component class. Otherwise its element type is an array
                                // class with rank - i - 2 dimensions, taken from a zero-length
                                // instance; for rank 3 and i 0 the element type is X[], so the
                                // slot holds an X[][].
                                if (i + 2 == rank){
                                    Array.set(current, pos[i], Array.newInstance(mainClass, size[r]));
                                } else {
                                    Array.set(current, pos[i], Array.newInstance(Array.newInstance(mainClass, new int[rank - i - 2]).getClass(), size[r]));
                                }
                            }
                            current = Array.get(current, pos[i]);
                        }
                        if (r == rank - 1){
                            // If this is the last dimension try to fill the data
                            readArrayElements(current, Serializer.this.types.getOrDefault(classType, Type.Object));
                        }
                        index += 1;
                    }
                    tot *= size[r];
                } else { // create the first dimension of the array
                    // With rank 1 the whole array is built and filled here. Otherwise the outer
                    // array is created with its slots left null; Array.newInstance(mainClass, new
                    // int[rank - 1]) supplies the element class, which for an int array of rank 3
                    // is int[][], so data becomes int[size][][].
                    if (r == rank - 1){
                        // If we are creating a one dimensional array ...
                        data = Array.newInstance(mainClass, size[r]);
                        readArrayElements(data, Serializer.this.types.getOrDefault(classType, Type.Object));
                    } else {
                        data = Array.newInstance(Array.newInstance(mainClass, new int[rank - 1]).getClass(), size[r]);
                    }
                    tot = size[r];
                }
            }
            // A rank of 0 skips the loop and returns null.
            return data;
        }

        /**
         * A flag, an int32 count, then count flagged values through readObject; a non-null result
         * is an ArrayList whatever List type was written, and its elements may be null.
         */
        public <T> List<T> readList() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;

            int size = readLength();
            List<T> data = new ArrayList<>();

            for (int i=0; i<size; i++){
                data.add((T)readObject());
            }
            return data;
        }

        /**
         * A flag, a count, then count key/value pairs with the key first; entries go into a
         * HashMap, so order is not kept and a repeated key keeps its last value.
         */
        public <K, V> Map<K, V> readMap() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;

            int size = readLength();
            Map<K, V> data = new HashMap<>();

            for (int i=0; i<size; i++){
                data.put((K)readObject(), (V)readObject());
            }
            return data;
        }

        /**
         * Same layout as readList but collected into a HashSet, so equal elements decoded twice
         * collapse into one.
         */
        public <T> Set<T> readSet() throws IOException {
            boolean vl = readBool();
            if (!vl) return null;

            int size = readLength();
            Set<T> data = new HashSet<>();

            for (int i=0; i<size; i++){
                data.add((T)readObject());
            }
            return data;
        }

    }


    /**
     * Wrapper for the NIO methods used at write time
     */
    class NIOHelperWrite {
        /**
         * The buffer stays in fill mode between calls; bytes accumulate until testBuffer,
         * writeBytes or flush hands them to the channel.
         */
        WritableByteChannel channel;
        ByteBuffer buffer;

        NIOHelperWrite(WritableByteChannel channel) {
            this.channel = channel;
            buffer = ByteBuffer.allocate(1024);
            // Little-endian to match NIOHelperRead.
            buffer.order( ByteOrder.LITTLE_ENDIAN );
        }

        /**
         * Sends everything buffered with one channel.write and resets the buffer for reuse;
         * writeToNio calls it after each value.
         */
        public void flush() throws IOException {
            buffer.flip();
            channel.write(buffer);
            buffer.clear();
        }

        /**
         * Drains the buffer to the channel when fewer than len bytes are free, so a primitive is
         * never split across a full buffer; callers ask for at most 8 bytes, well under the 1024
         * capacity.
         */
        public void testBuffer(int len) throws IOException {
            if (len > this.buffer.remaining()) {
                buffer.flip();
                channel.write(buffer);
                buffer.clear();
            }
        }


        /**
         * The wrapper overloads write a presence flag and then the primitive only when the value
         * is non-null, the layout the boxed readers expect. Overload resolution picks them
         * whenever the argument's static type is the wrapper, as in writeToNio.
         */
        public void writeInt8(Byte vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) writeInt8(vl.byteValue());
        }

        public void writeInt16(Short vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) writeInt16(vl.shortValue());
        }

        public void writeInt32(Integer vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) writeInt32(vl.intValue());
        }

        public void writeInt64(Long vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) writeInt64(vl.longValue());
        }

        public void writeFloat32(Float vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) writeFloat32(vl.floatValue());
        }

        public void writeFloat64(Double vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) writeFloat64(vl.doubleValue());
        }

        public void writeBool(Boolean vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) writeBool(vl.booleanValue());
        }

        /**
         * The primitive writers emit no flag, only the raw little-endian value after making room
         * for it.
         */
        public void writeInt8(byte vl) throws IOException {
            testBuffer(1);
            buffer.put(vl);
        }

        public void writeInt16(short vl) throws IOException {
            testBuffer(2);
            buffer.putShort(vl);
        }

        public void writeInt32(int vl) throws IOException {
            testBuffer(4);
            buffer.putInt(vl);
        }

        public void writeInt64(long vl) throws IOException {
            testBuffer(8);
            buffer.putLong(vl);
        }

        public void writeFloat32(float vl) throws IOException {
            testBuffer(4);
            buffer.putFloat(vl);
        }

        public void writeFloat64(double vl) throws IOException {
            testBuffer(8);
            buffer.putDouble(vl);
        }

        public void writeBool(boolean vl) throws IOException {
            testBuffer(1);
            buffer.put(vl ? (byte)1 : (byte)0);
        }

        /**
         * Copies data into the buffer in slices no larger than the free space, writing the buffer
         * out after every slice. For 2500 bytes with 10 already pending, the slices are 1014, 1024
         * and 452 bytes, and the buffer ends empty. An empty array writes nothing.
         */
        public void writeBytes(byte[] data) throws IOException {
            int pos = 0;
            int len;
            while (pos < data.length) {
                len = data.length - pos;
                if (len > buffer.remaining()) {
                    len = buffer.remaining();
                }
                buffer.put(data, pos, len);
                buffer.flip();
                channel.write(buffer);
                buffer.clear();
                pos += len;
            }
        }

        /**
         * Layout: a flag, an int32 byte count, then the bytes. getBytes uses the platform default
         * charset, so the count is in bytes, not chars; in UTF-8, "é" alone counts 2.
         */
        public void writeString(String vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {
                byte[] data = vl.getBytes();
                writeInt32(data.length);
                if (data.length > 0) writeBytes(data);

            }
        }

        /**
         * Stores only getTime(), milliseconds since the epoch; readDate rebuilds a plain Date from
         * it, so any extra state of a Date subclass is not kept.
         */
        public void writeDate(Date vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {
                writeInt64(vl.getTime());
            }
        }

        /**
         * Writes a flag, then the declaring class's binary name and the constant name as two
         * flagged strings; readEnum loads the class by that name, so the class must be visible to
         * the reader's class loader.
         */
        public void writeEnum(Enum<?> vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {
                writeString(vl.getDeclaringClass().getName());
                writeString(vl.name());
            }
        }

        /**
         * A flag plus a complete typed value through writeToNio, which also flushes; every
         * container element goes through here, so elements may be null or of any supported kind.
         */
        public void writeObject(Object vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {
                Serializer.this.writeToNio(this, vl);
            }
        }

        /**
         * Layout: a flag, an int16 component id, an int8 rank, one int32 size per dimension, then
         * the elements. Sizes are taken from the first element at each depth, so the reader
         * rebuilds a rectangular array of those sizes.
         */
        public void writeArray(Object vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {

                // Strips array levels to find the innermost component class and the dimension
                // count; String[][] gives String.class and rank 2.
                Class<?> kind = vl.getClass();
                int rank = 0;
                while (kind.isArray()){
                    rank += 1;
                    kind = kind.getComponentType();
                }
                // The lookup uses the exact class: int.class maps to 2, Integer.class to 9 and a
                // registered class to its id, while any other component class is refused.
                Short classType = knownClassesIds.get(kind);
                if (classType == null) throw new IOException("Can not serialize a class of unknown type '"+kind.getName()+"'");

                writeInt16(classType.shortValue());

                // Null for ids with no Type entry, such as custom class ids; the switch on type
                // below runs only for ids under 64.
                Type type = Serializer.this.types.get(classType);
                // Ranks above 127 wrap to a negative byte, which readArray rejects.
                writeInt8((byte)rank);

                int[] size = new int[rank];
                int[] pos = new int[rank];
                long index;
                long aux, tot = 0;
                Object data = vl, current;
                // Records each dimension's length by descending through element 0; once a level is
                // empty, every deeper size is 0. tot ends as the product of the sizes, the element
                // count, so int[2][3] gives sizes 2 and 3 and a tot of 6.
                for (int r=0; r<rank; r++){
                    // A null slot at index 0, possible in a jagged object array, leaves data null,
                    // so all deeper sizes are recorded as 0.
                    if (data == null) {
                        size[r] = 0;
                    } else {
                        size[r] = Array.getLength(data);
                        if (size[r] > 0){
                            data = Array.get(data, 0);
                        } else {
                            data = null;
                        }
                    }
                    writeInt32(size[r]);
                    if (tot == 0){
                        tot = size[r];
                    } else {
                        tot *= size[r];
                    }
                }

                index = 0;
                // Ids below 64 are the scalar kinds, whose rows are written with the type's own
                // encoding, primitives bare and the rest flagged; higher ids, meaning containers
                // and custom classes, go to the per-element branch.
                if (classType < Type.List.getStore()) {
                    while (index < tot) {
                        aux = index;
                        for (int i = rank - 1; i >= 0; i--) {
                            pos[i] = (int) (aux % size[i]);
                            aux /= size[i];
                        }
                        current = vl;
                        // Exploring the matrix
                        for (int i = 0; i < pos.length - 1; i++) {
                            current = Array.get(current, pos[i]);
                        }
                        // index advances by a whole row: with sizes 2 and 3, index 0 selects row
                        // 0, index 3 selects row 1, and index 6 ends the loop. Each row is written
                        // at its own actual length.
                        index += size[size.length - 1];
                        // Now the current is a one dimensional array
                        switch (type) {
                            case int8:
                                for (byte bv : (byte[]) current) {
                                    writeInt8(bv);
                                }
                                break;
                            case int16:
                                for (short sv : (short[]) current) {
                                    writeInt16(sv);
                                }
                                break;
                            case int32:
                                for (int sv : (int[]) current) {
                                    writeInt32(sv);
                                }
                                break;
                            case int64:
                                for (long lv : (long[]) current) {
                                    writeInt64(lv);
                                }
                                break;
                            case float32:
                                for (float fv : (float[]) current) {
                                    writeFloat32(fv);
                                }
                                break;
                            case float64:
                                for (double dv : (double[]) current) {
                                    writeFloat64(dv);
                                }
                                break;
                            case bool:
                                for (boolean bv : (boolean[]) current) {
                                    writeBool(bv);
                                }
                                break;
                            case Int8:
                                for (Byte bv : (Byte[]) current) {
                                    writeInt8(bv);
                                }
                                break;
                            case Int16:
                                for (Short sv : (Short[]) current) {
                                    writeInt16(sv);
                                }
                                break;

                            case Int32:
                                for (Integer iv : (Integer[]) current) {
                                    writeInt32(iv);
                                }
                                break;
                            case Int64:
                                for (Long lv : (Long[]) current) {
                                    writeInt64(lv);
                                }
                                break;
                            case Float32:
                                for (Float fv : (Float[]) current) {
                                    writeFloat32(fv);
                                }
                                break;
                            case Float64:
                                for (Double dv : (Double[]) current) {
                                    writeFloat64(dv);
                                }
                                break;
                            case Bool:
                                for (Boolean bv : (Boolean[]) current) {
                                    writeBool(bv);
                                }
                                break;
                            case String:
                                for (String sv : (String[]) current) {
                                    writeString(sv);
                                }
                                break;
                            case Date:
                                for (Date sv : (Date[]) current) {
                                    writeDate(sv);
                                }
                                break;
                            default:
                                throw new IOException("Incorrect attempt to process an arrya of type '"+ type + "'");
                        }
                    }

                } else {
                    // Arrays of objects are written element by element
                    while (index < tot) {
                        // Each flat index names one element; its coordinates are derived as in
                        // readArray, last dimension fastest, and the walk descends all rank levels
                        // to the element itself. writeObject then gives each element its own flag
                        // and type id, which readArrayElements' default branch decodes.
                        aux = index;
                        for (int i = rank - 1; i >= 0; i--) {
                            pos[i] = (int) (aux % size[i]);
                            aux /= size[i];
                        }
                        current = vl;
                        // Exploring the matrix
                        for (int i = 0; i < rank; i++) {
                            current = Array.get(current, pos[i]);
                        }
                        index += 1;
                        // Now the current is the element to store
                        writeObject(current);
                    }
                }
            }
        }

        /**
         * A flag, an int32 count from size(), then each element through writeObject in iteration
         * order; readList rebuilds them into an ArrayList.
         */
        public void writeList(List<Object> vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {
                writeInt32(vl.size());
                for (Object sv : vl) {
                    writeObject(sv);
                }
            }
        }

        /**
         * A flag, a count, then for each entry the key followed by its value, both through
         * writeObject, in the map's entrySet iteration order.
         */
        public void writeMap(Map<Object, Object> vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {
                writeInt32(vl.size());
                for (Map.Entry<Object, Object> sv : vl.entrySet()) {
                    writeObject(sv.getKey());
                    writeObject(sv.getValue());
                }
            }
        }

        /**
         * Same layout as writeList; readSet reads it back into a HashSet.
         */
        public void writeSet(Set<Object> vl) throws IOException {
            writeBool(vl != null);
            if (vl != null) {
                writeInt32(vl.size());
                for (Object sv : vl) {
                    writeObject(sv);
                }
            }
        }
    }

    /**
     * Per-class codec plugged in through knownSerializers: writeToNio calls write after the class
     * id is already on the wire, and readFromNio calls read after consuming that id.
     * Implementations receive the Serializer and helpers, so they can nest values with writeObject
     * and readObject; read must consume exactly what write produced, in the same order, or every
     * later value in the stream is misread.
     */
    public static abstract class ClassSerializer<T>{

        /**
         * The cast to T is unchecked; writeToNio calls this for a value whose exact class maps to
         * this serializer's id.
         */
        public void writeToNio(Serializer serializer, NIOHelperWrite writer, Object value) throws IOException {
            this.write(serializer, writer, (T)value);
        }

        /**
         * Implementation the custom class serializer
         * @param serializer the serializer to write to
         * @param writer writer to push the data to
         * @param value value to push to the writer
         * @throws IOException
         */
        abstract void write(Serializer serializer, NIOHelperWrite writer, T value) throws IOException;

        /**
         * Reads a new object from the reader
         * @param serializer serializer from
         * @param reader reader to get the data from
         * @return Returns the deserialized object
         * @throws IOException
         */
        abstract T read(Serializer serializer, NIOHelperRead reader) throws IOException;

        /**
         * Reads the data into the given object in the same order it was written
         * @param object the object to fill
         * @param serializer the serializer to read from
         * @param reader reader to get the data from
         * @throws IOException
         */
        abstract void readDetails(Object object, Serializer serializer, NIOHelperRead reader) throws IOException;

    }

}
