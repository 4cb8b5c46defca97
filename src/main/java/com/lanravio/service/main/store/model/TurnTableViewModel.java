/*
 * Holds the lottery state for a screen as LiveData and loads it on the first request. The first
 * getTurnTableState call creates the LiveData and starts the backend request; every later call
 * returns the same object without asking again. A success posts the returned data and a failure
 * posts null, so observers get one value either way.
 */
package com.lanravio.service.main.store.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.TurnTableState;

import io.reactivex.disposables.Disposable;

/** The user's lottery state for a screen, fetched once; null when the request failed. */
public class TurnTableViewModel extends ViewModel {
    private MutableLiveData<TurnTableState> turnTableState;

    public LiveData<TurnTableState> getTurnTableState() {
        // Lazy set-up: only the first call fetches; a failed load is not retried by later calls on
        // the same ViewModel.
        if (turnTableState == null) {
            turnTableState = new MutableLiveData<>();
            RepositoryNewNew.getInstacne().getTurnTableState(new Observer<BaseBean<TurnTableState>>() {
                @Override
                public void OnSuccess(BaseBean<TurnTableState> bean) {
                    turnTableState.setValue(bean.getData());
                }

                @Override
                public void OnFail(String msg) {
                    // A failure and a success with no data both show up as null to observers.
                    turnTableState.setValue(null);
                }

                @Override
                public void OnCompleted() {
                }

                @Override
                public void OnDisposable(Disposable disposable) {
                }
            });
        }
        return turnTableState;
    }
}
