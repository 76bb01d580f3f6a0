/*
 * Static about screen that shows a localized version line, a back button and a button that opens
 * the privacy policy through AppHelper, after applying the saved language in onCreate.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;

public class PrivacyPolicyScreen extends BasicActivity {
    ImageView backButton;
    TextView policyButton;
    TextView versionText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LanguageUtils.applyLanguage(this);
        this.setContentView(R.layout.activity_privacy_policy_screen);
        this.policyButton = this.findViewById(R.id.btn_policy);
        this.backButton = this.findViewById(R.id.back);
        this.versionText = this.findViewById(R.id.tv_ver);
        this.backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                PrivacyPolicyScreen.this.finish();
            }
        });
        this.policyButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Called with this class before leaving for the policy, and paired with G().D in
                // onResume on return, the same pairing the permission screen uses around its
                // settings trip.
                AppOpenManager.G().A(PrivacyPolicyScreen.class);
                AppHelper.openPrivacyPolicy(PrivacyPolicyScreen.this);
            }
        });
        String forAndroidText = this.getString(R.string.For_Android);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        stringBuilder.append(this.getString(R.string.Version));
        stringBuilder.append(" 1.1.0");
        // The result is the For_Android text, then a newline, then the Version text followed by "
        // 1.1.0", giving two lines. The number is fixed here rather than read from the installed
        // package.
        this.versionText.setText(forAndroidText + stringBuilder.toString());
        n.p().v(this, this.getString(R.string.banner_all));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenManager.G().D(PrivacyPolicyScreen.class);
    }
}
