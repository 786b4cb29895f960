package com.ibm.socnet.client.base.atom;

public abstract class AtomElement {

    protected String _name;
    protected AtomElement _parent = null;
    
    public AtomElement(AtomElement parent, String name){
        
        _name = name;
        _parent = parent;
    }

    public String getName(){
        
        return _name;
    }
    
    public AtomElement getParent(){
        
        return _parent;
    }
    
    // Subclasses may not allow for some of the following methods and
    // will do nothing if they are called. 
    
    public abstract void addValue(String value);
    
    public abstract void addAtrribute(String attName, String attValue);
    
    public abstract String getAtt(String attribute);
}
