/*
 * Turns an XML reply string into trees of `Tuple`s. The constructor parses the text, requires a
 * `<response>` or `<return>` root, records its `id` and throws if it carries an `error` attribute.
 * It then hands each top-level node to `parseTopLevelChild`, which stores the result as the `this`
 * or the `return` value. `parseChild` works recursively, building each `Tuple` from its `type` and
 * `value` attributes, plus `keytype` and `key` inside maps. Untyped or string values first pass
 * through `decodeString`, which expands backslash escapes in a `StringBuffer` kept on the
 * instance.
 */
package rux.ws;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import rux.app.utils.Logger;

/**
 * Parse an XML response from the Server into a Tuple structure
 */
public class ParsedResponse
{
   /**
    * Created once by `docBuilder()` and shared by every instance.
    */
   protected static DocumentBuilderFactory factory;

   /**
    * Synchronized so the lazy creation and the call to `newDocumentBuilder` happen one thread at a
    * time; every call returns a new builder.
    */
   public static synchronized DocumentBuilder docBuilder() throws Exception
   {
      if (factory == null) {
         factory = DocumentBuilderFactory.newInstance();
         factory.setIgnoringElementContentWhitespace(true);
      }
      return factory.newDocumentBuilder();
   }

   protected String id;
   protected Tuple thisVal;
   protected Tuple returnVal;
   /**
    * Scratch buffer that `decodeString` reuses across calls on the same instance; it is created on
    * first need.
    */
   protected StringBuffer sb;

   public String getId()
   {
      return id;
   }

   public Tuple getThis()
   {
      return thisVal;
   }

   public Tuple getReturn()
   {
      return returnVal;
   }

   public ParsedResponse(String xmlStr) throws Exception
   {
      // Turns backslash-quote pairs into `&quot;` before parsing, so `value="a\"b"` reaches the
      // parser as `value="a&quot;b"` and yields `a"b`.
      xmlStr = xmlStr.replace("\\\"", "&quot;");
      final Document doc = docBuilder().
         parse(new InputSource(new StringReader(xmlStr)));
      if (doc == null)
         throw new Exception("response is not XML");
      // `getFirstChild` on the document returns its first node, so only a document whose first
      // node is the root element passes the name check below.
      Node n = doc.getFirstChild();// response|return
      if (n == null)
         throw new Exception("response has no element");
      String nn = n.getNodeName();
      if (!"response".equals(nn) && !"return".equals(nn))
         throw new Exception("response has no <response> or <return> element");
      NamedNodeMap attrs = n.getAttributes();
      if (attrs == null)
         throw new Exception("response has no attributes");
      // `id` is optional and stays null when absent; an error message then reads "id=null".
      Node handy = attrs.getNamedItem("id");
      if (handy != null)
         id = handy.getNodeValue();

      handy = attrs.getNamedItem("error");
      if (handy != null)
         throw new Exception("response (id=" + id + ") has error: " + handy.getNodeValue());

      // For a `<return>` root, the root element itself is parsed as the return value, and the loop
      // then continues over its siblings.
      Node child = n.getFirstChild();// <this>|<return>
      if (n.getNodeName().equals("return"))
         child = n;
      while (child != null) {
         parseTopLevelChild(child);
         child = child.getNextSibling();
      }
   }

   /**
    * Text nodes come back as null and are ignored. A second `<return>` or `<this>` replaces the
    * first, and any other element name throws.
    */
   protected void parseTopLevelChild(Node node_) throws Exception
   {
      String name = node_.getNodeName();
      // In this context the resulting `Tuple`'s key stays the element name, `return` or `this`.
      Tuple val = parseChild(node_, Tuple.RETURN_OR_THIS);
      if (val != null) {
         if ("return".equals(name))
            returnVal = val;
         else
         if ("this".equals(name))
            thisVal = val;
         else
            throw new Exception("unexpected response child element: <"+name+">");
      }
   }

   /**
    * `what` is the context the node sits in. Only `MAP_ELEM` changes the parsing, taking the key
    * from the `key` and `keytype` attributes instead of the element name.
    */
   protected Tuple parseChild(Node node_, int what)
   {
      Tuple ret = null;
      String name = node_.getNodeName();
      // Text nodes, including whitespace between elements, produce no `Tuple`.
      if ("#text".equals(name)) {
         return ret;// we will not handle untagged data
      }
      // <<<element> <field>* </element>>
      NamedNodeMap attrs = node_.getAttributes();
      if (attrs != null) {
         Node handy = attrs.getNamedItem("type");
         String type = handy == null ? null : handy.getNodeValue();
         handy = attrs.getNamedItem("value");
         // The string is decoded first, and the `Tuple` constructor then converts it by type:
         // `type="int" value="42"` ends up as `Long` 42.
         Object value = handy == null ? null : decodeString(type, handy.getNodeValue());
         Object key = name;
         if (what == Tuple.MAP_ELEM) {// map elem
            handy = attrs.getNamedItem("keytype");
            String keyType = handy == null ? null : handy.getNodeValue();
            handy = attrs.getNamedItem("key");
            // The key is converted by its own type, so `keytype="int" key="7"` becomes `Long` 7
            // and the `TreeMap` orders such keys numerically.
            key = Tuple.convert(handy == null ? null : decodeString(keyType, handy.getNodeValue()), keyType);
         }
         ret = new Tuple(key, type, value);
         Node n = node_.getFirstChild();
         // Children are read only for typed elements. The null check also keeps `isArray` and
         // `isMap` from being called with a null type.
         if (n != null && type != null) {
            // Vector and list children keep document order. Map and object children go into a
            // `TreeMap` sorted by key, where a repeated key keeps the last child.
            if (ret.isArray()) {
               ArrayList<Tuple> list = new ArrayList<Tuple>();
               do {
                  Tuple atom = parseChild(n, Tuple.SEQ_ELEM);
                  if (atom != null) {
                     list.add(atom);
                  }
                  n = n.getNextSibling();
               } while (n != null);
               ret.setValue(list);
            }
            else
            if (ret.isMap()) {
               Map<Object, Tuple> map = new TreeMap<Object, Tuple>();
               do {
                  Tuple atom = parseChild(n, Tuple.MAP_ELEM);
                  if (atom != null) {
                     map.put(atom.getKey(), atom);
                  }
                  n = n.getNextSibling();
               } while (n != null);
               ret.setValue(map);
            }
            else {
               // Any other typed element with children is treated as a class object, whose fields
               // are keyed by their element names.
               Map<Object, Tuple> map = new TreeMap<Object, Tuple>();
               do {
                  Tuple atom = parseChild(n, Tuple.OBJ_FIELD);
                  if (atom != null) {
                     map.put(atom.getKey(), atom);
                  }
                  n = n.getNextSibling();
               } while (n != null);
               ret.setValue(map);
            }
         }
      }
      return ret;
   }

   protected String decodeString(String type, String value)
   {
      if ((type == null || Tuple.STRING_TYPE.equals(type)) && value != null) {
         int p = value.indexOf('\\');
         if (p >= 0) {
            if (sb == null)
               sb = new StringBuffer();
            sb.setLength(0);
            int i = 0,v,n = value.length();
            char ch = '\0';
            while (i < n) {
               ch = value.charAt(i);
               // A backslash in the last position has nothing after it, so it falls to the else
               // branch and is copied as-is.
               if (ch == '\\' && i + 1 < n) {// deal with '\'
                  ch = value.charAt(++i);
                  if (ch == 'u') {
                     v = 0;
                     for (p = 0; p < 4 && i+1 < n; p++) {
                        ch = value.charAt(++i);
                        if (!isHexDigit(ch))
                           break;
                        v = v * 0x10 + hexValue(ch);
                     }
                     if (isHexDigit(ch))
                        i++;
                     ch = (char)v;
                  }
                  else
                  if (isOctalDigit(ch)) {
                     v = octalValue(ch);
                     if (i+1 < n) {
                        ch = value.charAt(++i);
                        if (isOctalDigit(ch)) {
                           v = v * 8 + octalValue(ch);
                           if (i+1 < n) {
                              ch = value.charAt(++i);
                              if (isOctalDigit(ch)) {
                                 v = v * 8 + octalValue(ch);
                                 i++;
                              }
                           }
                           else
                              i++;
                        }
                     }
                     else
                        i++;
                     ch = (char)v;
                  }
                  else {
                     switch (ch) {// special decodes
                        case 'b':
                           ch = '\b';
                           break;
                        case 'f':
                           ch = '\f';
                           break;
                        case 'n':
                           ch = '\n';
                           break;
                        case 'r':
                           ch = '\r';
                           break;
                        case 't':
                           ch = '\t';
                           break;
                        default:
                           break;
                     }
                     // Steps past the escape letter; an unknown letter was left in `ch` and is
                     // appended literally.
                     i++;
                  }
               }
               else
                  i++;
               sb.append(ch);
            }
            value = sb.toString();
         }
      }
      return value;
   }

   public static boolean isOctalDigit(char ch) {
      return ch >= '0' && ch <= '7';
   }

   public static boolean isHexDigit(char ch) {
      return (ch >= '0' && ch <= '9')
         || (ch >= 'a' && ch <= 'f')
         || (ch >= 'A' && ch <= 'F');
   }

   public static int octalValue(char ch) {
      return Character.digit(ch, 8);
   }

   public static int hexValue(char ch) {
      return Character.digit(ch, 16);
   }

   /**
    * Writes the parsed reply back out through `Logger.d`: the `this` value, then the return value,
    * each at indent 1. The closing tag goes out as a separate log line.
    */
   public void dump()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("<response id=");
      Tuple.formatVal(sb, id, Tuple.STRING_TYPE);
      sb.append(">");
      if (thisVal != null)
         thisVal.serialize(sb,1);
      if (returnVal != null)
         returnVal.serialize(sb,1);
      Logger.d(sb.toString());
      Logger.d("</response>");
   }
}
