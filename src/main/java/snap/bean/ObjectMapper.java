/*
 * Reads and writes bean properties by reflection, keyed by the text after a "get", "is" or "set"
 * prefix, and builds beans filled with sample values. getObjectMapper scans a runtime class once
 * for getter and setter pairs and for getter-only properties, then caches the result in a static
 * map that every static helper goes through. getFieldValue, setFieldValue, getFieldType and
 * hasField accept dotted paths such as "Owner.Name" and an index suffix such as "Items[2]",
 * resolving each path segment with getFieldValue. fillBeanWithSamples and createSamplesObject call
 * each other to fill nested beans, sharing a per-thread set of classes under construction to stop
 * cycles.
 */
package snap.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectMapper {

	private static Logger log = LoggerFactory.getLogger(ObjectMapper.class);

	/**
	 * Mappers are cached by class and never removed, so each class is scanned once.
	 */
	private static Map<Class<?>, ObjectMapper> mapperMap = new HashMap<Class<?>, ObjectMapper>();

	/**
	 * The bean classes being filled on this thread, so a property of a type already being filled
	 * is left null instead of recursing without end.
	 */
	private static ThreadLocal<Set<Class<?>>> filling = ThreadLocal.withInitial(HashSet::new);

	/**
	 * Names that have both a matching setter and a no-argument getter; copyFields and
	 * fillBeanWithSamples work only over these.
	 */
	private Set<String> fields = new HashSet<String>();
	/**
	 * Property name to its no-argument getter. Holds the paired names plus getter-only ones,
	 * including "Class" from Object.getClass, since the scan reaches Object.
	 */
	private Map<String, Method> getmap = new HashMap<String, Method>();
	/**
	 * Property name to its one-argument setter; only names that also have a getter are present.
	 */
	private Map<String, Method> setmap = new HashMap<String, Method>();

	/**
	 * Looks up the mapper by the object's runtime class, so two instances of one class share a
	 * mapper while a subclass gets its own scan. The object is used only for its class, so a null
	 * object throws NullPointerException.
	 */
	public static ObjectMapper getObjectMapper(Object object) {

		ObjectMapper objectMapper = mapperMap.get(object.getClass());

		if (objectMapper == null) {
			objectMapper = new ObjectMapper(object);
			mapperMap.put(object.getClass(), objectMapper);
		}

		return objectMapper;
	}

	/**
	 * Scans the declared methods of the class and of each superclass up to Object, so private,
	 * protected and inherited accessors are all seen. Property names keep the case of the method
	 * suffix: setName and getName register "Name", not "name".
	 */
	private ObjectMapper(Object object) {

		log.debug("Mapping Object " + object.getClass().getCanonicalName());

		List<Method> record = new ArrayList<Method>();
		Class<?> current = object.getClass();

		while (current != null) {
			record.addAll(Arrays.asList(current.getDeclaredMethods()));
			current = current.getSuperclass();
		}

		// Ok Lets go find the setters with the getter
		String name;
		for (Method m : record) {
			name = m.getName();

			// A setter name is "set" plus at least one character that upper-casing leaves
			// unchanged, so setName qualifies while settle does not; digits and underscores also
			// pass, since they have no upper case.
			if (name.startsWith("set") && name.length() > 3 && name.substring(3, 4).toUpperCase().equals(name.substring(3, 4))) {
				if (m.getParameterTypes().length == 1) {

					// Replacing the leading "s" turns setName into getName, and the "is" form
					// covers boolean getters such as isActive.
					String testGetterName = "g" + name.substring(1);
					String testIsName = "is" + name.substring(3);

					for (Method t : record) {

						if (t.getName().equals(testGetterName) || t.getName().equals(testIsName)) {

							if (t.getParameterTypes().length == 0) {

								// The later superclass entry of an overridden pair overwrites the
								// subclass one. Method.invoke still dispatches to the override.
								// Accessors of any visibility are opened where the module allows it.
								t.trySetAccessible();
								m.trySetAccessible();
								String fieldname = name.substring(3);
								getmap.put(fieldname, t);
								setmap.put(fieldname, m);
								fields.add(fieldname);

								log.trace("Found param " + name + "(" + m.getName() + "," + t.getName() + ")");

								// Stops at the first getter found for this setter, so when both
								// getX and isX exist, whichever comes first in the method list
								// wins.
								break;
							}
						}
					}
				}
			}
		}

		// Every getter without a matching setter is registered
		for (Method t : record) {
			name = t.getName();

			// && binds tighter than ||, so each prefix is paired with its own not-yet-registered
			// check. getFoo and isFoo without a setFoo both go into getmap under "Foo", and the
			// later one in the list overwrites the earlier, but neither is added to fields.
			if ((name.startsWith("get") && name.length() > 3 && name.substring(3, 4).toUpperCase().equals(name.substring(3, 4)))
					&& !fields.contains(name.substring(3))
					|| (name.startsWith("is") && name.length() > 2 && name.substring(2, 3).toUpperCase().equals(name.substring(2, 3)))
							&& !fields.contains(name.substring(2))) {
				t.trySetAccessible();
				getmap.put(name.startsWith("get") ? name.substring(3) : name.substring(2), t);
				log.trace("Found get param " + name + "(" + t.getName() + ")");
			}

		}
	}

	public Map<String, Method> getGetmap() {
		return getmap;
	}

	public Map<String, Method> getSetmap() {
		return setmap;
	}

	public Set<String> getFields() {
		return fields;
	}

	/**
	 * Copies each paired property present on both objects, reading the source getter and writing
	 * the target setter. A property is skipped when the target type cannot take the source type:
	 * an int source into a long target is skipped, because isAssignableFrom does not widen
	 * primitives.
	 */
	public static void copyFields(Serializable from, Serializable to) {

		ObjectMapper fromMap = getObjectMapper(from);

		Set<String> toFields = getObjectMapper(to).getFields();

		for (String key : fromMap.getFields()) {
			if (toFields.contains(key) && getFieldType(key, to).isAssignableFrom(getFieldType(key, from))) {
				setFieldValue(key, to, getFieldValue(key, from));
			}
		}

	}

	/**
	 * Resolves all but the last dotted segment as values, then checks the last name against the
	 * getters, so getter-only properties count as present. An index suffix on the last segment is
	 * not stripped, so "Items[0]" is reported absent.
	 */
	public static boolean hasField(String name, Object bean) {
		if (name.indexOf(".") != -1) {
			String[] children = name.split("\\Q.\\E");

			for (int i = 0; i < children.length - 1; i++) {
				bean = getFieldValue(children[i], bean);
			}

			name = children[children.length - 1];
		}

		ObjectMapper mapper = getObjectMapper(bean);
		return mapper.getmap.containsKey(name);
	}

	/**
	 * For a plain name, returns the getter's declared return type. For an indexed name such as
	 * "Scores[1]", it instead reads the current value and returns its runtime component type,
	 * without checking the index against the length; a non-array value raises
	 * IllegalArgumentException.
	 */
	public static Class<?> getFieldType(String name, Object bean) {
		if (name.indexOf(".") != -1) {
			String[] children = name.split("\\Q.\\E");

			Object ans = bean;
			for (int i = 0; i < children.length - 1; i++) {
				ans = getFieldValue(children[i], ans);
			}

			bean = ans;
			name = children[children.length - 1];
		}

		int pos = -1;
		if (name.endsWith("]") && name.indexOf("[") != -1) {
			pos = Integer.parseInt(name.substring(name.indexOf("[") + 1, name.length() - 1));
			name = name.substring(0, name.indexOf("["));
		}

		ObjectMapper mapper = getObjectMapper(bean);
		Method get = mapper.getmap.get(name);

		if (pos != -1) {
			Object val = getFieldValue(name, bean);

			if (val.getClass().isArray()) {
				return val.getClass().getComponentType();
			} else {
				throw new IllegalArgumentException("Expected array type but non array type found.");
			}

		} else {
			return get.getReturnType();
		}
	}

	/**
	 * Walks the dotted path to the owning bean, then either calls the setter or stores into one
	 * element of the named array.
	 */
	public static void setFieldValue(String name, Object bean, Object value) {

		if (name.indexOf(".") != -1) {
			String[] children = name.split("\\Q.\\E");

			Object ans = bean;
			for (int i = 0; i < children.length - 1; i++) {
				ans = getFieldValue(children[i], ans);
			}

			bean = ans;
			name = children[children.length - 1];
		}

		int pos = -1;
		String source = null;
		if (name.endsWith("]") && name.indexOf("[") != -1) {
			pos = Integer.parseInt(name.substring(name.indexOf("[") + 1, name.length() - 1));
			source = name.substring(0, name.indexOf("["));
		}

		try {
			if (pos == -1) {

				ObjectMapper mapper = getObjectMapper(bean);
				Method set = mapper.setmap.get(name);

				if (set == null) {
					throw new RuntimeException(
							"SNAP Exception can not find field '" + name + "' on object '" + bean.getClass().getName() + "'");
				}

				// Code that can deal with getting type issues
				Class<?> type = set.getParameterTypes()[0];

				// Numeric mismatches are converted through long or double: an Integer 7 for a long
				// setter becomes 7L, and a Double 2.9 for an int setter becomes 2, because
				// longValue truncates. An Integer for an int setter also takes this path, since
				// isAssignableFrom does not unbox, and comes out unchanged. Other mismatches pass
				// through as they are and fail inside invoke.
				if (value != null && !type.isAssignableFrom(value.getClass())) {
					// Ok we have a mismatch
					if (type == byte.class || type == Byte.class) {
						value = (byte) getLongValue(value);
					} else if (type == short.class || type == Short.class) {
						value = (short) getLongValue(value);
					} else if (type == int.class || type == Integer.class) {
						value = (int) getLongValue(value);
					} else if (type == long.class || type == Long.class) {
						value = getLongValue(value);
					} else if (type == float.class || type == Float.class) {
						value = (float) getDoubleValue(value);
					} else if (type == double.class || type == Double.class) {
						value = getDoubleValue(value);
					}
				}

				set.invoke(bean, value);
			} else {
				Class<?> arrayType = getFieldType(source, bean);

				if (arrayType == null) {
					throw new IllegalArgumentException("Can not set an item into a null array.");
				}

				if (arrayType.isArray()) {
					Object array = getFieldValue(source, bean);

					// A null array, or an index at or past the length, leaves the array untouched
					// without an error.
					if (array != null && Array.getLength(array) > pos) {
						Array.set(array, pos, value);
					}
				} else {
					throw new IllegalArgumentException("Expected array type but non array type found. Got " + arrayType.getName());
				}
			}

		} catch (IllegalArgumentException e) {
			// Reflection failures, Array.set rejecting a wrong-typed element and the argument
			// errors thrown above all end up here, rethrown with the field, bean class and value
			// class.
			throw new RuntimeException("SNAP Exception can not find field '" + name + "' on object '" + bean.getClass().getName()
					+ "' with type '" + (value != null ? value.getClass().getCanonicalName() : "null") + "'", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("SNAP Exception can not find field '" + name + "' on object '" + bean.getClass().getName()
					+ "' with type '" + (value != null ? value.getClass().getCanonicalName() : "null") + "'", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("SNAP Exception can not find field '" + name + "' on object '" + bean.getClass().getName()
					+ "' with type '" + (value != null ? value.getClass().getCanonicalName() : "null") + "'", e);
		}
	}

	/**
	 * Widens the boxed integer types directly and truncates Double and Float toward zero, so 2.9
	 * gives 2 and -2.9 gives -2; any other class, such as BigDecimal, throws. A null never reaches
	 * here, because setFieldValue converts only non-null values.
	 */
	@SuppressWarnings("boxing")
	private static long getLongValue(Object value) {
		if (value instanceof Long) {
			return (Long) value;
		} else if (value instanceof Integer) {
			return (Integer) value;
		} else if (value instanceof Short) {
			return (Short) value;
		} else if (value instanceof Byte) {
			return (Byte) value;
		} else if (value instanceof Double) {
			return ((Double) value).longValue();
		} else if (value instanceof Float) {
			return ((Float) value).longValue();
		} else {
			throw new RuntimeException("Unable to get number for type '" + value.getClass().getName() + "'");
		}
	}

	/**
	 * Accepts the same classes as getLongValue, widening each to double; a BigDecimal or String
	 * value throws.
	 */
	@SuppressWarnings("boxing")
	private static double getDoubleValue(Object value) {
		if (value instanceof Long) {
			return ((Long) value).doubleValue();
		} else if (value instanceof Integer) {
			return ((Integer) value).doubleValue();
		} else if (value instanceof Short) {
			return ((Short) value).doubleValue();
		} else if (value instanceof Byte) {
			return ((Byte) value).doubleValue();
		} else if (value instanceof Double) {
			return (Double) value;
		} else if (value instanceof Float) {
			return ((Float) value).doubleValue();
		} else {
			throw new RuntimeException("Unable to get number for type '" + value.getClass().getName() + "'");
		}
	}

	/**
	 * Dotted names recurse once per segment, and each segment may carry its own index, so
	 * "Teams[0].Name" reads element 0 of Teams and then its Name. Plain names resolve through
	 * getmap, so getter-only properties are readable.
	 */
	public static Object getFieldValue(String name, Object bean) {

		Object location = bean;
		if (name.indexOf(".") != -1) {
			String[] children = name.split("\\Q.\\E");

			for (String child : children) {
				location = getFieldValue(child, location);
			}

			return location;
		}

		int pos = -1;
		if (name.endsWith("]") && name.indexOf("[") != -1) {
			pos = Integer.parseInt(name.substring(name.indexOf("[") + 1, name.length() - 1));
			name = name.substring(0, name.indexOf("["));
		}

		ObjectMapper mapper = getObjectMapper(bean);
		Method get = mapper.getmap.get(name);

		if (get == null) {
			throw new RuntimeException("SNAP Exception can not find field'" + name + "' on object '" + bean.getClass().getName() + "'");
		}

		try {
			Object value = get.invoke(bean);

			if (pos != -1) {
				if (value == null) {
					throw new IllegalArgumentException("Can not set an item into a null array.");
				} else if (value.getClass().isArray()) {
					// Reading past the end returns null rather than throwing, unlike a null or
					// non-array value, which raises an error.
					if (Array.getLength(value) > pos) {
						return Array.get(value, pos);
					} else {
						return null;
					}
				} else {
					throw new IllegalArgumentException("Expected array type but non array type found. Got " + value.getClass().getName());
				}
			} else {
				return value;
			}
		} catch (IllegalArgumentException e) {
			// The IllegalArgumentExceptions thrown just above for a null or non-array value are
			// also caught here and rewrapped with the field and bean class.
			throw new RuntimeException("SNAP Exception can not find field'" + name + "' on object '" + bean.getClass().getName() + "'", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("SNAP Exception can not find field'" + name + "' on object '" + bean.getClass().getName() + "'", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("SNAP Exception can not find field'" + name + "' on object '" + bean.getClass().getName() + "'", e);
		}
	}

	/**
	 * Deep-copies through Java serialization into an in-memory byte array and back, so each object
	 * reached must be serializable or writeObject throws an IOException. A ClassNotFoundException
	 * while reading is logged, and the method then returns null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T serializeClone(Serializable object) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(baos);
		out.writeObject(object);
		out.close();

		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		ObjectInputStream in = new ObjectInputStream(bais);

		Serializable result = null;
		try {
			result = (Serializable) in.readObject();
		} catch (ClassNotFoundException e) {
			log.error(e.getMessage(), e);
		}
		in.close();

		return (T) result;
	}

	/**
	 * Picks a sample by type. Numbers come from the shared counters by post-increment, so two int
	 * fields get 0 and 1 in iteration order, and floats step 1.5 then 2.5. Boxed Short, Byte and
	 * Character fall through to the bean branch, where newInstance fails, the error is logged and
	 * null is returned.
	 */
	private static Object createSamplesObject(SampleValues sampleValues, String fieldname, Class<?> type) {

		if (type.isPrimitive()) {
			if (type == int.class) {
				return sampleValues.i++;
			} else if (type == long.class) {
				return sampleValues.l++;
			} else if (type == float.class) {
				return sampleValues.f++;
			} else if (type == double.class) {
				return sampleValues.d++;
			} else if (type == boolean.class) {
				return true;
			} else if (type == short.class) {
				// The cast applies to the value i had before it was incremented, so short and byte
				// fields draw from the same counter as int fields.
				return (short) sampleValues.i++;
			} else if (type == byte.class) {
				return (byte) sampleValues.i++;
			} else if (type == char.class) {
				return 'a';
			}
		} else {
			if (type == Integer.class) {
				return sampleValues.i++;
			} else if (type == Long.class) {
				return sampleValues.l++;
			} else if (type == Float.class) {
				return sampleValues.f++;
			} else if (type == Double.class) {
				return sampleValues.d++;
			} else if (type == Date.class) {
				return sampleValues.date;
			} else if (type == Boolean.class) {
				return true;
			} else if (type == String.class) {
				if (fieldname.toLowerCase().indexOf("email") != -1) {
					return sampleValues.email;
				} else {
					return sampleValues.string;
				}
			} else if (type == BigDecimal.class) {
				return new BigDecimal("1.1");
			} else if (type == BigInteger.class) {
				return new BigInteger("1");
			} else if (type.isEnum()) {

				List<?> values = Arrays.asList(type.getEnumConstants());
				return values.get(0);

			} else if (type.isArray()) {

				// Builds a one-element array whose element is filled by recursion on the component
				// type; on failure the error is logged and the element keeps its default.
				Object array = Array.newInstance(type.getComponentType(), 1);

				try {
					Array.set(array, 0, createSamplesObject(sampleValues, fieldname, type.getComponentType()));
				} catch (Exception e) {
					log.error("Unable to fill bean sample.", e);
				}

				return array;
			} else {
				// Lists must be initialised
				if (List.class.isAssignableFrom(type)) {
					return new ArrayList<Object>();
				} else if (Map.class.isAssignableFrom(type)) {
					return new HashMap<Object, Object>();
				} else if (Set.class.isAssignableFrom(type)) {
					return new HashSet<Object>();
				} else if (filling.get().contains(type)) {
					// For example a parent node of a node being filled.
					return null;
				} else {
					Object obj = null;
					try {
						// Needs an accessible no-argument constructor. If construction fails, the
						// error is logged and null is returned; if filling fails, the partly
						// filled object is returned.
						obj = type.newInstance();
						fillBeanWithSamples(obj);
					} catch (Exception e) {
						log.error("Unable to fill bean sample.", e);
					}
					return obj;
				}
			}
		}

		return null;
	}

	/**
	 * Marks the bean's class as under construction on this thread before filling, so nested calls
	 * leave properties of that type null, and clears the mark in finally even if a setter throws.
	 * Each call starts with fresh counters, so a nested bean's ints begin again at 0. Getter-only
	 * properties are left alone.
	 */
	public static Object fillBeanWithSamples(Object bean) {

		SampleValues sampleValues = new SampleValues();

		filling.get().add(bean.getClass());
		try {
			for (String fieldname : getObjectMapper(bean).getFields()) {
				setFieldValue(fieldname, bean, createSamplesObject(sampleValues, fieldname, getFieldType(fieldname, bean)));
			}
		} finally {
			filling.get().remove(bean.getClass());
		}

		return bean;
	}

	/**
	 * Counters and fixed values for one fill pass: ints and longs start at 0, floats and doubles
	 * at 1.5, and each numeric draw adds one to its counter.
	 */
	private static class SampleValues {
		int i = 0;
		long l = 0;
		double d = 1.5;
		float f = 1.5f;
		/**
		 * Created once per SampleValues, so every Date property in one bean receives the same
		 * instance.
		 */
		Date date = new Date();
		String string = "...";
		String email = "someone@someplace.com";
	}

}
