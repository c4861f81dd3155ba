/*
 * Generates C# source files from parsed data definitions. Callers register each Structures set
 * with addStructures, which records every type's lower-cased namespace so that later references
 * can emit using directives; compile, which must come after, walks the registered sets in order
 * and writes one .cs file per enum, structure or volatile structure. Output text comes from two
 * templates loaded from the classpath by the constructor, whose ${...} placeholders are filled
 * with generated fields, constructors, accessors and usings. getType maps each field kind to a C#
 * type and getDefault builds its initializer, both adding needed usings to a set kept per
 * generated class.
 */
package snap.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class  CompilerCSharp extends Compiler{

	/**
	 * Simple type name to lower-cased namespace; the same simple name registered from two
	 * namespaces keeps the later one, since only full names are checked for duplicates.
	 */
	private java.util.Map<String,String> structureImports=new HashMap<String,String>();	
	/**
	 * Keyed by lower-cased namespace plus type name, e.g. "game.net" and "Player" give
	 * "game.net.Player"; used to reject a second definition.
	 */
	private java.util.Map<String,Data> structures=new HashMap<String,Data>();	

	private List<Structures> inputs=new ArrayList();	

	/**
	 * Chooses protected (true) or public (false) access for generated instance fields; static
	 * fields are always public.
	 */
	private boolean useProtected=true;
	
	private String enumTemplete;
	private String classTemplete;

	public CompilerCSharp(boolean useProtected) throws IOException {
		super();
		this.useProtected=useProtected;
		
		// The "\A" delimiter makes the Scanner return the whole resource as a single token.
		InputStream is=Thread.currentThread().getContextClassLoader().getResourceAsStream("snap/data/csharptemplets/Enum.csharp.template");		
		Scanner scanner = new Scanner(is).useDelimiter("\\A");
		enumTemplete=scanner.next();
		scanner.close();
		is.close();
		
		is = Thread.currentThread().getContextClassLoader().getResourceAsStream("snap/data/csharptemplets/Class.csharp.template");		
		scanner = new Scanner(is).useDelimiter("\\A");
		classTemplete=scanner.next();
		scanner.close();
	}

	/**
	 * Throws on the first type whose full name was already registered, after the set itself has
	 * been added to inputs and earlier types of the set recorded.
	 */
	public void addStructures(java.util.Map<String, Short> ids, Structures structures) throws Exception{
		this.inputs.add(structures);
		
		for(Data data:structures.getStructures()){	
			String fullName=structures.getNameSpace().toLowerCase()+"."+data.getName();
			if(this.structures.containsKey(fullName)){
				throw new Exception("Class "+fullName+" defined twice in file set.");
			}
			this.structures.put(fullName, data);
			structureImports.put(data.getName(), structures.getNameSpace().toLowerCase());
		}
		
	}
	
	
	/**
	 * Files are written in registration order, so two types mapping to the same path leave only
	 * the later file.
	 */
	public void compile(java.util.Map<String, Short> ids, File folder) throws Exception{

		for(Structures structures:inputs){
			for(Data data:structures.getStructures()){						
				createClass(folder, structures.getNameSpace(),data);
			}
		}
	}

	/**
	 * Data of any other kind produces no file.
	 */
	private void createClass(File folder,String nameSpace, Data data) throws IOException {
		if(data instanceof snap.data.Enum){
			createEnum(folder, nameSpace, (snap.data.Enum) data);
		}else if(data instanceof Structure){
			createStructure(folder, nameSpace, (Structure) data);
		}else if(data instanceof StructureVolatile){
			createStructureVolatile(folder, nameSpace, (StructureVolatile) data);
		}
		
	}

	

	private void createEnum(File folder,String nameSpace, snap.data.Enum data) throws IOException {

		// Values A and B give "\t\tA,\n\t\tB", with no separator after the last item.
		StringBuffer list=new StringBuffer();
		for(String item:data.getValues()){
			if(list.length()!=0){
				list.append(",\n");
			}
			list.append("\t\t"+item);
		}
		
		String context=enumTemplete;
		
		context=context.replaceAll("\\Q${name}\\E", data.getName());
		context=context.replaceAll("\\Q${package}\\E", nameSpace.toLowerCase());
		context=context.replaceAll("\\Q${list}\\E", list.toString());
		
		// Namespace "Game.Net" and type Player give folder/game/net/Player.cs.
		File file=new File(folder.getAbsolutePath()+"/"+nameSpace.toLowerCase().replaceAll("\\Q.\\E", "/")+"/"+data.getName()+".cs");
		
		file.getParentFile().mkdirs();
		
		OutputStream os=new FileOutputStream(file);
		os.write(context.getBytes());
		os.close();

		
	}
	
	/**
	 * Only the last structure of the volatile's list shapes the class; a null list yields no
	 * fields and the default constructor.
	 */
	private void createStructureVolatile(File folder,String nameSpace, StructureVolatile data) throws IOException {
		Structure lastStructure=null;
		
		if(data.getStructures()!=null)
			lastStructure=data.getStructures().get(data.getStructures().size()-1);
		
		createStructure(folder, nameSpace, data.getName(), data.getBase(), lastStructure!=null?lastStructure.getData():null, lastStructure!=null?lastStructure.getConstructors():null);
	}

	private void createStructure(File folder,String nameSpace, Structure data) throws IOException {
		createStructure(folder, nameSpace, data.getName(), data.getBase(), data.getData(),data.getConstructors());
	}
	
	private void createStructure(File folder,String nameSpace, String name, String base, List<Data> datas, List<Constructor> constructors) throws IOException {

		// A null or blank base makes the class derive from object.
		if(base==null || base.trim().length()==0){
			base="object";
		}
			
		StringBuffer fields=new StringBuffer();
		StringBuffer cons=new StringBuffer();
		StringBuffer getSet=new StringBuffer();
		
		StringBuffer members=new StringBuffer();
		
		Set<String> imports=new HashSet<String>();
		Set<snap.data.Enum> enums=new HashSet<snap.data.Enum>();
		
		// The base gets a using when it is a registered type; a using for the class's own
		// namespace is dropped later.
		if(structureImports.containsKey(base)){
			imports.add("using "+structureImports.get(base)+";");
		}
		
		// Each constructor lists its inputs comma-separated, optionally chains to base, and
		// assigns each set member either its given value or the parameter of the same name, e.g.
		// inputs int a, string b and set a give "public Foo(int a,string b){ this.a=a; }".
		if(constructors!=null){
			for(Constructor constructor:constructors){
				cons.append("\n\t\tpublic ");
				cons.append(name);
				cons.append("(");
				
				if(constructor.getInputs()!=null){
					boolean first=true;
					for(Data data:constructor.getInputs()){
						String type=getType(data, imports, true);
						if(!first)				
							cons.append(",");
						else
							first=false;
						
						cons.append(type);
						cons.append(" ");
						cons.append(data.getName());
					}
				}
				
				cons.append(")");
				if(constructor.getBase()!=null){
					cons.append(" : base(");
					cons.append(constructor.getBase());
					cons.append(") ");
				}
				cons.append("{\n");
				if(constructor.getSets()!=null){
					for(SetMember setMember:constructor.getSets()){
						cons.append("\t\t\tthis.");
						cons.append(setMember.getName());
						cons.append("=");
						
						if(setMember.getValue()!=null){
							cons.append(setMember.getValue());
						}else{
							cons.append(setMember.getName());
						}
						cons.append(";\n");
					}
				}
				cons.append("\t\t}\n");
			}
		}else{
			// Without constructors, a parameterless one chaining to base() is emitted.
			cons.append("\n\t\tpublic ");
			cons.append(name);
			cons.append("() : base() {\n\t\t}\n");
		}
		
		if(datas!=null){
			for(Data data:datas){
							
				String type=getType(data, imports, true);
				if(type==null){						
					if(data instanceof snap.data.Enum){
						enums.add((snap.data.Enum) data);
					}
				}else{
					// static fields go to members, instance fields to fields; members is restored afterwards
					StringBuffer staticMembers=members;
					String var;
					
					// Static fields keep their name; instance fields lower-case the first letter,
					// so "Score" becomes field score with property name Score.
					if(data.isStaticField()){
						var=data.getName();
						members.append("\t\tpublic static ");
					} else{
						var=data.getName().substring(0, 1).toLowerCase()+data.getName().substring(1);
						if(this.useProtected){
							fields.append("\t\tprotected ");
						}else{
							fields.append("\t\tpublic ");
						}
						members=fields;
					}
					String propName=data.getName().substring(0, 1).toUpperCase()+data.getName().substring(1);

					members.append(type);
					members.append(" ");
					members.append(var);
					
					// A null default leaves the field without an initializer.
					String value=getDefault(data, imports);
					if(value!=null){
						members.append("=");
						members.append(value);
					}
					members.append(";\n");
					
					// Instance fields get accessors, e.g. int score gives GetScore() returning
					// score and SetScore(int score) assigning this.score.
					if(!data.isStaticField()){
						getSet.append("\t\tpublic ");
						getSet.append(type);
						getSet.append(" Get");
						getSet.append(propName);
						getSet.append("(){\n\t\t\treturn ");
						getSet.append(var);
						getSet.append(";\n\t\t}\n\n");
						getSet.append("\t\tpublic void Set");
						getSet.append(propName);
						getSet.append("(");
						getSet.append(type);
						getSet.append(" ");
						getSet.append(var);
						getSet.append("){\n\t\t\tthis.");
						getSet.append(var);
						getSet.append("=");
						getSet.append(var);
						getSet.append(";\n\t\t}\n\n");
					}
					members=staticMembers;
				}						
			}
		}
		
		StringBuffer enumsStr=new StringBuffer();
		for(snap.data.Enum enm:enums){
			enumsStr.append("\t\tpublic enum ");
			enumsStr.append(enm.getName());
			enumsStr.append(" {\n");
			
			for(int i=0;i<enm.getValues().size();i++){
				String value=enm.getValues().get(i);
				enumsStr.append("\t\t\t");
				enumsStr.append(value);
				if(i<enm.getValues().size()-1){
					enumsStr.append(",\n");
				}else{
					enumsStr.append("\n");
				}
			}
			enumsStr.append("\t\t};\n\n");
		}			
		
		// imports is a HashSet, so the order of usings is unspecified; a newline precedes the
		// first.
		StringBuffer importStr=new StringBuffer();
		// Types from the class's own namespace need no using.
		imports.remove("using "+nameSpace.toLowerCase()+";");
		for(String item:imports){
			if(importStr.length()==0){
				importStr.append("\n");
			}
			importStr.append(item);
			importStr.append("\n");
		}
		
		String context=classTemplete;
		
		context=context.replaceAll("\\Q${package}\\E", nameSpace.toLowerCase());
		context=context.replaceAll("\\Q${name}\\E", name);
		context=context.replaceAll("\\Q${base}\\E", base);		
		
		context=context.replaceAll("\\Q${imports}\\E", importStr.toString());
		// Static members come first, then nested enums, then instance fields.
		context=context.replace("${members}", members.toString()+enumsStr.toString()+fields.toString());
		context=context.replace("${constructors}", cons.toString());
		context=context.replaceAll("\\Q${methods}\\E", getSet.toString());
		
		File file=new File(folder.getAbsolutePath()+"/"+nameSpace.toLowerCase().replaceAll("\\Q.\\E", "/")+"/"+name+".cs");
		
		file.getParentFile().mkdirs();
		
		OutputStream os=new FileOutputStream(file);
		os.write(context.getBytes());
		os.close();

	}
	
	private String getTypeObject(Data data, Set<String> imports) throws IOException{
		// C# generics take the value types as they are, e.g. Dictionary<string,int>.
		return getType(data, imports, true);
	}

	/**
	 * Numeric and boolean kinds map to C# value types, with "?" making them nullable when not
	 * primitive; string and the three date kinds map to string and DateTime. Enums and structures
	 * use their declared type names and add a using for registered ones, maps become Dictionary of
	 * the key and value types, and any other kind throws IOException.
	 */
	private String getType(Data data, Set<String> imports, boolean markerArrayOK) throws IOException{
		String type="DateTime";
		if(data instanceof DataInt8){
			if(data.isPrimitive()){
				type="byte";
			}else{
				type="byte?";
			}
		}else if(data instanceof DataInt16){
			if(data.isPrimitive()){
				type="short";
			}else{
				type="short?";
			}
		}else if(data instanceof DataInt32){
			if(data.isPrimitive()){
				type="int";
			}else{
				type="int?";
			}
		}else if(data instanceof DataInt64){
			if(data.isPrimitive()){
				type="long";
			}else{
				type="long?";
			}
		}else if(data instanceof DataFloat32){
			if(data.isPrimitive()){
				type="float";
			}else{
				type="float?";
			}
		}else if(data instanceof DataFloat64){
			if(data.isPrimitive()){
				type="double";
			}else{
				type="double?";
			}
		}else if(data instanceof DataBoolean){
			if(data.isPrimitive()){
				type="bool";
			}else{
				type="bool?";
			}
		}else if(data instanceof DataString){
			type="string";
		}else if(data instanceof DataDate){
			type="DateTime";
		}else if(data instanceof DataDateTime){
			type="DateTime";
		}else if(data instanceof DataTime){
			type="DateTime";
		}else if(data instanceof snap.data.Enum){
			type=((snap.data.Enum) data).getType();
			if(structureImports.containsKey(type)){
				imports.add("using "+structureImports.get(type)+";");
			}
		}else if(data instanceof snap.data.Map){
			snap.data.Map map=(snap.data.Map) data;
			imports.add("using System.Collections.Generic;");

			type="Dictionary<"+getTypeObject(map.getKey(), imports)+","+getTypeObject(map.getType(), imports)+">";
		}else if(data instanceof Structure){
			Structure structure=(Structure) data;
			type=structure.getType();
			imports.add("using "+structureImports.get(structure.getType())+";");
		}else{
			throw new IOException("Unimplemented field type '"+data.getClass().getName()+"'");
		}				
		
		
		// With markerArrayOK false the bare element type is returned, which getDefault uses inside
		// its new expressions.
		if(markerArrayOK) {
			// A list marker changes the type, e.g. int with "array2" gives int[][] and with "list"
			// gives List<int>; other markers leave it unchanged.
			if("array".equalsIgnoreCase(data.getList())){
				type+="[]";	
			}else if("array2".equalsIgnoreCase(data.getList())){
				type+="[][]";	
			}else if("array3".equalsIgnoreCase(data.getList())){
				type+="[][][]";	
			}else if("list".equalsIgnoreCase(data.getList())){
				imports.add("using System.Collections.Generic;");
				type="List<"+type+">";
			}	
		}
		
		return type;
	}
	
	/**
	 * Returns the initializer text, or null when the field should have none. Arrays without a
	 * default value get "null" and with one are sized by it, e.g. "10" gives "new int[10]"; lists
	 * always get an empty new List. Scalars wrap the default value: long 5 gives "5l", float 1.5
	 * gives "1.5f", string hi gives "\"hi\"", enum type Color with Red gives "Color.Red", and maps
	 * get an empty new Dictionary.
	 */
	private String getDefault(Data data, Set<String> imports) throws IOException{
		StringBuffer str=new StringBuffer();
		boolean isString=false;
		boolean isSet=false;
		String prefix="";
		if("array".equalsIgnoreCase(data.getList())){
			if(data.getDefaultValue()!=null){
				str.append("new ");
				str.append(getType(data, imports, false));
				str.append("[");
				str.append(data.getDefaultValue());
				str.append("]");
				isSet=true;
			}else {
				return "null";
			}
		}else if("array2".equalsIgnoreCase(data.getList())){
			if(data.getDefaultValue()!=null){
				// Multi-dimension defaults need one comma-separated size per dimension, e.g. "2,5"
				// gives "Enumerable.Range(0,2).Select(i=>new int[5]).ToArray()", as C# sizes only
				// the outer array of a jagged one in a new; fewer parts throw
				// ArrayIndexOutOfBoundsException.
				String[] parts=data.getDefaultValue().split(",");
				imports.add("using System.Linq;");
				str.append("Enumerable.Range(0,");
				str.append(parts[0]);
				str.append(").Select(i=>new ");
				str.append(getType(data, imports, false));
				str.append("[");
				str.append(parts[1]);
				str.append("]).ToArray()");
				isSet=true;
			}else {
				return "null";
			}
		}else if("array3".equalsIgnoreCase(data.getList())){
			if(data.getDefaultValue()!=null){
				// Three sizes are needed, e.g. "2,3,4" nests two Enumerable.Range selections
				// around "new int[4]".
				String[] parts=data.getDefaultValue().split(",");
				imports.add("using System.Linq;");
				str.append("Enumerable.Range(0,");
				str.append(parts[0]);
				str.append(").Select(i=>Enumerable.Range(0,");
				str.append(parts[1]);
				str.append(").Select(j=>new ");
				str.append(getType(data, imports, false));
				str.append("[");
				str.append(parts[2]);
				str.append("]).ToArray()).ToArray()");
				isSet=true;
			}else {
				return "null";
			}
		}else if("list".equalsIgnoreCase(data.getList())){
			imports.add("using System.Collections.Generic;");
			str.append("new List<"+getType(data, imports, false)+">()");
			isSet=true;
		}else{
			if(data instanceof DataInt64){
				str.append("l");
			}else if(data instanceof DataFloat32){				
				str.append("f");
			}else if(data instanceof DataFloat64){					
				str.append("d");
			}else if(data instanceof  DataString){
				isString=true;
				str.append("\"");
			} else if(data instanceof  Map){
				Map map=(Map) data;
				str.append("new Dictionary<"+getTypeObject(map.getKey(), imports)+","+getTypeObject(map.getType(), imports)+">()");
				isSet=true;
			} else if(data instanceof  snap.data.Enum){
				prefix=((snap.data.Enum) data).getType()+".";
			}
		}				
		
		if(!isSet) {
			// Scalars, including enums, without a default value get no initializer.
			if(data.getDefaultValue()==null) return null;
			// str holds the literal suffix; the default value and its prefix go in front
			str.insert(0, data.getDefaultValue());
			// For strings the opening quote goes in front, the closing one already being in str;
			// other kinds get their prefix, empty unless an enum.
			str.insert(0, isString ? "\"" : prefix);
		}
		
		return str.toString();
	}

	@Override
	public void buildSerializers(java.util.Map<String, Short> ids, String packageName, File folder) throws Exception {
		
	}
	
}
