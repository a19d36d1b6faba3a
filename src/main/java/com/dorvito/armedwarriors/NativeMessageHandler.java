/*
 * Dispatches integer message codes from the native layer to Android-side actions on BaseActivity,
 * Bridge and an AudioRecorder, with arguments for most codes starting at val[1]. Several codes are
 * accepted but do nothing, and unknown codes are only printed. Any exception from a handler, such
 * as a bad number or a short val array, is caught and printed, so it never reaches the caller.
 */
package com.dorvito.armedwarriors;

import android.app.Activity;
import android.os.Vibrator;

public class NativeMessageHandler 
{
	public static final int MESSAGE_EXIT 			= 99;
	public static final int MESSAGE_OPEN_URL 		= 100;
	public static final int MESSAGE_UPDATEAPK       = 101;
	public static final int MESSAGE_GET_CODEVERSION = 102;
	public static final int MESSAGE_GET_PLATFORM    = 103;
	public static final int MESSAGE_GET_RES_PATH    = 104;
	static final  int MESSAGE_SHOW_MESSAGE    		= 105;
	static final  int MESSAGE_PLAY_SOUND_BIG      	= 106;
	static final  int MESSAGE_PLAY_SOUND      		= 107;
	static final  int MESSAGE_STOP_SOUND      		= 108;
	static final  int MESSAGE_STOP_ALL_SOUND      	= 109;
	static final  int MESSAGE_SET_LANGUAGE    		= 110;
	static final  int MESSAGE_GET_MACADDR     		= 112;
	static final int MESSAGE_SHOW_INPUT       		= 300;
	static final int MESSAGE_CLOSE_INPUT      		= 301;
	static final int MESSAGE_VIBRATE      		    = 120;
	static final int MESSAGE_START_RECORD     		= 140;
	static final int MESSAGE_STOP_RECORD      		= 141;
	/**
	 * One recorder is shared by the start and stop codes, so a stop acts on the same recorder a
	 * start used.
	 */
	private AudioRecorder ar = new AudioRecorder();
	public void handleMessage(int messageCode,String[] val,BaseActivity main)
	{
		try
		{
			switch(messageCode)
			{
			case MESSAGE_OPEN_URL:
				if(val[1]!=null)
				{
				    Bridge.openURL(val[1]);
				}
				break;
			case MESSAGE_EXIT:
				main.mGLView.mRenderer.isFinish = true;
				// 退出时调用登出接口
				main.logout37wan();
				break;
			case MESSAGE_UPDATEAPK:
				if(val[1]!=null)
				{
				    Bridge.updateAPK(val[1]);
				}
				break;
			case MESSAGE_GET_RES_PATH:
			    //获取资源路径并返回给本地层
				String path = Bridge.getResPath(val[1]);
		        System.out.println(path);
		        DemoRenderer.nativeSendResult(path);
		        break;
			case MESSAGE_PLAY_SOUND_BIG:
				break;
			case MESSAGE_PLAY_SOUND:
				break;
			case MESSAGE_STOP_ALL_SOUND:
				break;
			case MESSAGE_SET_LANGUAGE:
			   break;
			case MESSAGE_GET_MACADDR:
			   break;
			case MESSAGE_VIBRATE:
				// 震动
				if (val.length>1)
				{
					// Duration in milliseconds; a non-numeric value throws and is caught below.
					long time = Long.parseLong(val[1]);
					Vibrate(main,time);
				}
				break;
			// The last three entries are the text tail, input type and maximum length; entries
			// val[1] to val[length-4] are joined with '@' ahead of the tail. E.g. val = {code,
			// "a", "b", "5", "20"} gives text "a@b", type 5, length 20.
			case MESSAGE_SHOW_INPUT:
				String text = "";
				for(int i=0;i<val.length-4;i++)
				{
					text+=val[i+1]+"@";
				}
				text+=val[val.length-3];
				int type = Integer.parseInt(val[val.length-2]);
				int len = Integer.parseInt(val[val.length-1]);
				System.out.println("text = " + text + " type = " + type + "len = " + len );
				Bridge.showInput(text, type , len );
				break;
			case MESSAGE_CLOSE_INPUT:
				Bridge.closeInput();
				break;
			case MESSAGE_START_RECORD:
				ar.start();
				break;
			case MESSAGE_STOP_RECORD:
				ar.stop();
				break;
			default:
				System.out.println("unknow Message::" + messageCode);
				break;
			}
		}
		catch(Exception e)
		{
			 e.printStackTrace();
		}
		  
	}
	
	/**
	 * Vibrates the device for the given number of milliseconds through the system vibrator
	 * service.
	 */
	public static void Vibrate(final Activity activity, long milliseconds) { 
		Vibrator vib = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);   
		vib.vibrate(milliseconds); 
	} 
 
}
