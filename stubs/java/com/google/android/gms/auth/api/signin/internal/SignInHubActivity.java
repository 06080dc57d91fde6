/*
 * Stand-in for Google Sign-In's account chooser screen: asks for the Google account (e-mail) to
 * sign in with, filled in with the device's first Google account if there is one, and returns it
 * with the options it was opened with. Cancel or back returns RESULT_CANCELED. Views:
 * android.R.id.edit (e-mail), button1 (continue), button2 (cancel).
 */
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.REQUEST_EMAIL";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.SERVER_CLIENT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("Choose an account");
        title.setTextSize(20);
        root.addView(title);

        final EditText email = new EditText(this);
        email.setId(android.R.id.edit);
        email.setHint("Email");
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            email.setText(accounts[0].name);
        }
        root.addView(email);

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("Continue");
        ok.setOnClickListener(v -> {
            String text = email.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                email.setError("Enter an email address");
                return;
            }
            setResult(RESULT_OK, new Intent(getIntent()).setComponent(null).putExtra(EXTRA_EMAIL, text));
            finish();
        });
        root.addView(ok);

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(cancel);
        setContentView(root);
    }
}
