/*
 * A single shared entry point for the clean feature. Scan start and stop go to CleanDataProvider.
 * Item lists, removals, progress, suspend state and the ignore lists go to the CleanDataSource,
 * which is fetched from that provider once at construction. Every method forwards one call to one
 * of these two objects and returns the result unchanged.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.function.scanframe.bean.common.itemcommon.CommonItem;
import com.my.file.free.function.scanframe.bean.filebean.FileBean;

import java.util.List;

/**
 * 此类用于实现清理功能的主要业务
 */
public class CleanManager {
	private long lastSize = 0;
	private static CleanManager instance;
	private CleanDataProvider dataProvider;
	private CleanDataSource dataSource;

	private long suspendSize;

	public void setSuspendSize(long suspendSize) {
		this.suspendSize = suspendSize;
	}

	/**
	 * Only the application context is passed on. The data source is read once here, so every later
	 * list and ignore call goes to that same object.
	 */
	private  CleanManager(Context context) {
		dataProvider = CleanDataProvider.getInstance(context.getApplicationContext());
		dataSource = dataProvider.getDataSource();
	}

	/**
	 * Synchronized lazy creation: only the first caller's context builds the instance, and
	 * contexts passed later are ignored.
	 */
	public static synchronized CleanManager getInstance(Context context){
		if(instance == null){
			instance = new CleanManager(context);
		}
		return instance;
	}

	/****************************接口方法*********************************/

	
	public List<CleanCacheItem> getCacheItems(){
		// Returns whatever list the data source holds, with no copy or filtering in this class.
		return dataSource.getCacheItems();
	}
	
	public List<ResidueBean> getResidueItems(){
		return dataSource.getResidueItems();
	}
	
	public List<CleanAdBean> getAdItems(){
		return dataSource.getAdItems();
	}

	public List<FileBean> getAppItems(){
		return dataSource.getAppItems();
	}

	public List<FileBean> getSystemItems(){
		return dataSource.getSystemItems();
	}

	public List<FileBean> getFileItems(){
		return dataSource.getFileItems();
	}

	public void removeCacheItems(List<CommonItem> list){
		dataSource.removeCacheItems(list);
	}

	public void removeResidueItems(List<CommonItem> list){
		dataSource.removeResidueItems(list);
	}

	public void removeAdItems(List<CommonItem> list){
		dataSource.removeAdItems(list);
	}

	public void  removeAppItems(List<CommonItem> list){
		dataSource.removeAppItems(list);
	}

	public void  removeSystemItems(List<CommonItem> list){
		dataSource.removeSystemItems(list);
	}

	public void removeFileItems(List<CommonItem> list) {
		dataSource.removeFileItems(list);
	}

	public void setLastSize(long lastSize) {
		this.lastSize = lastSize;
	}

	public void startScan(){
		// Scanning is started and stopped through the provider, while its progress and suspension
		// are read back from the data source.
		dataProvider.startScan();
	}

	public boolean isSuspended() {
    	return dataSource.isSuspended();
	}

	public float getProgress(){
		return dataSource.getProgress();
	}

	public void stopScan(){
		dataProvider.stopScan();
	}

	//清除暂停的状态
	public void clearSuspendState(){
		dataSource.clearSuspendState();
	}

	//清除勾选的状态
	public void clearCheckedState(){
		dataSource.clearCheckedState();
	}
	//清除忽略的状态
	public void clearIgnoreState(){
		dataSource.clearIgnoreState();
	}

	public void addIgnoreApp(AppCacheItem appCacheItem) {
		dataSource.addIgnoreApp(appCacheItem);
	}

	public void addIgnoreCache(AppCacheItem appCacheItem, CacheItem cacheItem) {
		dataSource.addIgnoreCache(appCacheItem, cacheItem);
	}

	public void addCacheItem(ResidueBean residueBean) {
		dataSource.addCacheItem(residueBean);
	}
	public void addIgnoreAd(CleanAdBean cleanAdBean) {
		dataSource.addIgnoreAd(cleanAdBean);
	}

	public List<IgnoreBean> getIgnoreAds() {
		return dataSource.getIgnoreAds();
	}

	public List<IgnoreBean> getIgnoreApps() {
		return dataSource.getIgnoreApps();
	}

	public List<IgnoreBean> getIgnoreCaches() {
		return dataSource.getIgnoreCaches();
	}

	public List<IgnoreBean> getIgnorePaths() {
		return dataSource.getIgnorePaths();
	}

	public void addIgnoreAppBean(IgnoreCacheAppBean ignoreCacheAppBean){
		dataSource.addIgnoreAppBean(ignoreCacheAppBean);
	}

	public void addIgnoreCacheBean(IgnoreCachePathBean ignoreCachePathBean) {
		dataSource.addIgnoreCacheBean(ignoreCachePathBean);
	}

	public void addIgnoreItem(CleanIgnoreResidueBean cleanIgnoreResidueBean) {
		dataSource.addIgnoreItem(cleanIgnoreResidueBean);
	}

	public void addIgnoreAdBean(IgnoreAdBean ignoreAdBean) {
		dataSource.addIgnoreAdBean(ignoreAdBean);
	}

}
