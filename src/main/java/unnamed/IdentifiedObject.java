/*
 * Abstract base that gives each subclass an integer id, fixed once construction sets it.
 */
package unnamed;

public abstract class IdentifiedObject {
  public final int id;

  public IdentifiedObject(int id) {
    this.id = id;
  }
}
