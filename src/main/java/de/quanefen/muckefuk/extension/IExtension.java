/*
 * Contract for a language extension. It has an id and keywords found by findToken, parses its own
 * syntax into AST nodes with parse(Parser, TokenIterator, ParseType), and evaluates those nodes
 * when canEval accepts them.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public interface IExtension {
	
	/**
	 * Tells parse whether it is called in the position of a statement or of an expression;
	 * IfStatementExt uses it to parse unbraced branches.
	 */
	public enum ParseType {
		Statement, Expression
	}
	
	public int id();
	
	public IToken findToken(CharSequence name);
	
	public boolean canEval(ASTNode expr);
	
	public ASTNode eval(Interpreter e, ASTNode expr);
	
	public ArrayList<IToken> parse(LexerIterator la);
	
	public ASTNode parse(Parser p, TokenIterator it, ParseType pt);
	
}
