/*
 * Lets the user choose an identity to contribute with, either one of the device's Google account
 * names or the Facebook login stored in preferences, and returns it to the caller. Once
 * READ_CONTACTS is held, onCreate lists the account names, preselects the first one, and wires the
 * contribute button to return selectedEmail as RESULT_OK. Picking a list row unchecks the Facebook
 * radio, and useFacebookAccount clears the list selection, so only one choice is shown at a time.
 * A result for request code 714 re-reads the stored Facebook login flag and switches between the
 * two choices.
 */
package com.seltavik.cg.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.carcassonne.R;

import app.ui.adapter.AccountAdapter;
import app.data.AppHelper;

import java.util.ArrayList;

public class EmailSelectionActivity extends Activity {

    private Button contributeButton;
    private TextView titleText;
    private ListView accountList;
    private ArrayList<String> accountEmails;
    private AccountAdapter accountAdapter;
    /**
     * The value the contribute button returns: an account name or the stored Facebook user id. It
     * starts empty.
     */
    private String selectedEmail = "";
    SharedPreferences prefs;
    private RelativeLayout fbLayout;
    private ImageView fbCheck;
    private TextView fbTitle;

    /**
     * Shows the stored Facebook user name, checks its radio and sets selectedEmail to the stored
     * user id, using a default when none is stored. Position −1 clears the list selection.
     * accountAdapter is null when no accounts were loaded.
     */
    private void useFacebookAccount() {
        fbTitle.setText(prefs.getString("sp_facebook_user_name", "Logged In"));
        fbCheck.setImageResource(R.drawable.ic_radio_btn_selected);
        selectedEmail=prefs.getString("sp_facebook_user_id","abcd");
        if (accountAdapter != null) {
            accountAdapter.setSelectedPosition(-1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 714, the is_facebook_login flag decides the result: when it is set,
        // Facebook is selected; otherwise the screen returns to the first account name, if there
        // is one.
        if (requestCode == 714){
            if (prefs.getBoolean("is_facebook_login", false)) {
                useFacebookAccount();
            } else {
                fbTitle.setText("Log In");
                fbCheck.setImageResource(R.drawable.ic_radio_btn_unselected);
                if (accountEmails.size() > 0) {
                    accountAdapter.setSelectedPosition(0);
                    selectedEmail = accountEmails.get(0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_email_selection);
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        titleText = (TextView) findViewById(R.id.tv_title);
        accountList = (ListView) findViewById(R.id.lv_list);
        contributeButton = (Button) findViewById(R.id.contribute);
        contributeButton.setText(getResources().getString(R.string.contribute_button_text));
        titleText.setText("Contribute using: ");
        fbLayout = (RelativeLayout) findViewById(R.id.fbLayout);
        fbCheck = (ImageView) findViewById(R.id.fb_check);
        fbTitle = (TextView) findViewById(R.id.fb_title);

        // The Facebook title reflects the stored login state at start-up. The radio image is set
        // only in the branch below where permission is held.
        if (prefs.getBoolean("is_facebook_login", false)) {
            fbTitle.setText(prefs.getString("sp_facebook_user_name", "Logged In"));
        } else {
            fbTitle.setText("Log In");

        }


        // The check uses READ_CONTACTS. Without it the permission is asked for, and no accounts are
        // listed and the contribute button gets no click listener until it is granted.
        if (ContextCompat.checkSelfPermission(EmailSelectionActivity.this,
                android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("return:- android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED");
            ActivityCompat.requestPermissions(EmailSelectionActivity.this,
                    new String[]{android.Manifest.permission.READ_CONTACTS}, 1);
        } else {
            // Collects the names of every account of type com.google. The first name becomes the
            // default selection.
            AccountManager manager = AccountManager.get(getApplicationContext());
            Account[] accounts = manager.getAccountsByType("com.google");
            accountEmails = new ArrayList<String>();
            for (int i = 0; i < accounts.length; i++) {
                accountEmails.add(accounts[i].name);
            }
            // Here the list is never null. When it is empty, a toast is shown and the screen
            // finishes.
            if (accountEmails != null && accountEmails.size() > 0) {
                accountAdapter = new AccountAdapter(EmailSelectionActivity.this, accountEmails);
                accountList.setAdapter(accountAdapter);
                accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The clicked position indexes accountEmails directly, because the adapter
                        // was built from that same list.
                        selectedEmail = accountEmails.get(i);
                        accountAdapter.setSelectedPosition(i);
                        fbCheck.setImageResource(R.drawable.ic_radio_btn_unselected);
                    }
                });
                selectedEmail = accountEmails.get(0);
            } else {
                Toast.makeText(EmailSelectionActivity.this, "Please check the email ID on your device.", Toast.LENGTH_LONG).show();
                finish();
            }
            fbCheck.setImageResource(R.drawable.ic_radio_btn_unselected);

            contributeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen value goes back under the key spelled bundle_returened_value.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("bundle_returened_value", selectedEmail);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once granted, the screen is created again and lists the accounts.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    protected void onStart() {
        // Analytics failures are caught so they cannot stop the lifecycle call.
        try {
            AppHelper.getInstance(this).onAppStart(this);
            AppHelper.getInstance(this).logEvent("Selection page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AppHelper.getInstance(this).trackScreen("Selection page");
            AppHelper.getInstance(this).onAppStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
