/*
 * Reports debug output, and every reporting helper does nothing unless the app's ApplicationInfo
 * has FLAG_DEBUGGABLE set. logType picks the channel. A value of 0 writes to logcat under one tag.
 * Any other value shows a Toast for messages or a DebugAlertDialog for errors. makeErrorMessage
 * and makeCallStackMessage build the dialog's two texts from one exception.
 */
package com.dorvira.adlocal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

final class DebugHelper {
	private static final String tagMessage = "*** AdLocal debug Message ***";
	/**
	 * Starts at 0, so logcat is the channel until setLogType changes it.
	 */
	private static int logType = 0;
	
	static void setLogType(int type) { logType = type; }
	
	public static String makeErrorMessage(Exception exception) {
		String trace = null;
		
		try {
			
			trace = "";
			
			trace += exception.toString();
			trace += "\n\n";
			
			StackTraceElement[] arrSt = exception.getStackTrace();
			
			// arrSt[0] : 예외가 발생한 위치
			if (arrSt.length > 0) {
				// 하나 이상의 객체가 잡힌다면...
				
				trace += String.format("file:%s\n\t\tlineNo: %d", arrSt[0].getFileName(), arrSt[0].getLineNumber());
			}
		} catch (Exception e) { }
		
		return trace;
	}
	
	/**
	 * After the exception text, lists each frame's class and method name, top frame first; file
	 * and line are left out here.
	 */
	public static String makeCallStackMessage(Exception exception) {
		String trace = null;
		
		try {
			trace = "";
			
			trace += exception.toString();
			trace += "\n\n";

			StackTraceElement[] arrSt = exception.getStackTrace();
			
			for (int i=0; i<arrSt.length; i++) {
				trace += String.format("class: %s\n\t\tfunc(): %s\n", arrSt[i].getClassName(), arrSt[i].getMethodName());
			}
		} catch (Exception e) { }
		
		return trace;
	}
	
	
	/**
	 * A null context throws inside the try, so the result stays false and nothing is reported.
	 */
	public static boolean isDebuggable(Context context) {
		boolean isDebuggable = false;
		
		try {
			isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) { }
		
		return isDebuggable;
	}
	
	public static void notifyMessage(Context context, String message) {
		try {
			if (DebugHelper.isDebuggable(context)) {
				
				switch (logType) {
				case 0 :
				{
					Log.d(tagMessage, message);
					break;
				}
				
				default : 
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} catch (Exception e) { }
	}
	
	public static void showError(Context context, Exception exception) {
		try {
			if (DebugHelper.isDebuggable(context)) {

				switch (logType) {
				case 0 :
				{
					Log.e(tagMessage, "exception Message", exception);
					break;
				}
				
				default : 
				{
					String errMsg = makeErrorMessage(exception);
					String stackTraceMsg = makeCallStackMessage(exception);
					
					DebugAlertDialog alert = new DebugAlertDialog(context, errMsg, stackTraceMsg);
					alert.showDialog();
					break;
				}
				}
			}
		} catch (Exception except) {
			except.printStackTrace();
		}
	}
	
	/**
	 * Overload for errors already turned into text, such as the strings a worker thread put into a
	 * Bundle; logcat gets only errMsg, and the dialog gets both texts.
	 */
	public static void showError(Context context, String errMsg, String stackTraceMsg) {
		try {
			if (DebugHelper.isDebuggable(context)) {
				
				switch (logType) {
				case 0 :
				{
					Log.e(tagMessage, errMsg);
					break;
				}
				
				default : 
				{
					DebugAlertDialog alert = new DebugAlertDialog(context, errMsg, stackTraceMsg);
					alert.showDialog();
					break;
				}
				}
			}
		} catch (Exception except) {
			except.printStackTrace();
		}
	}
}
