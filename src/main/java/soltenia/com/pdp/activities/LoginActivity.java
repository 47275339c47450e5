/*
 * Signs a user in with email and password and, on success, opens the profile screen for the uid
 * the sign-in returned. The button calls AllowingUserToLogin, which checks both fields locally
 * before making the asynchronous Firebase call. The completion callback then either navigates or
 * shows the error.
 */
package soltenia.com.pdp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import soltenia.com.pdp.R;

/**
 * Signs the user in with email and password, then opens that user's own profile.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText UserEmail, UserPassword;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth = FirebaseAuth.getInstance();

        UserEmail = findViewById(R.id.login_email);
        UserPassword = findViewById(R.id.login_password);
        Button loginButton = findViewById(R.id.login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AllowingUserToLogin();

            }
        });
    }

    private void AllowingUserToLogin() {

        String email = UserEmail.getText().toString();
        String password = UserPassword.getText().toString();

        // Email is checked before password, so a click with both fields empty only asks for the
        // email.
        if (TextUtils.isEmpty(email)) {

            Toast.makeText(this, "Please write your email...", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(password)) {

            Toast.makeText(this, "Please write your password...", Toast.LENGTH_SHORT).show();

        } else {

            // The call returns at once and the listener runs when the server answers, so nothing
            // here waits on it.
            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (task.isSuccessful()) {

                                // The uid goes out as visit_user_id, the extra the profile screen
                                // reads to know whose profile to show.
                                SendUserToProfileActivity(task.getResult().getUser().getUid());

                            } else {

                                // On failure, the exception's own message is appended to the
                                // toast.
                                Toast.makeText(LoginActivity.this, "Error occurred: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
        }
    }

    private void SendUserToProfileActivity(String uid) {
        Intent profileIntent = new Intent(LoginActivity.this, PersonProfileActivity.class);
        profileIntent.putExtra("visit_user_id", uid);
        // The login screen is not finished, so going back from the profile returns here.
        startActivity(profileIntent);
    }
}
