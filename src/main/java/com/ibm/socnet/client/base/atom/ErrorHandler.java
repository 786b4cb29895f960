/*
 * Collects the text of a server error body's code, message and trace elements as SAX events
 * arrive: a start tag of one of those names opens a buffer, characters fill it, and the matching
 * end tag moves the text into its field for the getters to return after parsing.
 */
package com.ibm.socnet.client.base.atom;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the error body a server returns: keeps the text of its
 * code, message and trace elements.
 */
public class ErrorHandler extends DefaultHandler {

	private String _code = null;
	private String _message = null;
	private String _trace = null;

	private StringBuffer _text = null;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		String name = getName(localName, qName);

		if ("code".equals(name) || "message".equals(name) //$NON-NLS-1$ //$NON-NLS-2$
				|| "trace".equals(name)) { //$NON-NLS-1$
			// A new buffer replaces any open one, so text gathered for an unclosed element of
			// these names is dropped.
			_text = new StringBuffer();
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (_text != null) {
			_text.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		// With no buffer open, end tags of other elements are ignored.
		if (_text == null)
			return;

		String name = getName(localName, qName);

		if ("code".equals(name)) { //$NON-NLS-1$
			// A second element of the same name replaces the earlier text.
			_code = _text.toString();
			_text = null;
		} else if ("message".equals(name)) { //$NON-NLS-1$
			_message = _text.toString();
			_text = null;
		} else if ("trace".equals(name)) { //$NON-NLS-1$
			_trace = _text.toString();
			_text = null;
		}
	}

	private String getName(String localName, String qName) {
		// Without namespace processing the parser can give an empty local name, so the qualified
		// name is used.
		if (localName == null || localName.length() == 0)
			return qName;
		return localName;
	}

	public String getCode() {
		return _code;
	}

	public String getMessage() {
		return _message;
	}

	public String getTrace() {
		return _trace;
	}

}
