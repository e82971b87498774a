/*
 * Parses the enum keyword into a finished NObject. Each name inside the braces becomes a member
 * holding an NEnum that refers back to that object and carries its position, counted from zero.
 * The extension never evaluates nodes (canEval is always false), because parsing already produces
 * the object itself.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.NEnum;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class EnumExt implements IExtension {
	
	private final int ID;
	private final IToken ENUM;
	
	private final IToken[] tokens;

	public EnumExt(int id) {
		ID = id;
		// The keyword's token type comes from the extension id: id 100 gives type 101.
		ENUM = new TToken("enum", ID+1);
		tokens = new IToken[]{ ENUM };
	}

	@Override
	public boolean canEval(ASTNode expr) {
		return false;
	}

	@Override
	public ASTNode eval(Interpreter e, ASTNode expr) {
		assert(false);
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
		assert(false);
		return null;
	}
	
	@Override
	public ASTNode parse(Parser p, TokenIterator it, ParseType pt) {
		NObject obj = new NObject();
		assert(it.curr().equals(ENUM));
		it.next();
		// opening curly brace
		assert(it.curr().type() == 5);
		it.next();
		int i = 0;
		// Values are numbered in source order from zero: for { A, B, C }, A gets 0, B gets 1 and C
		// gets 2.
		for (String s : parseEnum(it)) {
			obj.nametable.put(s, new NEnum(obj, i));
			i++;
		}
		// closing curly brace
		assert(it.curr().type() == 6);
		it.next();
		return obj;
	}
	
	private ArrayList<String> parseEnum(TokenIterator it) {
		ArrayList<String> list = new ArrayList<>();
		// Reads names up to the type-6 token, and each must be type 60. A repeated name fails
		// through Err.AssertTrue on its own token (peek(-1), since next already moved on). A
		// type-2 token after a name is skipped if present, so one before the closing brace is
		// accepted.
		while (it.curr().type() != 6) {
			assert(it.curr().type() == 60);
			String s = it.curr().name();
			it.next();
			Err.AssertTrue(! list.contains(s), it.peek(-1), "Bad");
			list.add(s);
			if (it.curr().type() == 2) it.next(); 
		}
		return list;
	}

}
