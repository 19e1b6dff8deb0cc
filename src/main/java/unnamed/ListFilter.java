/*
 * Holds comma-separated include and exclude lists and tests a single string value against them by
 * exact, case-sensitive equality.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class ListFilter
  extends BaseFilter
{
  protected String include = "";
  protected String exclude = "";
  
  public void setInclude(String include)
  {
    this.include = include;
  }
  
  public void setExclude(String exclude)
  {
    this.exclude = exclude;
  }
  
  // An empty include list matches everything
  public boolean isIncluded(Context context, String value)
  {
    if (!TextUtils.isEmpty(this.include))
    {
      // Entries are not trimmed, so "US, CA" holds " CA", which a value "CA" does not equal; empty
      // entries from ",," are skipped. Example: include "US,CA" with value "CA" returns true.
      String[] items = this.include.split(",");
      for (int i = 0; i < items.length; i++)
      {
        if ((!TextUtils.isEmpty(items[i])) && (value.equals(items[i]))) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  // An empty exclude list matches nothing
  public boolean isExcluded(Context context, String value)
  {
    if (!TextUtils.isEmpty(this.exclude))
    {
      String[] items = this.exclude.split(",");
      for (int i = 0; i < items.length; i++)
      {
        if ((!TextUtils.isEmpty(items[i])) && (value.equals(items[i]))) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
}
