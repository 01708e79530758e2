/*
 * Base for models: by default parsing ignores its input and serialization returns an empty JSON
 * object.
 */
package com.drarevan.littledebbie.models;

import org.json.JSONObject;

public abstract class BaseData {
    
    public void updateFromJSONObject(JSONObject json) {
        
    }
    
    public JSONObject toJSONObject() {
        return new JSONObject();
    }
    

}
