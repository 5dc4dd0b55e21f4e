/*
 * Reads the first-start flag from shared preferences and either forwards straight to Home or
 * builds the sign-in form. The sign-in button checks the name and password through Utils, then
 * reads Users/<name> once from the Realtime Database. An absent record is written as a new User,
 * and a stored record must match the password. On success the credentials go to preferences,
 * Common.currentUser is set and Home opens. The guest button logs an analytics event and opens
 * Home without touching Common.currentUser.
 */
package com.lorrivio.onlinequiz;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorrivio.onlinequiz.analytics.FirebaseEventsAnalytics;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.common.Utils;
import com.lorrivio.onlinequiz.model.User;

/**
 * Start screen. After the first start (Home clears PREFERENCES_FIRST_START) it goes straight to
 * Home; otherwise it signs a user in, signs a new user up, or lets a guest play.
 */
public class MainActivity extends AppCompatActivity {

    EditText edtUserName, edtPassword;
    Button btnSignIn, btnGuest;
    FirebaseDatabase database;
    DatabaseReference users;
    private FirebaseEventsAnalytics firebaseEventsAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SharedPrefUtils must be initialised before getBoolean reads it. The default of true
        // means a fresh install, with no flag stored, shows the form.
        SharedPrefUtils.init(getBaseContext());
        if (!SharedPrefUtils.getBoolean(SharedPrefUtils.PREFERENCES_FIRST_START, true)) {
            openHomeActivity();
            // Returning here skips setContentView and setViews, so on this path the views, the
            // database reference and the analytics helper stay unset.
            return;
        }
        setContentView(R.layout.activity_main);
        setupDatabase();
        setViews();
        // Created after setViews, but the click listeners that use it only run after onCreate
        // returns, so it is set by then.
        firebaseEventsAnalytics = new FirebaseEventsAnalytics(FirebaseAnalytics.getInstance(this));
    }

    private void setupDatabase() {
        database = FirebaseDatabase.getInstance();
        users = database.getReference(Common.DATABASE_USERS_PATH);
    }

    private void setViews() {
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        btnSignIn = findViewById(R.id.btnSignIn);
        btnGuest = findViewById(R.id.btnGuest);

        // The field texts are read at click time, not when the listener is attached.
        btnSignIn.setOnClickListener(v -> signIn(edtUserName.getText().toString(),
                edtPassword.getText().toString()));
        btnGuest.setOnClickListener(v -> {
            firebaseEventsAnalytics.sendSignInGuestEventData();
            openHomeActivity();
        });
    }

    /**
     * The checks run in a fixed order: characters, then name length, then password length. Only
     * the first failure is toasted, and the database is read only when all three pass.
     */
    private void signIn(String userName, String password) {
        if (!Utils.isUsernameHasValidChars(userName)) {
            Toast.makeText(this, R.string.invalid_username_chars, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isUsernameHasValidLength(userName)) {
            Toast.makeText(this, R.string.invalid_username_length, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isPasswordValidLength(password)) {
            Toast.makeText(this, R.string.invalid_password_length, Toast.LENGTH_SHORT).show();
        } else {
            // A single-value read fires once with the current data and then detaches, so each tap
            // starts its own read.
            users.child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // getValue gives null when nothing is stored at Users/<userName>, and that
                    // case is taken as a new account.
                    User user = snapshot.getValue(User.class);
                    if (user == null) {
                        // A new name signs up.
                        user = new User(userName, password);
                        // The write is not awaited; the flow goes on to Home without waiting for
                        // it to finish.
                        users.child(userName).setValue(user);
                    } else if (!password.equals(user.getPassword())) {
                        Toast.makeText(MainActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                        // Returning keeps the user on this screen. Nothing is stored and
                        // Common.currentUser is left as it was.
                        return;
                    }
                    // New and returning users take the same path from here on, so both get their
                    // name and password saved before Home opens.
                    Utils.writeUserInfoToSharedPreferences(getBaseContext(), userName, password);
                    Common.currentUser = user;
                    firebaseEventsAnalytics.sendSignInUsernameEventData();
                    openHomeActivity();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    /**
     * overridePendingTransition has to come right after startActivity to set the fade for this
     * switch. finish then removes this screen from the back stack, so Back does not return to it.
     */
    private void openHomeActivity() {
        startActivity(new Intent(MainActivity.this, Home.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the dialog comes back each time the user returns
        // while offline.
        if (Utils.isNotConnected(this))
            Utils.showInternetDialog(this);
    }
}
