/*
 * List filter checked against the device language string by FilterRunner.
 */
package unnamed;

public class LangFilter
  extends ListFilter
{
  public static String getClassName()
  {
    return VersionFilter.class.getPackage().getName() + ".LangFilter";
  }
}
