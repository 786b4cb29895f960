/*
 * Hand-written tokenizer and recursive-descent reader that turns a UTF-8 JSON stream into nested
 * Json objects. nextToken draws characters through nextChar's 1024-char buffer. parse dispatches
 * on the first token to parseObject or parseArray, and these call parseValue for each member,
 * recursing for nested containers. Syntax errors are logged at FINE level through parseError
 * instead of being thrown. A leading '<' switches to extracting a status text from an Atom entry.
 */
package com.ibm.socnet.client.base.json;

import com.ibm.socnet.client.base.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.logging.Level;

public class JsonParser {

	/**
	 * Token type codes carried by JsonToken; OPEN_BRACKET and CLOSE_BRACKET stand for '<' and '>'.
	 */
	static final int OPEN_OBJECT = 0;
	static final int CLOSE_OBJECT = 1;
	static final int STRING = 2;
	static final int COMMA = 3;
	static final int COLON = 4;
	static final int OPEN_ARRAY = 5;
	static final int CLOSE_ARRAY = 6;
	static final int TRUE = 7;
	static final int FALSE = 8;
	static final int NULL = 9;
	static final int OPEN_BRACKET = 10;
	static final int CLOSE_BRACKET = 11;
	static final int NUMBER = 12;
	
	
	private BufferedReader _reader = null;
	
	/**
	 * Read-ahead buffer shared by nextChar and parseAtomStatusRequest: the chars from _offset up
	 * to _len have been read but not yet consumed.
	 */
	private char[] _cbuf = new char[1024];
  	private int _offset = 0;
  	private int _len = 0;
  	
	public JsonParser(InputStream in) throws IOException{
		_reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	}
  	
    private class JsonToken {
    	private int _type = 0;
    	private String _value = null;
    	
    	private JsonToken(int type, String value){
    		_type = type;
    		_value = value;
    	}
    	
    	public int getType(){
    		return _type;
    	}
    	public String getValue(){
    		return _value;
    	}
    	
    }	
    
	/**
	 * Empty input returns an empty Json. Any other leading token, such as a bare string or number,
	 * also yields an empty Json, and the rest of the stream is not read.
	 */
	public Json parse() throws IOException{
		Json json = new Json();
		JsonToken jsonToken = nextToken();
		if (jsonToken == null){
			return json;
		}
		int token = jsonToken.getType();
		if (token == OPEN_OBJECT){
		    	return parseObject(json, null, null);
		}
		else if (token == OPEN_ARRAY){
				return parseArray(json);
		} else if (token == OPEN_BRACKET){
				  return parseAtomStatusRequest(json);
		}
		return json;
	}

	/**
	 * Called after '[' has been consumed. Each element comes from parseValue: nested containers
	 * become their own Json, and null values are left out, so [1,null,2] keeps two elements.
	 */
	private Json parseArray(Json json) throws IOException{
		int token = 0;
		do {
			Object o = parseValue(null, null);
			if (o instanceof JsonToken){
				// closing bracket of an empty array
				break;
			}
			if (o != null){
				json.addElement(o);
			}
			JsonToken jsonToken = nextToken();
			if (jsonToken == null){
				break;
			}
			token = jsonToken.getType();
			if (token == CLOSE_ARRAY){
				break;
			}
			else if (token != COMMA){
				parseError("Invalid token type in array: " + token);
				break;
			}
		} while(true);
		return json;
	}
	/**
	 * Called after '{' has been consumed. Each key is stored on json, and when root is given also
	 * on root under a slash-joined path: {"a":{"b":1}} puts "b" on the inner Json and both "a" and
	 * "a/b" on the outer one.
	 */
	private Json parseObject(Json json, Json root, String current) throws IOException{
		Json parent = root;
		if (parent == null){
			parent = json;
		}
		do {
			JsonToken jsonToken = nextToken();
			if (jsonToken == null){
				return json;
			}
			// Commas and any other unexpected tokens between members are skipped by the loop.
			int token = jsonToken.getType();
			if (token == CLOSE_OBJECT){
				break;
			}
			else if (token == STRING){
				// top of key
				String key = jsonToken.getValue();
				token = nextToken().getType();
				if (token != COLON){
					parseError("Expecting :");
					break;
				}
				String newCurrent = key;
				if (current != null){
					newCurrent = new StringBuilder(current).append('/').append(key).toString();
				}
				 // parent rather than json is passed on as root, so paths from any depth land on
				 // the outermost Json.
				 Object o = parseValue(parent, newCurrent);
				 json.addKey(key, o);
				 if (root != null){
					 root.addKey(newCurrent, o);
				 }
			}
			else if (token == OPEN_ARRAY){
				// A '[' where a key is expected makes the rest be read as array elements into this
				// same Json.
				return parseArray(json);
			} 
			
		} while (true);
		return json;
	}
	 
	/**
	 * Reads one value. Containers recurse, and scalars come back as their text, so numbers and
	 * true/false are Strings. null yields null, and ']' returns the token itself so that
	 * parseArray can spot an empty array. End of input or an invalid token returns root.
	 */
	private Object parseValue(Json root, String current) throws IOException{
		JsonToken jsonToken = nextToken();
		if (jsonToken == null){
			return root;
		}
		int token = jsonToken.getType();
		if (token == OPEN_OBJECT) {
			return parseObject(new Json(), root, current);
		}
		else if (token == OPEN_ARRAY){
			return parseArray(new Json());
		}
		else if (token == STRING || token == NUMBER || token == TRUE || token == FALSE){
			return jsonToken.getValue();
		}
		else if (token == NULL){
			return null;
		}
		else if (token == CLOSE_ARRAY){
			return jsonToken;
		}
		else {
			parseError("Invalid token while parsing values");
		}
		return root;
	}
		
	/**
	 * Only logs; each caller decides on its own whether to stop.
	 */
	private void parseError(String msg){
		
		if (Activator.getLogger().isLoggable(Level.FINE)){
			Activator.getLogger().fine(new StringBuilder("Json Parser Error: ").append(msg).toString());
		}
	}
	

	/**
	 * Returns null at end of input, which nextChar signals with the char 0, and on a character
	 * that starts no token.
	 */
	private JsonToken nextToken() throws IOException{
		char c;
		
		// skip whitespace
		do {
			c = nextChar();
		} while (Character.isWhitespace(c));
		
		switch(c){
		
			case 0:
				return null;
			case '}':
				return new JsonToken(CLOSE_OBJECT, null);
			case '{':
				return new JsonToken(OPEN_OBJECT, null);
			case '"':
				boolean hasEnd = false;
				StringBuffer sb = new StringBuffer();
				do {
					c = nextChar();
					if (c == '\\'){
						// escaped character
						c = nextChar();
						if (c == '"' || c == '/' || c == '\\'){
							sb.append(c);
						}
						else if ("bfnrt".indexOf(c) != -1){
							// Maps b, f, n, r and t by position onto the matching control
							// characters, so \n gives a newline.
							sb.append("\b\f\n\r\t".charAt("bfnrt".indexOf(c)));
						}
						else if (c == 'u'){
							int u = 0;
							for (int i = 0; i < 4; i++){
								u = u * 16 + Character.digit(nextChar(), 16);
							}
							sb.append((char)u);
						}
					}
					else if (c == '"' || c == 0){
						// closing quote or end of input
						hasEnd = true;
						break;
					}
					else {
						sb.append(c);
					}
				} while (!hasEnd);
				return new JsonToken(STRING, sb.toString());
			case '[':
				return new JsonToken(OPEN_ARRAY, null);		
			case ']':
				return new JsonToken(CLOSE_ARRAY, null);
			case '<':
				   return new JsonToken(OPEN_BRACKET, null);
			case '>':
				   return new JsonToken(CLOSE_BRACKET, null);
			case ',':
				return new JsonToken(COMMA, null);
			case ':':
				return new JsonToken(COLON, null);
			case 't':
				return parseString("true", TRUE);
			case 'f':
				return parseString("false", FALSE);
			case 'n':
				return parseString("null", NULL);
			case 's':
				  // 's' must be followed by the rest of "services"; the word comes back as a
				  // NULL-typed token, which parseValue turns into null.
				  return parseString("services", NULL);
			case 'w':
				 // A leading "while(1);" guard is consumed, and the token after it is returned.
				 parseString("while(1);", NULL);
				 return nextToken();
			default:
				// Numbers are gathered as text without validation, so -1.5e3 is returned as the
				// string "-1.5e3".
				if (c == '-' || (c >= '0' && c <= '9')){
					StringBuffer num = new StringBuffer();
					do {
						num.append(c);
						c = nextChar();
					} while (c != 0 && "+-.eE0123456789".indexOf(c) != -1);
					if (c != 0){
						// the character after the number is read again
						_offset--;
					}
					return new JsonToken(NUMBER, num.toString());
				}
				return null;
				
		}
		
	}
	
	  
	  /**
	   * Reached after a '<' token. All remaining input is read into a String, starting with what
	   * is still buffered. The text between <content type="text"> and the next '<' is unescaped
	   * and stored under status_content. Returns null when the marker or the following '<' is
	   * missing.
	   */
	  private Json parseAtomStatusRequest(Json json) throws IOException{
		  
		  if (json == null || json.equals("")){
			return null;
		  }
		  
		  String str = "";
		  try {
			  // what nextChar has buffered comes first
			  str = new String(_cbuf, _offset, _len - _offset) + getString();
		  }
		  finally {
			  // The stream is closed here whether or not reading succeeds.
			  _reader.close();
			  _reader = null;
		  }
				  
		 int start = str.indexOf("<content type=\"text\">");
		 if (start == -1){
			 return null;
		 }
		 str = str.substring(start + "<content type=\"text\">".length());
		 int end = str.indexOf('<');
		 if (end > -1){
			 str = str.substring(0, end);
			 json.addKey("status_content", removeAtomEscapeChars(str));
			 return json;
		  }
		 return null;
		  
	  }
	  
	  public String getString() throws IOException{

		  // Reads until both the text content start and the end of the
		  // entry have been seen, or the stream ends
	
		  StringWriter sw = new StringWriter();
		  char[] buf = new char[1024];
		  int len = -1;
		  
		  while ((len = _reader.read(buf)) != -1){
			  sw.write(buf, 0, len);
			  String done = sw.toString();
			  // The whole accumulated text is rescanned after every chunk, so both markers are
			  // found even when they span chunk boundaries.
			  if (done.indexOf("<content type=\"text\">") != -1 &&
		          done.indexOf("</content></entry>") != -1){

				  break;
			  }
		  }
		  return sw.toString();
	  }
	  
	  /**
	   * Only these three entities are replaced; any other entity stays as written.
	   */
	  private String removeAtomEscapeChars(String text) { 
	        text = text.replaceAll("&amp;", "&"); 
	        text = text.replaceAll("&gt;", ">"); 
	        text = text.replaceAll("&lt;", "<"); 
	        return text; 
	      }
	 
	  
	/**
	 * nextToken has already consumed the first char, so matching starts at index 1. On a mismatch
	 * it logs and returns null, which nextToken passes on as if no token were found.
	 */
	private JsonToken parseString(String str, int type) throws IOException{
		char c;
		for (int i = 1; i < str.length(); i++){
			c = nextChar();
			if (c != str.charAt(i)){
				Activator.getLogger().log(Level.FINE, new StringBuilder("Json Parser Error: Error parsing token ").append(str).toString());
				
				return null;
			}
		}
		return new JsonToken(type, str);
	}
	/**
	 * Refills _cbuf from the reader once it is used up. When the stream ends it closes the reader
	 * and returns the char 0, and it keeps returning 0 afterwards because _reader is then null.
	 */
	private char nextChar() throws IOException{
		while (_offset >= _len){
			if (_reader == null){
				return (char)0;
			}
  			_len = _reader.read(_cbuf);
  			if (_len <= 0){
  				_reader.close();
  				_reader = null;
  				return (char)0;
  			}
  			_offset =0;
  		}
  		return _cbuf[_offset++];
	}		
}
