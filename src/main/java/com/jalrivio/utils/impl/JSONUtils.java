/*
 * Converts XML text to JSON with org.json and JSON text to XML with json-lib, and holds static
 * routines that parse fixed JSON shapes and print, count or write selected fields. The methods
 * share no state; each one parses its input string on its own. Most of the parsing routines share
 * one pattern: read a named array, take each element's JSON text with getString, parse it back
 * into an object, then read fields by key. A missing key or a non-object element stops the routine
 * with a json-lib exception unless a method catches it. The converters wrap any parse failure in
 * IllegalArgumentException with the original cause attached, and main runs splitJson5 on an inline
 * sample.
 */
package com.jalrivio.utils.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONSerializer;
import net.sf.json.xml.XMLSerializer;

import org.json.JSONObject;
import org.json.XML;

public class JSONUtils {
	
	
	/**
	 * Puts the header text in front of the XML before parsing, so the header element and the
	 * input's root element are parsed together into one JSONObject. The prettyPrint argument does
	 * not affect the output: the JSON always comes from the compact toString().
	 */
	public static String convertToJson(String inputXML , String xmlResponseHeader, String prettyPrint){
		String xmlString = xmlResponseHeader+inputXML;
		// Each call keeps its result in its own variables, so concurrent calls do not mix.
		String jsonString;
		
		try{
		JSONObject jsonObject = XML.toJSONObject(xmlString);
		jsonString = jsonObject.toString();
		
		}
		catch(Exception e){
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		// If parsing fails, the failure is thrown with its cause.
		return jsonString;
	}
	
	
	/**
	 * Same conversion as the three-argument form, but the XML is parsed as given, with nothing
	 * added in front.
	 */
	public static String convertToJson(String inputXML ){
		String xmlString = inputXML;
		String jsonString;
		try{
		JSONObject jsonObject = XML.toJSONObject(xmlString);
		jsonString = jsonObject.toString();
		
		}
		catch(Exception e){
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		// Same as above: a failure is thrown.
		return jsonString;
	}
	
	
	/**
	 * Expects a top-level "body" array of objects, each with a "type" field, and prints one "index
	 * : type" line per element.
	 */
	public static void splitJson(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
		HashMap map = new HashMap();
        JSONArray jarray = json.getJSONArray("body");
        
        for(int i=0 ; i<jarray.size(); i++){
            // The element's JSON text is parsed again and cast, so every element of "body" must be
            // a JSON object.
            net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
            String type = jsonVal.getString("type");
            map.put(new Integer(i), type);
            
        }
        
        
        // HashMap does not guarantee iteration order, so the printed lines need not follow array
        // order.
        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry mEntry = (Map.Entry) iter.next();
            System.out.println(mEntry.getKey()+" : "+mEntry.getValue());
        }
	}
	
	
	/**
	 * Expects the shape {"res":{"statusCode":...,"body":[...]}}, prints the status, then prints
	 * "index : provider" for each body element.
	 */
	public static void splitJson2(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
		net.sf.json.JSONObject res	=	(net.sf.json.JSONObject) json.getJSONObject("res");
		String status	=	res.getString("statusCode");
		System.out.println(status);
		HashMap map = new HashMap();
       JSONArray jarray = res.getJSONArray("body");
       
       for(int i=0 ; i<jarray.size(); i++){
           net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
           String type = jsonVal.getString("provider");
           map.put(new Integer(i), type);
           
       }
       
       
       Iterator iter = map.entrySet().iterator();
       while(iter.hasNext())
       {
           Map.Entry mEntry = (Map.Entry) iter.next();
           System.out.println(mEntry.getKey()+" : "+mEntry.getValue());
       }
	}
	
	/**
	 * Reads the same "res" shape as splitJson2 and prints statusCode; getString("provider") still
	 * throws if any body element lacks that key.
	 */
	public static void splitJson3(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
		net.sf.json.JSONObject res	=	(net.sf.json.JSONObject) json.getJSONObject("res");
		String status	=	res.getString("statusCode");
		System.out.println(status);
		HashMap map = new HashMap();
       JSONArray jarray = res.getJSONArray("body");
       
       for(int i=0 ; i<jarray.size(); i++){
           net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
           jsonVal.getString("provider");
           
       }
       
       
       Iterator iter = map.entrySet().iterator();
       while(iter.hasNext())
       {
           Map.Entry mEntry = (Map.Entry) iter.next();
           System.out.println(mEntry.getKey()+" : "+mEntry.getValue());
       }
	}
	
	/**
	 * Run-length counts consecutive equal strings. For example, {"a","a","b","a"} yields [2,1,1],
	 * because only adjacent repeats are merged. An empty array throws
	 * ArrayIndexOutOfBoundsException at arr[0], and a null element throws NullPointerException in
	 * equals.
	 */
	public static Integer[] countItems(String[] arr) {
	    List<Integer> itemCount = new ArrayList<Integer>();
	    Integer counter = 0;
	    String lastItem = arr[0];
	    for (int i = 0; i < arr.length; i++) {
	        if (arr[i].equals(lastItem)) {
	            counter++;
	        } else {
	            // When a different value appears, the finished run is stored and counting restarts
	            // at 1 for the new value.
	            itemCount.add(counter);
	            counter = 1;
	        }
	        lastItem = arr[i];
	    }
	    // The last run is never closed inside the loop, so it is added here.
	    itemCount.add(counter);
	    return itemCount.toArray(new Integer[itemCount.size()]);
	}
	
	/**
	 * Expects {"res":{"statusCode":...,"body":{"adds":[...]}}} and tallies, per element of "adds",
	 * the presence of contactId, lastUpdateTime and status. Nothing is printed or returned.
	 */
	public static void splitJson4(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
		net.sf.json.JSONObject res	=	(net.sf.json.JSONObject) json.getJSONObject("res");
		String status	=	res.getString("statusCode");
		net.sf.json.JSONObject body	=	(net.sf.json.JSONObject) res.getJSONObject("body");
		HashMap map = new HashMap();
       JSONArray jarray = body.getJSONArray("adds");
       int contactCount = 0;
       int lastUpdateCount =0;
       int statusCount =	0;
       for(int i=0 ; i<jarray.size(); i++){
           net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
          
           // With json-lib, getString throws JSONException when a key is missing, so an element
           // lacking any of these three keys stops the loop.
           String contactId = jsonVal.getString("contactId");
           String lastUpdateTime = jsonVal.getString("lastUpdateTime");
           String status1 =jsonVal.getString("status");
           
           if(contactId!=null){
        	   contactCount++;
           }
           if(lastUpdateTime!=null){
        	   lastUpdateCount++;
           }
           if(status1!=null){
        	   statusCount++;
           }
          
       }
       
	}

	
	/**
	 * Checks an "updates"/"deletes" result and prints 0 when everything matches the expected
	 * values, or 1 otherwise.
	 */
	public static void splitJson5(String inputJson){
		int flag  = 0;
		int updateSize = 1;
		int deleteSize =1 ;
		String contact1 = "1176";
		String contact2 = "1177";

		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
	    // Both arrays are read before the try, so a missing "updates" or "deletes" key throws out
	    // of the method instead of setting the flag to 1.
	    JSONArray updateJarray = json.getJSONArray("updates");
        JSONArray deleteJarray = json.getJSONArray("deletes");
       
        
        try{
        
        for(int i=0 ; i<updateJarray.size(); i++){
            net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(updateJarray.getString(i));
            
            // optString returns "" for a missing key and turns a numeric value into text, so the
            // numeric contactId 1176 compares equal to "1176". The status must be exactly
            // "SUCCESS", while the contact id is compared ignoring case.
            if(!jsonVal.optString("contactId").equalsIgnoreCase(contact1) || jsonVal.optString("lastUpdateTime").isEmpty() || !jsonVal.optString("status").equals("SUCCESS")){
            	flag  = 1;
            }

        }
        
        
        for(int i=0 ; i<deleteJarray.size(); i++){
            net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(deleteJarray.getString(i));
           
            if(!jsonVal.optString("contactId").equalsIgnoreCase(contact2) || jsonVal.optString("lastUpdateTime").isEmpty() || !jsonVal.optString("status").equals("SUCCESS")){
            	flag  = 1;
            }

        }
		
        // Besides the field checks, each array must have exactly one entry.
        if(updateJarray.size()!= updateSize || deleteJarray.size()!= deleteSize){
        	flag =1;
        }
        
        }
        catch(JSONException e){
        	e.printStackTrace();
        	// A JSON error inside the checks counts as a failed check, not as an error for the
        	// caller.
        	flag		=	1;
        }
        
        
        finally{		
		// Printing in finally means the flag is printed for every exception that reaches the try
		// block.
		System.out.println(flag);
        }
}
	
	/**
	 * Same walk as splitJson over "body", but it prints the "requestId" field of each element.
	 */
	public static void splitJson9(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
				HashMap map = new HashMap();
		       JSONArray jarray = json.getJSONArray("body");
		       
		       for(int i=0 ; i<jarray.size(); i++){
		           net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
		           String type = jsonVal.getString("requestId");
		           map.put(new Integer(i), type);
		           
		       }
		       
		       
		       Iterator iter = map.entrySet().iterator();
		       while(iter.hasNext())
		       {
		           Map.Entry mEntry = (Map.Entry) iter.next();
		           System.out.println(mEntry.getKey()+" : "+mEntry.getValue());
		       }
	}
	
	/**
	 * Only prints how many elements the top-level "body" array has.
	 */
	public static void splitJson10(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
       JSONArray jarray = json.getJSONArray("body");
       System.out.println(jarray.size());
       
	}
	/**
	 * Any JSON value json-lib can parse is written as XML; parse or write failures become
	 * IllegalArgumentException.
	 */
	public static String convertToXml(String inputJSON){
		String input= inputJSON;
		String xmlString;
		try {

			String jsonData = inputJSON;

			 XMLSerializer serializer = new XMLSerializer(); 
			  JSON json = JSONSerializer.toJSON(jsonData); 
			  // Type hints are turned off, so the XML carries element text without json-lib's type
			  // attributes.
			  serializer.setTypeHintsEnabled(false);
			  xmlString = serializer.write(json).toString(); 

		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		
		
		
		// On failure, the failure is thrown with its cause.
		return xmlString;
	}
	
	/**
	 * Expects {"results":{"tests":[{name:{...}}, ...]}} and prints the name of each test whose
	 * text contains "false". Because the check is a plain substring search, a "false" in the name
	 * or in errorReason also counts.
	 */
	public static void splitJson7(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
		net.sf.json.JSONObject res	=	(net.sf.json.JSONObject) json.getJSONObject("results");
		HashMap map = new HashMap();
       JSONArray jarray = res.getJSONArray("tests");
       int count =1;
       for(int i=0 ; i<jarray.size(); i++){
           net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
           // a failed test is stored under its key name, taken from the serialized {"name":{...}} text
           if(jsonVal.toString().contains("false")){	
           jsonVal.toString().substring(2,jsonVal.toString().indexOf(":")-1);
           // Worked example: {"php":{"status":"false",...}} has the name's first letter at index 2
           // and its first colon at index 6. substring(2, 5) gives "php". Keys are 1-based
           // positions in the array.
           map.put(count, jsonVal.toString().substring(2,jsonVal.toString().indexOf(":")-1));
           }
           count++;
           
       }
       
       
       Iterator iter = map.entrySet().iterator();
       while(iter.hasNext())
       {
           Map.Entry mEntry = (Map.Entry) iter.next();
           System.out.println(mEntry.getValue());
       }
	}
	
	/**
	 * Runs the splitJson7 selection on the embedded sample and writes the result to a fixed file
	 * instead of the console. The file gets a header line "App" and then one failed-test name per
	 * line.
	 */
	public static void splitJson8(){
    File file = new File("C:\\IT\\new.txt");
    String inputJson ="{\"results\":{\"startTime\":\"2014-04-08T11:08:33-0700\",\"endTime\":\"2014-04-08T12:01:13-0700\",\"tests\":[{\"activemq\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"envVars\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"fileUpload\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"harbor\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"logger\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"mongo\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"mysql\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"php\":{\"status\":\"false\",\"errorReason\":\"\"}},{\"rabbitha\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"rabbit\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"rails\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"redis\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"siteminder\":{\"status\":\"true\",\"errorReason\":\"\"}},{\"spring\":{\"status\":\"false\",\"errorReason\":\"\"}}]}}";
    try {
		// Deleting first makes sure the file is written from scratch; File.delete just returns
		// false if the file is absent.
		file.delete();
	} catch (Exception e) {
		e.printStackTrace();
	}
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
		net.sf.json.JSONObject res	=	(net.sf.json.JSONObject) json.getJSONObject("results");
		HashMap map = new HashMap();
       JSONArray jarray = res.getJSONArray("tests");
       int count =1;
       for(int i=0 ; i<jarray.size(); i++){
           net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
           if(jsonVal.toString().contains("false")){	
           jsonVal.toString().substring(2,jsonVal.toString().indexOf(":")-1);
           // In the embedded sample, php and spring are the entries whose status is "false", at
           // positions 8 and 14. They become the keys 8 and 14.
           map.put(count, jsonVal.toString().substring(2,jsonVal.toString().indexOf(":")-1));
           }
           count++;
           
       }
       
       
       Iterator iter = map.entrySet().iterator();

       try {

			if (!file.exists()) {
				// createNewFile runs only when the file is missing. The FileWriter below would
				// create the file anyway, and it overwrites from the start because it is not
				// opened in append mode.
				file.createNewFile();
			}

		FileWriter fw = new FileWriter(file.getAbsoluteFile());
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write("App");
		bw.newLine();
       while(iter.hasNext())
       {
           Map.Entry mEntry = (Map.Entry) iter.next();
            bw.write(mEntry.getValue().toString());
            
   			bw.newLine();
       }
       // The writer is closed only on the normal path; an IOException while writing skips the
       // close and goes to the catch, which prints it.
       bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}    	
	}
	

	/**
	 * For each record in the top-level "data" array, prints CONTEXT and then one INSERT statement
	 * string per entry of its REQUEST_DETAILS array. The statements are only printed, not run.
	 */
	public static void splitJson14(String inputJson){
		net.sf.json.JSONObject json = (net.sf.json.JSONObject) JSONSerializer.toJSON(inputJson);
		String APP_NAME	=	"IPROC";
		String REQ_NUMBER="";
       // Each of the many getString calls below makes its key required; if any key is missing in
       // any record, json-lib throws and the method stops.
       JSONArray jarray = json.getJSONArray("data");
       for(int i=0 ; i<jarray.size(); i++){
           net.sf.json.JSONObject jsonVal = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray.getString(i));
           String CONTEXT	=	 jsonVal.getString("CONTEXT");
           String ITEM_KEY	=	 jsonVal.getString("ITEM_KEY");
           String NOTIFICATION_ID	=	 jsonVal.getString("NOTIFICATION_ID");
           String GROUP_ID	=	 jsonVal.getString("GROUP_ID");
           String RECIPIENT_ROLE	=	 jsonVal.getString("RECIPIENT_ROLE");
           String SUBJECT	=	 jsonVal.getString("SUBJECT");
           String NOTIF_SUBJECT	=	 jsonVal.getString("NOTIF_SUBJECT");
           String FROM_USER	=	 jsonVal.getString("FROM_USER");
           String TO_USER	=	 jsonVal.getString("TO_USER"); 
           String SENT_DATE	=	 jsonVal.getString("SENT_DATE");
           String DUE_DATE	=	 jsonVal.getString("DUE_DATE");
           String STATUS	=	 jsonVal.getString("STATUS");
           String FROM_ROLE	=	 jsonVal.getString("FROM_ROLE");
           String TO_ROLE	=	 jsonVal.getString("TO_ROLE");
           // REQ_NUMBER is declared outside the loop and overwritten for each record. Every detail
           // line of a record therefore carries that record's number.
           REQ_NUMBER	=	 jsonVal.getString("REQ_NUMBER");
           String REQUISITION_HEADER_ID	=	 jsonVal.getString("REQUISITION_HEADER_ID");
           String DESCRIPTION	=	 jsonVal.getString("DESCRIPTION");
           String NOTE_TO_AUTHORIZER	=	 jsonVal.getString("NOTE_TO_AUTHORIZER");
           String JUSTIFICATION	=	 jsonVal.getString("JUSTIFICATION");
           String REQUISITION_TOTAL	=	 jsonVal.getString("REQUISITION_TOTAL");
           String REQUESTOR	=	 jsonVal.getString("REQUESTOR");
           String req_title	=	 jsonVal.getString("req_title");
           String OU	=	 jsonVal.getString("OU");
           String PREPARER	=	 jsonVal.getString("PREPARER");
           String FCPA_GIFTS_FLAG	=	 jsonVal.getString("FCPA_GIFTS_FLAG");
           String FCPA_THIRD_PARTY_FLAG	=	 jsonVal.getString("FCPA_THIRD_PARTY_FLAG");
           String SRC_COMP_BIDDING_FLAG	=	 jsonVal.getString("SRC_COMP_BIDDING_FLAG");
           String SRC_COMP_BIDDING_REASON	=	 jsonVal.getString("SRC_COMP_BIDDING_REASON");
           
       System.out.println(CONTEXT);
       // The detail rows are parsed like the outer records: the text of each element is parsed
       // again, so every detail must be a JSON object.
       JSONArray jarray1 = jsonVal.getJSONArray("REQUEST_DETAILS");
       
       for(int j=0 ; j<jarray1.size(); j++){
           net.sf.json.JSONObject jsonVal1 = (net.sf.json.JSONObject) JSONSerializer.toJSON(jarray1.getString(j));
          String REQ_LINE_NUMBER	=	 jsonVal1.getString("REQ_LINE_NUMBER");
          String BUSINESS_UNIT_DESCR	=	 jsonVal1.getString("BUSINESS_UNIT_DESCR");
          String DEPARTMENT_DESCR	=	 jsonVal1.getString("DEPARTMENT_DESCR");
          String UNIT_PRICE_FN	=	 jsonVal1.getString("UNIT_PRICE_FN");
          String LINE_QUANTITY	=	 jsonVal1.getString("LINE_QUANTITY");
          String DESCRIPTION2	=	 jsonVal1.getString("DESCRIPTION");
          String suggested_vendor_name	=	 jsonVal1.getString("suggested_vendor_name");
          String need_by_date	=	 jsonVal1.getString("need_by_date");
          String account_ccid	=	 jsonVal1.getString("account_ccid");
           
           
           // Values are placed between single quotes by plain concatenation, and APP_NAME is the
           // same constant for every row.
           String inssql1 = "INSERT INTO `df1a51043ac4743e5b8fdca9fd027d5e7`.`IPROC_REQUEST_DETAILS` (`REQUISITION_HEADER_ID`,`REQ_LINE_NUMBER`,`BUSINESS_UNIT_DESCR`,`DEPARTMENT_DESCR`,`UNIT_PRICE_FN`,`LINE_QUANTITY`,`DESCRIPTION`,`REQ_NUMBER`,`suggested_vendor_name`,`need_by_date`,`account_ccid`,`APP_NAME`) VALUES ('"+REQUISITION_HEADER_ID+"','"+REQ_LINE_NUMBER+"','"+BUSINESS_UNIT_DESCR+"','"+DEPARTMENT_DESCR+"','"+UNIT_PRICE_FN+"','"+LINE_QUANTITY+"','"+DESCRIPTION2+"','"+REQ_NUMBER+"','"+suggested_vendor_name+"','"+need_by_date+"','"+account_ccid+"','"+APP_NAME+"')";
           
           System.out.println(inssql1);
           
           
           }
           
          
      }
	
	}
	
	
	
	/**
	 * Only the splitJson5 call has an effect; the two XML strings are built but never used.
	 */
	public static void main(String args[]) throws IOException{
		String xmlResponseHeader = "<responseHeader><status>0</status><position>0</position><numRecords>recordCount</numRecords><params><start>0</start>q>driverID-1234</q><format>json</format><rows>10</rows><version>1.0</version><callback>callback</callback></params></responseHeader>";
		
		String xmlResults = "<ns1:result><ns1:row><ns1:DutyStatus>Driving</ns1:DutyStatus><ns1:DutyActivityTime>09-19 15:28 (13:28)</ns1:DutyActivityTime><ns1:DutyDuration>1h13</ns1:DutyDuration><ns1:Poi>AL, Culman 12 miles E</ns1:Poi><ns1:DriverUsername>Unassigned</ns1:DriverUsername><ns1:CoDriverUsername>None</ns1:CoDriverUsername><ns1:MaxCount>30</ns1:MaxCount></ns1:row><ns1:row><ns1:DutyStatus>on Duty</ns1:DutyStatus><ns1:DutyActivityTime>09-19 15:28 (13:28)</ns1:DutyActivityTime><ns1:DutyDuration>1h13</ns1:DutyDuration><ns1:Poi>AL, Culman 12 miles E</ns1:Poi><ns1:DriverUsername>SampleDriver</ns1:DriverUsername><ns1:MaxCount>30</ns1:MaxCount><ns1:CoDriverUsername>None</ns1:CoDriverUsername>/ns1:row></ns1:result>";
		
		// Worked example: the single update has contactId 1176 with status SUCCESS, and the single
		// delete has 1177 with status SUCCESS. Both timestamps are non-empty and each array has
		// exactly one entry, so splitJson5 prints 0.
		JSONUtils.splitJson5("{\"updates\":[{\"contactId\":1176,\"lastUpdateTime\":1422484157,\"status\":\"SUCCESS\"}],\"lastUpdateTime\":1422484157,\"deletes\":[{\"contactId\":1177,\"lastUpdateTime\":1422484157,\"status\":\"SUCCESS\"}]}");
		
	}

}
