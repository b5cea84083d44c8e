/*
 * Holds one typed value of the XML request and reply format as a key, a type name and a value. The
 * constructor converts the raw value by type through `convert`, so attribute strings become
 * `Long`, `Double`, `Character`, `Boolean`, `Date` or `Symbol` objects. Vectors and lists hold a
 * `List` of child `Tuple`s, while maps and class objects hold a `Map` from key to child.
 * `serializeAux` writes the reverse form: composites as open and close elements around their
 * children, and scalars as self-closing elements whose attributes come from `formatVal`. The
 * context code it receives decides whether the element is named by the key or "elem", and whether
 * key attributes are written.
 */
package rux.ws;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rux.bom.QtnData;
import rux.misc.Util;

/**
 * Typed value node of the XML request/response format; lists, maps and
 * class objects hold child Tuples
 */
public class Tuple
{
   public static final String INT_TYPE = "int"; // long
   /**
    * Holds the same string as `INT_TYPE`, so either constant passes the same type checks.
    */
   public static final String LONG_TYPE = "int";
   public static final String REAL_TYPE = "real"; // double
   public static final String CHAR_TYPE = "char";
   public static final String STRING_TYPE = "string";
   public static final String DATE_TYPE = "date";
   public static final String BOOLEAN_TYPE = "boolean";
   public static final String SYMBOL_TYPE = "symbol";
   public static final String VECTOR_TYPE = "vector";
   public static final String MAP_TYPE = "map";
   public static final String LIST_TYPE = "list";
   public static final String VAGUE_TYPE = "vague";

   /**
    * Shared result that lookups and the list mutators return when they have nothing to give; every
    * caller sees the same object.
    */
   public static final Tuple nullTuple = new Tuple(null, null, null);

   protected Object key;
   protected String type;
   protected Object value;

   public Tuple(Object key_, String type_, Object value_)
   {
      key = key_;
      type = type_;
      // `new Tuple("n", "int", "42")` stores `Long` 42; a value that cannot be converted is stored
      // as null.
      value = convert(value_, type_);
   }

   public static Tuple createListTuple()
   {
      return new Tuple(null, LIST_TYPE, new ArrayList());
   }

   public static Tuple createVectorTuple()
   {
      return new Tuple(null, VECTOR_TYPE, new ArrayList());
   }

   public static Tuple createMapTuple()
   {
      return new Tuple(null, MAP_TYPE, new TreeMap());
   }

   public static Tuple createClassObjectTuple(String clazz)
   {
      return new Tuple(null, clazz, new TreeMap());
   }

   public Object getKey()
   {
      return key;
   }

   public void setKey(Object key_)
   {
      key = key_;
   }

   /**
    * A missing type is reported as "vague".
    */
   public String getType()
   {
      return type == null ? VAGUE_TYPE : type;
   }

    public Object getValue()
    {
        return value;
    }

    public ArrayList getArray()
    {
        return value == null ? new ArrayList() : (ArrayList)value;
    }

    public void setValue(Object value_)
    {
        value = value_;
    }

    /**
     * A value of the wrong class reads as 0 here, and the sibling getters give 0, false or null
     * instead of throwing.
     */
    public long getIntVal()
    {
        return value instanceof Long ? ((Long)value).longValue() : 0;
    }

   public void setStringType(String typ){
       type = typ;
   }
    
    public double getRealVal()
    {
        return value instanceof Double ? ((Double)value).doubleValue() : 0;
    }

    public char getCharVal()
    {
        return value instanceof Character ? ((Character)value).charValue() : 0;
    }

    public boolean getBooleanVal()
    {
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : false;
    }

    public String getStringVal()
    {
        return value == null ? "" : String.valueOf(value);
    }

    public Symbol getSymbolVal()
    {
        return value instanceof Symbol ? (Symbol)value : null;
    }

    public Date getDateVal()
    {
        return value instanceof Date ? (Date)value : null;
    }

    public String getDateStringFormat() throws ParseException {
        return value instanceof Date ? Util.DATE_DATABASE_FORMAT.format(value) : null;
    }

    public String getDateStringFormatOkQtn() throws ParseException {
        return value instanceof Date ? Util.DATE_DATABASE_FORMAT_ENGLISH.format(value) : null;
    }

    /**
     * An empty string counts as null, just like a missing value.
     */
    public boolean isNull()
    {
        return value == null || value instanceof String && ((String)value).length() == 0;
    }

    public boolean isArray()
    {
        // A type such as "vector(int)" also counts as an array; `type` must be non-null here.
        return VECTOR_TYPE.equals(type) || type.indexOf("vector(") == 0 || LIST_TYPE.equals(type);
    }

    public boolean isMap()
    {
        return MAP_TYPE.equals(type) || type.indexOf("map(") == 0;
    }

    /**
     * Any `Map` value whose type is not a map type is a class object, such as the result of
     * `createClassObjectTuple`.
     */
    public boolean isClassObj()
    {
        return !isMap() && value instanceof Map;
    }

    public boolean isComposite()
    {
        return value instanceof List || value instanceof Map;
    }

    public int countElems()
    {
        int ret = 0;
        if (value instanceof List)
            ret = ((List)value).size();
        else
        if (value instanceof Map)
            ret = ((Map)value).size();
        return ret;
    }

    /**
     * An index out of range, or a value that is not a list, gives `nullTuple`.
     */
    public Tuple getElemByIndex(int index)
    {
        Tuple ret = nullTuple;
        if (value instanceof List) {
            List l = (List)value;
            if (index >= 0 && index < l.size()) {
                ret = (Tuple)l.get(index);
            }
        }
        return ret;
    }

    public Tuple getElemByKey(Object key_)
    {
        Tuple ret = nullTuple;
        if (value instanceof Map) {
            Map map = (Map)value;
            Tuple item = (Tuple)map.get(key_);
            if (item != null)
                ret = item;
        }
        return ret;
    }

    /**
     * Returns `nullTuple` whether or not the element was added; on a non-list value nothing
     * happens.
     */
    public Tuple appendElem(Tuple elem_)
    {
        Tuple ret = nullTuple;
        if (value instanceof List) {
            List l = (List)value;
            l.add(elem_);
        }
        return ret;
    }

    /**
     * `List.add` throws when `index_` is outside 0..size.
     */
    public Tuple insertElem(int index_, Tuple elem_)
    {
        Tuple ret = nullTuple;
        if (value instanceof List) {
            List l = (List)value;
            l.add(index_, elem_);
        }
        return ret;
    }

    /**
     * Replaces any element already stored under the same key and returns the new one, or
     * `nullTuple` when the value is not a map.
     */
    public Tuple putElem(Tuple elem_)
    {
        Tuple ret = nullTuple;
        if (value instanceof Map) {
            Map map = (Map)value;
            map.put(elem_.getKey(), elem_);
            ret = elem_;
        }
        return ret;
    }

    /**
     * Null and the text "null" become null, and any parse failure is caught and also gives null.
     * `convert("abc", "int")` returns null, and a `char` from an empty string fails the same way.
     * Boolean parsing gives true only for "true", in any case. Map, vague, list, vector and class
     * type names pass the value through unchanged.
     */
    public static Object convert(Object val, String type)
    {
        try {
            if (val == null || "null".equals(val))
                val = null;
            else
            if (STRING_TYPE.equals(type))
                ;
            else
            if (SYMBOL_TYPE.equals(type))
                val = Symbol.define(val.toString());
            else
            if (INT_TYPE.equals(type)) {
                if (!(val instanceof Long)) {
                    val = Long.parseLong(val.toString());
                }
            }
            else
            if (REAL_TYPE.equals(type)) {
                if (!(val instanceof Double))
                    val = Double.parseDouble(val.toString());
            }
            else
            if (CHAR_TYPE.equals(type)) {
                if (!(val instanceof Character)) {
                    val = val.toString().charAt(0);
                }
            }
            else
            if (BOOLEAN_TYPE.equals(type)) {
                if (!(val instanceof Boolean))
                    val = Boolean.parseBoolean(val.toString());
            }
            else
            if (DATE_TYPE.equals(type)) {
                if (val instanceof Date)
                    ;
                else {
                    // The same format that `formatVal` writes dates with, so a serialized date
                    // parses back.
                    val = Util.DATE_TIME_MACHINE_FORMAT.parse(val.toString());
                }
            }
            else
            if (VAGUE_TYPE.equals(type)) {
            }
            else
            if (MAP_TYPE.equals(type)) {
            }
            else {
            // ignore other types for now
            }
        }
        catch (Exception e) {
            val = null;
        }
        return val;
    }

   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      serialize(sb, 0);
      return sb.toString();
   }

   public void serialize(StringBuilder sb, int indent)
   {
      serializeAux(sb, indent, UNSPECIFIED);
   }

   /**
    * Context codes passed down by `serializeAux`, and by `ParsedResponse` when parsing.
    */
   public static final int UNSPECIFIED = 0;
   public static final int RETURN_OR_THIS = 1;
   public static final int SEQ_ELEM = 2;
   public static final int MAP_ELEM = 3;
   public static final int OBJ_FIELD = 4;

   protected void serializeAux(StringBuilder sb, int indent, int in)
   {
      indent(sb, indent);
      Object name;
      // Sequence and map elements are written as "elem"; fields and top-level tuples use their key
      // as the tag name.
      if (in == SEQ_ELEM || in == MAP_ELEM)
         name = "elem";
      else
         name = key;
      // A `BomTuple` value is written like a class object, from the map held in its inner tuple's
      // value.
      if (value instanceof List || value instanceof Map || value instanceof BomTuple) {// <<<name type=> <elem>* </name>>
          sb.append('<').append(name).append(" type=\"").append(type).append("\">\n");
         if (value instanceof List) {
            List list = (List)value;
            for (Iterator i=list.iterator(); i.hasNext();) {
               Tuple child = (Tuple)i.next();
               child.serializeAux(sb,indent+1, SEQ_ELEM);
            }
         }
         else
         if (isMap()) {
            Map map = (Map)value;
            for (Iterator i=map.values().iterator(); i.hasNext();) {
               Tuple child = (Tuple)i.next();
               child.serializeAux(sb,indent+1, MAP_ELEM);
            }
         }
         else {
            Map obj = null;
            Object obj_ = value;
            if (value instanceof BomTuple)
               obj_ = ((BomTuple)value).getTuple().getValue();

            obj = (Map)obj_;
            // image info questions are sent without their image data; a copy of the fields goes
            // out, so the question keeps its image
            if (obj.get("type") != null && ((Tuple)obj.get("type")).getValue() == QtnData.INFO_QTN
                    && ((Tuple)obj.get("subType")).getValue() == QtnData.IMAGE_QTN){
                // The replacement keeps the key and type of `imageData` but has an empty value,
                // which `formatVal` writes as `""` for a string type and as `"null"` for any
                // other.
                Tuple imageByte = (Tuple)obj.get("imageData");
                obj = new TreeMap(obj);
                obj.put("imageData", new Tuple(imageByte.getKey(), imageByte.type, ""));
            }

            for (Iterator i=obj.values().iterator(); i.hasNext();) {
               Tuple child = (Tuple)i.next();
               child.serializeAux(sb,indent+1, OBJ_FIELD);
            }
         }
         indent(sb, indent);
         sb.append("</").append(name).append('>');
      }
      else {// <name type= value=/>
          sb.append('<').append(name);
          // The key type comes from the key's Java class: a `Long` 7 is written as `keytype="int"
          // key="7"`.
          if (in == MAP_ELEM) {
              String keyType = getType(key);
              sb.append(" keytype=\"").append(keyType).append("\" key=");
              formatVal(sb, key, keyType);
          }
          sb.append(" type=\"").append(type).append('"')
              .append(" value=");
          // A field with key "n", type int and value 42 at indent 2 becomes two tabs, then `<n
          // type="int" value="42"/>`, then a newline.
          formatVal(sb, value, type);
          sb.append("/>");
      }
      sb.append('\n');
   }

   protected static void indent(StringBuilder sb, int indent)
   {
      for (int i=0; i<indent; i++)
         sb.append('\t');
   }

   /**
   * Appends val as a double-quoted, XML-escaped attribute value
   */
   public static StringBuilder formatVal(StringBuilder sb, Object val, String type)
   {
      sb.append('"');
      // Null, or an empty string whose type is not string, is written as `"null"`; an empty
      // string-typed value stays `""`.
      if (val == null || "".equals(val) && !Tuple.STRING_TYPE.equals(type))
         sb.append("null");
      else
      if (val instanceof Date)
         sb.append(Util.DATE_TIME_MACHINE_FORMAT.format((Date)val));
      else {
          String str = val.toString();
          // With no &, < or > in the text, only double and single quotes are replaced, so `say
          // "hi"` becomes `say &quot;hi&quot;`. Otherwise each character is handled below, so
          // `a<b` becomes `a&lt;b`.
          if (str.indexOf('&') < 0 && str.indexOf('<') < 0 && str.indexOf('>') < 0) {
              // deal with [", ']
             str = str.replace("\"", "&quot;");
             str = str.replace("'","&apos;");
             sb.append(str);
          }
          else {
             char ch;
             for (int i=0, n=str.length(); i<n; i++) {
                ch = str.charAt(i);
                switch (ch) {
                    case '"':
                       sb.append("&quot;");
                       break;
                    case '&':
                       sb.append("&amp;");
                       break;
                    case '<':
                       sb.append("&lt;");
                       break;
                    case '>':
                       sb.append("&gt;");
                       break;
                    case '\'':
                       sb.append("'");
                       break;
                    default:
                       sb.append(ch);
                 }
             }
          }
      }
      sb.append('"');
      return sb;
   }

   /**
    * Maps a key's Java class to a type name; a `String`, null or any other class gives "string".
    */
   protected static String getType(Object val)
   {
      return
         val instanceof Long ? INT_TYPE :
         val instanceof Double ? REAL_TYPE :
         val instanceof Character ? CHAR_TYPE :
         val instanceof Boolean ? BOOLEAN_TYPE :
         val instanceof Date ? DATE_TYPE :
         val instanceof Symbol ? SYMBOL_TYPE : STRING_TYPE;
   }
}
