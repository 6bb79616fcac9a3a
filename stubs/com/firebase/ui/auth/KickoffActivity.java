// Stand-in for FirebaseUI Auth's sign-in screen (KickoffActivity; firebase-ui-auth needs
// firebase-auth, which no registry serves). Built in code: name and e-mail fields and a button.
// The button signs the user in through the FirebaseAuth stand-in and returns RESULT_OK with an
// IdpResponse; an empty e-mail (or going back) returns RESULT_CANCELED with no response.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {

    static final String EXTRA_THEME = "com.firebase.ui.auth.extra_theme";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.extra_logo";
    static final String EXTRA_TOS_URL = "com.firebase.ui.auth.extra_tos_url";
    static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.extra_privacy_url";

    /** View tags of the fields and the button. */
    public static final String TAG_NAME = "name", TAG_EMAIL = "email", TAG_SIGN_IN = "sign_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        int logo = intent.getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setTag(TAG_NAME);
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(name);
        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setTag(TAG_EMAIL);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        Button signIn = new Button(this);
        signIn.setText(android.R.string.ok);
        signIn.setTag(TAG_SIGN_IN);
        layout.addView(signIn);
        StringBuilder links = new StringBuilder();
        for (String url : new String[]{intent.getStringExtra(EXTRA_TOS_URL), intent.getStringExtra(EXTRA_PRIVACY_URL)}) {
            if (url != null && !url.isEmpty()) links.append(url).append('\n');
        }
        if (links.length() > 0) {
            TextView linkView = new TextView(this);
            linkView.setText(links.toString().trim());
            Linkify.addLinks(linkView, Linkify.WEB_URLS);
            layout.addView(linkView);
        }
        setContentView(layout);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                // FirebaseUI shows an error on an empty e-mail and keeps the screen open; this
                // stub finishes at once with RESULT_CANCELED and no response.
                if (address.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    // No password is asked for and no account is checked, so any address signs in,
                    // unlike FirebaseUI's e-mail sign-in.
                    FirebaseAuth.signInLocally(name.getText().toString().trim(), address);
                    // This result carries only the provider; FirebaseUI's IdpResponse also carries
                    // the signed-in user's e-mail.
                    setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PROVIDER, "password"));
                }
                finish();
            }
        });
    }
}
