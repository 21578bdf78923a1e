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
	
	final class LooperThread extends Thread {
		private boolean ready = false;
		private Handler handler;
		
		@Override
		public void run() {  
            ready = true;  
            Looper.prepare();   
            handler = new Handler();  
            Looper.loop();   
            ready = false;  
  
        }  
  
        public final boolean isReady() {  
            return ready;  
        }  
  
        public final void postRunnable(final Runnable run) {  
            if (handler != null) {  
                handler.post(run);  
            }  
        } 
	}
	
	public void post(Runnable runnable){  
        if(worker != null && !worker.isReady())  
            LogUtils.e1("warning: log thread not init at current time");  
          
        if(worker ==  null || !worker.isReady()){  
        	worker = new LooperThread(); 
            worker.start();  
            worker.postRunnable(runnable);  
        } else  
                worker.postRunnable(runnable);  
        }
}
