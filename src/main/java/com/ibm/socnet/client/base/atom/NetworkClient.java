/*
 * Base for transport clients that load, fetch and post feeds; subclasses supply the network side,
 * and the two helpers here run a SAX parse over a response stream. parseFeed drives a FeedHandler
 * that fills the given AtomFeed, while parseError returns an ErrorHandler built from an error
 * document. Both helpers turn off external entity resolution and read the stream as UTF-8.
 */
package com.ibm.socnet.client.base.atom;

import com.ibm.socnet.client.base.Messages;

import java.io.InputStream;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class NetworkClient {

    public abstract void loadFeed(AtomFeed feed)
            throws FeedException;

    public abstract InputStream getInputStream(String request)
            throws FeedException;
    
    public abstract void postFeed(String request, InputStream is)
            throws FeedException;
    
    public abstract void close();
    
    protected void parseFeed(InputStream is, AtomFeed feed) 
               throws FeedException{
     
        FeedHandler handler = new FeedHandler(feed);
             
        try {
            // The reader comes from the default SAX parser; the feature settings must be applied
            // before parse is called to take effect.
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            // Do not resolve external entities from server content
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);
                 
            InputSource source = new InputSource();
            source.setByteStream(is);
            source.setEncoding("UTF-8");
      
            xmlReader.parse(source);       
        } 
        catch (Exception e){
            // Any failure while creating the reader, setting features or parsing is wrapped in a
            // FeedException whose message includes the feed's request.
            throw new FeedException(NLS.bind(Messages.str_load_from, feed.getRequest()), e);
        }
    }
	
	protected ErrorHandler parseError(InputStream is)
	           throws FeedException{
	 
	    ErrorHandler handler = new ErrorHandler();
	         
	    try {
	        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
	        // Do not resolve external entities from server content
	        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        xmlReader.setContentHandler(handler);
	             
	        InputSource source = new InputSource();
	        source.setByteStream(is);
	        source.setEncoding("UTF-8");
	  
	        xmlReader.parse(source);       
	    } 
	    catch (Exception e){
	        // Unlike parseFeed, the message carries no request text, because no feed is known
	        // here.
	        throw new FeedException(Messages.str_error_processing, e);
	    }
	    return handler;
	}
}
