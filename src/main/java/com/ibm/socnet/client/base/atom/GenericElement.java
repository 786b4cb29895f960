/*
 * Atom element that keeps its attributes as name/value pairs in insertion order and ignores text
 * values; lookups scan the pairs by name, ignoring case.
 */
package com.ibm.socnet.client.base.atom;

import java.util.ArrayList;

public class GenericElement extends AtomElement {

    /**
     * Created on the first attribute, so it stays null for elements that never get one.
     */
    private ArrayList attList = null;
    
    public GenericElement(AtomElement parent, String name) {
        super(parent, name);
    }


    public void addAtrribute(String attName, String attValue) {

        if (attList == null){ 
            attList = new ArrayList();
        }
        String[] att = new String[2];
        
        att[0] = attName;
        att[1] = attValue;
        
        attList.add(att);
    }

    @Override
    public void addValue(String value)  {

    }
    
    public String getAtt(String attribute){
        String value = null;
        
        if (attList != null){ 
        
            // Loop through the attributes
            
            for (int i = 0; i < attList.size(); i++) {
            
                String[] att = (String[]) attList.get(i);
            
                // Duplicate names are all kept and the first match wins: after adding "href" and
                // then "HREF", getAtt("Href") returns the first value.
                if (attribute.equalsIgnoreCase(att[0])){
                    value = att[1];
                    break;
                }
            }
        }
        return value;
    }

}
