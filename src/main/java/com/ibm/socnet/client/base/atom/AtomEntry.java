package com.ibm.socnet.client.base.atom;

/**
 * AtomProcess for one entry of a feed. The elements inside the entry are
 * created and processed by it.
 */
public class AtomEntry extends AtomProcess {

	/** the entry element */
	protected AtomElement _myEntry = null;

	public AtomEntry(AtomElement entry) {
		_myEntry = entry;
	}

	/**
	 * Called at the end of the entry element.
	 */
	public void finish() {

	}

}
