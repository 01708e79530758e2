/*
 * Reads recipes from a bundled raw XML resource into a shared list and fills in each recipe's
 * image by downloading it on a thread pool. parseLocalRecipes loads the file through FileUtils,
 * parses it with XMLHandler, builds a Recipe from each entry and, when online, starts a
 * DownloadImagesTask for it. Each task downloads and decodes in the background, then on the main
 * thread stores the bitmap on every listed recipe with the same name.
 * checkDidDownloadAllRecipeImages and downloadAllRecipeImages let callers check for and retry
 * missing images; listStringForLineItems formats numbered lists.
 */
package com.drarevan.littledebbie.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.drarevan.lib.XMLHandler;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.util.FileUtils;
import com.drarevan.littledebbie.MyApp;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.models.Recipe;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** Manager that handles all Recipe data. */
public class RecipeDataManager {
    private final static String LOG_TAG = "RecipeManager";
    /**
     * Only ever appended to, so each parse adds its recipes after any already present.
     */
    private ArrayList<Recipe> recipes = new ArrayList<Recipe>();
    /**
     * Overwritten by every check, so it holds the result of the latest one.
     */
    private boolean didDownloadAllImages = false;

    private static class SingletonHelper {
        private final static RecipeDataManager INSTANCE = new RecipeDataManager();
    }

    private RecipeDataManager() {
    }

    public static RecipeDataManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }

    public void parseLocalRecipes() {
        FileUtils.LoadFromFileListener loadFromFileListener = new FileUtils.LoadFromFileListener() {

            @Override
            public void didLoadFileData(String fileData) {
                if (fileData != null) {
                    HashMap<String, Object> xmlDict = new XMLHandler().parseXMLData(fileData);
                    if (xmlDict != null) {
                        // Expects a root map under "xml" whose "recipe" value is a list of maps,
                        // one per recipe.
                        HashMap<String, Object> xmls = (HashMap<String, Object>) xmlDict.get("xml");
                        ArrayList<Object> collection_array = (ArrayList<Object>) xmls.get("recipe");
                        int len = collection_array.size();
                        for (int i = 0; i < len; i++) {
                            HashMap<String, Object> dict = (HashMap<String, Object>) collection_array.get(i);
                            Recipe recipe = new Recipe(dict);
                            recipes.add(recipe);

                            // Load image
                            if (InternetConnectedAgent.isConnectedToInternet(MyApp.getContext())) {
                                DownloadImagesTask imagesTask = new DownloadImagesTask();
                                // The pool executor lets image downloads run in parallel instead
                                // of one after another.
                                imagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recipe);
                            }

                        }

                    }
                }

                else {
                    Log.w(LOG_TAG, "fileData was null");
                }
            }
        };
        FileUtils.loadRawFile(MyApp.getContext(), R.raw.recipes, loadFromFileListener);
    }

    public String listStringForLineItems(ArrayList<String> items) {
        // For ["eggs", "milk"] the result is "1) eggs", a blank line, then "2) milk"; an empty
        // list yields "".
        String res = "";
        for (int i = 0; i < items.size(); i++) {
            String number = i + 1 + ")";
            String item = items.get(i);
            // Two separators leave a blank line between items; the last item gets none.
            String skip_line = System.getProperty("line.separator") + System.getProperty("line.separator");
            if (i == items.size() - 1) {
                skip_line = "";
            }
            res += number + " " + item + skip_line;
        }
        return res;
    }

    public boolean checkDidDownloadAllRecipeImages() {
        // Starts true, so an empty recipe list reports all images downloaded.
        didDownloadAllImages = true;
        for (Recipe recipe : recipes) {
            if (recipe.imageBitmap == null) {
                didDownloadAllImages = false;
                break;
            }
        }
        return didDownloadAllImages;
    }

    public void downloadAllRecipeImages() {
        if (InternetConnectedAgent.isConnectedToInternet(MyApp.getContext())) {
            for (Recipe recipe : recipes) {
                // Only recipes still lacking a bitmap get a new task; tasks already running are
                // not tracked.
                if (recipe.imageBitmap == null) {
                    DownloadImagesTask imagesTask = new DownloadImagesTask();
                    imagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recipe);
                }
            }
        }
    }

    private void setRecipeBitmap(Recipe recipe, Bitmap bitmap) {
        for (Recipe r : recipes) {
            // Matched by name, not identity, so every recipe sharing that name receives the
            // bitmap.
            if (r.name.equals(recipe.name)) {
                r.imageBitmap = bitmap;
            }
        }
    }

    private class DownloadImagesTask extends AsyncTask<Recipe, Void, Recipe> {
        /**
         * Kept on the task so onPostExecute can hand it to setRecipeBitmap; each task serves one
         * recipe.
         */
        private Bitmap bitmap = null;

        @Override
        protected Recipe doInBackground(Recipe... recipe) {
            try {
                // A recipe that already has an image is returned as is, without a download.
                if (recipe[0].imageBitmap != null) {
                    this.bitmap = recipe[0].imageBitmap;
                    return recipe[0];
                }

                URL imageUrl = new URL(recipe[0].image);
                HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
                con.setDoInput(true);
                con.connect();
                if (con != null) {
                    InputStream is = con.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bitmap = BitmapFactory.decodeStream(bis);
                    // A failed decode or an image of 50 bytes or fewer counts as failure; a 1x1
                    // ARGB_8888 image is 4 bytes and is rejected.
                    if (bitmap != null && bitmap.getByteCount() > 50) {
                        return recipe[0];
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any exception or rejected image ends here with null.
            return null;
        }

        @Override
        protected void onPostExecute(Recipe result) {
            // A failed download yields no recipe
            if (result != null) {
                // Runs on the main thread, so the recipe list is only modified there.
                setRecipeBitmap(result, this.bitmap);
            }
        }
    }
}
