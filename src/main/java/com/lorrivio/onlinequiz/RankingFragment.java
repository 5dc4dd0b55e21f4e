/*
 * Shows a leaderboard of up to 200 players read from the ranking node, with the highest score on
 * top, and pins the signed-in player's name and total score in a separate card. onCreate reads the
 * stored user name and the hint flag, opens the database references and the click sound, then asks
 * once for the player's own score. onCreateView builds the list and, when a user name is stored, a
 * live adapter over the ranking query. Tapping the pinned card or any row plays the click and
 * opens ScoreDetail for that player's name.
 */
package com.lorrivio.onlinequiz;

import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorrivio.onlinequiz.common.Common;
import com.lorrivio.onlinequiz.common.SharedPrefUtils;
import com.lorrivio.onlinequiz.common.Utils;
import com.lorrivio.onlinequiz.model.Ranking;
import com.lorrivio.onlinequiz.viewholder.RankingViewHolder;

import java.util.Objects;

public class RankingFragment extends Fragment {

    View myFragment;
    RecyclerView rankingList;
    LinearLayoutManager layoutManager;

    FirebaseRecyclerAdapter<Ranking, RankingViewHolder> adapter;

    FirebaseDatabase database;
    DatabaseReference questionScore, rankingTbl;

    TextView txtName, txtScore;
    CardView title, user;
    //Sound Effect
    SoundPool soundPool;
    /**
     * Sound id returned by SoundPool.load and passed to play on every tap.
     */
    int clickSound;

    String userName;
    String passWord;
    /**
     * Persisted flag that turns off the hint toast; it is set true the first time a card is tapped
     * and read once per onCreate.
     */
    boolean isClicked;

    public static RankingFragment newInstance() {
        return new RankingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupMediaPlayer();
        setupDatabase();
        getSharedPreferences();
        if (getActivity() != null) {
            // The host must be Home; any other activity makes this cast throw ClassCastException.
            Home mActivity = (Home) getActivity();
            mActivity.setActionBarTitle(getString(R.string.world_s_top_200));
        }
        getCurrentUserScore();
    }

    private void getSharedPreferences() {
        SharedPrefUtils.init(getContext());
        // Both values default to empty, and an empty name disables the card tap, the name label
        // and the ranking adapter below.
        userName = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_USERNAME, "");
        passWord = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_PASSWORD, "");
        isClicked = SharedPrefUtils.getBoolean(SharedPrefUtils.PREFERENCES_CLICKED, false);
    }

    private void setupDatabase() {
        //Init Firebase
        database = FirebaseDatabase.getInstance();
        questionScore = database.getReference(Common.DATABASE_QUESTION_SCORE_PATH);
        rankingTbl = database.getReference(Common.DATABASE_RANKING_PATH);
    }

    private void setupMediaPlayer() {
        // With a single stream, at most one click sound plays at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSound = soundPool.load(getContext(), R.raw.click_sound, 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragment = inflater.inflate(R.layout.fragment_ranking, container, false);
        setupRecyclerView();
        txtName = myFragment.findViewById(R.id.txt_name);
        txtScore = myFragment.findViewById(R.id.txt_score);

        title = myFragment.findViewById(R.id.title);
        title.setBackgroundResource(R.drawable.ab_gradient);
        user = myFragment.findViewById(R.id.user_card);
        user.setOnClickListener(view -> {
            // Arguments are full left and right volume, priority 1, no loop and normal rate.
            soundPool.play(clickSound, 1, 1, 1, 0, 1);
            // With no stored name the tap only plays the sound.
            if (userName != null && !userName.equals("")) {
                setClicked();
                openScoreDetailScreen(userName);
            }
        });

        startUserAnimation();

        if (userName != null && !userName.equals("")) {
            txtName.setText(userName);
        }

        // The adapter is built only for a known user, because each row compares its name against
        // userName to pick the highlight colour.
        if (userName != null && !userName.equals("") && rankingTbl != null && questionScore != null) {
            setAdapter();
        }
        // isClicked was read in onCreate, so the hint keeps showing on each new view until a tap
        // has been persisted and the fragment is created again.
        if (!isClicked) {
            Toast.makeText(getActivity(), getString(R.string.click_on_user_card_to_open_each_category_score), Toast.LENGTH_LONG).show();
        }
        return myFragment;
    }

    private void openScoreDetailScreen(String userName) {
        Intent scoreDetail = new Intent(getActivity(), ScoreDetail.class);
        // ScoreDetail receives the player's name under the DATABASE_USER_ID key.
        scoreDetail.putExtra(Common.DATABASE_USER_ID, userName);
        startActivity(scoreDetail);
        // This must follow startActivity so the fade applies to that transition.
        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startUserAnimation() {
        // animate
        Animation animation = new AlphaAnimation(0.2f, 1); //Change alpha from mostly transparent to fully visible
        animation.setDuration(300); // duration in milliseconds
        animation.setStartOffset(50); //Put in 50 milliseconds delay
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the card will fade back
        // With REVERSE, six repeats make seven 300 ms passes that alternate fade in and fade out;
        // the seventh pass is a fade in, so the card ends fully opaque.
        animation.setRepeatCount(6); // Repeat animation 6 times
        user.startAnimation(animation);
    }

    private void setupRecyclerView() {
        rankingList = myFragment.findViewById(R.id.rankingList);
        layoutManager = new LinearLayoutManager(getActivity());
        rankingList.setHasFixedSize(true);
        // The query delivers rows in ascending score order, so position 0 is the lowest. Reversing
        // the layout and stacking from the end draws the last row, the highest score, at the top
        // and opens the list there.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        rankingList.setLayoutManager(layoutManager);
    }

    private void setClicked() {
        SharedPrefUtils.putBoolean(SharedPrefUtils.PREFERENCES_CLICKED, true);
    }

    private void setAdapter() {
        // The query returns at most 200 rows; populateViewHolder puts the medals on the last
        // three positions, whatever the count.
        adapter = new FirebaseRecyclerAdapter<Ranking, RankingViewHolder>(Ranking.class, R.layout.layout_ranking, RankingViewHolder.class, rankingTbl.orderByChild(Common.DATABASE_SCORE_PATH).limitToLast(200)) {
            @Override
            protected void populateViewHolder(RankingViewHolder rankingViewHolder, final Ranking model, int position) {
                // Marks the signed-in player's own row; the else branch is needed because recycled
                // holders keep the colour of their previous row.
                if (model.getUserName().equals(userName)) {
                    rankingViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.buttonNormal));
                } else {
                    rankingViewHolder.cardView.setCardBackgroundColor(Color.WHITE);
                }
                rankingViewHolder.txtName.setText(model.getUserName());
                rankingViewHolder.txtScore.setText(String.valueOf(model.getScore()));

                // The listener is replaced on every bind so it opens the row now shown, not one
                // the holder showed before.
                rankingViewHolder.setItemClickListener((view, position1, isLongClick) -> {
                    soundPool.play(clickSound, 1, 1, 1, 0, 1);
                    setClicked();
                    openScoreDetailScreen(model.getUserName());
                });

                // Positions count up from the lowest returned score, so the last three rows hold
                // the three highest. The last keeps the image's own tint, the one before gets
                // silver grey and the one before that bronze.
                if (position == getItemCount() - 1) {
                    rankingViewHolder.imageView.clearColorFilter();
                    rankingViewHolder.imageView.setVisibility(View.VISIBLE);
                } else if (position == getItemCount() - 2) {
                    rankingViewHolder.imageView.setColorFilter(Color.rgb(192, 192, 192));
                    rankingViewHolder.imageView.setVisibility(View.VISIBLE);
                } else if (position == getItemCount() - 3) {
                    rankingViewHolder.imageView.setColorFilter(Color.rgb(205, 127, 50));
                    rankingViewHolder.imageView.setVisibility(View.VISIBLE);
                } else
                    rankingViewHolder.imageView.setVisibility(View.GONE);
            }
        };
        adapter.notifyDataSetChanged();

        rankingList.setAdapter(adapter);
    }

    private void getCurrentUserScore() {
        // Reads the player's ranking entry once rather than live, so the pinned score does not
        // change while the screen stays open.
        rankingTbl.child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.child(Common.DATABASE_SCORE_PATH).getValue() != null) {
                    txtScore.setText(Objects.requireNonNull(dataSnapshot.child(Common.DATABASE_SCORE_PATH).getValue()).toString());
                } else {
                    // When no score is stored for this player, the card shows the zero string
                    // resource.
                    txtScore.setText(R.string._0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        // Checked on every resume, so returning to this screen offline shows the internet dialog
        // again.
        if (Utils.isNotConnected(requireContext())) {
            Utils.showInternetDialog(requireActivity());
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The adapter is null when onCreateView skipped setAdapter for lack of a user name;
        // cleanup detaches the adapter's database listener so a destroyed view is not updated.
        if (adapter != null)
            adapter.cleanup();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with setupMediaPlayer in onCreate; the pool is not rebuilt when only the view is
        // recreated.
        soundPool.release();
        super.onDestroy();
    }
}
