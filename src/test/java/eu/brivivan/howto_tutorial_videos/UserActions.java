package eu.brivivan.howto_tutorial_videos;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import datastub.StubDataServer;

/** What the tests do as a user, and what they read off the screen and the data server. */
final class UserActions {
    private UserActions() {
    }

    static int currentDestination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Waits for the list to show the row, then taps it. */
    static void tapCard(MainActivity activity, int listId, int position) {
        AppHost.runUntil(() -> activity.findViewById(listId) != null
                && ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.runUntil(() -> true);
    }

    /** Waits for the list to hold the rows, then taps one. */
    static void tapRow(MainActivity activity, int listId, int position) {
        AppHost.runUntil(() -> activity.findViewById(listId) != null
                && ((ListView) activity.findViewById(listId)).getChildCount() > position);
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.runUntil(() -> true);
    }

    /** What a user's earlier choice in the language dialog leaves behind. */
    static void storeLanguage(String languageId) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.SETTINGS_KEY, Context.MODE_PRIVATE)
                .edit().putString("Syllabus.Language", languageId).commit();
    }

    /** The first view of the type in the tree under the view, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Launches the app and waits for the home list. */
    static MainActivity launchHome() {
        MainActivity activity = AppHost.launch().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        AppHost.runUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static List<String> serverRequests() {
        try {
            return StubDataServer.ensureStarted().requests();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The JSON body of the first POST sent after the given number of requests. */
    static JsonObject postAfter(int requestCount) {
        AppHost.runUntil(() -> serverRequests().stream().skip(requestCount).anyMatch(r -> r.startsWith("POST")));
        return JsonParser.parseString(serverRequests().stream().skip(requestCount).filter(r -> r.startsWith("POST"))
                .findFirst().get().substring("POST /data.php ".length())).getAsJsonObject();
    }
}
