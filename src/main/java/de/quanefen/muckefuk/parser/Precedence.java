/*
 * Table of binding levels and associativity keyed by token type, which parseExpr consults to
 * decide where a new binary operator attaches. Lower levels bind tighter: a positive
 * getPrecedence(left, right) means the left operator keeps its operands. Lookups are linear scans
 * that return the first entry with a matching type.
 */
package de.quanefen.muckefuk.parser;

/**
 * Precedence and assosiativity of operators and special tokens
 */
public class Precedence {
  /**
   * Tuple structure to present operator precedence.
   */
  public static class T {
    public final int dir;
    public final int prec;
    public final int type;
    public T(int prec, int type, int dir) {
      this.prec = prec;
      this.type = type;
      this.dir = dir;
    }
  }
  
  public static final int LTR = 0;
  public static final int RTL = 1;

  /**
   * Precedence and associativity table
   */
  public static final T[] preclist = {
    // prec, type, direction
    new T( 2, 11, LTR),
    new T( 2, 63, LTR),


    new T( 5, 15, LTR),
    new T( 5, 16, LTR),
    new T( 5, 21, LTR),
    new T( 6, 13, LTR),
    new T( 6, 14, LTR),
    new T( 9, 24, LTR),

    new T( 9, 25, LTR),
    new T( 9, 27, LTR),
    new T( 9, 26, LTR),


    new T(10, 22, LTR),
    new T(10, 23, LTR),
    new T(11, 17, LTR),
    new T(13, 19, LTR),
    new T(14, 18, LTR),
    new T(15, 20, LTR),
    new T(18, 7, LTR),
    new T(18, 12, LTR),
    new T(19, 2, LTR),
    new T(20, 10, RTL),
    new T(100, 1, LTR),
  };
  
  /**
   * Gets the Associativity (Left-to-right or right-to-left) of an operator or
   * keyword.
   * @param token
   * @return 
   */
  public static int getAssociativity(int token) {
    for (int i = 0; i < preclist.length; i++) {
      if (preclist[i].type == token) {
        return preclist[i].dir;
      }
    }
    // An unknown token fails the assertion or, with assertions off, returns -1, which is neither
    // LTR nor RTL.
    assert false;
    return -1;
  }

  /**
   * Gets the Precedence level of an operator or keyword.
   * @param token
   * @return Precedence level, 100 if the token is unknown
   */
  public static int getPrecedence(int token) {
    for (int i = 0; i < preclist.length; i++) {
      if (preclist[i].type == token) {
        return preclist[i].prec;
      }
    }
    // With assertions off an unknown token gets 100, the loosest level in the table, shared with
    // type 1.
    assert false : "Unknown token: "+token;
    return 100;
  }
  
  /**
   * Compares the precedence of a token with the successor token.
   * Negative Values mean this token is/has priority.
   * Positive Values mean the other token left of this token is/has priority.
   * @param token1
   * @param token2
   * @return Precedence in int: negative means this token has priority, positive means other token has priority
   */
  public static int getPrecedence(int token1, int token2) {
    // E.g. getPrecedence(11, 13) = 6 - 2 = 4, so token 11 on the left keeps priority; swapped, it
    // gives -4.
    return getPrecedence(token2) - getPrecedence(token1);
  }
}
