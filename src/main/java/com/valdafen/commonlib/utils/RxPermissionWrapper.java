/*
 * Shows a full-screen explanation dialog for the given permissions, then asks for them through
 * RxPermissions and relays every event to an optional observer. The dialog is closed when the
 * request emits its Boolean, fails or completes. The observer field is read at the moment each
 * event arrives, so set it before calling request, or the onSubscribe event is missed.
 */
package com.valdafen.commonlib.utils;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdafen.commonlib.widgets.PermissionIntroView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RxPermissionWrapper {
    private Activity activity;
    /**
     * Raw-typed listener that receives the Boolean results; while null, events only dismiss the
     * dialog.
     */
    private Observer observer;
    private PermissionIntroView permissionIntroView;

    public RxPermissionWrapper(Activity activity) {
        this.activity = activity;
    }

    public void request(String... permissions) {
        showIntroView(permissions);
        // Captured in a local so a later request, which replaces the field, cannot make this
        // subscription dismiss the newer dialog.
        final PermissionIntroView introView = permissionIntroView;

        RxPermissions rxPermissions = new RxPermissions(activity);

        // Runs after the dialog is shown, so the explanation is already on screen when the system
        // prompt appears.
        rxPermissions.request(permissions)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if(observer != null){
                            observer.onSubscribe(d);
                        }
                    }

                    @Override
                    public void onNext(Boolean value) {
                        if(observer != null){
                            observer.onNext(value);
                        }

                        // onNext and onComplete can both reach this for one request, so dismiss
                        // may run twice on the same dialog.
                        if(introView != null){
                            introView.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(observer != null){
                            observer.onError(e);
                        }

                        if(introView != null){
                            introView.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(observer != null){
                            observer.onComplete();
                        }

                        if(introView != null){
                            introView.dismiss();
                        }
                    }
                });
    }

    private void showIntroView(String... permissions){
        // Each call replaces the field; each request keeps its own reference to the dialog it shows.
        permissionIntroView = new PermissionIntroView(activity, permissions);

        permissionIntroView.show();
    }

    /**
     * Also affects requests already in flight, because their callbacks read this field on each
     * event.
     */
    public void setObserver(Observer observer) {
        this.observer = observer;
    }
}
