/*
 * Reads one filter config JSON, turns its type into a filter class via BaseFilter, creates that
 * filter reflectively, copies the relevant JSON fields onto it and then tests the current device
 * against it. Outcomes go to static flags in FilterResult, and this code only ever sets a flag to
 * false, so a flag that is already false stays false and nothing here sets it back to true. A
 * config whose type is unknown changes no flag.
 */
package unnamed;

import com.my.file.free.util.Logger2;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class FilterRunner
{
  public static void runFilterByType(JSONObject config, Context context)
  {
    // optString returns "" for a missing key, so setFilterType never sees null and a missing type
    // matches none of its branches.
    String type = config.optString("type");
    BaseFilter baseFilter = new BaseFilter();
    baseFilter.setFilterType(type, context);
    Class<?> filterClass = baseFilter.loadFilterClass();
    if (filterClass == null) {
      return;
    }
    applyFilterConfig(context, config, filterClass);
  }
  
  public static void applyFilterConfig(Context context, JSONObject config, Class<?> filterClass)
  {
    // These comparisons work because each getClassName joins VersionFilter's package with the
    // simple class name, the same string Class.forName was given earlier.
    String name = filterClass.getName();
    if (name.equals(VersionFilter.getClassName()))
    {
      VersionFilter versionFilter;
      try
      {
        // newInstance relies on the public no-argument constructor each filter class has by
        // default; on failure the filter is skipped and no flag changes.
        versionFilter = (VersionFilter)filterClass.newInstance();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
        return;
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
        return;
      }
      // A missing or empty key skips the setter, so the filter keeps its "" default, which the
      // checks treat as no restriction.
      if (!TextUtils.isEmpty(config.optString("include"))) {
        versionFilter.setInclude(config.optString("include"));
      }
      if (!TextUtils.isEmpty(config.optString("exclude"))) {
        versionFilter.setExclude(config.optString("exclude"));
      }
      if (!TextUtils.isEmpty(config.optString("min"))) {
        versionFilter.setMinVersion(config.optString("min"));
      }
      if (!TextUtils.isEmpty(config.optString("max"))) {
        versionFilter.setMaxVersion(config.optString("max"));
      }
      applyFilter(context, versionFilter);
    }
    else if (name.equals(CountryFilter.getClassName()))
    {
      CountryFilter countryFilter;
      try
      {
        countryFilter = (CountryFilter)filterClass.newInstance();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
        return;
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
        return;
      }
      if (!TextUtils.isEmpty(config.optString("include"))) {
        countryFilter.setInclude(config.optString("include"));
      }
      if (!TextUtils.isEmpty(config.optString("exclude"))) {
        countryFilter.setExclude(config.optString("exclude"));
      }
      applyFilter(context, countryFilter);
    }
    else if (name.equals(LangFilter.getClassName()))
    {
      LangFilter langFilter;
      try
      {
        langFilter = (LangFilter)filterClass.newInstance();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
        return;
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
        return;
      }
      if (!TextUtils.isEmpty(config.optString("include"))) {
        langFilter.setInclude(config.optString("include"));
      }
      if (!TextUtils.isEmpty(config.optString("exclude"))) {
        langFilter.setExclude(config.optString("exclude"));
      }
      applyFilter(context, langFilter);
    }
    else if (name.equals(DidFilter.getClassName()))
    {
      DidFilter didFilter;
      try
      {
        didFilter = (DidFilter)filterClass.newInstance();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
        return;
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
        return;
      }
      // Range filters take prime, min and max instead of include and exclude; prime defaults to
      // null, which TextUtils.isEmpty also treats as empty.
      if (!TextUtils.isEmpty(config.optString("prime"))) {
        didFilter.setPrime(config.optString("prime"));
      }
      if (!TextUtils.isEmpty(config.optString("min"))) {
        didFilter.setMin(config.optString("min"));
      }
      if (!TextUtils.isEmpty(config.optString("max"))) {
        didFilter.setMax(config.optString("max"));
      }
      applyFilter(context, didFilter);
    }
    else if (name.equals(RndFilter.getClassName()))
    {
      RndFilter rndFilter;
      try
      {
        rndFilter = (RndFilter)filterClass.newInstance();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
        return;
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
        return;
      }
      if (!TextUtils.isEmpty(config.optString("prime"))) {
        rndFilter.setPrime(config.optString("prime"));
      }
      if (!TextUtils.isEmpty(config.optString("min"))) {
        rndFilter.setMin(config.optString("min"));
      }
      if (!TextUtils.isEmpty(config.optString("max"))) {
        rndFilter.setMax(config.optString("max"));
      }
      applyFilter(context, rndFilter);
    }
    else if (PackageFilter.getClassName().equals(name))
    {
      PackageFilter packageFilter;
      try
      {
        packageFilter = (PackageFilter)filterClass.newInstance();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
        return;
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
        return;
      }
      if (!TextUtils.isEmpty(config.optString("include"))) {
        packageFilter.setInclude(config.optString("include"));
      }
      if (!TextUtils.isEmpty(config.optString("exclude"))) {
        packageFilter.setExclude(config.optString("exclude"));
      }
      applyFilter(context, packageFilter);
    }
  }
  
  // A filter that the device does not pass clears its flag in FilterResult
  public static void applyFilter(Context context, BaseFilter baseFilter)
  {
    // The branch is chosen by runtime type. For version, include is tested first, then the min/max
    // range, then exclude, and the first failing test clears versionMatched; e.g. include "5,6",
    // exclude "6" and version 6 pass include and range but fail on exclude.
    if ((baseFilter instanceof VersionFilter))
    {
      String version = String.valueOf(DeviceUtils.getVersionCode(context));
      Logger2.debug("FilterRunner", "[FilterTest]\u5f53\u524d\u8bbe\u5907version\uff1a" + version);
      if (((VersionFilter)baseFilter).isIncluded(context, version))
      {
        if (((VersionFilter)baseFilter).isVersionInRange(context))
        {
          if (((VersionFilter)baseFilter).isExcluded(context, version)) {
            FilterResult.versionMatched = false;
          }
        }
        else
        {
          FilterResult.versionMatched = false;
        }
      }
      else
      {
        FilterResult.versionMatched = false;
      }
    }
    else if ((baseFilter instanceof CountryFilter))
    {
      String country = DeviceUtils.getDeviceCountry(context);
      Logger2.debug("FilterRunner", "[FilterTest]\u5f53\u524d\u8bbe\u5907country\uff1a" + country);
      if (((CountryFilter)baseFilter).isIncluded(context, country))
      {
        if (((CountryFilter)baseFilter).isExcluded(context, country)) {
          FilterResult.countryMatched = false;
        }
      }
      else
      {
        FilterResult.countryMatched = false;
      }
    }
    else if ((baseFilter instanceof LangFilter))
    {
      String lang = DeviceUtils.getLanguage(context);
      Logger2.debug("FilterRunner", "[FilterTest]\u5f53\u524d\u8bbe\u5907lang\uff1a" + lang);
      if (((LangFilter)baseFilter).isIncluded(context, lang))
      {
        if (((LangFilter)baseFilter).isExcluded(context, lang)) {
          FilterResult.langMatched = false;
        }
      }
      else
      {
        FilterResult.langMatched = false;
      }
    }
    else if ((baseFilter instanceof DidFilter))
    {
      try
      {
        String androidId = DeviceUtils.getAndroidId(context);
        // The Android id is read as a hexadecimal number; a non-hex id throws
        // NumberFormatException and a null id throws NullPointerException, and both catches below
        // clear didMatched.
        BigInteger deviceId = new BigInteger(androidId, 16);
        if (TextUtils.isEmpty(((DidFilter)baseFilter).getPrime()))
        {
          // Without a prime no remainder can be computed, so the device is treated as not
          // matching.
          FilterResult.didMatched = false;
          Logger2.debug("FilterRunner", "prime:" + ((DidFilter)baseFilter).getPrime());
        }
        else
        {
          int prime = Integer.parseInt(((DidFilter)baseFilter).getPrime());
          // Example: id "ff" is 255; with prime "100" the remainder is 55, so a range of 0..49
          // fails and 50..99 passes.
          int mod = deviceId.mod(new BigInteger(String.valueOf(prime))).intValue();
          Logger2.debug("FilterRunner", "[FilterTest]\u5f53\u524d\u8bbe\u5907did\u7684mod\uff1a" + mod);
          if (!((DidFilter)baseFilter).isInRange(mod)) {
            FilterResult.didMatched = false;
          }
        }
      }
      catch (NumberFormatException e)
      {
        Logger2.log("FilterRunner", e.getMessage());
        FilterResult.didMatched = false;
      }
      catch (NullPointerException e)
      {
        FilterResult.didMatched = false;
        Logger2.log("FilterRunner", e.getMessage());
      }
    }
    else if ((baseFilter instanceof RndFilter))
    {
      if (TextUtils.isEmpty(((RndFilter)baseFilter).getPrime()))
      {
        Logger2.debug("FilterRunner", "prime:" + ((RndFilter)baseFilter).getPrime());
        FilterResult.rndMatched = false;
      }
      else
      {
        // This branch has no try, so a non-numeric prime throws out of the method, and
        // Random.nextInt throws IllegalArgumentException for a prime of zero or less.
        int prime = Integer.parseInt(((RndFilter)baseFilter).getPrime());
        // A fresh draw in 0..prime-1 on every call, so the same device can pass one run and fail
        // the next; prime 100 with min 0 and max 9 passes about one run in ten.
        int randomNumber = new Random().nextInt(prime);
        Logger2.debug("FilterRunner", "[FilterTest]\u5f53\u524d\u8bbe\u5907RandomNumber\uff1a" + randomNumber);
        if (!((RndFilter)baseFilter).isInRange(randomNumber)) {
          FilterResult.rndMatched = false;
        }
      }
    }
    else if ((baseFilter instanceof PackageFilter))
    {
      // The installed package list comes from PackageFilter's static helper and is handed whole to
      // the include and exclude checks.
      List<String> packages = PackageFilter.getInstalledPackages();
      if (((PackageFilter)baseFilter).isIncluded(context, packages))
      {
        if (((PackageFilter)baseFilter).isExcluded(context, packages)) {
          FilterResult.packageMatched = false;
        }
      }
      else
      {
        FilterResult.packageMatched = false;
      }
    }
  }
}
