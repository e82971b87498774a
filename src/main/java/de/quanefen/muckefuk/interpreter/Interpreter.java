/*
 * Runs a parsed syntax tree against a stack of scopes. Each scope holds a name table and a link to
 * its parent. The scope chain runs from the current scope up through the global scope to the
 * builtin scope. runASTNode dispatches each node to a handler. Names are passed through unresolved
 * until a caller dereferences them with evalName. Functions run in a fresh scope pushed onto
 * scopeStack and popped after the body. Break, continue and return markers pass back up through
 * runStatementBlock until a caller handles them.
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
import de.quanefen.muckefuk.parser.NPair;
import de.quanefen.muckefuk.parser.NReturn;
import de.quanefen.muckefuk.parser.NValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Interpreter {
    
    /**
     * Root of every scope chain (its parent is null); it holds the names registered by
     * BuiltinBindings.
     */
    public Scope builtin;
    public Scope global; // first user scope
    /**
     * Top of the stack (peek/push/pop act on the head) is the current scope, and global always
     * sits at the bottom.
     */
    public LinkedList<Scope> scopeStack;
    public List<String> export;
    
    public Interpreter() {
        // The order matters: builtins are filled in before global is pushed, so a lookup from any
        // scope can reach them through parent links.
        this.builtin = new Scope(null);
        this.global = new Scope(this.builtin);
        this.scopeStack = new LinkedList<>();
        this.export = null;
        
        BuiltinBindings.initAll(builtin.nt);
        this.scopeStack.push(this.global);
        // Binds the name "global" to an object wrapping the global table, so scripts can reach
        // global names through member access.
        this.global.nt.put("global", new NObject(global.nt));
    }
    
    /**
     * used by runFunctionCall(NFunctionCall) to get the arguments to pass
     */
    private ASTNodeList collectArgs(ASTNode node) {
        // For a tuple node (token 2), runBinOp's result is cast to a list and used as the argument
        // list. Its elements are not dereferenced yet; runFunctionCall or the binding handlers do
        // that later.
        ASTNodeList args = null;
        if (node instanceof NBinOp && ((NBinOp)node).token == 2) { // tuple
            args = (ASTNodeList) this.runBinOp((NBinOp)node);
        }
        // Any other argument expression is run and wrapped as a one-element list. For example,
        // f(x) gives a list holding the unresolved name x.
        if (args == null) {
            args = new ASTNodeList();
            args.add( this.runASTNode(node) );
        }
        return args;
    }
    
    /**
     * If node is an NName, return the table entry. 
     * If node is an ASTNodeList, dereference the names in the list.
     * Return node as is otherwise.
     */
    public ASTNode evalName(ASTNode node) {
        // Unknown names fail the assertion in lookupName(NName) rather than yielding null. A null
        // node falls through to the last branch and comes back as null.
        if (node instanceof NName) {
            return lookupName((NName) node);
        } else if (node instanceof ASTNodeList) {
            ASTNodeList list = (ASTNodeList) node;
            for (int i = 0; i < list.size(); i++) {
                // Replaces elements in the given list itself, so the caller's list ends up holding
                // resolved values.
                list.set(i, this.evalName(list.get(i)));
            }
            return list;
        } else {
            return node;
        }
    }
    
    /**
     * Name lookup from the current scope up through its parent scopes.
     */
    private ASTNode lookupName(String name)
    {
        // Walks from the current scope towards builtin and takes the first table that contains the
        // name. This way local names shadow global and builtin ones, and a missing name gives
        // null.
        Scope scope = this.scopeStack.peek();
        while (scope != null) {
            if (scope.nt.contains(name)) {
                return scope.nt.get(name);
            }
            scope = scope.parent;
        }
        return null;
    }
    
    /**
     * Name lookup from the current scope up through its parent scopes.
     * Raises an assertion error if the name is not found.
     */
    private ASTNode lookupName(NName name) {
        ASTNode node = this.lookupName(name.value);
        Err.AssertTrue(node != null, name, "undefined name");
        return node;
    }
    
    public Nametable peekNT() {
        return this.scopeStack.peek().nt;
    }
    
    public void popNT() {
        this.scopeStack.pop();
    }
    
    public void pushNT(Nametable nt) {
        // The new scope's parent is the current scope, so code run inside it still sees the
        // enclosing names.
        this.scopeStack.push(new Scope(nt, this.scopeStack.peek()));
    }
    
    public ASTNode runAssignment(ASTNode target, ASTNode rhs) {
        Nametable nt = null;
        String name = null;
        NObject targetObject = null;
        
        // A plain name is always written into the current scope's table, never into a parent's. So
        // an assignment inside a function creates or overwrites a local and leaves a global of the
        // same name alone.
        if (target instanceof NName) {
            nt = this.scopeStack.peek().nt;
            name = ((NName)target).value;
        } else if (target instanceof NBinOp) {
            NBinOp t = (NBinOp) target;
            switch (t.token) {
                case 2: // resolve tuples on both sides
                    // A tuple target is run first, which turns it into a list of targets for the
                    // list and pair branches below.
                    target = this.runASTNode(target);
                    break;
                case 11: // table.key = ...
                    // For a.b = v, the left side is resolved to an object, and the key is written
                    // into that object's own table.
                    targetObject = (NObject) this.evalName(this.runASTNode(t.lhs));
                    nt = targetObject.nametable;
                    name = ((NName)t.rhs).value;
                    break;
            }
        }
        // The right side is evaluated only after the target is resolved, and it is dereferenced so
        // that a name is never stored as a value.
        ASTNode value = this.evalName(this.runASTNode(rhs));
        
        if (nt != null) { // simple assignment, <value> to a name 
            assert value != null : "Cannot assign null";
            assert (targetObject instanceof NBridgeObject) == false : "Cannot assign to bridged object";
            nt.put(name, value);
        } else if (target instanceof ASTNodeList && value instanceof ASTNodeList) {
            ASTNodeList tgt = (ASTNodeList) target;
            ASTNodeList val = (ASTNodeList) value;
            assert tgt.size() == val.size(); // both sides must have the same number of elements
            
            for (int i = 0; i < val.size(); i++) {
                val.set(i, this.evalName(this.runASTNode(val.get(i))));
            }
            for (int i = 0; i < tgt.size(); i++) {
                this.runAssignment(tgt.get(i), val.get(i));
            }
        } else if (target instanceof ASTNodeList && value instanceof NPair) {
            ASTNodeList tgt = (ASTNodeList) target;
            NPair val = (NPair) value;
            assert tgt.size() == 2 : "Cannot assign pair to " + tgt.size() + "-tuple";
            assert (val.key instanceof NName) == false : "Cannot assign name to name";
            this.runAssignment(tgt.get(0), val.key);
            this.runAssignment(tgt.get(1), val.value);
        }
        
        return value;
    }
    
    /**
     * Run the AST node
     */
    public ASTNode runASTNode(ASTNode in) {
        // Evaluate types
        if (in instanceof NValue) {
            return in;
        } else if (in instanceof NName) { // don't evaluate the name, just dereference it on R-values
            // Names are returned as is because the same node may be an assignment target. Callers
            // that need the value call evalName.
            return in;
        } else if (in instanceof NPair) {
            return in;
        } else if (in instanceof NObject) {
            return in;
        } else if (in instanceof NBreak) {
            return in;
        } else if (in instanceof NContinue) {
            return in;
        } else if (in instanceof NEnum) {
            return in;
        } 
        // Run expressions and statements
        if (in instanceof NBinOp) {
            return this.runBinOp((NBinOp)in); 
        } else if (in instanceof NFunctionDef) {
            return this.runFunctionDef((NFunctionDef) in);
        } else if (in instanceof NFunctionCall) {
            return this.runFunctionCall((NFunctionCall) in);
        } else if (in instanceof NReturn) {
            return this.runReturn((NReturn) in);
        } else if (in instanceof NObjectDef) {
            return this.runTableBlock((NObjectDef) in);
        } else {
            // Node types not handled above are passed to a registered extension. If there is none,
            // the assertion fires, or null is returned when assertions are off.
            IExtension extension = StaticExtensions.getExtensionByNode(in);
            if (extension != null) {
                return extension.eval(this, in);
            }
            assert false : in; // at this point all AST nodes must be handled
        }
        return null;
    }
    
    private ASTNode runBindingExternal(IBindingExternal binding, ASTNode obj, ASTNodeList inputs) {
        
        Object[] args = null;
        // Each argument is dereferenced before the external binding sees it. Without arguments,
        // args stays null rather than becoming an empty array.
        if (inputs != null) {
            args = new Object[inputs.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = this.evalName(inputs.get(i));
            }
        }
        
        return (ASTNode) binding.execute(this, obj, args);
    }
    
    private ASTNode runBindingInternal(IBindingInternal binding, ASTNode obj, ASTNodeList inputs) {
        // Dereferences the argument list in place. A null list stays null.
        inputs = (ASTNodeList) this.evalName(inputs);
        return binding.execute(this, obj, inputs);
    }
    
    /**
     * Run binary operations.
     */
    private ASTNode runBinOp(NBinOp binOp) {
        switch (binOp.token) {
            case 11: // member access
                return runMemberAccess(binOp);
                
            case 2: // tuple
                return runTuple(binOp);
                
            case 7: // pair
                return runPair(binOp);
               
            case 10: // assignment
                return runAssignment(binOp.lhs, binOp.rhs);
            
            case 17: // logical and
            case 19: // logical or
                return runLogicalShortCircuit(binOp);
                
            // Any other operator is resolved by looking up the operator's name as a function in
            // the scope chain.
            default:
                return runDefaultOp(binOp);
        }
    }
    
    /**
     * The default handling for binary-operations.
     */
    private ASTNode runDefaultOp(NBinOp binOp) {
        // Both operands are evaluated and dereferenced before the call, left first, so side
        // effects happen in that order.
        ASTNode lhsVal = this.evalName( this.runASTNode(binOp.lhs) );
        ASTNode rhsVal = this.evalName( this.runASTNode(binOp.rhs) );
        // The operator must resolve to a function with an external binding, which receives the
        // operands as a two-element array with no object.
        NFunctionDef func = (NFunctionDef) this.lookupName(binOp.name);
        if (func.bindingExtern != null) {
            return (ASTNode) func.bindingExtern.execute(this, null, new Object[]{lhsVal, rhsVal});
        } else {
            assert false;
        }
        return null;
    }
    
    private ASTNode runFunctionCall(NFunctionCall fcall) {
        NFunctionDef func = null;
        NObject onObj = null;
        
        // For a member call such as obj.m(), the method is read from the object's own table. The
        // object is passed on only when the function asks for it.
        if (fcall.name instanceof NBinOp) { // member-access function call, e.g. <node>.<key>(), <node1>:<node2>()
            NBinOp member = (NBinOp) fcall.name;
            ASTNode node = this.runASTNode(member.lhs);
            if (node instanceof NName) {
                node = this.lookupName((NName) node);
            }
            onObj = (NObject) node;
            String name = ((NName)member.rhs).value;
            func = (NFunctionDef) onObj.nametable.get(name);
            Err.AssertTrue(func != null, fcall, "Name does not exist " + name);
            if (!func.passObjectToFunction) {
                onObj = null;
            }
        } else if (fcall.name instanceof NFunctionCall) { // e.g. closure-call, object-call
            NFunctionCall call = (NFunctionCall) fcall.name;
            ASTNode node = this.runFunctionCall(call);
            if (node instanceof NObject) {
                onObj = (NObject) node;
                assert onObj.nametable.contains("call");
                func = (NFunctionDef) onObj.nametable.get("call");
                if (!func.passObjectToFunction) {
                    onObj = null;
                }
            } else {
                func = (NFunctionDef) node;
                assert func.passObjectToFunction == false;
            }
        } else if (fcall.name instanceof NFunctionDef) {
            // An inline definition is first bound to the global scope, then called.
            func = this.runFunctionDef((NFunctionDef) fcall.name);
        } else {
            String funcName = ((NName)fcall.name).value;
            // For a plain name, an object bound to that name is also callable through its "call"
            // entry.
            ASTNode node = this.lookupName(funcName);
            Err.AssertTrue(node != null, fcall, "Name does not exist " + funcName);
            if (node instanceof NObject) {
                onObj = (NObject) node;
                assert onObj.nametable.contains("call");
                func = (NFunctionDef) onObj.nametable.get("call");
                if (!func.passObjectToFunction) {
                    onObj = null;
                }
            } else {
                func = (NFunctionDef) node;
                assert func.passObjectToFunction == false;
            }
        }
        assert func != null;
        
        ASTNodeList args = null;
        if (fcall.args != null) {
            args = collectArgs(fcall.args);
        }

        return this.runFunctionCall(func, onObj, args);
    }
    
    /**
     * Call the function; onObj is passed as the first parameter ('this')
     * if the function takes the object.
     */
    public ASTNode runFunctionCall(NFunctionDef func, ASTNode onObj, ASTNodeList args) {
        if (func.bindingExtern != null) {
            return this.runBindingExternal(func.bindingExtern, onObj, args);
        } else if (func.bindingIntern != null) {
            return this.runBindingInternal(func.bindingIntern, onObj, args);
        }
        
        // The local scope's parent is the function's own scope, which runFunctionDef sets to
        // global. The body therefore sees its parameters, then global and builtin names, but not
        // the caller's locals.
        Scope localScope = new Scope(func.scope);
        Nametable inputTable = localScope.nt;
        
        int indexArgOffset = 0;
        // assign 'this'
        if (func.passObjectToFunction && onObj != null) {
            inputTable.put(((NName)func.inputs.get(0)).value, onObj);
            indexArgOffset = 1;
        }
        
        if (args != null) {
            // check for 'this' is already included in the parameter list
            if (func.passObjectToFunction && args.size() == func.inputs.size()) {
                indexArgOffset = 0;
            }
            assert args.size() == func.inputs.size() - indexArgOffset;
            
            for (int i = 0; i < args.size(); i++) {
                inputTable.put(((NName) func.inputs.get(i + indexArgOffset)).value, this.evalName(args.get(i)));
            }
        }
        
        // The scope is pushed only after the arguments are evaluated, so argument names still
        // resolve in the caller's scope.
        this.scopeStack.push(localScope);
        ASTNode r = this.runStatementBlock(func.body);
        // Unwraps a return marker so that it stops at the function boundary and does not end the
        // caller's block.
        if (r instanceof NReturnValue) {
            r = ((NReturnValue)r).value;
        }
        this.scopeStack.pop();
        
        return r;
    }
    
    /**
     * Bind the function to the global scope.
     */
    private NFunctionDef runFunctionDef(NFunctionDef funcDef) {
        // Every function defined this way gets global as its scope, whatever scope it was defined
        // in.
        funcDef.scope = this.global;
        return funcDef;
    }
    
    private ASTNode runLogicalShortCircuit(NBinOp binOp) {
        ASTNode lhsVal = this.evalName(this.runASTNode(binOp.lhs));
        // The left side must evaluate to a boolean. If it alone decides the result (false for and,
        // true for or), the right side is never run.
        if (binOp.token == 17 && ((NBool)lhsVal).value() == false) { // and
            return NBool.FALSE;
        }
        if (binOp.token == 19 && ((NBool)lhsVal).value() == true) { // or
            return NBool.TRUE;
        }
        ASTNode rhsVal = this.evalName(this.runASTNode(binOp.rhs));
        // When the left side does not decide the result, the operator's bound function combines
        // both values.
        NFunctionDef func = (NFunctionDef) this.lookupName(binOp.name);
        assert func.bindingExtern != null;
        return (ASTNode) func.bindingExtern.execute(this, null, new Object[]{lhsVal, rhsVal});
    }
    
    private ASTNode runMemberAccess(NBinOp binOp) {
        NObject obj = (NObject) evalName(this.runASTNode(binOp.lhs));
        // Reads only the object's own table, with no lookup through parent scopes. A missing key
        // gives null.
        return obj.nametable.get( ((NName)binOp.rhs).value );
    }
    
    private ASTNode runPair(NBinOp binOp) {
        NPair r = new NPair();
        // The key is kept unevaluated (it is usually a name used as a label). Only the value side
        // is run and dereferenced.
        r.key = binOp.lhs;
        r.value = this.evalName( this.runASTNode(binOp.rhs));
        return r;
    }
    
    private ASTNode runReturn(NReturn rt) {
        if (rt.expr == null) { // null return
            // A bare return still yields a marker, so that runStatementBlock stops. The caller
            // unwraps it to null.
            return new NReturnValue(null);
        } else {
            ASTNode r = this.evalName(this.runASTNode(rt.expr));
            return new NReturnValue(r);
        }
    }
    
    /**
     * Run a statement block. All ASTNodes within the statement block are evaluated.
     * The return value is the result of the last expression in the statement block.
     */
    public ASTNode runStatementBlock(ASTNodeList statementBlock) {
        assert statementBlock != null;
        
        ASTNode r = null;
        Iterator<ASTNode> iter = statementBlock.iterator();
        while (iter.hasNext()) {
            r = this.runASTNode(iter.next());
            // Break, continue and return markers end the block right away and are handed up
            // unchanged, for an enclosing loop or function call to handle.
            if (r instanceof NBreak) {
                return r;
            } else if (r instanceof NContinue) {
                return r;
            } else if (r instanceof NReturnValue) {
                return r;
            }
        }
        // The last statement's result is dereferenced. An empty block gives null.
        return this.evalName(r);
    }
    
    private ASTNode runTableBlock(NObjectDef tableBlock) {
        Nametable table = new Nametable();
        // Runs the block in a new scope whose table is the object's table, so names assigned
        // inside the block become the object's members. Reads can still reach enclosing scopes.
        this.pushNT(table);
        this.runStatementBlock(tableBlock.block);
        this.popNT();
        return new NObject(table);
    }
    
    private ASTNode runTuple(NBinOp binOp) {
        assert binOp.name.equals(",");
        // Unlike other operators, the operands are not dereferenced here. Names inside a tuple
        // stay names, so tuples can serve as assignment targets.
        ASTNode lhsVal = this.runASTNode(binOp.lhs);
        ASTNode rhsVal = this.runASTNode(binOp.rhs);
        NFunctionDef func = (NFunctionDef) this.lookupName(binOp.name);
        if (func.bindingExtern != null) {
            return (ASTNode) func.bindingExtern.execute(this, null, new Object[]{lhsVal, rhsVal});
        } else {
            assert false;
        }
        return null;
    }
}
