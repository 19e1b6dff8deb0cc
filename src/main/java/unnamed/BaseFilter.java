/*
 * Base of the filters: a type string picks a filter class name, which is then loaded reflectively
 * so FilterRunner can instantiate and configure it. The Context passed in is kept in a static
 * field shared by every filter instance.
 */
package unnamed;

import com.my.file.free.util.Logger2;

import android.content.Context;

public class BaseFilter
{
  protected static Context appContext;
  protected String className = "";
  
  public Class<?> loadFilterClass()
  {
    Logger2.info("BaseFilter", "\u7c7b\u540d\uff1a" + this.className);
    Class filterClass;
    try
    {
      // An unknown type leaves className as "", which Class.forName rejects, so the method returns
      // null and the caller stops.
      filterClass = Class.forName(this.className);
    }
    catch (ClassNotFoundException e)
    {
      Logger2.log("BaseFilter", e.getMessage());
      e.printStackTrace();
      filterClass = null;
    }
    return filterClass;
  }
  
  // Maps the configured filter type to the filter's class name
  public void setFilterType(String type, Context context)
  {
    // Overwritten on every call, so it holds the context from the most recent call.
    appContext = context;
    if (type.equals("version")) {
      this.className = VersionFilter.getClassName();
    } else if (type.equals("country")) {
      this.className = CountryFilter.getClassName();
    } else if (type.equals("lang")) {
      this.className = LangFilter.getClassName();
    } else if (type.equals("did")) {
      this.className = DidFilter.getClassName();
    } else if (type.equals("rnd")) {
      this.className = RndFilter.getClassName();
    } else if (type.equals("package")) {
      this.className = PackageFilter.getClassName();
    }
  }
}
