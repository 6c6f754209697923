/*
 * Shows the saved card page in a WebView and sends the user to the setup or reload screens.
 * Creation hides the main layout, opens SplashActivity on top, wires the two buttons and turns on
 * JavaScript. Each resume shows the layout again and loads card.html from the app's files
 * directory, or opens SetupActivity when that file is absent. ReloadActivity writes card.html and
 * then finishes, so coming back here runs onResume again and loads the new page.
 */
package za.co.brarilin.dragoncard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;

public class CardActivity extends AppCompatActivity {
    private ImageButton button_card_setup;
    private ImageButton button_card_reload;
    private WebView web_card;
    private RelativeLayout layout_card_main;
    /**
     * Lets the methods use this activity as a Context for file lookups.
     */
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        web_card = findViewById(R.id.web_card);
        layout_card_main = findViewById(R.id.layout_card_main);
        layout_card_main.setVisibility(View.GONE);

        Intent splashIntent = new Intent(CardActivity.this, SplashActivity.class);
        CardActivity.this.startActivity(splashIntent);


        OnClickButtonSetupListener();
        OnClickButtonReloadListener();

        web_card.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        layout_card_main.setVisibility(View.VISIBLE);
        String Path = ctx.getFilesDir().getPath() + "/card.html";
        // Resolves to the same file in getFilesDir() as Path, which ReloadActivity writes with
        // openFileOutput; whether it exists decides between showing the card and going to setup.
        File cardFile = ctx.getFileStreamPath("card.html");

        if (cardFile.exists()) {
            // DOM storage is switched on only when a page is about to load; JavaScript was already
            // enabled in onCreate.
            web_card.getSettings().setDomStorageEnabled(true);
            web_card.loadUrl("file:///" + Path);
        } else {
            Intent mainIntent = new Intent(CardActivity.this, SetupActivity.class);
            CardActivity.this.startActivity(mainIntent);
        }
    }

    public void OnClickButtonSetupListener() {
        button_card_setup = findViewById(R.id.button_card_setup);
        button_card_setup.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     Intent mainIntent = new Intent(CardActivity.this, SetupActivity.class);
                                                     CardActivity.this.startActivity(mainIntent);

                                                 }
                                             }
        );
    }

    public void OnClickButtonReloadListener() {
        button_card_reload = findViewById(R.id.button_card_reload);
        button_card_reload.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Reload downloads a fresh card.html, and when it
                                                     // finishes, onResume loads it into the WebView.
                                                     Intent mainIntent = new Intent(CardActivity.this, ReloadActivity.class);
                                                     CardActivity.this.startActivity(mainIntent);
                                                 }
                                             }
        );
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView and leaves the activity only
        // when the WebView has no history.
        if (web_card.canGoBack()) {
            web_card.goBack();

         } else {
            super.onBackPressed();
        }
    }

}
