/*
 * Holds a parsed JSON value as a key map, an element list, or both; each is created on its first
 * add, so its getter returns null until then.
 */
package com.ibm.socnet.client.base.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Json {

    private Map _map = null;
    private List _list = null;
    
    public Json(){
    
    }
    
    public void addKey(String key, Object o){
        
        if (_map == null){
            _map = new HashMap();
        }
        // A repeated key collects its values in a list: adding "a"=1 and then "a"=2 stores [1, 2].
        // If the stored value is already a List, later values are appended to that same list.
        if (_map.containsKey(key)){
            Object in = _map.get(key);
            if (in instanceof List){
                ((List)in).add(o);
            }
            else {
                List list = new ArrayList();
                list.add(in);
                list.add(o);
                _map.put(key, list);
            }
        }
        else {
            _map.put(key, o);
        }
    }
    public void addElement(Object o){
        if (_list == null){
            _list = new ArrayList();
        }
        _list.add(o);
    }
    
    public Object get(String key){
        Object o = null;
        if (_map != null){
            if (_map.containsKey(key)){
                o = _map.get(key);
            }
        }
        return o;
    }
    
    public Map getMap(){
        return _map;
    }
    
    public List getList(){
        return _list;
    }
}
