/*
 * Formats statistics records and hands them to the StatisticsManager library, holding them back
 * until the privacy agreement is accepted. Public report methods build a separator-joined line and
 * call uploadOrQueue, which picks an upload call by tab id. Without agreement or forcing, the
 * record is added to the singleton's pendingUploads list instead. The singleton subscribes to
 * ClearCacheEvent on the main thread. On that event it unsubscribes and replays each pending
 * record through flushPending. Each replay checks the agreement again, so a record can be queued
 * anew.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;
import com.cs.statistic.utiltool.Machine;
import com.my.file.free.TheApplication;
import com.my.file.free.abtest.ABTest;
import com.my.file.free.eventbus.ClearCacheEvent;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.util.Logger2;
import com.my.file.free.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatisticsReporter {
	/**
	 * Created when the class loads, so the ClearCacheEvent subscription exists from the first call
	 * to any static method.
	 */
	private static final StatisticsReporter instance = new StatisticsReporter();
	/**
	 * Filled by uploadOrQueue and uploadDirect when agreement is missing, and emptied by
	 * flushPending.
	 */
	private final List<PendingUpload> pendingUploads = new ArrayList<PendingUpload>();

	private StatisticsReporter() {
		EventBus.getDefault().register(new MainThreadSubscriber<ClearCacheEvent>() {
			@Override
			@Subscribe(threadMode = ThreadMode.MAIN)
			public void onEventMainThread(ClearCacheEvent clearCacheEvent) {
				// Unregistering before flushing means only the first ClearCacheEvent triggers a
				// replay.
				EventBus.getDefault().unregister(this);
				flushPending();
			}
		});
	}

	private void flushPending() {
		// Works on a copy and clears the list first, because send() may add records back to
		// pendingUploads while the loop runs. Iterating the live list would then throw
		// ConcurrentModificationException.
		List<PendingUpload> pending = new ArrayList<PendingUpload>(pendingUploads);
		pendingUploads.clear();
		for (PendingUpload item : pending) {
			item.send();
		}
	}

	private static class PendingUpload {
		private int type;
		private int eventId;
		private String payload;
		private boolean forced;
		/**
		 * Records which method queued the entry, so send() retries through the same path:
		 * uploadDirect when true, uploadOrQueue when false.
		 */
		private boolean queued;

		public PendingUpload(int type, int eventId, String payload,
							 boolean forced, boolean queued) {
			this.type = type;
			this.eventId = eventId;
			this.payload = payload;
			this.forced = forced;
			this.queued = queued;
		}

		public void send() {
			if (queued) {
				StatisticsReporter.uploadDirect(type, eventId, payload, forced);
			} else {
				StatisticsReporter.uploadOrQueue(type, eventId, payload, forced);
			}
		}
	}
	/**
	 * 上报例子
	 */
	public static void reportStatistics(StatisticsBean bean) {
		reportStatisticsForced(bean, false);
	}

	/**
	 * 上报例子, isForcing为true时不等待隐私协议同意直接上传
	 */
	public static void reportStatisticsForced(StatisticsBean bean,
											  boolean isForcing) {
		// Records with an empty operateId are dropped without any upload or queueing.
		if (!bean.operateId.equals("")) {// 当有“操作位”的时候上报
			int statId = 1437;
			// With operateId "a" and entrance "b" and the other fields empty, the line is
			// 1437||||a||1||b||||||||.
			StringBuilder sb = new StringBuilder();
			sb.append(statId).append("||");
			sb.append(bean.statisticsObject).append("||");
			sb.append(bean.operateId).append("||");
			sb.append("1").append("||");
			sb.append(bean.entrance).append("||");
			sb.append(bean.tab).append("||");
			sb.append(bean.location).append("||");
			sb.append(bean.relativeObject).append("||");
			sb.append(bean.remark);
			uploadOrQueue(101, 1437, sb.toString(), isForcing);
		}
	}

	public static void reportDeviceInfo() {
		// Network state is always passed on, but it still waits in the queue without agreement.
		// The installed-app list is built only once agreement is given.
		reportNetworkState();
		if(PrivacyAgreement.isPrivacyAgreed()) {
			// 上报安装的软件
			reportInstalledApps();
		}
	}

	/**
	 * 上报额外的一些统计
	 */
	private static void sendExtraInfo(ExtraInfoBean extraInfoBean) {
		// An empty data field means nothing is sent or queued.
		if (!extraInfoBean.data.equals("")) {
			int statId = 1438;
			StringBuffer statOther = new StringBuffer();
			statOther.append(statId).append("||");
			statOther.append(extraInfoBean.data).append("||");// 数据

			statOther.append(extraInfoBean.type).append("||");// 数据类型

			// The two trailing fields are always empty, giving 1438||data||type||||.
			statOther.append("").append("||");
			statOther.append("");
			uploadOrQueue(102, statId, statOther.toString(), false);
		}
	}

	public static void reportForceInstall() {
		// The record goes through uploadOrQueue with queued=false. A replay therefore returns
		// there too, the only path with a tab 103 branch.
		uploadOrQueue(103,
			-584,
			ForceInstallBean.create().serialize("||"),
			false);
	}

	/**
	 * 网络状态
	 */
	private static void reportNetworkState() {
		ExtraInfoBean extraInfoBean = ExtraInfoBean.create();
		extraInfoBean.type = "2";
		// data is "1" when a network is connected and "0" otherwise.
		if (ScreenUtils.isNetworkConnected(TheApplication.getInstance())) {
			extraInfoBean.data = "1";
		} else {
			extraInfoBean.data = "0";
		}
		sendExtraInfo(extraInfoBean);
	}

    public static void reportStatisticsFields(String... fields) {
        if (fields == null) {
            return;
        }
        StatisticsBean data = StatisticsBean.create();
        // Fields map in order to operateId, entrance and tab, and any further fields are ignored.
        // A call with no fields sends nothing, because operateId stays empty.
        if (0 < fields.length) {
            data.operateId = fields[0];
        }
        if (1 < fields.length) {
            data.entrance = fields[1];
        }
        if (2 < fields.length) {
            data.tab = fields[2];
        }
        StatisticsReporter.reportStatistics(data);
        Logger2.log("StatisticsTools", data.toString());
    }

	/**
	 * 上报安装的软件
	 */
	private static void reportInstalledApps() {
		ExtraInfoBean extraInfoBean = ExtraInfoBean.create();
		StringBuilder sb = new StringBuilder();
		List<PackageInfo> list = TheApplication.getInstance().getPackageManager().getInstalledPackages(0);
		ArrayList<String> systemApps = new ArrayList<String>();
		try {
			List<ApplicationInfo> installapps = TheApplication
					.getInstance().getPackageManager()
					.getInstalledApplications(0);
			for (ApplicationInfo app : installapps) {
				// Collects the names of packages with the FLAG_SYSTEM bit set. If the listing
				// throws, this list stays empty and every app is marked 0.
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					systemApps.add(app.packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list != null && list.size() > 0) {
			// Each package becomes name;systemFlag;versionName;versionCode followed by #, e.g.
			// pkg;1;2.0;20#. A null name or version leaves its slot empty but keeps the
			// semicolons.
			for (PackageInfo pi : list) {
				if (pi != null) {
					if (pi.packageName != null) {
						sb.append(pi.packageName);
					}
					sb.append(";");
					if (pi.packageName != null) {
						sb.append(systemApps.contains(pi.packageName) ? "1" : "0");
					}
					sb.append(";");
					if (pi.versionName != null) {
						sb.append(pi.versionName);
					}
					sb.append(";");
					sb.append(pi.versionCode);

					sb.append("#");
				}
			}

			// Drops the trailing # after the last entry. With no packages the data stays empty,
			// and sendExtraInfo then sends nothing.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		extraInfoBean.data = sb.toString();
		extraInfoBean.type = "3";
		sendExtraInfo(extraInfoBean);
	}

	private static void uploadOrQueue(int tabId, int statId, String statisticsData, boolean isForcing) {
		long now = System.currentTimeMillis();
		if (isForcing || PrivacyAgreement.isPrivacyAgreed()) {
			// With no stored install time, now is used, which gives zero elapsed time and so the
			// first-period branch.
			long installTime = PreferenceCache.getInstance(TheApplication.getInstance()).getLong("key_first_install_time", now);
			// This is the whole number of eight-hour periods since install; e.g. 10 hours gives
			// 36000000 / 28800000 = 1.
			int eighthOfDay = (int) ((now - installTime) / 28800000L);
			// Tab 101 passes option 3 only in the first period, tabs 102 and 103 always pass it,
			// and tab 104 uses the plain upload. Any other tab id is neither uploaded nor queued.
			if (tabId == 101) {
				if(eighthOfDay == 0) {
					// 安装后的首个8小时内
					StatisticsManager.getInstance(TheApplication.getInstance()).uploadStaticDataForOptions(
						tabId,
						statId,
						statisticsData,
						null,
						new OptionBean(3, Boolean.valueOf(true)));
				} else {
					StatisticsManager.getInstance(TheApplication.getInstance()).uploadStaticDataForOptions(tabId, statId, statisticsData, null);
				}
			} else if (tabId == 104) {
				StatisticsManager.getInstance(TheApplication.getInstance()).upLoadStaticData(tabId, statId, statisticsData);
			} else if (tabId == 102) {
				StatisticsManager.getInstance(TheApplication.getInstance()).uploadStaticDataForOptions(
					tabId,
					statId,
					statisticsData,
					null,
					new OptionBean(3, Boolean.valueOf(true)));
			} else if(tabId == 103) {
				StatisticsManager.getInstance(TheApplication.getInstance()).uploadStaticDataForOptions(
					tabId,
					statId,
					statisticsData,
					null,
					new OptionBean(3, Boolean.valueOf(true)));
			}
		} else {
			// Queued with queued=false, so a replay comes back through this method and the
			// install-period rule still applies.
			instance.pendingUploads.add(new PendingUpload(tabId, statId, statisticsData, isForcing, false));
		}
	}

	/**
	 * Unlike uploadOrQueue, this always passes option 3 for tab 101 and has no tab 103 branch, so
	 * such a record does nothing here.
	 */
	private static void uploadDirect(int tabId, int statId, String statisticsData, boolean isForcing) {
		if (isForcing || PrivacyAgreement.isPrivacyAgreed()) {
			if (tabId == 101) {
				StatisticsManager.getInstance(TheApplication.getInstance())
					.uploadStaticDataForOptions(tabId, statId, statisticsData, null,
						new OptionBean(3, Boolean.valueOf(true)));
			} else if (tabId == 104) {
				StatisticsManager.getInstance(TheApplication.getInstance()).upLoadStaticData(tabId, statId, statisticsData);
			} else if (tabId == 102) {
				StatisticsManager.getInstance(TheApplication.getInstance())
					.uploadStaticDataForOptions(tabId, statId, statisticsData, null,
						new OptionBean(3, Boolean.valueOf(true)));
			}
		} else {
			instance.pendingUploads.add(new PendingUpload(tabId, statId, statisticsData, isForcing, true));
		}
	}

	/**
	 * 上报基本统计信息
	 */
	public static void reportUserInfo() {
		Context context = TheApplication.getAppContext();
		// The first call reads the default true and then stores false, so later calls report false
		// while the stored flag persists.
		boolean isNewUser = PreferenceCache.getInstance(context).getBoolean(
				"key_is_new_user", true);
		if(isNewUser) {
			PreferenceCache.getInstance(context).putBoolean(
				"key_is_new_user",
				false);
		}
		// This is 1 when the named package is not reported as installed, and 0 otherwise.
		int isRemoved = ScreenUtils.isAppInstalled(
				TheApplication.getAppContext(),
				"com.my.file.free") ? 0 : 1;

		// The channel is sent only after agreement; otherwise the field is empty.
		String installSrc = PrivacyAgreement.isPrivacyAgreed() ? ChannelHelper
				.getChannel(TheApplication.getAppContext()) : "";

		String userId = ScreenUtils.getUserId(TheApplication.getAppContext());

		String abTestUser = "";
		// Any failure leaves the A/B user empty rather than stopping the report.
		try {
			abTestUser = ABTest.getInstance().getUser();
		} catch (Exception e) {
		}

		StringBuilder extraValue = new StringBuilder();
		// Builds ||language||channel||isRemoved, with a leading separator before the first field.
		extraValue.append("||")
			.append(Machine.getLanguage(TheApplication.getAppContext()))
			.append("||").append(installSrc)
			.append("||").append(isRemoved);

		StatisticsManager.getInstance(TheApplication.getAppContext())
			.upLoadBasicInfoStaticData(
				"com.my.file.free",
				userId,
				false,
				true,
				abTestUser,
				isNewUser,
				16,
				"1.1.5",
				extraValue.toString());
	}

    public static void reportAdLevel(String level) {
        Logger2.log("ad_words", "the level is " + level + ". start upload.......");
        HashMap<String, Object> map = new HashMap<String, Object>();
        com.appsflyer.h.c().a(TheApplication.getAppContext(), level, map);
    }
}
