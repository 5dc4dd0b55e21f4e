/*
 * Builds a RecyclerView fed by a FirebaseUI adapter over the Question_Score records whose user
 * child equals the name in the launching intent. Each record fills a ranking row with its category
 * name and its score text. The adapter keeps following the query until onDestroy cleans it up.
 */
package com.lorrivio.onlinequiz;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.model.QuestionScore;
import com.lorrivio.onlinequiz.viewholder.RankingViewHolder;

/**
 * Lists one user's best score in each category played, for the user name passed in
 * Common.DATABASE_USER_ID.
 */
public class ScoreDetail extends AppCompatActivity {

    RecyclerView scoreList;
    FirebaseRecyclerAdapter<QuestionScore, RankingViewHolder> adapter;

    FirebaseDatabase database;
    DatabaseReference questionScore;

    String viewUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);

        database = FirebaseDatabase.getInstance();
        questionScore = database.getReference(Common.DATABASE_QUESTION_SCORE_PATH);

        scoreList = findViewById(R.id.scoreList);
        scoreList.setHasFixedSize(true);
        scoreList.setLayoutManager(new LinearLayoutManager(this));

        // With no extra, viewUser is null and no adapter is created, so the list stays empty. The
        // null check in onDestroy covers that case.
        viewUser = getIntent().getStringExtra(Common.DATABASE_USER_ID);
        if (viewUser != null)
            loadScoreDetail(viewUser);
    }

    private void loadScoreDetail(String viewUser) {
        // The database does the filtering, by equality on the user child. Records with the same
        // user value fall back to key order.
        adapter = new FirebaseRecyclerAdapter<QuestionScore, RankingViewHolder>(QuestionScore.class,
                R.layout.layout_ranking, RankingViewHolder.class,
                questionScore.orderByChild(Common.DATABASE_USER).equalTo(viewUser)) {
            @Override
            protected void populateViewHolder(RankingViewHolder viewHolder, QuestionScore model, int position) {
                viewHolder.txtName.setText(model.getCategoryName());
                // The score is a String, so setText shows it as text instead of treating it as a
                // resource id.
                viewHolder.txtScore.setText(model.getScore());
            }
        };
        scoreList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // cleanup detaches the adapter's database listener, and it is called before
        // super.onDestroy.
        if (adapter != null)
            adapter.cleanup();
        super.onDestroy();
    }
}
