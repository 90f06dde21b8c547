package com.dorvira.adlocal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.URLDecoder;

/**
 * 상세 보기 화면 처리 
 * 
 * 1. 상세 보기 배너를 처리한다.
 * 2. Bookmark 저장기능 등 단말기 컨트롤 bookmark:// , tel:// 등 URL Protocol 이 세팅된 Link 터치 처리
 */
public class AdLocalDetailBanner extends Activity {
	private String bannerUrl 				= null;				// 배너 URL
	private String sdkVersionString 		= null;
	private boolean pageLoaded 				= false;			// 페이지 로딩이 완료 되었는지를 체크 하는 변수
	private boolean isViewMap 				= false;			// url 주소가 지도(address:// Protocol 을 통한 요청) 인지 체크하는 변수
	private boolean isReceiveError			= false;
	private boolean isPopup					= false;			// Popup 으로 띠우는 배너인지 여부를 확인 하는 변수
	private ViewGroup switcherPage 			= null;				// 자식 0 : 로딩 중 화면, 자식 1 : 페이지 로드 완료 화면
	private ViewGroup switcherError 		= null;				// 자식 0 : 로딩 중 화면, 자식 1 : 오류 화면
	private WebView webview 				= null;
	private ImageView errorAntena 			= null;				// 에러시 Visible
	
	/**
	 * Receives the result of a statistics request from HttpDownloader on the thread that created
	 * this activity. Only a false "thread_result" leads to an error report; a success is ignored.
	 */
	private Handler statisticsHandler 		= new Handler() {
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				boolean result = bundle.getBoolean("thread_result");
				
				if (!result) {
					String errMsg = bundle.getString("error_msg");
					String callStack = bundle.getString("call_stack");
					
					DebugHelper.showError(AdLocalDetailBanner.this, errMsg, callStack);
				}
			} catch (Exception except) {
				DebugHelper.showError(AdLocalDetailBanner.this, except);
			}
		}
	};
	
	/**
	 * The theme is chosen before super.onCreate(), so isPopup must be read from the Intent or
	 * saved state first. pageLoaded is only restored from saved state, so a recreated activity
	 * whose page had finished relies on the restored WebView and does not request the banner
	 * again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// intent 로 전달 받았을때와, Activity 가 다시 생성된 경우를 구분해서
			// 값을 가져오는 처리조건을 다르게 한다.
			
			if (savedInstanceState == null) {
				// 처음 Activity 가 생성되었을때 전달 받은 Intent 에서 값을 받아와야 하는 경우
				Intent intent = getIntent();
				
				bannerUrl = intent.getStringExtra("adlocal_detail_banner_url");
				isPopup = intent.getBooleanExtra("adlocal_detail_is_popup", false);
				sdkVersionString = intent.getStringExtra("adlocal_detail_sdk_version_string");
			} else {
				// Activity 가 다시 생성된 경우
				// OS 에 의해서 전달되는 savedInstanceState 값을 가져와야 하는 경우
				
				bannerUrl = savedInstanceState.getString("adlocal_detail_banner_url");
				isPopup = savedInstanceState.getBoolean("adlocal_detail_is_popup");
				sdkVersionString = savedInstanceState.getString("adlocal_detail_sdk_version_string");
				pageLoaded = savedInstanceState.getBoolean("adlocal_detail_page_loaded");
			}

			// TitleBar 를 사용하지 않기 위해서 super.onCreate() 전에 Theme 를 지정한다.
			if (!isPopup) {
				setTheme(android.R.style.Theme_NoTitleBar);
			}
				
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
		
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
		
		if (!pageLoaded) {
			requestDetailBanner();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			if (isFinishing()) {
				// Activity 가 종료되거나 App 이 종료되는경우
				
			} else {
				// Orientation Change 등에 의해 시스템에 의해 Activity 가
				// Destoy 되었다 다시 Create 되는 경우.. 
			}
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read back in onCreate().
		try {
			// 1. Webview 에 대한 State 저장
			webview.saveState(outState);

			// 2. Activity 생성에 대한 각종 정보 저장
			// 배너 URL, isPopup, SDK 버전 문자열, 페이지 로딩 여부
			
			outState.putString("adlocal_detail_banner_url", bannerUrl);
			outState.putBoolean("adlocal_detail_is_popup", isPopup);
			outState.putString("adlocal_detail_sdk_version_string", sdkVersionString);
			outState.putBoolean("adlocal_detail_page_loaded", pageLoaded);
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && isViewMap) {
				isViewMap = false;
				webview.goBack();
				
				return true;
			}
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Layouts and ids are looked up by name in the host app's package. A missing name yields 0, so
	 * setContentView or a view call throws. That exception is only reported, which can leave the
	 * view fields null.
	 */
	private void init(Bundle savedInstanceState) {
		try {
			String resourcePakage = getApplicationContext().getPackageName();
			Resources res = getApplicationContext().getResources();
			
			int idLayoutXml = 0;
			if (isPopup) {
				idLayoutXml = res.getIdentifier("layout_adlocal_detail_popup", "layout", resourcePakage);
			} else {
				idLayoutXml = res.getIdentifier("layout_adlocal_detail_fullscreen", "layout", resourcePakage);
			}
			
			int idSwitcherPage	= res.getIdentifier("id_adlocal_detail_switcher_page", "id", resourcePakage);
			int idSwitcherError = res.getIdentifier("id_adlocal_detail_switcher_error", "id", resourcePakage);
			int idWebView 		= res.getIdentifier("id_adlocal_detail_webview", "id", resourcePakage);
			int idErrorAntena 	= res.getIdentifier("id_adlocal_detail_error_antena", "id", resourcePakage);
			
			setContentView(idLayoutXml);
			switcherPage = findViewById(idSwitcherPage);
			switcherError = findViewById(idSwitcherError);
			webview = findViewById(idWebView);
			errorAntena = findViewById(idErrorAntena);
			
			webview.setWebViewClient(new Callback());
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webview.setInitialScale(100);
			
			if (savedInstanceState != null) {
				// Activity 가 다시 생성된 경우 (i.e. Orientation Change)
				// 기존에 저장된 Webview State 를 복원한다.
				webview.restoreState(savedInstanceState);
			}
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
	}

	/**
	 * Shows only the child at index child and makes the others INVISIBLE, so they keep their
	 * layout space. An index outside the child count hides every child.
	 */
	private void setDisplayChild(ViewGroup parent, int child) {
		if (parent != null) {
			try {
				View view = null;
				
				for (int i=0; i<parent.getChildCount(); i++) {
					view = parent.getChildAt(i);
					if (i == child) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception except) {
				DebugHelper.showError(this, except);
			}
		}
	}

	/**
	 * Both switchers go back to the loading child, and isReceiveError is cleared before loading.
	 * Otherwise an earlier error would keep onPageFinished from marking this page as loaded.
	 */
	private void loadUrl(String url) {
		try {
			errorAntena.setVisibility(View.INVISIBLE);		// Error Antena 이미지 숨김
			setDisplayChild(switcherError, 0);
			setDisplayChild(switcherPage, 0);
			
			isReceiveError = false;
			
			webview.loadUrl(url);
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
	}
	
	/**
	 * Posted to the WebView so it runs after layout, when getWidth()/getHeight() return real sizes
	 * rather than 0. bannerUrl must already hold a query string, because the parameters are
	 * appended with '&'. Example: popup, 480x800 gives
	 * "<bannerUrl>&key=a<mac>&mwidth=480&mheight=800&wt=2&<sdk>". A null MAC is formatted as
	 * "null".
	 */
	private void requestDetailBanner() {
		try {
			webview.post(new Runnable() {
				
				public void run() {
					int width = webview.getWidth();
					int height = webview.getHeight();
					
					try {
						// wt : 팝업이면 2, 전체화면이면 1
						// bannerUrl 은 그대로 저장되도록 (재생성 시 파라미터 중복 방지) 지역 변수에 만든다.
						String url = String.format("%s&key=a%s&mwidth=%d&mheight=%d&wt=%d&%s", 
									bannerUrl, AdLocalUtils.getMacAddress(AdLocalDetailBanner.this), width, height
									, (isPopup) ? 2 : 1
									, sdkVersionString);
						
						loadUrl(url);
					} catch (Exception except) {
						DebugHelper.showError(AdLocalDetailBanner.this, except);
					}
				}
			});
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
	}
	
	/**
	 * Sends the request on a new thread with no parser, so the response body is discarded. Only
	 * success or failure reaches statisticsHandler.
	 */
	void requestStatistics(String url) {
		try {
			HttpDownloader downloader = new HttpDownloader();
			downloader.setDownloadInfo(url, statisticsHandler, null);
			
			Thread thread = new Thread(downloader);
			thread.start();
			
		} catch (Exception except) {
			DebugHelper.showError(this, except);
		}
	}

	private class Callback extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			try {
				// onPageFinished also runs after a failed load. The flag keeps the loading/error
				// screen up and leaves pageLoaded false.
				if (!isReceiveError) {
					pageLoaded = true;
					setDisplayChild(AdLocalDetailBanner.this.switcherPage, 1);
					webview.clearFocus();
				}
			} catch (Exception except) {
				DebugHelper.showError(AdLocalDetailBanner.this, except);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			try {
				isReceiveError = true;
				errorAntena.setVisibility(View.VISIBLE);			// Error Antena 이미지 보여줌
				setDisplayChild(AdLocalDetailBanner.this.switcherError, 1);		// 오류 화면 표시
			} catch (Exception except) {
				DebugHelper.showError(AdLocalDetailBanner.this, except);
				// The default handling runs only when showing the error screen threw.
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
				String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		/**
		 * Until the first page has finished, every navigation stays inside the WebView and no
		 * custom scheme is intercepted. Schemes are matched with contains(), so the order of
		 * checks decides which one wins when a URL holds several.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// 조건 분기하여 적당한 프로세싱 한다.
				
				if (!pageLoaded) {
					return false;	// 페이지 로딩이 끝나기 전에는 WebView 가 직접 처리
				}
				
				if (url.contains("close://")) {
					finish();		// Activity Close
				} else if (url.contains("tel://")) {
					// Dailer Call
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} else if (url.contains("bookmark://")) {
					// URL 형식 : bookmark://북마크명#URL#통계보고URL
					
					String tmp = url.substring(11);
					String[] arr = URLDecoder.decode(tmp).split("#");
					
					String name = arr[0];
					String data = arr[1];
					String statisticsUrl = arr[2];
					
					Browser.saveBookmark(AdLocalDetailBanner.this, name, data);
					requestStatistics(statisticsUrl);
				} else if (url.contains("address://")) {
					loadUrl(url.substring(10));
					isViewMap = true;
				} else if (url.contains("back://")) {
					if (webview.canGoBack() && (isViewMap)) {
						isViewMap = false;
						webview.goBack();
					}
				} else {
					// Any other link is handed to an external app. If no app can handle it, the
					// exception is caught and reported.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			} catch (Exception except) {
				DebugHelper.showError(AdLocalDetailBanner.this, except);
			}
			
			// After the first load, true is returned for every URL, so the WebView itself never
			// navigates. Pages change only through loadUrl() or goBack().
			return true;
		}
	}
}
