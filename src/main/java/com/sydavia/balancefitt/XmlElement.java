/*
 * Builds an in-memory tree from XML text with an XmlPullParser, and each node keeps its tag name,
 * attributes, text, children and a parent link. Parsing is recursive and shares one parser down
 * the whole tree. A child's constructor consumes the parser from the child's start tag to its
 * matching end tag, then hands control back to the parent's loop. Lookups search only direct
 * children, by name or by the last dotted segment of their type attribute. Parse errors are logged
 * and leave the tree as far as it was built.
 */
package com.sydavia.balancefitt;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlElement implements Serializable {

    private static final String TAG = "Element";
    private XmlElement parent;
    private ArrayList<XmlElement> children = new ArrayList<>();
    private HashMap<String, String> attrs = new HashMap<>();
    private String name = "";
    private String text = "";

    public XmlElement(String string) {
        //Turn the string to a xml document so that we can parse it nicely.
        try {
            XmlPullParser parser =  XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(string));

            parse(parser);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error when parsing " + name + " in the xml: " + e.getLineNumber());
        }

    }

    /**
     * The parser must sit on this element's start tag or at the document start, and on return it
     * sits on this element's end tag.
     */
    public XmlElement(XmlPullParser parser) {
        parse(parser);
    }

    private void parse(XmlPullParser parser) {
        try {
            int type = parser.getEventType();
            // Skips the prolog, so a parser fresh from setInput can be passed in.
            if (type == XmlPullParser.START_DOCUMENT) {
                while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT)
                    type = parser.next();
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("Input not positioned at a start tag.");
            }
            name = parser.getName();

            //Assign the attribute for the element
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }

            getTextOrChildren(parser);


        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error when parsing " + name + " in the xml: " + e.getLineNumber());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getTextOrChildren(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth of this element's start tag. Children sit one level deeper, and this element's own
        // end tag is back at this depth.
        int parentDepth = parser.getDepth();

        while (parser.getEventType() != XmlPullParser.END_TAG) {
            // Unlike next, nextToken reports CDATA sections and entity references as their own
            // events, which the cases below handle.
            parser.nextToken();

            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG: {
                    // Each child constructor returns on the child's end tag, still one level
                    // deeper. nextTag then moves to the next sibling's start tag or to this
                    // element's end tag, and that tag's depth ends the loop. Between children,
                    // nextTag accepts only whitespace text.
                    while (parser.getDepth() > parentDepth) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            XmlElement child = new XmlElement(parser);
                            children.add(child);
                            child.setParent(this);
                        } else {
                            parser.nextTag();
                        }

                    }
                    break;
                }
                case XmlPullParser.TEXT: {
                    if (!parser.isWhitespace()) {
                        // Text split by entity references is joined back together: "x &amp; y"
                        // arrives as "x ", "&", " y" and gives "x & y". Runs of only whitespace
                        // are dropped.
                        text = text.concat(parser.getText());
                    }
                    break;
                }
                case XmlPullParser.CDSECT: {
                    // Replaces rather than appends, so "a<![CDATA[b]]>" leaves the text "b".
                    text = parser.getText();
                    break;
                }
                case XmlPullParser.ENTITY_REF: {
                    text = text.concat(parser.getText());
                    break;
                }
            }

        }
    }

    public String getAttribute(String attrName){
        return attrs.get(attrName);
    }

    public int numOfChildren() {
        return children.size();
    }

    public XmlElement getChild(int position) {
        if (position < children.size())
            return children.get(position);
        return null;
    }

    public XmlElement getChildByName(String name) {
        // The match ignores case, and the first match wins.
        for (XmlElement child : children)
            if (child.name.equalsIgnoreCase(name))
                return child;
        return null;
    }

    public XmlElement getChildByType(String type) {
        for (XmlElement child : children)
            if (child.getType().equalsIgnoreCase(type))
                return child;
        return null;
    }

    public ArrayList<XmlElement> getChildren() {
        // Returns the live list, so changing it changes this tree without setting parent links,
        // which addChild does set.
        return children;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    public String getTextFromChild(String nameOfChild) {
        XmlElement theChild = getChildByName(nameOfChild);
        if (theChild == null) {
            return null;
        } else {
            return theChild.getText();
        }
    }

    public String getType() {
        String fullType = getAttribute("type");
        // "com.x.Foo" gives "Foo". With no dot, lastIndexOf gives -1 and the whole value is
        // returned.
        return fullType.substring(fullType.lastIndexOf(".") + 1);
    }

    public XmlElement getParent() {
        return parent;
    }

    public void setParent(XmlElement parent) {
        this.parent = parent;
    }

    public void addChild(XmlElement child) {
        this.children.add(child);
        child.setParent(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
