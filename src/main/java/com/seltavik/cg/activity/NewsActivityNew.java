/*
 * Fetches an RSS feed on a background task, turns each item element into an EventItem and lists
 * them in a vertical RecyclerView titled with the "catName" extra. onCreate sets up the list and
 * starts NewsFeedTask. The task's onPreExecute shows a non-cancelable progress dialog and starts a
 * new newsItems list. doInBackground fills that list, and onPostExecute installs the adapter and
 * dismisses the dialog.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import app.ui.adapter.NewsAdapter;
import app.data.AppConfig;
import app.data.AppHelper;
import app.model.EventItem;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsActivityNew extends BaseActivity {

    private RecyclerView newsList;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private String catName;
    private String subtitle;

    /**
     * Filled on the background thread and read in onPostExecute on the main thread; AsyncTask runs
     * these steps in order, so the adapter sees the finished list.
     */
    private ArrayList<EventItem> newsItems;

    /**
     * Called once, after the task ends, with whatever items were parsed, which may be none.
     */
    private void setNewsAdapter() {
        newsList.setAdapter(new NewsAdapter(newsItems, catName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsfeed_recycler_view);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadBannerAd();
        catName = getIntent().getStringExtra("catName");
        setToolbarTitle(catName);
        flyerEnabled = false;

        if (subtitle == null) {
            subtitle = "";
        }

        newsList = (RecyclerView) findViewById(R.id.event_cardList);
        newsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        newsList.setLayoutManager(llm);
        // Runs the fetch off the main thread, so onCreate returns while the progress dialog is
        // showing.
        new NewsFeedTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppHelper.getInstance(this).onAppStart(getApplicationContext());
            AppHelper.getInstance(this).logEvent("News List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            AppHelper.getInstance(this).trackScreen("News List Page");
            AppHelper.getInstance(this).onAppStop(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    class NewsFeedTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(NewsActivityNew.this,
                    null, "Fetching data", true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // A new list per run, so items from an earlier run are never mixed in.
            newsItems = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The feed address is the configured base URL plus a fixed path.
                URL url = new URL(AppConfig.newsFeedBaseUrl + "/news/world/europe/rss.xml");
                URLConnection urlConnection = url.openConnection();
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Refuse DOCTYPE declarations so the remote feed cannot pull in external entities
                try {
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // If the parser rejects that feature, entity reference expansion is turned off
                    // instead.
                    dbFactory.setExpandEntityReferences(false);
                }
                DocumentBuilder builder = dbFactory.newDocumentBuilder();
                Document document = builder.parse(urlConnection.getInputStream());
                // Merges adjacent text nodes so each getTextContent call returns one joined
                // string.
                document.getDocumentElement().normalize();
                NodeList nList = document.getElementsByTagName("item");
                for (int i=0;i < nList.getLength();i++) {
                    Node node = nList.item(i);
                    if (node.getNodeType()==Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        // Each item must have title, link, description and pubDate children. A
                        // missing one throws, and the catch below ends the loop, keeping only the
                        // items parsed so far.
                        String titleTag = element.getElementsByTagName("title").item(0).getTextContent();
                        String linkTag = element.getElementsByTagName("link").item(0).getTextContent();
                        String descriptionTag = element.getElementsByTagName("description").item(0).getTextContent();
                        String pubDateTag = element.getElementsByTagName("pubDate").item(0).getTextContent();
                        newsItems.add(new EventItem(titleTag,linkTag,descriptionTag,pubDateTag));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter is installed even after a failure; the dialog is dismissed only if it is
            // still showing.
            setNewsAdapter();
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}
