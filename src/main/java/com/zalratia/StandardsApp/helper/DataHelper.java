package com.zalratia.StandardsApp.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.zalratia.StandardsApp.model.Grade;
import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.model.ObjectiveStyle;
import com.zalratia.StandardsApp.model.RelatedStandard;
import com.zalratia.StandardsApp.model.Resource;
import com.zalratia.StandardsApp.model.SimpleObjective;
import com.zalratia.StandardsApp.model.Standard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parsed content in static fields shared across the app. Each list stays null until its
 * parse method succeeds, and the getters return the list itself.
 */
public class DataHelper {

	private static final String TAG = "DataHelper";
	
	private static List<Standard>         standards;
	private static ArrayList<Resource>    resources;
	private static ArrayList<ObjectiveStyle> objectiveStyles;
	private static ArrayList<RelatedStandard> relatedStandards;
	

	public static List<Standard> getStandards() {
		return standards;
	}
	
	/**
	 * Returns null when standards have not been parsed or idx is past the end.
	 */
	public static Standard getStandardAtIndex(int idx) {
		if (standards != null && idx < standards.size()) {
			return standards.get(idx);
		} else {
			return null;
		}
	}

	public static ArrayList<Resource> getResources() {
		return resources;
	}

    // utility function for getting a related objective (by its id)
    public static SimpleObjective getRelatedSimpleObjective(int id) {
        // Requires parseRelatedStandards to have set relatedStandards. The first objective with a
        // matching id wins.
        for (RelatedStandard relatedStandard : relatedStandards) {
            for (SimpleObjective obj : relatedStandard.getObjectives()) {
                if (obj.getId() == id) {
                    return obj;
                }
            }
        }

        return null;
    }

	public static ArrayList<ObjectiveStyle> getObjectiveStyles() {
		return objectiveStyles;
	}

	public static String getDataDir() {
		return "data";
	}
	
	/**
	 * A non-null path from UpdateHelper takes precedence over the bundled asset. On IOException,
	 * standards keeps its previous value, which is null if it was never parsed.
	 */
	public static void parseStandards(Context context) {
        Log.d(TAG, "parseStandards A BEGIN");

        // 1. get the standards path from the update helper
        UpdateHelper updateHelper = new UpdateHelper();
        Log.d(TAG, "pareStandards B Begin");
        String custPath = updateHelper.getStandardsPath(context);
        Log.d(TAG, "parseStandards - cust path = "+custPath);
		
		try {
            // 2. open the item (asset file or phone file based on cust path)
            InputStream input;
            if (custPath == null) {
                // The asset is parsed as a JSON array of Standard whatever its file name.
                input = context.getAssets().open(getDataDir()+"/standards.mp3");
            } else {
                input = new FileInputStream(custPath);
            }
			
			Reader  reader = new InputStreamReader(input);
			Gson    gson   = new Gson();
            
			TypeToken<List<Standard>> typeToken = new TypeToken<List<Standard>>(){};
			standards = gson.fromJson(reader, typeToken.getType());
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        Log.d(TAG, "parseStandards A END");
	}
	
	
	/**
	 * Uses the same source choice as parseStandards. On IOException, resources keeps its previous
	 * value.
	 */
	public static void parseResources(Context context) {

        // 1. get the resources path from the update helper
        UpdateHelper updateHelper = new UpdateHelper();
        String custPath = updateHelper.getResourcesPath(context);
		
		try {
            // 2. open the item (asset file or phone file based on cust path)
            InputStream input;
            if (custPath == null) {
                input = context.getAssets().open(getDataDir()+"/resources.json");
            } else {
                input = new FileInputStream(custPath);
            }
 
			Reader reader = new InputStreamReader(input);
			Gson   gson   = new Gson();
			
			TypeToken<List<Resource>> typeToken = new TypeToken<List<Resource>>(){};
			resources = gson.fromJson(reader, typeToken.getType());
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Uses the same source choice as parseStandards. IO errors are dropped without logging, and
	 * objectiveStyles keeps its previous value.
	 */
	public static void parseObjectiveStyles(Context context) {

        // 1. get the objective styles path from the update helper
        UpdateHelper updateHelper = new UpdateHelper();
        String custPath = updateHelper.getObjectiveStylesPath(context);

		try {
            // 2. open the item (asset file or phone file based on cust path)
            InputStream input;
            if (custPath == null) {
                input = context.getAssets().open(getDataDir()+"/objective_styles.json");
            } else {
                input = new FileInputStream(custPath);
            }
 
			Reader reader = new InputStreamReader(input);
			Gson   gson   = new Gson();
			
			TypeToken<List<ObjectiveStyle>> typeToken = new TypeToken<List<ObjectiveStyle>>(){};
			objectiveStyles = gson.fromJson(reader, typeToken.getType());
			reader.close();

		} catch (IOException e) {
		}
	}

	
	
	/**
	 * Uses the same source choice as parseStandards. IO errors are dropped without logging, and
	 * relatedStandards keeps its previous value.
	 */
	public static void parseRelatedStandards(Context context) {

        // 1. get the related standards path from the update helper
        UpdateHelper updateHelper = new UpdateHelper();
        String custPath = updateHelper.getRelatedStandardsPath(context);

		try {
            // 2. open the item (asset file or phone file based on cust path)
            InputStream input;
            if (custPath == null) {
                input = context.getAssets().open(getDataDir()+"/related_standards.json");
            } else {
                input = new FileInputStream(custPath);
            }
 
			Reader reader = new InputStreamReader(input);
			Gson   gson   = new Gson();
			
			TypeToken<List<RelatedStandard>> typeToken = new TypeToken<List<RelatedStandard>>(){};
			relatedStandards = gson.fromJson(reader, typeToken.getType());
			reader.close();

		} catch (IOException e) {
		}
	}

	
	

	// utility function for getting a parsed cc objective (by its unique name)
    public static Objective getCCObjectiveByName(String targetName, Context context) {
    	// Streams the file one Standard at a time and stops at the first objective whose name
    	// matches ignoring case, so the rest is never deserialized. It reads the file on every
    	// call and leaves the static standards untouched. Returns null when nothing matches or on
    	// any exception.
    	Log.d(TAG, "getCCObjectiveByName: name = "+targetName);
    	
        Objective retObjective = null;

        // 1. get od json for computing
        // 2. get the objectives path from the update helper
        UpdateHelper updateHelper = new UpdateHelper();
        String custPath = updateHelper.getCCStandardsPath(context);
        try {
        	Gson gson = new Gson();
            InputStream input;
            if (custPath == null) {
                input = context.getAssets().open(getDataDir()+"/cc_standards.mp3");
            } else {
                input = new FileInputStream(custPath);
            }
            final JsonReader reader = new JsonReader(new InputStreamReader(input, "UTF-8"));
            // The top-level JSON must be an array.
            reader.beginArray();
            while (reader.hasNext()) {
            	Standard standard = gson.fromJson(reader, Standard.class);
            	
                for (Objective objective : standard.getObjectives()) {
                    if (objective.getName().equalsIgnoreCase(targetName)) {
                        retObjective = objective;
                        break;
                    }
                }
                
                // break out if we've found it, no need to continue... 
                if (retObjective != null) {
                    break;
                }
            }
            reader.close();
        } catch (Exception ex) {
        	Log.e(TAG, "getCCObjectiveByName error: "+ex.toString());
        	ex.printStackTrace();
        }
        
        Log.e(TAG, "getCCObjectiveByName: done!");

        return retObjective;
    }
	

    // utility function for getting a parsed objective (by its unique name)
    public static Objective getObjectiveWithName(String name) {
        // Requires parseStandards to have set standards. An objective matches on either its
        // original name or its name, ignoring case. The first hit in standard, grade, objective
        // order wins, and the null checks after each loop carry the break out through all three
        // levels.
        Objective retObjective = null;

        // loop over all standards and search for the objective with this name
        for (Standard standard : standards) {
            for (Grade grade : standard.getGrades()) {
                for (Objective objective : grade.getObjectives()) {
                    if (objective.getOriginal_name().equalsIgnoreCase(name) || objective.getName().equalsIgnoreCase(name)) {
                        retObjective = objective;
                        break;
                    }
                }

                // break out if we've found it, no need to continue... 
                if (retObjective != null) {
                    break;
                }
            }

            // break out if we've found it, no need to continue... 
            if (retObjective != null) {
                break;
            }
        }

        return retObjective;
    }


	// utility function for getting the style info for a specific objective
	public static String getDetailsHTMLFileForObjectiveId(int objectiveId) {

		// 1. for the objectiveId, try to find the associated style
		String details = "details";
		// Returns "details_" plus the style of the first ObjectiveStyle with this id, so style
		// "math" gives "details_math". Falls back to "details" when no style matches or styles
		// were never parsed.
		if (objectiveStyles != null) {
			for (ObjectiveStyle os : objectiveStyles) {
				if (os.getId() == objectiveId) {
					details = "details_"+os.getStyle();
					break;
				}
			}
		}
		
		return details;
	}
}
