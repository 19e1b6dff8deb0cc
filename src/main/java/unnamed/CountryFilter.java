/*
 * List filter checked against the device country string by FilterRunner.
 */
package unnamed;

public class CountryFilter
  extends ListFilter
{
  public static String getClassName()
  {
    return VersionFilter.class.getPackage().getName() + ".CountryFilter";
  }
}
