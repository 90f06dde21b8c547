/*
 * A rotating ad banner view that downloads a configuration and then batches of banners on
 * background threads, and cycles through them on the UI thread. Control runs from resumeAdLocal to
 * downloadConfig, then configHandler, downloadBanner, mainBannerHandler and updateBanner. From
 * there UpdateRunnable shows the next banner every rollingTime seconds and starts a new download
 * once the batch is used up. Failed or offline requests are retried after RETRY_REQUEST_TIME by
 * runnables posted on the view. The paused and pressed flags stop rolling, retries and
 * downloadBanner, and location listeners keep curLoc current so the next banner URL can carry
 * coordinates.
 */
package com.dorvira.adlocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdLocalMainBanner extends LinearLayout implements View.OnTouchListener {
    // constants
    private final int     TRUE               = 1;
    private final int     FALSE              = 0;
    private final int     RETRY_REQUEST_TIME = 2000;  // 2 seconds

    /**
     * These are packed into sdkInfo. The primary and minor parts go into the URL as sdkver=1.0,
     * and SDK_VER_XML is sent on its own as the ver parameter of the banner URL.
     */
    private final int     SDK_VER_PRIMARY = 1;
    private final int     SDK_VER_MINOR   = 0;
    private final int     SDK_VER_XML     = 2;

    /**
     * These values are compared with BannerInfo.adType to pick the type icon. AD_TYPE_DIRECT also
     * makes a tap open the banner URL directly instead of the detail activity.
     */
    private final int     AD_TYPE_TEXT         = 0x01;
    private final int     AD_TYPE_DIRECT       = 0x02;
    private final int     AD_TYPE_IMAGE        = 0x03;
    private final int     AD_TYPE_MAP          = 0x04;

    private AdLocalSDKInfo   sdkInfo              = new AdLocalSDKInfo(SDK_VER_PRIMARY, SDK_VER_MINOR, SDK_VER_XML);

    // configuration
    private String        configUrl          = null;
    /**
     * Stays null until configHandler receives a parsed Config. resumeAdLocal uses that null to
     * decide whether the startup chain must fetch the configuration first.
     */
    private Config        config             = null;
    /**
     * Seconds each banner stays on screen; updateBanner multiplies it by 1000 for postDelayed.
     * Like retry and requestCount, it is copied from config by updateCurrentConfig, from either
     * the wifi or the 3g value set.
     */
    private int           rollingTime        = 0;
    /**
     * When true, every downloadBanner call fetches a new batch instead of replaying the cached
     * one.
     */
    private boolean       retry              = false;
    /**
     * Sent as the row parameter. A cached batch is reused only when its size equals this count.
     */
    private int           requestCount       = 0;
    /**
     * Selects which Config value set applies and whether the URL says net=wifi or net=3g.
     */
    private boolean       wifiEnabled        = false;

    // ad local
    private String        mid                = null;
    /**
     * mid and sid replace the [mid] and [sid] placeholders of config.bannerUrl. initializeAdLocal
     * or restoreAdLocal must set them before a banner URL is built.
     */
    private String        sid                = null;
    /**
     * Latest fix from either provider listener, read by getBannerUrl. While it is null the URL is
     * sent without latitude and longitude.
     */
    private Location      curLoc             = null;
    /**
     * Set when a new fix lies 1000 m or more from the previous fix, and cleared whenever a banner
     * batch arrives.
     */
    private boolean       locChanged         = false;
    private AdLocalAdListener adListener         = null;
    /**
     * Sent as Deep=true or Deep=false in the banner URL.
     */
    private boolean       directLinkEnabled  = false;

    // banners
    private ArrayList<BannerInfo> banners      = null;
    /**
     * Index of the next banner updateBanner will show, so the one on screen is at curBannerPos -
     * 1. Code that reads or resets it holds the view's monitor.
     */
    private int                   curBannerPos = 0;
    /**
     * Passed to the detail activity as adlocal_detail_is_popup.
     */
    private boolean               isPopupBanner = true;

    // ui components
    private TextView      viewBanner                    = null;
    private ImageView     viewIconRegion                = null;
    private ImageView     viewIconAdType                = null;

    /**
     * Drawable ids resolved by name in init. getIdentifier yields 0 when no resource has that name
     * in the app package.
     */
    private int           idIconNational             = 0;
    private int           idIconLocal                = 0;

    private int           idIconTextAd               = 0;
    private int           idIconDirectLink           = 0;
    private int           idIconImageAd              = 0;
    private int           idIconMapAd                = 0;

    // status
    private boolean       paused             = false;
    /**
     * paused is set by pauseAdLocal and pressed by a touch. While either is true, UpdateRunnable,
     * both retry runnables, downloadBanner and updateBanner return without acting, so the banner
     * freezes.
     */
    private boolean       pressed            = false;

    // misc
    private String        defaultBannerText  = null;
    private Animation     animation          = null;
    /**
     * Normal text color, swapped for the highlight color while a finger is down inside the view.
     */
    private int           bannerColor          = 0;
    private int           bannerColorHighlight = 0;

    // location manager
    private LocationManager       locMgr                  = null;
    /**
     * Kept in fields so clearLocationInfo can unregister exactly these listeners.
     */
    private GPSProviderListener     gpsLocListener          = null;
    private NetworkProviderListener networkLocListener      = null;

    // thread
    private Thread                  transThread             = null;

    /**
     * The three posted runnables are kept in fields so clearThreadInfo can remove them from the
     * view's queue. The retry runnables and UpdateRunnable also treat a null field as cancelled.
     */
    private UpdateRunnable          updateRunnable          = null;
    private RetryRequestConfig      retryRequestConfig      = null;
    private RetryRequestDownloadBanner retryRequestDownloadBanner = null;

    // thread handlers
    Handler               configHandler                 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that constructs the view,
            // so fields and views can be touched here directly. thread_result separates success
            // from failure: on success the Config comes from config_values, on failure the
            // exception, if any, from msg.obj.
            try {
                // to notify the download thread has been terminated
                transThread = null;

                Bundle bundle = msg.getData();

                boolean result = bundle.getBoolean("thread_result");
                if (result) {
                    DebugHelper.notifyMessage(getContext(), "Preferences Download Complete");

                    // The configuration must be stored before updateCurrentConfig, which reads its
                    // wifi and 3g values, and before downloadBanner, which relies on them.
                    config = bundle.getParcelable("config_values");
                    // update configuration
                    updateCurrentConfig();

                    // download the first banner
                    downloadBanner();
                } else {
                    // occurred exception in config init
                    // handle the exception
                    Exception except = (Exception)msg.obj;
                    if (except != null) {
                        DebugHelper.showError(getContext(), except);
                    }

                    // retry after RETRY_REQUEST_TIME milliseconds, on the view, where clearThreadInfo removes it
                    retryRequestConfig = new RetryRequestConfig();
                    AdLocalMainBanner.this.postDelayed(retryRequestConfig, RETRY_REQUEST_TIME);
                }
            } catch (Exception except) {
                DebugHelper.showError(getContext(), except);
            }
        }
    };

    /**
     * Receives the result of a banner download. On success it replaces the batch and restarts
     * display from its first banner; on failure it schedules RetryRequestDownloadBanner after
     * RETRY_REQUEST_TIME.
     */
    Handler               mainBannerHandler             = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // to notify the download thread has been terminated
                transThread = null;

                Bundle bundle = msg.getData();

                boolean result = bundle.getBoolean("thread_result");
                if (result) {
                    DebugHelper.notifyMessage(getContext(), "Banners Download Complete");

                    // The new batch replaces the old list, and locChanged is cleared so it counts
                    // only moves made after this batch arrived.
                    banners = bundle.getParcelableArrayList("banner_values");

                    // reset variables
                    locChanged = false;

                    // Reset under the view's monitor, which updateBanner, UpdateRunnable and
                    // showDetailAd also hold when they use the index.
                    synchronized (AdLocalMainBanner.this) {
                        curBannerPos = 0;
                    }

                    // update the banner
                    updateBanner();
                } else {
                    // occurred exception in banner download
                    // handle the exception
                    Exception except = (Exception)msg.obj;
                    if (except != null) {
                        DebugHelper.showError(getContext(), except);
                    }

                    // retry after RETRY_REQUEST_TIME milliseconds, on the view, where clearThreadInfo removes it
                    retryRequestDownloadBanner = new RetryRequestDownloadBanner();
                    AdLocalMainBanner.this.postDelayed(retryRequestDownloadBanner, RETRY_REQUEST_TIME);
                }
            } catch (Exception except) {
                DebugHelper.showError(getContext(), except);
            }
        }
    };

    /**
     * Used when the view is created in code; the two-argument constructor serves layout inflation.
     * Both finish in init.
     */
    public AdLocalMainBanner(Context context) {
        super(context);

        init();
    }

    public AdLocalMainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);


        init();
    }

    /**
     * Resolves every resource by name through getIdentifier in the application's package rather
     * than through R constants, so the host app must ship resources with exactly these names. Any
     * lookup that throws ends init at that point, and the exception is reported through
     * DebugHelper.
     */
    private void init() {
        try {
            // update network status
            wifiEnabled = AdLocalUtils.isWifiEnabled(getContext());

            // ad local main layout
            String   resourcePakage  = getContext().getApplicationContext().getPackageName();
            Resources res            = getContext().getApplicationContext().getResources();

            int idLayoutXml       = res.getIdentifier("layout_adlocal_main", "layout", resourcePakage);

            int idBanner          = res.getIdentifier("id_adlocal_main_banner", "id", resourcePakage);
            int idIconRegion      = res.getIdentifier("id_adlocal_main_banner_icon_region", "id", resourcePakage);
            int idIconAdType      = res.getIdentifier("id_adlocal_main_banner_icon_type", "id", resourcePakage);

            idIconNational     = res.getIdentifier("adlocal_icon_national", "drawable", resourcePakage);
            idIconLocal        = res.getIdentifier("adlocal_icon_local", "drawable", resourcePakage);

            idIconTextAd       = res.getIdentifier("adlocal_icon_text_ad", "drawable", resourcePakage);
            idIconDirectLink   = res.getIdentifier("adlocal_icon_direct_link", "drawable", resourcePakage);
            idIconImageAd      = res.getIdentifier("adlocal_icon_image_ad", "drawable", resourcePakage);
            idIconMapAd        = res.getIdentifier("adlocal_icon_map_ad", "drawable", resourcePakage);

            int idDefaultBanner   = res.getIdentifier("string_adlocal_default", "string", resourcePakage);
            int idConfigUrl       = res.getIdentifier("string_adlocal_config_url", "string", resourcePakage);
            int idAni             = res.getIdentifier("anim_adlocal_banner", "anim", resourcePakage);
            int idBannerColor     = res.getIdentifier("color_adlocal_main_banner", "color", resourcePakage);
            int idBannerColorHighlight     = res.getIdentifier("color_adlocal_main_banner_highlight", "color", resourcePakage);

            // initialize view
            inflate(getContext(), idLayoutXml, this);

            // initialize colors to control banner color
            bannerColor          = res.getColor(idBannerColor);
            bannerColorHighlight = res.getColor(idBannerColorHighlight);

            // initialize banner view
            viewBanner    = findViewById(idBanner);
            // Kept disabled until updateBanner or restoreAd shows a real banner.
            viewBanner.setEnabled(false);
            viewBanner.setTextColor(bannerColor);

            viewIconRegion    = findViewById(idIconRegion);
            viewIconAdType    = findViewById(idIconAdType);

            // clear the icons until the first banner is shown
            viewIconRegion.setImageDrawable(null);
            viewIconAdType.setImageDrawable(null);

            // default banner text
            defaultBannerText = res.getString(idDefaultBanner);
            // configuration url
            configUrl         = res.getString(idConfigUrl);
            // animation
            animation         = AnimationUtils.loadAnimation(getContext(), idAni);

            // check valitity of text and animation
            if (defaultBannerText == null)
                defaultBannerText = "\"新\" 지역광고 시스템 애드로컬 입니다.";
            // If no animation was loaded, the platform fade-in is used so setBannerText has an
            // animation to start.
            if (animation == null)
                animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

            // set default banner text
            setBannerText(defaultBannerText);

            // register touch listeners
            setOnTouchListener(this);
            // The listener is set on both the layout and its text view. onTouch ignores v and
            // tests the layout's own rectangle, so either source behaves the same.
            viewBanner.setOnTouchListener(this);
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Cancels the pending rolling runnable and both retry runnables, and interrupts the running
     * download thread. pauseAdLocal, finalizeAdLocal and the release-outside and cancel touch
     * paths call it before anything new is scheduled.
     */
    private void clearThreadInfo() {
        try {
            // init variables
            if (updateRunnable != null) {
                removeCallbacks(updateRunnable);
                updateRunnable = null;
            }

            if (retryRequestConfig != null) {
                removeCallbacks(retryRequestConfig);
                retryRequestConfig = null;
            }

            if (retryRequestDownloadBanner != null) {
                removeCallbacks(retryRequestDownloadBanner);
                retryRequestDownloadBanner = null;
            }

            // terminate the runnable thread if it's running
            if (transThread != null) {
                transThread.interrupt();
                transThread = null;
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    public void pauseAdLocal() {
        try {
            // paused is set before cancelling, so a runnable that still fires afterwards returns
            // without acting.
            paused = true;

            clearLocationInfo();
            clearThreadInfo();
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * With no config yet, the startup chain begins at downloadConfig. Otherwise an UpdateRunnable
     * is posted at once, which shows the next cached banner or fetches a new batch. Location
     * updates are registered afresh because pauseAdLocal discarded the manager and its listeners.
     */
    public void resumeAdLocal() {
        try {
            paused = false;

            if (config == null) {
                downloadConfig();
            } else {
                updateRunnable = new UpdateRunnable();
                post(updateRunnable);
            }

            requestLocationUpdates();
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    public void setAdListener(AdLocalAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Requires the view's context to be an Activity. When that activity is finishing, removing
     * adlocal_pref_notify_callback lets the next requestLocationUpdates report disabled providers
     * to the listener again.
     */
    public void finalizeAdLocal() {
        // clear thread info
        clearThreadInfo();

        if (((Activity)getContext()).isFinishing()) {
            // delete preference info
            SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences("preferences_adlocal", Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor edit = pref.edit();

                edit.remove("adlocal_pref_notify_callback");
                edit.commit();
            }
        }
    }

    /**
     * Only stores the identifiers for the banner URL and the Deep flag and starts no work, so it
     * has to run before resumeAdLocal builds a URL.
     */
    public void initializeAdLocal(String mid, String sid, boolean directLinkEnabled) {
        try {
            this.mid   = mid;
            this.sid   = sid;

            this.directLinkEnabled = directLinkEnabled;
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * The keys here must match those read in restoreAdLocal. config, the location and the banner
     * list are stored as parcelables, so the whole cached batch and its position survive
     * recreation.
     */
    public void saveAdLocal(Bundle outState) {
        try {
            // save current state of activity
            outState.putParcelable("adlocal_config", config);
            outState.putInt("adlocal_rolling_time", rollingTime);
            outState.putBoolean("adlocal_retry", retry);
            outState.putInt("adlocal_request_count", requestCount);
            outState.putString("adlocal_mid", mid);
            outState.putString("adlocal_sid", sid);
            outState.putParcelable("adlocal_location", curLoc);
            synchronized(this) {
                outState.putInt("adlocal_current_banner_pos", curBannerPos);
            }
            outState.putParcelableArrayList("adlocal_banner_list", banners);
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * After the fields are restored, restoreAd redraws the banner that was on screen without
     * advancing curBannerPos or scheduling rolling. Rolling starts again when resumeAdLocal is
     * next called with config present.
     */
    public void restoreAdLocal(Bundle savedInstanceState) {
        try {
            // restore previous states of activity
            config            = savedInstanceState.getParcelable("adlocal_config");
            rollingTime       = savedInstanceState.getInt("adlocal_rolling_time");
            retry             = savedInstanceState.getBoolean("adlocal_retry");
            requestCount      = savedInstanceState.getInt("adlocal_request_count");
            mid               = savedInstanceState.getString("adlocal_mid");
            sid               = savedInstanceState.getString("adlocal_sid");
            curLoc            = savedInstanceState.getParcelable("adlocal_location");
            synchronized(this) {
                curBannerPos      = savedInstanceState.getInt("adlocal_current_banner_pos");
            }
            banners           = savedInstanceState.getParcelableArrayList("adlocal_banner_list");

            restoreAd();
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * The animation is restarted on each text change so every new banner gets the same entrance
     * effect.
     */
    private void setBannerText(String text) {
        try {
            viewBanner.setText(text);
            viewBanner.startAnimation(animation);
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Only the first fix is stored as is; each later fix sets locChanged when it is 1000 m or more
     * from the previous fix. Because curLoc is replaced on every fix, distance is measured from
     * the last fix and not from where the banners were fetched: two moves of 600 m each never set
     * the flag.
     */
    class GPSProviderListener implements LocationListener {
        public void onLocationChanged(Location location) {
            try {
                // determine whether location is changed or not
                if (curLoc != null) {
                    if (location.distanceTo(curLoc) >= 1000) {
                        locChanged = true;
                    }
                }

                curLoc = location;
            } catch (Exception except) {
                DebugHelper.showError(getContext(), except);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Uses the same logic as GPSProviderListener but is registered for the network provider. Both
     * write curLoc, so the newest fix from either provider wins.
     */
    class NetworkProviderListener implements LocationListener {
        public void onLocationChanged(Location location) {
            try {
                // determine whether location is changed or not
                if (curLoc != null) {
                    if (location.distanceTo(curLoc) >= 1000) {
                        locChanged = true;
                    }
                }

                curLoc = location;
            } catch (Exception except) {
                DebugHelper.showError(getContext(), except);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Unregisters both listeners and drops the manager. It must run before requestLocationUpdates
     * registers again, since that method overwrites the listener fields.
     */
    private void clearLocationInfo() {
        try {
            if (locMgr != null) {
                if (gpsLocListener != null) {
                    locMgr.removeUpdates(gpsLocListener);
                    gpsLocListener = null;
                }

                if (networkLocListener != null) {
                    locMgr.removeUpdates(networkLocListener);
                    networkLocListener = null;
                }

                locMgr = null;
            }
        } catch ( Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    private void requestLocationUpdates() {
        try {
            SharedPreferences pref = getContext().getApplicationContext().getSharedPreferences("preferences_adlocal", Context.MODE_PRIVATE);
            // adlocal_pref_notify_callback limits the disabled-provider callbacks to one round. It
            // defaults to true, is written false on first use, and only finalizeAdLocal removes
            // it. Example: the first resume notifies, and later resumes stay silent until the
            // activity finishes.
            boolean isNotifyCallback = true;

            if (pref != null) {
                isNotifyCallback = pref.getBoolean("adlocal_pref_notify_callback", true);

                if (isNotifyCallback == true) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("adlocal_pref_notify_callback", false);
                    edit.commit();
                }
            }

            locMgr = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);

            // getProviders(true) lists only enabled providers, so a missing GPS or network entry
            // means that provider is turned off.
            List<String> providers = locMgr.getProviders(true);

            if (adListener != null && isNotifyCallback == true) {
                if (providers.size() <= 0) {
                    adListener.onDisableLocationProviders();
                } else {
                    if (providers.contains(LocationManager.GPS_PROVIDER) == false) {
                        adListener.onDisableGPSProvider();
                    }

                    if (providers.contains(LocationManager.NETWORK_PROVIDER) == false) {
                        adListener.onDisableNetworkProvider();
                    }
                }
            }

            providers = locMgr.getProviders(true);

            // A listener is registered for GPS and one for the network provider when each is
            // enabled, both with a 10 s minimum interval and no minimum distance. Any other
            // provider in the list is ignored.
            for (int i = 0; i < providers.size(); i++) {
                String provider = providers.get(i);
                if (provider.compareToIgnoreCase(LocationManager.GPS_PROVIDER) == 0) {
                    gpsLocListener = new GPSProviderListener();
                    locMgr.requestLocationUpdates(provider, 10000, 0.0F, gpsLocListener);
                }

                if (provider.compareToIgnoreCase(LocationManager.NETWORK_PROVIDER) == 0) {
                    networkLocListener = new NetworkProviderListener();
                    locMgr.requestLocationUpdates(provider, 10000, 0.0F, networkLocListener);
                }
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * At most one download thread runs at a time: a previous thread is interrupted and dropped
     * before this one starts, and each handler clears transThread when a result arrives.
     */
    private void startConfigDownloadThread() {
        try {
            // terminate the runnable thread if it's running
            if (transThread != null) {
                transThread.interrupt();
                transThread = null;
            }

            // prevent user's touch before the first banner is ready
            viewBanner.setEnabled(false);

            // start config download thread
            HttpDownloader downloader = new HttpDownloader();
            // configHandler receives the outcome, so the parsed config is applied on the view's
            // thread.
            downloader.setDownloadInfo(configUrl, configHandler, new ConfigParser());

            transThread = new Thread(downloader);
            transThread.start();
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Unlike the config download, it checks paused, because retry and rolling paths can reach it.
     * The URL is rebuilt on every call so it carries the latest location and network type, and
     * MainBannerParser is given the current requestCount.
     */
    private void startBannerDownloadThread() {
        try {
            // terminate the runnable thread if it's running
            if(transThread != null) {
                transThread.interrupt();
                transThread = null;
            }

            if (paused == false) {
                String url = getBannerUrl();

                HttpDownloader downloader = new HttpDownloader();
                downloader.setDownloadInfo(url, mainBannerHandler, new MainBannerParser(requestCount));

                transThread = new Thread(downloader);
                transThread.start();
            }
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Fires RETRY_REQUEST_TIME after a failed or offline config request. When pressed or paused it
     * does nothing and schedules no further retry; resumeAdLocal starts the chain again while
     * config is still null.
     */
    class RetryRequestConfig implements Runnable {
        public void run() {
            try {
                if (pressed == false && paused == false && retryRequestConfig != null) {
                    startConfigDownloadThread();
                }
            } catch (Exception except) {
                DebugHelper.showError(getContext(), except);
            }
        }
    }

    /**
     * Fires after a failed or offline banner request and goes straight to the download thread,
     * skipping downloadBanner's cached-batch check and its network test. It is dropped without
     * rescheduling when pressed or paused.
     */
    class RetryRequestDownloadBanner implements Runnable {
        public void run() {
            try {
                if (pressed == false && paused == false && retryRequestDownloadBanner != null) {
                    startBannerDownloadThread();
                }
            } catch (Exception except) {
                DebugHelper.showError(getContext(), except);
            }
        }
    }

    /**
     * Offline, it posts RetryRequestConfig, which later starts the download thread without testing
     * the network again. Any failure then comes back through configHandler's own retry.
     */
    private void downloadConfig() {
        try {
            if (AdLocalUtils.isNetworkEnabled(getContext()) == true) {
                // configuration download thread
                startConfigDownloadThread();
            } else {
                // retry after RETRY_REQUEST_TIME milliseconds
                retryRequestConfig = new RetryRequestConfig();
                postDelayed(retryRequestConfig, RETRY_REQUEST_TIME);
            }
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Decides whether the next batch comes from the network or from the cached list. Any pending
     * rolling update is cancelled first so the old batch cannot advance while the new one loads,
     * and the banner stays disabled until updateBanner enables it.
     */
    private void downloadBanner() {
        try {
            if (pressed == false && paused == false) {
                // stop the pending rolling update
                if (updateRunnable != null) {
                    removeCallbacks(updateRunnable);
                    updateRunnable = null;
                }

                // Refreshing here picks up a switch between wifi and mobile data, which changes
                // retry, requestCount and rollingTime for the decision below.
                updateCurrentConfig();

                // prevent user's touch before the banner is ready
                viewBanner.setEnabled(false);

                if (AdLocalUtils.isNetworkEnabled(getContext()) == true) {
                    // determine to download banners or not
                    if (retry == true) {
                        // start the download of banners...
                        startBannerDownloadThread();
                    } else {
                        // determine to download banners or not
                        if (banners != null) {
                            // Example: with retry false and requestCount 10, a cached batch of 10
                            // is replayed from index 0 without any network traffic, while a batch
                            // of 7 triggers a new download.
                            if (banners.size() == requestCount) {
                                synchronized(this) {
                                    curBannerPos = 0;
                                }

                                // don't download banner because current banners are sufficient.
                                updateBanner();
                            } else {
                                // start the download of banners...
                                startBannerDownloadThread();
                            }
                        } else {
                            // start the download of banners...
                            startBannerDownloadThread();
                        }
                    }
                } else {
                    // retry after RETRY_REQUEST_TIME milliseconds
                    retryRequestDownloadBanner = new RetryRequestDownloadBanner();
                    postDelayed(retryRequestDownloadBanner, RETRY_REQUEST_TIME);
                }
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Requires config to be set. The current wifi state picks one of the two value sets in Config,
     * and retry is true only when the chosen field equals 1.
     */
    private void updateCurrentConfig() {
        try {
            // update current config values
            wifiEnabled = AdLocalUtils.isWifiEnabled(getContext());

            if (wifiEnabled == true) {
                rollingTime    = config.rollingTimeWifi;
                retry          = config.retryWifi == 1;
                requestCount   = config.requestCountWifi;
            } else {
                rollingTime    = config.rollingTime3g;
                retry          = config.retry3g == 1;
                requestCount   = config.requestCount3g;
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Redraws the banner at curBannerPos - 1, which is the one last shown because updateBanner
     * advances the index after reading it. With curBannerPos 3 it shows banners[2]. Unlike
     * updateBanner, it neither advances the index nor schedules rolling.
     */
    private void restoreAd() {
        try {
            if (config != null && banners != null && banners.size() > 0) {
                // update the banner
                BannerInfo info;

                synchronized(this) {
                    info = banners.get(curBannerPos - 1);
                }

                // regionType 20 selects the national icon; every other value gets the local icon.
                if (info.regionType == 20) {
                    // national region icon
                    viewIconRegion.setImageResource(idIconNational);
                } else {
                    // local region icon
                    viewIconRegion.setImageResource(idIconLocal);
                }

                // An adType other than the four constants leaves the previous type icon in place.
                switch(info.adType) {
                    case AD_TYPE_TEXT:
                        viewIconAdType.setImageResource(idIconTextAd);
                        break;
                    case AD_TYPE_DIRECT:
                        viewIconAdType.setImageResource(idIconDirectLink);
                        break;
                    case AD_TYPE_IMAGE:
                        viewIconAdType.setImageResource(idIconImageAd);
                        break;
                    case AD_TYPE_MAP:
                        viewIconAdType.setImageResource(idIconMapAd);
                        break;
                }

                setBannerText(info.copy);

                // enable touch for the banner
                viewBanner.setEnabled(true);
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Synchronized because it reads and advances curBannerPos. The index must be below
     * banners.size() on entry: UpdateRunnable checks this, and the download paths reset the index
     * to 0 first.
     */
    private synchronized void updateBanner() {
        try {
            if (pressed == false && paused == false) {
                if (config != null && banners != null && banners.size() > 0) {
                    // update the banner
                    BannerInfo info = banners.get(curBannerPos ++);

                    if (info.regionType == 20) {
                        // national region icon
                        viewIconRegion.setImageResource(idIconNational);
                    } else {
                        // local region icon
                        viewIconRegion.setImageResource(idIconLocal);
                    }

                    switch(info.adType) {
                        case AD_TYPE_TEXT:
                            viewIconAdType.setImageResource(idIconTextAd);
                            break;
                        case AD_TYPE_DIRECT:
                            viewIconAdType.setImageResource(idIconDirectLink);
                            break;
                        case AD_TYPE_IMAGE:
                            viewIconAdType.setImageResource(idIconImageAd);
                            break;
                        case AD_TYPE_MAP:
                            viewIconAdType.setImageResource(idIconMapAd);
                            break;
                    }

                    setBannerText(info.copy);

                    // set banner to be enabled
                    viewBanner.setEnabled(true);

                    // set handler to execute the thread for updating banners
                    updateRunnable = new UpdateRunnable();
                    // Each shown banner schedules the next step. With rollingTime 5, the next
                    // UpdateRunnable runs 5000 ms later.
                    postDelayed(updateRunnable, rollingTime*1000);
                }
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }
    }

    /**
     * Advances the rotation, handing over to downloadBanner after the last banner of a batch. With
     * 3 banners, the runs at positions 1 and 2 show banners[1] and banners[2]; at position 3 the
     * index equals the size and a download starts.
     */
    class UpdateRunnable implements Runnable {
        public void run() {
            try {
                if (paused == false && pressed == false) {
                    synchronized(AdLocalMainBanner.this) {
                        if (banners == null || banners.size() == curBannerPos) {
                            // all banners shown, download new ones
                            downloadBanner();
                        } else {
                            // update the banner
                            if (updateRunnable != null) {
                                // The null check makes a runnable that clearThreadInfo already
                                // cancelled do nothing if it still runs.
                                updateBanner();
                            }
                        }
                    }
                }
            } catch (Exception except) {
                DebugHelper.showError(getContext(), except);
            }
        }
    }

    /**
     * Builds the request by substituting [mid] and [sid] into config.bannerUrl and appending query
     * parameters. Example with requestCount 10, wifi and no fix: ?row=10&ver=2&key=a followed by
     * AdLocalUtils.getMacAddress, then &sdkver=1.0&length=20&net=wifi&Deep=false.
     */
    private String getBannerUrl() {
        String url = null;
        String  net = null;
        String deep = null;

        try {
            // re-generate banner url
            updateCurrentConfig();

            url = config.bannerUrl;

            url = url.replace("[mid]", mid);
            url = url.replace("[sid]", sid);

            if (wifiEnabled == true) {
                net = "wifi";
            } else {
                net = "3g";
            }

            if(directLinkEnabled == true)
                deep = "true";
            else
                deep = "false";

            if( curLoc == null ) {
                url = String.format(url + "?row=%d&ver=%d&key=a%s&sdkver=%d.%d&length=20&net=%s&Deep=%s", requestCount, SDK_VER_XML, AdLocalUtils.getMacAddress(getContext()), sdkInfo.versionPrimary, sdkInfo.versionMinor, net, deep);
            } else {
                // Locale.US keeps a dot as the decimal separator in the coordinates, which %f
                // prints with six decimals, for example latitude=12.500000.
                url = String.format(Locale.US, url + "?row=%d&ver=%d&key=a%s&sdkver=%d.%d&latitude=%f&longitude=%f&length=20&net=%s&Deep=%s", requestCount, SDK_VER_XML, AdLocalUtils.getMacAddress(getContext()), sdkInfo.versionPrimary, sdkInfo.versionMinor, curLoc.getLatitude(), curLoc.getLongitude(), net, deep);
            }
        } catch(Exception e) {
            DebugHelper.showError(getContext(), e);
        }

        return url;
    }

    /**
     * Delegates to sdkInfo and returns null if that call throws.
     */
    public String getSDKVersionInfo() {
        String result = null;

        try {
            result = sdkInfo.getVersionString();
        } catch(Exception except) {
            DebugHelper.showError(getContext(), except);
        }

        return result;
    }

    /**
     * Opens the banner last shown, at curBannerPos - 1. Direct-link banners open info.url with
     * ACTION_VIEW; every other type goes to AdLocalDetailBanner with the URL, the popup flag and
     * an sdkver string such as sdkver=1.0. Requires the view's context to be an Activity.
     */
    private void showDetailAd( ) {
        try {
            if (paused == false) {
                BannerInfo    info;
                int idx;

                synchronized(this) {
                    idx = curBannerPos - 1;
                    // A negative index means no banner has been shown yet. Nothing is opened, and
                    // rolling is restarted 100 ms later instead.
                    if (idx < 0) {
                        updateRunnable = new UpdateRunnable();
                        postDelayed(updateRunnable, 100);

                        return;
                    }

                    info = banners.get(idx);
                }

                Intent intent;

                if(info.adType == AD_TYPE_DIRECT) {
                    Uri uri = Uri.parse(info.url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                else {
                    // call DetailBanner activity
                    intent = new Intent(getContext(), AdLocalDetailBanner.class);
                    intent.putExtra("adlocal_detail_banner_url", info.url);
                    intent.putExtra("adlocal_detail_is_popup", isPopupBanner);
                    intent.putExtra("adlocal_detail_sdk_version_string", String.format("sdkver=%d.%d", sdkInfo.versionPrimary, sdkInfo.versionMinor));
                }

                // start activity
                ((Activity)getContext()).startActivity(intent);
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);

            // After a failure, rolling restarts 100 ms later so that updateBanner re-enables the
            // banner the release disabled.
            updateRunnable = new UpdateRunnable();
            postDelayed(updateRunnable, 100);
        }
    }

    /**
     * A press highlights the text and sets pressed, freezing rotation. A release inside the view's
     * visible rectangle opens the detail ad, and a release outside resumes rotation after 1 s.
     * Returning true on ACTION_DOWN is what lets the later MOVE and UP events reach this listener;
     * with no banners it returns false and the rest of the gesture is not delivered.
     */
    public boolean onTouch(View v, MotionEvent event) {
        try {
            Rect rect;

            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (banners != null && banners.size() > 0) {
                        viewBanner.setTextColor(bannerColorHighlight);
                        pressed = true;
                        return true;
                    }
                } break;
                case MotionEvent.ACTION_MOVE: {
                    rect = new Rect();
                    // The layout's visible rectangle is taken in global coordinates and tested
                    // against the raw event position, so the result does not depend on which of
                    // the two views received the event.
                    getGlobalVisibleRect(rect);

                    float x = event.getRawX();
                    float y = event.getRawY();

                    if (rect.contains((int)x, (int)y)) {
                        viewBanner.setTextColor(bannerColorHighlight);
                    } else {
                        viewBanner.setTextColor(bannerColor);
                    }
                } break;
                case MotionEvent.ACTION_UP: {
                    if (banners != null && banners.size() > 0) {
                        viewBanner.setTextColor(bannerColor);

                        // disable the banner
                        viewBanner.setEnabled(false);

                        // pressed is cleared only after showDetailAd returns, so an UpdateRunnable
                        // it posts sees pressed false when it runs 100 ms later.
                        rect = new Rect();
                        getGlobalVisibleRect(rect);

                        float x = event.getRawX();
                        float y = event.getRawY();

                        if (rect.contains((int)x, (int)y)) {
                            // released inside the banner, open the detail ad
                            showDetailAd();
                        } else {
                            // For a release outside, all pending work is cancelled and a single
                            // UpdateRunnable is posted, so rotation resumes from the current index
                            // one second later.
                            clearThreadInfo();

                            // wait for 1 seconds and then update the banner
                            updateRunnable = new UpdateRunnable();
                            postDelayed(updateRunnable, 1000);
                        }
                        // reset pressed flag
                        pressed = false;

                        return true;
                    }
                } break;
                case MotionEvent.ACTION_CANCEL: {
                    // A parent (e.g. a scroll container) took the gesture, so no release follows:
                    // unfreeze and resume rolling as after a release outside.
                    if (pressed) {
                        viewBanner.setTextColor(bannerColor);
                        pressed = false;

                        // Cancels pending runnables and any in-flight download before rolling
                        // restarts.
                        clearThreadInfo();
                        updateRunnable = new UpdateRunnable();
                        postDelayed(updateRunnable, 1000);
                    }
                } break;
            }
        } catch (Exception except) {
            DebugHelper.showError(getContext(), except);
        }

        // Other actions, and DOWN or UP with no banners, return false so the event is not
        // consumed.
        return false;
    }
}
