/*
 * Holds process-wide application state in a lazily created singleton, and brings up shared
 * libraries in a fixed order once init receives a context. init ends by calling startApp, which
 * starts the YouTube video service and binds the now-playing manager once. release routes to
 * stopApp, which stops the service and unbinds only when nothing is preparing or playing. The
 * database, context and now-playing manager stay on the instance for later lookups.
 */
package com.brarefen.tubeelib;

import android.content.Context;
import android.content.Intent;

import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSAdView;
import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSCacheManager;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSPreferences;
import com.brarefen.tubeelib.database.Database;
import com.brarefen.tubeelib.settings.Preferences;
import com.brarefen.tubeelib.videoplayback.NowPlayingManager;
import com.brarefen.youtube.SSYouTubeRequest;
import com.brarefen.youtube.SSYouTubeVideoService;
import com.brarefen.youtube.SSYouTubeVideoSourceExtractor;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.util.Scanner;

public class App {
    /**
     * The single shared instance, created on the first call to shared() and reused by every later
     * call.
     */
    private static App instance = null;
    /**
     * Set by init and read by the init steps and the service start and stop calls, so init must
     * run before any of them.
     */
    public Context context;
    private NowPlayingManager nowPlayingManager;
    /**
     * Guards startApp and stopApp so each acts only when the state actually changes.
     */
    private boolean started;
    private Database database;

    public static App shared() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }
    
    /**
     * Order matters here. The database must exist before initCache hands it to the cache manager,
     * and the now-playing manager must exist before startApp calls bindService on it.
     */
    public void init(Context ctx) {
        this.context = ctx;
        this.initSSApplication();
        this.initYouTube();
        this.initImageLoader();
        this.initYouTubeVideoSourceExtractor();
        this.initDatabase();
        this.initCache();
        this.initNowPlayingManager();
        this.initPreference();
        this.initAccountManager();
        this.initAdView();
        this.startApp();
    }
    
    public void release() {
        this.stopApp();
    }
    
    public NowPlayingManager nowPlayingManager() {
        return this.nowPlayingManager;
    }

    public void initSSApplication() {
        SSApplication.shared().setContext(this.context);
        // Logging is switched on only when Constants.DEBUG is true.
        SSLog.setEnabled(Constants.DEBUG);
    }

    public void initYouTube() {
        // Constants.getAPIKey picks the debug or release key depending on DEBUG.
        SSYouTubeRequest.init(Constants.getAPIKey(), Constants.DEV_KEY);
    }

    public void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .build();
        
        // The memory cache is an LRU capped at 2 MB (2 * 1024 * 1024 = 2,097,152 bytes). The disc
        // cache holds up to 50 MB or 2048 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY)
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
        .memoryCacheSize(2 * 1024 * 1024)
        .discCacheSize(50 * 1024 * 1024)
        .discCacheFileCount(2048)
        .defaultDisplayImageOptions(defaultOptions)
        .build();
        ImageLoader.getInstance().init(config);
    }
    
    public void initYouTubeVideoSourceExtractor() {
        SSYouTubeVideoSourceExtractor manager = SSYouTubeVideoSourceExtractor.shared();
        InputStream inputStream = this.context.getResources().openRawResource(R.raw.parse);
        // "\\A" as delimiter reads the whole stream as a single token
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        // next() throws NoSuchElementException if the raw resource is empty, so init fails here.
        // Otherwise the whole file becomes one script string.
        String script = s.next();
        s.close();
        manager.loadScript(script);
    }
    
    public void initDatabase() {
        this.database = new Database(this.context, null);
    }
    
    public Database getDatabase() {
        return this.database;
    }
    
    public void initCache() {
        // Needs the database built by initDatabase; running this earlier would pass null.
        SSCacheManager.shared().init(this.database);
    }
    
    public void initNowPlayingManager() {
        this.nowPlayingManager = new NowPlayingManager(this.context);
    }
    
    public void initPreference() {
        Preferences preferences = new Preferences();
        SSPreferences.setSharedInstance(preferences);
    }
    
    public void initAccountManager() {
        SSAccountManager.shared().loadCurrentAccount();
    }
    
    public void initAdView() {
        SSAdView.setAdUnitID(Constants.ADMOB_ID);
    }
    
    public boolean isStarted() {
        return started;
    }

    /**
     * Runs only from the stopped state; a second call while started does nothing.
     */
    public void startApp() {
        if (!this.started) {
            this.started = true;
            this.startService();
            this.nowPlayingManager.bindService();
        }
    }
    
    public void stopApp() {
        if (this.started) {
            this.finishNowPlayingManager();
            // started is cleared even when finishNowPlayingManager keeps the service running. A
            // later startApp then starts the service and binds the manager again.
            this.started = false;
        }
    }

    private void startService() {
        Intent intent = new Intent(this.context, SSYouTubeVideoService.class);
        this.context.startService(intent);
    }

    private void stopService() {
        Intent intent = new Intent(this.context, SSYouTubeVideoService.class);
        this.context.stopService(intent);
    }
    
    private void finishNowPlayingManager() {
        // Leaves the service and binding in place while the manager is preparing or playing, so
        // release does not cut off current playback.
        if ((!this.nowPlayingManager.isPreparing()) && (!this.nowPlayingManager.isPlaying())) {
            this.stopService();
            this.nowPlayingManager.unbindService();
        }
    }
}
