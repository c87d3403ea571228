/*
 * Shows one entity's name and image above a one-column list of user review items that another
 * screen has already loaded. The list is picked by the intent_user_data_page extra, from a static
 * field of MapViewDetailActivity (1) or ListViewDetailActivity (2), so that screen must have
 * filled it before starting this one. LoadDataTask shows a blocking dialog, walks the items in the
 * background when the Facebook-login preference is set, and then attaches UserSingleAdapter.
 * Tapping the outer layout closes the screen.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.DataProvider;
import app.model.RecipeItem;
import app.ui.adapter.UserSingleAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class UserDataActivity extends Activity {

    private ArrayList<RecipeItem> items;
    private RecyclerView userRecycler;
    private ProgressBar progressBar;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private RelativeLayout mainLayout;
    private TextView entityText;
    private ImageView entityImage;
    private SharedPreferences prefs;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);

        mainLayout = findViewById(R.id.mainLayout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        entityImage = findViewById(R.id.entity_image);
        userRecycler = findViewById(R.id.userRecycler);
        userRecycler.setHasFixedSize(true);
        // A span count of 1 gives a single column, like a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        userRecycler.setLayoutManager(layoutManager);
        entityText = findViewById(R.id.entityText);
        entityText.setText(getIntent().getStringExtra("term_name"));
        // A local copy of the image under the app's category folder is preferred over the remote
        // one.
        File impFile = new File(AppConfig.basePath + "category/" + getIntent().getStringExtra("imageName"));
        if (impFile.exists()){
            RequestCreator creator = Picasso.with(UserDataActivity.this).load(impFile);
            creator.resize(200, 200);
            creator.centerCrop();
            creator.placeholder(R.drawable.ic_default_image);
            // Both memory-cache reads and writes are skipped, so a changed file on disk is decoded
            // afresh each time.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            creator.into(entityImage, new Callback() {
                @Override
                public void onSuccess() {
                    entityImage.setEnabled(true);
                }

                @Override
                public void onError() {
                    // On a failed load the default image is shown and the view is disabled, so its
                    // enabled state tells whether a real image loaded.
                    entityImage.setImageResource(R.drawable.ic_default_image);
                    entityImage.setEnabled(false);
                }
            });
        } else {
            // The file name is appended to a fixed storage address, with spaces encoded, for
            // example "red fox.jpg" becomes "red%20fox.jpg".
            String imageUrl = "https://storage.googleapis.com/sample_bucket/"+getIntent().getStringExtra("imageName").replaceAll(" ","%20");
            RequestCreator creator = Picasso.with(UserDataActivity.this).load(imageUrl);
            creator.resize(200, 200);
            creator.centerCrop();
            creator.placeholder(R.drawable.ic_default_image);
            creator.into(entityImage, new Callback() {
                @Override
                public void onSuccess() {
                    entityImage.setEnabled(true);
                }

                @Override
                public void onError() {
                    entityImage.setImageResource(R.drawable.ic_default_image);
                    entityImage.setEnabled(false);
                }
            });
        }

        mainLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        prefs = getSharedPreferences("myPref", MODE_PRIVATE);

        // Any page number other than 1 or 2 leaves items null.
        int pageNumber = getIntent().getIntExtra("intent_user_data_page", 0);
        switch (pageNumber) {
            case 1:
                items = MapViewDetailActivity.userFeedbackList;
                break;
            case 2:
                items = ListViewDetailActivity.entityList;
                break;
        }
        new LoadDataTask().execute();
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created with the task, so each execute needs a new task and a new dialog.
         */
        ProgressDialog loadingDialog = new ProgressDialog(UserDataActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setMessage(getString(R.string.processing_data));
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (prefs.getBoolean("is_facebook_login", false)) {
                for (int i = 0; i < items.size(); i++) {
                    String name = items.get(i).getUserName();
                    // this condition never holds, so no user name is updated
                    if (name == null && name != null) {
                        items.get(i).setUserName(name);
                        DataProvider dataProvider = new DataProvider(true);
                        dataProvider.updateUserName(items.get(i).getUserId(), name);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            // The adapter is built only after the background pass, so it sees any names changed
            // there.
            adapter = new UserSingleAdapter(UserDataActivity.this, items);
            userRecycler.setAdapter(adapter);
        }
    }
}
