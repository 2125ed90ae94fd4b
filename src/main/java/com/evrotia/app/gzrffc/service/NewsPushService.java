/*
 * Polls the server for news items from a Timer, 5 seconds after creation and then every 60
 * seconds, and posts a notification for each list position whose title changed. dealData walks the
 * JSON array, copies each item's fields into shared instance fields, and compares the title with
 * the last title saved for that position through Common's safe cache. When the titles differ it
 * saves the new one and calls sendNotify, which reads those same fields, so they must be set
 * before the call. onDestroy cancels the task and the timer.
 */
package com.evrotia.app.gzrffc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.ui.NewsActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPushService extends Service {
		
	private Timer mTimer = new Timer();
	private int newsPushSec = 60;//单位是秒
	private Context context = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override  
    public void onCreate() {  
        super.onCreate();
        Log.i("NewPushService", "\u63a8\ufffd?\u542f\u52a8");
        context = this;
        // The timer runs on its own background thread, so the blocking HTTP call in NewsPush stays
        // off the main thread.
        mTimer.schedule(mTask, 5000, newsPushSec * 1000);//等间隔    
    }  
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	private void NewsPush(){
		try {
			String url = "http://newdata.3g.cn/fuli/Index.php/Fuli/GetReport";
			HttpHelper httpDownTool = HttpHelper.getInstance(context);

			String result = httpDownTool.Post(url, null);
			dealData(result);
		}
		catch(Exception e){
			Log.e("iws", "NewsPush e:" + e);
		}
	}
	
	private String title="";
	private String link = "";
	private String subTitle = "";
	private String LinkType = "";
	private static final String PUSHED_NEWS = "PUSHEDNEWS";

	
	/**
	 * A message with what == 1 runs NewsPush on a new thread, because a Handler created here runs
	 * on the main thread.
	 */
	Handler handler = new Handler(){
	       public void handleMessage(Message msg)
	       {
	           switch (msg.what)
	           {
	               case 1: {
	            	   Thread.yield();
	         	       new Thread(new Runnable(){  
	  	       	           public void run(){  
	  	       	        	  NewsPush();
	  	       	          }
	  	       	        }).start();
	                   break;
	               }
	           }
	           super.handleMessage(msg);
	       }
	};
	
	TimerTask mTask = new TimerTask() {
	    @Override
	    public void run() {
	    	Log.e("result", "NewsPush \ufffd?\ufffd\ufffd");
	    	NewsPush();
	    }
	};
		
	private void dealData(String dataStr){
		if (dataStr != null && !dataStr.equals("")) {
			try{
				// Any parse or per-item exception is caught once around the whole loop, so one bad
				// item stops every item after it in that poll.
				JSONArray array = new JSONArray(dataStr);
				if (array != null) {
				  for(int i = 0; i < array.length(); i++){
					  JSONObject jObject = array.optJSONObject(i);
					  if(jObject != null){
						  newid  =jObject.optString("NewsId");
						  title  =jObject.optString("NewsTitle");
						  link = jObject.optString("LinkUrl");
						  subTitle = jObject.optString("subTitle");
						  LinkType = jObject.optString("LinkType");
						  // The later read replaces the "LinkUrl" value, so link ends up holding
						  // "WebLink".
						  link =jObject.optString("WebLink");
						  
						  // The key is per position, such as "PUSHEDNEWS_0". A notification
						  // depends on the title at that index changing, not on the news id.
						  String lastNews = Common.GetSafeCache(context, PUSHED_NEWS + "_" + i);
						  Log.i("NewPush", lastNews);
						  if (title != null && !title.equals("") && !title.equals(lastNews)) {
							  Log.i("NewPush", title);
							  // The new title is saved before notifying, so the same title at that
							  // index is not notified again on the next poll.
							  Common.SetSafeCache(context, PUSHED_NEWS + "_" + i, title);//写上一次成功
							  //发送消息
							  sendNotify(i);
							  Log.i("NewPush", "GO");
						  }
					  }
				  }
				}
			}catch(Exception e){
				e.printStackTrace();
				Log.e("iws", "NewsPush dealData e:" + e);
			}
		}
	}
	
	public String newid = "";
	private void sendNotify(int id){
		NotificationManager m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	  	Intent m_Intent  = new Intent();
	  	m_Intent.setClass(this, NewsActivity.class);
	  	m_Intent.putExtra("goneTitle", "gone");
	  	// A NewsId that is not numeric throws NumberFormatException here, and the catch in
	  	// dealData ends the loop.
	  	m_Intent.putExtra("newsId", Long.parseLong(newid));
        m_Intent.putExtra("isVideo", false);
	  	m_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	  	PendingIntent m_PendingIntent = PendingIntent.getActivity(
	  	context, id, m_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  	Notification m_Notification = new Notification();
	  	 //这里面分别是通知栏图标	通知栏标题	通知详细内容	要跳转的页面	
	  	 m_Notification.icon = R.drawable.ic_launcher;
	  	 m_Notification.tickerText = title;
	  	 m_Notification.when = System.currentTimeMillis();
	  	 m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
	  	 //震动
	  	 m_Notification.vibrate = new long[]{1000, 1000};
	  	
	  	 m_Notification.setLatestEventInfo(context, title, subTitle,m_PendingIntent);
	  	 //发出通知
	  	 if(title!=null&&!title.equals(""))
	  	 m_NotificationManager.notify(id, m_Notification);
	}
 
	/**
	 * 停止并释放资源
	 */
	private void StopRelease() {
		// Fields are nulled after cancelling so a second call skips them. A cancelled Timer cannot
		// be scheduled again.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	
	@Override
	public void onDestroy() {
		StopRelease();
		super.onDestroy();
	} 	
}
