/*
 * Holds string constants and mutable static state that the rest of the app reads directly. These
 * include category display names, store links, database node names, analytics event names, timing
 * values and ad unit identifiers. The EVENT_ strings are the names, keys and values
 * FirebaseEventsAnalytics passes to Firebase, so editing one renames the logged event. Apart from
 * the CATEGORY_ names, none of these fields are final, so any class can reassign them at runtime.
 * The session fields at the bottom start empty or null and stay that way until some caller sets
 * them.
 */
package com.lorrivio.onlinequiz.common;

import com.lorrivio.onlinequiz.model.Question;
import com.lorrivio.onlinequiz.model.User;

import java.util.ArrayList;
import java.util.List;

public class Common {

    /**
     * These are category display names. The last two, CATEGORY_TYPE_PREMIUM and
     * CATEGORY_TYPE_REGULAR, name category types rather than categories.
     */
    public static final String CATEGORY_OFFICE = "The Office";
    public static final String CATEGORY_HISTORY = "History";
    public static final String CATEGORY_GENERAL_KNOWLEDGE_2 = "General Knowledge 2";
    public static final String CATEGORY_MYTHOLOGY = "Mythology & Folklore";
    public static final String CATEGORY_ART_CULTURE = "Art & Culture";
    public static final String CATEGORY_LANGUAGE = "Guess the Language";
    public static final String CATEGORY_MARVEL = "Marvel";
    public static final String CATEGORY_WHO_SAID = "Who said it?";
    public static final String CATEGORY_CLOTHES = "Name that Clothes";
    public static final String CATEGORY_LOGOS = "Logos";
    public static final String CATEGORY_FOOD = "Name that Food";
    public static final String CATEGORY_DISNEY = "Disney";
    public static final String CATEGORY_HARRY_POTTER = "Harry Potter";
    public static final String CATEGORY_SCIENCE_NAME = "Name that Science thing";
    public static final String CATEGORY_GAMING = "Gaming";
    public static final String CATEGORY_SOPRANOS = "The Sopranos";
    public static final String CATEGORY_BREAKING_BAD = "Breaking Bad World";
    public static final String CATEGORY_PLANET_EARTH = "Planet Earth";
    public static final String CATEGORY_GENERAL_KNOWLEDGE = "General Knowledge";
    public static final String CATEGORY_SPORTS = "Sports";
    public static final String CATEGORY_TYPE_PREMIUM = "Premium";
    public static final String CATEGORY_TYPE_REGULAR = "Regular";

    /**
     * The market: scheme needs an app that handles it. Utils opens GOOGLE_STORE_URL from the rate
     * dialog and the premium URL from the premium dialog, and shows a toast when no activity
     * accepts the intent. The share URL is a plain https link.
     */
    public static String GOOGLE_STORE_URL = "market://details?id=com.lorrivio.onlinequiz";
    public static String GOOGLE_STORE_PREMIUM_URL =
            "market://details?id=com.lorrivio.onlinequizpremium";
    public static String GOOGLE_STORE_SHARE_URL =
            "https://play.google.com/store/apps/details?id=com.lorrivio.onlinequiz";

    /**
     * These are node names in the database, read by name. Renaming one changes which node the app
     * reads or writes.
     */
    public static String DATABASE_USERS_PATH = "Users";
    public static String DATABASE_CATEGORY_PATH = "Category";
    public static String DATABASE_CATEGORY_ID_PATH = "CategoryId";
    public static String DATABASE_RANKING_PATH = "Ranking";
    public static String DATABASE_SCORE_PATH = "score";
    public static String DATABASE_QUESTIONS_PATH = "Questions";
    public static String DATABASE_QUESTION_SCORE_PATH = "Question_Score";
    public static String DATABASE_USER_ID = "viewUser";
    public static String DATABASE_USER = "user";
    public static String DATABASE_MESSAGE = "message";

    /**
     * FirebaseEventsAnalytics uses these strings as event names, as bundle keys and as bundle
     * values.
     */
    public static String EVENT_CATEGORY_SCORE = "category_score";
    public static String EVENT_LEVEL_FINISHED = "level_finished";
    public static String EVENT_LEVEL_STARTED = "level_started";
    public static String EVENT_SIGN_IN_USERNAME = "sign_in_username";
    public static String EVENT_USERNAME = "username";
    public static String EVENT_SIGN_IN_GUEST = "sign_in_guest";
    public static String EVENT_SIGN_IN_PLAY_GAMES = "sign_in_play_games";
    public static String EVENT_GUEST = "guest";
    public static String EVENT_PREMIUM = "action_premium";
    public static String EVENT_LOGOUT = "action_logout";
    public static String EVENT_SHARE = "action_share";
    public static String EVENT_RATE = "action_rate";
    public static String EVENT_ACHIEVEMENT = "action_achievement";
    /**
     * This is a prefix, not a full name: FirebaseEventsAnalytics appends the lesson id to it to
     * form the event name.
     */
    public static String EVENT_LESSON = "action_lesson";
    public static String EVENT_LESSON_OPENED = "lesson_opened";

    public static String BUNDLE_CATEGORY_ID = "categoryID";
    /**
     * TIMEOUT_IMG is 9 times INTERVAL and TIMEOUT_QUESTION is 12 times INTERVAL.
     */
    public static long INTERVAL = 1000;
    public static long TIMEOUT_IMG = 9000;
    public static long TIMEOUT_QUESTION = 12000;

    /**
     * This is session state shared through statics. questionList is one list object that every
     * reader sees, and it starts empty. currentUser and the category fields stay null until
     * assigned.
     */
    public static List<Question> questionList = new ArrayList<>();
    public static User currentUser;
    public static String categoryId;
    public static String categoryName;
    public static String categoryUrl;

    public static String REWARD_AD_ID = "YOUR_REWARD_AD_UNIT_ID";
    public static String REWARD_AD_PLAYING_ID = "YOUR_REWARD_AD_PLAYING_UNIT_ID";
    public static String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}
