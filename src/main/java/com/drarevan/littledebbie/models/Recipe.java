/*
 * Builds a recipe from a string-keyed map of nested maps and lists. Scalar fields are cast
 * straight to strings. The direction and ingredient entries are flattened into lists of their
 * description strings by convertArrayList. A value of an unexpected type throws a
 * ClassCastException, which is not caught here.
 */
package com.drarevan.littledebbie.models;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class Recipe {

    public String name;
    public String image;
    public String serves;
    public String webLink;

    public Bitmap imageBitmap;

    public ArrayList<String> ingredients;
    public ArrayList<String> directions;

    public Recipe(HashMap<String, Object> dictionary) {
        this.updateFromHashMap(dictionary);
    }

    public void updateFromHashMap(HashMap<String, Object> dictionary) {
        // Both lists are reset on every call, so a map without direction or ingredient keys leaves
        // them empty rather than null.
        this.ingredients = new ArrayList<String>();
        this.directions = new ArrayList<String>();

        // A missing key yields null, while a non-string value throws.
        this.name = (String) dictionary.get("name");
        this.image = (String) dictionary.get("image");
        this.serves = (String) dictionary.get("serves");
        this.webLink = (String) dictionary.get("web_link");

        // Each entry is either a single dictionary or a list of dictionaries with a "description" key
        if (dictionary.containsKey("direction")) {
            Object direction = dictionary.get("direction");
            if (direction instanceof ArrayList<?>) {
                // A list replaces the fresh list outright; for example, two direction maps give a
                // two-element list in the same order.
                this.directions = convertArrayList((ArrayList<Object>) direction);

            } else {
                HashMap<String, Object> directionDict = (HashMap<String, Object>) direction;
                this.directions.add((String) directionDict.get("description"));
            }
        }

        if (dictionary.containsKey("ingredient")) {
            Object ingredient = dictionary.get("ingredient");
            if (ingredient instanceof ArrayList<?>) {
                this.ingredients = convertArrayList((ArrayList<Object>) ingredient);

            } else {
                HashMap<String, Object> directionDict = (HashMap<String, Object>) ingredient;
                this.ingredients.add((String) directionDict.get("description"));
            }
        }
    }

    private ArrayList<String> convertArrayList(ArrayList<Object> arrayList) {
        ArrayList<String> convertedArrayList = new ArrayList<String>();

        int len = arrayList.size();
        for (int i = 0; i < len; i++) {
            // Each element must be a map; one without a description key adds null.
            HashMap<String, Object> dictionary = (HashMap<String, Object>) arrayList.get(i);
            String string = (String) dictionary.get("description");
            convertedArrayList.add(string);
        }

        return convertedArrayList;
    }

}
