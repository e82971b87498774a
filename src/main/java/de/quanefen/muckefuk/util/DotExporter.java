/*
 * Turns source text or a parsed AST into undirected Graphviz text. From a file the text is read,
 * the lexer fills a token list, the parser builds an AST through a TokenIterator, and the graph is
 * written to the output file. The tree is walked depth-first: each export method writes a labelled
 * node line, an edge from its parent, then recurses into children, with exportAstNode picking the
 * method by runtime class. Node ids are "n" plus hashCode, so nodes stay apart only as far as
 * their hash codes differ.
 */
package de.quanefen.muckefuk.util;

import de.quanefen.muckefuk.extension.IfStatementExt;
import de.quanefen.muckefuk.extension.WhileStatementExt;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.Lexer;
import de.quanefen.muckefuk.parser.AST;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBinOp;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NFunctionCall;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.NInt;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.NObjectDef;
import de.quanefen.muckefuk.parser.NReturn;
import de.quanefen.muckefuk.parser.NString;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.CharBuffer;
import java.util.ArrayList;

public class DotExporter {
    public int id = 0;

    public static void export(AST ast, StringBuilder out) {
        // A fresh exporter per call; the graph is appended to out rather than replacing its
        // contents.
        new DotExporter().exportAst(ast, out);
    }

    public static void export(AST ast, File file) {
        StringBuilder out = new StringBuilder();
        export(ast, out);
        // The whole graph is built in memory first and written in one call; an IOException is
        // rethrown unchecked.
        try (FileWriter fw = new FileWriter(file)) {
            fw.write(out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads at most 100000 chars in a single read call; longer input is cut off. A read error ends
     * the export with that error.
     */
    public static void export(File muckefuk, File file) {
        String muckStr = null;
        try (FileReader fr = new FileReader(muckefuk)) {
            CharBuffer cb = CharBuffer.allocate(100000);
            fr.read(cb);
            // flip sets the limit to the chars read and the position to 0, so toString returns
            // only what was read.
            cb.flip();
            muckStr = cb.toString();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        export(muckStr, file);
    }

    public static void export(String muckStr, File file) {
        ArrayList<IToken> tokens = new ArrayList<>();
        // The lexer fills tokens in place, and the parser then consumes them through a cursor.
        Lexer.parse(muckStr, tokens);
        AST ast = new Parser().parse(new TokenIterator(tokens));
        export(ast, file);
    }

    public static void export(String muckefuk, String outFile) {
        export(muckefuk, new File(outFile));
    }

    public static void main(String[] args) {
        // Both paths are relative to the working directory.
        export(new File("helloworld"), new File("helloworld.gv"));
    }

    public void addEdge(ASTNode nodeA, ASTNode nodeB, StringBuilder out) {
        // A null end writes no edge; top-level nodes still get edges because exportAst passes a
        // placeholder origin.
        if (nodeA != null && nodeB != null) {
            /* graphviz:
             * n<hashA> -- n<hashB>
             */
            out.append("n").append(nodeA.hashCode())
                    .append(" -- ")
                    .append("n").append(nodeB.hashCode())
                    .append(";\n");
        }
    }

    public void addNode(ASTNode node, String label, StringBuilder out) {
        // Writes n<hash>[label="..."]; addEdge uses the same hash so edges attach to this node
        // line.
        out.append("n").append(node.hashCode())
                .append("[");
        out.append("label=\"")
                .append(label).append("\"");
        out.append("];\n");
    }

    public void exportAst(AST ast, StringBuilder out) {
        // none is the parent of every top-level node so each gets an edge; no addNode call is made
        // for it.
        ASTNode none = new ASTNode();
        out.append("graph g {\n");
        exportAstNodeList(none, ast.root, out);
        out.append("}");
    }

    public void exportAstNode(ASTNode origin, ASTNode node, StringBuilder out) {
        // Branches are tested in order and the first matching instanceof decides.
        if (node instanceof NBinOp)
            exportBinOp(origin, (NBinOp) node, out);
        else if (node instanceof NBool)
            exportBool(origin, (NBool) node, out);
        else if (node instanceof NFunctionCall)
            exportFunctionCall(origin, (NFunctionCall) node, out);
        else if (node instanceof NFunctionDef)
            exportFunctionDef(origin, (NFunctionDef) node, out);
        else if (node instanceof IfStatementExt.NIfStatement)
            exportIfStatement(origin, (IfStatementExt.NIfStatement) node, out);
        else if (node instanceof NInt)
            exportInt(origin, (NInt) node, out);
        else if (node instanceof NName)
            exportName(origin, (NName) node, out);
        else if (node instanceof NReturn)
            exportReturn(origin, (NReturn) node, out);
        else if (node instanceof NObjectDef)
            exportTable(origin, (NObjectDef) node, out);
        else if (node instanceof WhileStatementExt.NWhileStatement)
            exportWhileStatement(origin, (WhileStatementExt.NWhileStatement) node, out);
        else if (node instanceof NString)
            exportString(origin, (NString) node, out);
        else {
            // With assertions disabled an unknown node type is skipped, leaving out its whole
            // subtree.
            assert false : node.getClass().getName();
        }
    }

    public void exportAstNodeList(ASTNode origin, ASTNodeList nodes, StringBuilder out) {
        // A null list adds nothing, so callers pass optional blocks without checking.
        if (nodes == null)
            return;
        for (ASTNode node : nodes) {
            exportAstNode(origin, node, out);
        }
    }

    public void exportBinOp(ASTNode origin, NBinOp node, StringBuilder out) {
        // Node line, edge from origin, then lhs before rhs as children.
        addNode(node, "NBinOp " + node.name, out);
        addEdge(origin, node, out);
        exportAstNode(node, node.lhs, out);
        exportAstNode(node, node.rhs, out);
    }

    public void exportBool(ASTNode origin, NBool node, StringBuilder out) {
        addNode(node, "NBool " + node.value(), out);
        addEdge(origin, node, out);
    }

    public void exportFunctionCall(ASTNode origin, NFunctionCall node, StringBuilder out) {
        addNode(node, "NFunctionCall", out);
        addEdge(origin, node, out);
        // name and args are each optional; args goes through exportAstNode as a single node, so it
        // must be a type dispatched there.
        if (node.name != null)
            exportAstNode(node, node.name, out);
        if (node.args != null)
            exportAstNode(node, node.args, out);
    }

    public void exportFunctionDef(ASTNode origin, NFunctionDef node, StringBuilder out) {
        addNode(node, "NFunctionDef", out);
        addEdge(origin, node, out);
        // Parameters, then body statements, hang directly under the definition with no grouping
        // node between them.
        exportAstNodeList(node, node.inputs, out);
        exportAstNodeList(node, node.body, out);
    }

    public void exportIfStatement(ASTNode origin, IfStatementExt.NIfStatement node, StringBuilder out) {
        addNode(node, "NIfStatement", out);
        addEdge(origin, node, out);
        exportAstNode(node, node.condition, out);
        // Both branches attach straight to the if node, with no node marking which branch a
        // statement belongs to.
        exportAstNodeList(node, node.istrue, out);
        exportAstNodeList(node, node.isfalse, out);
    }

    public void exportInt(ASTNode origin, NInt node, StringBuilder out) {
        addNode(node, "NInt " + node.value(), out);
        addEdge(origin, node, out);
    }

    public void exportString(ASTNode origin, NString node, StringBuilder out) {
        addNode(node, "NString " + node.value(), out);
        addEdge(origin, node, out);
    }

    public void exportName(ASTNode origin, NName node, StringBuilder out) {
        addNode(node, "NName " + node.value, out);
        addEdge(origin, node, out);
    }

    public void exportReturn(ASTNode origin, NReturn node, StringBuilder out) {
        addNode(node, "NReturn", out);
        addEdge(origin, node, out);
        exportAstNode(node, node.expr, out);
    }

    public void exportTable(ASTNode origin, NObjectDef node, StringBuilder out) {
        // NObjectDef appears in the graph under the label NTable.
        addNode(node, "NTable", out);
        addEdge(origin, node, out);
        exportAstNodeList(node, node.block, out);
    }

    public void exportWhileStatement(ASTNode origin, WhileStatementExt.NWhileStatement node, StringBuilder out) {
        addNode(node, "NWhileStatement", out);
        addEdge(origin, node, out);
        // Condition first, then the loop body, each as children of the while node.
        exportAstNode(node, node.condition, out);
        exportAstNodeList(node, node.block, out);
    }
}
