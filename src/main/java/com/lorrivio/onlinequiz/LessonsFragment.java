/*
 * Shows the lesson categories from Firebase as a list, each row locked, premium, open or replaced
 * by an ad. onCreate sets up preferences, the click sound and the database references.
 * onCreateView then reads the user's score once from the ranking node and passes it to
 * loadCategories. loadCategories builds a FirebaseRecyclerAdapter over the categories node.
 * Tapping an open row stores the chosen category in static fields of Common and starts
 * CategoryLesson with a shared-element transition. The adapter is cleaned up with the view, while
 * the banner ad and sound pool follow the fragment's own lifecycle.
 */
package com.lorrivio.onlinequiz;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import com.lorrivio.onlinequiz.model.Category;
import com.lorrivio.onlinequiz.viewholder.LessonsViewHolder;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class LessonsFragment extends Fragment {

    RecyclerView listCategory;
    /**
     * Bound to the categories reference and cleaned up in onDestroyView so its database listener
     * stops with the view.
     */
    FirebaseRecyclerAdapter<Category, LessonsViewHolder> adapter;

    FirebaseDatabase database;
    DatabaseReference categories;
    /**
     * Ranking node; its child keyed by the stored username holds the score that decides which
     * regular categories are locked.
     */
    DatabaseReference rankingTbl;

    String username;
    SoundPool soundPool;
    int clickSound;

    View myFragment;

    ProgressBar progressBar;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Holds only the ad view most recently loaded by an ad row, and the lifecycle methods forward
     * to that one.
     */
    private AdView mAdView;
    private FirebaseEventsAnalytics firebaseEventsAnalytics;

    public static LessonsFragment newInstance() {
        return new LessonsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The username must be set and the database references created here, before onCreateView
        // reads the score.
        getSharedPreferences();
        setupMediaPlayer();
        setupDatabase();

        //Begin Firebase Analytics Initialization
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(requireContext());
        firebaseEventsAnalytics = new FirebaseEventsAnalytics(analytics);
    }

    private void getSharedPreferences() {
        SharedPrefUtils.init(getContext());
        username = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_USERNAME, "");
    }

    private void setupDatabase() {
        database = FirebaseDatabase.getInstance();
        categories = database.getReference(Common.DATABASE_CATEGORY_PATH);
        rankingTbl = database.getReference(Common.DATABASE_RANKING_PATH);
    }

    private void setupMediaPlayer() {
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSound = soundPool.load(getContext(), R.raw.click_sound, 1);
    }

    private void loadAds(AdView view) {
        mAdView = view;
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragment = inflater.inflate(R.layout.fragment_lessons, container, false);
        progressBar = myFragment.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);

        //Init RecyclerView
        listCategory = myFragment.findViewById(R.id.listCategory);
        listCategory.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(container.getContext());
        listCategory.setLayoutManager(layoutManager);

        // Loading starts only once onCreate has set the references. The list fills after the score
        // read returns.
        if (database != null && categories != null) {
            getCurrentUserScore();
        }

        return myFragment;
    }

    private void getCurrentUserScore() {
        rankingTbl.child(username).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The score is read once and converted through toString, so a stored number or a
                // numeric string both work. A missing score counts as 0. If the read is cancelled,
                // nothing loads, the progress bar is hidden and a message is shown.
                if (snapshot.child(Common.DATABASE_SCORE_PATH).getValue() != null)
                    loadCategories(Integer.parseInt(Objects.requireNonNull(snapshot.child(Common.DATABASE_SCORE_PATH).getValue()).toString()));
                else
                    loadCategories(0);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * userScore is captured by the adapter and used for every row it binds, so a different score
     * needs a new adapter.
     */
    private void loadCategories(int userScore) {
        //Show progressBar
        progressBar.setVisibility(View.VISIBLE);

        // The adapter listens to the categories reference and binds each child as a Category into
        // lesson_layout.
        adapter = new FirebaseRecyclerAdapter<Category, LessonsViewHolder>(
                Category.class,
                R.layout.lesson_layout,
                LessonsViewHolder.class,
                categories) {
            @Override
            protected void populateViewHolder(LessonsViewHolder viewHolder, Category model, int position) {
                //Load image
                Picasso.get()
                        .load(model.getImage())
                        .noFade()
                        .into(viewHolder.categoryImage);
                viewHolder.categoryName.setText(model.getName());

                Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_animation);

                // Example: a regular category needing 500 points with a score of 320 shows locked
                // with 180 remaining, and a tap only shakes the text.
                if (model.getType().equals(Common.CATEGORY_TYPE_REGULAR) && userScore < model.getPoints()) {
                    int remainingPoints = model.getPoints() - userScore;
                    // Every branch sets all three layouts because view holders are reused, so a
                    // row must not keep a previous row's state.
                    viewHolder.cardLayout.setVisibility(View.VISIBLE);
                    viewHolder.adLayout.setVisibility(View.GONE);
                    viewHolder.lockedLayout.setVisibility(View.VISIBLE);
                    viewHolder.lockedText.setTextColor(getResources().getColor(R.color.backgroundColor));
                    viewHolder.lockedText.setText(String.format(getString(R.string.remaining_points), remainingPoints));
                    viewHolder.setItemClickListener((view, position1, isLongClick) ->
                            viewHolder.lockedText.startAnimation(shakeAnimation));
                }
                //Premium category
                else if (model.getType().equals(Common.CATEGORY_TYPE_PREMIUM)) {
                    // Premium rows stay locked whatever the score, and a tap opens the premium
                    // dialog.
                    viewHolder.cardLayout.setVisibility(View.VISIBLE);
                    viewHolder.adLayout.setVisibility(View.GONE);
                    viewHolder.lockedLayout.setVisibility(View.VISIBLE);
                    viewHolder.lockedText.setText(R.string.unlock_premium);
                    viewHolder.lockedText.setTextColor(getResources().getColor(R.color.lockedTextColor));
                    viewHolder.setItemClickListener((view, position1, isLongClick) ->
                            Utils.showPremiumDialog(requireActivity()));
                } else {
                    // Reached by regular categories the user has enough points for, and by any
                    // other type.
                    viewHolder.cardLayout.setVisibility(View.VISIBLE);
                    viewHolder.adLayout.setVisibility(View.GONE);
                    viewHolder.lockedLayout.setVisibility(View.GONE);

                    final Category category = model;
                    viewHolder.setItemClickListener((view, position1, isLongClick) -> {
                        //Get CategoryId and send to new activity
                        Common.categoryId = adapter.getRef(position1).getKey();
                        Common.categoryName = category.getName();
                        Common.categoryUrl = category.getImage();

                        soundPool.play(clickSound, 1.0F, 1.0F, 1, 0, 1.0F);
                        openCategoryLessonActivity(viewHolder.categoryImage, viewHolder.categoryName);
                    });
                }

                //This item shows an ad instead of a category
                if (model.getName().equals(Common.CATEGORY_GENERAL_KNOWLEDGE_2)) {
                    viewHolder.setItemClickListener(((view, position1, isLongClick) -> {
                        ; // Do nothing
                    }));
                    viewHolder.lockedLayout.setVisibility(View.GONE);
                    viewHolder.cardLayout.setVisibility(View.GONE);
                    viewHolder.adLayout.setVisibility(View.VISIBLE);
                    loadAds(viewHolder.adLayout.findViewById(R.id.adView));
                }

            }
        };
        adapter.notifyDataSetChanged(); //Refresh data if have data changed
        // The progress bar is hidden right after the adapter is attached. Rows appear as the
        // adapter's listener delivers them.
        listCategory.setAdapter(adapter);

        //Dismiss progressBar
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Removes the adapter's database listener along with the view.
        if (adapter != null)
            adapter.cleanup();
        super.onDestroyView();
    }

    private void openCategoryLessonActivity(ImageView imageView, TextView textView) {
        String transitionImage = getString(R.string.transition_image);
        String transitionName = getString(R.string.transition_name);

        Intent intent = new Intent(getActivity(), CategoryLesson.class);
        Pair<View, String> p1 = Pair.create(imageView, transitionImage);
        Pair<View, String> p2 = Pair.create(textView, transitionName);
        //Save category id to firebase analytics
        firebaseEventsAnalytics.sendLessonOpenedEventData(Common.categoryId);
        // The image and name views are paired with the transition name strings so they animate
        // into CategoryLesson.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(requireActivity(), p1, p2);
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onResume() {
        // Connectivity is checked on every resume, and the dialog is shown before super.onResume.
        if (Utils.isNotConnected(requireContext()))
            Utils.showInternetDialog(requireActivity());

        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed and the sound pool released with the fragment, not with its
        // view.
        if (mAdView != null)
            mAdView.destroy();
        soundPool.release();
        super.onDestroy();
    }
}
