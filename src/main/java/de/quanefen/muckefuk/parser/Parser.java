/*
 * Recursive-descent parser that turns a token stream into the node tree, with an operator-stack
 * loop in parseExpr for binary operators. All methods share one TokenIterator: each expects curr()
 * on its first token, consumes exactly what it parses and leaves curr() on the next token. parse
 * repeats parseStatement, statements go through parseExpr, and parseExpr takes operands from
 * parseExprTerm and single tokens from parseWord. Extensions from StaticExtensions get the first
 * chance at any statement or word.
 */
package de.quanefen.muckefuk.parser;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.extension.IExtension;
import de.quanefen.muckefuk.extension.StaticExtensions;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.TInt;
import de.quanefen.muckefuk.lexer.TString;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.LinkedList;

/**
 * Parser
 */
public class Parser {
  /**
   * A token counts as an operator only if its type appears in TToken.OPS.
   */
  private boolean isBinaryOperator(IToken t) {
    for (int i = 0; i < TToken.OPS.length; i++) {
      if (TToken.OPS[i].type == t.type()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Peeks one token ahead without consuming. Type 60 directly followed by type 5 starts a
   * constructor call; isFunctionCall is the same test with type 3.
   */
  private boolean isConstructorCall(TokenIterator it) {
    return it.curr().type() == 60 && it.peekNext().type() == 5;
  }
  
  private boolean isFunctionCall(TokenIterator it) {
    return it.curr().type() == 60 && it.peekNext().type() == 3;
  }

  private boolean isName(IToken t) {
    return t.type() == 60;
  }

  /**
   * Parses tokens to create an Abstract Syntax Tree.
   * @param it
   * @return AST
   */
  public AST parse(TokenIterator it) {
    final AST tree = new AST();
    it.next();
    while(it.hasNext()) {
      final ASTNode node = parseStatement(it);
      tree.root.add(node);
    }
    return tree;
  }
  
  /**
   * Parses an Object constructor call.
   * Example:
   * <pre>
   * `x = int { 2; };`
   * </pre>
   * @param it
   * @param withName
   * @return FunctionCall
   */
  public NFunctionCall parseConstructorCall(TokenIterator it, boolean withName) {
    final NFunctionCall node = new NFunctionCall();
    // The callee is an operator node with token 11 and text "." that holds the preceding word and
    // the name new. Without a name its lhs stays null until parseFunctionCallTail fills it.
    final NBinOp name = new NBinOp(11, ".");
      name.lhs = withName ? parseWord(it) : null;
      name.rhs = new NName("new");
    node.name = name;
    assert it.curr().type() == 5;
    it.next();
    if (it.curr().type() == 6) {
      it.next();
      return node;
    }
    node.args = parseExpr(it);
    // The block's expression may end with a type-8 terminator, as in the example above.
    if (it.curr().type() == 8) it.next();
    assert it.curr().type() == 6;
    it.next();
    return node;
  }


  /**
   * Parses a complex expression using tokens.
   * Uses Dijkstra's Shunting Yard Algorithm
   * @param it
   * @return ASTNode
   */
  public ASTNode parseExpr(TokenIterator it) {
    // Used as a stack. The bottom element is the root of the expression so far, and the ones above
    // it are operators down the root's right-hand chain, so the bottom element is what gets
    // returned.
    final LinkedList<ASTNode> prioritys = new LinkedList<>();
    while(true) {

      // A name, group or block may only open an expression; after an operand the assertion fails.
      if (isName(it.curr())) {
        assert prioritys.isEmpty() : it.curr();
        prioritys.push(parseExprTerm(it));
      }

      else if (isBinaryOperator(it.curr())) {
        // The operator and its right operand are consumed together, so only the new operator's lhs
        // is decided below.
        NBinOp node = (NBinOp) parseWord(it);
        final ASTNode rhs = parseExprTerm(it);
        node.lhs = null;
        node.rhs = rhs;
        ASTNode tmp = prioritys.peek();
        if (tmp instanceof NBinOp) {
          NBinOp top = (NBinOp) tmp;
          // p is node's level minus top's, and lower levels bind tighter, so p > 0 means top keeps
          // its operands. E.g. top at level 6 and node at level 5 give p = -1.
          int p = Precedence.getPrecedence(top.token, node.token);
          // Setting p to 100 keeps a newcomer from reaching into a group from parentheses, so (a
          // op b) op2 c takes the whole group as lhs.
          if (top.parenthesized) p = 100;
          if (node.parenthesized) p = -100;
          if (top.parenthesized && node.parenthesized) p = 0;
          // Pops toward the root while the operator on top keeps priority or ties left to right,
          // stopping at the root, to find where the newcomer attaches.
          while ((p > 0 || p == 0 && Precedence.getAssociativity(top.token) == Precedence.LTR) && prioritys.size() > 1) {
            prioritys.pop();
            top = (NBinOp) prioritys.peek();
            p = Precedence.getPrecedence(top.token, node.token);
            if (top.parenthesized) p = 100;
            if (node.parenthesized) p = -100;
            if (top.parenthesized && node.parenthesized) p = 0;
          }
          // Even the root wins here, so the whole tree becomes the newcomer's lhs and the newcomer
          // becomes the new root.
          if (p > 0) { // previous op is priority
            assert prioritys.size() == 1;
            node.lhs = top;
            prioritys.pop();
            prioritys.push(node);
          } else if (p < 0) { // i am priority
            // The newcomer binds tighter: it takes top's right operand as its lhs, replaces it,
            // and joins the right-hand chain.
            node.lhs = top.rhs;
            top.rhs = promoteFunctionCall(node);
            prioritys.push(node);
          } else { // same priority
            final int dir = Precedence.getAssociativity(top.token);
            // The climb only stops on a left-to-right tie at the root, so the newcomer replaces
            // the bottom element. A right-to-left tie nests instead, turning x op y op z into x op
            // (y op z).
            if (dir == Precedence.LTR) {
              node.lhs = top;
              prioritys.pop();
              prioritys.push(promoteFunctionCall(node));
            } else if (dir == Precedence.RTL) {
              node.lhs = top.rhs;
              top.rhs = node;
              prioritys.push(node);
            }
          }
        } else {
          node.lhs = tmp;
          prioritys.pop();
          prioritys.push(promoteFunctionCall(node));
        }
      }
      
      else if (it.curr().type() == 4) {
        break;
      }
      
      else if (it.curr().type() == 3) {
        assert prioritys.isEmpty();
        prioritys.push(parseExprTerm(it));
      }
      
      else if (it.curr().type() == 5) {
         assert prioritys.isEmpty();
         prioritys.push(parseExprTerm(it));
      }
      
      else if (it.curr().type() == 6 || !prioritys.isEmpty()) {
        // Any other token after an operand, such as the type-8 terminator, ends the expression and
        // stays in curr().
        break;
      }
      
      else {
        prioritys.push(parseWord(it));
      }

      if (!it.hasNext()) {
        break;
      }
    }
    return prioritys.get(prioritys.size()-1);
  }

  /**
   * Parses a Term of an expression
   * @param it
   * @return ASTNode
   */
  public ASTNode parseExprTerm(TokenIterator it) {
    // One token of lookahead picks a call, a constructor call or a plain word; calls also absorb
    // trailing call or block tails.
    if (isName(it.curr())) {
      if (isFunctionCall(it)) {
        final ASTNode fc = parseFunctionCall(it, true);
        return parseFunctionCallTail(it, fc);
      } else if (isConstructorCall(it)) {
        final ASTNode cc = parseConstructorCall(it, true);
        return parseFunctionCallTail(it, cc);
      } else {
        return parseWord(it);
      }
    }
    else if (it.curr().type() == 3) {
      it.next();
      ASTNode node = parseExpr(it);
      assert it.curr().type() == 4;
      it.next();
      // Marking the operator makes parseExpr treat the group as one operand; a parenthesized
      // definition or call may take call tails directly.
      if (node instanceof NBinOp) {
        ((NBinOp) node).parenthesized = true;
      } else if (node instanceof NFunctionDef) {
        node = parseFunctionCallTail(it, node);
      } else if (node instanceof NFunctionCall) {
        node = parseFunctionCallTail(it, node);
      }
      return node;
    }
    else if (it.curr().type() == 5) {
      return parseTableBlock(it);
    }
     else {
      return parseWord(it);
    }
  }


  /**
   * Parses a tokenized function call
   * @param it
   * @param withName if true, this statement started with a word
   * @return FunctionCall
   */
  public NFunctionCall parseFunctionCall(TokenIterator it, boolean withName) {
    final NFunctionCall node = new NFunctionCall();
    node.info(it.curr().info());
    if (withName) {
      node.name = parseWord(it);
    }
    assert it.curr().type() == 3;
    it.next();
    // Empty parentheses leave args null, not an empty list.
    if (it.curr().type() == 4) {
      it.next();
      return node;
    }
    node.args = parseExpr(it);
    Err.AssertTrue(it.curr().type() == 4, it.curr(), "Missing right paren");
    it.next();
    return node;
  }

  /**
   * Parses tails of function calls without a name, basically only works for a
   * Function Definition followed by brackets
   * Examples:
   * ```
   * const t = () { int f(): { return self; }; }();
   * ```
   * @param it
   * @param name
   * @return the outermost call, or name if there is no tail
   */
  private ASTNode parseFunctionCallTail(TokenIterator it, ASTNode name) {
    // Each type-3 group wraps the result so far as a new call's callee, and each type-5 block as a
    // constructor callee's lhs. So f()() gives call(call(f)), with the first parentheses
    // innermost.
    ASTNode tail = name;
    while(it.hasNext()) {
      if (it.curr().type() == 3) {
        final NFunctionCall ftail = parseFunctionCall(it, false);
        ftail.name = tail;
        tail = ftail;
      }
      else if (it.curr().type() == 5) {
        final NFunctionCall ftail = parseConstructorCall(it, false);
        ((NBinOp) ftail.name).lhs = tail;
        tail = ftail;
      }
      else {
        break;
      }
    }
    return tail;
  }

  /**
   * Parses a Function Definition
   * Example:
   * ```
   *      (a, b): { ...; };
   * (a, b) { a() { ...; } };
   * ```
   * @param it
   * @return FunctionDef
   */
  public NFunctionDef parseFunctionDef(TokenIterator it) {
    final NFunctionDef fd = new NFunctionDef();
      // 'func'
      it.next();
      // arguments (can be none)
      fd.inputs = parseFunctionDefArgs(it);
      // body
      if (it.curr().type() == 5) {
        // A block body becomes a statement list; any other body is one expression wrapped in a
        // list, so body is always a list.
        fd.body = parseStatementBlock(it);
      } else {
        fd.body = new ASTNodeList();
        fd.body.add(parseExpr(it));
      }
    // inputs is null when there are no parameters, so get(0) only runs with at least one; a first
    // parameter named self sets passObjectToFunction.
    if (fd.inputs != null) {
      final ASTNode argAtPos0 = fd.inputs.get(0);
      fd.passObjectToFunction =
       (argAtPos0 instanceof NName) &&
       ((NName) argAtPos0).value.equals("self");
    }
    return fd;
  }
  
  /**
   * Parses Function arguments, returns null if no arguments
   * @param it
   * @return ASTList (NName...)
   */
  public ASTNodeList parseFunctionDefArgs(TokenIterator it) {
    assert it.curr().type() == 3;
    ASTNodeList args = null;
    it.next();
    while(it.curr().type() != 4) {
      if (args == null) {
        args = new ASTNodeList();
      }
      // args stays null until the first name, so () yields null. Each parameter must come from
      // parseWord as an NName, and type-2 tokens between them are skipped when present.
      args.add((NName) parseWord(it));
      if (it.curr().type() == 2) {
        it.next();
      }
    }
    it.next();
    return args;
  }

  /**
   * Parses a return statement
   * Example:
   * ```
   * return 2;
   * ```
   * @param it
   * @return NReturn
   */
  public NReturn parseReturn(TokenIterator it) {
    assert it.curr().type() == 31;
    final NReturn node = new NReturn();
    // 'return'
    it.next();
    // A type-8 token right after the keyword means a bare return with a null expr; that token is
    // left for parseStatement to check and consume.
    if (it.curr().type() != 8) {
      node.expr = parseExpr(it);
    }
    return node;
  }

  /**
   * Parses a statement.
   * @param it
   * @return ASTNode
   */
  public ASTNode parseStatement(TokenIterator it) {
    // An extension claimed by the first token parses the whole statement; no terminator is checked
    // or consumed here for it.
    final IExtension extension = StaticExtensions.getExtensionByToken(it.curr());
    if (extension != null) {
      return extension.parse(this, it, IExtension.ParseType.Statement);
    }
    ASTNode statement = null;
    if (it.curr().type() == 31) {
      statement = parseReturn(it);
      // Both branches require and consume a type-8 terminator through Err, which reports the
      // offending token.
      Err.AssertTrue(it.curr().type() == 8, it.curr(), "expected ';'");
      it.next(); // ';'
    } else {
      statement = parseExpr(it);
      Err.AssertTrue(it.curr().type() == 8, it.curr(), "expected ';'");
      it.next(); // ';'
    }
    return statement;
  }
  
  /**
   * Parses a Statement Block
   * @param it
   * @return ASTList
   */
  public ASTNodeList parseStatementBlock(TokenIterator it) {
    final ASTNodeList nodelist = new ASTNodeList();
    assert it.curr().type() == 5;
    it.next();
    while(it.curr().type() != 6) {
      nodelist.add(parseStatement(it));
    }
    it.next(); // '}'
    return nodelist;
  }

  /**
   * Parses a Table/Object Block
   * Example:
   * ```
   * x = int { 2; };
   * ```
   * @param it
   * @return ASTObjectDef
   */
  public ASTNode parseTableBlock(TokenIterator it) {
    final NObjectDef nodeobj = new NObjectDef();
    final ASTNodeList nodelist = parseStatementBlock(it);
    nodeobj.block = nodelist;
    return nodeobj;
  }

  public ASTNode parseWord(TokenIterator it) {
    final IToken t = it.curr();
    final IExtension extension = StaticExtensions.getExtensionByToken(it.curr());
    if (extension != null) {
      return extension.parse(this, it, IExtension.ParseType.Expression);
    }
    // Type 30 starts a function definition and 31 a return; 32 and 33 consume their token and
    // return the shared continue and break markers.
    switch (t.type()) {
      case 30:
        return parseFunctionDef(it);

      case 31:
        return parseReturn(it);

      case 32:
        it.next();
        return NContinue.getInstance();

      case 33:
        it.next();
        return NBreak.getInstance();

      default:
        // Operators are tested before literals and become a fresh NBinOp with the token's type and
        // text and null operands.
        if (isBinaryOperator(t)) {
          it.next();
          return new NBinOp(t.type(), t.name()).info(t);
        }
        switch (t.type()) {
          // Booleans reuse the shared NBool instances; types 61 and 62 are cast to TInt and
          // TString for their values.
          case 34:
            it.next();
            return NBool.TRUE;

          case 35:
            it.next();
            return NBool.FALSE;

          case 61:
            it.next();
            return new NInt(((TInt) t).value).info(t);

          case 62:
            it.next();
            return new NString(((TString) t).value).info(t);

          default:
            it.next();
            return new NName(t.name()).info(t);
        }
    }
  }

  /**
   * Reorders nodes in the Abstract Syntax Tree
   * @param op current binary operator
   * @return binary operator
   */
  private ASTNode promoteFunctionCall(NBinOp op) {
    if (op.rhs instanceof NFunctionCall) {
      final NFunctionCall fc = (NFunctionCall) op.rhs;
      int descended;
      NFunctionCall tmp = fc;
      // Descends from the outermost call to the innermost callee, through calls used as callees
      // and through constructor callees whose lhs is a call, repeating while a pass descends. A
      // constructor callee whose lhs is not a call returns op unchanged.
      do {
        descended = 0;
        while(tmp.name instanceof NFunctionCall) {
          tmp = (NFunctionCall) tmp.name;
          descended++;
        }
        while(tmp.name instanceof NBinOp) {
          final NBinOp tmpop = (NBinOp) tmp.name;
          if (tmpop.lhs instanceof NFunctionCall) {
            tmp = (NFunctionCall) tmpop.lhs;
            descended++;
          } else {
            return op;
          }
        }
      } while(descended > 0);
      // "bubble up" the nested function call structure.
      if (Precedence.getPrecedence(op.token, 63) >= 0) {
        // Precedence gives 63 level 2, so only operators at level 2 or lower pass. For token 11, 2
        // - 2 = 0: the innermost callee becomes op's rhs and op becomes that call's callee,
        // turning a op f() into (a op f)().
        op.rhs = tmp.name;
        tmp.name = op;
        return fc;
      }
    }
    return op;
  }
}
