/*
 * Counts launches in the private "apprater" preferences and shows a custom rate dialog whose main
 * button opens the app's store listing. doRate increments the stored count, checks it and the
 * stored first-launch time against the two thresholds, and then calls showRateDialog. The
 * "dontshowagain" flag, set by that button, stops every later call early, and so does the
 * in-memory showDialog flag.
 */
package hundred.five.easyspeakerbooster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 0;
    private static final int LAUNCHES_UNTIL_PROMPT = 0;

    private Context context;
    private SharedPreferences prefs;
    /**
     * Cleared once the dialog has been shown, so one instance prompts at most once; each new
     * AppRater starts again at true.
     */
    private Boolean showDialog = true;

    public AppRater(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the dialog was just shown, and true when it was skipped; MainActivity
     * shows its own content only on true.
     */
    public Boolean doRate() {
        if (!showDialog || prefs.getBoolean("dontshowagain", false)) {
            return true;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.commit();

        // With the limit at 0 and the count at least 1 after the increment, this return is not
        // reached.
        if (LAUNCHES_UNTIL_PROMPT > launch_count) {
            return false;
        }

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The first-launch time defaults to 0 and the day offset is 0, so the first call that
            // gets here passes; the time is then reset to now.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(editor);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
                showDialog = false;
                return false;
            }
        }
        return true;
    }

    public void showRateDialog(SharedPreferences.Editor editor) {


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button iLoveItBtn = dialog.findViewById(R.id.i_love_it);
        iLoveItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app store to open; the opt-out below is still saved.
                }
                // A fresh editor from prefs, separate from the method's parameter.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.dismiss();
            }
        });

        Button maybeBtn = dialog.findViewById(R.id.maybe_later);
        maybeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button anotherCoolAppBtn = dialog.findViewById(R.id.another_cool_app_btn);
        anotherCoolAppBtn.setVisibility(View.GONE);

        dialog.show();
    }

}
