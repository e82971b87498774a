/*
 * Plain token of a name, keyword, operator or punctuation. Two tokens are equal when type and text
 * are. OPS lists the binary operators the parser knows, EOF is the end token.
 */
package de.quanefen.muckefuk.lexer;

public class TToken implements IToken {
	public static final TToken EOF = new TToken("EOF", 1);
	
	public static final TToken[] OPS = {
		new TToken(",", 2), new TToken(":", 7), new TToken("=", 10), new TToken(".", 11),
		new TToken("+", 13), new TToken("-", 14), new TToken("*", 15), new TToken("/", 16),
		new TToken("&&", 17), new TToken("||", 19), new TToken("%", 21),
		new TToken("==", 22), new TToken("!=", 23), new TToken(">", 24), new TToken("<", 25),
		new TToken(">=", 26), new TToken("<=", 27),
	};
	
	public final String name;
	public final int type;
	private final TokenInfo info = new TokenInfo();
	
	public TToken(String name, int type) {
		this.name = name;
		this.type = type;
	}
	
	public TToken(String name, int type, int index) {
		this(name, type);
		info.index = index;
	}
	
	@Override
	public int type() {
		return type;
	}
	
	@Override
	public String name() {
		return name;
	}
	
	@Override
	public TokenInfo info() {
		return info;
	}
	
	@Override
	public int extension() {
		return type & ~0xFF;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof IToken)) {
			return false;
		}
		IToken other = (IToken) obj;
		return other.type() == type && other.name().equals(name);
	}
	
	@Override
	public int hashCode() {
		return 31 * type + name.hashCode();
	}
	
	@Override
	public String toString() {
		return type + " " + name;
	}
}
