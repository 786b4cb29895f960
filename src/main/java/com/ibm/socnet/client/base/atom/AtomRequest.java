/*
 * Accumulates a request URL in call order: server, then servlet, then raw fragments and query
 * modifiers; getUrl returns the text built so far.
 */
package com.ibm.socnet.client.base.atom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AtomRequest {
	private StringBuffer request = null;
	private boolean hasModifier = false;
	
	public AtomRequest(String server, String servlet){
		
		request = new StringBuffer(server);
		request.append(servlet);
	}
	
	public void addRequest(String request1){
		
		request.append(request1);
	}
	
	public void addModifier(String id, String value) throws UnsupportedEncodingException{
		  
		  // The first modifier starts the query with '?' and later ones use '&'; id is written
		  // unencoded, directly before the UTF-8 encoded value.
		  request.append(hasModifier ? '&' : '?');
		  request.append(id);
		  request.append(URLEncoder.encode(value, "UTF-8"));
		  hasModifier = true;
	  }
	
	public String getUrl(){ 
		  return request.toString(); 
	  }
}
