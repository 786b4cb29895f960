/*
 * Element that keeps only its name and parent: attributes and values are dropped, and every
 * attribute lookup returns null.
 */
package com.ibm.socnet.client.base.atom;

public class PlaceHolderElement extends AtomElement {

    public PlaceHolderElement(AtomElement parent, String name) {
        
        super(parent, name);
    }
    
    public void addAtrribute(String attribute, String value){
        
    }
    
    public void addValue(String value){
        
    }

    @Override
    public String getAtt(String attribute) {
        return null;
    }

}
