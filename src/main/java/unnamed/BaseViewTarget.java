/*
 * Adapts an Android View to the Target2 contract, holding it only through a weak reference. The
 * size getters report a size from the measured view or its layout params, and isCleared tells
 * whether the view has been collected. displayBitmap and displayDrawable put content on the view.
 * Subclasses supply setBitmapOnView and setDrawableOnView. The base class calls them only on the
 * main looper thread and only while the view is still reachable. It returns false otherwise, so
 * the caller knows nothing was shown.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BaseViewTarget
  implements Target2
{
  /**
   * Weak so that this target does not keep the view reachable; every method must handle get()
   * returning null.
   */
  protected Reference<View> viewRef;
  /**
   * When false, the measured size is ignored and only the layout params dimension is returned.
   */
  protected boolean honorViewSize;
  
  public BaseViewTarget(View view)
  {
    this(view, true);
  }
  
  public BaseViewTarget(View view, boolean honorViewSize)
  {
    if (view == null) {
      throw new IllegalArgumentException("view must not be null");
    }
    this.viewRef = new WeakReference<View>(view);
    this.honorViewSize = honorViewSize;
  }
  
  @Override
  public int getWidth()
  {
    View view = this.viewRef.get();
    int width;
    if (view != null)
    {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // -2: WRAP_CONTENT
      if (this.honorViewSize && layoutParams != null && layoutParams.width != -2) {
        width = view.getWidth();
      } else {
        width = 0;
      }
      // Before layout the measured width is 0, so this falls back to layoutParams.width. That can
      // be a non-positive value such as -1 or -2, which subclasses treat as unknown.
      if ((width <= 0) && (layoutParams != null)) {
        width = layoutParams.width;
      }
    }
    else
    {
      width = 0;
    }
    return width;
  }
  
  @Override
  public int getHeight()
  {
    View view = this.viewRef.get();
    int height;
    if (view != null)
    {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // Same rule as getWidth, applied to height.
      if (this.honorViewSize && layoutParams != null && layoutParams.height != -2) {
        height = view.getHeight();
      } else {
        height = 0;
      }
      if ((height <= 0) && (layoutParams != null)) {
        height = layoutParams.height;
      }
    }
    else
    {
      height = 0;
    }
    return height;
  }
  
  @Override
  public boolean isCleared()
  {
    // True once the view has been garbage collected; the weak reference cannot be refilled.
    return this.viewRef.get() == null;
  }
  
  @Override
  public int getViewHashCode()
  {
    View view = this.viewRef.get();
    // Once the view is gone this falls back to this target's own identity hash, so the value
    // changes after collection.
    return view == null ? super.hashCode() : view.hashCode();
  }
  
  public boolean displayDrawable(Drawable drawable)
  {
    boolean bool = false;
    // Views may only be touched on the UI thread; off it the call returns false without posting
    // anything.
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      View view = this.viewRef.get();
      if (view != null)
      {
        setDrawableOnView(drawable, view);
        bool = true;
      }
    }
    return bool;
  }
  
  @Override
  public boolean displayBitmap(Bitmap bitmap)
  {
    boolean bool = false;
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      View view = this.viewRef.get();
      if (view != null)
      {
        setBitmapOnView(bitmap, view);
        bool = true;
      }
    }
    return bool;
  }
  
  protected abstract void setBitmapOnView(Bitmap bitmap, View view);
  
  protected abstract void setDrawableOnView(Drawable drawable, View view);
}
