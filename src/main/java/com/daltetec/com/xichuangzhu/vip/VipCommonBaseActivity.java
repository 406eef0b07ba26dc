/*
 * Drives a recurring-payment signing flow for membership products: doSubscribe asks a LeanCloud
 * cloud function for a signing URL and an id, opens the URL as an Intent, and keeps the id in
 * payResultId. When the screen resumes with that id set, it shows a confirm dialog and polls a
 * second cloud function every two seconds. Polling ends when the result is both signed and paid,
 * when the dialog is closed, or after thirty minutes. onStop drops the polling but keeps the id so
 * a later onResume restarts it, while cancelPolling clears both. A Handler also turns SDK pay
 * results into a toast plus the subclass's vertifyAliPay check, and closes the success dialog
 * after a delay.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class VipCommonBaseActivity extends VipIntroBaseActivity {
    /**
     * Package name checked before opening the signing URL; if that app is not installed the flow
     * stops with a toast.
     */
    private final String ALI_PKG = "com.eg.android.AlipayGphone";

    private static final String TAG = "VipCommonBaseActivity";

    /**
     * Success dialog from showSuccessDialog, kept so the delayed PAY_SUCC message can dismiss it.
     */
    private CenterDialog centerDialog;

    /**
     * Live polling subscription; null or disposed means no query loop is running.
     */
    private Disposable mPollingSubscribe;
    private VipAutoConfirmDialog confirmDialog;
    /**
     * Guards onResume so a second resume while polling does not start a second loop.
     */
    private boolean isPolling = false;

    /**
     * Id returned with the signing URL; non-empty means a signing attempt is still awaiting
     * confirmation. cancelPolling resets it to empty, not null.
     */
    private String payResultId;

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries a result map in obj, PAY_SUCC only closes
     * the success dialog.
     */
    protected final int SDK_PAY_FLAG = 1;
    protected final int PAY_SUCC = 2;

    protected Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VipCommonBaseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only a success status leads on to the check the subclass provides.
                        vertifyAliPay();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Toast.makeText(VipCommonBaseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case PAY_SUCC:
                    // The null check covers a PAY_SUCC that arrives when no success dialog was
                    // ever created.
                    if (centerDialog != null) {
                        centerDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void createMenus() {
        List<String> list = new ArrayList<>();
        list.add("兑换");
        MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The menu has a single entry, so position 0 is the only one that leads to goCard;
                // any click closes the menu.
                if (i == 0) {
                    goCard();
                }
                builder.dismiss();
            }
        });
    }

    @Override
    protected String getProductsMethod() {
        return "getMembershipIAPProductsForAndroid";
    }

    @Override
    public void goPay(VipProductInfo vipProductInfo) {

    }

    @Override
    public void doSubscribe(VipProductInfo vipProductInfo) {
        // Products not marked for cycle pay are rejected before any network call.
        if (vipProductInfo.availableForAliCyclePay == false) {
            ToastUtils.shortShowToast("参数错误");
            return;
        }
        boolean aliPayInstalled = ActivityRouterUtils.checkApplication(this, ALI_PKG);
        if (!aliPayInstalled) {
            ToastUtils.shortShowToast("请先安装支付宝App");
            return;
        }

        // The loading dialog stays up until the cloud function answers; done dismisses it first,
        // on both success and error.
        loadingDialog.show();
        Map<String, Object> param = new HashMap<>();
        param.put("productId", vipProductInfo.getProductIdForAli());
        // The subclass supplies the scheme string sent as returnUrl.
        param.put("returnUrl", getSchema());

        AVCloudApiUtils.callFunctionInBackground("getMembershipAliCyclePaySignUrlForClient", param, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                try {
                    loadingDialog.dismiss();
                    if (e == null) {
                        Map map = (Map) o;
                        String url = (String) map.get("url");
                        // The id is stored before the emptiness check, and onResume polls whenever
                        // it is non-empty.
                        payResultId = (String) map.get("id");

                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(payResultId)) {
                            goAliPage(url);
                        }

                    } else {
                        // Server errors are shown as code:message in a long toast.
                        ToastUtils.longShowToast(e.getCode() + ":" + e.getMessage());
                    }
                } catch (Exception ep) {
                    // A cast failure on an unexpected response shape is swallowed here, and no
                    // page is opened.
                    ep.printStackTrace();
                }

            }
        });
    }

    protected abstract String getSchema();

    private void goAliPage(String url) {
        try {
            // The URL is parsed as an Intent URI; a malformed string is only logged and nothing
            // starts.
            Intent intent = Intent.parseUri(url, 0);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from the payment page and on any later resume while an id is pending.
        if (!TextUtils.isEmpty(payResultId) && !isPolling) {
            isPolling = true;
            showConfirmDialog();
            queryPayResult();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops network polling while hidden but keeps payResultId, so the next onResume restarts
        // polling.
        if (mPollingSubscribe != null && !mPollingSubscribe.isDisposed()) {
            mPollingSubscribe.dispose();
            mPollingSubscribe = null;
        }
        isPolling = false;
    }

    private void showConfirmDialog() {
        // A visible dialog is reused, so repeated resumes do not stack dialogs.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new VipAutoConfirmDialog(this);
        confirmDialog.setConfirmListener(new VipAutoConfirmDialog.VipConfirmListener() {
            @Override
            public void confirm() {
            }

            @Override
            public void close() {
                // Closing the dialog abandons the attempt: polling stops and the id is cleared, so
                // onResume will not restart it.
                cancelPolling();
            }
        });
        confirmDialog.show();
    }

    public void queryPayResult() {
        L.i(TAG, "payResultId:" + payResultId);
        if (TextUtils.isEmpty(payResultId)) {
            L.i(TAG, "no payResultId");
            return;
        }

        // The first tick fires at once, then one every 2 seconds; takeUntil ends the stream after
        // 30 minutes, which is 1800 / 2 = 900 queries.
        mPollingSubscribe = Observable.interval(0, 2, TimeUnit.SECONDS)
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // aLong starts at 0, so the first query logs number 1.
                        Log.i(TAG, "queryPayResult number:" + (aLong + 1));
                    }
                })
                .takeUntil(Observable.timer(30, TimeUnit.MINUTES))
                .subscribeOn(Schedulers.io())
                .retry()
                .subscribe(new Consumer<Long>() {
                               @Override
                               public void accept(Long aLong) throws Exception {
                                   // Each tick fires its own cloud call, so a slow reply can
                                   // overlap the next tick's call.
                                   Map<String, Object> param = new HashMap<>();
                                   param.put("id", payResultId);
                                   AVCloudApiUtils.callFunctionInBackground("queryAliCycleSignState", param, new FunctionCallback() {
                                       @Override
                                       public void done(Object o, AVException e) {
                                           if (e == null) {
                                               try {
                                                   Map<String, Boolean> resultMap = (Map<String, Boolean>) o;
                                                   // A missing key counts as false, so both flags must
                                                   // be present and true to finish.
                                                   boolean signed = resultMap.containsKey("signed") ? resultMap.get("signed") : false;
                                                   boolean paid = resultMap.containsKey("paid") ? resultMap.get("paid") : false;
                                                   if (signed && paid) {
                                                       // Polling is cancelled before the success work, so
                                                       // no further ticks fire.
                                                       cancelPolling();
                                                       paySuccessBase();
                                                       showSuccessDialog("开通成功");
                                                   }
                                               } catch (Exception ep) {
                                                   ep.printStackTrace();
                                               }
                                           }
                                       }
                                   });
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Stream errors are only logged.
                                Log.e(TAG, "pollingSubscribe: ", throwable);
                            }
                        });

    }

    private void cancelPolling() {
        if (mPollingSubscribe != null && !mPollingSubscribe.isDisposed()) {
            mPollingSubscribe.dispose();
            mPollingSubscribe = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // An empty id makes both onResume and queryPayResult treat the attempt as finished.
        payResultId = "";
        isPolling = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPolling();
        if (mHandler != null) {
            // Drops pending messages, including a delayed PAY_SUCC, once the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void showSuccessDialog(String msg) {
        // Skipped when isActive returns false, so no dialog is shown and no PAY_SUCC is queued.
        if (!isActive()) {
            return;
        }
        centerDialog = new CenterDialog(this, R.layout.createish_success_dialog, R.id.success_tick, R.id.mask_right, R.id.mask_left, R.id.tick_succ, msg);
        centerDialog.show();
        // The dialog closes 1500 ms later through the PAY_SUCC branch of mHandler.
        mHandler.sendEmptyMessageDelayed(PAY_SUCC, 1500);
    }

    protected abstract void vertifyAliPay();

    @Override
    protected String getTipTxt() {
        // Fixed notice text; nothing in it depends on state.
        return "· 会员服务一经开通后不支持退款\n" +
                "· 从普通会员升级到高级会员，收取会员剩余时间的差价，以及高级会员的费用；在iOS端购买的会员，无法升级高级会员，请您到iOS端升级\n" +
                "· 购买会员之后如果没有生效，请尝试重启诗词之美 App\n" +
                "· 若重启后依然无法解决问题，请将付款凭证截图、用户名发送至 support@app.example\n" +
                "· 由于安卓和IOS版本产品功能开发并不同步，因此两端的会员功能会存在差异";
    }

    @Override
    protected String getAutoTipTxt() {
        // Fixed text on cancelling automatic renewal, ending with a worked example of when other
        // purchases become possible.
        return "· 会员可以在支付宝“我的” --> “设置” --> “支付设置” --> “免密支付/自动扣款” 处，进入诗词之美自动续费界面选择“关闭服务”，取消自动续费功能\n" +
                "· 普通会员自动续费期间无法升级到高级会员自动续费，但过期后可以升级到高级会员自动续费\n" +
                "· 自动续费可以随时取消，会员到期后才能购买其他会员项\n" +
                "例如： 1月1日支付了一个月自动续费会员，会员到期时间为2月1日。1月5日取消了自动续费，但是不能马上购买或升级到其他付费项，必须等到2月1日会员周期结束";
    }
}
