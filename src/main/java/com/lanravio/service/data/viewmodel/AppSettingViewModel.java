/*
 * Keeps one LiveData of the user's settings for its owner. The constructor sets it at once when
 * AppConfigHolder already holds settings, so observers get them as soon as they subscribe;
 * otherwise a fetch fills it later. Every successful refresh sets the LiveData again, so observers
 * run on each refresh.
 */
package com.lanravio.service.data.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;

import io.reactivex.disposables.Disposable;

/**
 * The user's settings for a screen: it starts with the settings already held, or fetches them,
 * and each refresh updates AppConfigHolder too.
 */
public class AppSettingViewModel extends ViewModel {
    private final MutableLiveData<AppSettings> appSettings = new MutableLiveData<>();

    /**
     * Called only after a successful fetch, once the new settings are held and set.
     */
    public interface SuccessCallBack {
        void onSuccess();
    }

    public AppSettingViewModel() {
        AppSettings held = AppConfigHolder.Companion.getInstance().getAppSettings();
        if (held != null) {
            appSettings.setValue(held);
        } else {
            refreshAppSetting();
        }
    }

    public MutableLiveData<AppSettings> getAppSettings() {
        return appSettings;
    }

    public void refreshAppSetting() {
        refreshAppSetting(null);
    }

    public void refreshAppSetting(SuccessCallBack callBack) {
        RepositoryNewNew.getInstacne().getAppSetting(new Observer<BaseBean<AppSettings>>() {
            @Override
            public void OnSuccess(BaseBean<AppSettings> bean) {
                // The settings are held first, so observers and the callback that read
                // AppConfigHolder see the new settings.
                AppConfigHolder.Companion.getInstance().setAppSettings(bean.getData());
                appSettings.setValue(bean.getData());
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            // A failed fetch changes nothing: the LiveData keeps its last value or stays empty,
            // and the callback is not called.
            @Override
            public void OnFail(String msg) {
            }

            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnDisposable(Disposable disposable) {
            }
        });
    }
}
