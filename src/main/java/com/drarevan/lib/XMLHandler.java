/*
 * Turns an XML string into a tree of HashMaps with a SAX parser and offers static lookups over
 * that tree. Each element becomes a map of its attributes, stored in its parent's map under the
 * element's local name; a repeated name turns that entry into an ArrayList, and element text is
 * kept under the key text. While parsing, dictionaryStack holds the maps from the root down to the
 * open element: startElement pushes, endElement pops, and characters leaves text for endElement to
 * attach. These fields are reset at each parseXMLData call, so one instance parses one document at
 * a time.
 */
package com.drarevan.lib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler
extends DefaultHandler
{
    private static final String LOG_TAG = "RSSParser";
    public  static final String kXMLHandlerTextNode = "text";
    private static final String REMOVE_WHITESPACE_REG_EX = "\\s+";
    
    /**
     * Index 0 is a wrapper map that receives the document element; the last entry is the map of
     * the element now open.
     */
    private ArrayList<HashMap<String, Object>> dictionaryStack;
    private String textInProgress;
    
    public HashMap<String, Object> parseXMLData(String xmlData)
    {
        if (xmlData == null)
        {
            Log.w(LOG_TAG, "XML Data was null");
            return null;
        }
        
        try
        {
            textInProgress = null;
            dictionaryStack = new ArrayList<HashMap<String, Object>>();
            // Because of the wrapper, <a x="1"><b>hi</b></a> yields {a={x=1, b={text=hi}}}.
            dictionaryStack.add(new HashMap<String, Object>());
            
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which is used as every key.
            saxParserFactory.setNamespaceAware(true);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            disableExternalEntities(xmlReader);
            xmlReader.setContentHandler(this);
            InputSource inStream = new InputSource(new ByteArrayInputStream(xmlData.getBytes()));
            xmlReader.parse(inStream);
            
            // After a balanced parse only the wrapper is left; null input or a parse error gives
            // null instead.
            if (dictionaryStack.size() >= 1)
                return dictionaryStack.get(0);
            
        } catch(Exception e)
        {
            Log.w(LOG_TAG, e.toString());
        }
        return null;
    }
    
    // Turns off resolving of external entities where the parser supports it
    private static void disableExternalEntities(XMLReader xmlReader)
    {
        try
        {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException e)
        {
            Log.w(LOG_TAG, e.toString());
        }
        try
        {
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e)
        {
            Log.w(LOG_TAG, e.toString());
        }
    }
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, 
            Attributes atts) throws SAXException
    {
        // Peek at the top of the stack
        HashMap<String, Object> parentDict = dictionaryStack.get(dictionaryStack.size() - 1);
        HashMap<String, Object> childDict = attributesToHashMap(atts);
        // A second sibling of the same name turns the entry into a list [first, second], and later
        // siblings are appended; an attribute string with that name is wrapped in the same way.
        if (parentDict.containsKey(localName))
        {
            Object existingValue = parentDict.get(localName);
            ArrayList<Object> array;
            if (existingValue instanceof ArrayList<?>)
            {
                array = (ArrayList) existingValue;
            }
            else
            {
                array = new ArrayList<Object>();
                array.add(existingValue);
                parentDict.put(localName, array);
            }
            array.add(childDict);
        }
        else
        {
            parentDict.put(localName, childDict);
        }
        dictionaryStack.add(childDict);
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        HashMap<String, Object> dictInProgress = dictionaryStack.get(dictionaryStack.size() - 1);
        // Text is stored only when it has more than one non-whitespace character, so <n>5</n> gets
        // no text entry.
        if (textInProgress != null && !"".equals(textInProgress) && textInProgress.replaceAll(REMOVE_WHITESPACE_REG_EX, "").length() > 1)
        {
            dictInProgress.put(kXMLHandlerTextNode, textInProgress);
            textInProgress = null;
        }
        // Pops the element just closed, so later siblings attach to its parent.
        if (dictionaryStack.size() > 0)
            dictionaryStack.remove(dictionaryStack.size()-1);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Keeps only the latest chunk of characters
        textInProgress = new String(ch, start, length);
    }
    
    private HashMap<String, Object> attributesToHashMap(Attributes attributes)
    {
        int len = attributes.getLength();
        HashMap<String, Object> childDict = new HashMap<String, Object>(len);
        for (int i = 0; i < len; i++)
        {
            childDict.put(attributes.getLocalName(i), attributes.getValue(i));
        }
        return childDict;
    }
    
    /**
     * Returns the text of the child map under key, or an empty string when the key is missing,
     * holds a list of repeated elements, or has no text entry.
     */
    public static String stringForKey(HashMap<String, Object> dict, String key)
    {
        if (dict.containsKey(key))
        {
            Object subObj = dict.get(key);
            if (subObj instanceof HashMap)
            {
                HashMap<String, Object> subDict = (HashMap<String, Object>)subObj;
                if (subDict.containsKey(kXMLHandlerTextNode))
                    return (String)subDict.get(kXMLHandlerTextNode);
            }
        }
        return "";
    }
    
    /**
     * Depth-first search that returns the first value found under key (a String, map or list), or
     * null if there is none. Entries are visited in HashMap order, and an earlier entry's subtree
     * is searched before the later keys of the same map, so a deeper match can win over a
     * shallower one and the pick among duplicates is not fixed; lists are searched only through
     * their map items.
     */
    public static Object getObjectFromHashMap(HashMap<String, Object> dict, String key)
    {
        for (String k : dict.keySet())
        {
            if (k.equals(key)) return dict.get(k);
            Object object = dict.get(k);
            if (object instanceof HashMap<?, ?>)
            {
                HashMap<String, Object> subDict;
                subDict = (HashMap<String, Object>) dict.get(k);
                
                object = getObjectFromHashMap(subDict, key);
                if (object != null) return object;
            }
            else if (object instanceof ArrayList<?>)
            {
                @SuppressWarnings("unchecked")
                ArrayList<Object> arrayList = (ArrayList<Object>) object;
                for (Object arrayObject : arrayList)
                {
                    if (arrayObject instanceof HashMap<?, ?>)
                    {
                        object = getObjectFromHashMap((HashMap<String, Object>) arrayObject, key);
                        if (object != null) return object;
                    }
                }
            }
        }
        return null;
    }
}
