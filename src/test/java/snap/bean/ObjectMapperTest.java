package snap.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjectMapperTest {

	public static class Address {
		private String city;
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
	}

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

	@Test
	public void setsAndGetsByPath() {
		Person person = new Person();
		ObjectMapper.setFieldValue("Address.City", person, "Oslo");
		ObjectMapper.setFieldValue("Age", person, 42L);
		assertEquals("Oslo", ObjectMapper.getFieldValue("Address.City", person));
		assertEquals(42, ObjectMapper.getFieldValue("Age", person));
		assertEquals(int.class, ObjectMapper.getFieldType("Age", person));
	}

	@Test
	public void everyGetterWithoutSetterIsReadable() {
		Person person = new Person();
		assertEquals("A", ObjectMapper.getFieldValue("Initial", person));
		assertEquals(false, ObjectMapper.getFieldValue("Adult", person));
	}
}
