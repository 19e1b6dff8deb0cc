/*
 * Runs a MediaStore query on a background thread and delivers one category of files to a
 * LoadCallback. Type 0 reads the whole external files table in pages of 4000 rows, starting at a
 * given offset. It keeps existing, visible, non-directory files that are not flagged as image,
 * video or audio. The audio type first builds an album-art map and then joins each song to its
 * cover by album key, while video and image read their own media tables. The lifecycle overrides
 * pass each stage on to the callback only while it is still reachable.
 */
package com.my.file.free.globaldata;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.bean.BaseDataBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileNameUtils;
import unnamed.FileTypeUtils;

public class MediaFileLoader extends AsyncTask<Void, Void, List<BaseDataBean>> {
    /**
     * Chooses the query branch; any value other than 0 or the audio, video or image flag produces
     * an empty result.
     */
    private int type;
    /**
     * Held weakly so the running task does not keep the receiver alive; every hook checks get()
     * and silently skips delivery once it has been collected.
     */
    private WeakReference<LoadCallback> callbackRef;
    /**
     * The application context is used, so the query does not depend on any caller's lifetime.
     */
    private Context context;
    
    /**
     * onQueryStarted is called from doInBackground on the worker thread, while AsyncTask runs the
     * other hooks on the main thread.
     */
    public interface LoadCallback {
        public void onQueryStarted();
        
        public void onPreExecute2();

        public void onProgressUpdate2();

        public void onCancelled2();
        
        public void onResult(List<BaseDataBean> fileList);
    }

    /**
     * Absolute row index at which the type-0 page starts; for example, offset 8000 reads rows 8000
     * to 11999.
     */
    private int offset;
    /**
     * Paging constructor; it always selects the type-0 branch.
     */
    public MediaFileLoader(LoadCallback callback,int offset) {
        callbackRef = new WeakReference<LoadCallback>(callback);
        this.context = TheApplication.getAppContext();
        this.offset = offset;
        this.type = 0;
    }

    /**
     * Offset keeps its default of 0 here, and only the type-0 branch reads it.
     */
    public MediaFileLoader(int type, LoadCallback callback) {
        callbackRef = new WeakReference<LoadCallback>(callback);
        this.context = TheApplication.getAppContext();
        this.type = type;
    }
    
    @Override
    protected void onPreExecute() {
        if (callbackRef.get() != null) {
            callbackRef.get().onPreExecute2();
        }
    }
    
    // type：0 文档，3 音乐，2 视频，1 图片
    @Override
    protected List<BaseDataBean> doInBackground(Void... params) {
    	 Cursor cursor = null;
    	 List<BaseDataBean> fileList = new ArrayList<BaseDataBean>();
    	 if (type == 0) {
    		  String[] mimeTypes = {
          		    "%.pdf", "%.txt", "%.xml","%.doc","%.docx","%.ppt","%.pptx",
          		    "%.xls","%.xlsx","%.wps","%.wpd","%.html","%.htm","%.hlp",
          		    "%.rtf","%.xml","%.rar","%.zip","%.jar","%.7z","%.7-zip",
          		    "%.arj","%.gz","%.z","%.cab","%.lzh","%.ace","%.iso", "%.tar", "%.gzip", 
          		    "%.uue", "%.bz2","%.apk",
          		     };
              
              try {
                  long t1 = System.currentTimeMillis();
            	  ContentResolver resolver = context.getContentResolver();
                  // With no selection, the query returns every row, including directories and
                  // media, so all filtering happens in the loop below.
                  cursor = resolver.query(MediaStore.Files.getContentUri("external"), 
                          new String[]{
                              MediaStore.Files.FileColumns.DATA, 
                          },
                          null, 
                          null,
                          null);
                  if (cursor != null) {
                	  cursor.moveToFirst();
                      // After moveToFirst, move(offset) lands on absolute row offset; if offset is
                      // at or past the row count it returns false, and the list stays empty.
                      if (cursor.move(offset)) {
                          // Back one row, so that moveToNext below reads the row at offset too.
                          cursor.moveToPrevious();
                          if (callbackRef.get() != null) {
                              // Fired only when the offset row exists, so an empty page never
                              // triggers it.
                              callbackRef.get().onQueryStarted();
                          }
                          int num = 0;
                          while (cursor.moveToNext()) {
                          	// The cap counts rows scanned, not files kept, so a page can return
                          	// far fewer than 4000 beans; the next page should start at offset plus
                          	// 4000.
                          	if (num >= 4000) {
                          		break;
                          	}
                          	num++;
                              // On cancellation the partial list is returned, but AsyncTask then
                              // calls onCancelled instead of onPostExecute, so the list is not
                              // delivered.
                              if (isCancelled())
                                  return fileList;
                              String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                              File file = new File(filePath);

                              if (isAcceptable(file)) {
                                  BaseDataBean fileBean = new BaseDataBean(file);
                                  // Media files are left out because the image, video and audio
                                  // types report them separately.
                                  if (!fileBean.isFlag(BaseDataBean.FLAG_IMAGE) && !fileBean.isFlag(BaseDataBean.FLAG_VIDEO) &&
                                  		!fileBean.isFlag(BaseDataBean.FLAG_AUDIO)) {
                                  	  fileList.add(fileBean);
                                  } 
                              }
                          }
                      }
                      long t2 = System.currentTimeMillis();
                      // offset / 4000 is the page number, so offset 8000 logs page 2, followed by
                      // the elapsed time including the query.
                      Log.e("global", (offset / 4000) + "--" +"耗时=" + (t2 - t1));
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              } finally {
                  if (cursor != null)
                      cursor.close();
              }
              return fileList;
    	 } else if (type == BaseDataBean.FLAG_AUDIO) {
    		 Cursor albumCursor = null, musicCursor = null;
    		 try {
        		 ContentResolver resolver = context.getContentResolver();
        		 
        		 // The album-art lookup is built before the songs are read, so each song needs
        		 // only one hash lookup.
        		 albumCursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
        		                new String[] {MediaStore.Audio.Albums.ALBUM_KEY, MediaStore.Audio.Albums.ALBUM_ART},
        		                null, null, null);
        		 
        		 Map<String, String> albumCoverMap = new HashMap<String, String>();
        		 
        		 if (albumCursor != null) {
        		     while (albumCursor.moveToNext()) {
        		    	 // Cancelling here returns an empty list, because no songs have been added
        		    	 // yet; the finally block still closes both cursors.
        		    	 if (isCancelled())
        		    		 return fileList;
        		    	 
        		         String key = albumCursor.getString(albumCursor.getColumnIndex(
        		        		 MediaStore.Audio.Albums.ALBUM_KEY));
        		         String path = albumCursor.getString(albumCursor.getColumnIndex(
        		        		 MediaStore.Audio.Albums.ALBUM_ART));
        		         
        		         // A repeated album key overwrites the earlier cover path.
        		         albumCoverMap.put(key, path);
        		     }
        		 }
        		 
        		 musicCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                         new String[]{
                             MediaStore.Audio.Media.DATA, 
                             MediaStore.Audio.Media.ALBUM_KEY,
                         },
                         null, 
                         null,
                         null);
        		 
        		 String filePath, albumKey, albumCover;
        		 if (musicCursor != null) {
        		     while (musicCursor.moveToNext()) {
        		    	 // Break rather than return, so the songs found so far are still returned.
        		    	 if (isCancelled())
        		    		 break;
        		    	 
        		    	 filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        		         albumKey = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY));
        		         
        		         File file = new File(filePath);
        		         // MediaStore can list files that no longer exist on disk, so each path is
        		         // checked.
        		         if (file.exists()) {
        		        	 BaseDataBean audioBean = new BaseDataBean(file);
        		        	 // Adds the audio flag to whatever flags the BaseDataBean constructor
        		        	 // set.
        		        	 audioBean.flag |= type;
        		        	 
        		        	 // A song whose album has no entry gets a null cover path.
        		        	 albumCover = albumCoverMap.get(albumKey);
        		        	 audioBean.albumCoverPath = albumCover;
        		        	 
        		        	 fileList.add(audioBean);
        		         }
        		     }
        		 }
        		 
        		 return fileList;
    		 } catch (Exception e) {
    			 e.printStackTrace();
    		 } finally {
    			 if (albumCursor != null)
    				 albumCursor.close();
    			 if (musicCursor != null)
    				 musicCursor.close();
    		 }
    	 } else {
    		 // Video and image share this branch and differ only in the table they query.
    		 Uri contentUri = null;
    		 if (type == BaseDataBean.FLAG_VIDEO) {
    			 contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    		 } else if (type == BaseDataBean.FLAG_IMAGE) {
    			 contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    		 }
    		 
    		 if (contentUri != null) {
    			 try {
        			 ContentResolver resolver = context.getContentResolver();
        			 cursor = resolver.query(contentUri,
                             new String[]{
                                 MediaStore.Files.FileColumns.DATA, 
                             },
                             null, 
                             null,
                             null);
        			 
        			 String filePath;
        			 
         		     if (cursor != null) {
         		        while (cursor.moveToNext()) {
         		        	if (isCancelled())
         		        		break;
         		        	
         		    	    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        		            File file = new File(filePath);
        		            if (file.exists()) {
        		        	    BaseDataBean fileBean = new BaseDataBean(file);
        		        	    fileBean.flag |= type;
        		        	    fileList.add(fileBean);
        		            }
             		     }
         		      }
        			 
        			 // Returning inside try still runs the finally block, which closes the cursor.
        			 return fileList;
    			 }catch (Exception e) {
        			 e.printStackTrace();
        		 } finally {
    			     if (cursor != null)
    				     cursor.close();
    		     }	 
    		 }
    	 }
    	 return fileList;
    }
    
    @Override
    protected void onProgressUpdate(Void... progress) {
        if (callbackRef.get() != null) {
            callbackRef.get().onProgressUpdate2();
        }
    }

    /**
     * Runs on the main thread only after doInBackground finishes without being cancelled.
     */
    @Override
    protected void onPostExecute(List<BaseDataBean> fileList) {
        if (callbackRef.get() != null) {
            callbackRef.get().onResult(fileList);
        }
    }
    
    /**
     * Called instead of onPostExecute after cancel, so the callback gets no file list.
     */
    @Override
    protected void onCancelled() {
        if (callbackRef.get() != null) {
            callbackRef.get().onCancelled2();
        }
    }
    
    /**
     * 检查文件是否可用的文件
     */
    private boolean isAcceptable(File file) {
        // Example: "notes.txt" passes on its extension, while "README" passes only if
        // FileTypeUtils.isKnownType accepts it.
        return file != null && file.exists() && !file.isDirectory() && !file.isHidden()
                && (!TextUtils.isEmpty(FileNameUtils.getExtensionFromName(file))
                || FileTypeUtils.isKnownType(file));

    }

}
