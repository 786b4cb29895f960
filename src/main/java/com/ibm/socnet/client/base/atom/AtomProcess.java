package com.ibm.socnet.client.base.atom;

public class AtomProcess {

    /**
     * Generate an element from the AtomProcess.
     * Subclasses will override this to return their elements.
     * @param parent  - parent element
     * @param name    - element name
     */
    public AtomElement createElement(AtomElement parent, String name) {
        return new GenericElement(parent, name);
    }

    /**
     * Add an attribute to the element.
     */
    public void addAttribute(AtomElement element, String name, String value) {
        
    }
    
    /**
     * Process starting and ending of the element - optional for implementing classes
     */
    public void processElement(AtomElement element, String state) throws Exception {
    
    }

}
