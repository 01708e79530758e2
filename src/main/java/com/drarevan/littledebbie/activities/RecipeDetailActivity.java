/*
 * Shows a recipe's ingredients and directions under fixed headings, each list turned into text by
 * RecipeDataManager. The recipe comes from the static recipeToDisplay, which RecipeActivity sets
 * before launching this screen. Sharing sends the name and web link through a chooser.
 */
package com.drarevan.littledebbie.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.managers.RecipeDataManager;
import com.drarevan.littledebbie.models.Recipe;

public class RecipeDetailActivity extends BaseActivity {
	
	private TextView titleIngredientsTextView;
	private TextView detailIngredientsTextView;
	private TextView titleDirectionsTextView;
	private TextView detailDirectionsTextView;
	
	/**
	 * Set by RecipeActivity before launch and cleared in onDestroy, so each launch needs the
	 * caller to set it again.
	 */
	public static Recipe recipeToDisplay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topNavType = TopNavType.SHORT_TOP_NAV;
		setContentView(R.layout.activity_recipe_detail);
		
		titleIngredientsTextView = (TextView) findViewById(R.id.recipe_title_ingredients_textView);
		detailIngredientsTextView = (TextView) findViewById(R.id.recipe_detail_ingredients_textView);
		titleDirectionsTextView = (TextView) findViewById(R.id.recipe_title_directions_textView);
		detailDirectionsTextView = (TextView) findViewById(R.id.recipe_detail_directions_textView);
		
		// With no recipe set, the four text views keep whatever the layout gives them.
		if (recipeToDisplay != null) {
			titleIngredientsTextView.setText("Ingredients");
			detailIngredientsTextView.setText(RecipeDataManager.getInstance().listStringForLineItems(recipeToDisplay.ingredients));
			titleDirectionsTextView.setText("Directions");
			detailDirectionsTextView.setText(RecipeDataManager.getInstance().listStringForLineItems(recipeToDisplay.directions));
		}
	}
	
	@Override
	public void onDestroy() {
		// Cleared so a later launch cannot show this recipe unless the caller sets it again.
		recipeToDisplay = null;
		super.onDestroy();
	}
	
	/* ---------------- View actions ---------------- */
	
	public void onBackButtonClicked(View v) {
		super.onBackPressed();
	}
	
	public void onShareButtonClicked(View v) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this Little Debbie Recipe! "
								+ recipeToDisplay.name + System.getProperty("line.separator")
								+ recipeToDisplay.webLink);
		startActivity(Intent.createChooser(shareIntent, "Share with"));
	}

}
