/*
 * Exercises ObjectMapper's reflective property access on small beans. Properties are named by the
 * part after get, set or is, capitalised, and joined by dots into paths through nested getters.
 * The tests cover setting and reading by path, turning a Long into an int property, getters with
 * no setter, private accessors, anonymous classes each keeping their own properties, and filling a
 * bean with sample values.
 */
package snap.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectMapperTest {

	public static class Address {
		private String city;
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
	}

	/**
	 * The name starts as "Ada", so Initial reads "A". The address is created eagerly, so the path
	 * Address.City has an object to set. Initial and Adult have getters but no setters.
	 */
	public static class Person {
		private String name = "Ada";
		private int age;
		private Address address = new Address();
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Address getAddress() { return address; }
		public void setAddress(Address address) { this.address = address; }
		public String getInitial() { return name.substring(0, 1); }
		public boolean isAdult() { return age >= 18; }
	}

	/**
	 * Holds a parent of its own type, three small primitives, private label accessors and a method
	 * named just get that returns the node itself.
	 */
	public static class Node {
		private Node parent;
		private short rank;
		private byte level;
		private char mark;
		private String label;
		public Node getParent() { return parent; }
		public void setParent(Node parent) { this.parent = parent; }
		public short getRank() { return rank; }
		public void setRank(short rank) { this.rank = rank; }
		public byte getLevel() { return level; }
		public void setLevel(byte level) { this.level = level; }
		public char getMark() { return mark; }
		public void setMark(char mark) { this.mark = mark; }
		private String getLabel() { return label; }
		private void setLabel(String label) { this.label = label; }
		public Node get() { return this; }
	}

	@Test
	public void setsAndGetsByPath() {
		Person person = new Person();
		ObjectMapper.setFieldValue("Address.City", person, "Oslo");
		// A Long is passed for an int property. It reads back as 42, and the reported type is the
		// primitive int.class, not Integer.
		ObjectMapper.setFieldValue("Age", person, 42L);
		assertEquals("Oslo", ObjectMapper.getFieldValue("Address.City", person));
		assertEquals(42, ObjectMapper.getFieldValue("Age", person));
		assertEquals(int.class, ObjectMapper.getFieldType("Age", person));
	}

	@Test
	public void everyGetterWithoutSetterIsReadable() {
		Person person = new Person();
		assertEquals("A", ObjectMapper.getFieldValue("Initial", person));
		// The is-prefixed getter is read as Adult, and an age of 0 gives false.
		assertEquals(false, ObjectMapper.getFieldValue("Adult", person));
	}

	@Test
	public void privateAccessorsAndAMethodNamedGet() {
		Node node = new Node();
		// The label's accessors are private, so they can only be reached through reflection.
		ObjectMapper.setFieldValue("Label", node, "root");
		assertEquals("root", ObjectMapper.getFieldValue("Label", node));
	}

	@Test
	public void beansOfTwoAnonymousClassesKeepTheirOwnProperties() {
		// Both classes are anonymous subclasses of Object. Reading Color from one and Size from
		// the other checks that properties found on one class are not used for the other.
		Object first = new Object() {
			public String getColor() { return "red"; }
		};
		Object second = new Object() {
			public int getSize() { return 3; }
		};
		assertEquals("red", ObjectMapper.getFieldValue("Color", first));
		assertEquals(3, ObjectMapper.getFieldValue("Size", second));
	}

	@Test
	public void samplesFillSmallPrimitivesAndLeaveTheOwnTypeNull() {
		Node node = (Node) ObjectMapper.fillBeanWithSamples(new Node());
		assertEquals('a', node.getMark());
		assertEquals("...", ObjectMapper.getFieldValue("Label", node));
		assertNull(node.getParent());
		// Only the sum is pinned, not which of rank and level holds the sample value.
		assertEquals(1, node.getRank() + node.getLevel());
	}
}
