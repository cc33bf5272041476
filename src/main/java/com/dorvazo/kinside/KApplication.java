/*
 * Reports every uncaught exception to the Kinside singleton along with the application context,
 * then passes it on to whichever default handler was installed before. Subclasses must supply
 * setParams, which runs before the parent onCreate.
 */
package com.dorvazo.kinside;

import java.lang.Thread.UncaughtExceptionHandler;

import vn.tormerex.game.sdk.SohaApplication;

public abstract class KApplication extends SohaApplication{
    @Override 
    public void onCreate() { 
        // Captured before replacing it, so the crash still reaches the earlier handler after being
        // reported.
        final UncaughtExceptionHandler uncaughtExceptionHandler = 
        		Thread.getDefaultUncaughtExceptionHandler(); 
        // 程序中的未知异常处理
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() { 
            @Override 
            public void uncaughtException(Thread thread, Throwable ex) {
	        	Kinside.getInstance().onCatchCrash(thread,ex,getApplicationContext());
                uncaughtExceptionHandler.uncaughtException(thread, ex); 
            } 
        }); 
        setParams();
        super.onCreate(); 
    }

	//todo 要在这里设置参数
	abstract public void setParams();
    
    public void Exit(){
    	System.exit(0);
    }
}
