/*
 * Adds a for statement. parse builds an NForStatement from "for (names in expr) body", and eval
 * runs the body once per element, assigning each element to the loop names first. It accepts four
 * kinds of source: an Iterable node, a bridged Java Iterator, a script object with hasNext and
 * next functions, and any other script object, whose members are visited as (name, value) tuples.
 * NContinue goes to the next element, NBreak ends the loop, and an NReturnValue is handed upward;
 * otherwise eval returns null.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.bridge.NBridgeObject;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.interpreter.NReturnValue;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NBreak;
import de.quanefen.muckefuk.parser.NContinue;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.NInt;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.NString;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ForStatementExt implements IExtension {
	
	public static class NForStatement extends ASTNode {
		
		public final int ID; 
		
		public NForStatement(int id) { ID = id; }
		
		/**
		 * name holds one NName or, for several names, an ASTNodeList of them; parse always fills
		 * block with a list, even for a body of a single statement.
		 */
		public ASTNode name;
		public ASTNode expr;
		public ASTNodeList block;
		
		@Override
		public int extension() { return ID; }
		
	}
	
	private final int ID;
	private final IToken FOR;
	private final IToken[] tokens;
	
	public ForStatementExt(int id) {
		ID = id;
		FOR = new TToken("for", ID+1);
		tokens = new IToken[]{ FOR };
	}

	@Override
	public boolean canEval(ASTNode expr) {
		return expr instanceof NForStatement;
	}
	
	/**
	 * Turns elements from a bridged Java iterator into script nodes. Boolean, Integer and String
	 * are wrapped, a node is kept, and any other Java object is wrapped as a bridged object.
	 */
	private ASTNode pack(Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof Boolean) {
			return NBool.valueOf(((Boolean) obj).booleanValue());
		} else if (obj instanceof Integer) {
			return new NInt(((Integer) obj).intValue());
		} else if (obj instanceof String) {
			return new NString((String) obj);
		} else if (obj instanceof ASTNode) {
			return (ASTNode) obj;
		} else {
			return new NBridgeObject(obj);
		}
	}

	@Override
	public ASTNode eval(Interpreter e, ASTNode expr) {
		NForStatement fs = (NForStatement) expr;
		// The order of the checks matters: Iterable is tested first, and NBridgeObject before
		// NObject because it extends NObject.
		ASTNode collection = e.evalName(e.runASTNode(fs.expr));
		if (collection instanceof Iterable) {
			Iterable<ASTNode> iter = (Iterable<ASTNode>) collection;
			for (ASTNode node : iter) {
				// Each element is assigned to the loop names before the body runs.
				e.runAssignment(null, fs.name, node);
				ASTNode ret = e.runStatementBlock(fs.block);
				// A null or plain result falls through to the next element, just as NContinue
				// does.
				if (ret instanceof NContinue) {
					continue;
				} else if (ret instanceof NBreak) {
					break;
				} else if (ret instanceof NReturnValue) {
					return ret;
				}
			}
		} else if (collection instanceof NBridgeObject) {
			NBridgeObject objHasIteratorJava = (NBridgeObject) collection;
			// The wrapped object must be an Iterator itself, not an Iterable, because it is cast
			// directly.
			Iterator<?> iter = (Iterator<?>) objHasIteratorJava.jobj;
			while (iter.hasNext()) {
				ASTNode node = pack(iter.next());
				e.runAssignment(null, fs.name, node);
				ASTNode ret = e.runStatementBlock(fs.block);
				if (ret instanceof NContinue) {
					continue;
				} else if (ret instanceof NBreak) {
					break;
				} else if (ret instanceof NReturnValue) {
					return ret;
				}
			}
		} else if (collection instanceof NObject) {
			NObject objHasIterator = (NObject) collection;
			// An object with both members follows the iterator protocol: hasNext is called before
			// each element and must return an NBool, and next supplies the element; both are
			// called on the object with no arguments.
			if (objHasIterator.nametable.contains("hasNext") && objHasIterator.nametable.contains("next")) {
				NFunctionDef mhn = (NFunctionDef) objHasIterator.nametable.get("hasNext");
				NFunctionDef mn = (NFunctionDef) objHasIterator.nametable.get("next");
				while (((NBool) e.runFunctionCall(mhn, objHasIterator, null)).value()) {
					ASTNode node = e.runFunctionCall(mn, objHasIterator, null);
					e.runAssignment(null, fs.name, node);
					ASTNode ret = e.runStatementBlock(fs.block);
					if (ret instanceof NContinue) {
						continue;
					} else if (ret instanceof NBreak) {
						break;
					} else if (ret instanceof NReturnValue) {
						return ret;
					}
				}
				
			} else {
				// iterate over the object's members as (name, value) tuples
				Iterator<Map.Entry<String, ASTNode>> iter = objHasIterator.nametable.entries().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ASTNode> entry = iter.next();
					// Each member becomes a two-element tuple: a member x = 1 is assigned as ("x",
					// 1).
					ASTNodeList tuple = new ASTNodeList();
					tuple.add(new NString(entry.getKey()));
					tuple.add(entry.getValue());
					e.runAssignment(null, fs.name, tuple);
					ASTNode ret = e.runStatementBlock(fs.block);
					if (ret instanceof NContinue) {
						continue;
					} else if (ret instanceof NBreak) {
						break;
					} else if (ret instanceof NReturnValue) {
						return ret;
					}
				}
			}
		} else {
			// Any other value, such as an NInt, is reported through Err.Error.
			Err.Error(collection, "not an iterable");
		}
		return null;
	}

	@Override
	public IToken findToken(CharSequence name) {
		for (IToken t : tokens) {
			if (t.name().equals(name)) return t;
		}
		return null;
	}

	@Override
	public int id() {
		return ID;
	}

	@Override
	public ArrayList<IToken> parse(LexerIterator it) {
		assert(false) : "TODO implement";
		return null;
	}
	
	private ASTNode parseList(Parser p, TokenIterator it) {
		ASTNodeList list = new ASTNodeList();
		// Reads type-60 names until the word "in". After each name there must be either a type-2
		// separator, which is skipped, or "in".
		while (! it.curr().name().equals("in")) {
			IToken t = it.curr();
			Err.AssertTrue(t.type() == 60, t, "Unexpected token");
			ASTNode name = p.parseWord(it);
			list.add((NName) name);
			// separator between names
			if (it.curr().type() == 2) { 
				it.next();
				continue;
			}
			Err.AssertTrue(it.curr().name().equals("in"), it.curr(), "Unexpected token");
		}
		// A single name is returned unwrapped: for (x in ...) stores an NName, while for (k, v in
		// ...) stores a two-element list.
		return (list.size() == 1) ? list.get(0) : list;
	}
	
	@Override
	public ASTNode parse(Parser p, TokenIterator it, ParseType pt) {
		NForStatement fs = new NForStatement(ID);
		// for (name in expr) { ...
		assert(it.curr().equals(FOR));
		it.next();
		// After the keyword the loop requires a type-3 token, then the names, "in", the expression
		// and a type-4 token.
		assert(it.curr().type() == 3);
		it.next();
		fs.name = parseList(p, it);
		assert(it.curr().name().equals("in"));
		it.next();
		fs.expr = p.parseExpr(it);
		assert(it.curr().type() == 4);
		it.next();
		if (it.curr().type() == 5) {
			fs.block = p.parseStatementBlock(it);
		} else {
			fs.block = new ASTNodeList();
			fs.block.add(p.parseStatement(it));
		}
		return fs;
	}

}
