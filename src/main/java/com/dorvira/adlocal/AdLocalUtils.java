package com.dorvira.adlocal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

final class AdLocalUtils {
	/**
	 * 활성화된 네트워크를 통해 인터넷이 연결되어 있는지 여부를 반환
	 * <p>
	 * @param context	Context 객체
	 * @return	연결 상태
	 * @throws Exception
	 */
	public static boolean isNetworkEnabled(Context context) throws Exception {
		// A null context returns false instead of throwing.
		if(context == null) return false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			
			// Only a CONNECTED state counts; a network that is still connecting returns false.
			if ((activeNetInfo != null) && (activeNetInfo.getState() == NetworkInfo.State.CONNECTED)) {
				return true;
			}
			
			return false;
		} catch (Exception except) {
			throw except;
		}
	}
	
	/**
	 * 단말기의 Wi-Fi 기능이 활성화 되어 있는지 여부를 반환<br>
	 * 
	 * @param context	Context 객체
	 * @return	활성화 여부
	 * @throws Exception
	 */
	public static boolean isWifiEnabled(Context context) throws Exception {
		// The context is not null-checked here, so a null context throws to the caller.
		boolean result = false;
		
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
			if(wifiManager != null){
				result = wifiManager.isWifiEnabled();
			}
			
			return result;
		} catch (Exception except) {
			throw except;
		}
		
	}
	
	/**
	 * Wi-Fi 가 활성화된 상태에서 Mac Address를 리턴 (Mac Address 를 얻지 못하면 BSSID 를 반환)
	 * 
	 * @param context	Context 객체
	 * @return	WIFI의 Mac address
	 * @throws Exception
	 */
	public static String getMacAddress(Context context) throws Exception {
		String result = null;
		
		if(context == null) return result;
		
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
			// When Wi-Fi is not enabled, null is returned. Callers must handle a null result.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				result = wifiInfo.getMacAddress();
				
				// Mac Address가 반환되지 않는다면, BSSID라도 반환
				if(result == null || result.length() < 1){
					result = wifiInfo.getBSSID();
				}
			}
			
			return result;
		} catch (Exception except) {
			throw except;
		}
	}
	
	/**
	 * 서버 응답 XML 을 DOM 으로 읽는다 (ConfigParser, MainBannerParser).
	 * 
	 * @param rawData	XML 문자열
	 * @return	문서 객체
	 * @throws Exception
	 */
	static Document parseXml(String rawData) throws Exception {
		// Malformed XML throws to the caller. The feature is set in its own try block, so parsers
		// that reject it still work, while entity expansion is turned off in every case.
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// DOCTYPE(외부 엔티티) 처리 금지, 지원하지 않는 파서에서는 무시
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) { }
		builderFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(rawData)));
	}
}
