/*
 * Command-line entry point: the first argument is a source file. An optional second argument
 * --token or --ast stops after lexing or parsing and prints that stage; otherwise the program is
 * lexed, parsed and interpreted and its result printed. Include directories given as -I pairs
 * reach ModuleLoader before anything runs, so imports during interpretation can search them.
 */
package de.quanefen.muckefuk;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NReturnValue;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.parser.AST;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;
import de.quanefen.muckefuk.util.DotExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Main {
	public static final int PRINT_RESULT = 0;
	public static final int PRINT_AST = 1;
	public static final int PRINT_TOKEN = 2;
	
	public static boolean printTimes = false;
	
	public static void main(String[] args)  {
		//Expect at least one argument. Otherwise abort.
		if(args.length < 1) {
			return;
		}
		
		//First argument must be path to source file
		File sourceFile = new File(args[0]);
		if(!sourceFile.exists()) {
			System.out.println("File does not exist " + sourceFile.getAbsolutePath());
			System.exit(1);
		}
		
		//Which scenario to run
		int mode = PRINT_RESULT;
		if(args.length > 1) {			
			if(args[1].equals("--ast")) { 
				//Only print AST
				mode = PRINT_AST;
			} else if(args[1].equals("--token")) {
				//Only print token
				mode = PRINT_TOKEN;
			}
		}
		
		// Include flags are honoured only in result mode, and any argument other than -I, like a
		// trailing -I without a folder, is skipped, so "file -I lib" adds lib.
		if(mode == PRINT_RESULT) {
			//Check for include arguments 
			//-I dir1 -I dir2
			for(int i = 1; i < args.length; i++) {
				if(args[i].equals("-I") && i + 1 < args.length) {
					ModuleLoader.addInclude(new File(args[++i]));
				}
			}						
		}
		
		Main inst = new Main();
		inst.run(sourceFile, mode);
	}
	
	public void run(File sourceFile, final int mode) {
		ArrayList<IToken> tokens = new ArrayList<IToken>();
		
		Loader.parse(sourceFile, tokens);
		TokenIterator tokenIt = new TokenIterator(tokens);
		if(mode == PRINT_TOKEN) {
			StringBuilder sb = new StringBuilder();
			// Prints one token per line, using each token's toString.
			for(int i = 0; i < tokens.size(); i++) {
				if(i != 0) {
					sb.append("\n");
				}
				sb.append(tokens.get(i));
			}
			System.out.println(sb.toString());
			return;
		}
		
		AST ast = new Parser().parse(tokenIt);
		if(mode == PRINT_AST) {
			StringBuilder sb = new StringBuilder();
			DotExporter.export(ast, sb);
			System.out.println(sb.toString());
			return;
		}
		
		// A top-level return yields an NReturnValue wrapper; unwrapping it prints the returned
		// value rather than the wrapper.
		ASTNode res = new Interpreter().runStatementBlock(ast.root);
		if(res instanceof NReturnValue) {
			res = ((NReturnValue)res).value;
		}
		System.out.println(res);
	}
}
