/*
 * Fetches remote A/B test configuration, splits the response into per-feature config objects and
 * passes them on to other components. requestConfig builds an AbtestCenterService request from
 * locale, channel, install age, version and device id. Its callback hands the JSON to parseConfig,
 * which fills the config fields, saves the drawer section to preferences and notifies listeners.
 * Every getter first calls refreshIfExpired, which starts a new request only when a stored request
 * time exists and is more than eight hours old. The requesting flag keeps a second request from
 * starting while one is pending.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.cpcphone.abtestcenter.exception.ParamException;
import com.cs.utils.net.request.THttpRequest;
import com.google.gson.Gson;
import com.my.file.free.TheApplication;
import com.my.file.free.function.brightestflashlightpro.lock.LockManager;
import com.my.file.free.util.DateUtils;
import com.my.file.free.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ABConfigManager {
	private static final String TAG = "ABConfigManager";
	private Gson gson = new Gson();
	private static ABConfigManager instance;
	/**
	 * Set at the start of requestConfig and cleared by each callback or by a ParamException; while
	 * it is true, further calls only log and return.
	 */
	private boolean requesting;
	/**
	 * The config fields keep their previous value when their section is missing from a response or
	 * fails to parse.
	 */
	private DrawerConfig drawerConfig;
    private PageConfig sceneConfig;
	private UserJudgeConfig boostConfig;
	private ToolLockerConfig lockConfig;
	private AdConfig recentConfig;
	private FloatingWindowConfig flashConfig;
	private FakeFullScreenConfig cleanConfig;
	private ToolLockerAdBlockConfig toolLockConfig;

	/**
	 * Creates the single instance lazily under a class lock, so the constructor, and any request
	 * it starts, runs once.
	 */
	public static ABConfigManager getInstance() {
		synchronized (ABConfigManager.class) {
			if (instance == null) {
				instance = new ABConfigManager();
			}
			return instance;
		}
	}

	/**
	 * Requests at construction only if a request time is already stored or the
	 * key_ab_remote_request flag is set. On a fresh install with neither, nothing is fetched until
	 * requestConfig is called directly, because refreshIfExpired also needs a stored time.
	 */
	private ABConfigManager() {
		long lastRequestTime = PreferenceCache.getInstance(TheApplication.getInstance())
				.getLong("key_ab_remote_request_time", 0L);
		boolean firstRequest = PreferenceCache.getInstance(TheApplication.getInstance()).getBoolean("key_ab_remote_request", false);
		if (lastRequestTime > 0 || firstRequest) {
		    requestConfig();
		} 
	}

    public void requestConfig() {
		if (!requesting) {
			Logger2.info(TAG, "开始请求配置");
			requesting = true;
			Context context = TheApplication.getAppContext();
			// Country code of the current default locale, sent as the local parameter.
			String country = context.getResources().getConfiguration().locale.getCountry();
			PreferenceCache mPrefer = PreferenceCache.getInstance(context);
			int mOldVersionCode = mPrefer.getInt("key_last_launch_version_code", 0);
			// 2 when the stored last-launch version code is 0, which is also what a missing key
			// reads as, or 16; any other value gives 1. For example, a stored 12 gives 1.
			int isUpgrade = (mOldVersionCode == 0 || mOldVersionCode == 16) ? 2 : 1;
			final long installTime = mPrefer.getLongUncached("key_first_install_time",
                    System.currentTimeMillis());
            // Math.max keeps cDay at 1 or more. With no stored install time the fallback is now,
            // so the elapsed time is 0.
            int cDay = Math.max((int) DateUtils.getTimeBlock(System.currentTimeMillis() - installTime),1);
			Log.d("ab_request_info ", cDay + " 天");
			int vipOut = ChannelInfoManager.getInstance().getUserFrom();
			String androidId = android.provider.Settings.Secure.getString(
					context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // Each sid listed here matches an infos_<sid> key that parseConfig reads from the
            // datas object.
            AbtestCenterService abTest = new AbtestCenterService.Builder()
                    .sid(new int[]{503, 265, 260, 270, 401, 522, 241})
                    .cid(253).cid2(344).cVersion(16)
                    .local(country).utmSource(ChannelInfoManager.getInstance().getUtmSource())
                    .userFrom(vipOut).entrance(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE)
					.cdays(cDay).isUpgrade(isUpgrade).androidId(androidId)
					.build(context);

			Logger2.info("ab_request_info", " sid: " + abTest.getSid() + " | cid: " +

					abTest.getCid() + " | cid2: " + abTest.getCid2() + " | cVersion: " + abTest.getCVersion() +

					" | local: " + abTest.getLocal() + "| utm_source: " + abTest.getUtmSource() +

					" | user_from: " + abTest.getUserFrom() + " | entrance: " + abTest.getEntrance() +

					" | cdays: " + abTest.getCDays() + " | isupgrade: " + abTest.getIsUpgrade() +
					" | androidId: " + androidId +
					" | mUrl: ");
            try {
                // Each callback clears requesting and stores the current time as the last request
                // time, so refreshIfExpired waits another eight hours even after a failure.
                abTest.request(new AbtestCenterService.ResultCallback() {
                    @Override
                    public void onResponse(String response) {
                        requesting = false;
                        Logger2.info(TAG,response);
                        // The time is stored before parsing, so a response that fails to parse
                        // still counts as a fresh request.
                        PreferenceCache.getInstance(TheApplication.getInstance()).putLong(
                                "key_ab_remote_request_time",
                                System.currentTimeMillis());
                        JSONObject responseObject = null;
                        try {
                            responseObject = new JSONObject(response);
                            parseConfig(responseObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(THttpRequest request, String response, int statusCode) {
                        Logger2.error("onResponse error","response : " + response + " code :" + statusCode );
                        requesting = false;
                        PreferenceCache.getInstance(TheApplication.getInstance()).putLong(
                                "key_ab_remote_request_time", System.currentTimeMillis());
                    }
                    @Override
                    public void onException(THttpRequest request, int statusCode) {
                        Logger2.error("onResponse error", "mRequestType : "+request.mRequestType + " code :" + statusCode + request.toString());
                        requesting = false;
                        PreferenceCache.getInstance(TheApplication.getInstance()).putLong(
                                "key_ab_remote_request_time", System.currentTimeMillis());
                        // Falls back to the recent config cached in preferences, so subscribers
                        // still receive a value.
                        loadRecentConfig();
                    }
                });
            } catch (ParamException paramError) {
                // Without this reset, every later call would see requesting as true and return
                // early.
                Log.e("ParamException",paramError.getErrorMessage());
                requesting = false;
                PreferenceCache.getInstance(TheApplication.getInstance()).putLong(
                        "key_ab_remote_request_time",
                        System.currentTimeMillis());
            }
        } else {
			Logger2.info(TAG,"正在请求，返回");
		}
	}
    /**
     * Restores recentConfig from the JSON cached under ab_config_recentconfig; a missing or empty
     * value leaves the field untouched. Posting it sticky lets subscribers that register later
     * still receive it.
     */
    private void loadRecentConfig(){
        PreferenceCache preferenceCache = PreferenceCache.getInstance(TheApplication.getAppContext());
        String recentJson = preferenceCache.getString("ab_config_recentconfig",null);
        if (!TextUtils.isEmpty(recentJson)) {
            recentConfig = gson.fromJson(recentJson, AdConfig.class);
            TheApplication.getGlobalEventBus().postSticky(recentConfig);
        }
    }
    /**
     * Each section is parsed in its own try, so one malformed section does not stop the rest. Hit
     * ids stay -1 for a section that is absent or throws before its ids are read; a present
     * section without abtest_id or filter_id gives 0 through optInt. A missing success or datas
     * key throws JSONException, which skips all sections but still runs the ad and lock steps at
     * the end.
     */
    private void parseConfig(JSONObject object) {
		Logger2.info(TAG,"解析配置");
        try {
            if (object.getBoolean("success")) {
                JSONObject dataObject = object.getJSONObject("datas");
                int drawerAbtestId = -1;
                int drawerFilter = -1;
                int boostAbtestId = -1;
                int sceneAbtestId = -1;
                int recentAbtestId = -1;
                int lockAbTestId = -1;
                int flashAbtestId = -1;
                int cleanAbtestId = -1;
                int boostFilterId = -1;
                int sceneFilterId = -1;
                int flashFilterId = -1;
                int cleanFilterId = -1;
                int lockFilterId = -1;
                int recentFilterId = -1;
                // optString gives null when the key is absent, so a missing section is skipped.
                String drawerInfo = dataObject.optString("infos_260", null);
                JSONObject drawerObject;
                if (null != drawerInfo) {
                    try {
                        drawerObject = new JSONObject(drawerInfo);
                        drawerConfig = new DrawerConfig(drawerObject);
                        // Only the drawer section's raw JSON is saved to preferences here.
                        PreferenceCache.getInstance(TheApplication.getAppContext()).putString("ab_config_drawer", drawerInfo);
                        // The runnable reads the drawerConfig field when it runs, so if a later
                        // parse has already replaced it, the listeners get the newer config.
                        TheApplication.postRunnable(new Runnable() {
							@Override
							public void run() {
								// With nothing stored, lastId is 0, so any non-zero id counts as a
								// change. For example, stored 0 and new id 57 give change = true.
								long lastId = PreferenceCache.getInstance(TheApplication.getAppContext()).getLong("ab_config_drawer_abtest_id", 0L);
								uploadTrack("t000_AD_ABtestusb");
								boolean change = false;
								if (drawerConfig.getAbtestId() != lastId) {
									change = true;
								}
								// The new id is stored before the listeners run, so the next parse
								// compares against it, and all six listeners receive the same
								// change flag.
								PreferenceCache.getInstance(TheApplication.getAppContext()).putLong("ab_config_drawer_abtest_id", drawerConfig.getAbtestId());
								TaskConfigUpdater.getInstance().onDrawerConfigChanged(drawerConfig, change);
								WidgetConfigUpdater.getInstance().onDrawerConfigChanged(drawerConfig, change);
								LossSpaceMonitor.getInstance().onVipChanged(drawerConfig, change);
								NewAppInstallMonitor.getInstance().onPolicyChanged(drawerConfig, change);
								UninstallMonitor.getInstance().onSwitchChanged(drawerConfig, change);
								WifiAutoScanManager.getInstance().onUsbStateChanged(drawerConfig, change);
							}
						});

                        // Read after the runnable is posted; if anything above throws, both ids
                        // stay -1.
                        drawerAbtestId = drawerObject.optInt("abtest_id");
                        drawerFilter = drawerObject.optInt("filter_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String cleanInfo = dataObject.optString("infos_265", null);
                JSONObject cleanObject;
                if (null != cleanInfo) {
                    try {
                        cleanObject = new JSONObject(cleanInfo);
                        cleanConfig = new FakeFullScreenConfig(cleanObject);

                        cleanAbtestId = cleanObject.optInt("abtest_id");
                        cleanFilterId = cleanObject.optInt("filter_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String flashInfo = dataObject.optString("infos_270", null);
                JSONObject flashObject;
                if (null != flashInfo) {
                    try {
                        flashObject = new JSONObject(flashInfo);
                        flashConfig = new FloatingWindowConfig(flashObject);
                        flashAbtestId = flashObject.optInt("abtest_id");
                        flashFilterId = flashObject.optInt("filter_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String boostInfo = dataObject.optString("infos_401", null);
                JSONObject boostObject;
                if (null != boostInfo) {
                    try {
                        boostObject = new JSONObject(boostInfo);
                        boostConfig = new UserJudgeConfig(boostObject);
                        boostAbtestId = boostObject.optInt("abtest_id");
                        boostFilterId =  boostObject.optInt("filter_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String sceneInfo = dataObject.optString("infos_522", null);
                JSONObject sceneObject;
                if (null != sceneInfo) {
                    try {
                        sceneObject = new JSONObject(sceneInfo);
                        sceneConfig = new PageConfig(sceneObject);
                        sceneAbtestId = sceneObject.optInt("abtest_id");
                        sceneFilterId = sceneObject.optInt("filter_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String recentInfo = dataObject.optString("infos_503", null);
                if (null != recentInfo) {
                    try{
                        // If the Gson parse or the post throws, the copy cached in preferences is
                        // loaded instead, and the ids stay -1 when the parse itself failed.
                        recentConfig = gson.fromJson(recentInfo, AdConfig.class);
                        TheApplication.getGlobalEventBus().postSticky(recentConfig);
                        recentAbtestId = recentConfig.getAbtestId();
                        recentFilterId = recentConfig.getFilterId();
                    }catch (Exception e) {
                        loadRecentConfig();
                        e.printStackTrace();
                    }
                }

                String lockInfo = dataObject.optString("infos_241", null);
                JSONObject lockObject;
                if (null != lockInfo) {
                    try {
                        lockObject = new JSONObject(lockInfo);
                        lockConfig = new ToolLockerConfig(lockObject);
                        if(lockConfig != null){
                            // The lock switch is applied as soon as this section parses, and again
                            // after all sections from whatever lockConfig then holds.
                            LockManager.getInstance().setLockEnabled(lockConfig.isLockScreenSwitch());
                        } else {
                            PreferenceCache mPrefer = PreferenceCache.getInstance(TheApplication.getAppContext());
                            LockManager.getInstance().setLockEnabled(mPrefer.getBoolean("key_is_locker_open", false));
                        }
                        lockAbTestId = lockObject.optInt("abtest_id");
                        lockFilterId = lockObject.optInt("filter_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The id arrays follow the order of the sid array
                AbtestCenterService.recordHitIds(TheApplication.getInstance(),344,new int[]{
                                        260, 265, 270, 401, 503, 522, 241},
                        new int[]{drawerAbtestId, cleanAbtestId, flashAbtestId, boostAbtestId, recentAbtestId, sceneAbtestId, lockAbTestId},
                        new int[]{drawerFilter, cleanFilterId, flashFilterId, boostFilterId, recentFilterId, sceneFilterId, lockFilterId});
            } else {
                // When success is false, configs from an earlier parse are kept, and only drawer,
                // lock and flash configs that are still null get defaults built from a null JSON
                // object.
                if(drawerConfig == null) {
                    drawerConfig = new DrawerConfig(null);
                }
                if(lockConfig == null)
                    lockConfig = new ToolLockerConfig(null);
                if(flashConfig == null) {
                    flashConfig = new FloatingWindowConfig(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after every parse, including an unsuccessful or malformed one, whenever the current
        // drawer config has the ad function chosen.
        if(drawerConfig != null && drawerConfig.isAdFunctionChoice()){
            TheApplication.getGlobalEventBus().postSticky(new AdRefreshEvent());
        }
        if(lockConfig != null){
            LockManager.getInstance().setLockEnabled(lockConfig.isLockScreenSwitch());
        } else {
            PreferenceCache mPrefer = PreferenceCache.getInstance(TheApplication.getAppContext());
            LockManager.getInstance().setLockEnabled(mPrefer.getBoolean("key_is_locker_open", false));
        }
	}

	/**
	 * Calls requestConfig only when a request time is stored and more than 8 * 60 * 60 * 1000 =
	 * 28,800,000 ms have passed since it. Returns true whenever it called requestConfig, even if
	 * that call returned early because a request was already pending.
	 */
	private boolean refreshIfExpired() {
		Logger2.info(TAG,"检查缓存是否过期");
		long lastRequestTime = PreferenceCache.getInstance(TheApplication.getInstance())
				.getLong("key_ab_remote_request_time", 0L);
		if (lastRequestTime > 0
				&& System.currentTimeMillis() - lastRequestTime > 8 * 60 * 60 * 1000) {
			Logger2.info(TAG,"缓存过期，从新请求配置");
			requestConfig();
			return true;
		}
		return false;
	}

	/**
	 * Each getter may start a refresh but returns the current field at once, so refreshed values
	 * appear only on later calls, and a field can be null until a parse has set it.
	 */
	public DrawerConfig getDrawerConfig() {
		refreshIfExpired();
		return drawerConfig;
	}

    public PageConfig getSceneConfig() {
        refreshIfExpired();
        return sceneConfig;
    }

	public UserJudgeConfig getBoostConfig() {
		refreshIfExpired();
		return boostConfig;
	}

	public ToolLockerConfig getLockConfig() {
		refreshIfExpired();
		return lockConfig;
	}

    public AdConfig getRecentConfig() {
        refreshIfExpired();
        return recentConfig;
    }

    public FloatingWindowConfig getFlashConfig() {
        refreshIfExpired();
        return flashConfig;
    }

    public FakeFullScreenConfig getCleanConfig() {
        refreshIfExpired();
        return cleanConfig;
    }

	public ToolLockerAdBlockConfig getToolLockConfig() {
		Logger2.info(TAG,"获取工具锁广告屏蔽配置");
		refreshIfExpired();
		return toolLockConfig;
	}

	/**
	 * Reports one statistics event carrying only the given operation id; it is sent on every
	 * drawer update.
	 */
	private void uploadTrack(String operataId) {
		StatisticsBean bean = StatisticsBean.create();
		bean.operateId = operataId;
		StatisticsReporter.reportStatistics(bean);
		Logger2.debug(TAG, "上传" + " " + operataId);
	}
}
