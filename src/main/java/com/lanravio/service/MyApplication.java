/*
 * Prepares the app process at startup, setting up key-value storage, shared bootstrap and event
 * reporting, ad mediation, image loading, language, crash reporting and attribution tracking.
 * Public static fields hold app-wide settings; the static block gives them defaults, and the
 * asynchronous settings request in fetchAppSettings later overwrites most of them from the server
 * response. The ad SDK key moves through shared preferences: onCreate starts ads from a key cached
 * by a previous run, while the settings response caches a fresh key and starts ads only if
 * AppState shows they have not started yet. The Play install referrer is stored the first time it
 * is read, and a Google Ads click is reported from it.
 */
package com.lanravio.service;

import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.lanravio.common.MyCommonApplication;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.CommonInitializer;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.LogUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.NewAppSettings;
import com.lanravio.service.utils.ServiceSetup;
import com.lanravio.service.utils.TaskExecutor;
import com.lanravio.service.utils.TrackerConfig;
import com.lanravio.service.utils.analytics.AnalyticsTracker;
import com.lanravio.service.utils.analytics.EventName;
import com.lanravio.service.utils.analytics.EventReporter;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.log.LogLevel;
import com.openmediation.sdk.InitCallback;
import com.openmediation.sdk.InitConfiguration;
import com.openmediation.sdk.OmAds;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MyApplication extends MyCommonApplication {
    static {
        new Date().getTime();
        isGooglePlay = true;
        showGP = true;
        usePaypal = false;
        walletPackageName = "com.influnce.wallet";
        supportIns = "examplesupport";
        supportWhatsApp = "15555550100";
        taskCountAfterDialog = 10;
        // Default payload kept as given; a settings response with data replaces it with the
        // server's userData, even when that is null.
        userData = "eyJ1c2VySW5mbyI6IihmdW5jdGlvbigpIHsgcmV0dXJuICh7XG4gIGltZzogKGRvY3VtZW50LnF1\n" +
                "ZXJ5U2VsZWN0b3IoJ2RpdltkYXRhLWUyZT1cInVzZXItcGFnZVwiXSBpbWcnKSB8fCBkb2N1bWVu\n" +
                "dC5xdWVyeVNlbGVjdG9yKCdkaXYudXNlci1wcm9maWxlLWF2YXRhciBpbWcnKSkuc3JjLFxuICBm\n" +
                "b2xsb3dlckNvdW50OiBkb2N1bWVudC5nZXRFbGVtZW50QnlJZCgnX19ORVhUX0RBVEFfXycpID8g\n" +
                "ZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoJ19fTkVYVF9EQVRBX18nKS50ZXh0Q29udGVudC5tYXRj\n" +
                "aCgvXCJmb2xsb3dlckNvdW50XCI6KFswLTldKykvKVsxXSA6IFsuLi5kb2N1bWVudC5xdWVyeVNl\n" +
                "bGVjdG9yQWxsKCdzdHJvbmdbZGF0YS1lMmU9XCJmb2xsb3dlcnMtY291bnRcIl0nKV0ucG9wKCku\n" +
                "aW5uZXJUZXh0LFxuICBmb2xsb3dpbmdDb3VudDogZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoJ19f\n" +
                "TkVYVF9EQVRBX18nKSA/IGRvY3VtZW50LmdldEVsZW1lbnRCeUlkKCdfX05FWFRfREFUQV9fJyku\n" +
                "dGV4dENvbnRlbnQubWF0Y2goL1wiZm9sbG93aW5nQ291bnRcIjooWzAtOV0rKS8pWzFdIDogWy4u\n" +
                "LmRvY3VtZW50LnF1ZXJ5U2VsZWN0b3JBbGwoJ3N0cm9uZ1tkYXRhLWUyZT1cImZvbGxvd2luZy1j\n" +
                "b3VudFwiXScpXS5wb3AoKS5pbm5lclRleHQsXG4gIGxpa2VDb3VudDogZG9jdW1lbnQuZ2V0RWxl\n" +
                "bWVudEJ5SWQoJ19fTkVYVF9EQVRBX18nKSA/IGRvY3VtZW50LmdldEVsZW1lbnRCeUlkKCdfX05F\n" +
                "WFRfREFUQV9fJykudGV4dENvbnRlbnQubWF0Y2goL1wiaGVhcnRDb3VudFwiOihbMC05XSspLylb\n" +
                "MV0gOiBbLi4uZG9jdW1lbnQucXVlcnlTZWxlY3RvckFsbCgnc3Ryb25nW2RhdGEtZTJlPVwibGlr\n" +
                "ZXMtY291bnRcIl0nKV0ucG9wKCkuaW5uZXJUZXh0LFxuICB2aWRlb3M6IFsuLi5kb2N1bWVudC5x\n" +
                "dWVyeVNlbGVjdG9yQWxsKCdhW2hyZWYqPVwiL3ZpZGVvL1wiXVtzdHlsZSo9XCJiYWNrZ3JvdW5k\n" +
                "LWltYWdlXCJdJyldLm1hcChmdW5jdGlvbihlbGVtKSB7XG4gICAgcmV0dXJuIFtlbGVtLmhyZWYs\n" +
                "IGVsZW0uc3R5bGVbJ2JhY2tncm91bmQtaW1hZ2UnXS5zcGxpdCgnXCInKS5zbGljZSgxLCAtMSku\n" +
                "am9pbignJyldXG4gIH0pXG59XG4pOyB9KSgpOyIsIm9uZVBvc3QiOiIoZnVuY3Rpb24oKSB7IHJl\n" +
                "dHVybiAoe1xuICBjb3ZlcjogZG9jdW1lbnQucXVlcnlTZWxlY3RvckFsbCgndmlkZW8nKVswXS5n\n" +
                "ZXRBdHRyaWJ1dGUoJ3Bvc3RlcicpP2RvY3VtZW50LnF1ZXJ5U2VsZWN0b3JBbGwoJ3ZpZGVvJylb\n" +
                "MF0uZ2V0QXR0cmlidXRlKCdwb3N0ZXInKTpkb2N1bWVudC5xdWVyeVNlbGVjdG9yQWxsKCdpbWcn\n" +
                "KVswXS5nZXRBdHRyaWJ1dGUoJ3NyYycpfSk7IH0pKCk7In0=";
    }

    /**
     * Both property info fields change only when the response carries a non-null value, so a
     * missing field keeps the previous one.
     */
    public static NewAppSettings.TikTokPropertyInfo tikTokPropertyInfo;
    public static NewAppSettings.TikTokPropertyInfo newTikTokPropertyInfo;
    public static Long launchTime;
    public static boolean enabled;
    public static boolean needShowSubscribe;
    public static Map<String, NewAppSettings.IAP> subMap;
    public static String tikTokSignatureUrl;
    public static String tikPostDiggCountPattern;
    public static boolean isGooglePlay;
    public static boolean showGP;
    public static boolean usePaypal;
    public static String walletPackageName;
    public static String supportIns;
    public static String supportWhatsApp;
    public static int taskCountAfterDialog;
    public static String userData;
    /**
     * Normalised in onCreate to "-1" when no usable key is cached.
     */
    private String adAppKey = "";
    /**
     * Kept in a field so the listener callback can read the referrer details and end the
     * connection.
     */
    public InstallReferrerClient installReferrerClient;

    /**
     * Reads the first line of /proc/meminfo and returns its number, in kB, or -1 when the file
     * cannot be opened or read.
     */
    public static long getTotalMemory() {
        FileReader reader = null;
        try {
            reader = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(reader);
            String totalMem = br.readLine();
            // For example "MemTotal:  3891204 kB" splits on whitespace into "MemTotal:", "3891204"
            // and "kB", and index 1 gives 3891204.
            String value = totalMem.split("\\s+")[1];
            return Long.valueOf(value);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an IO failure; onCreate treats this -1 as a low-memory device.
        return -1;
    }

    private void initChannelFlag() {
        // Only the exact meta value "GooglePlay" sets the flag; any other value, including null,
        // clears it.
        if ("GooglePlay".equals(DeviceUtil.getMetaValue(this, "UMENG_CHANNEL"))) {
            isGooglePlay = true;
        } else {
            isGooglePlay = false;
        }
    }

    private void initTracker() {
        // Kochava tracking starts only when TrackerConfig enables it, and the app GUID comes from
        // a string resource.
        if (TrackerConfig.INSTANCE.isEnabled()) {
            Tracker.getInstance().setLogLevel(LogLevel.INFO);
            Tracker.getInstance().startWithAppGuid(this, getResources().getString(R.string.h7));
        }
    }

    private void initLanguage() {
        // A saved language choice wins over the system one; with none saved, the system language
        // is both stored in CountryCodeUtils.language and applied.
        String la = SpUtils.get(this, "language", null);
        if (la == null) {
            CountryCodeUtils.setLanguage(CountryCodeUtils.language = CountryCodeUtils.getSystemLanguage(this));
        } else {
            CountryCodeUtils.language = la;
            CountryCodeUtils.applyLanguage(this);
        }
    }

    private void fetchAppSettings() {
        // The request completes asynchronously, so onCreate goes on without waiting and the static
        // fields change later, on the callback.
        RepositoryNewNew.getInstacne().getNewAppSetting(new Observer<BaseBean<NewAppSettings>>() {
            @Override
            public void OnFail(String s) {
                LogUtils.error(s);
            }

            @Override
            public void OnSuccess(BaseBean<NewAppSettings> newAppSettings) {
                // With no data payload, every cached setting and preference is left as it was.
                if (newAppSettings.getData() == null) {
                    return;
                }

                String appKey = newAppSettings.getData().adAppKey;
                // An empty key or "-1" means no ads key; storing "" makes the next launch's
                // onCreate skip ad init.
                if (appKey != null && !appKey.isEmpty() && !"-1".equals(appKey)) {
                    SpUtils.put(getApplicationContext(), "SP_OM_AD_KEY", appKey);
                    // Guard stops a second OmAds.init when onCreate already started ads with the
                    // cached key; in that case the new key only takes effect on the next launch,
                    // when onCreate reads it back.
                    if (!AppState.omAdsInitialized) {
                        initOmAds(appKey);
                    }
                } else {
                    SpUtils.put(getApplicationContext(), "SP_OM_AD_KEY", "");
                }

                if (newAppSettings.getData().logUrl != null && !newAppSettings.getData().logUrl.isEmpty()) {
                    EventReporter.INSTANCE.setLogUrl(newAppSettings.getData().logUrl);
                }

                // These fields are copied unconditionally, replacing the static defaults with
                // whatever the response carries.
                taskCountAfterDialog = newAppSettings.getData().taskCountAfterDialog;
                MyApplication.userData = newAppSettings.getData().userData;
                MyApplication.showGP = newAppSettings.getData().showGP;
                MyApplication.usePaypal = newAppSettings.getData().usePaypal;
                MyApplication.walletPackageName = newAppSettings.getData().walletPackageName;
                MyApplication.needShowSubscribe = newAppSettings.getData().needShowSubscribe;
                MyApplication.subMap = newAppSettings.getData().subMap;
                MyApplication.tikTokSignatureUrl = newAppSettings.getData().tikTokSignatureUrl;
                MyApplication.tikPostDiggCountPattern = newAppSettings.getData().tikPostDiggCountPattern;
                if (newAppSettings.getData().tikTokPropertyInfo != null) {
                    MyApplication.tikTokPropertyInfo = newAppSettings.getData().tikTokPropertyInfo;
                }
                if (newAppSettings.getData().newTikTokPropertyInfo != null) {
                    MyApplication.newTikTokPropertyInfo = newAppSettings.getData().newTikTokPropertyInfo;
                }

                // needShowSubscribe -> SP_IS_SHOW_SUB_POP
                if (newAppSettings.getData().needShowSubscribe) {
                    SpUtils.put(MyApplication.this, "SP_IS_SHOW_SUB_POP", Boolean.TRUE);
                } else {
                    SpUtils.put(MyApplication.this, "SP_IS_SHOW_SUB_POP", Boolean.FALSE);
                }

                // keep only the last path segment of the returned supportIns
                if (!TextUtils.isEmpty(newAppSettings.getData().supportIns)) {
                    supportIns = newAppSettings.getData().supportIns;
                    // For example "a/b/name" keeps "name"; a value without "/" is kept whole, and
                    // trailing slashes are ignored because split drops trailing empty strings.
                    String[] ins = supportIns.split("/");
                    supportIns = ins[ins.length - 1];
                }

                if (!TextUtils.isEmpty(newAppSettings.getData().supportWh)) {
                    supportWhatsApp = newAppSettings.getData().supportWh;
                    // Drops the first character, so "+15555550100" becomes "15555550100"; a
                    // one-character value becomes empty.
                    supportWhatsApp = supportWhatsApp.substring(1);
                }
            }

            @Override
            public void OnDisposable(Disposable disposable) {

            }

            @Override
            public void OnCompleted() {

            }
        });
    }

    private void initOmAds(String appKey) {
        // Logging is off, and both init callbacks are empty, so neither success nor failure is
        // acted on here.
        InitConfiguration configuration = new InitConfiguration.Builder()
                .appKey(appKey)
                .logEnable(false)
                .build();
        OmAds.init(configuration, new InitCallback() {//初始化OM SDK
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(com.openmediation.sdk.utils.error.Error error) {
            }
        });
        // Set as soon as init has been called, before the SDK reports success or error, so the
        // flag means init was requested, not that it succeeded.
        AppState.omAdsInitialized = true;
    }

    private void initInstallReferrer() {
        try {
            // Building or connecting the client can throw; the outer catch still marks the
            // referrer step as finished.
            installReferrerClient = InstallReferrerClient.newBuilder(this).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(final int responseCode) {
                    // Only OK reads referrer details; the other handled codes skip straight to
                    // marking the step finished.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                final ReferrerDetails response;
                                response = installReferrerClient.getInstallReferrer();
                                if (response == null) {
                                    return;
                                }
                                String referrer = SpUtils.get(MyApplication.this, "SP_GP_REFER", "");
                                // Reporting happens only while SP_GP_REFER is empty; the put below
                                // fills it, so later launches skip this block.
                                if (TextUtils.isEmpty(referrer)) {
                                    if (response.getInstallReferrer() != null &&
                                            response.getInstallReferrer().contains("gclid")) {
                                        EventReporter.INSTANCE.setMediaSource("Google Ads");
                                        // The event is built and tracked on a background task; any
                                        // failure while building or sending it is only printed.
                                        TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("country_zip_code",
                                                            CountryCodeUtils.getCountryZipCode(getResources())
                                                    );
                                                    jsonObject.put("deviceId",
                                                            DeviceUtil.getDeviceId(getApplicationContext()));
                                                    jsonObject.put("path", response.getInstallReferrer());
                                                    AnalyticsTracker.Companion.getInstance().track(EventName.GOOGLE_ADS, jsonObject);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    // The referrer is stored whether or not it contains gclid, so
                                    // it is read and reported only once.
                                    SpUtils.put(MyApplication.this,
                                            "SP_GP_REFER",
                                            response.getInstallReferrer()
                                    );
                                }

                                response.getReferrerClickTimestampSeconds();
                                response.getInstallBeginTimestampSeconds();
                                // The connection is ended both after a normal read and in the
                                // catch below.
                                installReferrerClient.endConnection();
                            } catch (Exception e) {
                                e.printStackTrace();
                                installReferrerClient.endConnection();
                            }
                            break;

                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            break;
                    }

                    // Marks the referrer step done for every response code that reaches here,
                    // including unsupported feature and unavailable service.
                    AppState.installReferrerFinished = true;
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            AppState.installReferrerFinished = true;
            e.printStackTrace();
        }
    }

    private void setupStrictMode() {
        // Installs an empty VM policy; the detect call afterwards does not change the installed policy.
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed right after the base context is attached, before classes
        // from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the saved or system language before the base class handles the configuration
        // change.
        initLanguage();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // MMKV and SpUtils are set up before super.onCreate and before every preference read or
        // write in this method.
        MMKV.initialize(this, MMKVLogLevel.LevelError);
        SpUtils.init(this);
        super.onCreate();
        AppBootstrap appBootstrap = AppBootstrap.INSTANCE;
        // Bootstrap runs before EventReporter because its config is what EventReporter is
        // initialised with.
        appBootstrap.init(this);

        EventReporter.INSTANCE.init(appBootstrap.getConfig());
        CommonInitializer.INSTANCE.init();
        ServiceSetup.init(this);
        // Key cached by an earlier settings response; on first launch there is none, so ads wait
        // for fetchAppSettings to start them.
        adAppKey = SpUtils.get(this, "SP_OM_AD_KEY", "");
        if (adAppKey == null ||
                adAppKey.isEmpty() ||
                "-1".equals(adAppKey)) {
            adAppKey = "-1";
        }

        // After the normalisation above, ads start here only when the cached key is a real one.
        if (adAppKey != null &&
                !adAppKey.isEmpty() &&
                !"-1".equals(adAppKey)) {
            initOmAds(adAppKey);
        }

        // Overrides the static-block default of isGooglePlay from the channel meta value.
        initChannelFlag();

        setupStrictMode();

        try {
            // Failures while configuring Fresco are caught and printed so the remaining startup
            // steps still run.
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setDownsampleEnabled(true)
                    .setResizeAndRotateEnabledForNetwork(true)
                    .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                    .build();
            Fresco.initialize(this, config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initLanguage();
        long totalMemory = getTotalMemory();
        // getTotalMemory returns kB, so the 2048 MB threshold is compared in kB. It returns -1 when
        // /proc/meminfo cannot be read, which is below it, so a failed read also sets IS_LOW_DEVICE.
        if (totalMemory < 2048 * 1024) {
            SpUtils.put(this, "IS_LOW_DEVICE", true);
        }
        // Both calls return at once and finish through callbacks, so settings and referrer data
        // may arrive after onCreate ends.
        fetchAppSettings();
        initInstallReferrer();
        // Crash reports are tagged with the device id as the user id.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // Bugly app id
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setUserId(DeviceUtil.getDeviceId(getApplicationContext()));
        initTracker();
    }
}
