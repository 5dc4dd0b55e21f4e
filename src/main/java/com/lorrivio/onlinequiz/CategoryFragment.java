/*
 * Lists quiz categories from the realtime database in a RecyclerView, locking regular categories
 * until the user's ranking score reaches each category's point threshold. onCreate prepares the
 * click sound, the database references and the username. onCreateView then reads the user's score
 * once, and only after that read builds the adapter, so every row's lock state comes from that
 * single value. Tapping an open category stores its key, name and image URL in static fields of
 * Common and opens Start. Each onResume also reloads the user record and sets Common.currentUser
 * when the stored password hash matches.
 */
package com.lorrivio.onlinequiz;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.lorrivio.onlinequiz.model.Category;
import com.lorrivio.onlinequiz.model.User;
import com.lorrivio.onlinequiz.viewholder.CategoryViewHolder;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class CategoryFragment extends Fragment {

    View myFragment;

    /**
     * Read from preferences in onCreate and used as the child key under the ranking table, so it
     * must be set before onCreateView runs getCurrentUserScore.
     */
    String username;
    SoundPool soundPool;
    /**
     * Sound ID returned by SoundPool.load, passed to play on each tap of an open category.
     */
    int clickSound;
    FirebaseDatabase database;
    DatabaseReference categories;
    DatabaseReference rankingTbl;
    DatabaseReference users;

    RecyclerView listCategory;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Kept as a field so click lambdas can resolve a row's database key with getRef and
     * onDestroyView can call cleanup.
     */
    FirebaseRecyclerAdapter<Category, CategoryViewHolder> adapter;

    ProgressBar progressBar;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three must finish before onCreateView: the score query and the adapter use the
        // references, the username and the loaded sound.
        setupMediaPlayer();
        setupDatabase();
        getSharedPreferences();
    }

    private void getSharedPreferences() {
        SharedPrefUtils.init(getContext());
        username = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_USERNAME, "");
        Home home = (Home) getActivity();
        if (home != null)
            home.setActionBarTitle(getString(R.string.hi) + username);
    }

    private void setupDatabase() {
        database = FirebaseDatabase.getInstance();
        categories = database.getReference(Common.DATABASE_CATEGORY_PATH);
        rankingTbl = database.getReference(Common.DATABASE_RANKING_PATH);
        users = database.getReference(Common.DATABASE_USERS_PATH);
    }

    private void setupMediaPlayer() {
        // A single stream means at most one click sound plays at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSound = soundPool.load(getContext(), R.raw.click_sound, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragment = inflater.inflate(R.layout.fragment_category, container, false);
        progressBar = myFragment.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        listCategory = myFragment.findViewById(R.id.listCategory);
        listCategory.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(container.getContext());
        listCategory.setLayoutManager(layoutManager);
        // Both are assigned in onCreate, so this normally passes; when it does not, the progress
        // bar stays visible and no adapter is attached.
        if (database != null && categories != null)
            getCurrentUserScore();
        return myFragment;
    }

    private void getCurrentUserScore() {
        // This is a single-value read, so a later score change does not rebuild the list; the lock
        // state stays fixed until the view is created again.
        rankingTbl.child(username).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The score goes through toString before parsing, so both a numeric and a
                // digit-string value work. A missing score counts as 0, which leaves every regular
                // category with a positive threshold locked. A non-numeric value makes parseInt
                // throw NumberFormatException.
                if (snapshot.child(Common.DATABASE_SCORE_PATH).getValue() != null) {
                    loadCategories(Integer.parseInt(Objects.requireNonNull(snapshot.child(Common.DATABASE_SCORE_PATH).getValue()).toString()));
                } else {
                    loadCategories(0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a failed read no adapter is built, so the list stays empty and only the toast
                // reports it.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadCategories(int userScore) {
        progressBar.setVisibility(View.VISIBLE);
        // The adapter binds directly to the categories reference and captures userScore, so every
        // row is judged against the score read once in getCurrentUserScore.
        adapter = new FirebaseRecyclerAdapter<Category, CategoryViewHolder>(Category.class,
                R.layout.category_layout, CategoryViewHolder.class, categories) {
            // The row's type selects one of three paths. A regular row stays locked while
            // userScore is below its points: with points 500 and score 320 the text shows 180
            // remaining and a tap only shakes it, while a score of exactly 500 unlocks it. A
            // premium row shows the unlock-premium text and a tap opens the premium dialog. Any
            // other type opens whatever the score. Each path sets both lockedLayout's visibility
            // and the click listener, because recycled holders would otherwise keep a previous
            // row's state.
            @Override
            protected void populateViewHolder(CategoryViewHolder viewHolder, final Category model, int position) {

                //Using Picasso to load image
                Picasso.get().load(model.getImage()).noFade().into(viewHolder.categoryImage);

                //Set name of category
                viewHolder.categoryName.setText(model.getName());

                //Load shake animation
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_animation);

                //If it's a Regular category
                if (model.getType().equals(Common.CATEGORY_TYPE_REGULAR)) {

                    //If locked category
                    if (userScore < model.getPoints()) {

                        //Find how many more points needed to unlock the category
                        int lockedPoints = model.getPoints() - userScore;

                        //Set the visibility of locked layout to visible
                        viewHolder.lockedLayout.setVisibility(View.VISIBLE);
                        //Set locked text color
                        viewHolder.lockedText.setTextColor(getResources().getColor(R.color.backgroundColor));
                        //Setting text
                        viewHolder.lockedText.setText(String.format(getString(R.string.remaining_points), lockedPoints));

                        //Set an OnItemClickListener
                        viewHolder.setItemClickListener((view, position1, isLongClick) -> viewHolder.lockedText.startAnimation(shake));
                    } else {
                        //if unlocked category

                        //Set the visibility of locked layout to gone
                        viewHolder.lockedLayout.setVisibility(View.GONE);

                        //Set an OnItemClickListener
                        viewHolder.setItemClickListener((view, position1, isLongClick) -> {

                            //Play sound
                            soundPool.play(clickSound, 1, 1, 1, 0, 1);

                            //Dispatch to StartActivity
                            Common.categoryId = adapter.getRef(position1).getKey();
                            // These are set before openStartActivity, so they already hold this
                            // category when Start is launched; the key comes from the adapter's
                            // reference at the tapped position, not from the model.
                            Common.categoryName = model.getName();
                            Common.categoryUrl = model.getImage();


                            openStartActivity();
                        });
                    }
                } else if (model.getType().equals(Common.CATEGORY_TYPE_PREMIUM)) {

                    //Set the visibility of locked layout to visible
                    viewHolder.lockedLayout.setVisibility(View.VISIBLE);
                    // Premium rows use lockedTextColor rather than the backgroundColor used for
                    // score-locked rows.
                    viewHolder.lockedText.setText(R.string.unlock_premium);
                    viewHolder.lockedText.setTextColor(getResources().getColor(R.color.lockedTextColor));

                    // requireActivity throws if the fragment is no longer attached when the row is
                    // tapped.
                    viewHolder.setItemClickListener((view, position1, isLongClick) -> Utils.showPremiumDialog(requireActivity()));

                } else {
                    //if normal category

                    //Set the visibility of locked layout to gone
                    viewHolder.lockedLayout.setVisibility(View.GONE);

                    //Set an OnItemClickListener
                    viewHolder.setItemClickListener((view, position1, isLongClick) -> {

                        //Play sound
                        soundPool.play(clickSound, 1, 1, 1, 0, 1);

                        //Dispatch to StartActivity
                        Common.categoryId = adapter.getRef(position1).getKey();
                        // This does the same hand-off to Common as the unlocked regular branch.
                        Common.categoryName = model.getName();
                        Common.categoryUrl = model.getImage();

                        openStartActivity();
                    });
                }
            }
        };
        // The progress bar is hidden as soon as the adapter is attached.
        adapter.notifyDataSetChanged();
        listCategory.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The adapter is null when the score read failed or has not returned yet; cleanup detaches
        // its database listener.
        if (adapter != null)
            adapter.cleanup();
        super.onDestroyView();
    }

    //Method to start StartActivity
    private void openStartActivity() {
        // The fade pair replaces the default transition for this launch.
        startActivity(new Intent(getActivity(), Start.class));
        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        // The connectivity dialog is only shown; the user-record read below still runs.
        if (Utils.isNotConnected(requireContext()))
            Utils.showInternetDialog(requireActivity());

        SharedPrefUtils.init(getContext());
        // passWord holds the preference value that is compared below against the hash of the
        // database password.
        final String userName = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_USERNAME, "");
        final String passWord = SharedPrefUtils.getString(SharedPrefUtils.PREFERENCES_PASSWORD, "");

        // Reads the whole users node once per resume to find this user's record.
        users.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The record is used only when the node has a value, a child exists for the
                // username and the username is non-empty; otherwise Common.currentUser keeps its
                // previous value.
                if (snapshot.getValue() != null && snapshot.child(userName).exists() && !userName.isEmpty()) {
                    User user = snapshot.child(userName).getValue(User.class);
                    // Common.currentUser is replaced only when hashPassword of the database
                    // password equals the stored preference value; a mismatch leaves it unchanged.
                    if (Utils.hashPassword(user.getPassword()).equals(passWord))
                        Common.currentUser = user;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // If you ever need to handle an error, logic can be added here
            }
        });
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The pool is released in onDestroy rather than onDestroyView because it is created in
        // onCreate and outlives recreated views.
        soundPool.release();
        super.onDestroy();
    }
}
