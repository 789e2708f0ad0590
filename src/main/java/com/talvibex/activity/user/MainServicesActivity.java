/*
 * Shows the services screen, with a toolbar that offers logout and help instead of back, and three
 * category entries that each open the expert list. The chosen category id is not sent as an intent
 * extra. It is stored in the static Constant.categoryId field before ExpertListActivity starts.
 */
package com.talvibex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvibex.R;
import com.talvibex.activity.LogInActivity;
import com.talvibex.common.Constant;
import com.talvibex.common.SessionManager;
import com.talvibex.core.BaseActivity;

public class MainServicesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_services);
        // This runs after setContentView because findViewById returns null until the layout has
        // been inflated.
        setToolBar();
    }

    private void setToolBar() {
        TextView textView = findViewById(R.id.tvPageTitle);
        ImageView iv_back = findViewById(R.id.ivBack);
        ImageView iv_logout = findViewById(R.id.ivLogout);
        TextView tv_help = findViewById(R.id.tvHelp);

        iv_back.setVisibility(View.GONE);
        iv_logout.setVisibility(View.VISIBLE);
        tv_help.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.title_services));

        iv_logout.setOnClickListener(view -> {

            // Logout only sets the USER_VIEW flag to false. The access token, IS_LOGIN and
            // OWNER_VIEW all stay in the preferences file.
            sessionManager.setKey(SessionManager.USER_VIEW, false);

            startActivity(new Intent(MainServicesActivity.this, LogInActivity.class));
            // Finishing this screen means pressing back on the login screen does not return here.
            finish();
        });

        tv_help.setOnClickListener(view -> {
            startActivity(new Intent(MainServicesActivity.this, ContactUsActivity.class));
        });
    }

    /**
     * Being public with a single View parameter is the signature that a layout's android:onClick
     * attribute requires.
     */
    public void clickHairCategory(View view) {
        startExpertListCategoryWise("1");
    }

    public void clickNailCategory(View view) {
        startExpertListCategoryWise("2");
    }

    public void clickMakeupCategory(View view) {
        startExpertListCategoryWise("3");
    }

    private void startExpertListCategoryWise(String id) {
        // This is one shared static value, and each tap overwrites it. For example,
        // clickNailCategory leaves it as "2" until another category is tapped.
        Constant.categoryId = id;
        Intent intent = new Intent(getBaseActivity(), ExpertListActivity.class);
        startActivity(intent);
    }

}
