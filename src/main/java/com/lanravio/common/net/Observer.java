/*
 * Adapts RxJava's Observer to the backend envelope: subscribers get the Disposable first, then one
 * outcome for each response, then OnCompleted.
 */
package com.lanravio.common.net;

import io.reactivex.disposables.Disposable;

/**
 * Receives a backend response: a success code goes to OnSuccess, any other code to OnFail(msg),
 * a failed request to OnFail(message); OnCompleted follows either.
 */
public abstract class Observer<T> implements io.reactivex.Observer<T> {
    public abstract void OnSuccess(T t);

    public abstract void OnFail(String msg);

    public abstract void OnCompleted();

    public abstract void OnDisposable(Disposable disposable);

    @Override
    public void onSubscribe(Disposable d) {
        OnDisposable(d);
    }

    @Override
    public void onNext(T t) {
        // Every value given here must be a BaseBean, or this cast throws; OnSuccess still receives
        // the whole bean.
        BaseBean<?> bean = (BaseBean<?>) t;
        if (bean.getCode() == BaseBean.SUCCESS) {
            OnSuccess(t);
        } else {
            OnFail(bean.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        // RxJava never calls onComplete after an error, so OnCompleted is called here to end the
        // request either way.
        OnFail(e.getMessage());
        OnCompleted();
    }

    @Override
    public void onComplete() {
        OnCompleted();
    }
}
