/*
 * Callback that receives either a string result or the exception that prevented one.
 */
package unnamed;

public abstract interface ResultCallback2
{
  public abstract void onResult(String result);
  
  public abstract void onError(Exception exception);
}
