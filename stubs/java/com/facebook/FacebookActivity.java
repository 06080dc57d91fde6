/*
 * Stand-in for the Facebook SDK's FacebookActivity: the screen that the login and the share dialog
 * open for a result. In login mode it asks for the name of the account to log in as and returns
 * it; in share mode it shows what is to be shared and returns RESULT_OK when posted. Cancel or
 * back returns RESULT_CANCELED. Views: android.R.id.edit (name), button1 (continue or post),
 * button2 (cancel).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {

    public static final String EXTRA_MODE = "com.facebook.MODE";
    public static final String EXTRA_DETAILS = "com.facebook.DETAILS";
    public static final String EXTRA_NAME = "com.facebook.NAME";
    public static final String MODE_LOGIN = "login";
    public static final String MODE_SHARE = "share";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean login = MODE_LOGIN.equals(getIntent().getStringExtra(EXTRA_MODE));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText(login ? "Log in with Facebook" : "Share to Facebook");
        title.setTextSize(20);
        root.addView(title);
        TextView details = new TextView(this);
        details.setText(getIntent().getStringExtra(EXTRA_DETAILS));
        root.addView(details);

        final EditText name = new EditText(this);
        name.setId(android.R.id.edit);
        name.setHint("Your name");
        if (login) {
            root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(login ? "Continue" : "Post");
        ok.setOnClickListener(v -> {
            Intent data = new Intent();
            if (login) {
                String text = name.getText().toString().trim();
                if (text.isEmpty()) {
                    name.setError("Enter your name");
                    return;
                }
                data.putExtra(EXTRA_NAME, text);
            }
            // Any non-empty name is accepted, with no password and no check by Facebook's servers.
            setResult(RESULT_OK, data);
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
