/*
 * Turns scan and delete progress into event-bus posts through one lazily created instance. State
 * changes swap in a shared CleanStateEvent constant, stamp its time and post it. Each scan-done
 * call sets a flag on a CleanScanDoneEvent constant and posts it. Once every flag is set,
 * suspended sizes are reset and the scan-finish state is posted. Otherwise memory is marked done
 * as soon as all the other scans are. Size and path updates are stored on their event objects at
 * once, but posted only when the event's isSendTime allows it.
 */
package unnamed;

import com.my.file.free.TheApplication;
import com.my.file.free.function.scanframe.clean.event.CleanCheckedFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanJunkScanDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanNoneCheckedEvent;
import com.my.file.free.function.scanframe.clean.event.CleanProgressDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanFileSizeEvent;
import com.my.file.free.function.scanframe.clean.event.CleanScanPathEvent;
import com.my.file.free.function.scanframe.clean.event.CleanSingleAppCacheScanDoneEvent;
import com.my.file.free.function.scanframe.clean.event.CleanStateEvent;

public class CleanEventManager {
	/**
	 * Starts as DELETE_FINISH, so getState returns that until the first scan or delete transition.
	 */
	private CleanStateEvent state = CleanStateEvent.DELETE_FINISH;
	private static CleanEventManager instance;
	private CleanEventManager(){}

	public static CleanEventManager getInstance(){
		if(instance == null){
			instance = new CleanEventManager();
		}
		return instance;
	}

	public CleanStateEvent getState() {
		return state;
	}

	public void setState(CleanStateEvent state) {
		this.state = state;
	}

	////// 扫描事件
    public void onScanStart(){
        setState(CleanStateEvent.SCAN_ING);
        // The state objects are shared enum constants, so the timestamp is stored on the constant
        // itself and carries over to the next use of that state.
        state.setLastTime(System.currentTimeMillis());
        TheApplication.getEventBus().post(this.state);
    }
    public void onScanFinish(){
        setState(CleanStateEvent.SCAN_FINISH);
        state.setLastTime(System.currentTimeMillis());
        TheApplication.getEventBus().post(this.state);
    }
    public void onScanSuspend(){
        setState(CleanStateEvent.SCAN_SUSPEND);
        state.setLastTime(System.currentTimeMillis());
        TheApplication.getEventBus().post(this.state);
    }
   
    
    ////// 扫描结束事件
    public void postSdCardScanDone(){
        markScanDone(CleanScanDoneEvent.SDCardScanDoneEvent);
	}
    public void postResidueScanDone(){
		markScanDone(CleanScanDoneEvent.ResidueScanDoneEvent);
	}
    public void postSysCacheScanDone(){
		markScanDone(CleanScanDoneEvent.SysCacheScanDoneEvent);
	}
    public void postAppCacheScanDone(){
		markScanDone(CleanScanDoneEvent.AppCacheScanDoneEvent);
	}
    public void postScanFlagDone(){
    	// Posts a fresh event object and sets no CleanScanDoneEvent flag, so this call does not
    	// count toward isAllDone.
    	CleanJunkScanDoneEvent event = new CleanJunkScanDoneEvent();
		event.setDone(true);
		TheApplication.getEventBus().post(event);
    }
    public void postAdScanDone(){
		markScanDone(CleanScanDoneEvent.AdScanDoneEvent);
    }

	/**
	 * 除内存外的其他扫描都已完成时，把内存的扫描完成也发出
	 */
	public void checkMemoryScanDone() {
		// Memory has no scanner of its own here: it is treated as done once every other constant
		// reports isDone, for example after the SD card, residue, system cache, app cache and ad
		// scans have all been marked.
		CleanScanDoneEvent[] events = CleanScanDoneEvent.values();
		boolean allDone = true;
		for(CleanScanDoneEvent e : events){
			if(e != CleanScanDoneEvent.AppMemoryScanDoneEvent){
				allDone &= e.isDone();
			}
		}

		if(allDone){
			markScanDone(CleanScanDoneEvent.AppMemoryScanDoneEvent);
		}
	}

	/**
	 * The flag is set before the post and before the all-done check. When memory is marked from
	 * checkMemoryScanDone, the nested call re-runs isAllDone with that flag already set.
	 */
	private void markScanDone(CleanScanDoneEvent event) {
		event.setDone(true);
		TheApplication.getEventBus().post(event);
		if(CleanScanDoneEvent.isAllDone()){
			CleanCheckedFileSizeEvent.clearSuspendSize();
			CleanScanFileSizeEvent.clearSuspendSize();
			onScanFinish();
		}else{
			checkMemoryScanDone();
		}
	}
    
    public void postProgressDone(CleanProgressDoneEvent event){
    	TheApplication.getEventBus().post(event);
    }
    
    ////// 删除事件
    public void onDeleteStart(){
        setState(CleanStateEvent.DELETE_ING);
        state.setLastTime(System.currentTimeMillis());
        TheApplication.getEventBus().post(this.state);
    }
    public void onDeleteSuspend(){
        setState(CleanStateEvent.DELETE_SUSPEND);
        // Throttles suspend posts to one per 2000 ms, but the state is switched on every call.
        // Example: last stamp at 10000 and a call at 11500 gives 1500, so nothing is posted; a
        // call at 12100 gives 2100, so the state is posted and re-stamped.
        if(System.currentTimeMillis() - state.getLastTime()> 2000)	{
            state.setLastTime(System.currentTimeMillis());
            TheApplication.getEventBus().post(this.state);
        }
    }
    public void onDeleteFinish(){
    	setState(CleanStateEvent.DELETE_FINISH);
        state.setLastTime(System.currentTimeMillis());
        TheApplication.getEventBus().post(this.state);
    }
    
    /**
     * 扫描过程中用来传递当前正在扫描的路径
     * @param event
     * @param path
     */
    public void postScanPath(CleanScanPathEvent event, String path){
    	// The path is stored on every call but posted only at send times, so paths skipped between
    	// sends are overwritten by later ones.
    	event.setPath(path);
    	if(event.isSendTime()){
    		TheApplication.getEventBus().post(event);
    	}
    }
    
    /**
     * 扫描过程中发所扫描到的文件大小
     * @param event
     * @param size
     */
    public void addScanFileSize(CleanScanFileSizeEvent event, long size){
    	// The size is added before the send check, so the total stays complete even when a post is
    	// skipped or fails.
    	event.addSize(size);
    	if(event.isSendTime()){
    		try {
        		TheApplication.getEventBus().postSticky(event);
			} catch (StackOverflowError e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * 缓存大小同时计入扫描到的大小和选中的大小
     * @param size
     */
    public void addCacheSize(long size){
    	// The same size goes into both the scanned and the checked CacheSize counters, and each
    	// one is posted under its own send timing.
    	CleanScanFileSizeEvent event = CleanScanFileSizeEvent.CacheSize;
    	event.addSize(size);
    	if(event.isSendTime()){		
    		TheApplication.getEventBus().postSticky(event);
    	}
    	
    	CleanCheckedFileSizeEvent e = CleanCheckedFileSizeEvent.CacheSize;
    	e.addSize(size);
    	if(e.isSendTime()){		
    		TheApplication.getEventBus().postSticky(e);
    	}
    }

    public void postPathSize(String packageName, long size){
    	TheApplication.getEventBus().post(new CleanSingleAppCacheScanDoneEvent(packageName, size));
    }
    
    /**
     * 累加选中文件的大小
     * @param event
     * @param size
     */
    public void addCheckedFileSize(CleanCheckedFileSizeEvent event, long size){
    	event.addSize(size);
    	if(event.isSendTime()){
    		TheApplication.getEventBus().postSticky(event);
    	}
    }
    public void setCheckedFileSize(CleanCheckedFileSizeEvent event, long size){
    	// Replaces the total rather than adding to it, and posts without the send-time check, so
    	// subscribers get the exact value at once.
    	event.setSize(size);
        TheApplication.getEventBus().postSticky(event);
    }
    public void cleanAllData(){
    	// Sizes and done flags live on shared enum constants, so this is the point where they are
    	// reset between scans.
    	CleanScanFileSizeEvent.cleanAllSizeData();
    	CleanCheckedFileSizeEvent.cleanAllSizeData();
    	CleanScanDoneEvent.cleanAllDone();
    }
    
    public void postNoneChecked(CleanNoneCheckedEvent event){
    	TheApplication.getEventBus().post(event);
    }
    
}
