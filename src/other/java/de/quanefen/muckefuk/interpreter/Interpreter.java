/*
 * Evaluates a parsed syntax tree by walking it: runASTNode dispatches on node type and returns
 * leaf nodes and names unchanged, and callers use evalName when they need a name's bound value.
 * Names live in Scopes: builtin holds the bindings, global sits above it, and scopeStack's top is
 * where lookups start and where plain assignments write. Binary operators either have their own
 * handlers or call the builtin function bound to the operator's name. Break, continue and return
 * travel upward as returned nodes until a statement block stops and a function call unwraps the
 * return.
 */
package de.quanefen.muckefuk.interpreter;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.binding.BuiltinBindings;
import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.binding.IBindingInternal;
import de.quanefen.muckefuk.bridge.NBridgeObject;
import de.quanefen.muckefuk.extension.IExtension;
import de.quanefen.muckefuk.extension.StaticExtensions;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBinOp;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NBreak;
import de.quanefen.muckefuk.parser.NContinue;
import de.quanefen.muckefuk.parser.NEnum;
import de.quanefen.muckefuk.parser.NFunctionCall;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.NObjectDef;
import de.quanefen.muckefuk.parser.NReturn;
import de.quanefen.muckefuk.parser.NValue;

import java.util.LinkedList;
import java.util.List;

public class Interpreter {
	/**
	 * Root scope with no parent, filled by BuiltinBindings; operator functions looked up by name
	 * end up here through the parent chain.
	 */
	public Scope builtin = new Scope(null);
	public Scope global = new Scope(builtin);
	/**
	 * Lookups follow the top scope's parent links, not the list order, so a function body sees its
	 * own scope, global and builtin but never its caller's locals.
	 */
	public LinkedList<Scope> scopeStack = new LinkedList<Scope>();
	public List<String> export = null;
	
	public Interpreter() {
		// Builtins must be bound before anything runs; pushing global makes it the top-level scope
		// for lookups and assignments.
		BuiltinBindings.initAll(builtin.nt);
		scopeStack.push(global);
		// The "global" object shares global's nametable, so members assigned through it land
		// directly in the global scope.
		global.nt.put(new String("global"), new NObject(global.nt));
	}
			
	/** If possible, collect arguments from ASTNodeList */
	private ASTNodeList collectArgs(ASTNode args) {
		ASTNodeList result = null;
		if(args instanceof NBinOp) {
			NBinOp bin = (NBinOp)args;
			if(bin.token == 2 && !bin.parenthesized) { // comma
				result = (ASTNodeList)runBinOp(bin);
			}		
		}
		if(result == null) {
			result = new ASTNodeList();
			result.add(runASTNode(args));
		}
		return result;
	}
	
	/**
	 * Replaces each name with its bound value and resolves lists element by element, recursing
	 * into nested lists and editing the list itself; an undefined name is reported through Err,
	 * and other nodes, including null, come back unchanged.
	 */
	public ASTNode evalName(ASTNode node) {
		if(node instanceof NName)
			return lookupName((NName)node);
		else if(node instanceof ASTNodeList) {
			ASTNodeList list = (ASTNodeList) node;
			for(int i=0; i < list.size(); i++) {
				list.set(i, evalName(list.get(i)));
			}
			return list;
		}
		return node;
	}

	/**
	 * Returns null when no scope binds the name, so callers choose how to report it.
	 */
	private ASTNode lookupName(String name) {
		Scope current = scopeStack.peek();
		while(current!=null) {
			if(current.nt.contains(name))
				return current.nt.get(name);
			
			current = current.parent;
		}
		return null;
	}

	private ASTNode lookupName(NName name) {
		ASTNode result = lookupName(name.value);
		Err.AssertTrue(result != null, name, "undefined name");
		return result;
	}
	
	public Nametable peekNT() {
		return scopeStack.peek().nt;
	}
	
	public void popNT() {
		scopeStack.pop();
	}
	
	/**
	 * Wraps the table in a scope whose parent is the current top; each call must be paired with
	 * popNT.
	 */
	public void pushNT(Nametable nt) {
		scopeStack.push(new Scope(nt, scopeStack.peek()));
	}
	
	/**
	 * A plain name is written into the top scope only, so an outer binding is shadowed rather than
	 * changed; a member target writes into that object's table; a comma target destructures
	 * element by element. Returns the assigned value.
	 */
	public ASTNode runAssignment(NBinOp bin, ASTNode binLhs, ASTNode binRhs) {
		Nametable nt = null;
		String name = null;
		NObject object = null;


		if(binLhs instanceof NName) {
			nt = scopeStack.peek().nt;
			name = ((NName)binLhs).value;
		} else if(binLhs instanceof NBinOp) {
			NBinOp lhs = (NBinOp) binLhs;
			switch(lhs.token) {
				case 2: { // comma
					binLhs = runASTNode(binLhs);
					if(binLhs instanceof ASTNodeList) {
						ASTNodeList list = (ASTNodeList) binLhs;
						// Marks the target list closed, the same flag runTuple sets for a
						// parenthesized tuple.
						if(!list.closed)
							list.closed = true; //REVISIT: Is this right? Need for example: a,b=1,2
					}

					break;
				}
				case 11: { // member access
					object = (NObject) evalName(runASTNode(lhs.lhs));
					nt = object.nametable;
					name = ((NName)lhs.rhs).value;
					break;
				}
			}			   
		}
		
		// The right side is evaluated after the target is resolved, so a member target's object
		// expression runs first.
		ASTNode result = runASTNode(binRhs);
		if(result instanceof ASTNodeList) {
			ASTNodeList list = (ASTNodeList) result;
			if(!list.closed)
				list.closed = true;
		}

		// Names on the right are resolved before anything is stored: with a=1, b=2, the statement
		// a,b = b,a reads [2, 1] first and then assigns, so the swap works.
		result = evalName(result);
		
		if(nt != null) {
			assert(result != null): "Cannot assign null";
			assert(!(object instanceof NBridgeObject)): "Cannot assign to bridged object";
			nt.put(name, result);
		} else if(binLhs instanceof ASTNodeList && result instanceof ASTNodeList) {
			ASTNodeList lhsList = (ASTNodeList)binLhs;
			ASTNodeList rhsList = (ASTNodeList)result;
			assert(lhsList.size() == rhsList.size());

			for(int i=0; i<rhsList.size(); i++) {
				rhsList.set(i, evalName(runASTNode(rhsList.get(i))));
			}

			// Each pair is assigned by recursion with a resolved value as the right side, which
			// runASTNode returns unchanged, so nothing is evaluated twice.
			for(int i=0; i<lhsList.size(); i++) {
				runAssignment(bin, lhsList.get(i),rhsList.get(i));
			}
		} else if(nt == null) {
			// Reached when the target is neither a name, a member, nor a list matched with a list
			// on the right, for example a literal.
			Err.Error(bin, "Cannot assign rhs to lhs");					
		}
		
		
		return result;
	}
	
	/**
	 * Names are not resolved here, so assignment can still treat a name as a target. Node types
	 * not listed are passed to an extension registered in StaticExtensions.
	 */
	public ASTNode runASTNode(ASTNode node) {
		if(node instanceof ASTNodeList) {
			return node;
		} else if(node instanceof NValue) {
			return node;
		} else if(node instanceof NName) {
			return node;
		} else if(node instanceof NObject) {
			return node;
		} else if(node instanceof NBreak) {
			return node;
		} else if(node instanceof NContinue) {
			return node;	
		} else if(node instanceof NEnum) {
			return node;	
		} else if(node instanceof NBinOp) {
			return runBinOp((NBinOp) node);
		} else if(node instanceof NFunctionDef) {
			return runFunctionDef((NFunctionDef) node);
		} else if(node instanceof NFunctionCall) {
			return runFunctionCall((NFunctionCall) node);
		} else if(node instanceof NReturn) {
			return runReturn((NReturn)node);
		} else if(node instanceof NObjectDef) {
			return runTableBlock((NObjectDef)node);
		}
		
		IExtension extension = StaticExtensions.getExtensionByNode(node);
		if(extension != null) {
			return extension.eval(this, node);
		}		
		
		assert(false): node;
		return null;
	}
	
	private ASTNode runBindingExternal(IBindingExternal binding, ASTNode obj, ASTNodeList args) {
		Object[] vals = null;
		// Without arguments the binding gets a null array, not an empty one.
		if(args != null) {
			vals = new Object[args.size()];
			for(int i=0; i<vals.length; i++) {
				vals[i] = evalName(args.get(i));
			}	
		}
		return (ASTNode)binding.execute(this, obj, vals);
	}
	
	private ASTNode runBindingInternal(IBindingInternal binding, ASTNode obj, ASTNodeList args) {
		//REVISIT: Is the evalName() here right?
		return binding.execute(this, obj, (ASTNodeList)evalName(args));
	}
	
	
	/**
	 * Operators without their own handler go to runDefaultOp, which calls the function bound to
	 * the operator's name.
	 */
	private ASTNode runBinOp(NBinOp bin) {
		switch(bin.token) {
			case 11:			return runMemberAccess(bin);
			case 10: 			return runAssignment(bin, bin.lhs, bin.rhs);
			case 18:			return runLogicalShortCircuit(bin);
			case 20:			return runLogicalShortCircuit(bin);
			case 2:				return runTuple(bin);
		}
		
		return runDefaultOp(bin);
	}
	
	private ASTNode runDefaultOp(NBinOp bin) {
		
		// Both operands are evaluated and resolved, left first, before the operator is looked up;
		// an exception from the binding is reported through Err and gives null.
		ASTNode obj0 = evalName(runASTNode(bin.lhs));
		ASTNode obj1 = evalName(runASTNode(bin.rhs));

		NFunctionDef fkt = (NFunctionDef)lookupName(bin.name);
		if(fkt.bindingExtern != null) {
			try {
				return (ASTNode) fkt.bindingExtern.execute(this, null, new Object[] {obj0,obj1});
			} catch(Exception e) {
				Err.Error(bin, e.getMessage());
				return null;
			}			
		}
		
		assert(false); //Default op not found
		return null;
	}	
	
	private ASTNode runFunctionCall(NFunctionCall fc) {
		NFunctionDef fdef = null;
		NObject object = null;
		ASTNodeList params = null;

		// A member call such as obj.f fetches f from obj's table and passes obj only when f asks
		// for it.
		if( fc.name instanceof NBinOp ) {
			NBinOp bin = (NBinOp) fc.name;
			
			//REVISIT: Refactory!
			ASTNode lhs = runASTNode(bin.lhs);
			if(lhs instanceof NName) {
				lhs = lookupName((NName)lhs);
			}
			
			NObject lhsObject = (NObject) lhs;
			String fcname = ((NName)bin.rhs).value;
			fdef = (NFunctionDef) lhsObject.nametable.get(fcname);
			Err.AssertTrue(fdef != null, fc, "Name does not exist " + fcname);
			
			if(fdef.passObjectToFunction) {
				object = lhsObject;
			}
			
		} else if (fc.name instanceof NFunctionCall) {
			//REVISIT: Copy/paste from below.....
			ASTNode node = runFunctionCall((NFunctionCall) fc.name);
			if(node instanceof NObject) {
				object = (NObject) node;
				assert(object.nametable.contains("call"));
				fdef = (NFunctionDef) object.nametable.get("call");
				
				if(!fdef.passObjectToFunction)
					object = null;
			} else {
				fdef = (NFunctionDef)node;
				assert(!fdef.passObjectToFunction);
			}
		} else if(fc.name instanceof NFunctionDef) {
			fdef = runFunctionDef((NFunctionDef)fc.name);
		} else { //Func is variable
			NName name = (NName) fc.name;

			ASTNode val = lookupName(name.value);
			Err.AssertTrue(val!=null, fc, "Name does not exist " + name.value);
			
			// An object bound to a name is callable through its "call" entry.
			if(val instanceof NObject) {
				object = (NObject) val;
				assert(object.nametable.contains("call"));
				fdef = (NFunctionDef) object.nametable.get("call");
				
				if(!fdef.passObjectToFunction)
					object = null;
			} else {
				fdef = (NFunctionDef)val;
				assert(!fdef.passObjectToFunction);
			}
		}
		
		assert(fdef!=null);
		
		// A call without arguments passes null, which the bindings and the parameter loop accept.
		if(fc.args != null) {
			params = collectArgs(fc.args); 
		}
		
		return runFunctionCall(fdef, object, params);
	}
	
	public ASTNode runFunctionCall(NFunctionDef fdef, ASTNode object, ASTNodeList values) {
		
		// Builtin bindings run directly, without their own scope.
		if(fdef.bindingExtern != null) {
			return runBindingExternal(fdef.bindingExtern, object,values);
		} else if(fdef.bindingIntern != null) {
			return runBindingInternal(fdef.bindingIntern, object, values);
		}
		
		// The new scope's parent is the definition's scope, which runFunctionDef always sets to
		// global.
		Scope newScope = new Scope(fdef.scope);
		Nametable nt = newScope.nt;
		
		int offset = 0;
		// With inputs (self, x), obj.f(5) binds self to obj and offset 1 maps the value 5 to x.
		if(fdef.passObjectToFunction && object != null) {
			nt.put(((NName)fdef.inputs.get(0)).value, object);
			offset = 1;
		}
		
		
		if(values != null) {
			//Object was passed explicitly as first argument
			if(fdef.passObjectToFunction && values.size() == fdef.inputs.size()) {
				offset = 0;
			}
			
			assert(values.size() == fdef.inputs.size()-offset);
			
			for(int i=0; i<values.size(); i++) {
				String argname = ((NName)fdef.inputs.get(i+offset)).value;

				nt.put(argname, evalName(values.get(i)));
			}
		}
		
		// The scope is on the stack only while the body runs; a return wrapper is unwrapped so it
		// stops here, while break and continue are returned as they are.
		scopeStack.push(newScope);
		ASTNode result = runStatementBlock(fdef.body);
		if(result instanceof NReturnValue)
			result = ((NReturnValue)result).value;
		scopeStack.pop();
		return result;
	}

	/**
	 * Every function gets global as its enclosing scope, wherever it is defined, so it never
	 * captures local names.
	 */
	private NFunctionDef runFunctionDef(NFunctionDef fdef) {
		fdef.scope = global;
		return fdef;
	}
	
	/**
	 * The left side must resolve to an NBool. Token 18 returns FALSE when it is false and token 20
	 * returns TRUE when it is true, both without evaluating the right side; otherwise both sides
	 * go to the operator's builtin.
	 */
	private ASTNode runLogicalShortCircuit(NBinOp bin) {
		ASTNode obj0 = evalName(runASTNode(bin.lhs));
		if(bin.token == 18 && !((NBool)obj0).value()) {
			//REVISIT: Is this right?
			return NBool.FALSE;
		} else if(bin.token == 20 && ((NBool)obj0).value()) {
			//REVISIT: Is this right?
			return NBool.TRUE;
		}
		
		ASTNode obj1 = evalName(runASTNode(bin.rhs));
		
		//REVISIT: Refactory!
		NFunctionDef fdef = (NFunctionDef)lookupName(bin.name);
		assert(fdef.bindingExtern != null);
		
		return (ASTNode) fdef.bindingExtern.execute(this, null, new Object[] {obj0,obj1});
	}

	private ASTNode runMemberAccess(NBinOp bin) {
		// The left side must resolve to an NObject; a missing member is reported through Err.
		NObject obj = (NObject) evalName(runASTNode(bin.lhs));
		String name = ((NName)bin.rhs).value;
		Err.AssertTrue(obj.nametable.contains(name), bin.rhs, "Bad");
		return obj.nametable.get(name);
	}
	
	private ASTNode runReturn(NReturn ret) {
		if(ret.expr == null) {
			// A bare return makes the enclosing call yield null.
			return new NReturnValue(null);
		}
		
		ASTNode value = evalName(runASTNode(ret.expr));
		return new NReturnValue(value);
	}
	
	/**
	 * Stops at the first break, continue or return and hands it up unresolved; otherwise gives the
	 * last statement's resolved value, or null for an empty block.
	 */
	public ASTNode runStatementBlock(ASTNodeList statements) {
		assert(statements != null);
		
		ASTNode result = null;
		
		for(ASTNode n : statements) {
			result = runASTNode(n);
			if(result instanceof NBreak)
				return result;
			if(result instanceof NContinue)
				return result;
			if(result instanceof NReturnValue)
				return result;
		}
		
		return evalName(result);
	}

	/**
	 * The block runs with a fresh table as the top scope, so names it assigns become the object's
	 * members, while outer names stay readable through the parent link.
	 */
	private ASTNode runTableBlock(NObjectDef table) {
		Nametable nt = new Nametable();
		pushNT(nt);
		runStatementBlock(table.block);
		popNT();
		
		return new NObject(nt);
	}

	private ASTNode runTuple(NBinOp bin) {
		assert(bin.name.equals(","));
		
		// Operands are not resolved, so a comma target keeps its names for runAssignment.
		ASTNode obj0 = runASTNode(bin.lhs);
		ASTNode obj1 = runASTNode(bin.rhs);
		
		NFunctionDef fdef = (NFunctionDef)lookupName(bin.name);
		
		if(fdef.bindingExtern != null) {
			ASTNodeList result = (ASTNodeList) fdef.bindingExtern.execute(this, null, new Object[] {obj0,obj1});
			result.closed = bin.parenthesized;
			return result;
		}
		
		assert(false); //Default op not found
		return null;
	}
}
