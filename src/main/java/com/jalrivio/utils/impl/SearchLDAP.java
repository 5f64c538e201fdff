/*
 * Answers per-user directory questions by delegating each one to a single LDAPUtility built on the
 * default host at construction; a connection failure there becomes an IllegalStateException
 * carrying its cause.
 */
package com.jalrivio.utils.impl;

public class SearchLDAP {
	
	private LDAPUtility fetch;
	/**
	 * A directory that cannot be reached fails construction with its cause.
	 */
	boolean checkuid=false;
	
	
	public SearchLDAP() {
		try{
		   fetch = new LDAPUtility();
		}
		catch(Exception e){
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
public int verifyQcStatus(String userName){
	

	String qcStatus=fetch.getUserAttribute(userName, "qcStatus");
	
	int outVal=1;
	// A missing attribute or a failed search comes back as an empty string, so only a non-blank
	// value gives 1.
	if( qcStatus.trim() == null || qcStatus.trim().length()==0){
		outVal=0; //does not have attribute qcStatus i.e. is not lhold
	}
	
	return outVal;
}
public String checkQcStatus(String userName){
	String qcStatus=fetch.getUserAttribute(userName, "qcStatus");
	String outVal="N";
	// Example: a stored value of " LHOLD " trims and matches case-insensitively, giving "Y".
	if(qcStatus.trim().length()!=0 && (qcStatus.trim().equalsIgnoreCase("lhold")))  outVal="Y";
	return outVal;
}

public boolean searchLDAP(String userName){
	boolean exists=fetch.emailExists(userName);
	return exists;
}

public String fetchAttr(String userName,String attr){
	String myVal=fetch.getUserAttribute(userName, attr);
	return myVal;
	
}


public static void main( String args[] ) {
		
		SearchLDAP m = new SearchLDAP();
		String userattr=m.checkQcStatus("sampleuser");
		System.out.println(userattr);
		
	}

}
