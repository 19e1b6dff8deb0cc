/*
 * List filter on the app version code that adds optional min and max bounds; FilterRunner tests
 * include, then this range, then exclude.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class VersionFilter
  extends ListFilter
{
  private String minVersion = "";
  private String maxVersion = "";
  
  public void setMinVersion(String minVersion)
  {
    this.minVersion = minVersion;
  }
  
  public void setMaxVersion(String maxVersion)
  {
    this.maxVersion = maxVersion;
  }
  
  public boolean isVersionInRange(Context context)
  {
    boolean inRange = true;
    // With neither bound set the version is in range; with one bound only that side is checked,
    // e.g. min "10" alone rejects version code 9 and accepts 10; with both set the code must
    // satisfy min <= code <= max. A non-numeric bound throws NumberFormatException.
    if ((!TextUtils.isEmpty(this.maxVersion)) || (!TextUtils.isEmpty(this.minVersion)))
    {
      int versionCode = DeviceUtils.getVersionCode(context);
      boolean outOfRange;
      if ((!TextUtils.isEmpty(this.minVersion)) && (TextUtils.isEmpty(this.maxVersion))) {
        outOfRange = versionCode < Integer.parseInt(this.minVersion);
      } else if ((TextUtils.isEmpty(this.minVersion)) && (!TextUtils.isEmpty(this.maxVersion))) {
        outOfRange = versionCode > Integer.parseInt(this.maxVersion);
      } else {
        outOfRange = (TextUtils.isEmpty(this.minVersion)) || (TextUtils.isEmpty(this.maxVersion)) || (versionCode < Integer.parseInt(this.minVersion)) || (versionCode > Integer.parseInt(this.maxVersion));
      }
      if (outOfRange) {
        inRange = false;
      }
    }
    return inRange;
  }
  
  public static String getClassName()
  {
    return VersionFilter.class.getPackage().getName() + ".VersionFilter";
  }
}
