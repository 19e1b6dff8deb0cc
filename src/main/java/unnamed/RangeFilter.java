/*
 * Holds a prime and an inclusive min..max range as strings, parsed only when a value is checked.
 */
package unnamed;

import android.text.TextUtils;

public class RangeFilter
  extends BaseFilter
{
  protected String prime;
  protected String min = "";
  protected String max = "";
  
  public String getPrime()
  {
    return this.prime;
  }
  
  public void setPrime(String prime)
  {
    this.prime = prime;
  }
  
  public void setMin(String min)
  {
    this.min = min;
  }
  
  public void setMax(String max)
  {
    this.max = max;
  }
  
  // No bounds matches everything; a single bound matches nothing
  public boolean isInRange(int value)
  {
    boolean inRange = true;
    if ((!TextUtils.isEmpty(this.max)) || (!TextUtils.isEmpty(this.min)))
    {
      if ((!TextUtils.isEmpty(this.max)) && (!TextUtils.isEmpty(this.min)))
      {
        // Bounds are inclusive: with min "0" and max "49", 49 passes and 50 fails; a non-numeric
        // bound throws NumberFormatException to the caller.
        if ((value < Integer.parseInt(this.min)) || (value > Integer.parseInt(this.max))) {
          inRange = false;
        }
      }
      else
      {
        inRange = false;
      }
    }
    return inRange;
  }
}
