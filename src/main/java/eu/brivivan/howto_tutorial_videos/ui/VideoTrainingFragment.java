/*
 * Shows a list of how-to videos in an embedded YouTube player, with the current question text and
 * Next/Previous buttons. The list comes either from JSON passed in the arguments or from a server
 * request whose reply arrives in onTaskCompleted. When the player is ready it wires the buttons
 * and clicks Next to cue the first entry, and a finished video clicks Next again. The static
 * index, position and resume flag are reset or restored in onActivityCreated, and each navigation
 * counts toward an interstitial ad.
 */
package eu.brivivan.howto_tutorial_videos.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import eu.brivivan.howto_tutorial_videos.AppConstants;
import eu.brivivan.howto_tutorial_videos.Helper;
import eu.brivivan.howto_tutorial_videos.Interfaces.OnTaskCompleted;
import eu.brivivan.howto_tutorial_videos.Interfaces.ToolbarInterface;
import eu.brivivan.howto_tutorial_videos.R;
import eu.brivivan.howto_tutorial_videos.SearchItemDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTaskCompleted so Helper.getData can hand back the server reply to onTaskCompleted.
 */
public class VideoTrainingFragment extends Fragment implements OnTaskCompleted {
    private YouTubePlayer mYouTubePlayer;
    /**
     * Index into tutorialVideos of the cued entry, where -1 means none is cued yet. It is static,
     * so it outlives the instance; onActivityCreated and onDestroy reset it.
     */
    private static int idxTutorial = -1;
    /**
     * Last second reported by the player; it is saved with the state and used as the start offset
     * when a saved video is resumed.
     */
    private static float currentVideoPos = 0;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences mPreferences = null;
    private YouTubePlayerView youTubePlayerView = null;
    /**
     * When true, the next Next click cues the saved entry at the saved second instead of
     * advancing; that click clears it.
     */
    private static boolean fromSavedInstance = false;
    /**
     * A non-empty value from the arguments takes priority over the stored language preference in
     * DownloadQuestionData.
     */
    private String LanguageOverride = "";
    /**
     * Stays null until filled from the arguments or the reply; both button handlers return early
     * while it is null or empty.
     */
    private List<TUTORIAL_ITEM> tutorialVideos;
    private ToolbarInterface toolbarCallback;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A kept fragment gets no new onCreate after a rotation, so the current activity is taken here.
        toolbarCallback = (ToolbarInterface)getActivity();
        toolbarCallback.ModifyToolbar(requireActivity().getString(R.string.TRAINING));
        toolbarCallback.HideSearchButton();
        View rootView = inflater.inflate(R.layout.fragment_video_tutorial, container, false);
        // Retrieve the shared-preferences
        mPreferences = requireActivity().getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE);
        // If reading the subcategory list throws, it falls back to empty, which joins to an empty
        // syllabus string in the request.
        Bundle mBundle = this.getArguments();
        ArrayList<Integer> SelectedSubcategories;
        try{
            SelectedSubcategories = mBundle.getIntegerArrayList("SelectedSubcategories");
        }catch (Exception ex){
            SelectedSubcategories = new ArrayList<>();
        }
        String SoftwareVersions = mBundle.getString("SoftwareVersions");
        String SingleQuestions = mBundle.getString("SingleQuestions");
        LanguageOverride = mBundle.getString("LanguageOverride");
        //region Get Questions
        if(SingleQuestions != null && SingleQuestions.length()>0){
            try{
                Gson mGson = new Gson();
                List<SearchItemDTO> SingleQuestionsList = mGson.fromJson(SingleQuestions, new TypeToken<ArrayList<SearchItemDTO>>(){}.getType());
                tutorialVideos = new ArrayList<>();
                for (int i=0;i<SingleQuestionsList.size();i++){
                    TUTORIAL_ITEM mItem = new TUTORIAL_ITEM();
                    mItem.setQID(SingleQuestionsList.get(i).getItemID());
                    mItem.setQuestion(SingleQuestionsList.get(i).getItemText());
                    mItem.setVideoID(SingleQuestionsList.get(i).getItemVideo());
                    tutorialVideos.add(mItem);
                }
            }catch (Exception ex){}
        }else{
            DownloadQuestionData(SelectedSubcategories,SoftwareVersions);
        }
        //endregion
        //region YouTubePlayer
        youTubePlayerView = rootView.findViewById(R.id.youtube_player_view);
        // The player view observes this view's lifecycle, so a kept fragment lets go of it with the view.
        getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                mYouTubePlayer = youTubePlayer;

                // Looked up through the activity, which searches the whole window hierarchy
                // including this fragment's view.
                Button btnNextQ = requireActivity().findViewById(R.id.btnNextQ);
                Button btnPrevQ = requireActivity().findViewById(R.id.btnPrevQ);
                try{
                    // In landscape the player fills the screen and the buttons go INVISIBLE, which
                    // keeps their layout space, unlike GONE.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        youTubePlayerView.enterFullScreen();
                        btnNextQ.setVisibility(View.INVISIBLE);
                        btnPrevQ.setVisibility(View.INVISIBLE);
                    }
                    else {
                        youTubePlayerView.exitFullScreen();
                        btnNextQ.setVisibility(View.VISIBLE);
                        btnPrevQ.setVisibility(View.VISIBLE);
                    }
                }catch (Exception ex){}

                // The click cues the first entry (-1 becomes 0) or resumes a restored one; if the
                // list has not arrived yet it returns, and onTaskCompleted clicks again later.
                setPlayNextVideoButtonClickListener(youTubePlayer);
                btnNextQ.callOnClick();
            }

            @Override
            public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                currentVideoPos = second;
            }
            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                // Advances only if the finished video is not the last one, so playback stops after
                // the final entry.
                if(state == PlayerConstants.PlayerState.ENDED){
                    if(idxTutorial < tutorialVideos.size()-1){
                        Button btnNextQ = requireActivity().findViewById(R.id.btnNextQ);
                        btnNextQ.callOnClick();
                    }
                }
            }
        });
        //endregion

        MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        //--interstitial--
        mInterstitialAd = new InterstitialAd(requireContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(interstitialRequest);

        // Listen for dismissal of interstitial ads and request a new one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
        //--end interstitial--
        return rootView;
    }
    /**
     * Builds the request body as JSON. Subcategories [3,7] become the syllabus "3,7", and a null
     * software value is sent as "0". The URL and body go to Helper.getData with this fragment as
     * the callback.
     */
    private void DownloadQuestionData(List<Integer> SelectedSubcategories,String SoftwareVersions){
        Map<String, String> data = new HashMap<>();
        data.put("action","getVideosAndQuestions");
        data.put("syllabus",TextUtils.join(",", SelectedSubcategories));
        data.put("software",SoftwareVersions == null ? "0" : SoftwareVersions);
        // The language starts as "en", is replaced by the stored preference, then by a non-empty
        // override. For example, preference "de" with override "fr" gives "fr", and with an empty
        // override gives "de".
        String OverrideLanguage = "en";
        if(mPreferences != null){
            OverrideLanguage = mPreferences.getString("Syllabus.Language","en");
        }
        if(LanguageOverride != null && !LanguageOverride.equals("")){
            OverrideLanguage = LanguageOverride;
        }
        data.put("language",OverrideLanguage == null ? "en" : OverrideLanguage);
        Gson gson = new Gson();
        String jsonData = gson.toJson(data);

        String[] requestInfo = {AppConstants.DATA_URL + "data.php", jsonData};
        Helper.getData mTask = new Helper.getData(this);
        mTask.execute(requestInfo);
    }
    /**
     * One entry: an id, the text shown in txtQ, and the YouTube id passed to cueVideo.
     */
    private class TUTORIAL_ITEM {
        private int qID;
        private String question;
        private String videoID;

        public int getQID() {
            return qID;
        }

        private void setQID(int qID) {
            this.qID = qID;
        }

        private void setQuestion(String question) {
            this.question = question;
        }

        private String getQuestion() {
            return this.question;
        }

        private void setVideoID(String videoID) {
            this.videoID = videoID;
        }

        private String getVideoID() {
            return this.videoID;
        }
    }
    /**
     * Both handlers follow the same steps: move the index, cue that video, show the one-based
     * position and the total, show the question text, enable the buttons by bounds, then count
     * toward ads.
     */
    private void setPlayNextVideoButtonClickListener(YouTubePlayer youTubePlayer) {
        Button btnNextQ = requireActivity().findViewById(R.id.btnNextQ);
        Button btnPrevQ = requireActivity().findViewById(R.id.btnPrevQ);
        btnNextQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tutorialVideos == null || tutorialVideos.size() == 0) return;

                // At the last entry the index stays, so with 3 entries and index 2 the same video
                // is cued again from 0. After a restore with index 1 at 42.5 s, entry 1 is cued at
                // 42.5 without advancing.
                if (!fromSavedInstance) {
                    if (idxTutorial < tutorialVideos.size()-1) {
                        idxTutorial++;
                    }
                    currentVideoPos = 0;
                }
                // Cleared on every click, so only the first click after a restore resumes.
                fromSavedInstance = false;
                String QuestionVideoID = tutorialVideos.get(idxTutorial).getVideoID();
                youTubePlayer.cueVideo(QuestionVideoID, currentVideoPos);

                TextView txtQ = requireActivity().findViewById(R.id.lblQ);
                // For index 0 of 5 entries, the label receives 1 and 5.
                txtQ.setText(getString(R.string.HOW_TO,idxTutorial+1, tutorialVideos.size()));
                TextView txtQuestion = requireActivity().findViewById(R.id.txtQ);
                txtQuestion.setText(tutorialVideos.get(idxTutorial).getQuestion());

                // With 3 entries at index 2, Next is disabled and Previous is enabled.
                btnNextQ.setEnabled(idxTutorial < tutorialVideos.size()-1);
                btnPrevQ.setEnabled(idxTutorial > 0);
                showAds();
            }
        });
        btnPrevQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tutorialVideos == null || tutorialVideos.size() == 0) return;

                // Previous stops at index 0 and always restarts the video from its beginning; it
                // ignores the resume flag.
                if (idxTutorial > 0) {
                    idxTutorial--;
                }
                currentVideoPos = 0;
                String QuestionVideoID = tutorialVideos.get(idxTutorial).getVideoID();
                youTubePlayer.cueVideo(QuestionVideoID, currentVideoPos);

                TextView txtQ = requireActivity().findViewById(R.id.lblQ);
                txtQ.setText(getString(R.string.HOW_TO,idxTutorial+1, tutorialVideos.size()));
                TextView txtQuestion = requireActivity().findViewById(R.id.txtQ);
                txtQuestion.setText(tutorialVideos.get(idxTutorial).getQuestion());

                btnNextQ.setEnabled(idxTutorial < tutorialVideos.size()-1);
                btnPrevQ.setEnabled(idxTutorial > 0);
                showAds();
            }
        });
    }
    /**
     * The counter lives in preferences, so it persists across sessions. Starting from 0, clicks 1
     * to 10 raise it to 10, and click 11 shows the ad if one is loaded and stores 0. If no ad is
     * loaded, the counter keeps rising and each later click tries again.
     */
    private void showAds() {
        int videoCounterForAds = mPreferences.getInt("VideoCounterForAds", 0);
        if (videoCounterForAds >= 10 && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // Restart counting after an ad was shown
            videoCounterForAds = 0;
        } else {
            videoCounterForAds++;
        }
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putInt("VideoCounterForAds", videoCounterForAds);
        preferencesEditor.apply();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same keys in onActivityCreated.
        outState.putFloat("VIDEO_POSITION", currentVideoPos);
        outState.putInt("TUTORIAL_INDEX", idxTutorial);
    }
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The statics are reset first, so values left by an earlier instance are not reused when
        // there is no saved state.
        idxTutorial = -1;
        currentVideoPos = 0;
        fromSavedInstance = false;

        if(savedState != null) {
            idxTutorial = savedState.getInt("TUTORIAL_INDEX");
            currentVideoPos = savedState.getFloat("VIDEO_POSITION");
            // A saved index of -1 means no video was cued yet, so there is nothing to resume.
            fromSavedInstance = idxTutorial >= 0;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so tutorialVideos and the ad survive
        // while the view is rebuilt.
        setRetainInstance(true);
        // The host activity must implement ToolbarInterface, otherwise this cast throws.
        // onCreateView takes it again for each new activity.
        toolbarCallback = (ToolbarInterface)getActivity();
    }
    //region AsyncTask
    @Override
    public void onTaskCompleted(String response) {
        // A null reply leaves the current list untouched.
        if (response == null) return;
        try {
            JSONObject responseJSON = new JSONObject(response);

            // If parsing fails partway, the entries added so far are kept.
            JSONArray jsonArray = responseJSON.getJSONArray("questions");
            tutorialVideos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                TUTORIAL_ITEM mItem = new TUTORIAL_ITEM();
                mItem.setQID(jsonobject.getInt("qid"));
                mItem.setQuestion(jsonobject.getString("text"));
                // Entries whose "video" reads "false" in any letter case are skipped, so indices
                // count only playable entries; 4 questions with one false give a size of 3.
                if(!jsonobject.get("video").toString().toLowerCase().equals("false")){
                    mItem.setVideoID(jsonobject.getJSONObject("video").getString("youtubeid"));
                    tutorialVideos.add(mItem);
                }
            }
        }catch(Exception ex){}
        // A player that got ready before the list arrived had nothing to cue, so the first entry is cued now.
        if (mYouTubePlayer != null && idxTutorial < 0 && getView() != null) {
            getView().findViewById(R.id.btnNextQ).callOnClick();
        }
    }
    //endregion
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the static index lets a later instance start from the first entry.
        idxTutorial = -1;
        try{
            youTubePlayerView.release();
        }catch (Exception ex){}
    }
    @Override
    public void onDestroyView() {
        // Releases the player together with the view, which a kept instance loses on rotation.
        super.onDestroyView();
        try{
            youTubePlayerView.release();
        }catch (Exception ex){}
    }
    @Override
    public void onPause() {
        super.onPause();
        try{
            // Before onReady the player field is null, and the catch absorbs the resulting
            // exception.
            mYouTubePlayer.pause();
        }catch (Exception ex){}
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
