/*
 * Parses the service configuration feed. It reads the generator version and turns each entry into
 * a ServiceEntry. It also records whether any feed-level category in the configuration scheme has
 * the term email-hidden. addAttribute holds a category's term and scheme in fields, and
 * processElement checks them when the next element is processed. getArray copies the entry list
 * into a typed array once and caches it.
 */
package com.ibm.socnet.client.base.service;

import com.ibm.socnet.client.base.atom.AtomElement;
import com.ibm.socnet.client.base.atom.AtomEntry;
import com.ibm.socnet.client.base.atom.AtomFeed;
import com.ibm.socnet.client.base.atom.GenericElement;

public class ServiceFeed extends AtomFeed {

	private String _version = null;
	private boolean _hideEmail = false;
	private ServiceEntry[] _array = null;
	private String _term = null;
	private String _scheme = null;

	public ServiceFeed(String url) {
		super(url);
	}

	
	@Override
	public void processElement(AtomElement el, String data) {

		if (_term != null) {

			if ("http://www.ibm.com/xmlns/prod/sn/configuration".equalsIgnoreCase(_scheme)) {
				// OR-ing keeps the flag set once a matching category has been seen. A category
				// with another scheme or term leaves the flag unchanged.
				_hideEmail = _hideEmail || _term.equalsIgnoreCase("email-hidden");
			}

			// Cleared after each check, so a term from one category cannot pair with a scheme from
			// a later one.
			_term = null;
			_scheme = null;
		}

	}  

	@Override
	public AtomEntry createEntry(AtomElement entry) {
		return new ServiceEntry(entry);
	}

	@Override
	public void addAttribute(AtomElement element, String name, String value) {
		if (element.getParent() == _feedElement
				&& element.getName().equalsIgnoreCase("generator")
				&& name.equalsIgnoreCase("version"))  {
			_version = value;
		} else if(element.getParent() == _feedElement
				&& element.getName().equalsIgnoreCase("category")) {

			if (name.equalsIgnoreCase("term"))
				_term = value;
			else if(name.equalsIgnoreCase("scheme"))
				_scheme = value;
		}
	}

	@Override
	public AtomElement createElement(AtomElement parent, String name) {
		return new GenericElement(parent, name);
	}

	public ServiceEntry[] getArray() {

		// Once built, the cached array is always returned, so entries added after the first call
		// are not in it. An empty list gives an empty array.
		if (_array != null)
			return _array;

		Object[] entries = _entryList.toArray();

		_array = new ServiceEntry[entries.length];
		System.arraycopy(entries, 0, _array, 0, entries.length);

		return _array;
	}

	/**
	 * @return the _version
	 */
	public String getVersion() {
		return _version;
	}

	
	/**
	 * Returns whether Hide-Email feature is enabled or not.
	 * @return the Returns _hideEmail
	 */
	public boolean getHideEmail() {
	    
		return  _hideEmail;
	}
	
}
