/*
 * Shows a password field and a button, both built in code, and checks the entry against a saved
 * password when the button is pressed. The caller can set the title and the hint through "title"
 * and "prompt" extras, and gets the "appIntent" extra back only on success. An empty entry is
 * always refused.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import mobi.ralvoto.launcher6pro.R;

/**
 * Asks for the app lock password ("applock_password" in "home_settings"; the first entry sets it).
 * A right password returns RESULT_OK with the "appIntent" it was given.
 */
public class LockScreenActivity extends Activity {
    EditText passwordView;
    Button unlockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra("title");
        if (title != null) {
            setTitle(title);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        passwordView = new EditText(this);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        CharSequence prompt = getIntent().getCharSequenceExtra("prompt");
        // Without a "prompt" extra the hint falls back to the app's own string.
        passwordView.setHint(prompt != null ? prompt : getText(R.string.lock_password_hint));
        unlockButton = new Button(this);
        unlockButton.setText(android.R.string.ok);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unlock(passwordView.getText().toString());
            }
        });
        root.addView(passwordView);
        root.addView(unlockButton);
        setContentView(root);
    }

    void unlock(String password) {
        SharedPreferences prefs = getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        String saved = prefs.getString("applock_password", null);
        // Refused when empty, or when a password exists and differs; with no saved password any
        // non-empty entry passes and becomes the password.
        if (password.length() == 0 || saved != null && !saved.equals(password)) {
            passwordView.setText("");
            passwordView.setError(getText(R.string.lock_wrong_password));
            return;
        }
        if (saved == null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("applock_password", password).apply();
        }
        Intent result = new Intent();
        // Only the appIntent extra is copied back; when it is missing, null is put.
        result.putExtra("appIntent", (Intent) getIntent().getParcelableExtra("appIntent"));
        setResult(RESULT_OK, result);
        finish();
    }
}
