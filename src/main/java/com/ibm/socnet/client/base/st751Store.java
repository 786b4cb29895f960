package com.ibm.socnet.client.base;

import com.ibm.rcp.services.os.OSService;

/**
 * st751Store holds the implementation of a secureStore object
 * it uses the OSService class.
 */

public class st751Store implements SecureStore {

    private OSService service = null;
    
    public st751Store(Object serviceObj) {
        super();
        service = (OSService)serviceObj;
    }
    
    /**
     * secureRead accesses the OSService object's secureRead function.
     * @param alias string representing the entity for which the information is to be retrieved.
     * @return String representing the value for the requested entity, or null if not found.
     */
    public String secureRead(String alias) {
        
        if (service != null) {
            return service.secureRead(alias);
        } else
            return null;
    }
    
    /**
     * secureWrite accesses the OSService object's secureWrite function.
     * @param alias string representing the entity for which the information is to be stored.
     * @param pw string value to be stored using the supplied entity value
     * @return boolean representing success=true, failure=false.
     */
 
    public boolean secureWrite(String alias, String pw) {
        if (service != null) {
            return service.secureWrite(alias, pw);
        } else
            return false;
    }
    
}
