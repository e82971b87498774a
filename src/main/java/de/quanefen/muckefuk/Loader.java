/*
 * Reads a source file fully into memory and hands the characters to Lexer.parse, which fills the
 * caller's token list. It then stamps each token's info with the file's absolute path so later
 * error reports can reopen the file.
 */
package de.quanefen.muckefuk;

import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.Lexer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.CharBuffer;
import java.util.List;

public class Loader {
	public static void parse(File sourceFile, List<IToken> tokens) {
		try {
			assert(sourceFile.length() <= 1_000_000);
	        
	      	CharBuffer buffer = CharBuffer.allocate((int)sourceFile.length());
	        FileReader in = new FileReader(sourceFile);
	        in.read(buffer);
	        in.close();
	        buffer.flip();
	        
	        Lexer.parse(buffer, tokens);
	        
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
        
        // An empty token list skips the stamping.
        if(tokens.isEmpty()) {
        	return;
        }
        
        //Add filepath to all tokens
        final String filepath = sourceFile.getAbsolutePath();
        for(IToken t : tokens) {
        	t.info().filepath = filepath;
        }
	}
}
