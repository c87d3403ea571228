/*
 * Fetches and starts the download of a language pack through two server calls. The constructor
 * looks up the pack's key and secret in PackRegistry, reads the locally stored version (0.0 if
 * none) and builds the key-request and download query strings. doInBackground asks the server for
 * a token and remote version, and when the reply carries them, startDownload records the remote
 * version, decrypts and checks the token, and passes the resulting URL to AppHelper for the actual
 * download.
 */
package com.seltavik.cg.downloadProcess;

import android.content.Context;
import android.os.AsyncTask;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.utils.HttpFetcher;

import app.data.AppConfig;
import app.data.AppHelper;
import app.core.base.database.PackDatabase;
import app.core.base.database.PackRegistry;
import app.core.base.model.LanguagePack;

import org.json.JSONException;
import org.json.JSONObject;

public class PackDownloadTask extends AsyncTask<Void, Integer, Void> {
	private String downloadToken = "";

	private String tokenSeparator = "~~";

	private String downloadQuery;

	private String apiKey;
	private PackDatabase packStore;
	private String downloadUrl;
	private LanguagePack packInfo;

	private String expectedSecret;
	private String localVersion;
	private String remoteVersion;

	/**
	 * Set only by a parsed key response whose status reads false, and gates the call to
	 * startDownload.
	 */
	private boolean proceed;
	private String languageName;
	private String packageId;
	private String keyRequestData;

	private boolean notify;
	private Context context;
	public PackDownloadTask(Context context, String languageName, boolean notify) {
		if(languageName != null){
			languageName = languageName.toLowerCase();
		}
		this.context=context;
		this.languageName = languageName;
		this.notify = notify;
		// Registry keys are lower case with spaces removed, so a name like "Old Norse" is looked
		// up as "oldnorse".
		packInfo = PackRegistry.packs.get(languageName.replaceAll(" ", ""));

		try {
			apiKey=packInfo.getApiKey();
			expectedSecret = packInfo.getSecret();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		packStore = new PackDatabase(context);
		packStore.open(context);
		packageId = "com.seltavik.language.pack."+languageName.replaceAll(" ", "");
		this.localVersion = packStore.getVersion(languageName.toLowerCase());
		// A pack never stored locally reports version 0.0 to the server.
		if(this.localVersion == null || this.localVersion.equalsIgnoreCase("")) {
			this.localVersion = "0.0";
		}
		System.out.println("new url2:-"+languageName+" - "+localVersion);
		keyRequestData = "act=getkey&packageId=" +packageId +"&version=" + localVersion+"&clientKey=" + AppHelper.hmacSha256Base64(apiKey, "secret");
		String downloadQuery = "act=download&packageId=" +packageId+"&token=";
		this.downloadQuery=downloadQuery;
	}

	private void startDownload() {

		// The stored version is written before the download starts, so the database holds the
		// remote version even if the download is never started.
		if(packStore.hasPack(languageName.toLowerCase())){
			packStore.updateVersion(languageName, this.remoteVersion);

		}else{
			packStore.insertVersion(languageName,this.remoteVersion);

		}
		packStore.close(context);

		System.out.println("new url2:-"+languageName+" - "+this.remoteVersion);

		String decryptedData = null;
		try {
			decryptedData = AppHelper.decryptAes(this.downloadToken);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		String x = null, y = null;
		// The part after the separator must match the hashed secret; the part before becomes the download token
		if(decryptedData!=null && decryptedData.contains(tokenSeparator)) {
			y = decryptedData.split(tokenSeparator)[1].trim();
			x = AppHelper.hmacSha256Base64(this.expectedSecret, "secret");
			decryptedData = decryptedData.split(tokenSeparator)[0].trim();
			decryptedData = AppHelper.hmacSha256Base64(decryptedData, "secret");
		}

		// Only when the decrypted suffix matches the HMAC of expectedSecret is the hashed prefix
		// appended as the token; otherwise the query and URL are left unchanged.
		if(y!=null && x!=null && y.equalsIgnoreCase(x)){
			this.downloadQuery = this.downloadQuery + decryptedData;
			this.downloadUrl=AppConfig.packServerUrl+"?"+this.downloadQuery;
		}

		if(AppHelper.isNetworkAvailable(this.context)) {
			try {
				// Spaces are encoded as %20 so the URL stays valid.
				AppHelper.startPackageDownload(this.context, this.downloadUrl.replaceAll(" ", "%20"), languageName,packageId,false,notify);
			} catch (Exception e) {
			}
		} else {
			AppHelper.showToastResId(this.context, R.string.checknetwork);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		String x = "";
		HttpFetcher httpFetcher = new HttpFetcher();
		try {
			x = httpFetcher.readResponse(httpFetcher.fetch(AppConfig.packServerUrl+"?"+keyRequestData));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty reply skips parsing, so proceed stays false and nothing is downloaded.
		if(x!=null && !x.equalsIgnoreCase("")){
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(x);
				String status = jsonObject.optString("status");
				if(status!=null && status.equalsIgnoreCase("false")) {
					this.proceed= true;
					this.downloadToken = jsonObject.optString("token");
					this.remoteVersion = jsonObject.optString("version");
					jsonObject.optString("fileName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// startDownload runs on the background thread, keeping the database and network work off
		// the main thread.
		if (this.proceed){
		startDownload();	
		}
		return null;
	}
}
