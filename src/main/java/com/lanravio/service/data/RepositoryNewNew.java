package com.lanravio.service.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CommonInitializer;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.NewAppSettings;
import com.lanravio.service.data.bean.reponse.TurnTableResult;
import com.lanravio.service.data.bean.reponse.TurnTableState;
import com.lanravio.service.data.bean.request.PaymentRequest;

import java.io.IOException;
import java.lang.reflect.Type;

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
    private static RepositoryNewNew instance;
    private final Gson gson = new Gson();

    public static synchronized RepositoryNewNew getInstacne() {
        if (instance == null) {
            instance = new RepositoryNewNew();
        }
        return instance;
    }

    /** The backend's address: the "api.base.url" setting, else the production one. */
    static String baseUrl() {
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
        request("turntable/end?type=" + type, null, new TypeToken<BaseBean<TurnTableResult>>() {
        }.getType(), observer);
    }

    /** Sends a Google Play purchase for verification. */
    public void googlePayCallBack(Observer<BaseBean<String>> observer, PaymentRequest paymentRequest) {
        request("pay/googlePayCallBack", paymentRequest, new TypeToken<BaseBean<String>>() {
        }.getType(), observer);
    }

    /** GET path, or POST body as JSON when there is one; the device id goes with every request. */
    private <T> void request(String path, Object body, Type type, Observer<BaseBean<T>> observer) {
        Observable.fromCallable(() -> {
            HttpUrl url = HttpUrl.get(baseUrl() + path).newBuilder()
                    .addQueryParameter("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()))
                    .build();
            Request.Builder request = new Request.Builder().url(url);
            if (body != null) {
                request.post(RequestBody.create(gson.toJson(body), JSON));
            }
            try (Response response = CommonInitializer.INSTANCE.getHttpClient().newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                BaseBean<T> bean = gson.fromJson(response.body().string(), type);
                return bean;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
