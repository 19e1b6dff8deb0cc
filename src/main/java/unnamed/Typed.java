/*
 * Lets an item report an int type code.
 */
package unnamed;

public interface Typed {
    int getType();
}
