package com.ibm.socnet.client.base.atom;

import java.util.ArrayList;
import java.util.List;

public abstract class AtomFeed extends AtomProcess {

    protected AtomElement _feedElement = null;
    
    protected ArrayList _entryList = null;
    
    protected String _request;
    
    /**
     * Abstract Constructor for a feed
     * @param request - request to the server
     */
    public AtomFeed(String request){
      
        _entryList = new ArrayList();
        _request = request;
    }
    
    public String getRequest(){
        
        return _request;
    }
    
    /**
     * Set the element of the feed. Only the first element passed is kept.
     * @param element
     */
    public void setElement(AtomElement element){
        
        if (_feedElement == null){
            
            _feedElement = element;
        }
    }
    
    /**
     * Add an entry to the feed
     */
    public void addEntry(AtomEntry entry){
    	_entryList.add(entry);
    }
    
    /**
     * Return all the feed entries
     */
    public List getEntries(){
       return _entryList;
    }
    
    /**
     * Create an entry 
     * @param parent - Element that 'owns' the entry
     * @return  - new entry object
     */
    public abstract AtomEntry createEntry(AtomElement parent);

}
