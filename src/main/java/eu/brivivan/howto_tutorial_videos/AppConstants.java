package eu.brivivan.howto_tutorial_videos;

/**
 * Settings shared by the whole app.
 */
public class AppConstants {
    /**
     * Name of the shared preferences file that holds the language, the cached syllabus and the ad
     * counter.
     */
    public static final String SETTINGS_KEY = "eu.brivivan.howto_tutorial_videos.SETTINGS";
    /**
     * Base URL of the data server, ending in '/'. It points at the data server on this machine.
     */
    public static final String DATA_URL = "http://localhost:8089/";
    /**
     * Whether HomeFragment may reuse the syllabus JSON kept in the preferences.
     */
    public static final boolean USE_CACHE = true;
}
