/*
 * Shows nutrient values either for one ingredient of a recipe or for the whole recipe, depending
 * on the "isRecipeImageClick" extra. The recipe's ingredients are read from DbManager by
 * "recipeId". In the recipe case, NutrientLoadTask merges every ingredient's nutrients off the UI
 * thread and names in a message the ingredients that have no measure or no data. In the
 * single-ingredient case, the selected ingredient's nutrients are fetched at once if it has none
 * yet. Both paths sort the list by name, reverse it, give it to a NutrientAdapter and cancel the
 * progress dialog opened at the start.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DbManager;
import app.model.Ingredient;
import app.model.NutrientInfo;
import app.model.RecipeDetail;
import app.ui.adapter.NutrientAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NutrientValues extends BaseActivity {

	private RecipeDetail recipe;
	private TextView ingredientNameView;
	private ImageView ingredientImageView;
	private String imageName;
	private TextView driTextView;
	private ListView nutrientList;
	private TextView quantityTitleView;
	/**
	 * Filled by NutrientLoadTask in the recipe path; the single-ingredient path shows the
	 * ingredient's own list instead.
	 */
	private List<NutrientInfo> nutrients;
	/**
	 * ingredientIds and quantities are used as parallel lists, and only index 0 is read: the base
	 * ingredient and its gram quantity.
	 */
	private List<Integer> ingredientIds;
	private ArrayList<Float> quantities;
	private NutrientAdapter nutrientAdapter;
	private String screenName;
	private boolean isRecipeImageClick;
	private int baseIngredientId;
	private float gramEquivalentQuantity;
	private ProgressDialog progressDialog;
	private int recipeId;
	
	
	/**
	 * Index into recipe.getIngredients() of the ingredient shown when the recipe image was not
	 * clicked.
	 */
	private int selectedIngredientPos;
	private Toolbar toolbar;
	Bundle extras;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog cannot be cancelled by the user. It stays up until one of the two loading
		// paths calls cancel.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_data));
		progressDialog.setCancelable(false);
		progressDialog.show();
		screenName = "Nutrition";
		 extras = getIntent().getExtras();
		
		recipe = new RecipeDetail();
		// getInt yields 0 when the extra is absent, so a missing id looks up recipe 0.
		recipeId = extras.getInt("recipeId");
		recipe.setIngredients(DbManager.getInstance(this).getRecipeIngredients(recipeId)); 
		recipe.setName(extras.getString("recipeName"));
		recipe.setImage(extras.getString("recipeImage"));
		selectedIngredientPos=extras.getInt("selected_ingredient_pos");
		setContentView(R.layout.nutrition_footer_layout);
		drawerToggleEnabled = false;
		toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        setToolbarTitle("Nutritional Value");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		loadBannerAd();

		ingredientImageView = (ImageView) findViewById(R.id.ingredient_image_textview);
		ingredientNameView = (TextView) findViewById(R.id.ingredient_textview);
		driTextView = (TextView) findViewById(R.id.textview_dri);
		nutrientList = (ListView) findViewById(android.R.id.list);
		// Inside a scrolling parent, pressing down stops the parent from intercepting touches so
		// the list can scroll itself, and lifting the finger releases that. The event is forwarded
		// to the list, and returning true consumes it here.
		nutrientList.setOnTouchListener(new View.OnTouchListener()
	    {
	     // Setting on Touch Listener for handling the touch inside ScrollView
	     @Override
	     public boolean onTouch(View v, MotionEvent event)
	     {
	      // Disallow the touch request for parent scroll on touch of child view
	      switch (event.getAction()){
	         case MotionEvent.ACTION_DOWN:
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            break;

	         case MotionEvent.ACTION_UP:
	            v.getParent().requestDisallowInterceptTouchEvent(false);
	            break;
	      }

	      v.onTouchEvent(event);
	      return true;
	     }
	    });
		quantityTitleView = (TextView) findViewById(R.id.quantity_title);
		ingredientIds = new ArrayList<Integer>();
		quantities = new ArrayList<Float>();
		nutrients = new ArrayList<NutrientInfo>();

		baseIngredientId = extras.getInt("baseingredientid");
		// The extra key is read exactly as written, and getFloat yields 0.0f if it is missing.
		gramEquivalentQuantity = extras.getFloat("GramEquavalentQuantity");
		isRecipeImageClick = extras.getBoolean("isRecipeImageClick");
		if (isRecipeImageClick) {
			TextView quantityTitle = (TextView)findViewById(R.id.quantity_title);
			quantityTitle.setText(R.string.qty);

			TextView driTitle = (TextView)findViewById(R.id.tv_dri);
			driTitle.setText(R.string.dri_title_forRecipe_Nutiriton);
			NutrientLoadTask nutrientLoadTask = new NutrientLoadTask();
			// From Honeycomb on, the task runs on the thread pool executor rather than the serial
			// default, so it does not wait behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				nutrientLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			    			new Void[0]);
			} else {
			    nutrientLoadTask.execute(new Void[0]);
			} 
			
		} else {
		
		// The base ingredient id and its gram quantity go in at index 0, which is the only index
		// read below.
		ingredientIds.add(baseIngredientId);	
		quantities.add(gramEquivalentQuantity);
		// Nutrients are cached on the ingredient object and fetched from the database only when
		// that list is null or empty.
		if(recipe.getIngredients().get(selectedIngredientPos).getNutrients()==null || recipe.getIngredients().get(selectedIngredientPos).getNutrients().size()==0)
			recipe.getIngredients().get(selectedIngredientPos).setNutrients(DbManager
					.getInstance(this.getApplicationContext()).getNutrients(
							ingredientIds.get(0), quantities.get(0), false));
		// The comparator sorts names case-insensitively, and the reverse below makes the order
		// descending. For example, "iron", "Zinc", "Protein" sort to iron, Protein, Zinc and then
		// show as Zinc, Protein, iron.
		Collections.sort(recipe.getIngredients().get(selectedIngredientPos).getNutrients(),
				new Comparator() {
					public int compare(Object obj1, Object obj2) {
						NutrientInfo nutrientInfo1 = (NutrientInfo) obj1;
						NutrientInfo nutrientInfo2 = (NutrientInfo) obj2;
						return nutrientInfo1.getName().compareToIgnoreCase(
								nutrientInfo2.getName());
					};
				});
		Collections.reverse(recipe.getIngredients().get(selectedIngredientPos).getNutrients());
		if (recipe.getIngredients().get(selectedIngredientPos).getNutrients() != null && recipe.getIngredients().get(selectedIngredientPos).getNutrients().size() != 0) {
			recipe.getIngredients().get(selectedIngredientPos).getNutrients().size();
		}
		// The adapter receives the ingredient's own list, so the sorted and reversed order is what
		// the list shows.
		nutrientAdapter = new NutrientAdapter(this, this,
				recipe.getIngredients().get(selectedIngredientPos).getNutrients());
		nutrientList.setAdapter(nutrientAdapter);
		// Only this synchronous path cancels the dialog here; the task path cancels it in
		// onPostExecute.
		progressDialog.cancel();
		}

		ingredientNameView.setText(AppHelper.toTitleCase(recipe.getName()," "));
		// The image name is lower-cased, and the full path is storagePath followed by the
		// imageSaveLocationPart string and that name. Both the name and the path go to
		// loadImageWithCache.
		imageName = recipe.getImage().toLowerCase();

		String fullImagePath = AppConfig.storagePath
				+ getString(R.string.imageSaveLocationPart) + imageName;
		loadImageWithCache(this,ingredientImageView,imageName,fullImagePath, true);

	}

	/**
	 * Computes the recipe-wide nutrient list in doInBackground and does all view updates in
	 * onPostExecute on the UI thread.
	 */
	class NutrientLoadTask extends AsyncTask<Void, Void, String> {

		/**
		 * Ingredients whose measure is 0 or whose nutrient lookup came back null or empty; their
		 * names feed the message on driTextView.
		 */
		private List<Ingredient> unusedIngredients;
		private List<NutrientInfo> ingredientNutrients;
		private String unusedNames;

		public NutrientLoadTask() {
			unusedIngredients = new ArrayList<Ingredient>();
			ingredientNutrients = new ArrayList<NutrientInfo>();
			unusedNames = new String();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sum up the nutrients of all ingredients and remember those without data
			for (int i = 0; i < recipe.getIngredients().size(); i++) {

				// Each ingredient is queried with its id and its measure, with the last flag set
				// to true, unlike the single-ingredient path.
				ingredientNutrients = DbManager
						.getInstance(NutrientValues.this).getNutrients(
								recipe.getIngredients().get(i).getId(),
								recipe.getIngredients().get(i).getMeasure(), true);

				// An ingredient counted as unused here is still passed to the merge below.
				if (recipe.getIngredients().get(i).getMeasure() == 0
						|| ingredientNutrients == null
						|| ingredientNutrients.size() == 0)
					unusedIngredients.add(recipe.getIngredients().get(i));

				// The first ingredient's list becomes the starting total, and each later list is
				// combined into it with NutrientInfo.merge.
				if (i == 0)
					nutrients = ingredientNutrients;
				else 
				    nutrients = NutrientInfo.merge(nutrients,
							ingredientNutrients);
			}
			// The result carries nothing; the output lives in the nutrients and unusedIngredients
			// fields.
			return null;
		}

		@Override
		protected void onPostExecute(String bookListStatus) {
			
			// Joins the names into prose: A stays "A", A and B give "A and B", and A, B, C give
			// "A, B and C", since only the last name gets " and ".
			for (int i = 0; i < unusedIngredients.size(); i++) {
				if (i == 0) unusedNames = unusedNames+ AppHelper.toTitleCase(unusedIngredients.get(i).getName()," ");
				else if(i == unusedIngredients.size()-1) unusedNames = unusedNames+" and "+ AppHelper.toTitleCase(unusedIngredients.get(i).getName()," ");
				else unusedNames = unusedNames+ ", "+ AppHelper.toTitleCase(unusedIngredients.get(i).getName()," ");
			}

			// One unused name takes message part 2, several take part 3, and with none the text
			// view's height is set to 0 so it takes no space.
			if (unusedIngredients.size() == 1) {
				driTextView
						.setText(getString(R.string.nutrition_not_used_msg1)
								+ " "
								+ unusedNames
								+ " "
								+ getString(R.string.nutrition_not_used_msg2));
			} else if (unusedIngredients.size() > 1) {
				driTextView
						.setText(getString(R.string.nutrition_not_used_msg1)
								+ " "
								+ unusedNames
								+ " "
								+ getString(R.string.nutrition_not_used_msg3));
			} else {
				driTextView.setHeight(0);
			}
			quantityTitleView.setText(R.string.qty);
			// The comparator handles nulls: named entries sort before entries with a null name,
			// and null entries compare equal. After the reverse, entries with null names come
			// first, for example [a, b, null] becomes [null, b, a].
			Collections.sort(nutrients,
					new Comparator() {
						public int compare(Object obj1, Object obj2) {
							NutrientInfo nutrientInfo1 = (NutrientInfo) obj1;
							NutrientInfo nutrientInfo2 = (NutrientInfo) obj2;
							if (nutrientInfo1 != null && nutrientInfo2 != null) {
								if (nutrientInfo1.getName() != null
										&& nutrientInfo2.getName() != null) {
									return nutrientInfo1.getName()
											.compareToIgnoreCase(
													nutrientInfo2.getName());
								} else if (nutrientInfo1 != null
										&& nutrientInfo2 != null
										&& nutrientInfo1.getName() != null
										&& nutrientInfo2.getName() == null) {
									return -1;
								} else if (nutrientInfo1 != null
										&& nutrientInfo2 != null
										&& nutrientInfo1.getName() == null
										&& nutrientInfo2.getName() != null) {
									return 1;
								}
							}
							return 0;
						};
					});
			Collections.reverse(nutrients);
			nutrientAdapter = new NutrientAdapter(NutrientValues.this,
					NutrientValues.this, nutrients);
			nutrientList.setAdapter(nutrientAdapter);
			// The dialog is cancelled only after the adapter is in place.
			progressDialog.cancel();
			super.onPostExecute(bookListStatus);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		   // Home finishes the activity, and any other item returns false whatever the superclass
		   // returned.
		   switch (item.getItemId()) {
	          case android.R.id.home:
	              this.finish();
	              return true;
		   }
		return false;
	}
	@Override 
	protected void onStart() {
		try{
			AppHelper.getInstance(this).onAppStart(this);
			// The logged name and the tracked name are both "Nutrition page", built from
			// screenName.
			AppHelper.getInstance(this).logEvent(screenName + " page");
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStart();
	} 

	@Override 
	protected void onStop() {
		try{
			AppHelper.getInstance(this).trackScreen(screenName + " page");
			AppHelper.getInstance(this).onAppStop(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	} 
}
