/*
 * Settings page for the lock-screen feature. A toggle writes the "SCREEN_OFF" value that
 * ScreenService.LockScreenReceiver reads. A button opens this app's system details screen. The
 * toggle shows as checked only when the stored value is 0.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;

public class ScreenSettingActivity extends XCZBaseFragmentActivity {
    private ToggleButton toggleButton;
    private TextView open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_setting);
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.screen_mode));
        ((TextView) findViewById(R.id.back_text)).setText(getString(R.string.setting));
        toggleButton = findViewById(R.id.screen_togg);
        int isScreen= SharedParametersService.getIntValue(this,"SCREEN_OFF");
        toggleButton.setChecked(isScreen==0);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores 0, which turns the feature on. Unchecking stores -1, which the
                // receiver treats as off, and sets Constant.dbError, as the receiver also does
                // when it finds the feature off.
                if(isChecked){
                    SharedParametersService.saveIntValue(ScreenSettingActivity.this,"SCREEN_OFF",0);
                }else{
                    SharedParametersService.saveIntValue(ScreenSettingActivity.this,"SCREEN_OFF",-1);
                    Constant.dbError = true;
                }
            }
        });
        open = findViewById(R.id.doOpen);

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPermission();

            }
        });
    }

    private void goPermission(){
        // Opens the system details page for this package; the resolveActivity check skips the call
        // on a device with no handler, where startActivity would throw ActivityNotFoundException.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Public, with a single View parameter, which is the form an android:onClick layout attribute
     * needs.
     */
    public void onComeBackForFinish(View view){
        finish();
    }
}
