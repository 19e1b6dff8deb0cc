/*
 * Mutable holder for an integer index, set by the constructor.
 */
package unnamed;

public class Position {
  public int index = -1;

  public Position(int index){
      this.index = index;
  }
}
