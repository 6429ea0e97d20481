package hundred.five.easyspeakerbooster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and what the boost notification opens: it opens MainActivity and finishes.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
