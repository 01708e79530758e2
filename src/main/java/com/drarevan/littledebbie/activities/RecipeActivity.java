/*
 * Shows one recipe's image, name and servings, taking the recipe from the static recipeToDisplay
 * set by the launching screen instead of from intent extras. From here the user can open the
 * detail screen, passing the same recipe on through RecipeDetailActivity's static field, email the
 * ingredient list, or share the name and web link.
 */
package com.drarevan.littledebbie.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.managers.RecipeDataManager;
import com.drarevan.littledebbie.models.Recipe;

public class RecipeActivity extends BaseActivity {

	private ImageView recipeImageView;
	private TextView recipeTitleTextView;
	private TextView recipeServingsTextView;
	
	/**
	 * Set by the caller before launch. This class never clears it, so it keeps pointing at the
	 * last recipe shown.
	 */
	public static Recipe recipeToDisplay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topNavType = TopNavType.SHORT_TOP_NAV;
		setContentView(R.layout.activity_recipe);
		
		recipeImageView = (ImageView) findViewById(R.id.recipe_imageView);
		recipeTitleTextView = (TextView) findViewById(R.id.recipe_title_textView);
		recipeServingsTextView = (TextView) findViewById(R.id.recipe_servings_textView);
		
		if (recipeToDisplay != null) {
			// The image is loaded off the main thread and placed into the view when ready.
			ImageLoader.getInstance().offthreadedImageForPath(recipeToDisplay.image, recipeImageView, null);
			recipeTitleTextView.setText(recipeToDisplay.name);
			recipeServingsTextView.setText(recipeToDisplay.serves);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// ****************************************************** //
	//					Open View Actions					  //
	// ****************************************************** //
	
	public void onBackButtonClicked(View v) {
		super.onBackPressed();
	}
	
	public void onRecipeButtonClicked(View v) {
		// Set before launching, because the detail screen reads its static field in onCreate.
		RecipeDetailActivity.recipeToDisplay = recipeToDisplay;
		launchActivity(RecipeDetailActivity.class);
	}
	
	public void onShoppingListButtonClicked(View v) {
		// If no app can handle the send intent, the ActivityNotFoundException is caught and
		// nothing happens.
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, recipeToDisplay.name);
			// The body is the ingredient list formatted into one string by RecipeDataManager.
			emailIntent.putExtra(Intent.EXTRA_TEXT, RecipeDataManager.getInstance().listStringForLineItems(recipeToDisplay.ingredients));
			emailIntent.setType("text/plain");
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	public void onShareButtonClicked(View v) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this Little Debbie Recipe! "
								+ recipeToDisplay.name + System.getProperty("line.separator")
								+ recipeToDisplay.webLink);
		// A chooser titled "Share with" lets the user pick an app each time.
		startActivity(Intent.createChooser(shareIntent, "Share with"));
	}
}
