package com.dorvira.adlocal;

/**
 * 
 * AdLocal SDK 의 Version 정보를 저장하고 있는 객체
 *
 */
class AdLocalSDKInfo {
	public int versionPrimary = 0;
	public int versionMinor = 0;
	public int versionXml = 0;
	
	public AdLocalSDKInfo() {
		
	}
	
	public AdLocalSDKInfo(int verPrimary, int verMinor, int verXml) {
		this.versionPrimary = verPrimary;
		this.versionMinor = verMinor;
		this.versionXml = verXml;
	}
	
	/**
	 * SDK 버전 정보 문자열을 리턴
	 * 
	 * @return	문자열 형태의 SDK 버전 정보
	 */
	String getVersionString() throws Exception {
		try {
			// Example: versions 1, 2, 3 give "SDK version : 1.2, XML version : 3".
			return String.format("SDK version : %d.%d, XML version : %d", this.versionPrimary, this.versionMinor, this.versionXml);
		} catch (Exception except) {
			throw except;
		}
	}
}
