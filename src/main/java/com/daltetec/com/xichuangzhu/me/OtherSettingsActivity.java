package com.daltetec.com.xichuangzhu.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.im.v2.AVIMClient;
import cn.leancloud.im.v2.AVIMException;
import cn.leancloud.im.v2.callback.AVIMClientCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Account-closing screen. It requires three confirmations before calling the server.
 */
public class OtherSettingsActivity extends XCZBaseFragmentActivity {
    /**
     * A shared registry of activities to finish on logout. It is static, so it outlives any single
     * instance and is emptied in onDestroy.
     */
    public static List<Activity> activityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_settings);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.account_close));
        ((TextView) findViewById(R.id.back_text)).setText(getString(R.string.account_and_passwd));
        findViewById(R.id.log_off_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(OtherSettingsActivity.this).setMessage("帐号注销之后将无法登录当前帐号，确认注销吗？").setTitle("注销帐号").setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSecondDialog();
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                if (ScreenUtils.isTabletDevice(OtherSettingsActivity.this) && alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(OtherSettingsActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void showSecondDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(OtherSettingsActivity.this).setMessage("再次确认注销帐号?").setTitle("注销帐号").setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showThirdDialog();
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
        if (ScreenUtils.isTabletDevice(OtherSettingsActivity.this) && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(OtherSettingsActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void showThirdDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(OtherSettingsActivity.this).setMessage("最终确认注销帐号?").setTitle("注销帐号").setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoff();
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
        if (ScreenUtils.isTabletDevice(OtherSettingsActivity.this) && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(OtherSettingsActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void logoff() {
        //跟服务器交互
            AVCloudApiUtils.callFunctionInBackground("closeAccount", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object resultObject, AVException e) {
                if (e != null) {
                    showToastInfo(e.getMessage());
                    return;
                }
                showToastInfo("注销成功");
                logout();
            }
        });
    }

    private void logout() {
        // The IM client is closed while the current user is still set, because getInstance is
        // keyed on that user. AVUser.logOut follows right after.
        AVIMClient.getInstance(AVUser.getCurrentUser()).close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {}
        });
        AVUser.logOut();
        // Login is started before the registered activities and this one finish, so the app still
        // has a screen to show.
        startActivity(new Intent(OtherSettingsActivity.this, LoginActivity.class));
        List<Activity> activities = OtherSettingsActivity.activityList;
        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        // Empties the shared registry whenever this screen is destroyed, including when it closes
        // without logging out.
        super.onDestroy();
        List<Activity> activities = OtherSettingsActivity.activityList;
        if (null != activities) {
            activities.clear();
        }

    }
}
