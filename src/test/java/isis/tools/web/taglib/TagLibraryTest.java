/*
 * Parses the bundled tag library descriptor and checks it by reflection, the way a JSP container
 * wires tags. Each tag class must load and implement Tag. Each declared attribute needs a bean
 * setter of the declared type. The collected tag names and body-content values must match one
 * fixed set.
 */
package isis.tools.web.taglib;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Sets up the tags as a JSP container does from the descriptor in the jar. */
class TagLibraryTest {

    private static Element descriptor() throws Exception {
        try (InputStream in = TagLibraryTest.class.getResourceAsStream("/META-INF/isis.tld")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets the wildcard lookups below match elements in any namespace.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        // Searches all descendants in document order and returns the first match, so a tag's own
        // name element must come before its attribute names; a missing element yields null.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    @Test
    void everyTagAndAttributeOfTheDescriptorIsSettable() throws Exception {
        Element taglib = descriptor();
        assertEquals("http://isis/tools", text(taglib, "uri"));
        NodeList tags = taglib.getElementsByTagNameNS("*", "tag");
        Map<String, String> bodies = new HashMap<>();
        for (int t = 0; t < tags.getLength(); t++) {
            Element tag = (Element) tags.item(t);
            Class<?> klass = Class.forName(text(tag, "tag-class"));
            assertTrue(Tag.class.isAssignableFrom(klass));
            bodies.put(text(tag, "name"), text(tag, "body-content"));
            Map<String, PropertyDescriptor> setters = new HashMap<>();
            // Indexes the class's bean properties by name so that each declared attribute can be
            // looked up as a property with a write method.
            for (PropertyDescriptor p : Introspector.getBeanInfo(klass).getPropertyDescriptors()) setters.put(p.getName(), p);
            NodeList attributes = tag.getElementsByTagNameNS("*", "attribute");
            for (int a = 0; a < attributes.getLength(); a++) {
                Element attribute = (Element) attributes.item(a);
                PropertyDescriptor setter = setters.get(text(attribute, "name"));
                assertNotNull(setter.getWriteMethod(), text(tag, "name") + "." + text(attribute, "name"));
                String type = text(attribute, "type");
                // An attribute without a type element must map to a String property, matching the
                // JSP default.
                assertEquals(type == null ? "java.lang.String" : type, setter.getPropertyType().getTypeName());
            }
        }
        assertEquals(Map.of("button", "empty", "caption", "empty", "infoLine", "JSP", "infoPane", "JSP",
                "infoPaneItem", "JSP", "navigationBar", "JSP", "tabbedLine", "JSP"), bodies);
    }
}
