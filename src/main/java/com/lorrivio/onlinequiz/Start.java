/*
 * Start screen for one quiz category: it shows a banner ad, loads the category's questions into
 * the shared Common.questionList and caches the player's saved score for that category in shared
 * preferences. Loading runs in onResume, keyed by Common.categoryId and the stored user name, so
 * each return to the screen fetches both again. The play button opens Playing only once the shared
 * list holds more than ten questions. The ad view is resumed, paused and destroyed along with the
 * activity.
 */
package com.lorrivio.onlinequiz;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.common.Utils;
import com.lorrivio.onlinequiz.model.Question;

import java.util.Collections;

public class Start extends AppCompatActivity {

    TextView numberOfQuestionsTv;
    FirebaseDatabase database;
    DatabaseReference questionScore, questions;
    Button btnPlay;
    /**
     * Stored user name, read once in onCreate; it forms the first half of the per-category score
     * key.
     */
    String userName;
    //Sound Effect
    SoundPool soundPool;
    int clickSound;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        loadAds();
        getSharedPreferences();
        setupMediaPlayer();
        setupDatabase();
        setupListeners();
    }

    private void getSharedPreferences() {
        SharedPrefUtils.init(getBaseContext());
        userName = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_USERNAME, "");
    }

    private void setupMediaPlayer() {
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSound = soundPool.load(this, R.raw.click_sound, 1);
    }

    private void loadAds() {
        mAdView = findViewById(R.id.adView);

        // Set the ad request
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private void setupDatabase() {
        //Init Firebase
        database = FirebaseDatabase.getInstance();
        questions = database.getReference(Common.DATABASE_QUESTIONS_PATH);
        // Both references are read only with single-value listeners, and keepSynced(false) leaves
        // them out of the SDK's local sync set.
        questions.keepSynced(false);
        questionScore = database.getReference(Common.DATABASE_QUESTION_SCORE_PATH);
        questionScore.keepSynced(false);
    }

    private void setupListeners() {
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(view -> {
            soundPool.play(clickSound, 1, 1, 1, 0, 1);
            // loadQuestion fills the list asynchronously; until more than ten questions have
            // arrived, a tap only shows a loading message.
            if (Common.questionList.size() > 10) {
                openPlayingScreen();
            } else
                Toast.makeText(Start.this, R.string.loading_questions_txt, Toast.LENGTH_SHORT).show();
        });

    }

    private void openPlayingScreen() {
        Intent intent = new Intent(Start.this, Playing.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //Load Random Questions
    private void loadQuestion(String categoryId) {
        // Emptied first so questions from a previously opened category do not mix into this one.
        if (Common.questionList.size() > 0)
            Common.questionList.clear();
        questions.orderByChild(Common.DATABASE_CATEGORY_ID_PATH).equalTo(categoryId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Question question = postSnapshot.getValue(Question.class);
                    Common.questionList.add(question);
                    // The whole list is reshuffled after each append; Playing sees the order left
                    // by the final shuffle.
                    Collections.shuffle(Common.questionList);

                }

                // Below 50 the label shows the loaded count minus one, so 30 questions gives "29
                // Random questions"; from 50 up it shows the fixed string resource.
                if (Common.questionList.size() < 50)
                    numberOfQuestionsTv.setText(String.format("%s Random questions", Common.questionList.size() - 1));
                else
                    numberOfQuestionsTv.setText(R.string.random_questions_txt);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void loadQuestionScore() {
        // The key joins user name and category with an underscore, so user amy in category 07
        // reads amy_07 and then its score child.
        questionScore.child(String.format("%s_%s", userName, Common.categoryId))
                .child(Common.DATABASE_SCORE_PATH)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        try {
                            if (dataSnapshot.getValue() != null) {
                                try {
                                    writeQuestionScoreToSharedPreferences(dataSnapshot.getValue().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                writeQuestionScoreToSharedPreferences(String.valueOf(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The score is kept as text, whatever type the database held.
     */
    private void writeQuestionScoreToSharedPreferences(String score) {
        //Write score to shared preferences
        SharedPrefUtils.init(getBaseContext());
        SharedPrefUtils.putString(SharedPrefUtils.PREFERENCES_QUESTION_SCORE, score);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Utils.isNotConnected(this)) {
            Utils.showInternetDialog(this);
        }
        //Set status bar color
        Window window = Start.this.getWindow();
        // setStatusBarColor only takes effect when the translucent flag is cleared and the window
        // draws the system bar background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(Start.this, R.color.color1));

        if (mAdView != null) {
            mAdView.resume();
        }

        // Looked up here, before loadQuestion, because that query's callback writes the count into
        // this view.
        numberOfQuestionsTv = findViewById(R.id.number_of_questions);

        // Without a chosen category nothing is fetched, and the play button then depends on
        // whatever Common.questionList already holds.
        if (userName != null && Common.categoryId != null
                && database != null && questions != null
                && questionScore != null) {
            loadQuestion(Common.categoryId);
            loadQuestionScore();
        }
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
