package ermi;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

/**
Rmic is responsable to generate for a given class the
correspondent stb (STUB and SKEL).
*/

public class Rmic{
   /**
    * basicTypes and wrappers are parallel tables: the primitive name at index i in basicTypes
    * pairs with the wrapper name at the same index in wrappers. For example, "long" sits at index
    * 4 in one and "Long" at index 4 in the other. Both tables start empty and are only filled by
    * main.
    */
   static Vector basicTypes = new Vector();
   static Vector wrappers = new Vector();

	/**
	 * args[0] must be a fully qualified interface name that is on the classpath. With no argument,
	 * main throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String [] args) throws Exception
	{
		String classname = args[0];
		// A class that can't be loaded stops the tool here, before any file is written.
		Class.forName(classname);
        	StringBuffer skel = new StringBuffer();
		// These adds must keep the same order as the wrappers adds below, because find returns an
		// index that is then used in wrappers. They also have to run before any generator is
		// called.
		basicTypes.add("int");
		basicTypes.add("char");
		basicTypes.add("double");
		basicTypes.add("float");
		basicTypes.add("long");
		basicTypes.add("boolean");
		wrappers.add("Integer");
		wrappers.add("Character");
		wrappers.add("Double");
		wrappers.add("Float");
		wrappers.add("Long");
		wrappers.add("Boolean");

		// The simple name gives the output file names, so a.b.Foo produces FooSkel.java and
		// FooStub.java in the current directory.
		String nclassname = getClassName(classname);

    		FileOutputStream f = new FileOutputStream(nclassname+"Skel.java");
        	PrintStream p = new PrintStream(f);
                // The skeleton file is written and closed before the stub buffer is built, so a
                // failure in stub generation still leaves the skeleton on disk.
                p.print(generateSkel(skel,classname));
                p.close();

        	StringBuffer stb = new StringBuffer();
     		FileOutputStream s = new FileOutputStream(nclassname+"Stub.java");
        	PrintStream p1 = new PrintStream(s);
                p1.print(generateStub(stb,classname));
                p1.close();
	}

	/**
	 * Strips the package name plus its dot. For "a.b.Foo" in package "a.b", substring starts at
	 * 3+1=4 and gives "Foo". Names with no package come back unchanged. If the class can't be
	 * loaded, the stack trace is printed and null is returned. The generated skeleton also calls
	 * this at run time from its getBytes branch.
	 */
	public static String getClassName(String qualifiedname)
	{
		try
		{
			Class _class = Class.forName(qualifiedname);
			Package pack = _class.getPackage();
			if (pack!=null)
				return qualifiedname.substring(pack.getName().length()+1,qualifiedname.length());
			return qualifiedname;
		}catch (ClassNotFoundException ex) {ex.printStackTrace(); }
		return null;
	}

	/**
	 * "NOPACKAGE" is the marker that skelHeader and stubHeader test to leave out the package line.
	 * null means the class could not be loaded.
	 */
	public static String getPackageName(String qualifiedname)
	{
		try
		{
			Class _class = Class.forName(qualifiedname);
			Package pack = _class.getPackage();
			if (pack!=null)
				return pack.getName();
			return "NOPACKAGE";
		}catch (ClassNotFoundException ex) {ex.printStackTrace(); }
		return null;
	}

	/**
	 * The order of the appends below sets the layout of the generated class: header and fields,
	 * constructor, eventArrived, listener and trigger methods, then close/init/copy. If the class
	 * can't be loaded, the buffer is returned as it stands, which may be empty.
	 */
	public static String generateSkel(StringBuffer buffer, String classname)
	{
		try
		{
			String name = null;
			String packageName = null;
			Class _class = Class.forName(classname);
			Package pack = _class.getPackage();
			if (pack!=null)
			{
				name = classname.substring(pack.getName().length()+1,classname.length());
				packageName = pack.getName();
			}
			else
			{
				name  = classname;
				packageName = "NOPACKAGE";
			}
			skelHeader(buffer, name,packageName);
			setSkelConstructor(buffer, name, classname);
			setSkelHandler(buffer, classname);
			setSkelMethods(buffer,classname);
			setCloseMethod(buffer,classname);
			// Closes the generated class body opened in skelHeader.
			buffer.append("}\n");
		}
		catch (ClassNotFoundException ex) { ex.printStackTrace();}
		return buffer.toString();
	}

	/**
	 * The generated skeleton is abstract and implements the interface itself, so a concrete
	 * subclass supplies the method bodies that eventArrived calls. eventArrived overwrites method
	 * and stubId on every event, and subs holds the subject the skeleton is subscribed to.
	 */
	public static void skelHeader(StringBuffer buffer, String name, String packageName)
	{
		if (!packageName.equals("NOPACKAGE"))
			buffer.append("package "+packageName+";\n\n");
		buffer.append("import cbus.*;\n");
		buffer.append("import java.util.*;\n");
		buffer.append("import ermi.*;\n");
		buffer.append("import ermi.registry.FileRegistry;\n");
		buffer.append("\n\n\n");
		buffer.append("public abstract class "+name+"Skel extends EventServer implements RemoteEventListener,"+name+"\n");
		buffer.append("{\n");
		buffer.append("String method;\n");
		buffer.append("String stubId;\n");
		buffer.append("Hashtable msg = new Hashtable();\n");
		buffer.append("String  subs;\n");
		buffer.append("\n");
	}

	public static void setSkelConstructor(StringBuffer buffer, String name, String classname)
	{
		// uid, className and conn are not declared in the generated class, so they come from
		// EventServer. The skeleton takes a fresh uid and subscribes to it. Stubs address their
		// requests to that same uid, as parseMethod puts it in "subject".
		buffer.append("public "+name+"Skel(Properties env) throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\tsuper(env);\n");
		buffer.append("\tuid = ermi.util.UID.getUID();\n");
		buffer.append("\tsubs =uid;\n");
		buffer.append("\tclassName = \""+classname+"\";\n");
		// A SessionException from subscribing is turned into a ConnectionException, so the
		// constructor fails instead of leaving an unsubscribed skeleton.
		buffer.append("\ttry{\tconn.subscribe(this,subs);\t}catch (SessionException e){throw new ConnectionException(e.getMessage());}\n");
		buffer.append("}\n");
	}

	/**
	 * Builds eventArrived as one if/else-if chain keyed on the METHOD entry, with one branch per
	 * declared method other than listener add/remove. Each branch picks one of four shapes,
	 * depending on whether the method takes arguments and whether it returns a value. Primitive
	 * values cross the bus boxed. For example, int sum(int a, String b) produces "int res2 =
	 * sum(((Integer)args.elementAt(0)).intValue(),(java.lang.String)args.elementAt(1));" followed
	 * by "Integer res = new Integer(res2);".
	 */
	public static void setSkelHandler(StringBuffer buffer, String classname)
	{
		// The first emitted branch opens the chain with if, and every later one uses else if.
		boolean first = true;
		try{
			buffer.append("public void eventArrived(java.util.Hashtable evt)\n");
			buffer.append("{\n");
			buffer.append("\tmethod = (String)evt.get(\"METHOD\");\n");
			buffer.append("\tstubId = (String)evt.get(\"STUBID\");\n");
			Class _class = Class.forName(classname);
			Method [] methods = _class.getDeclaredMethods();
			for (int i=0; i < methods.length; i++)
			{
				Class [] pTypes = methods[i].getParameterTypes();
				boolean args = true;
				boolean result = true;
				String  name = methods[i].getName();
				boolean filter = false;
				// Listener add/remove methods get no request branch. The skeleton handles them
				// through setSkelMethods, and the stub through its own subscription.
				if ((name.startsWith("add")||name.startsWith("remove"))&&(name.endsWith("Listener")))
					filter = true;
				if (!filter)
				{
					if (first)
						buffer.append  ("\tif (method.equals(\""+name+"\"))\n");
					else
						buffer.append("\telse if (method.equals(\""+name+"\"))\n");
					first=false;
					buffer.append("\t{\n");
					Class rtype = methods[i].getReturnType();
					// Class.getName returns "void" for a void return type, and plain names such as
					// "int" for primitives, which is what find matches against.
					if (rtype.getName().equals("void"))
						result = false;
					if (pTypes.length==0)
						args = false;
					if (!args&&!result)
					{
						// A failed call sends an EXCEPTION reply. Only RemoteException is caught,
						// so other exceptions leave eventArrived without a reply.
						buffer.append("\t\ttry {\n");
						buffer.append("\t\t\t"+methods[i].getName()+"();");
						setVoidEvent(buffer,name);
						buffer.append("\t\t}catch(RemoteException ex){\n");
						setExceptionEvent(buffer,name);
						buffer.append("\t\t}\n");
					}
					else if (!args&&result)
					{
						buffer.append("\t\ttry {\n");
						// A primitive return value is first held in res2 and then wrapped into
						// res, because setResultEvent always dispatches a variable named res.
						int ind = find (rtype.getName());
						if (ind>=0)
						{
							String wrap =(String)wrappers.elementAt(ind) ;
							buffer.append("\t\t\t"+rtype.getName()+" res2 = " +methods[i].getName()+"();\n");
							buffer.append("\t\t\t"+wrap+" res = new "+ wrap+"(res2);\n");
						}
						else
							buffer.append("\t\t\t"+rtype.getTypeName()+" res = "+ methods[i].getName()+"();\n");
						setResultEvent(buffer,name);
						buffer.append("\t\t}catch(RemoteException ex){\n");
						setExceptionEvent(buffer,name);
						buffer.append("\t\t}\n");
					}
					else if (args&&!result)
					{
						buffer.append("\t\ttry {\n");
						// The stub sends the arguments as a Vector under "object", in parameter
						// order, as parseMethod adds them.
						buffer.append("\t\t\tVector args = (Vector)evt.get(\"object\");\n");
						buffer.append("\t\t\t"+methods[i].getName()+"(");
						int j =0;
						// This loop writes every parameter except the last, each followed by a
						// comma; the last one is written afterwards and closes the call. args is
						// true here, so pTypes has at least one element and pTypes[j] exists after
						// the loop.
						for (; j < pTypes.length - 1 ; j++)
						{
							String tname = pTypes[j].getName();
							int  ind  = find(tname);
							if (ind >= 0)
							{
								String wrap =(String)wrappers.elementAt(ind) ;
								// Unboxes a primitive argument. For example, a char at index 2
								// becomes ((Character)args.elementAt(2)).charValue(),
								buffer.append ("((" +wrap+")args.elementAt(" + j+"))."+tname+"Value(),");
							}
							else
								buffer.append ("(" +pTypes[j].getTypeName() + ")args.elementAt(" + j+"),");
						}
						String tname = pTypes[j].getName();
						int ind = find (tname);
						if (ind>=0)
						{
							String wrap =(String)wrappers.elementAt(ind) ;
							buffer.append ("((" +wrap+")args.elementAt(" + j+"))."+tname+"Value());");
						}
						else
							buffer.append ("(" +pTypes[j].getTypeName() + ")args.elementAt(" + j + "));\n");
						setVoidEvent(buffer,name);
						buffer.append("\t\t}catch(RemoteException ex){\n");
						setExceptionEvent(buffer,name);
						buffer.append("\t\t}\n");
					}
					else if (args&&result)
					{
						buffer.append("\t\ttry {\n");
						buffer.append("\t\t\tVector args = (Vector)evt.get(\"object\");\n");
						String tt = rtype.getName();
						String wrap = "";
						int ind = find(tt);
						if (ind>=0)
						{
							wrap =(String)wrappers.elementAt(ind) ;
							// With a primitive return type, the call's result is assigned to res2
							// and boxed after the arguments are written.
							buffer.append("\t\t\t"+rtype.getName()+" res2 = "+methods[i].getName()+"(");
						}
						else
							buffer.append("\t\t\t"+rtype.getTypeName()+" res = "+methods[i].getName()+"(");
						int j =0;
						for (; j < pTypes.length - 1 ; j++)
						{
							String tname = pTypes[j].getName();
							int  iind  = find(tname);
							if (iind >= 0)
							{
								String wrap2 =(String)wrappers.elementAt(iind) ;
								buffer.append ("(("+wrap2+")args.elementAt(" + j+"))."+tname+"Value(),");
							}
							else
								buffer.append ("(" +pTypes[j].getTypeName() + ")args.elementAt(" + j+"),");
						}
						String tname = pTypes[j].getName();
						int iind = find(tname);
						if (iind>=0)
						{
							String wrap2 =(String)wrappers.elementAt(iind) ;
							buffer.append ("(("+wrap2+")args.elementAt(" + j+"))."+tname+"Value());");
						}
						else
						   buffer.append ("(" +pTypes[j].getTypeName() + ")args.elementAt(" + j + "));\n");
						// The boxing line depends on the return type's lookup from earlier, not on
						// the type of the last parameter.
						if (ind>=0)
							buffer.append("\t\t"+wrap +" res = new "+wrap+"(res2);\n");
						setResultEvent(buffer,name);
						buffer.append("\t\t}catch(RemoteException ex){\n");
						setExceptionEvent(buffer,name);
						buffer.append("\t\t}\n");
					}
					buffer.append("\t}\n");
				}
			}
			// The getBytes, addFilter and removeFilter branches are appended as else-if cases
			// after the method branches, so they continue the chain opened by the first method
			// branch.
			setByteHandler(buffer);
			setFilterHandler(buffer);
		    buffer.append("}\n");
		}catch (ClassNotFoundException ex) {ex.printStackTrace();}
	}

	/**
	 * Both filter branches take the new uid from the first argument, drop the old subscription and
	 * subscribe to the new one. Session failures are collected in ex rather than thrown, so the
	 * caller receives them as an EXCEPTION reply. addFilter returns the previous uid as its
	 * result, while removeFilter replies VOID.
	 */
	public static void setFilterHandler(StringBuffer buffer)
	{
		buffer.append("\telse if (method.equals(\"addFilter\"))\n");
		buffer.append("\t{\n");
		buffer.append("\t\tRemoteException ex=null; \n");
		buffer.append("\t\tVector args = (Vector)evt.get(\"object\");\n");
		buffer.append("\t\tString uidf = (String)args.elementAt(0);\n");
		// The old subject is unsubscribed before uid and subs are switched, because
		// removeSubscription must name the subject that is currently subscribed.
		buffer.append("\t\ttry{\tconn.removeSubscription(this,subs);\t}catch (SessionException e){ex = new ConnectionException(e.getMessage());}\n");
		buffer.append("\t\tString res = uid;\n");
		buffer.append("\t\tuid = uidf;\n");
		buffer.append("\t\tsubs = uid;\n");
		buffer.append("\t\ttry{\tconn.subscribe(this,subs);\t}catch (SessionException e){ex = new ConnectionException(e.getMessage());}\n");
		buffer.append("\t\tHashtable msg = new Hashtable();\n");
		// The reply subject is built from res, the previous uid, because the calling stub built
		// its subscription from the uid it knew before the switch.
		buffer.append("\t\tmsg.put(\"subject\",res+\":RESULT:\"+stubId);\n");
		buffer.append("\t\tmsg.put(\"METHOD\",\"addFilter\");\n");
		buffer.append("\t\tif (ex!=null){\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"EXCEPTION\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg,ex);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
		buffer.append("\t\t}else{\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"DYSPATCH\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg,res);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
		buffer.append("\t\t}\n");
		buffer.append("\t}\n");
		buffer.append("\telse if (method.equals(\"removeFilter\"))\n");
		buffer.append("\t{\n");
		buffer.append("\t\tRemoteException ex=null; \n");
		buffer.append("\t\tVector args = (Vector)evt.get(\"object\");\n");
		buffer.append("\t\tString uidf = (String)args.elementAt(0);\n");
		buffer.append("\t\ttry{\tconn.removeSubscription(this,subs);\t}catch (SessionException e){ex = new ConnectionException(e.getMessage());}\n");
		buffer.append("\t\tString res = uid;\n");
		buffer.append("\t\tuid = uidf;\n");
		buffer.append("\t\tsubs = uid;\n");
		buffer.append("\t\ttry{\tconn.subscribe(this,subs);\t}catch (SessionException e){ex = new ConnectionException(e.getMessage());}\n");
		buffer.append("\t\tHashtable msg = new Hashtable();\n");
		buffer.append("\t\tmsg.put(\"subject\",res+\":RESULT:\"+stubId);\n");
		buffer.append("\t\tmsg.put(\"METHOD\",\"removeFilter\");\n");
		buffer.append("\t\tif (ex!=null){\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"EXCEPTION\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg,ex);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
		buffer.append("\t\t}else{\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"DYSPATCH\");\n");
		buffer.append("\t\t\tmsg.put(\"RESULT\",\"VOID\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
		buffer.append("\t\t}\n");
		buffer.append("\t}\n");
	}

	/**
	 * The getBytes branch reads the compiled stub class file found under class_store and sends its
	 * bytes on uid:RESULTDYNAMIC:stubId, a subject separate from ordinary results. An IOException
	 * is sent back as an EXCEPTION reply, while a RemoteException from the first dispatch is only
	 * printed.
	 */
	public static void setByteHandler(StringBuffer buffer)
	{
		buffer.append("\telse if (method.equals(\"getBytes\"))\n");
		buffer.append("\t{\n");
		buffer.append("\t\t try \n");
		buffer.append("\t\t{\n");
		// This runs inside the server, so Rmic and the interface named by className must both be
		// loadable there.
		buffer.append("\t\t\tString aClass = Rmic.getClassName(className);\n");
		buffer.append("\t\t\tString fileClass = class_store+aClass+\"Stub.class\";\n");
		buffer.append("\t\t\tbyte data[] = getBytes(fileClass);\n");
		buffer.append("\t\tHashtable msg = new Hashtable();\n");
		buffer.append("\t\t\tmsg.put(\"subject\",uid+\":RESULTDYNAMIC:\"+stubId);\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"DYSPATCH\");\n");
		buffer.append("\t\t\tmsg.put(\"METHOD\",\"getBytes\");\n");
		buffer.append("\t\t\tdispatchEvent(msg,data);\n");
		buffer.append("\t\t }catch (java.io.IOException ex1) { \n");
		buffer.append("\t\tHashtable msg = new Hashtable();\n");
		buffer.append("\t\t\tmsg.put(\"subject\",uid+\":RESULTDYNAMIC:\"+stubId);\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"EXCEPTION\");\n");
		buffer.append("\t\t\tmsg.put(\"METHOD\",\"getBytes\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg,ex1);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
		buffer.append("\t\t } catch (RemoteException ex2) {ex2.printStackTrace();} \n");
		buffer.append("\t}\n");
	}

	/**
	 * The reply for a void method carries RESULT "VOID" and no object. It is emitted inside the
	 * generated try after the call, so it is sent only when the call returns normally.
	 */
	public static void setVoidEvent(StringBuffer buffer, String name)
	{
		buffer.append("\t\t\tHashtable msg = new Hashtable();\n");
		buffer.append("\t\t\tmsg.put(\"subject\",uid+\":RESULT:\"+stubId);\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"DISPATCH\");\n");
		buffer.append("\t\t\tmsg.put(\"METHOD\",\""+name+"\");\n");
		buffer.append("\t\t\tmsg.put(\"RESULT\",\"VOID\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg);\n");
		buffer.append("\t\t\t}catch(RemoteException e){e.printStackTrace();}\n");
	}

	/**
	 * Emitted inside catch(RemoteException ex), so the caught exception is sent as the reply
	 * object. The stub's eventArrived sets its exception flag when TYPE is "EXCEPTION".
	 */
	public static void setExceptionEvent(StringBuffer buffer, String name)
	{
		buffer.append("\t\t\tHashtable msg = new Hashtable();\n");
		buffer.append("\t\t\tmsg.put(\"subject\",uid+\":RESULT:\"+stubId);\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"EXCEPTION\");\n");
		buffer.append("\t\t\tmsg.put(\"METHOD\",\""+name+"\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg,ex);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
	}



	/**
	 * Relies on the handler branch having declared res, which is the boxed wrapper when the return
	 * type is primitive.
	 */
	public static void setResultEvent(StringBuffer buffer, String name)
	{
		buffer.append("\t\tHashtable msg = new Hashtable();\n");
		buffer.append("\t\t\tmsg.put(\"subject\",uid+\":RESULT:\"+stubId);\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"DISPATCH\");\n");
		buffer.append("\t\t\tmsg.put(\"METHOD\",\""+name+"\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg,res);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
	}


	/**
	 * Body of a generated trigger method: it sends the event object res to every stub that has at
	 * least one listener subscribed for this event type.
	 */
	public static void setTriggerEvent(StringBuffer buffer,String name)
	{
		buffer.append("\t\tHashtable msg = new Hashtable();\n");
		// The subject ends in the event type's simple name, where the stubs' add...Listener
		// methods subscribe.
		buffer.append("\t\t\tmsg.put(\"subject\",uid+\":RESULT:"+name+"\");\n");
		buffer.append("\t\t\tmsg.put(\"TYPE\",\"DISPATCH\");\n");
		buffer.append("\t\t\tmsg.put(\"METHOD\",\""+name+"\");\n");
		buffer.append("\t\t\ttry{\n");
		buffer.append("\t\t\t\tdispatchEvent(msg,res);\n");
		buffer.append("\t\t\t}catch(RemoteException e2){e2.printStackTrace();}\n");
	}


	/**
	 * For each listener add/remove method, writes an empty body. For each add*Listener method, it
	 * also writes a trigger method named after the event class. Any exception here is printed, and
	 * the methods left in the loop are not written.
	 */
	public static void setSkelMethods(StringBuffer buffer, String classname)
	{
		try{
			Class _class = Class.forName(classname);
			Method [] methods = _class.getDeclaredMethods();
			for (int i =0 ; i < methods.length; i++)
			{
				String name = methods[i].getName();
				boolean listener=false;

				if ((name.startsWith("add")||name.startsWith("remove"))&&(name.endsWith("Listener")))
					    listener = true;
				if (listener)
					setListenerMethods(buffer,methods[i]);
				if (name.startsWith("add")&&name.endsWith("Listener"))
				{
          				Class param = methods[i].getParameterTypes()[0];
					// The event type is read from the first parameter of whichever method
					// getMethods lists first. The listener type is therefore expected to declare
					// exactly one single-argument method.
					Class param1 = param.getMethods()[0].getParameterTypes()[0]; //always one argument
					String pname = param1.getName();

					Package p1 = _class.getPackage();
					String tname;
					if (p1!=null)
					{
						// The prefix removed is as long as the interface's package name, so the
						// event class is expected to sit in that same package.
						tname  = pname.substring(p1.getName().length()+1);
					}
					else
						tname = pname;
					// For example, an event class a.b.TempEvent in package a.b gives "public void
					// triggerTempEvent(TempEvent res)".
					buffer.append("public void trigger"+tname+"("+tname+" res) throws ermi.RemoteException\n");
					buffer.append("{\n");
					setTriggerEvent(buffer,tname);
					buffer.append("}\n");
				}
			}
		}catch (Exception ex) {ex.printStackTrace(); }
	}

	/**
	 * Follows the same steps as generateSkel. It also writes stub methods for everything
	 * ermi.IFilter declares, using the same generator as for the interface's own methods.
	 */
	public static String generateStub(StringBuffer stub, String classname)
	{
		try
		{
			String name = null;
			String packageName = null;
			Class _class = Class.forName(classname);
			Package pack = _class.getPackage();
			if (pack != null)
			{
				name = classname.substring(pack.getName().length()+1,classname.length());
				packageName = pack.getName();
			}
			else
			{
				name = classname;
				packageName = "NOPACKAGE";
			}
			stubHeader(stub, name,packageName);
			setStubConstructor(stub, name, classname);
			setStubHandler(stub, classname);
			setStubMethods(stub,classname);
			setStubMethods(stub,"ermi.IFilter");
			setStubFilterMethod(stub,classname);
			setStubUtilMethod(stub,classname);
			stub.append("}\n");
		}
		catch (ClassNotFoundException ex) { ex.printStackTrace();}
		return stub.toString();
	}

	/**
	 * The generated stub is concrete and implements the interface and EFilter. resultArrived,
	 * exception and result are volatile because eventArrived writes them while the calling
	 * method's polling loop reads them, possibly on another thread. listener_cnt counts the
	 * listeners registered through add*Listener.
	 */
	public static void stubHeader(StringBuffer buffer, String name, String packageName)
	{
		if (!packageName.equals("NOPACKAGE"))
	     	  buffer.append("package "+packageName+";\n\n");
		buffer.append("import ermi.*;\n");
		buffer.append("import cbus.SessionException;\n");
		buffer.append("import cbus.Session;\n");
		buffer.append("import cbus.RemoteEventListener;\n");
		buffer.append("import java.util.*;\n");
		buffer.append("import ermi.registry.FileRegistry;\n");
		buffer.append("import java.io.*;\n");
		buffer.append("\n\n\n");
		buffer.append("public  class "+name+"Stub "+
			       "extends EventServer implements RemoteEventListener,"+name+",EFilter\n");
		buffer.append("{\n");
		buffer.append("private String  subs;\n");
		buffer.append("private Vector listeners = new Vector();\n"); //all listeners
		buffer.append("private volatile boolean resultArrived = false;\n");
		buffer.append("private volatile boolean exception = false;\n");
		buffer.append("private volatile Object result;\n");
		buffer.append("private String method;\n");
		buffer.append("private String stubId;\n");
		buffer.append("private int timeout;\n");
		buffer.append("private int listener_cnt = 0;\n");
		buffer.append("private transient RemoteEventListener eventListener;\n");
		buffer.append("\n");
	}

	public static void setStubConstructor(StringBuffer buffer, String name, String classname)
	{
		// The server's uid comes from the Context.CLASS_ID property, and a fresh stubId gives this
		// stub its own reply subject, uid:RESULT:stubId. Separate stubs on the same server
		// therefore don't receive each other's replies.
		buffer.append("public "+name+"Stub(Properties env) throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\tsuper(env);\n");
		buffer.append("\tString muid = env.getProperty(Context.CLASS_ID);\n");
		buffer.append("\tuid = muid;\n");
		buffer.append("\tclassName = \""+classname+"\";\n");
		buffer.append("\tstubId = ermi.util.UID.getUID();\n");
		buffer.append("\tsubs = uid+\":RESULT:\"+stubId;\n");
		buffer.append("\ttry{\tconn.subscribe(this,subs);\t}catch (SessionException e){throw new ConnectionException(e.getMessage());}\n");
		buffer.append("}\n");

		// This constructor sets the same fields but leaves conn null and does not subscribe. init
		// must be called before the stub can send or receive.
		buffer.append("public "+name+"Stub(Properties env,String stub) throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\tsuper(env);\n");
		buffer.append("\tString muid = env.getProperty(Context.CLASS_ID);\n");
		buffer.append("\tuid = muid;\n");
		buffer.append("\tclassName = \""+classname+"\";\n");
		buffer.append("\tstubId = ermi.util.UID.getUID();\n");
		buffer.append("\tsubs = uid+\":RESULT:\"+stubId;\n");
		buffer.append("\tconn = null;\n");
		buffer.append("}\n");
	}

	/**
	 * Builds the stub's eventArrived, with one branch per non-listener method plus fixed addFilter
	 * and removeFilter branches. Every branch stores the reply object, raises the exception flag
	 * when TYPE is "EXCEPTION", and then sets resultArrived. The void and non-void branches emit
	 * the same code.
	 */
	public static void setStubHandler(StringBuffer buffer,String classname)
	{
		boolean first = true;
		boolean listener = false;
		try{
			buffer.append("public void eventArrived(java.util.Hashtable evt)\n");
			buffer.append("{\n");
			buffer.append("\tmethod = (String)evt.get(\"METHOD\");\n");
			buffer.append("\tString type;\n");
			Class _class = Class.forName(classname);
			Method [] methods = _class.getDeclaredMethods();
			for (int i=0; i < methods.length; i++)
			{
				listener = false;
				Class [] pTypes = methods[i].getParameterTypes();
				boolean args = true;
				boolean result = true;
				String name = methods[i].getName();
				if ((name.startsWith("add")||name.startsWith("remove"))&&(name.endsWith("Listener")))
					      listener = true;
					if (!listener)
					{
				 	if (first)
						buffer.append("\tif (method.equals(\""+name+"\"))\n");
					else
						buffer.append("\telse if (method.equals(\""+name+"\"))\n");
					first = false;
					buffer.append("\t{\n");
					Class rtype = methods[i].getReturnType();
					if (rtype.getName().equals("void"))
						result = false;
					if (!result)
					{
						buffer.append("\t\tresult = evt.get(\"object\");\n");
						buffer.append("\t\ttype = (String)evt.get(\"TYPE\");\n");
						buffer.append("\t\tif (type.equals(\"EXCEPTION\"))\n");
						buffer.append("\t\t\texception = true;\n");
						// resultArrived is set after result and exception, so a caller that sees
						// the flag also sees the complete reply.
						buffer.append("\t\tresultArrived = true;\n");
					}
					else
					{
						buffer.append("\t\tresult = evt.get(\"object\");\n");
                        			buffer.append("\t\ttype = (String)evt.get(\"TYPE\");\n");
                        			buffer.append("\t\tif (type.equals(\"EXCEPTION\"))\n");
                        			buffer.append("\t\t\texception = true;\n");
                        			buffer.append("\t\tresultArrived = true;\n");
					}
					buffer.append("\t}\n");
				}
			}
			// These branches receive the skeleton's addFilter and removeFilter replies in the same
			// way as an ordinary method reply.
			buffer.append("\telse if (method.equals(\"addFilter\"))\n");
			buffer.append("\t{\n");
			buffer.append("\t\tresult = evt.get(\"object\");\n");
			buffer.append("\t\ttype = (String)evt.get(\"TYPE\");\n");
			buffer.append("\t\tif (type.equals(\"EXCEPTION\"))\n");
			buffer.append("\t\t\texception = true;\n");
			buffer.append("\t\tresultArrived = true;\n");
			buffer.append("\t}\n");
			buffer.append("\telse if (method.equals(\"removeFilter\"))\n");
			buffer.append("\t{\n");
			buffer.append("\t\tresult = evt.get(\"object\");\n");
			buffer.append("\t\ttype = (String)evt.get(\"TYPE\");\n");
			buffer.append("\t\tif (type.equals(\"EXCEPTION\"))\n");
			buffer.append("\t\t\texception = true;\n");
			buffer.append("\t\tresultArrived = true;\n");
			buffer.append("\t}\n");
		buffer.append("}\n");
		}catch (ClassNotFoundException ex) {ex.printStackTrace();}
	}




	/**
	 * Builds a dispatch branch keyed on the event's simple name. It casts the event object and
	 * calls each listener's first method on it. tmname drops the three-letter "add" prefix, so
	 * addTempListener gives TempListener. The listener list is cloned so that listeners added or
	 * removed during delivery don't disturb the iteration.
	 */
	public static void parseOnEvent(StringBuffer buffer, Method method, int idx)
	{
		Class param = method.getParameterTypes()[0];
		Method [] multparam = param.getMethods();
		Method param1 = multparam[0]; //always one argument
		Class [] types =param1.getParameterTypes();
		String pname = types[0].getName();
		Package p = types[0].getPackage();
		String tname;
		if (p!=null)
		 tname = pname.substring(p.getName().length()+1);
		else
		 tname = pname;
		String mname = method.getName();
		String tmname = mname.substring(3,mname.length());
		if (idx==0)
			buffer.append("\tif (method.equals(\""+tname+"\"))\n");
		else
			buffer.append("\telse if (method.equals(\""+tname+"\"))\n");
		buffer.append("\t{\n");
		buffer.append("\t\t"+tname+" result = ("+tname+")evt.get(\"object\");\n");
		buffer.append("\t\tVector clisteners = (Vector)listeners.clone();\n");
		buffer.append("\t\tIterator it = clisteners.iterator();\n");
		buffer.append("\t\twhile (it.hasNext())\n");
		buffer.append("\t\t{\n");
		buffer.append("\t\t\t"+tmname+" aListener = ("+tmname+")it.next();\n");
		buffer.append("\t\t\taListener."+multparam[0].getName()+"(result);\n");
		buffer.append("\t\t}\n");
	}

	/**
	 * Writes one synchronized method per declared method, with parameters p0, p1 and so on, each
	 * throwing RemoteException, and then lets parseMethod write the body. Synchronization allows
	 * one call at a time per stub, because resultArrived, exception and result are shared by all
	 * calls. For example, int sum(int a, String b) gives "public synchronized int sum(int
	 * p0,java.lang.String p1)".
	 */
	public static void setStubMethods(StringBuffer buffer, String classname)
	{
		try{
			Class _class = Class.forName(classname);
			Method [] methods = _class.getDeclaredMethods();
			for (int i=0; i < methods.length; i++)
			{
				Class[] args = methods[i].getParameterTypes();
				String name = methods[i].getName();
				buffer.append("public synchronized "+methods[i].getReturnType().getTypeName()+" "+name+"(");
				int j =0;
				if (args.length==0)
				{
				   buffer.append(")\n");
                                   buffer.append(" throws RemoteException\n");
				}
				else if (args.length==1)
				{
				   buffer.append ((args[j].getTypeName()) + " p0) \n");
				   buffer.append(" throws RemoteException\n");
				}
				else
				{
					for (; j < args.length - 1; j++)
					{
						buffer.append ((args[j].getTypeName()) + " p" +j+",");
					}
					buffer.append ((args[j].getTypeName()) + " p" +j+") \n");
				    	buffer.append(" throws RemoteException\n");
				}
				parseMethod(buffer,methods[i]);
			}
		}catch (ClassNotFoundException ex) {ex.printStackTrace();}
	}

	/**
	 * For non-listener methods, writes a body that sends the request to the server's uid with
	 * STUBID and METHOD set, then polls until a reply arrives or the counter reaches
	 * Context.TIMEOUT. After that it throws the received exception, throws a timeout, or returns
	 * the unboxed result. For listener methods, it writes the subscription logic instead.
	 */
	public static void parseMethod(StringBuffer buffer, Method method)
	{
		Class  result= method.getReturnType();
		Class [] args= method.getParameterTypes();
		boolean filter = false;
		// stub is true when the method returns a value, and listener_method is true when it takes
		// arguments.
		boolean stub = true;
		boolean listener_method = true;
		String  name = method.getName();
		if ((name.startsWith("add")||name.startsWith("remove"))&&(name.endsWith("Listener")))
			   filter = true;
		if (!filter)
		{
			if (result.getName().equals("void"))
				 stub = false;
			if (args.length==0)
				listener_method=false;
			buffer.append("{\n");
			buffer.append("\tHashtable evt = new Hashtable();\n");
			buffer.append("\tevt.put(\"subject\",uid);\n");
			buffer.append("\tevt.put(\"TYPE\",\"DISPATCH\");\n");
			buffer.append("\tevt.put(\"STUBID\",stubId);\n");
			buffer.append("\tevt.put(\"METHOD\",\""+method.getName()+"\");\n");
			// Clearing the flag before dispatching stops a reply left over from an earlier call
			// from ending this wait.
			buffer.append("\tresultArrived = false;\n");
			if (listener_method)
			{
				buffer.append("\tVector args = new Vector();\n");
				for (int i = 0 ; i < args.length ; i++)
				{
					String name1 = args[i].getName();
					int ind = find(name1);
					// Arguments whose class directly implements ermi.ERemote are sent as copy(),
					// which loads a fresh stub from FileRegistry by its ERef.
					if (contains(args[i].getInterfaces(),"ermi.ERemote"))
						buffer.append("\targs.add(p"+i+".copy());\n");
					else if (ind >= 0)
					{
						String wrap =(String)wrappers.elementAt(ind) ;
						// Primitive arguments are boxed for the Vector. For example, a double at
						// position 1 becomes args.add(new Double(p1)).
						buffer.append("\targs.add(new "+wrap+"(p"+i+"));\n");
					}
					else
						buffer.append("\targs.add(p"+i+");\n");
				}
				buffer.append("\tdispatchEvent(evt,args);\n");
			}
			else
				buffer.append("\tdispatchEvent(evt);\n");
			buffer.append("\ttimeout=0;");
			// Sleep is called with Context.DELAY, which is in milliseconds, so the wait is about
			// TIMEOUT times DELAY. If TIMEOUT were 50 and DELAY 100, that would be roughly 5
			// seconds.
			buffer.append("\twhile (!resultArrived&&timeout<Context.TIMEOUT)\n");
			buffer.append("\t{\n");
			buffer.append("\t\ttry{\n");
			buffer.append("\t\t\tThread.currentThread().sleep(Context.DELAY);\n");
			buffer.append("\t\t}catch (InterruptedException ex){ex.printStackTrace();}\n");
			buffer.append("\t\ttimeout++;\n");
			buffer.append("\t}\n");
			// The exception flag is checked first and reset before throwing, so the next call
			// starts clean. The reply object is cast to RemoteException.
			buffer.append("\tif (exception){\n");
			buffer.append("\t\texception = false;\n");
			buffer.append("\t\tRemoteException ex = (RemoteException)result;\n");
			buffer.append("\t\tthrow ex;\n");
			buffer.append("\t} else if (!resultArrived){\n");
			// A reply that comes after the timeout goes to the old subject, not to the next call.
			buffer.append("\t\tnewSubject();\n");
			buffer.append("\t\tthrow new TimeoutException(\"Server is not alive\");\n");
			buffer.append("\t} ");
			if (stub == true)
			{
				buffer.append("\telse \n {");
				String ttname = result.getName();
				String wrap ="";
				int int_ind = find(ttname);
				// Primitive results arrive boxed and are unboxed here. For example, a boolean
				// return type gives (Boolean)result followed by res.booleanValue().
				if (int_ind >= 0)
				{
					wrap =(String)wrappers.elementAt(int_ind) ;
					buffer.append("\t\t"+wrap +" res = ("+wrap +")result;\n");
					buffer.append("\t\treturn res."+ttname+"Value();\n");
				}
				else
				{
					buffer.append("\t\t"+result.getTypeName()+" res = ("+result.getTypeName()+")result;\n");
					buffer.append("\t\treturn res;\n");
				}
				buffer.append("\t}\n");
			}
		}
		else
		{
			// add subscribes one anonymous listener on uid:RESULT:EventName only when listener_cnt
			// is 0; later adds just join the list. remove unsubscribes once the count falls back
			// to 0. eventListener keeps the anonymous instance so that removeSubscription can pass
			// the same object.
			buffer.append("{\n");
			// The event's subject ends in the event class's name, as the skeleton's trigger sends it.
			Class [] _param = method.getParameterTypes();
			Class param = _param[0].getMethods()[0].getParameterTypes()[0];
			String pname = param.getName();
			// The package removed here is the listener type's, so the event class is expected to
			// share that package.
			Package p = _param[0].getPackage();
			String tname;
			if (p!=null)
				tname = pname.substring(p.getName().length()+1);
			else
				tname  = pname;
			if (name.startsWith("add"))
			{
				buffer.append("\tif (listener_cnt==0){\n");
				buffer.append("\t\tString lsubs;\n");
				buffer.append("\t\tlsubs = uid+\":RESULT:"+tname+"\";\n");
				buffer.append("\t\ttry{\n");
				buffer.append("\t\t\tconn.subscribe(eventListener = new RemoteEventListener(){\n");
				buffer.append("\t\t\tpublic void eventArrived(java.util.Hashtable evt){\n");
				buffer.append("\t\t\t"+tname+" result = ("+tname+")evt.get(\"object\");\n");
				// Delivery iterates over a clone, so a listener that adds or removes listeners
				// during the callback doesn't disturb the loop.
				buffer.append("\t\t\tVector clisteners = (Vector)listeners.clone();\n");
				buffer.append("\t\t\tIterator it = clisteners.iterator();\n");
				buffer.append("\t\t\twhile (it.hasNext()){\n");
				buffer.append("\t\t\t\t"+_param[0].getName()+" aListener = ("+_param[0].getName()+")it.next();\n");
				buffer.append("\t\t\t\taListener."+_param[0].getMethods()[0].getName()+"(result);\n");
				buffer.append("\t\t\t}\n");
				buffer.append("\t\t}},lsubs);\t\n");
				buffer.append("\t}catch (SessionException ex){throw new ConnectionException(\"Problem subscribing Listener\");}\n");
				buffer.append("\t}\n");
				buffer.append("\tlisteners.add(p0);\n");
				buffer.append("\tlistener_cnt++;\n");
			}
			else
			{
				buffer.append("\tlisteners.remove(p0);\n");
				buffer.append("\tlistener_cnt--;\n");
				buffer.append("\tif (listener_cnt==0){\n");
				buffer.append("\t\tString  lsubs;\n");
				buffer.append("\t\tlsubs = uid+\":RESULT:"+tname+"\";\n");
				buffer.append("\t\ttry{\n");
				buffer.append("\t\t\tconn.removeSubscription(eventListener,lsubs);\n");
				buffer.append("\t\t}catch (SessionException ex){throw new ConnectionException(\"Problem subscribing Listener\");}\n");
				buffer.append("\t}\n");
			}
		}
		buffer.append("}\n");
	}


	/**
	 * A linear search by binary class name that stops at the first match. It returns false for an
	 * empty array.
	 */
	public static boolean contains(Class [] types, String class_name)
	{
		boolean res =false;
		int i =0;
		while (!res&&i<types.length)
		{
			 res = types[i].getName().equals(class_name);
			 i++;
		}
		return res;
	}

	public static void setStubFilterMethod(StringBuffer buffer,String classname)
	{
		// Writes a no-argument removeFilter with an empty body.
		buffer.append("public void removeFilter() throws RemoteException\n");
		buffer.append("{\n");
		buffer.append("}\n");
	}

	/**
	 * close unsubscribes the stub's reply subject, closes the bus and sets conn to null, so a
	 * second close does nothing. init fetches the bus for eref and subscribes again. readObject
	 * calls init after default deserialization, so a deserialized stub is connected again before
	 * it is used. equals and hashCode both depend only on getERef(), which keeps the two
	 * consistent.
	 */
	public static void setStubUtilMethod(StringBuffer buffer, String classname)
	{
	  buffer.append("public void close() throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\tif (conn!=null){\n");
		buffer.append("\t\ttry{\tconn.removeSubscription(this,subs);ermi.util.Bus.close();conn = null;\t}catch (SessionException e){throw new ConnectionException(e.getMessage());}\n");
		buffer.append("\t}\n");
		buffer.append("}\n");

		buffer.append("public void init() throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\tconn = ermi.util.Bus.getBus(eref);\n");
		buffer.append("\ttry{\tconn.subscribe(this,subs);\t}catch (SessionException e){throw new ConnectionException(e.getMessage());}\n");
		buffer.append("}\n");
		buffer.append("private void writeObject(java.io.ObjectOutputStream out) throws IOException\n");
		buffer.append("{\n");
		// conn is transient: the stub written keeps its own subscription.
        	buffer.append("\tout.defaultWriteObject();\n");
		buffer.append("}\n");

		buffer.append("private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException\n");
		buffer.append("{\n");
		buffer.append("\ttry{\n");
		buffer.append("\t\tin.defaultReadObject ();\n");
		// A failure to reconnect is rethrown as IOException, the only checked type readObject may
		// throw besides ClassNotFoundException.
		buffer.append("\t\tinit();\n");
		buffer.append("\t}catch (RemoteException e){throw new IOException(e.getMessage());}\n");
		buffer.append("}\n");
		buffer.append("public boolean equals(Object obj)\n");
		buffer.append("{\n");
		// Stubs are equal when their ERefs are equal; anything that isn't an ERemote is not.
		buffer.append("\tif (!(obj instanceof ERemote)) return false;\n");
		buffer.append("\tERemote ref = (ERemote)obj;\n");
		buffer.append("\treturn ref.getERef().equals(getERef());\n");
		buffer.append("}\n");
		buffer.append("public int hashCode()\n");
		buffer.append("{\n");
		// Hashes the ERef, matching equals, so equal stubs land in the same hash bucket.
		buffer.append("\treturn getERef().hashCode();\n");
		buffer.append("}\n");
		// After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
		buffer.append("private void newSubject() throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\tstubId = ermi.util.UID.getUID();\n");
		// The old subject is removed before subs is rebuilt from the new stubId, because
		// removeSubscription must name the subject currently subscribed.
		buffer.append("\ttry{\tconn.removeSubscription(this,subs);subs = uid+\":RESULT:\"+stubId;conn.subscribe(this,subs);\t}catch (SessionException e){throw new ConnectionException(e.getMessage());}\n");
		buffer.append("}\n");

		buffer.append("public ERemote copy() throws RemoteException\n");
		buffer.append("{\n");
		// Loads a separate stub for the same ERef from FileRegistry, which gets its own stubId and
		// reply subject.
		buffer.append("\treturn FileRegistry.loadStub(getERef());\n");
		buffer.append("}\n");
	}
	/**
	 * The skeleton's close, unlike the stub's, does not check conn for null first or set it to
	 * null afterwards. Its init and copy match the stub's versions.
	 */
	public static void setCloseMethod(StringBuffer buffer, String classname)
	{
		buffer.append("public void close() throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\ttry{\tconn.removeSubscription(this,subs);ermi.util.Bus.close();\t}catch (SessionException e){throw new ConnectionException(e.getMessage());}\n");
		buffer.append("}\n");

		buffer.append("public void init() throws ermi.RemoteException\n");
		buffer.append("{\n");
		buffer.append("\tconn = ermi.util.Bus.getBus(eref);\n");
		buffer.append("\ttry{\tconn.subscribe(this,subs);\t}catch (SessionException e){throw new ConnectionException(e.getMessage());}\n");
		buffer.append("}\n");
		buffer.append("public ERemote copy() throws RemoteException\n");
		buffer.append("{\n");
		buffer.append("\treturn FileRegistry.loadStub(getERef());\n");
		buffer.append("}\n");
	}



	/**
	 * Both branches write the same empty method. The parameter type is written with getName, so a
	 * nested type appears with a $ in the generated source.
	 */
	public static void setListenerMethods(StringBuffer buffer,Method method)
	{
		Class [] args= method.getParameterTypes();
		if (method.getName().startsWith("add"))
		{
			buffer.append("public void "+method.getName()+"("+(args[0]).getName()+" l0"+") throws ermi.RemoteException {} \n");
		}
		else
			buffer.append("public void "+method.getName()+"("+(args[0]).getName()+" l0"+") throws ermi.RemoteException {} \n");
	}

	   // index of a primitive type name in basicTypes, or negative if it is not one
	   public static int find(String value)
	   {
		// -1000 serves as the not-found value. The loop stops at the first match, so "double"
		// gives 2, while names absent from the table, such as object types, give -1000.
		int res=-1000;
		int  i = 0;
		int size = basicTypes.size();
		while (res<0 &&i<size)
		{
			if (((String)basicTypes.elementAt(i)).equals(value))
			      res = i;
			else
			      i++;
		}
		return res;
	  }

}
