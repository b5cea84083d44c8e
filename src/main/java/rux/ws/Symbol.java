/*
 * Interns names in a static `TreeMap`, so `define` returns the same `Symbol` for the same name
 * until `undefine` removes it. `toString` renders a symbol as `$name`, or as `${name}` when
 * `escape` is set. `define` is the only caller of the private constructor and passes false for
 * `check`, so `escape` changes only through `setEscape`.
 */
package rux.ws;

import java.util.Map;
import java.util.TreeMap;

/**
 * Includes a static table of all loaded symbols
 */
public class Symbol implements Comparable
{
   /**
    * Keyed by name string, with `Symbol` values; one table is shared by every caller.
    */
   protected static final Map table = new TreeMap();
   protected String name;
   protected boolean escape;

   private Symbol(String name_, boolean check)
   {
      name = name_;
      if (check)
         escape = !validIdName(name);
   }

   /**
    * Follows Java identifier rules: "a1" passes, while "1a" and the empty string fail.
    */
   private static boolean validIdName(String str)
   {
      boolean ret = false;
      if (str.length() == 0 || !Character.isJavaIdentifierStart(str.charAt(0)))
         return ret;
      for (int i=1,n=str.length(); i<n; i++)
         if (!Character.isJavaIdentifierPart(str.charAt(i)))
            return ret;
      return true;
   }

   public String getName()
   {
      return name;
   }

   public void setEscape(boolean flag)
   {
      escape = flag;
   }

   public int hashCode()
   {
      return name.hashCode();
   }

   public static Symbol define(String name_)
   {
      Symbol ret = (Symbol)table.get(name_);
      if (ret == null) {
         table.put(name_, ret = new Symbol(name_, false));
      }
      return ret;
   }

   public static void undefine(String name_)
   {
      table.remove(name_);
   }

   public static boolean isDefined(String name)
   {
      return table.containsKey(name);
   }

   public String toString()
   {
      // Name "x" gives "$x", or "${x}" when escaped.
      return escape ? "${" + name + "}" : "$" + name;
   }

   /**
    * Two `Symbol`s compare by name; against any other object the comparison uses class names, such
    * as "rux.ws.Symbol" against "java.lang.String".
    */
   public int compareTo(Object o)
   {
      int ret;
      if (o instanceof Symbol) {
         ret = name.compareTo(((Symbol)o).name);
      }
      else
         ret = getClass().getName().compareTo(o.getClass().getName());
      return ret;
   }
}
