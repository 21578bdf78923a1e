/*
 * Runs posted Runnables on one background thread that has its own Looper and Handler, started when
 * the singleton is built. post waits for that thread to finish starting. If the thread is not
 * ready because its loop ended or it died, post starts a new LooperThread and posts there.
 */
package com.baidu.sumeru.lightapp.stat;

import android.os.Handler;
import android.os.Looper;

import com.baidu.clouda.mobile.utils.LogUtils;

public class StatisticThread {
	private static StatisticThread instance = null;
	private LooperThread worker = new LooperThread();
	      
	public static StatisticThread getInstance(){
		if(instance == null){
			synchronized (StatisticThread.class) {
				if(instance == null){
					instance = new StatisticThread();
				}
			}
		}
		return instance;
	}
	
	private StatisticThread(){
		this.worker.start();
	}
	
	/**
	 * ready is true only between the creation of the Handler and the return of Looper.loop.
	 */
	final class LooperThread extends Thread {
		private volatile boolean ready = false;
		private volatile Handler handler;
		
		@Override
		public void run() {  
            Looper.prepare();   
            handler = new Handler();  
            ready = true;  
            Looper.loop();   
            ready = false;  
  
        }  
  
        // A thread still starting is waited for, so it is not replaced and no task is dropped.
        public final boolean isReady() {  
            // The wait returns false at once if the thread has died; an interrupt ends it early.
            while (!ready && isAlive()) {
                try { Thread.sleep(2); } catch (InterruptedException e) { break; }
            }
            return ready;  
        }  
  
        public final void postRunnable(final Runnable run) {  
            // When the thread never becomes ready, the runnable is dropped.
            if (isReady()) {  
                handler.post(run);  
            }  
        } 
	}
	
	public void post(Runnable runnable){  
        if(worker != null && !worker.isReady())  
            LogUtils.e1("warning: log thread not init at current time");  
          
        // For a new thread, postRunnable waits through isReady until its Handler exists.
        if(worker ==  null || !worker.isReady()){  
        	worker = new LooperThread(); 
            worker.start();  
            worker.postRunnable(runnable);  
        } else  
                worker.postRunnable(runnable);  
        }
}
