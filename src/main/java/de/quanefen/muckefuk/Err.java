/*
 * Reports a fatal source error. The AssertTrue and Error overloads all lead to Error(TokenInfo,
 * msg). That method rereads the source file named in the token info and turns the token's
 * character index into a 1-based line and column. It prints a located message, then the offending
 * line with a caret under the position, and then ends the process. It relies on Loader having set
 * info.filepath on every token beforehand.
 */
package de.quanefen.muckefuk;

import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.TokenInfo;
import de.quanefen.muckefuk.parser.ASTNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;

public class Err {
	public static void AssertTrue(boolean condition, ASTNode node, String msg) {
		if(!condition) {
			assert node.info() != null: "Token has no info: " + node;
			Error(node.info(), msg);
		}
	}
	public static void AssertTrue(boolean condition, IToken tok, String msg) {
		if(!condition) {
			Error(tok.info(), msg);
		}
	}
	public static void Error(ASTNode node, String msg) {
		Error(node.info(), msg);
	}
	public static void Error(TokenInfo info, String msg) {
		try {
			assert(info != null): "no token info available";
			
			File sourceFile = new File(info.filepath);
			assert(sourceFile.length() <= 1_000_000);
	        
	      	CharBuffer buffer = CharBuffer.allocate((int)sourceFile.length());
	        FileReader in = new FileReader(sourceFile);
	        in.read(buffer);
	        in.close();
	        // flip sets the limit to the number of chars actually read, so length() below counts
	        // decoded chars, which can be fewer than the byte length used for allocation.
	        buffer.flip();
	        
	        StringBuilder sb = new StringBuilder();
	        
	        //Position where current line beginns
	        int lineBeginnIndex = 0;
	        int posInLine = 0;
	        int lineNumber = 0;
	        // Counts newlines before info.index. For text "ab\ncd" with index 4 this gives
	        // lineNumber 1, posInLine 1 and lineBeginnIndex 3, reported as 2:2. A tab counts as
	        // one column.
	        for(int i = 0; i < buffer.length(); i++) {
	            if(i == info.index) {
	                break;
	            }

	            char c = buffer.charAt(i);

	            if(c == '\n') {
	            	lineNumber++;
	                posInLine = 0;
	                lineBeginnIndex = i + 1;
	                continue;
	            }
	            
	           	posInLine++;
	        }

	        sb.append(sourceFile.getAbsolutePath());
	        sb.append(":");
	        sb.append(lineNumber + 1);
	        sb.append(":");
	        sb.append(posInLine + 1);
	        sb.append(": ");
	        sb.append(msg);
	        sb.append("\n");

	        int endOfLineIndex = lineBeginnIndex;
	        while(endOfLineIndex < buffer.length() && buffer.charAt(endOfLineIndex) != '\n') {
	            endOfLineIndex++;
	        }
	        CharSequence line = buffer.subSequence(lineBeginnIndex, endOfLineIndex);

	        sb.append(line);
	        sb.append("\n");
	        // Tabs from the source line are copied so the caret lines up under the token however
	        // the terminal renders tabs.
	        for(int i = lineBeginnIndex; i < info.index; i++) {
	            if(buffer.charAt(i) == '\t') {
	                sb.append("\t");
	            } else {
	                sb.append(" ");	            	
	            }
	        }
	        
	        sb.append("^");
	  
	        System.out.println(sb.toString());	        
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // Reached both after printing and after an I/O failure, so Error never returns to its
        // caller.
        System.exit(1);
	}
}
