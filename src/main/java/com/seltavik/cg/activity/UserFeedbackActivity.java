/*
 * Lets the signed-in user rate and review one entity passed in by intent extras, and lists other
 * users' reviews of that entity. onCreate binds the views, reads the extras, maps the view type
 * and table to a Firestore category, starts an asynchronous Firestore fetch of other reviews, and
 * shows either the user's locally stored review or an empty submit form. Submitting saves the
 * review to local storage through DataProvider, then SendUserDataAsync writes it to Firestore in a
 * batch and saves it locally again. Deleting removes the local row and both Firestore documents.
 * Back navigation returns a review_edited flag so the caller can refresh.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import androidx.appcompat.content.res.AppCompatResources;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.FavouriteEntry;
import app.model.RecipeItem;
import app.ui.adapter.ReviewAdapter;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class UserFeedbackActivity extends Activity {
	/**
	 * Intent extras, read once in onCreate; every entity field below is copied out of it.
	 */
	Bundle extras;
	/**
	 * Numeric id of the reviewed entity; together with tableName it forms the Firestore document
	 * key and the local lookup key.
	 */
	private int termId;
	private String termName;
	private String tableName;
	private String imageName;
	/**
	 * The user's own review. It is loaded from local storage, rebuilt on submit, and kept even
	 * when a later local lookup returns nothing.
	 */
	private RecipeItem currentReview;
	private String detailViewType;
	private ImageView entityImage, reviewedEntityImage;

	/**
	 * Captured when the activity is constructed and possibly null. getSignedInUserId,
	 * loadUserImage and addReviewToFirebase re-query it lazily when it is still null.
	 */
	FirebaseAuth auth = FirebaseAuth.getInstance();
	FirebaseUser currentUser = auth.getCurrentUser();

	/**
	 * Submission timestamp. It stays null until SendUserDataAsync.doInBackground sets it, just
	 * before addReviewToFirebase copies it into both Firestore maps.
	 */
	String submitTime = null;
	/**
	 * categoryName names the top-level document under user_contribution for every read, write and
	 * delete. It is derived once in onCreate and stays null when the view type or table matches no
	 * case.
	 */
	private String userId, categoryName;

	private TextView entityText, reviewedUserName,
			reviewedDescription, reviewedTime, noReviewText, cancelEdit;
	private EditText experienceEdit;
	private RatingBar rateBar, reviewedRatingBar;
	private LinearLayout loginLayout, submitLayout, reviewedLayout, recyclerLayout;
	private ImageButton editButton, deleteButton;
	/**
	 * Starts from the incoming extra and becomes true after a submit or delete. onBackPressed
	 * hands it back to the caller.
	 */
	private boolean reviewEdited;
	private ProgressBar progressBar, submitProgress;
	private TextView submitText;
	private CardView submitCard, reviewCard;
	/**
	 * Baseline captured by showEditForm to detect a resubmit that changes nothing. originalText is
	 * null and originalRating is 0 until the edit form has been opened.
	 */
	private String originalText;
	private double originalRating = 0;

	private RecyclerView reviewRecyclerView;
	private RecyclerView.Adapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Collects other users' reviews during one fetch. showFetchedReviews replaces it with a new
	 * empty list once it has been handed to the adapter.
	 */
	private ArrayList<RecipeItem> reviews = new ArrayList<>();
	/**
	 * Trimmed text of the feedback box, refreshed on each keystroke. It stays null until the text
	 * first changes.
	 */
	private String feedbackText;
	/**
	 * Mirror of rateBar's value. A value of 0 means no rating, and the submit button treats that
	 * as an incomplete review.
	 */
	private double rating = 0;
    
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	FirebaseFirestore firestore;
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		result.putExtra("review_edited",reviewEdited);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before any content is set, so these window calls come before
		// super.onCreate and setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userfeedback);

		// Private preference file; its SYSTEMDEFAULT key selects the dark or light palette used by
		// applyTheme and the toasts.
		prefs = this.getSharedPreferences("myPref", Context.MODE_PRIVATE);

		new BaseActivity();

		loginLayout =  findViewById(R.id.activity_fblogin);
		submitLayout =  findViewById(R.id.submit_layout);
		reviewedLayout =  findViewById(R.id.reviewed_layout);
		entityText =  findViewById(R.id.entityText);
		reviewedEntityImage =  findViewById(R.id.reviewed_entity_image);
		reviewedUserName =  findViewById(R.id.reviewed_user_name);
		reviewedTime =  findViewById(R.id.reviewd_time);
		reviewedDescription =  findViewById(R.id.reviewed_description);
		reviewedRatingBar =  findViewById(R.id.reviewed_rateBar);
		editButton =  findViewById(R.id.edit_review);
		deleteButton =  findViewById(R.id.delete_review);

		cancelEdit =  findViewById(R.id.cancel_edit);
		noReviewText =  findViewById(R.id.no_review_text);
		noReviewText.setVisibility(View.GONE);
		progressBar =  findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		// submit progress
		submitProgress = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		submitProgress.setVisibility(View.GONE);

		submitText =  findViewById(R.id.submit);
		experienceEdit =  findViewById(R.id.experienceEdit);
		rateBar =  findViewById(R.id.rateBar);
		entityImage =  findViewById(R.id.entity_image);
		submitCard = (CardView) findViewById(R.id.card_submit_layout);
		reviewCard = (CardView) findViewById(R.id.review_card_layout);

		recyclerLayout = findViewById(R.id.recycler_layout);
		
		reviewRecyclerView = (RecyclerView) findViewById(R.id.user_review_recycler_view);
		reviewRecyclerView.setHasFixedSize(true);
		// A grid with a span count of 1 lays the reviews out as a single column.
		layoutManager = new GridLayoutManager(this, 1);
		reviewRecyclerView.setLayoutManager(layoutManager);

		extras = getIntent().getExtras();
		// The caller must supply extras, and detail_view_type must be non-null because the switch
		// below uses it; a missing term_id becomes 0.
		termId = extras.getInt("term_id", 0);
		termName = extras.getString("term_name");
		imageName = extras.getString("imageName");
		tableName = extras.getString("table_name");
		detailViewType = extras.getString("detail_view_type");
		reviewEdited = extras.getBoolean("review_edited", false);

		// applyTheme colours views found above, so it must run after every findViewById call.
		applyTheme(prefs);

		int id = termId;
		DataProvider dataProvider = new DataProvider(true);
		dataProvider.getEntityDetail(id, tableName);
		String typeOfView = detailViewType;
		// Maps the screen type to a Firestore category; for example, list_view with table
		// Celebrity_Cells gives "people", and table names compare case-insensitively. A list_view
		// table outside the four listed, or an unlisted view type, leaves categoryName null.
		switch (typeOfView) {
		case "map_view":
			categoryName = "places";
			break;
		case "list_view":
			if (tableName.equalsIgnoreCase("movie")) {
				categoryName = "movie";
			} else if (tableName.equalsIgnoreCase("flora")) {
				categoryName = "flora";
			} else if (tableName.equalsIgnoreCase("animal")) {
				categoryName = "animal";
			} else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
				categoryName = "people";
			}
			break;
		case "food_view":
			categoryName = "food";
			break;
		case "language_view":
			categoryName = "language";
			break;
		case "route_view":
			categoryName = "route";
			break;
		}

		// Both the Firestore fetch and the local lookup key on userId, so it is resolved before
		// either runs; it is null when nobody is signed in.
		userId = getSignedInUserId();

		// The remote fetch is asynchronous and fills the list later, while showUserContribution
		// reads local storage right away and picks the form or the saved review.
		startFetch();

		showUserContribution();

		entityImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Spins the image one full turn backwards, from 360 degrees to 0, over 600 ms.
				ObjectAnimator animator =  ObjectAnimator.ofFloat(
						entityImage, View.ROTATION, 360f, 0f);
				animator.setDuration(600);
				animator.start();

			}
		});
		rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rated, boolean b) {
				// Submit is clickable and green only while the rating is above 0; clearing the
				// stars to 0 greys it out and disables it again.
				rating = ratingBar.getRating();
				if (rating>0) {
					submitText.setClickable(true);
					submitText.setTextColor(getResources().getColor(R.color.submit_green));
				} else {
					submitText.setClickable(false);
					submitText.setTextColor(getResources().getColor(R.color.shade_color2));
				}
			}
		});

		experienceEdit.addTextChangedListener(new TextWatcher() {

			@Override public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				// Trimming makes whitespace-only input count as empty text. This watcher only
				// turns the button green and never greys it, so clickability still follows the
				// rating listener alone.
				feedbackText = experienceEdit.getText().toString().trim();
				if (rating > 0 && feedbackText.length() > 0) {
					submitText.setTextColor(getResources().getColor(R.color.submit_green));
				}
			}
		});

		submitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rating > 0) {
					// Blocks a resubmit that changes nothing. For example, after editing a 4.0
					// review saying "Nice" and pressing submit with 4.0 and "Nice" again, the
					// toast appears and the saved view returns. A fresh review always passes,
					// because originalRating is 0 while rating is above 0.
					if (originalRating == rating && (originalText == null || originalText.equals(feedbackText))) {
						Toast toast = Toast.makeText(UserFeedbackActivity.this ,getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                        int col1;
                        int col2;
                        // col1 is the toast background and col2 its text: DARKMODE gives black on
                        // white text, LIGHTMODE the reverse, and any other stored value follows
                        // the system night-mode flag.
                        if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                            col1 = getApplicationContext().getResources().getColor(R.color.black);
                            col2 = getApplicationContext().getResources().getColor(R.color.white);
                        } else if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                            col1 = getApplicationContext().getResources().getColor(R.color.white);
                            col2 = getApplicationContext().getResources().getColor(R.color.black);
                        } else {
                            if ((getApplicationContext().getResources().getConfiguration().uiMode
                                    & Configuration.UI_MODE_NIGHT_MASK)
                                    == Configuration.UI_MODE_NIGHT_YES) {
                                col1 = getApplicationContext().getResources().getColor(R.color.black);
                                col2 = getApplicationContext().getResources().getColor(R.color.white);
                            } else {
                                col1 = getApplicationContext().getResources().getColor(R.color.white);
                                col2 = getApplicationContext().getResources().getColor(R.color.black);
                            }
                        }
                        // Toast.getView can return null on newer platform versions; the catch then
                        // leaves the toast with its default look and still shows it.
                        View view = toast.getView();
                        try {
                            view.getBackground().setColorFilter(col1, PorterDuff.Mode.SRC_IN);
                            TextView text = view.findViewById(android.R.id.message);
                            text.setTextColor(col2);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        toast.show();

						showUserContribution();

					} else {
						submitProgress.setVisibility(View.VISIBLE);

						// Marks the screen as changed before the write finishes, so backing out
						// during the upload still reports an edit.
						reviewEdited = true;

						// Zero-padded, largest-unit-first format, so comparing these strings as
						// text orders them by time; showFetchedReviews relies on this when it
						// sorts.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String currentDateTime = sdf.format(new Date());
						currentReview = new RecipeItem();
						currentReview.setTermId(termId);
						currentReview.setTermName(termName);
						currentReview.setImageName(imageName);
						currentReview.setUserId(userId);
						// The double is stored as text, for example 3.5 becomes "3.5";
						// showUserContribution and showEditForm parse it back with
						// Float.parseFloat.
						currentReview.setRating(rating +"");
						currentReview.setTableName(tableName);
						currentReview.setFeedback(feedbackText);
						currentReview.setSyncStatus(1);
						currentReview.setTimestamp(currentDateTime);

						System.out.println("Review check : submit click");

						// Perform action on click of submit
						DataProvider dataProvider = new DataProvider(true);
						// The first local save gives showUserContribution a row to display when
						// the async task completes; the task later saves the rebuilt review a
						// second time.
						dataProvider.saveUserFeedback(currentReview);

						// doInBackground runs off the main thread, and onPostExecute comes back to
						// it to refresh the UI.
						new SendUserDataAsync().execute();

						// Records in shared preferences that the user has contributed at least
						// once.
						prefsEditor = prefs.edit();
						prefsEditor.putBoolean("is_contribution_happened",
								true).apply();
					}
				} else {
					// With no rating selected, the same message appears and nothing is saved.
					Toast toast = Toast.makeText(UserFeedbackActivity.this ,getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                    int col1;
                    int col2;
                    if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                        col1 = getApplicationContext().getResources().getColor(R.color.black);
                        col2 = getApplicationContext().getResources().getColor(R.color.white);
                    } else if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                        col1 = getApplicationContext().getResources().getColor(R.color.white);
                        col2 = getApplicationContext().getResources().getColor(R.color.black);
                    } else {
                        if ((getApplicationContext().getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK)
                                == Configuration.UI_MODE_NIGHT_YES) {
                            col1 = getApplicationContext().getResources().getColor(R.color.black);
                            col2 = getApplicationContext().getResources().getColor(R.color.white);
                        } else {
                            col1 = getApplicationContext().getResources().getColor(R.color.white);
                            col2 = getApplicationContext().getResources().getColor(R.color.black);
                        }
                    }
                    View view = toast.getView();
                    try {
                        view.getBackground().setColorFilter(col1, PorterDuff.Mode.SRC_IN);
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(col2);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    toast.show();
				}
			}
		});
		
		editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to the pre-filled form; showEditForm also records the baseline used by
				// the unchanged-submit check.
				showEditForm();
			}
		});
		
		cancelEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling an edit re-reads local storage; the saved review is shown again, and
				// the typed changes stay in the form fields.
				showUserContribution();
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataProvider dataProvider = new DataProvider(true);
				// Reads the stored review before deleting it, so its fields are still available
				// for building the Firestore key.
				ArrayList<RecipeItem> currentReviews = dataProvider.getUserFeedback(userId, termId);
				dataProvider.deleteUserFeedbackByEntity(termId, userId);
                if (currentReviews.size()>0) currentReview = currentReviews.get(0);
                // Term, user and table are forced to this screen's values, because removeReview
                // builds the document key from the table name and term id.
                currentReview.setTermId(termId);
				currentReview.setUserId(userId);
				currentReview.setTableName(tableName);
				removeReview(currentReview);
				reviewEdited = true;
				// Leaves right away, returning review_edited as true; the Firestore deletes finish
				// in the background.
				onBackPressed();
			}
		});
		rating = rateBar.getRating();
		
	}

	/**
	 * Deletes the two Firestore documents that addReviewToFirebase writes: the user's copy and the
	 * entity's copy. It does nothing when no user is signed in. The two deletes are independent,
	 * so one can succeed while the other fails, and each outcome is only logged.
	 */
	private void removeReview(RecipeItem review) {
		System.out.println("Review check : removeReviewFromFirebaseDatabase");
		String randomCode = getSignedInUserId();
		if (randomCode!= null) {
			String randomCodeForReview = getResources().getString(R.string.app_id)+"840_"+randomCode;
			// Firestore is fetched lazily and kept in the field for later calls.
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}

			// Document key shared with addReviewToFirebase and fetchUserReviews; for example,
			// table "Movie" and term 12 give "movie_12".
			String key = review.getTableName().toLowerCase() + "_" + review.getTermId();
			review.getId();
			// Path user_contribution / category / user_collection / uid / review_collection / key
			// holds the user's own copy. Registering listeners with the activity scopes them to
			// its lifecycle.
			firestore.collection("user_contribution").document(categoryName)
					.collection("user_collection").document(randomCode)
					.collection("review_collection").document(key)
					.delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d("Firestore", "Review Deleted");
						}
					})
					.addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Log.w("Firestore", "Error deleting review ", e);
						}
					});

			// Path user_contribution / category / entity_collection / key / user_list / uid holds
			// the copy that fetchUserReviews lists for other users.
			firestore.collection("user_contribution").document(categoryName)
					.collection("entity_collection").document(key)
					.collection("user_list")
					.document(randomCode)
					.delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {

						@Override
						public void onSuccess(Void aVoid) {
							Log.d("Firestore", "Entity Review Deleted");
						}
					})
					.addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Log.w("Firestore", "Error deleting entity review ", e);
						}
					});
		}
	}

	/**
	 * Called from SendUserDataAsync.doInBackground, only after a signed-in user has been
	 * confirmed. It writes the same review to the user's path and to the entity's user list in one
	 * WriteBatch, so both documents are stored together or neither is. It uses the rating field
	 * and submitTime, not the values held in review.
	 */
	private void addReviewToFirebase(RecipeItem review) {
		String randomCode = getSignedInUserId();
		if (currentUser==null) {
			currentUser = auth.getCurrentUser();
		}
		String userName = currentUser.getDisplayName();

		if (randomCode!= null) {
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			String imageUrl = null;
			try {
				// String.valueOf turns a missing photo URL into the text "null" rather than a null
				// reference.
				imageUrl = String.valueOf(currentUser.getPhotoUrl());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			String randomCodeForReview = getResources().getString(R.string.app_id)+"840_"+randomCode;
			String key = review.getTableName().toLowerCase() + "_" + review.getTermId();
			// The entity-side map carries the entity's name, table and image for the user's own
			// list, with names lower-cased to match the key.
			Map<String, Object> entityReview = new FavouriteEntry(review.getTermId(), review.getTermName().toLowerCase(), review.getTableName().toLowerCase(), review.getImageName(),
					rating, review.getFeedback(), submitTime, "840", "Carcassonne", imageUrl).toReviewMap();

			WriteBatch batch = firestore.batch();
			batch.set(firestore.collection("user_contribution").document(categoryName)
					.collection("user_collection")
					.document(randomCode)
					.collection("review_collection").document(key), entityReview);
			// The user-side map carries the uid, display name and photo URL, which
			// fetchUserReviews reads back as user_id, user_name and user_image_url.
			Map<String, Object> userReview = new FavouriteEntry(rating, review.getFeedback(), submitTime, "840", "Carcassonne", randomCode, userName, imageUrl).toUserMap();
			batch.set(firestore.collection("user_contribution").document(categoryName)
					.collection("entity_collection")
					.document(key)
					.collection("user_list").document(randomCode), userReview);
			try {
				// The commit is asynchronous; its result is only logged, and the UI does not wait
				// for it.
				Task<Void> task = batch.commit();
				task.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							System.out.println("Review check : addReviewToFirebaseDatabase : success");
						} else {
							System.out.println("Review check : addReviewToFirebaseDatabase : fail");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		// Pairs with onStop: this calls onAppStart on start, and onStop calls onAppStop.
		try {
			// Exceptions from the helper are swallowed, so the lifecycle continues; super.onStart
			// runs after the helper calls.
			AppHelper.getInstance(this).onAppStart(this);
			AppHelper.getInstance(this).logEvent("User feedback View");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			// The screen is tracked before onAppStop, and errors are swallowed in the same way as
			// in onStart.
			AppHelper.getInstance(this).trackScreen("User feedback View");
			AppHelper.getInstance(this).onAppStop(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Builds the final review off the main thread, pushes it to Firestore when signed in, then on
	 * the main thread saves it locally, shows a confirmation, and refreshes the view.
	 */
	private class SendUserDataAsync extends
			AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("Review check : SendUserDataToServerAsync : preExecute");
		}

		@Override
		protected Void doInBackground(Void... params) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Both branches re-query the user only when currentUser is still null, so a user
			// captured earlier is reused.
			if (auth==null) {
				auth = FirebaseAuth.getInstance();
				if (currentUser == null) {
					currentUser = auth.getCurrentUser();
				}
			} else {
				if (currentUser == null) {
					currentUser = auth.getCurrentUser();
				}
			}
			String currentDateTime = sdf.format(new Date());
			// Set before addReviewToFirebase runs, because both Firestore maps copy this value.
			submitTime = currentDateTime;
			// A rating-only review is stored with empty feedback text rather than null.
			if (feedbackText == null) feedbackText = "";
			if (currentReview == null) {
				currentReview = new RecipeItem();
			}
			currentReview.setTermId(termId);
			currentReview.setTermName(termName);
			currentReview.setImageName(imageName);
			currentReview.setUserId(userId);
			currentReview.setUserName(currentUser != null ? currentUser.getDisplayName() : null);
			currentReview.setRating(rating +"");
			currentReview.setTableName(tableName);
			currentReview.setFeedback(feedbackText);
			// Starts as 0 and becomes 1 only when a user is signed in and the Firestore write has
			// been started.
			currentReview.setSyncStatus(0);
			currentReview.setTimestamp(currentDateTime);
			if (FirebaseAuth.getInstance().getCurrentUser() != null) {
				currentReview.setSyncStatus(1);
				System.out.println("Review check : SendUserDataToServerAsync : background : userData : Not Null");
				addReviewToFirebase(currentReview);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The Handler is created on the main thread here, so the delayed local save runs there
			// 700 ms later. The first save, made in the click handler, is what
			// showUserContribution shows below.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DataProvider dataProvider = new DataProvider(true);
					dataProvider.saveUserFeedback(currentReview);
				}
			}, 700);
			System.out.println("Review check : SendUserDataToServerAsync : postExecute");

			AppHelper.getInstance(UserFeedbackActivity.this).logSelectItem("Contribution Done", "User feedback");
			Toast toast = Toast.makeText(UserFeedbackActivity.this ,getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
            int col1;
            int col2;
			if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
				col1 = getApplicationContext().getResources().getColor(R.color.black);
				col2 = getApplicationContext().getResources().getColor(R.color.white);
			} else if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
				col1 = getApplicationContext().getResources().getColor(R.color.white);
				col2 = getApplicationContext().getResources().getColor(R.color.black);
			} else {
				if ((getApplicationContext().getResources().getConfiguration().uiMode
						& Configuration.UI_MODE_NIGHT_MASK)
						== Configuration.UI_MODE_NIGHT_YES) {
					col1 = getApplicationContext().getResources().getColor(R.color.black);
					col2 = getApplicationContext().getResources().getColor(R.color.white);
				} else {
					col1 = getApplicationContext().getResources().getColor(R.color.white);
					col2 = getApplicationContext().getResources().getColor(R.color.black);
				}
			}
			View view = toast.getView();
			try {
				view.getBackground().setColorFilter(col1, PorterDuff.Mode.SRC_IN);
				TextView text = view.findViewById(android.R.id.message);
				text.setTextColor(col2);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			toast.show();

			submitProgress.setVisibility(View.GONE);

			// Swaps the submit form for the saved-review card, using the local copy stored in the
			// click handler.
			showUserContribution();

		}
	}
	
	/**
	 * Chooses between the saved-review card and the blank submit form, based on the first local
	 * review for this user and term. If the lookup is empty, a currentReview kept from earlier
	 * still selects the card; for example, right after a submit.
	 */
	public void showUserContribution() {
		System.out.println("UserFeedbackActivity : userContribution");
		DataProvider dataProvider = new DataProvider(true);
		ArrayList<RecipeItem> reviews = dataProvider.getUserFeedback(userId, termId);
		if (reviews.size()>0) currentReview = reviews.get(0);
		if (currentReview != null) {
			loadUserImage(reviewedEntityImage);
			submitLayout.setVisibility(View.GONE);
			reviewedLayout.setVisibility(View.VISIBLE);
			String name = AppHelper.getUserLabel(UserFeedbackActivity.this);
			reviewedUserName.setText(name);
			reviewedTime.setText(currentReview.getTimestamp());
			// The stored rating string, such as "4.0", is parsed back for the read-only stars.
			reviewedRatingBar.setRating(Float.parseFloat(currentReview.getRating()));
			// Collapses doubled single quotes into one; for example, "it''s" is shown as "it's".
			reviewedDescription.setText(currentReview.getFeedback().replaceAll("''","'"));
		} else {
			loadUserImage(entityImage);
			submitLayout.setVisibility(View.VISIBLE);
			reviewedLayout.setVisibility(View.GONE);
			entityText.setText(termName);
			entityText.setMovementMethod(new ScrollingMovementMethod());
			// Cancel is hidden on a fresh form, because there is no saved review to return to.
			cancelEdit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reachable only from the edit button on the saved-review card, so a current review is
	 * expected. It fills the form and records originalRating and originalText for the
	 * unchanged-submit check. setText fires the TextWatcher, which sets feedbackText to the
	 * trimmed text.
	 */
	public void showEditForm() {
		DataProvider dataProvider = new DataProvider(true);
		ArrayList<RecipeItem> reviews = dataProvider.getUserFeedback(userId, termId);
		if (reviews.size()>0) currentReview = reviews.get(0);
		submitLayout.setVisibility(View.VISIBLE);
		reviewedLayout.setVisibility(View.GONE);
		entityText.setText(termName);
		entityText.setMovementMethod(new ScrollingMovementMethod());
		cancelEdit.setVisibility(View.VISIBLE);
		rateBar.setRating(Float.parseFloat(currentReview.getRating()));
		experienceEdit.setText(currentReview.getFeedback());
		originalRating = Double.valueOf(currentReview.getRating());
		originalText = currentReview.getFeedback();
		loadUserImage(entityImage);
	}
	
	/**
	 * Returns a new square bitmap, width by width, with the source scaled into it and clipped to a
	 * circle. For a 100x150 input, the output is 100x100, the circle is centred at (49.5, 49.5)
	 * with radius 50, and the source is squeezed vertically to fit.
	 */
	public Bitmap circularBitmap(Bitmap bitmap) {
        // Initialize a new Bitmap to make it circular
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getWidth(), Bitmap.Config.ARGB_8888);

        // the size of bitmap
        int height=bitmap.getWidth();
        int width=bitmap.getWidth();

        // Initialize a new Canvas to transfer bitmap source
        Canvas c=new Canvas(output);

        // Initialize a new Path to insert
        // the shape of object to the canvas
        Path path = new Path();
        // Add a circle to the path
        path.addCircle(((float) width - 1) / 2, ((float)height - 1) / 2,
                Math.min(((float) width), ((float)height)) / 2, Path.Direction.CCW);

        // At last, clip the circular path from canvas
        c.clipPath(path);
        // Draw the bitmap to canvas
        c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight()), new Rect(0, 0, width, height), null);
        // Return the circular bitmap
        return output;
    }
	

	/**
	 * If user is logged in, set his/her profile pic into ImageView otherwise
	 * default user pic.
	 * 
	 * @param userImageView view that shows the picture
	 */
	public void loadUserImage(final ImageView userImageView) {

        // Re-queries the signed-in user, so a sign-in made after construction is picked up.
        if (currentUser==null) {
            currentUser = auth.getCurrentUser();
        }
        Uri photoUrl = null;
        try {
            photoUrl = currentUser.getPhotoUrl();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The default picture is shown while loading and on failure, with the view disabled. A
        // loaded photo replaces it with the circular crop.
        Picasso.with(this).load(photoUrl).into(new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                userImageView.setImageResource(R.drawable.user_default);
                userImageView.setEnabled(false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                userImageView.setImageResource(R.drawable.user_default);
                userImageView.setEnabled(false);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                userImageView.setImageBitmap(circularBitmap(bitmap));
            }
        });
	}



	
	/**
	 * Loads every entry in the entity's user_list, keeps those not written by the signed-in user,
	 * and hands them to showFetchedReviews. showFetchedReviews runs on every completion,
	 * successful or not, so the progress bar is hidden either way.
	 */
	private void fetchUserReviews() {
		System.out.println("fetching users reviews : fetching");
		String userId = getSignedInUserId();
		// Same key format as addReviewToFirebase; for example, table "Flora" and term 7 give
		// "flora_7".
		String entityKey = tableName.toLowerCase() + "_" + termId;
		FirebaseFirestore.getInstance().collection("user_contribution")
				.document(categoryName)
				.collection("entity_collection")
				.document(entityKey)
				.collection("user_list")
				.get()
                .addOnCompleteListener(	this, new
                OnCompleteListener<QuerySnapshot>() {

                    public void onComplete(Task<QuerySnapshot> task) {
						System.out.println("fetching users reviews : fetching : complete listener");
                        if (task.isSuccessful()) {
							RecipeItem item;
                            // A document that fails to parse is skipped by the catch below, and
                            // the loop goes on with the rest.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                try {
									String userIdA = (String)document.getData().get("user_id");
									String userName = (String)document.getData().get("user_name");
                                    // The signed-in user's own entry is left out, because the
                                    // screen shows it separately from local storage; ids compare
                                    // case-insensitively.
                                    if (!userId.equalsIgnoreCase(userIdA)) {
										// String.valueOf turns a numeric rating into text, such as
										// 4.5 into "4.5", matching how local reviews store
										// ratings.
										item = new RecipeItem((String) document.getData().get("user_name"),
                                                Uri.parse(String.valueOf((document.getData().get("user_image_url")))),
                                                String.valueOf((document.getData().get("entity_rating"))),
                                                (String) (document.getData().get("entity_feedback")),
                                                (String) (document.getData().get("entity_rate_timeStamp")));
                                        reviews.add(item);
                                    }

                                    System.out.println("fetching users reviews : fetching : sync() method : size" + reviews.size());
                                    System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : size" + reviews.size());
                                    System.out.println("Entities size : " + reviews.size());

                                } catch (Exception e) {
									System.out.println("fetching users reviews : fetching : exception caught");
									e.printStackTrace();
                                }
                            }
							showFetchedReviews();
                        } else {
							System.out.println("fetching users reviews : fetching : complete listener : task unsuccessful");
							showFetchedReviews();
                            System.out.println("getEduBankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");

						}
					}

				}).addOnFailureListener(this, new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				System.out.println("fetching users reviews : fetching : fail listener");
				showFetchedReviews();
				System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : failListener");
				System.out.println("getEduBankListFromFirebaseDb : addOnFailureListener ");
			}
				});
	}

	/**
	 * Returns the Firebase uid, or null when nobody is signed in; a user found here is cached in
	 * currentUser for later calls.
	 */
	private String getSignedInUserId() {
		String userId = null;
		if (currentUser == null) {
			currentUser = auth.getCurrentUser();
			if (currentUser != null) {
				userId = currentUser.getUid();
			}
		} else {
			userId = currentUser.getUid();
		}
		return userId;
	}

	/**
	 * Hides the spinner, then shows either the list or the "no reviews" text. Afterwards it
	 * replaces the list with a new empty one; the adapter keeps the old list, and the next fetch
	 * starts empty.
	 */
	private void showFetchedReviews() {
		System.out.println("fetching users reviews : postFetching");
		progressBar.setVisibility(View.GONE);
		if (reviews.size()!=0) {
			System.out.println("fetching users reviews : postFetching : recycler view");
			noReviewText.setVisibility(View.GONE);
			reviewRecyclerView.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Newest first, by comparing timestamp strings. List.sort and Comparator.comparing
				// need API 24, so older devices keep the order the query returned.
				reviews.sort(Comparator.comparing(RecipeItem::getTimestamp).reversed());
			}
			adapter = new ReviewAdapter(UserFeedbackActivity.this, reviews, UserFeedbackActivity.this);
			reviewRecyclerView.setAdapter(adapter);
			System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : adapter set");
		} else  {
			System.out.println("fetching users reviews : postFetching : no review found");
			System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : size is 0");
			noReviewText.setVisibility(View.VISIBLE);
			reviewRecyclerView.setVisibility(View.GONE);
		}
		reviews = new ArrayList<>();

	}

	/**
	 * Resets the list area to its loading state before the asynchronous fetch starts.
	 */
	private void startFetch() {
		System.out.println("fetching users reviews : preFetch");
		reviewRecyclerView.setVisibility(View.GONE);
		noReviewText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		fetchUserReviews();
	}

	/**
	 * DARKMODE and LIGHTMODE force a palette, and any other stored value follows the system night
	 * flag. When that flag is neither YES nor NO, no colours are applied and the layout defaults
	 * remain.
	 */
	public void applyTheme(SharedPreferences prefs){
		if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {

			loginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			// In dark mode the edit and delete buttons get transparent backgrounds with white
			// icons, so they sit on the grey card.
			editButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			editButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_edit3_white));
			deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			deleteButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_delete_white));
			submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
			reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
			entityText.setTextColor(getResources().getColor(R.color.white));
			experienceEdit.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			// This second background call is the one that takes effect, so the feedback box ends
			// up greyy.
			experienceEdit.setBackgroundColor(getResources().getColor(R.color.greyy));
			experienceEdit.setTextColor(getResources().getColor(R.color.white));
			reviewedUserName.setTextColor(getResources().getColor(R.color.white));
			noReviewText.setTextColor(getResources().getColor(R.color.white));

		} else if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {

			loginLayout.setBackgroundColor(getResources().getColor(R.color.white));
			submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
			recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
			reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
			editButton.setBackgroundColor(getResources().getColor(R.color.white));
			editButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_edit3));
			deleteButton.setBackgroundColor(getResources().getColor(R.color.white));
			deleteButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_delet));
			submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
			reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));
			entityText.setTextColor(getResources().getColor(R.color.black));
			experienceEdit.setBackgroundColor(getResources().getColor(R.color.white));
			experienceEdit.setTextColor(getResources().getColor(R.color.black));
			reviewedUserName.setTextColor(getResources().getColor(R.color.black));
			noReviewText.setTextColor(getResources().getColor(R.color.black));


		} else {
			if ((getApplicationContext().getResources().getConfiguration().uiMode
					& Configuration.UI_MODE_NIGHT_MASK)
					== Configuration.UI_MODE_NIGHT_YES) {

				loginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
				submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
				recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
				reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.darkGrey));
				editButton.setBackgroundColor(getResources().getColor(R.color.transparent));
				editButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_edit3_white));
				deleteButton.setBackgroundColor(getResources().getColor(R.color.transparent));
				deleteButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_delete_white));
				submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
				reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
				entityText.setTextColor(getResources().getColor(R.color.white));
				experienceEdit.setBackgroundColor(getResources().getColor(R.color.darkGrey));
				experienceEdit.setBackgroundColor(getResources().getColor(R.color.greyy));
				experienceEdit.setTextColor(getResources().getColor(R.color.white));
				reviewedUserName.setTextColor(getResources().getColor(R.color.white));
				noReviewText.setTextColor(getResources().getColor(R.color.white));

			} else if ((getApplicationContext().getResources().getConfiguration().uiMode
					& Configuration.UI_MODE_NIGHT_MASK)
					== Configuration.UI_MODE_NIGHT_NO) {

				loginLayout.setBackgroundColor(getResources().getColor(R.color.white));
				submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
				recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
				reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
				editButton.setBackgroundColor(getResources().getColor(R.color.white));
				editButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_edit3));
				deleteButton.setBackgroundColor(getResources().getColor(R.color.white));
				deleteButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_delet));
				submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
				reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));
				entityText.setTextColor(getResources().getColor(R.color.black));
				experienceEdit.setBackgroundColor(getResources().getColor(R.color.white));
				experienceEdit.setTextColor(getResources().getColor(R.color.black));
				reviewedUserName.setTextColor(getResources().getColor(R.color.black));
				noReviewText.setTextColor(getResources().getColor(R.color.black));

			}

		}

	}
}
