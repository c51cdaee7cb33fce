/*
 * Collects named string values in a tree and renders it as text, where dotted names put a key
 * inside nested blocks. build writes a node's key="value" lines, then each child as name { ... },
 * all in insertion order. For example, setValue("a.b", "x") then setValue("c", true) yields the
 * lines c="1", a {, b="x" and }.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SettingsBuilder {
    private final Node root;

    public SettingsBuilder() {
        this.root = new Node();
    }

    public SettingsBuilder setValue(String name, String value) {
        // Names must be one or more characters other than #, braces, =, double quote, newline, tab
        // or space; a null or non-matching name is dropped silently.
        final Pattern pattern = Pattern.compile("[^#{}=\"\\n\\t ]+");

        if (name != null && pattern.matcher(name).matches()) {
            // Dotted names address nested blocks; the last part is the key.
            final String[] tokens = name.split("\\.");
            final Node parent = getNode(Arrays.copyOfRange(tokens, 0, tokens.length - 1));
            final String leaf = tokens[tokens.length - 1];
            // Setting the same name again replaces the value but keeps its first position in the
            // output.
            parent.values.put(leaf, value);
        }

        return this;
    }

    public SettingsBuilder setValue(String name, Integer value) {
        return setValue(name, value == null ? null : value.toString());
    }

    public SettingsBuilder setValue(String name, Boolean value) {
        // true is stored as "1" and false as "0"; null stays null.
        return setValue(name, value == null ? null : value ? "1" : "0");
    }

    public String build() {
        final StringBuilder builder = new StringBuilder();
        appendNode(this.root, builder);

        return builder.toString();
    }

    private void appendNode(Node node, StringBuilder builder) {
        for (Map.Entry<String, String> entry : node.values.entrySet()) {
            builder.append(entry.getKey()).append('=');

            // A null value leaves the line as key= with nothing after it.
            if (entry.getValue() != null) {
                builder.append("\"").append(escape(entry.getValue())).append("\"");
            }

            builder.append('\n');
        }

        for (Map.Entry<String, Node> entry : node.children.entrySet()) {
            builder.append(entry.getKey()).append(" {\n");
            appendNode(entry.getValue(), builder);
            builder.append("}\n");
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: a"b\ becomes a\"b\\.
     */
    private String escape(String value) {
        // Puts a backslash before each backslash and each double quote so the value cannot close
        // the surrounding quotes early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private Node getNode(String[] tokens) {
        Node current = this.root;

        for (String token : tokens) {
            Node child = current.children.get(token);

            // Missing blocks along the path are created on demand.
            if (child == null) {
                child = new Node();
                current.children.put(token, child);
            }

            current = child;
        }

        return current;
    }

    class Node {
        LinkedHashMap<String, String> values;
        LinkedHashMap<String, Node> children;

        private Node() {
            this.values = new LinkedHashMap<String, String>();
            this.children = new LinkedHashMap<String, Node>();
        }
    }
}
