/*
 * Activity shown as a transparent, untitled dialog that reports back to its caller how the user
 * left it. Tapping lblDisconnect returns the result "200" and the back button returns "400". Both
 * use RESULT_OK and close the activity, so the caller can only tell them apart by the "result"
 * extra. Touching outside does not dismiss it. When AppConfig.nativeLoaded is set, the ad already
 * held in AppConfig.unifiedNativeAd is shown in the template view.
 */
package com.telbedor.blue.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telbedor.blue.R;
import com.telbedor.blue.utilities.app.AppConfig;
import com.telbedor.blue.utilities.ui.NativeTemplateStyle;
import com.telbedor.blue.utilities.ui.TemplateView;

public class DisconnectDialog extends Activity {
    TemplateView my_template;
    TextView lblDisconnect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets only the layout's own shape show, so the activity
        // looks like a floating dialog.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFinishOnTouchOutside(false);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog_disconnect);
        initView();
    }

    private void initView() {
        my_template = findViewById(R.id.my_template);

        lblDisconnect = findViewById(R.id.lblDisconnect);
        lblDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backOff(200);
            }
        });
        // The template's visibility is changed only when an ad has been loaded; otherwise it keeps
        // whatever the layout declares.
        if (AppConfig.nativeLoaded) {
            my_template.setVisibility(View.VISIBLE);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(null).build();
            my_template.setStyles(styles);
            my_template.setNativeAd(AppConfig.unifiedNativeAd);
        }
    }
    /**
     * The code is stored as a string extra on the launching intent, and that intent is returned as
     * the result data.
     */
    private void backOff(int result) {
        Intent intent = getIntent();
        intent.putExtra("result", String.valueOf(result));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        backOff(400);
    }
}
