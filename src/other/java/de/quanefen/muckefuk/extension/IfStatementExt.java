/*
 * Adds if/else. parse builds an NIfStatement from "if (cond) body [else body]" and stores an
 * else-if as a nested NIfStatement inside isfalse. eval runs one branch and returns that block's
 * result, so break, continue and return values reach the construct around it.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class IfStatementExt implements IExtension {
	
	public static class NIfStatement extends ASTNode {
		
		public final int ID;
		public NIfStatement(int id) {
			ID = id;
		}
		
		public ASTNode condition;
		public ASTNodeList istrue;
		/**
		 * isfalse stays null when there is no else; parse always sets istrue.
		 */
		public ASTNodeList isfalse;

		@Override
		public int extension() {
			return ID;
		}
		
	}

	private final IToken[] tokens;
	private final int ID;
	private final IToken IF;
	private final IToken ELSE;

	public IfStatementExt(int id) {
		ID = id;
		IF = new TToken("if", ID+1);
		ELSE = new TToken("else", ID+2);
		// The keywords' token types come from the id: if gets ID+1 and else gets ID+2.
		tokens = new IToken[]{ IF, ELSE };
	}
	
	@Override
	public boolean canEval(ASTNode expr) {
		return expr instanceof NIfStatement;
	}

	@Override
	public ASTNode eval(Interpreter e, ASTNode expr) {
		NIfStatement ns = (NIfStatement) expr;
		// Only an NBool can choose istrue. A condition of any other type, such as NInt 1, runs the
		// else branch if there is one, and otherwise returns null.
		ASTNode n = e.evalName(e.runASTNode(ns.condition));
		if (n instanceof NBool) {
			ASTNode ret = null;
			if (((NBool) n).value()) {
				ret = e.runStatementBlock(ns.istrue);
			} else if (ns.isfalse != null) {
				ret = e.runStatementBlock(ns.isfalse);
			}
			return ret;
		} else if (ns.isfalse != null) {
			return e.runStatementBlock(ns.isfalse);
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

	@Override
	public ASTNode parse(Parser p, TokenIterator it, ParseType pt) {
		NIfStatement ns = new NIfStatement(ID);
		assert(it.curr().equals(IF));
		it.next();
		assert(it.curr().type() == 3);
		it.next();
		ns.condition = p.parseExpr(it);
		assert(it.curr().type() == 4);
		it.next();
		// a curly brace starts a statement block
		if (it.curr().type() == 5) {
			ns.istrue = p.parseStatementBlock(it);
		} else {
			// On a fresh node istrue is always null at this point, so this only creates the list.
			if (ns.istrue == null) {
				ns.istrue = new ASTNodeList();
			}
			// An unbraced branch is parsed as a statement or as an expression, depending on where
			// the if itself appears.
			if (pt == ParseType.Statement) {
				ns.istrue.add(p.parseStatement(it));
			} else if (pt == ParseType.Expression) {
				ns.istrue.add(p.parseExpr(it));
			} else {
				assert(false);	
			}
		}
		// hasNext keeps the else lookahead from running past the end of the input.
		if (it.hasNext() && it.curr().equals(ELSE)) {
			it.next();
			if (it.curr().equals(IF)) {
				if (ns.isfalse == null) {
					ns.isfalse = new ASTNodeList();
				}
				// An else-if recurses with the same pt. For if (a) x else if (b) y else z,
				// outer.isfalse is [inner] and inner.isfalse is [z].
				ns.isfalse.add(parse(p, it, pt));
			} else if (it.curr().type() == 5) {
				ns.isfalse = p.parseStatementBlock(it);
			} else {
				if (ns.isfalse == null) {
					ns.isfalse = new ASTNodeList();
				}
				if (pt == ParseType.Statement) {
					ns.isfalse.add(p.parseStatement(it));
				} else if (pt == ParseType.Expression) {
					ns.isfalse.add(p.parseExpr(it));
				} else {
					assert(false);	
				}
			}
		}
		return ns;
	}

}
