/*
 * Serves as the entry screen that sends a client straight to the services flow, or takes an owner
 * PIN and logs in through the REST API. onCreate binds the views and first redirects away if the
 * session already marks an owner or user login. It then wires the back arrow and the admin button,
 * which switch between the client view and the PIN view. A successful PIN login stores the
 * returned token in sessionManager before startAdminFlow opens the admin screen and closes this
 * one.
 */
package com.talvibex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvibex.R;
import com.talvibex.activity.admin.AdminMainActivity;
import com.talvibex.activity.user.MainServicesActivity;
import com.talvibex.common.Constant;
import com.talvibex.common.Log;
import com.talvibex.common.ToastShow;
import com.talvibex.core.BaseActivity;
import com.talvibex.model.LoginResponse;
import com.talvibex.rest.ApiClient;
import com.talvibex.rest.ApiService;
import com.talvibex.utils.NetworkUtil;
import com.chaos.view.PinView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogInActivity extends BaseActivity {
    private PinView tvPin;
    private TextView tvAdminPinButton;
    private TextView tvDirectBooking;
    private LinearLayout llAdminView;
    private ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_login);

        tvPin = findViewById(R.id.tvPin);
        tvAdminPinButton = findViewById(R.id.tvAdminLogin);
        tvDirectBooking = findViewById(R.id.customTextView3);
        llAdminView = findViewById(R.id.llPinView);
        imgBack = findViewById(R.id.imgBack);

        // Both checks run one after the other. startAdminFlow calls finish, but that does not
        // return from onCreate, so the user check and the listener setup below still run.
        if (isOwnerLogin()) {
            startAdminFlow();
        }
        if (isUserLogin()) {
            startUserFlowWithLogin();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClientView();
            }
        });


        tvAdminPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdminView();
            }
        });

        // Every new screen starts in the client state, with the PIN panel hidden.
        showClientView();
    }

    @Override
    public void onBackPressed() {
        // While the PIN panel is open, Back only returns to the client view. From the client view
        // it leaves the screen as normal.
        if (llAdminView.getVisibility() == View.VISIBLE) {
            showClientView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * showAdminView and showClientView set the same four views to opposite states, so either the
     * PIN panel or the admin and booking buttons are visible, never both.
     */
    private void showAdminView() {
        llAdminView.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        tvAdminPinButton.setVisibility(View.GONE);
        tvDirectBooking.setVisibility(View.GONE);
    }

    private void showClientView() {
        llAdminView.setVisibility(View.GONE);
        imgBack.setVisibility(View.GONE);
        tvAdminPinButton.setVisibility(View.VISIBLE);
        tvDirectBooking.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the stored token and marks the session as a user view rather than an owner view
     * before opening the services screen. This screen stays on the back stack.
     */
    public void startUserFlow(View view) {
        sessionManager.setKey("access_token", "");
        sessionManager.setKey("user_view", true);
        sessionManager.setKey("owner_view", false);

        Intent intent = new Intent(getBaseActivity(), MainServicesActivity.class);
        startActivity(intent);
    }

    /**
     * Does the same session updates and navigation as startUserFlow but takes no View argument, so
     * onCreate can call it directly.
     */
    public void startUserFlowWithLogin() {
        sessionManager.setKey("access_token", "");
        sessionManager.setKey("user_view", true);
        sessionManager.setKey("owner_view", false);
        Intent intent = new Intent(getBaseActivity(), MainServicesActivity.class);
        startActivity(intent);
    }

    public void startAdminView(View view) {
        // An empty PIN never reaches the network. The user gets a short toast instead.
        String pin = tvPin.getText().toString();
        if (!TextUtils.isEmpty(pin))
            adminLogin(pin);
        else
            ToastShow.Short(getBaseActivity(), "Enter pin first");
    }

    private void adminLogin(String pin) {
        // When the online check fails, nothing below runs, so no progress bar is shown and no
        // request is made.
        if (NetworkUtil.isOnlineValidation(getApplicationContext())) {
            showProgressBar();
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<LoginResponse> call = apiService.login(pin);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    hideProgressBar();
                    LoginResponse loginResponse = response.body();
                    // A null body only hides the progress bar and shows no message.
                    if (loginResponse != null) {
                        if (loginResponse.getSuccess()) {
                            // The token is saved before startAdminFlow so it is already in the
                            // session when the admin screen opens.
                            sessionManager.setKey("access_token", loginResponse.getToken());
                            startAdminFlow();
                        } else {
                            ToastShow.Short(getBaseActivity(), loginResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Request failures are only logged. The user just sees the progress bar
                    // disappear.
                    Log.d(TAG, "Response = " + t.toString());
                    hideProgressBar();
                }
            });

        }
    }

    private void startAdminFlow() {
        // Resets the shared category filter in Constant. Finishing afterwards means Back from the
        // admin screen does not return to the login screen.
        Constant.categoryId = "";
        sessionManager.setKey("owner_view", true);
        Intent intent = new Intent(getBaseActivity(), AdminMainActivity.class);
        startActivity(intent);
        this.finish();
    }
}
