/*
 * Parses one entry of the service configuration feed. Its title becomes the name, and the href of
 * each link directly under it becomes the plain or SSL URL, chosen by rel. The code relies on
 * addAttribute seeing a link's href and rel before processElement sees that link. The two values
 * wait in _tempRef and _tempType until then.
 */
package com.ibm.socnet.client.base.service;

import com.ibm.socnet.client.base.atom.AtomElement;
import com.ibm.socnet.client.base.atom.AtomEntry;
import com.ibm.socnet.client.base.atom.GenericElement;

public class ServiceEntry extends AtomEntry {

	private String _name = null;
	private String _url = null;
	private String _sslUrl = null;

	private String _tempRef = null;
	private String _tempType = null;

	public ServiceEntry(AtomElement entry) {
		super(entry);

	}

	/**
	 * Clears the entry element reference, so later parse callbacks no longer match it as the
	 * parent.
	 */
	public void finish() {
		_myEntry = null;
	}

	@Override
	public void addAttribute(AtomElement element, String name, String value) {
		String elName = element.getName();

		if (element.getParent() == _myEntry
				&& (elName.equalsIgnoreCase("link"))) {
			// Save of any references.
			if (name.equalsIgnoreCase("href"))
				_tempRef = value;
			else if (name.equalsIgnoreCase("rel"))
				_tempType = value;
		}
	}

	@Override
	public AtomElement createElement(AtomElement parent, String name) {
		return new GenericElement(parent, name);
	}

	@Override
	public void processElement(AtomElement el, String data) throws Exception {
		String name = el.getName();

		if (el.getParent() == _myEntry) {
			if ("title".equalsIgnoreCase(name)) {
				_name = data.trim();
			}

			else if (_tempRef != null) {
				// A rel of alternate sets the plain URL, and the SSL-alternate rel sets the SSL
				// URL. Any other rel, or no rel, drops the href.
				if (_tempType != null
						&& _tempType.equalsIgnoreCase("alternate"))
					_url = _tempRef.trim();
				else if (_tempType != null
						&& _tempType
								.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/sn/alternate-ssl"))
					_sslUrl = _tempRef.trim();

			}

			// If the data was not saved, ignore it.
			_tempRef = null;
			// Both fields are cleared after every direct child, so an href whose rel was not used
			// cannot pass to the next element.
			_tempType = null;

		}

	}

	/**
	 * @return the _name
	 */
	public String getName() {
		return _name;
	}
	
	
	/**
	 * @return the _url
	 */
	public String getUrl() {
		return _url;
	}
	
	
	/**
	 * @return the _sslUrl
	 */
	public String getSslUrl() {
		return _sslUrl;
	}



}
