/*
 * Turns the inherited registration form into a profile editor. Once the parent's setup has run,
 * the stored details are copied into the form and the password field is removed. A successful save
 * hands RESULT_OK back to the caller and closes the screen.
 */
package com.teltefen.org.ui;

import android.os.Bundle;
import android.view.View;

import com.teltefen.org.util.UserDataPreferences;

/**
 * The registration form, filled with the stored details, sent to auth/update-profile; the
 * password stays as it is.
 */
public class UpdateProfileActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cell = UserDataPreferences.getCellNo(this);
        etName.setText(UserDataPreferences.getUserName(this));
        etCell2.setText(UserDataPreferences.getCell2(this));
        etEducation.setText(UserDataPreferences.getEducation(this));
        etEmail.setText(UserDataPreferences.getEmail(this));
        // GONE also frees the field's space in the layout.
        etPassword.setVisibility(View.GONE);
    }

    @Override
    protected String getServiceUrl() {
        return "http://api.example:1345/auth/update-profile";
    }

    @Override
    protected void onUserSaved() {
        setResult(RESULT_OK);
        finish();
    }
}
