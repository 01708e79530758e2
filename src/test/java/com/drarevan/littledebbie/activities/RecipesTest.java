/*
 * Tests recipe data and the recipe screens. Starting the home screen loads the bundled recipes,
 * and the shake screen fills a carousel with one view per recipe. A simulated accelerometer shake
 * changes the selected recipe, which then opens on the recipe screen. The detail screen shows
 * numbered lists, single XML items each become one-element lists, and the carousel stays empty
 * when a recipe image cannot load.
 */
package com.drarevan.littledebbie.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.lib.XMLHandler;
import com.drarevan.lib.carousel.Carousel;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.ServerTestBase;
import com.drarevan.littledebbie.managers.RecipeDataManager;
import com.drarevan.littledebbie.models.Recipe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest extends ServerTestBase {

    /**
     * Matches the exact name and fails the test with that name when nothing matches, rather than
     * returning null.
     */
    private static Recipe find(List<Recipe> recipes, String name) {
        for (Recipe recipe : recipes) {
            if (recipe.name.equals(name)) {
                return recipe;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theBundledRecipesParseWithTheirLists() {
        // The test relies on starting the home screen to load the recipes into the
        // RecipeDataManager singleton.
        Robolectric.setupActivity(HomeActivity.class);
        Recipe recipe = find(RecipeDataManager.getInstance().getRecipes(), "Cocoa Roll Trifle");
        assertEquals("Serves 10", recipe.serves);
        assertEquals("http://recipes.snackfoods.example/recipes/cocoa-roll-trifle.png", recipe.image);
        assertEquals(3, recipe.ingredients.size());
        assertEquals("8 cocoa rolls, sliced", recipe.ingredients.get(0));
        assertEquals(2, recipe.directions.size());
    }

    @Test
    public void aShakeSpinsTheCarouselAndTheChosenRecipeOpens() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before any screen starts, so the shake screen finds it when
        // it registers its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.onShakeBakeClicked(null);
        ShakeMakeActivity shakeMake = next(home, ShakeMakeActivity.class);
        Carousel carousel = (Carousel) shakeMake.findViewById(R.id.carousel);
        // Carousel views appear only after background loading, so the wait lasts until the first
        // one is added.
        waitFor(() -> carousel.getChildCount() > 0);
        assertEquals(RecipeDataManager.getInstance().getRecipes().size(), carousel.getChildCount());
        TextView selected = (TextView) shakeMake.findViewById(R.id.recipe_selected_textView);
        // Advancing 13 seconds before the watcher is attached keeps earlier text changes out of
        // the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));

        Set<String> names = new HashSet<String>();
        selected.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // A set counts each recipe name once, however often it is shown during the spin.
            public void afterTextChanged(Editable s) {
                names.add(s.toString());
            }
        });
        // Values of 30 on every axis are far above gravity, about 9.8 m/s², and are expected to
        // count as a shake.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {30, 30, 30}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        // Three distinct names means the spin showed at least three different recipes.
        assertEquals(3, names.size());

        // The recipe screen must show the carousel's final selection, and its image loads in the
        // background before it becomes a BitmapDrawable.
        shakeMake.onClickHereButtonClicked(null);
        RecipeActivity recipeScreen = next(shakeMake, RecipeActivity.class);
        assertEquals(selected.getText().toString(), ((TextView) recipeScreen.findViewById(R.id.recipe_title_textView)).getText().toString());
        ImageView image = (ImageView) recipeScreen.findViewById(R.id.recipe_imageView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theDetailScreenNumbersIngredientsAndDirections() {
        Robolectric.setupActivity(HomeActivity.class);
        // The screen shows whichever recipe is in this static field, so it is set before the
        // screen is built.
        RecipeActivity.recipeToDisplay = find(RecipeDataManager.getInstance().getRecipes(), "Oat Cream Pie Parfait");
        RecipeActivity recipeScreen = Robolectric.setupActivity(RecipeActivity.class);
        assertEquals("Serves 4", ((TextView) recipeScreen.findViewById(R.id.recipe_servings_textView)).getText().toString());

        recipeScreen.onRecipeButtonClicked(null);
        RecipeDetailActivity detail = next(recipeScreen, RecipeDetailActivity.class);
        // Items are joined with the platform line separator and a blank line between numbered
        // entries, so the expected text is built the same way.
        String nl = System.getProperty("line.separator");
        assertEquals("1) 4 oat cream pies, crumbled" + nl + nl + "2) 2 cups vanilla yogurt" + nl + nl + "3) 1 cup sliced strawberries",
                ((TextView) detail.findViewById(R.id.recipe_detail_ingredients_textView)).getText().toString());
        assertEquals("1) Layer crumbs, yogurt and strawberries in four glasses." + nl + nl + "2) Top with more crumbs and serve.",
                ((TextView) detail.findViewById(R.id.recipe_detail_directions_textView)).getText().toString());
    }

    @Test
    public void aSingleDirectionOrIngredientIsOneItem() {
        // A recipe with one ingredient and one direction, to check that each still becomes a
        // one-element list.
        HashMap<String, Object> xml = new XMLHandler().parseXMLData("<recipe name=\"Toast\" serves=\"Serves 1\">"
                + "<ingredient description=\"Bread\"/><direction description=\"Toast it.\"/></recipe>");
        // The parsed map is keyed by element name, here "recipe", and its value is cast to the
        // field map that Recipe takes.
        Recipe recipe = new Recipe((HashMap<String, Object>) xml.get("recipe"));
        assertEquals(List.of("Bread"), recipe.ingredients);
        assertEquals(List.of("Toast it."), recipe.directions);
    }

    @Test
    public void aMissingImageKeepsTheCarouselHidden() throws Exception {
        Robolectric.setupActivity(HomeActivity.class);
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("name", "Lost Recipe");
        // This image address is expected to fail to load from the local server.
        fields.put("image", "http://recipes.snackfoods.example/recipes/lost.png");
        Recipe lost = new Recipe(fields);
        // The test adds to the list that getRecipes returns so the shake screen sees the extra
        // recipe. The finally block removes it so later tests see the usual list.
        ArrayList<Recipe> recipes = RecipeDataManager.getInstance().getRecipes();
        recipes.add(lost);
        try {
            ShakeMakeActivity shakeMake = Robolectric.setupActivity(ShakeMakeActivity.class);
            // A real sleep lets the background image loads finish, and idling then runs their
            // results on the main thread.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // One failed image is expected to keep every view out of the carousel, not just that
            // recipe's.
            assertEquals(0, ((Carousel) shakeMake.findViewById(R.id.carousel)).getChildCount());
        } finally {
            recipes.remove(lost);
        }
    }
}
