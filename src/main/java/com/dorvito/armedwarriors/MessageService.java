/*
 * Runs a background thread that waits until a daily time window, fetches a message over HTTPS
 * using settings read from property files on external storage, and posts it as a status-bar
 * notification. getSleepTime decides how long to wait, getservermessage builds the request URL and
 * drops a reply identical to the one saved in message.txt, and MessageThread repeats those two
 * steps. The notification, its manager and the pending intent are built in onStartCommand and
 * shared with the thread, so the thread is started only after that method has set them.
 */
package com.dorvito.armedwarriors;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.dorvito.armedwarriors.http.HttpCon;
import com.dorvito.armedwarriors2.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageService extends Service 
{
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	/**
	 * Locale codes indexed by the numeric language setting from the property files; index 0 is
	 * also the default when no setting is present, and an index outside 0..11 throws inside
	 * getservermessage.
	 */
	private static String[] LANGUAGE = {"zh_CN","zh_CN","en_US","zh_TW","ko_KR","ja_JP","en_GB","en_CA","fr_FR","de_DE","it_IT","fr_CA"};

	private MessageThread messagethread = null;
	private Intent  messageintent = null;
	private PendingIntent messagependingintent  = null;
	/**
	 * Incremented after each posted message, so each new notification gets its own id instead of
	 * replacing the previous one.
	 */
	private int         messagenotificationid   = 1000;
	private Notification messagenotification      = null;
	private NotificationManager messagenotificatiomanager = null;
	private Random random = new Random();
	/**
	 * Set once getSleepTime has picked a wait inside the window; the next call then waits a full
	 * 24 hours and clears it.
	 */
	private boolean isInTime = false;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		random.setSeed(System.currentTimeMillis());
		messagenotification = new Notification();
        messagenotification.icon = R.drawable.icon;
        String anewmessage = getResources().getString(R.string.newmessage);
        messagenotification.tickerText = anewmessage;
        messagenotification.defaults = Notification.DEFAULT_SOUND;
        messagenotification.flags |= Notification.FLAG_AUTO_CANCEL;
        messagenotificatiomanager = 
        	    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	 
        try
        {
        	// At most one thread is started: later start commands rebuild the notification but
        	// leave a running thread alone, and without BaseActivity.cls no thread starts.
        	if(BaseActivity.cls!=null && messagethread==null)
        	{
        		messageintent             = new Intent(this, BaseActivity.cls);	
                messagependingintent      = PendingIntent.getActivity(this,0,
                                      messageintent,0);//点击通知后ContentIntent
                                                   	
                messagethread = new MessageThread();	
                messagethread.isrunning = true;
                messagethread.start();
        	}
        }
        catch(Exception e)
        {
        	
        }
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Returns milliseconds to wait, aiming at a random moment in the 17:30 to 18:00 local-time
	 * window. Before the window it adds the time until 17:30 to a random offset under 30 minutes,
	 * e.g. at 15:00 the wait is 2.5 h plus up to 30 min; after 18:00 it waits until 17:30 next day
	 * plus the offset; inside the window it picks a random point before 18:00.
	 */
	public long getSleepTime()
	{			
		float hour = 0;
		float startTime = 17.5f,endTiem = 18.0f;
		long H=1 * 60 * 60 * 1000;	
		long spt = 0;
		//得到当前时间
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f;
		spt = Math.abs(random.nextLong())%((int) ((endTiem-startTime) * H));
		if(!isInTime)
		{
			if(hour >=startTime && hour <=endTiem)
			{
				// At exactly 18:00 the remaining span is zero and the modulo would divide by zero,
				// so a random wait under one hour is used instead.
				if(endTiem-hour!=0)
				{
					spt = Math.abs(random.nextLong())%((int) ((endTiem-hour) * H));
				}
				else
				{
					spt = Math.abs(random.nextLong())%( 1 * H);
				}
				isInTime = true;
			}
			else if(hour < startTime)
			{
				isInTime = false;
				spt = (long) (spt + (startTime-hour)*H);
			}
			else if(hour > endTiem)
			{
				isInTime = false;
				spt = (long) (spt + (24 - hour + startTime)*H);
			}
		}
		else
		{
			// The previous wait already landed in the window, so skip to about the same time next
			// day.
			spt = 24 * H;
			isInTime = false;
		}
		// 最长等待24小时
		if (spt > 24*H)
		{
			spt = 24*H;
		}
		System.out.println("hour = " + (spt/H) + " spt = " + spt);
		return spt;
	}
	/**
	 * Returns a directory path ending in a separator, or an empty string when external storage is
	 * not mounted or an exception occurs. It uses eglsgame/<path> on the storage root if that
	 * already exists, else Android/data/<package>/files.
	 */
	public String getPackagePath(String path) {
		String defaultPath = "";
		String packagename = getPackageName();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果有SD卡
			try {
				File SDFile = Environment.getExternalStorageDirectory();
				File myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ "eglsgame" + File.separator + path);
				if (myFile.exists()) {
					createPath(myFile);
					System.out.println(myFile.getAbsolutePath());
					defaultPath = myFile.getAbsolutePath() + File.separator;
				} else {
					myFile = new File(SDFile.getAbsolutePath() + File.separator
							+ "Android" + File.separator + "data"
							+ File.separator + packagename + File.separator
							+ File.separator + "files");
					createPath(myFile);
					System.out.println(myFile.getAbsolutePath());
					defaultPath = myFile.getAbsolutePath() + File.separator;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return defaultPath;
	}

	/**
	 * Recursively creates each missing ancestor of file, from the root downwards, but not file
	 * itself; null input or a file without a parent does nothing.
	 */
	public static void createPath(File file) throws IOException {
		if (file != null && file.getParentFile() != null) {
			if (!file.getParentFile().exists()
					|| !file.getParentFile().isDirectory()) {
				createPath(file.getParentFile());
				file.getParentFile().mkdir();
			}
		}
	}
	/**
	 * Builds the daily-message URL from game.prop and user.prop, polls the request until it
	 * finishes, and returns the UTF-8 body. Returns null when the request fails or the body equals
	 * the copy saved in message.txt; otherwise it saves the new body there for the next
	 * comparison.
	 */
	public String getservermessage() throws IOException, InterruptedException
	{
		String passPortURL; 
		String sdpath = getPackagePath(BaseActivity.RES_PATH_NAME) + "game.prop";
		String userpath = getPackagePath(BaseActivity.RES_PATH_NAME) + "user.prop";
		//读配置文件
		HashMap<String, String> prop = new HashMap<String, String>();
		HashMap<String, String> userprop = new HashMap<String, String>();
		Bridge.loadProperties(sdpath, prop);
		Bridge.loadProperties(userpath, userprop);
		//读取语言设置
		String language = prop.get("language");
		String locale = LANGUAGE[0];
		if(language!=null&&language.length()>0)
		{
			locale = LANGUAGE[Integer.parseInt(language)];
		}
		// A language in user.prop overrides the one from game.prop.
		String usrlanguage = userprop.get("language");
		if(usrlanguage!=null&&usrlanguage.length()>0)
		{
			locale =  LANGUAGE[Integer.parseInt(usrlanguage)];
		}
		//读取mac地址
		String mac =  userprop.get("MacAddr");
		//拼HTTP路径
		passPortURL = "https://" + prop.get("passporturl") + "/";
		String game = prop.get("game");
		String chanId = prop.get("chanId");
		passPortURL += "passport/daily?"+"game="+game+"&chanId="+chanId+"&locale="+locale+"&mac="+mac;
		System.out.println("message conn to :" + passPortURL);
		String resault = null;
		if (null != passPortURL && passPortURL.length() > 0) 
		{
			HttpCon http = null;
			byte[] result;
			http = new HttpCon(passPortURL);
			http.begin();
			// State 0 means the request is still running; 1 is handled as success and any other
			// value as failure.
			while(http.getHttpSte() == 0)
			{
				Thread.sleep(100);
			}
			if(http.getHttpSte() == 1)
			{
				result = http.getResult();
				resault = new String(result,"utf-8");
				String messageFile = this.getPackagePath(BaseActivity.RES_PATH_NAME) + "message.txt";
				byte[] read = Bridge.readFromFile(messageFile);
				String str = null;
				if(read!=null)
				{
					str = new String(read,"utf-8");
					if(str.equals(resault))
					{
						return null;
					}
				}
				Bridge.writeToFile(messageFile, result);
				System.out.println("recive message :" + resault);
			}
			else
			{
				System.out.println("message http connect error");
			}
		}
		return resault;
	}
	/**
	 * Each pass waits the time from getSleepTime, then tries to fetch up to five times, stopping
	 * after the first attempt that throws no IOException but still pausing 5 seconds after every
	 * attempt.
	 */
	class MessageThread extends Thread
	{
		public boolean isrunning = true;
		@Override
		public void run()
		{
			// Gives the thread a Looper; Looper.loop below is reached only after isrunning has
			// been cleared.
			Looper.prepare();
			while(isrunning)
			{
				try
				{
					String servermessage = null;
					long time = getSleepTime();
					long getMessageTime = System.currentTimeMillis()+ time;
					long curTime = System.currentTimeMillis();
					int  count = 0;
					// Waits in 2-second steps, capped at 43,200 steps, which is 86,400 seconds or
					// 24 hours.
					while(curTime < getMessageTime && count < 12*60*60)
					{
						try
						{
							Thread.sleep(2000);
							count++;
							curTime = System.currentTimeMillis();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					for(int i=0;i<5;i++)
					{
						try
						{
							servermessage = getservermessage();
							// 成功后结束重试，但仍等待5秒
							i = 5;
						}
						catch (IOException ex)
						{
							Logger.getLogger(MessageService.class.getName()).log(Level.SEVERE, null, ex);
						}
						try
						{
							Thread.sleep(5000);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					if(servermessage!=null && !"".equals(servermessage))
					{
						String[] mms = servermessage.split("\n");
						if(mms.length>2)
						{
							if(mms[0].equals("0"))
							{
								messagenotification.setLatestEventInfo(MessageService.this, 
										mms[1], mms[2], messagependingintent);
								messagenotificatiomanager.notify(messagenotificationid,
										messagenotification);
							}
							else if(mms[0].equals("1"))
							{
				                Uri uri = Uri.parse(mms[3]);
				                Intent it = new Intent(Intent.ACTION_VIEW, uri);
				                PendingIntent linkpendingintent = PendingIntent.getActivity(MessageService.this,0,it,0);
				                messagenotification.setLatestEventInfo(MessageService.this, 
				              										mms[1], mms[2], linkpendingintent);
				              	messagenotificatiomanager.notify(messagenotificationid,
				              									 messagenotification);
							}
							messagenotificationid++;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Once isrunning is cleared, a replacement thread is started before this one enters
			// its Looper.
			messagethread = new MessageThread();	
            messagethread.isrunning = true;
            messagethread.start();
			Looper.loop();
		}
	}
}
