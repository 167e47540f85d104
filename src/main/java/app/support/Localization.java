/*
 * Loads UI strings for one language from languages/languages.xml and serves lookups, falling back
 * to the key itself when a string is missing. A single lazily created instance takes the
 * two-letter prefix of the default locale at construction. It switches to en if that language is
 * absent from the file, and setLanguage reloads the table later.
 */
package app.support;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Localization {
	
	private String language = null;
	private HashMap strings = null;
	
	private static Localization instance = null;	
	
	private Localization() {
		strings = new HashMap();
		language = Locale.getDefault().toString();
		
		// Keeps only the language code, so en_US becomes en, which is matched against the name
		// attribute in the XML.
		language = language.substring(0, 2);
		
		if(!loadLanguage(language)) {
			loadLanguage("en");
			language = "en";
		}
	} 
	
	public static Localization getInstance() {
		if (instance == null) {
			// The first call reads the XML file and builds the string table.
			instance = new Localization();
		}
		return instance;
	}
	
	public String getLanguage() {
		return language;		
	}
	
	public String lang = "",control = "", settings="";
	
	public String get(String key) { 		
		if(strings!=null) {
			String val =(String)strings.get(key); 
			return val!=null? val : key;
		} else 
		return key;
	}
	
	/**
	 * Replaces every %@ in the found string: Won %@ coins with 50 gives Won 50 coins. A missing
	 * key returns the key unformatted.
	 */
	public String getFormatted(String key, String value) {
		if(strings!=null) {
			String val =(String)strings.get(key);		
			if(val!=null) {
				return  val.contains("%@") ? val.replace("%@", value) : val;
			} else {
				return key;
			}			
		} else return key;		
	}
	
	public boolean loadLanguage(String lang) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builder = factory.newDocumentBuilder();
		    
		    Document document = builder.parse(Gdx.files.internal("languages/languages.xml").read());
		    Element rootElem =document.getDocumentElement();
		    
		    NodeList nl =rootElem.getElementsByTagName("language");
		    
		    for(int i=0,sz=nl.getLength();i<sz;i++) {
		    	Element el = (Element)nl.item(i);
		    	Node propName = el.getAttributes().getNamedItem("name");
		    	
		    	if(propName.getTextContent().equals(lang)) {		    		
		    		// The table is cleared only once a matching language is found, so a failed
		    		// load leaves the previous strings in place.
		    		strings.clear();		    		
		    		NodeList stList = ((Element)el).getElementsByTagName("string");
		    		
		    		Element entry = null;
		    		
		    		for(int j =0,sz1=stList.getLength();j<sz1;j++) {
		    			entry = (Element)stList.item(j);
		    			NamedNodeMap map = entry.getAttributes();
		    			Node key = map.getNamedItem("key"), val = map.getNamedItem("value");
		    			String skey = key.getTextContent(), sval = val.getTextContent();
		    			// Literal <br /> markers in a value become line breaks.
		    			strings.put(skey, sval.replace("<br />", "\n"));
		    		}
		    		return true;
		    	}
		    }
		    return false;
		
		} catch (Exception e) {
			// Any parse or I/O failure ends here and reports false, as does a language or string
			// element that lacks its name, key or value attribute.
			System.out.println("Error loading languages file languages/languages.xml");
			return false;
		}
	}

	public boolean setLanguage(String lang) {
		this.language =lang;
		// Example: de_DE loads de and stores de; if de is not in the file, en is loaded and
		// stored, and false is returned.
		lang = lang.substring(0, 2);
		if(!loadLanguage(lang)) {
			loadLanguage("en");
			language = "en";
			return false;
		} else {
			language = lang;
		}
		return true;
	}
	
}
