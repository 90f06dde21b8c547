package com.dorvira.adlocal;

/**
 * AdLocal의 상태 정보를 수신하기 위한 리스너.
 * 
 * AdLocal의 상태 정보는 다음과 같다.
 *   1. GPS Disable(설정 -> 위치 설정 에서 위치서비스 사용 OFF) 상태 정보
 *   2. Network Disable(3G or WIFI가 동작하지 않는 상태) 상태 정보
 *   3. GPS/Network 모두 Disable 상태 정보
 */
public interface AdLocalAdListener {
	/**
	 * GPS Provider 가 Disable 된 경우 호출된다.
	 * 광고를 받기 위해 위치 서비스를 ON 해야 한다고 설명하면서,
	 * 위치서비스 ON설정 화면으로 가기 위한 기능을 제공하면 좋다.
	 */
	public void onDisableGPSProvider();

	/**
	 * Network Provider 와 GPS Provider 가 모두 Disable 된 경우 호출된다.
	 * 광고를 받기 위해 위치 관련 설정을 ON 해야 한다고 설명하면서,
	 * 설정 화면으로 가기 위한 기능을 제공하면 좋다.
	 */
	public void onDisableLocationProviders();
		
	/**
	 * Network Provider 가 Disable 된 경우 호출된다.
	 * 광고를 받기 위해 모바일 네트워크 및 Wi-Fi 측위 허용을 ON 해야 한다고 설명하면서,
	 * 설정 화면으로 가기 위한 기능을 제공하면 좋다.
	 */
	public void onDisableNetworkProvider();
}
