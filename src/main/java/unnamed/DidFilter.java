/*
 * Range filter on the device id's remainder modulo a configured prime.
 */
package unnamed;

public class DidFilter
  extends RangeFilter
{
  public static String getClassName()
  {
    return VersionFilter.class.getPackage().getName() + ".DidFilter";
  }
}
