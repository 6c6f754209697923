/*
 * Lets the user look up the card names linked to an entered value, pick one in a spinner, and keep
 * that card's downloaded page on the device. Each button click starts a worker thread that
 * performs an HTTP GET and reports through the shared status string, along with arraySpinner or
 * saveResponse. runnable, posted through handler, reads status on the main thread and updates the
 * views. A save becomes possible only after a lookup, because only a spinner selection relabels
 * the save button to "Save". Branches that reach an end state cancel further polls, and any status
 * the runnable does not recognise schedules another check.
 */
package za.co.brarilin.dragoncard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetupActivity extends AppCompatActivity{

    private Button button_setup_check;
    private Button button_setup_save;
    private EditText edit_setup_email;
    /**
     * Body of the save request, filled by the save thread and written to disk by the SaveDone
     * branch of runnable.
     */
    private String saveResponse;
    private TextView text_setup_error;
    private TextView text_setup_loading_error;

    /**
     * Whole lookup response, reset to "" at the start of each lookup thread before characters are
     * appended.
     */
    private String rawHtml;
    public ImageView image_setup_loading;
    /**
     * Signal from the worker threads to runnable: "Connected", "Error", "Done", "Save",
     * "SaveError", "SaveDone", or whatever text the server put in a message tag, such as
     * "ErrorUser".
     */
    public String status;
    public RelativeLayout layout_setup_loading;
    /**
     * Created while the activity is constructed on the main thread, so runnable runs there and may
     * change views.
     */
    private Handler handler = new Handler();

    public Spinner spinner;
    /**
     * Names found by the lookup, cleared on each check click and then handed to the spinner's
     * adapter by runnable.
     */
    public ArrayList<String> arraySpinner;
    /**
     * Context handed to DatabaseOperations when a saved card is recorded.
     */
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        //********** Link all controls
        text_setup_error = findViewById(R.id.text_setup_error);
        text_setup_loading_error=findViewById(R.id.text_setup_loading_error);
        edit_setup_email = findViewById(R.id.edit_setup_email);
        image_setup_loading = findViewById(R.id.image_setup_loading);
        layout_setup_loading = findViewById(R.id.layout_setup_loading);
        // The loading overlay stays hidden until a request starts.
        layout_setup_loading.setVisibility(View.GONE);
        spinner = findViewById(R.id.spinner_setup_list);
        arraySpinner = new ArrayList<String>();
        status="";
        //**** apply animation to loading indicator
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);//change to change the loading spinning speed
        image_setup_loading.startAnimation(anim);

        //********** call methods that listen for button clicks
        OnClickButtonCheckListener();
        OnClickButtonSaveListener();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only entries longer than one character relabel the button, and the save click
                // acts only when that label reads "Save".
                if(parentView.getItemAtPosition(position).toString().length() > 1) {
                    button_setup_save.setText("Save");
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }
    public void OnClickButtonCheckListener() {
        button_setup_check = findViewById(R.id.button_setup_check);
        button_setup_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Emptied first so a repeated lookup does not add its names to the previous list.
            arraySpinner.clear();
                text_setup_error.setText("");
                // Counts characters, so a value made only of spaces still passes.
                if(edit_setup_email.length()<1) {
                    text_setup_error.setTextColor(Color.RED);
                    text_setup_error.setText("Please Provide Value");
                } else {
                    layout_setup_loading.setVisibility(View.VISIBLE);
                    text_setup_loading_error.setTextColor(Color.BLUE);
                    text_setup_loading_error.setText("Connecting To Server");
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            HttpURLConnection urlConnection = null;
                            rawHtml="";
                            try {
                                //**********************************************
                                //****************** Call web service and get raw data
                                URL url=new URL("http://www.dataportal.example/service.php?user="+URLEncoder.encode(TextUtils.htmlEncode(edit_setup_email.getText().toString()), "UTF-8"));
                                urlConnection = (HttpURLConnection) url.openConnection();
                                InputStream in = urlConnection.getInputStream();
                                InputStreamReader reader = new InputStreamReader(in);
                                // read returns -1 at end of stream, and the reader decodes with
                                // the platform default charset; status turns "Connected" as soon
                                // as any character arrives.
                                int data = reader.read();
                                while (data != -1) {

                                    status="Connected";
                                    char current = (char) data;
                                    data = reader.read();
                                    rawHtml=rawHtml.concat(String.valueOf(current));
                                }
                                //***************************************************************

                                //**********************************************
                                //********************** Parse xml data ********************************
                                Pattern patterncard = Pattern.compile("<card>(.*?)</card>");
                                Matcher matchercard = patterncard.matcher(rawHtml);
                                while(matchercard.find())
                                {

                                    String carddata=matchercard.group(1);

                                    //********************************************************
                                    //********************* loop for all usernames ********************************
                                    Pattern patternusername = Pattern.compile("<username>(.*?)</username>");
                                    Matcher matcherusername = patternusername.matcher(carddata);

                                    while(matcherusername.find())
                                    {
                                        //************************************************************
                                        //Write all available usernames found
                                        if(matcherusername.group(1).length()>1) {
                                            arraySpinner.add(matcherusername.group(1));
                                        }
                                        //**********************************************************

                                    }

                                    //************************************************************
                                    //************* Parse for a message ***************************
                                    Pattern patternmessage = Pattern.compile("<message>(.*?)</message>");
                                    Matcher matchermessage = patternmessage.matcher(carddata);

                                    // A later message replaces an earlier one, within a card and
                                    // across cards, so the last message tag in the reply decides
                                    // the status.
                                    while(matchermessage.find())
                                    {
                                        status=matchermessage.group(1);
                                    }
                                    //*******************************************************
                                }
                            }
                            catch (Exception e) {

                                e.printStackTrace();
                                // Any failure, from building the URL through parsing, ends as
                                // "Error".
                                status= "Error";
                            }
                            finally {
                                // A URL that cannot be built leaves urlConnection null, so nothing
                                // is posted here, but the post made by the click still polls and
                                // finds "Error".
                                if (urlConnection != null) {
                                    urlConnection.disconnect();

                                    // Every other status collapses to "Done", so a reply with
                                    // cards but no message moves from "Connected" to "Done", while
                                    // a server message "ErrorUser" is kept.
                                    if(!status.equals("ErrorUser") && !status.equals("Error")) {
                                        status = "Done";
                                    }

                                    // This final post delivers the outcome. The end-state branches
                                    // of runnable call removeCallbacks, which drops any other
                                    // pending post.
                                    handler.postDelayed(runnable, 1000);
                                }
                            }
                        }
                    };
                    thread.start();
                    // First poll one second after the click. The else branch of runnable keeps
                    // rescheduling until a status it recognises appears.
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
    }

    public void OnClickButtonSaveListener() {
        button_setup_save = findViewById(R.id.button_setup_save);
        button_setup_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label reads "Save" only after a spinner selection. Otherwise the button
                // closes the activity.
                if(button_setup_save.getText().equals("Save")) {

                    layout_setup_loading.setVisibility(View.VISIBLE);
                    text_setup_error.setText("Cancel");

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // Set before the request so runnable shows "Saving Card" while it
                            // runs.
                            status="Save";
                            HttpURLConnection urlConnection = null;
                            saveResponse="";
                            try {
                                // The chosen name loses all whitespace and is lower-cased before
                                // encoding, so "Ann Lee" is sent as "annlee". The same form is
                                // stored in the database on success.
                                URL url=new URL("http://www.dataportal.example/service.php?card="+URLEncoder.encode(TextUtils.htmlEncode(spinner.getSelectedItem().toString().replaceAll("\\s+", "").toLowerCase()), "UTF-8"));
                                urlConnection = (HttpURLConnection) url.openConnection();
                                InputStream in = urlConnection.getInputStream();
                                InputStreamReader reader = new InputStreamReader(in);
                                int data = reader.read();
                                while (data != -1) {
                                    char current = (char) data;
                                    data = reader.read();
                                    saveResponse=saveResponse.concat(String.valueOf(current));
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                status= "SaveError";
                            }
                            finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();

                                    // Any status other than "SaveError" becomes "SaveDone", and
                                    // runnable is posted only when a connection object was
                                    // created.
                                    if(!status.equals("SaveError")) status = "SaveDone";

                                    handler.postDelayed(runnable, 1000);
                                }
                            }
                        }
                    };
                    thread.start();
                    handler.postDelayed(runnable, 1000);

                } else {
                    text_setup_error.setText("Cancel");
                    finish();
                }
            }

        });
    }



    //**************** Create runnable to get status signals via handler
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // The "Connected" and "Save" branches only change the progress text and do not repost.
            // The worker's final post brings the end state.
            if(status.equals("Reading")) {

                text_setup_loading_error.setTextColor(Color.rgb(1, 109, 31));
                text_setup_loading_error.setText("Updating Card List");
            } else if(status.equals("Connected")) {

                text_setup_loading_error.setTextColor(Color.rgb(1, 109, 31));
                text_setup_loading_error.setText("Connected Please Wait");
            } else if(status.equals("Error")) {

                // Cancels the other queued post, so the error is shown once and polling stops.
                handler.removeCallbacks(runnable);
                text_setup_error.setTextColor(Color.RED);
                text_setup_error.setText("Error Connecting To Server.\n\n Please Try Again Later");

                // The spinner is still rebound, so it shows whatever names were gathered before
                // the failure.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetupActivity.this, android.R.layout.simple_spinner_item, arraySpinner);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(adapter);

                layout_setup_loading.setVisibility(View.GONE);

            } else if(status.equals("ErrorUser")) {

                handler.removeCallbacks(runnable);
                text_setup_error.setTextColor(Color.RED);
                text_setup_error.setText("User Not Found");

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetupActivity.this, android.R.layout.simple_spinner_item, arraySpinner);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(adapter);

                layout_setup_loading.setVisibility(View.GONE);

            } else if(status.equals("Done")) {

                handler.removeCallbacks(runnable);

                // With no names, the spinner is emptied and the overlay hidden, and no "User
                // Found" text is shown.
                if(arraySpinner.isEmpty()) {

                    text_setup_error.setTextColor(Color.RED);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetupActivity.this, android.R.layout.simple_spinner_item, arraySpinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    layout_setup_loading.setVisibility(View.GONE);

                } else {

                    text_setup_error.setTextColor(Color.rgb(1, 109, 31));
                    text_setup_error.setText("User Found");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetupActivity.this, android.R.layout.simple_spinner_item, arraySpinner);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinner.setAdapter(adapter);

                    // Opens the dropdown at once so the user can pick a name right after it is
                    // found.
                    spinner.performClick();

                    layout_setup_loading.setVisibility(View.GONE);
                }

            } else if(status.equals("Save")) {

                text_setup_loading_error.setTextColor(Color.rgb(1, 109, 31));
                text_setup_loading_error.setText("Saving Card");
            } else if(status.equals("SaveError")) {

                text_setup_error.setTextColor(Color.RED);
                text_setup_error.setText("Error Connecting To Server.\n\n Please Try Again Later");
                layout_setup_loading.setVisibility(View.GONE);
            } else if(status.equals("SaveDone")) {

                handler.removeCallbacks(runnable);
                String filename = "card.html";

                FileOutputStream outputStream;

                try {
                    // MODE_PRIVATE replaces card.html in the app's private files each time, and
                    // getBytes encodes with the platform default charset.
                    outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
                    outputStream.write(saveResponse.getBytes());
                    outputStream.close();
                    DatabaseOperations DB = new DatabaseOperations(ctx);
                    // Deleting before inserting keeps the card table at the one row holding the
                    // chosen, normalised name.
                    DB.deleteallInformation(DB,DatabaseTableData.TableInfo.TABLE_CARD);
                    DB.insertInformation(DB,DatabaseTableData.TableInfo.TABLE_CARD,DatabaseTableData.TableInfo.CARD_HTML,TextUtils.htmlEncode(spinner.getSelectedItem().toString().replaceAll("\\s+", "").toLowerCase()));
                    DB.close();
                    // The activity closes only after both the file and the database writes
                    // succeed. Any exception leaves it open with a message instead.
                    finish();
                }catch (Exception e) {
                    e.printStackTrace();
                    text_setup_error.setTextColor(Color.RED);
                    text_setup_error.setText("Unable To Save Card - Please Try Again Later");
                    layout_setup_loading.setVisibility(View.GONE);
                }
            } else {
                // Any unrecognised status, such as the value before a thread reports, is checked
                // again after 2000 ms, so polling continues until a branch ends it.
                handler.postDelayed(this, 2000);//change for the loading
            }

        }
    };
}
