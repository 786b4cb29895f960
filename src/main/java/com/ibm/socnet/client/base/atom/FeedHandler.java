package com.ibm.socnet.client.base.atom;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a feed: the root element goes to the feed, each
 * entry element gets an entry of the feed, and the elements inside an entry
 * are created and processed by that entry; all others by the feed.
 */
public class FeedHandler extends DefaultHandler {

	private AtomFeed _feed = null;

	/** the entry being read, null outside an entry */
	private AtomEntry _entry = null;
	private AtomElement _entryElement = null;

	/** open elements, the AtomProcess that made each of them and their text */
	private ArrayList _elements = new ArrayList();
	private ArrayList _owners = new ArrayList();
	private ArrayList _texts = new ArrayList();

	public FeedHandler(AtomFeed feed) {
		_feed = feed;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String name = getName(localName, qName);

		AtomElement element = null;
		AtomProcess owner = null;

		if (_elements.isEmpty()) {
			// root element
			element = _feed.createElement(null, name);
			_feed.setElement(element);
			owner = _feed;
		} else {
			AtomElement parent = (AtomElement) _elements.get(_elements.size() - 1);

			if (_entry != null) {
				element = _entry.createElement(parent, name);
				owner = _entry;
			} else if (_elements.size() == 1 && "entry".equals(name)) { //$NON-NLS-1$
				element = _feed.createElement(parent, name);
				owner = _feed;
				_entry = _feed.createEntry(element);
				_entryElement = element;
				_feed.addEntry(_entry);
			} else {
				element = _feed.createElement(parent, name);
				owner = _feed;
			}
		}

		for (int i = 0; i < attributes.getLength(); i++) {
			String attName = getName(attributes.getLocalName(i), attributes.getQName(i));
			String attValue = attributes.getValue(i);

			element.addAtrribute(attName, attValue);
			owner.addAttribute(element, attName, attValue);
		}

		_elements.add(element);
		_owners.add(owner);
		_texts.add(new StringBuffer());
	}

	public void characters(char[] ch, int start, int length) {
		if (!_texts.isEmpty()) {
			((StringBuffer) _texts.get(_texts.size() - 1)).append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		int last = _elements.size() - 1;
		AtomElement element = (AtomElement) _elements.remove(last);
		AtomProcess owner = (AtomProcess) _owners.remove(last);
		String text = ((StringBuffer) _texts.remove(last)).toString();

		element.addValue(text);
		try {
			owner.processElement(element, text);
		} catch (Exception e) {
			throw new SAXException(e);
		}

		if (element == _entryElement) {
			_entry.finish();
			_entry = null;
			_entryElement = null;
		}
	}

	private String getName(String localName, String qName) {
		if (localName == null || localName.length() == 0)
			return qName;
		return localName;
	}

}
