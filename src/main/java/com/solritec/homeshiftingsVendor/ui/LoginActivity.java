/*
 * Login screen for a vendor: onCreate binds the phone and password fields and registers the
 * activity as the button's click listener. A click validates the phone, then the password, and
 * only if both pass sends a POST through HttpTask with the mobile number, password, Firebase
 * device token and device type. The shared callback shows a progress dialog while the request
 * runs. On success it parses the reply, stores the access token and user data, and opens the main
 * navigation screen. Server-reported errors appear in the on-screen error box instead.
 */
package com.solritec.homeshiftingsVendor.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solritec.homeshiftingsVendor.R;
import com.solritec.homeshiftingsVendor.controls.MessageDialog;
import com.solritec.homeshiftingsVendor.util.AppConfig;
import com.solritec.homeshiftingsVendor.util.AppUtils;
import com.solritec.homeshiftingsVendor.util.HttpTask;
import com.solritec.homeshiftingsVendor.util.ResponseException;
import com.solritec.homeshiftingsVendor.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login call goes here
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener{

    private TextView phoneInput;
    private TextView passwordInput;
    private Button loginButton;
    private Resources resources = null;
    //Dialogs
    private MessageDialog dialog = null;

    /**
     * One callback object serves every login attempt; the tag argument is not checked, and the
     * request always passes 0.
     */
    private HttpTask.ApiCallback callback = new HttpTask.ApiCallback() {
        @Override
        public void onStart(int tag) {
            // The progress dialog is built on the first attempt only, and later attempts reuse the
            // same instance.
            if(dialog == null)
                dialog = new MessageDialog(LoginActivity.this, null, MessageDialog.DialogType.PROGRESS);
            dialog.setProgressText(getText(R.string.custom_dialog_loading)+"");
            dialog.show();
        }

        @Override
        public void onError(Exception exception, int tag) {
            AppUtils.showToast(LoginActivity.this, exception.getMessage());
            AppUtils.logDebug("error = " + exception.getMessage());

            // The guard skips dismiss when the dialog was never created or is already hidden.
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }

        @Override
        public void onSuccess(String result, int tag) {
            try {
                JSONObject response = new ResponseParser().parse(result);
                // Stamps the local time in milliseconds into the JSON before saving, so the stored
                // user data records when it was fetched.
                response.put("details_fetched_at", System.currentTimeMillis());
                // getString throws if access_token is absent, which lands in the generic catch
                // before anything is saved.
                AppUtils.saveAccessToken(getApplicationContext(), response.getString("access_token"));
                AppUtils.saveUserData(getApplicationContext(), response.toString());
                // finish() runs inside navigateToMain, yet the dialog dismissal below still
                // executes afterwards.
                navigateToMain();
            } catch (ResponseException responseException){
                // A ResponseException from the parser keeps the user on this screen and shows its
                // message in the error box rather than a toast.
                findViewById(R.id.error_box).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.error_box)).setText(responseException.getMessage());
            } catch (Exception e) {
                AppUtils.showToast(LoginActivity.this, e.getMessage());
                e.printStackTrace();
            }

            // Reached on every path through onSuccess, including after navigation, so the dialog
            // is always dismissed before the activity goes away.
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
    };


    /*
    * Validate phone number given by the user
    * */
    private boolean validatePhone(String phone){
        // Only one rule is reported per call: an empty value gets the blank-phone message, and a
        // non-empty value failing isTenDigits gets the format message.
        boolean returnValue = true;

        // Check phone number is not blank
        if (phone.length() == 0) {
            returnValue = false;
            AppUtils.showToast(this, resources.getString(R.string.login_blank_phone));
        }

        // Check phone number format
        else if (!AppUtils.isTenDigits(phone)) {
            returnValue = false;
            AppUtils.showToast(this, resources.getString(R.string.login_incorrect_phonenumber_format));
        }
        return returnValue;
    }

    /*
    * Validate password given by the user
    * * */
    private boolean validatePassword(String password){
        // An empty password gets the blank message, and a short one fails hasMinimumLength and
        // gets the format message.
        boolean returnValue = true;
        if (password.length() == 0) {
            returnValue = false;
            AppUtils.showToast(this, resources.getString(R.string.login_blank_password));
        } else if (!AppUtils.hasMinimumLength(password)) {
            returnValue = false;
            Toast.makeText(this, resources.getString(R.string.login_incorrect_password_format), Toast.LENGTH_SHORT).show();
        }
        return returnValue;
    }


//  Navigates to the main screen
    private void navigateToMain(){
        Intent intent = new Intent(this, MainNavigationActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.login_button:
                // The && short-circuits, so a bad phone shows one toast and the password is not
                // checked.
                if (validatePhone(phoneInput.getText().toString()) &&
                        validatePassword(passwordInput.getText().toString())) {
                    JSONObject inputObject = new JSONObject();
                    try {
                        inputObject.put("mobile", phoneInput.getText().toString());
                        inputObject.put("password", passwordInput.getText().toString());
                        inputObject.put("device_token", FirebaseInstanceId.getInstance().getToken());
                        inputObject.put("device_type", "android");

                        // The debug log records only the mobile number and device type.
                        AppUtils.logDebug("params = mobile: " + phoneInput.getText().toString() + ", device_type: android");
                        // The Bundle, not the JSON object, is what HttpTask receives as request
                        // parameters.
                        Bundle params = new Bundle();
                        params.putString("mobile", phoneInput.getText().toString());
                        params.putString("password", passwordInput.getText().toString());
                        params.putString("device_token", FirebaseInstanceId.getInstance().getToken());
                        params.putString("device_type", "android");

                        HttpTask task = new HttpTask(LoginActivity.this, AppConfig.BASE_URL +"home-mover/vendor_login/", params, 0, HttpTask.HttpMethod.POST);
                        task.setCallback(callback);
                        task.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout_activity);

        findViewById(R.id.drawerButton).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_text)).setText("Login");

        // Mark non-production builds
        if(AppConfig.buildVariant != 1){
            ((TextView)findViewById(R.id.buildType)).setText("Test");
            findViewById(R.id.buildType).setVisibility(View.VISIBLE);
        }

        phoneInput = (EditText) findViewById(R.id.mobile);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button)findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        // resources is set last, but clicks cannot arrive before onCreate returns, so validation
        // always sees it set.
        resources = getResources();
    }
}
