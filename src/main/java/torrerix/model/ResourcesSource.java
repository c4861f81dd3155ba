/*
 * A named store of resources of the type parameter, with add and get by name.
 */
package torrerix.model;

public interface ResourcesSource<type> {
	public void addResource(String name, type resource);
	public type getResource(String name);
}
