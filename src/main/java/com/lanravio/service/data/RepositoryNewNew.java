/*
 * Singleton that sends the app's backend calls and passes the parsed envelopes to the common
 * Observer. Each public method supplies a path and the Gson type of its envelope to request.
 * request adds the device id to the URL and runs the call, blocking, on an RxJava io thread with
 * the shared OkHttpClient. It delivers the result on the main thread. CommonInitializer.init must
 * have run and AppContext.instance must be set before the first call.
 */
package com.lanravio.service.data;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CommonInitializer;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.NewAppSettings;
import com.lanravio.service.data.bean.reponse.TurnTableResult;
import com.lanravio.service.data.bean.reponse.TurnTableState;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.OrderCard;
import com.lanravio.service.data.bean.request.PaymentRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The app's backend requests: sent on an io thread, answered on the main thread. */
public class RepositoryNewNew {
    private static final MediaType JSON = MediaType.get("application/json");
    /**
     * One envelope type reused by every call whose data is a plain string, so those calls need no
     * TypeToken of their own.
     */
    private static final Type STRING = new TypeToken<BaseBean<String>>() {
    }.getType();
    private static RepositoryNewNew instance;
    /**
     * Gson is thread-safe, so this one instance serves io threads running at the same time.
     */
    private final Gson gson = new Gson();

    /**
     * Being synchronized means first calls made at the same time still create only one instance.
     */
    public static synchronized RepositoryNewNew getInstacne() {
        if (instance == null) {
            instance = new RepositoryNewNew();
        }
        return instance;
    }

    /** The backend's address: the "api.base.url" setting, else the production one. */
    static String baseUrl() {
        // Paths are appended to this base as they are, so a base set through the property needs a
        // trailing slash; a base ending in "/v1" with "app/setting" would give "/v1app/setting".
        return System.getProperty("api.base.url", "https://api.example.com/");
    }

    public void getNewAppSetting(Observer<BaseBean<NewAppSettings>> observer) {
        request("app/newAppSetting", null, new TypeToken<BaseBean<NewAppSettings>>() {
        }.getType(), observer);
    }

    public void getAppSetting(Observer<BaseBean<AppSettings>> observer) {
        request("app/setting", null, new TypeToken<BaseBean<AppSettings>>() {
        }.getType(), observer);
    }

    /** The user's lottery state: whether a spin is waiting. */
    public void getTurnTableState(Observer<BaseBean<TurnTableState>> observer) {
        request("turntable/state", null, new TypeToken<BaseBean<TurnTableState>>() {
        }.getType(), observer);
    }

    /** Spins the lottery wheel: type "coin", "ad" or "iap" says what pays for the spin. */
    public void endTurnTable(Observer<BaseBean<TurnTableResult>> observer, String type) {
        // The query already in the path is kept, and request appends the device id after it,
        // giving "turntable/end?type=coin&deviceId=…".
        request("turntable/end?type=" + type, null, new TypeToken<BaseBean<TurnTableResult>>() {
        }.getType(), observer);
    }

    /** Sends a Google Play purchase for verification. */
    public void googlePayCallBack(Observer<BaseBean<String>> observer, PaymentRequest paymentRequest) {
        request("pay/googlePayCallBack", paymentRequest, new TypeToken<BaseBean<String>>() {
        }.getType(), observer);
    }

    /** The offers of a post page tab, from the tab's own address. */
    public void getOffers(String apiUrl, Observer<BaseBean<List<Offer>>> observer) {
        // apiUrl may be a full http address, which request then uses in place of the base URL.
        request(apiUrl, null, new TypeToken<BaseBean<List<Offer>>>() {
        }.getType(), observer);
    }

    /** A coin purchase: the backend deducts the offer's coins, or refuses when they are short. */
    public void buyWithCoins(Observer<BaseBean<String>> observer, Map<String, Object> order) {
        request("order/coinBuy", order, STRING, observer);
    }

    /** The free offer's claim. */
    public void claimFree(Observer<BaseBean<String>> observer, Map<String, Object> order) {
        request("order/free", order, STRING, observer);
    }

    public void bindEmail(Observer<BaseBean<String>> observer, String email) {
        request("user/bindEmail", Collections.singletonMap("email", email), STRING, observer);
    }

    /** Reports that the user came back from an advertised app (adType e.g. "120"); the backend grants its reward. */
    public void customAdCallback(Observer<BaseBean<String>> observer, String adType) {
        request("ad/callback", Collections.singletonMap("adType", adType), STRING, observer);
    }

    /** The user's coupons that fit the offer. */
    public void getCoupons(String offerId, Observer<BaseBean<List<CouponInfo>>> observer) {
        // Uri.encode escapes the id, so characters such as "&" or spaces cannot break the query.
        request("coupon/list?offerId=" + Uri.encode(offerId), null, new TypeToken<BaseBean<List<CouponInfo>>>() {
        }.getType(), observer);
    }

    /** Recent orders for the buy-message banner. */
    public void getOrderCards(Observer<BaseBean<List<OrderCard>>> observer) {
        request("order/cards", null, new TypeToken<BaseBean<List<OrderCard>>>() {
        }.getType(), observer);
    }

    /**
     * GET path (relative to the base URL, or a full address), or POST body as JSON when there is one;
     * the device id goes with every request.
     */
    private <T> void request(String path, Object body, Type type, Observer<BaseBean<T>> observer) {
        // Subscribing calls the observer's onSubscribe first, which hands the caller the
        // Disposable that cancels the request. An exception thrown inside the callable reaches
        // OnFail through onError.
        Observable.fromCallable(() -> {
            // Any path starting with "http", including "https", is used whole; HttpUrl.get throws
            // IllegalArgumentException on a malformed address.
            HttpUrl url = HttpUrl.get(path.startsWith("http") ? path : baseUrl() + path).newBuilder()
                    .addQueryParameter("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()))
                    .build();
            Request.Builder request = new Request.Builder().url(url);
            if (body != null) {
                // Without a body the request stays a GET; with one, the object is sent as JSON by
                // POST, so singletonMap("email", e) becomes {"email":"…"}.
                request.post(RequestBody.create(gson.toJson(body), JSON));
            }
            // execute blocks, which is why the callable runs on Schedulers.io; try-with-resources
            // closes the response.
            try (Response response = CommonInitializer.INSTANCE.getHttpClient().newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an error, so OnFail receives a message such as
                    // "HTTP 500", followed by OnCompleted.
                    throw new IOException("HTTP " + response.code());
                }
                // The backend's own code inside a successful HTTP response is checked later by
                // Observer.onNext, not here.
                BaseBean<T> bean = gson.fromJson(response.body().string(), type);
                return bean;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
