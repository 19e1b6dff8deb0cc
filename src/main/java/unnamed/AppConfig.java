/*
 * Holds one config entry's url, data, version and an optional extra, set directly or parsed from
 * key=value text, plus static flags shared with other code.
 */
package unnamed;

import java.util.Scanner;

public class AppConfig
{
  /**
   * Which source ForegroundAppWatcher reads the top app from: the primary or the secondary one
   * alone, or (both false) TopComponentUtils' own choice.
   */
  public static boolean usePrimarySource = false;
  public static boolean useSecondarySource = false;
  /**
   * These three compare the device API level with 21, 19 and 11, and are fixed once when the class
   * loads.
   */
  public static final boolean isLollipopAbove = android.os.Build.VERSION.SDK_INT >= 21;
  public static final boolean isKitKatAbove = android.os.Build.VERSION.SDK_INT >= 19;
  public static final boolean isNewApi = android.os.Build.VERSION.SDK_INT >= 11;

  private String url;
  private String data;
  private String version;
  private String extra;
  
  public AppConfig(String url, String data, String version)
  {
    this.url = url;
    this.data = data;
    this.version = version;
  }
  
  // Parses "key=value" lines for url, version and data
  public AppConfig(char[] chars)
  {
    // A later line with the same key overwrites an earlier one, absent keys stay null and other
    // lines are ignored; e.g. "version= 3 " gives "3" after substring(8) and trim.
    Scanner scanner = new Scanner(new String(chars));
    String line;
    while (scanner.hasNextLine())
    {
      line = scanner.nextLine();
      if (line.startsWith("url=")) {
        this.url = line.substring(4).trim();
      } else if (line.startsWith("version=")) {
        this.version = line.substring(8).trim();
      } else if (line.startsWith("data=")) {
        this.data = line.substring(5).trim();
      }
    }
    scanner.close();
  }
  
  public String getVersion()
  {
    return this.version;
  }
  
  public String getData()
  {
    return this.data;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public String getExtra()
  {
    return this.extra;
  }
  
  public void setExtra(String extra)
  {
    this.extra = extra;
  }
}
