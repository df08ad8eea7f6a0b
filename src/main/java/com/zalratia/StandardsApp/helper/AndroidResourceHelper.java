/*
 * Process-wide singleton that resolves resource IDs from "type/name" strings, such as
 * "layout/list_item_title_icon_multiline", and caches each answer. initialize must run before
 * getInstance, which otherwise returns null.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;

import java.util.HashMap;

public class AndroidResourceHelper {

    private static Context mContext;
    private HashMap<String, Integer> mResourceMap;
    private static AndroidResourceHelper mInstance;

    private AndroidResourceHelper(Context context){
        mResourceMap = new HashMap<String, Integer>();
        mContext = context;
    }

    public static void initialize(Context context) {
        mInstance = new AndroidResourceHelper(context);
    }

    public static AndroidResourceHelper getInstance(){
        return mInstance;
    }

    public int getResourceId(String pVariableName) {
        if(!mResourceMap.containsKey(pVariableName)){
            int id = mContext.getResources().getIdentifier(pVariableName, null, mContext.getPackageName());
            // Unknown names are cached too, holding the 0 that getIdentifier returns when nothing
            // matches.
            mResourceMap.put(pVariableName, id);
        }
        return mResourceMap.get(pVariableName);
    }


}
