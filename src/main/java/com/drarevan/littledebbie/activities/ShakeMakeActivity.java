/*
 * Spins a carousel of recipe images and shows the name of whichever recipe the carousel reports as
 * selected. A shake, picked up by ShakeDetector, spins it again, and the button opens the selected
 * recipe in RecipeActivity. On resume, if online, it shows the carousel at once or starts
 * downloading all recipe images and polls every second until they are done. Shake detection runs
 * only between onResume and onPause, and polling is cancelled in onStop.
 */
package com.drarevan.littledebbie.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarevan.lib.ShakeDetector;
import com.drarevan.lib.carousel.Carousel;
import com.drarevan.lib.carousel.CarouselAdapter;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.littledebbie.MyApp;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.managers.RecipeDataManager;
import com.drarevan.littledebbie.models.Recipe;

import java.util.ArrayList;

public class ShakeMakeActivity extends BaseActivity implements ShakeDetector.OnShakeListener, Carousel.CarouselListener {

	/**
	 * Polling interval in milliseconds for the image-download check.
	 */
	private final static long IMAGE_CHECK_INTERVAL = 1000;

	private TextView recipeTextView;

	private ShakeDetector shakeDetector;
	private Carousel carousel;

	private final Handler handler = new Handler();
	/**
	 * Re-posts itself every interval until all images are downloaded, then closes the dialog and
	 * builds the carousel.
	 */
	private final Runnable imageChecker = new Runnable() {
		public void run() {
			RecipeDataManager manager = RecipeDataManager.getInstance();
			if (manager.checkDidDownloadAllRecipeImages()) {
				dismissProgressDialog();
				showCarousel();
			} else {
				handler.postDelayed(this, IMAGE_CHECK_INTERVAL);
			}
		}
	};

	private ArrayList<Recipe> recipes;
	private Recipe currentSelectedRecipe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topNavType = TopNavType.SHORT_TOP_NAV;
		setContentView(R.layout.activity_shake_make);

		recipeTextView = (TextView) findViewById(R.id.recipe_selected_textView);

		shakeDetector = new ShakeDetector(MyApp.getContext(), this);

		carousel = (Carousel) findViewById(R.id.carousel);
		carousel.setCarouselListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		shakeDetector.registerShakeListener();
		if (InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
			RecipeDataManager recipeDataManager = RecipeDataManager.getInstance();
			// Kept so that selectionChanged can map a carousel position to a recipe. showCarousel
			// also builds its images from getRecipes(), so positions line up with this list.
			recipes = recipeDataManager.getRecipes();
			if (!recipeDataManager.checkDidDownloadAllRecipeImages()) {
				recipeDataManager.downloadAllRecipeImages();
				showProgressDialog(null, getResources().getString(R.string.loading));
				// The first check runs one interval after the download starts.
				handler.postDelayed(imageChecker, IMAGE_CHECK_INTERVAL);
			} else {
				showCarousel();
			}
		}
	}

	@Override
	public void onPause() {
		shakeDetector.unregisterShakeListener();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops polling so the carousel is not built while the screen is stopped; the next
		// onResume starts it again if needed.
		handler.removeCallbacks(imageChecker);
	}

	// ****************************************************** //
	// View Actions //
	// ****************************************************** //

	public void onClickHereButtonClicked(View v) {
		// Does nothing until the carousel has reported at least one selection.
		if (currentSelectedRecipe != null) {
			RecipeActivity.recipeToDisplay = currentSelectedRecipe;
			launchActivity(RecipeActivity.class);
		}
	}

	// ****************************************************** //
	// Other Methods //
	// ****************************************************** //

	@Override
	public void onShake(int shakeCount) {
		// Spins with the same bounds that showCarousel uses for its first spin.
		carousel.randomSpinCarousel(8000, 12000);
	}
	

	public void showCarousel() {
		// Let's get the images
		RecipeDataManager dataManager = RecipeDataManager.getInstance();
		ArrayList<Bitmap> recipeImages = new ArrayList<Bitmap>();
		for (Recipe r : dataManager.getRecipes()) {
			recipeImages.add(r.imageBitmap);
		}

		// With no recipes the carousel is left uninitialised and nothing spins.
		if (recipeImages.size() > 0) {
			// Scale the images to about two thirds of the screen width
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// For example, a 1080 px wide screen gives 712 (1080 × 0.66 = 712.8, truncated). With
			// a first bitmap 500 px wide, the scale is 1.424, and that one factor is applied to
			// every image.
			int imageWidth = (int)((float)size.x * 0.66f);
			int bitmapWidth = recipeImages.get(0).getWidth();
			float scaleFactor = (float)imageWidth / (float)bitmapWidth;

			carousel.initCarousel(recipeImages, scaleFactor, true);
			carousel.randomSpinCarousel(8000, 12000);
			carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {
					
				}
			});
		}
	}

	@Override
	public void selectionChanged(int pos) {
		// pos indexes the recipes list loaded in onResume.
		currentSelectedRecipe = recipes.get(pos);
		recipeTextView.setText(currentSelectedRecipe.name);
	}

}
