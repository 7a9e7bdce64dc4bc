/*
 * Loads bitmaps for image views off the calling thread. loadImageAsyn first decodes a copy from
 * the cache directory on external storage and returns it at once. Otherwise it queues a Task and
 * wakes the worker thread that the constructor started. The worker drains taskQueue in order,
 * fetches each bitmap through PicUtil and posts the task to handler, which runs the task's
 * callback on the handler's thread. showImageAsyn tags each view with its path so that callback
 * can tell whether the view still wants that image.
 */
package com.seldevan.mall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsynImageLoader {  
    private static final String TAG = "AsynImageLoader";  
    private boolean isRunning = false;  
    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs the
     * loader, and callbacks run on that thread.
     */
    private Handler handler = new Handler(){  
        public void handleMessage(android.os.Message msg) {  
            Task task = (Task)msg.obj;  
            task.callback.loadImage(task.path, task.bitmap);  
        }  
    };  
    private Runnable runnable = new Runnable() {  
        public void run() {  
            while(isRunning) {  
                while (taskQueue.size() > 0) {  
                    Task task = taskQueue.remove(0);  
                    // The bitmap is kept on the task so the message carries it through to the
                    // callback.
                    task.bitmap = PicUtil.getbitmapAndwrite(task.path,task.big);  
                    caches.put(task.path, new SoftReference<Bitmap>(task.bitmap));  
                    if (handler != null) {  
                        Message msg = handler.obtainMessage();  
                        msg.obj = task;  
                        handler.sendMessage(msg);  
                    }  
                }  
                // Inside the anonymous Runnable, this is the runnable itself. That is the same
                // monitor loadImageAsyn notifies on. The queue is checked again under it, so a
                // task added after the drain is not left waiting.
                synchronized (this) {  
                    try {  
                        if (taskQueue.isEmpty()) wait();  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  
            }  
        }  
    };  
    /**
     * Relative to the external storage root, and it ends in a slash because paths are appended to
     * it directly.
     */
    public final static String CACHE_DIR="/bbgmall/tmp/";
    private Map<String, SoftReference<Bitmap>> caches = new HashMap<String, SoftReference<Bitmap>>();  
    private List<Task> taskQueue = Collections.synchronizedList(new ArrayList<Task>());  
      
    public AsynImageLoader() {  
      
        isRunning = true;  
        new Thread(runnable).start();  
    }  
      
   
    public void showImageAsyn(ImageView imageView, String path, int resId) {  
        // Set before loading so that a later callback for an earlier path can be recognized.
        imageView.setTag(path);  
        Bitmap bitmap = loadImageAsyn(path, getImageCallback(imageView, resId),"");  
        if (bitmap == null) {  
            imageView.setImageResource(resId);  
        } else {  
            imageView.setImageBitmap(bitmap);  
        }  
    }  
    public void showImageAsyn(ImageView imageView, String path, int resId,String big) {  
        imageView.setTag(path);  
        Bitmap bitmap = loadImageAsyn(path, getImageCallback(imageView, resId),big);  
        if (bitmap == null) {  
            imageView.setImageResource(resId);  
        } else {  
            imageView.setImageBitmap(bitmap);  
        }  
    }  
   
    /**
     * Returns the bitmap decoded from the storage root plus CACHE_DIR plus big plus the file name
     * of path. Otherwise it returns null after queuing a fetch whose result arrives through
     * callback. Exceptions here are printed and count as a miss.
     */
    public Bitmap loadImageAsyn(final String path, ImageCallback callback,String big) {  
    	File sdCardDir = Environment.getExternalStorageDirectory();
    	String temppath = null;
		try {
			temppath = sdCardDir.getCanonicalPath()+CACHE_DIR+big+FileUtil.getFileName(path);
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		  Bitmap bitmap=null;
		try {
			bitmap = this.getBitmapByPath(temppath);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        if (bitmap==null) {  
            Task task = new Task();  
            task.path = path;  
            task.callback = callback;  
            task.big = big;
            Log.i(TAG, "new Task ,"+path);
            // Task equality is by path, so while a fetch for this path is still queued, a second
            // request is not added and its callback never runs.
            if (!taskQueue.contains(task)) {  
                taskQueue.add(task);  
                // notify needs the runnable's monitor, which is the one the worker waits on.
                synchronized (runnable) {  
                    runnable.notify();  
                }  
            }  
            return null;  
        }  
  
        return bitmap;      
    }  
   
    /**
     * decodeFile gives null for a missing or undecodable file, and loadImageAsyn treats that as a
     * cache miss.
     */
    public Bitmap getBitmapByPath(String fileName) {    
        Bitmap bm = null;    
        BitmapFactory.Options options = new BitmapFactory.Options();  
        bm = BitmapFactory.decodeFile(fileName,options);    
      
        return bm;    
    } 
      
    private ImageCallback getImageCallback(final ImageView imageView, final int resId) {  
        return new ImageCallback() {  
            public void loadImage(String path, Bitmap bitmap) {  
                // A view rebound to another path has a different tag, so it gets the placeholder
                // instead of the stale bitmap.
                if (path.equals(imageView.getTag().toString())) {  
                    imageView.setImageBitmap(bitmap);  
                } else {  
                    imageView.setImageResource(resId);  
                }  
            }  
        };  
    }  
      
    class Task {  
        String path;  
        Bitmap bitmap;  
        ImageCallback callback; 
        String big;
        
        @Override  
        public boolean equals(Object o) {  
            if (path == null)  
            {  
                return false;  
            }  
            else {  
                Task task=(Task)o;
                return task.path.equals(path);  
            }  
        }          
    }  
      
    public interface ImageCallback {  
        public void loadImage(String path, Bitmap bitmap);  
    }  
  
}
