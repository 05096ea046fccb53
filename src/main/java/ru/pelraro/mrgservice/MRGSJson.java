/*
 * Converts between JSON text and MRGSMap or MRGSList. Parsing uses Jackson's ObjectMapper into
 * those classes, and serialising goes through org.json. Public methods catch errors, log them and
 * return null.
 */
package ru.pelraro.mrgservice;

import java.io.IOException;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides some useful methods for working with JSON format
 */
public class MRGSJson {
	
    /**
     * Maps are rebuilt key by key, with keys stringified and values converted recursively. Lists
     * go straight into a JSONArray, so this method does not walk their elements. Any other value
     * is returned unchanged.
     */
    private static Object _createJSON(Object object) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		if(object instanceof MRGSMap){
			
			Iterator it = ((MRGSMap) object).keySet().iterator();
			
			while(it.hasNext()){
				Object key = it.next();
				Object value = _createJSON(((MRGSMap) object).get(key));
				jsonObject.put(key.toString(), value);
			}
		 
			return jsonObject;
		}
		
		if(object instanceof MRGSList){
			return new JSONArray((MRGSList) object);
		}
		return object;
	}
    
    private static MRGSList _listWithString(String str) throws IOException {
		// A new ObjectMapper is made on each call; an IOException from bad JSON propagates to the
		// public wrapper.
		ObjectMapper mapper = new ObjectMapper();
	    return mapper.readValue(str, MRGSList.class);
	}
    
    private static MRGSMap _mapWithString(String string) throws IOException{
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(string, MRGSMap.class);
	}
    
    /**
     * Creates list object from string
     * @param str Data
     * @return MRGSList object
     */
    public static MRGSList listWithString(final String str){
    	MRGSList object = null;
    	try {
			object = _listWithString(str);
		} catch (IOException e) {
			MRGSLog.error("Error create list from json string");
			e.printStackTrace();
		}
    	
    	return object;
    }
    
    /**
     * Creates map object from string
     * @param str Data
     * @return MRGSMap object
     */
    public static MRGSMap mapWithString(final String str){
    	
    	MRGSMap object = null;
    	
    	try{
    		object = _mapWithString(str);
    	} catch(IOException e){
    		MRGSLog.error("Error create map from json string");
    		e.printStackTrace();
    	}
    	
    	return object;
    }
    
    public static String stringWithList(final MRGSList list){
    	
    	String jsonRepresentation = null;
    	try {
			jsonRepresentation = _createJSON(list).toString();
		} catch (JSONException e) {
			MRGSLog.error("Error create JSON string");
			e.printStackTrace();
		}
    	
    	return jsonRepresentation;
    }
    
    public static String stringWithMap(final MRGSMap map){
    	
    	String jsonRepresentation = null;
    	try {
			jsonRepresentation = _createJSON(map).toString();

		} catch (JSONException e) {
			MRGSLog.error("Error create JSON string");
			e.printStackTrace();
		}
    	
    	return jsonRepresentation;
    }
   
}
