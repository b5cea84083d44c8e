/*
 * Builds the XML text of a `<request>` that names a class and method, with an optional script
 * path, an optional target object and ordered arguments. `method`, `indent`, `arg` and `object`
 * each set state and return the same composer, so calls can be chained. `serialize` must come
 * after the class and method names are set. Each instance takes its id from a static counter that
 * every constructor increments, so the first composer gets 1.
 */
package rux.ws;

import android.util.Log;

import java.util.ArrayList;

public class RequestComposer
{
   String className;
   String methodName;
   boolean indent;
   ArrayList<Tuple> args = new ArrayList<Tuple>();
   Tuple dis;// instance field object
   String scriptPath;
   int id;
   /**
    * Shared by all instances and bumped once per construction.
    */
   static int lastId;

   public RequestComposer(String className, String scriptPath)
   {
      this.className = className;
      this.scriptPath = scriptPath;
      id = ++lastId;
   }

   public RequestComposer method(String name)
   {
      methodName = name;
      return this;
   }

   public RequestComposer indent(boolean flag)
   {
      indent = flag;
      return this;
   }

   /**
    * Every argument is keyed "arg" and is written in the order it was added.
    */
   public RequestComposer arg(String type, Object val)
   {
      Tuple arg = new Tuple("arg", type, val);
      args.add(arg);
      return this;
   }

   /**
    * A null object is ignored and any earlier target is kept. A `rux.bom.QnrData` tuple keyed
    * "return" is re-keyed "arg", one with any other key except "this" is re-keyed "this", and one
    * already keyed "this" is used as-is.
    */
   public RequestComposer object(Tuple obj)
   {
      if (obj != null) {
         if ("return".equals(obj.getKey()) && obj.getType().equals("rux.bom.QnrData"))
            dis = new Tuple("arg", obj.getType(), obj.getValue());
         else
            if (!"this".equals(obj.getKey()))
               dis = new Tuple("this", obj.getType(), obj.getValue());
            else
               dis = obj;
      }
      return this;
   }

   public String serialize() throws Exception
   {
      if (className == null)
         throw new Exception("RequestComposer: class name not specified");
      if (methodName == null)
         throw new Exception("RequestComposer: method name not specified");
      StringBuilder sb = new StringBuilder();
      // Attribute values are appended raw inside single quotes, without the escaping
      // `Tuple.formatVal` applies.
      sb.append("<request id='").append(id).append("'");
      if (scriptPath != null)
         sb.append(" script='").append(scriptPath).append("'");
      sb.append(" class='").append(className).append("'");
      sb.append(" method='").append(methodName).append("'");
      if (indent)
         sb.append(" indent='true'");
      sb.append(">\n");
      // The target object is written before the arguments, both at indent level 1.
      if (dis != null)
         dis.serialize(sb,1);
      int n = args.size();
      for (int i=0; i<n; i++)
         args.get(i).serialize(sb,1);
      sb.append("</request>");
      // Logs the whole request text under the tag "sb" before returning it.
      Log.d("sb",sb.toString());
      return sb.toString();
   }
}
