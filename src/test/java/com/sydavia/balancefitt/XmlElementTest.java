/*
 * Parses one small document with XmlElement. The assertions show an XML declaration and
 * whitespace-only text being skipped, entities and CDATA being decoded into text, and children
 * being reachable by index or name. They also check that an empty element yields "" and a missing
 * child null.
 */
package com.sydavia.balancefitt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlElementTest {
    @Test
    public void readsNestedElementsTheirAttributesAndText() {
        XmlElement app = new XmlElement("<?xml version=\"1.0\"?><app date=\"d\">\n  <Title>Fish &amp; chips</Title>"
                + "<menu><item title=\"a\"/><item title=\"b\"><![CDATA[<b>]]></item></menu><url/></app>");
        assertEquals("d", app.getAttribute("date"));
        // The child is written as "Title" but looked up as "title", so name lookup must ignore
        // case.
        assertEquals("Fish & chips", app.getTextFromChild("title"));
        XmlElement menu = app.getChildByName("menu");
        assertEquals(2, menu.numOfChildren());
        assertEquals("b", menu.getChild(1).getAttribute("title"));
        assertEquals("<b>", menu.getChild(1).getText());
        assertEquals(app, menu.getParent());
        assertEquals("", app.getTextFromChild("url"));
        assertNull(app.getTextFromChild("phone"));
    }
}
