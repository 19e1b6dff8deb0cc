/*
 * Shows bitmaps and drawables in an ImageView. It extends the base size lookup with two fallbacks:
 * first the ImageView's private max width or height, read by reflection, then a fixed size given
 * to the constructor. Animated drawables are started as soon as they are set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class FixedSizeImageViewTarget
  extends BaseViewTarget
{
  /**
   * Index 0 is width and index 1 is height. It stays {0,0} with the one-argument constructor, so
   * the last fallback then yields 0.
   */
  public int[] fixedSize = new int[2];
  
  public FixedSizeImageViewTarget(ImageView imageView)
  {
    super(imageView);
  }
  
  /**
   * Only the first two entries of size are copied; an array shorter than two throws.
   */
  public FixedSizeImageViewTarget(ImageView imageView, int[] size)
  {
    super(imageView);
    this.fixedSize[0] = size[0];
    this.fixedSize[1] = size[1];
  }
  
  @Override
  public int getWidth()
  {
    int width = super.getWidth();
    // For example, an unlaid-out wrap-content view gets -2 from the base class. An unset max reads
    // as Integer.MAX_VALUE and is mapped to 0, so fixedSize[0] is returned.
    if (width <= 0)
    {
      ImageView imageView = (ImageView)this.viewRef.get();
      if (imageView != null) {
        width = readIntField(imageView, "mMaxWidth");
      }
      if (width <= 0) {
        width = this.fixedSize[0];
      }
    }
    return width;
  }
  
  @Override
  public int getHeight()
  {
    int height = super.getHeight();
    if (height <= 0)
    {
      ImageView imageView = (ImageView)this.viewRef.get();
      if (imageView != null) {
        height = readIntField(imageView, "mMaxHeight");
      }
      if (height <= 0) {
        height = this.fixedSize[1];
      }
    }
    return height;
  }
  
  @Override
  protected void setDrawableOnView(Drawable drawable, View view)
  {
    ((ImageView)view).setImageDrawable(drawable);
    // An AnimationDrawable does not play by itself, so start() begins the animation.
    if ((drawable instanceof AnimationDrawable)) {
      ((AnimationDrawable)drawable).start();
    }
  }
  
  @Override
  protected void setBitmapOnView(Bitmap bitmap, View view)
  {
    ((ImageView)view).setImageBitmap(bitmap);
  }
  
  /**
   * Any reflection failure leaves the result at 0, and so do values that are non-positive or equal
   * to Integer.MAX_VALUE.
   */
  private static int readIntField(Object object, String fieldName)
  {
    int value = 0;
    try
    {
      Field field = ImageView.class.getDeclaredField(fieldName);
      field.setAccessible(true);
      value = ((Integer)field.get(object)).intValue();
      if ((value <= 0) || (value >= Integer.MAX_VALUE)) {
        value = 0;
      }
    }
    catch (Exception e)
    {
    }
    return value;
  }
}
