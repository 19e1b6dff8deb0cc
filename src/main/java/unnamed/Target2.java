/*
 * Lets callers query a display target for its size, whether it is gone and a hash, and ask it to
 * show a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public abstract interface Target2
{
  public abstract int getWidth();
  
  public abstract int getHeight();
  
  public abstract boolean isCleared();
  
  public abstract int getViewHashCode();
  
  public abstract boolean displayBitmap(Bitmap bitmap);
}
