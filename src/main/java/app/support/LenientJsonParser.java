/*
 * Parses JSON-like text more loosely than strict JSON: strings may use single quotes, unquoted
 * words become strings, numbers may be hexadecimal or octal, and arrays and objects tolerate extra
 * separators. nextValue dispatches on the first non-blank character and hands '{' and '[' to
 * OrderedJsonObject and LenientJsonArray. Their constructors call back into nextValue for each
 * element, so one tokener and its read position are shared through the whole recursive descent.
 * OrderedJsonObject also records keys in insertion order. A checked JSONException is rethrown
 * unchecked, so the overridden methods need no throws clause.
 */
package app.support;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LenientJsonParser extends JSONTokener {

	/**
	 * Construct a JSONTokener from a string.
	 *
	 * @param s
	 *            A source string.
	 */
	public LenientJsonParser(String s) {
		super(s);
	}

	/**
	 * Returns a Boolean, JSONObject.NULL, an Integer, Long or Double, a String, or a nested
	 * container; syntax errors escape as an undeclared JSONException.
	 */
	@Override
	public Object nextValue() {
		try {
		char c;
        for (;;) {
            c = nextClean();
            switch (c) {
                case '"':
                case '\'':
                    return nextString(c);
                case '{':
                    // The container constructors read the opening bracket themselves, so it is
                    // pushed back first.
                    back();
                    return new OrderedJsonObject(this);
                case '[':
                case '(':
                    back();
                    return new LenientJsonArray(this);
            }

            StringBuffer sb = new StringBuffer();
            char b = c;

            // Collects an unquoted token until a delimiter or a control character; spaces inside
            // are kept, so a b reads as one string after trimming.
            while (b >= ' ' && ",:]}/\\\"[{;=#".indexOf(b) < 0) {
                sb.append(b);
                b = next();
            }
            // Returns the delimiter to the stream so the enclosing array or object loop can read
            // it.
            back();

            String string = sb.toString().trim();
            if (string.equals("")) {
                throw syntaxError("Missing value.");
            }
            if (string.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            }
            if (string.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            }
            if (string.equalsIgnoreCase("null")) {
                return JSONObject.NULL;
            }
            // Only tokens starting with a digit, '.', '-' or '+' are tried as numbers; any other
            // word is returned as a string.
            if ((c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+') {
                // a leading zero means a hexadecimal (0x) or octal number
                if (c == '0') {
                    // Example: 0x1F gives 31, and 012 is read in base 8 and gives 10, while 08 or
                    // 0.5 fail in base 8 and fall through to the decimal attempts below.
                    if (string.length() > 2 && (string.charAt(1) == 'x' || string.charAt(1) == 'X')) {
                        try {
                            return new Integer(Integer.parseInt(string.substring(2), 16));
                        } catch (Exception ignore) {
                            // fall through to decimal parsing
                        }
                    } else {
                        try {
                            return new Integer(Integer.parseInt(string, 8));
                        } catch (Exception ignore) {
                            // fall through to decimal parsing
                        }
                    }
                }
                // Tries the narrowest type first: 42 becomes Integer, 3000000000 overflows int and
                // becomes Long, and 1.5e3 becomes Double. A token such as 1abc that fits none is
                // returned as a string.
                try {
                    return new Integer(string);
                } catch (Exception e) {
                    try {
                        return new Long(string);
                    } catch (Exception f) {
                        try {
                            return new Double(string);
                        } catch (Exception g) {
                            return string;
                        }
                    }
                }
            }
            return string;
        }
		} catch (JSONException e) {
			throw rethrow(e);
		}
	}

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler sees no checked
        // exception, and the cast is erased, so the original JSONException is thrown as is. The
        // method never returns; its return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    
    /**
     * Array form that skips empty slots, accepts ';' as a separator and allows a trailing
     * separator before ']'.
     */
    public static class LenientJsonArray extends JSONArray {

        public LenientJsonArray(LenientJsonParser x) throws JSONException {
            if (x.nextClean() != '[') {
                throw x.syntaxError("A JSONArray text must start with '['");
            }
            if (x.nextClean() != ']') {
                x.back();
                for (;;) {
                    
                    // A comma where a value should be means an empty slot. It is pushed back so
                    // the separator switch below consumes it, and no element is added. Example:
                    // [,1,,2,] yields [1,2].
                    if (x.nextClean() == ',') {
                        //catch the case where there is a comma ahead of the next
                        //value
                        x.back();
                    }
                    else {
                        x.back();
                        put(x.nextValue());
                    }
                    
                    switch (x.nextClean()) {
                        case ',':
                        case ';':
                            // A separator directly followed by ']' ends the array, which permits a
                            // trailing comma.
                            if ((x.nextClean()) == ']') {
                                //if we expect a value next but have a closing
                                //bracket, break out of for loop
                                return;
                            }
                            x.back();
                            break;
                        case ']':
                            return;
                        default:
                            throw x.syntaxError("Expected a ',' or ']'");
                    }
                }
            }
        }
    }

    // JSONObject that reports its keys in insertion order.
    public static class OrderedJsonObject extends JSONObject {

        /**
         * Keys in first-insertion order, kept in step with the map by put and remove. It is a
         * field initializer, so the list exists before the constructor body calls put.
         */
        ArrayList keys = new ArrayList();

        public OrderedJsonObject(LenientJsonParser x) {
            try {

            char c;
            String key;
            
            if (x.nextClean() != '{') {
                throw x.syntaxError("A JSONObject text must begin with '{'");
            }
            for (;;) {
                c = x.nextClean();
                switch (c) {
                    // nextClean returns 0 at the end of input, so an unterminated object stops
                    // here instead of looping.
                    case 0:
                        throw x.syntaxError("A JSONObject text must end with '}'");
                    case '}':
                        return;
                    default:
                        x.back();
                        // Keys are read with nextValue, so quoted, single-quoted and bare keys all
                        // work; a numeric key such as 5 becomes the string 5.
                        key = x.nextValue().toString();
                }

                /*
                 * The key is followed by ':'. We will also tolerate '=' or '=>'.
                 */

                c = x.nextClean();
                // After '=', a following '>' is consumed to form '=>'; any other character is
                // pushed back to start the value.
                if (c == '=') {
                    if (x.next() != '>') {
                        x.back();
                    }
                } else if (c != ':') {
                    throw x.syntaxError("Expected a ':' after a key");
                }
                put(key, x.nextValue());
                

                switch (x.nextClean()) {
                    case ';':
                    case ',':
                        // As in arrays, a separator followed directly by '}' ends the object.
                        if (x.nextClean() == '}') {
                            return;
                        }
                        x.back();
                        break;
                    case '}':
                        return;
                    default:
                        throw x.syntaxError("Expected a ',' or '}'");
                }
            }
            } catch (JSONException e) {
                throw rethrow(e);
            }
        }

        /**
         * Iterates the ordered key list rather than the map, so iteration follows insertion order.
         */
        @Override
        public Iterator keys() {
            return keys.iterator();
        }

        @Override
        public JSONArray names() {
            JSONArray ja = new JSONArray();
            for (String s : (ArrayList<String>) this.keys) {
                ja.put(s);
            }
            return ja;
        }

        @Override
        public JSONObject put(String key, Object value){
            try {
                // Only a new key is appended. Overwriting an existing key keeps its original
                // position, while super.put stores the new value.
                if(!has(key)){
                    keys.add(key);
                }
                return super.put(key, value);
            } catch (JSONException e) {
                throw rethrow(e);
            }
        }

        @Override
        public Object remove(String key) {
            // Dropping the key from the list keeps keys and names from reporting a key the map no
            // longer holds.
            keys.remove(key);
            return super.remove(key);
        }
    }
    
}
