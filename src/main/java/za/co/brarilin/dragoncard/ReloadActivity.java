/*
 * Downloads a fresh copy of the card page and saves it as card.html for CardActivity to show.
 * onCreate reads the stored card value from the database and starts a worker thread that fetches
 * the page and records its progress in the shared status string. That string moves from "" to
 * "Save", then to "SaveDone" or "SaveError", and last to "Close". The runnable reads it on the
 * main thread, updates the message, writes the file and finishes the activity.
 */
package za.co.brarilin.dragoncard;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ReloadActivity extends AppCompatActivity {

    private ImageView image_setup_loading;
    private String rawhtml;
    /**
     * Written by the worker thread and read by the runnable; it is compared with equals, so it
     * must never be null.
     */
    public String status;
    public String cardname;
    public TextView text_setup_loading_error;
    /**
     * Created on the main thread, so everything it runs, runnable included, touches views on the
     * UI thread.
     */
    private Handler handler = new Handler();
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload);
        status = "";

        text_setup_loading_error = findViewById(R.id.text_setup_loading_error);
        image_setup_loading = findViewById(R.id.image_setup_loading);

        // Spins the loading image endlessly around its own centre, one full turn every 3 seconds.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        image_setup_loading.startAnimation(anim);

        DatabaseOperations DB = new DatabaseOperations(ctx);
        Cursor CR = DB.getInformation(DB, DatabaseTableData.TableInfo.TABLE_CARD, "DISTINCT " + DatabaseTableData.TableInfo.CARD_HTML, "");
        CR.moveToFirst();

        if (CR.getCount()< 1) {
            text_setup_loading_error.setTextColor(Color.RED);
            text_setup_loading_error.setText("User Not Found.\n Please Try Again.");
        } else {
            cardname = "";
            // Loops to the last row, so when there are several distinct values, the last one
            // returned is used.
            do {
                cardname = CR.getString(0);
            } while (CR.moveToNext());
        }
        CR.close();
        DB.close();

            // With no rows, cardname keeps its null default, so the activity finishes at once
            // instead of fetching.
            if(cardname != null && cardname.length() > 0) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    status = "Save";
                    HttpURLConnection urlConnection = null;
                    rawhtml = "";
                    try {
                        // The value from the card_html column is URL-encoded as UTF-8 and sent as
                        // the card query parameter.
                        URL url = new URL("http://www.card-service.example/mobileapp.php?card=" + URLEncoder.encode(cardname, "UTF-8"));
                        urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = urlConnection.getInputStream();
                        InputStreamReader reader = new InputStreamReader(in);
                        // Reads one character at a time and appends it to rawhtml until read
                        // returns -1 at the end of the stream.
                        int data = reader.read();
                        while (data != -1) {
                            char current = (char) data;
                            data = reader.read();
                            rawhtml = rawhtml.concat(String.valueOf(current));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = "SaveError";
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                            // A "SaveError" set in catch is kept; otherwise the download counts as
                            // done, and the runnable is posted again to act on it.
                            if (!status.equals("SaveError")) status = "SaveDone";
                            handler.postDelayed(runnable, 1000);
                        }
                    }
                }
            };

            thread.start();
            // Also posted from the main thread, so the runnable first runs about a second after
            // start even before the worker posts it.
            handler.postDelayed(runnable, 1000);
        } else {
            ReloadActivity.this.finish();
                ReloadActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
     }
    // Polls the download state set by the worker thread and updates the UI accordingly
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // While downloading, only the text changes and nothing is reposted here; the worker's
            // finally block posts the next check.
            if (status.equals("Save")) {
                text_setup_loading_error.setTextColor(Color.rgb(1, 109, 31));
                text_setup_loading_error.setText("Updating Card");
            } else {
                if (status.equals("SaveError")) {
                    // Both the main thread and the worker may have queued runnable, so pending
                    // copies are removed before the single 5-second repost that closes the screen.
                    handler.removeCallbacks(runnable);
                    text_setup_loading_error.setTextColor(Color.RED);
                    text_setup_loading_error.setText("Error Connecting To Server.\n\n Please Try Again Later");
                    status = "Close";
                    handler.postDelayed(this, 5000);
                } else {
                    if (status.equals("Close")) {
                        handler.removeCallbacks(runnable);
                        ReloadActivity.this.finish();
                        ReloadActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        if(status.equals("SaveDone")) {
                            handler.removeCallbacks(runnable);
                            String filename = "card.html";
                            FileOutputStream outputStream;
                            try {
                                // Fewer than 20 characters counts as a failed download and, like
                                // an exception while writing, shows an error and closes after 5
                                // seconds.
                                if (rawhtml.length() < 20) {
                                    text_setup_loading_error.setTextColor(Color.RED);
                                    text_setup_loading_error.setText("Unable To Save Card - Please Try Again Later");
                                    status = "Close";
                                    handler.postDelayed(this, 5000);
                                } else {
                                    // MODE_PRIVATE replaces any existing card.html, and finishing
                                    // returns to CardActivity, whose onResume loads the new file.
                                    outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
                                    outputStream.write(rawhtml.getBytes());
                                    outputStream.close();
                                    ReloadActivity.this.finish();
                                    ReloadActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                text_setup_loading_error.setTextColor(Color.RED);
                                text_setup_loading_error.setText("Unable To Save Card - Please Try Again Later");
                                status = "Close";
                                handler.postDelayed(this, 5000);
                            }
                        } else {
                            // Any other status, such as the initial empty string, is checked again
                            // in 2 seconds.
                            handler.postDelayed(this, 2000);
                        }
                    }
                }
            }
        }
    };
}
