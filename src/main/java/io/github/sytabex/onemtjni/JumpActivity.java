/*
 * Short-lived activity that launches the Intent found in its OpValue extra for a result, using the
 * OpCode extra as request code, then passes the result to PhotoPicker and finishes. It gives
 * PhotoPicker, which is not an activity, a place to receive activity results.
 */
package io.github.sytabex.onemtjni;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class JumpActivity extends AppCompatActivity {
    public final static String OpKeyName ="OpCode";
    public final static String OpValueName ="OpValue";
    private final static String LOG_TAG = "Unity3d JniActivity";

    /**
     * Request codes; ALBUM and RESULT are the only ones routed to PhotoPicker, and NONE means
     * there is nothing to launch.
     */
    public final static int NONE = 0;
    public final static int ALBUM = 1;
    public final static int RESULT = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent != null) {

            // A missing OpCode defaults to 0 (NONE), which makes the activity finish straight
            // away.
            int opcode = intent.getIntExtra(OpKeyName, 0);
            Intent opValue = intent.getParcelableExtra(OpValueName);

            if (opValue != null && opcode != NONE) {
                Log.e(LOG_TAG, "onCreate op:" + opcode);

                boolean startSucess = true;

                // When the launch succeeds, the activity stays open until onActivityResult
                // finishes it.
                try {
                    startActivityForResult(opValue, opcode);
                }
                catch (ActivityNotFoundException e) {
                    startSucess = false;
                    // When no app handles the intent, the result handler is called directly with
                    // request code 0, which PhotoPicker ignores, and that call finishes the
                    // activity.
                    onActivityResult(0, 0, opValue);
                }

                if (startSucess){
                    return;
                }
            }
        }

        Log.e(LOG_TAG, "onCreate finish");
        finish();
    }

    /**
     * Forwards photo-related results, then always closes this activity so control returns to the
     * game.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(LOG_TAG, "onActivityResult:" + requestCode);

        if (requestCode == ALBUM || requestCode == RESULT) {
            PhotoPicker.getInstnace().onActivityResult(requestCode, resultCode, data);
        }

        Log.e(LOG_TAG, "onActivityResult finish");
        finish();
    }
}
