/*
 * Parses a UTF-8 XML stream into a tree of XmlNode objects using a state machine that reads one
 * character at a time. parse resets the per-call fields and calls parseAll, which calls parseNext
 * until it returns false; parseNext returns after each element opens, closes or receives text.
 * Nested contexts such as entities, tags and comments save the state to return to on stateStack,
 * while currentElement and parentElement walk down the tree and back up. One shared instance comes
 * from getInstance and keeps all parse progress in its fields, so parse calls must not overlap.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlParser {

    private Reader reader;                   // The reader, converting bytes to characters
    private int columnNumber;                    // Column number of input character stream
    private int lineNumber;                      // Line number in input character stream
    /**
     * 最新解析出来的节点，可以是中间节点
     */
    private XmlNode currentElement = null;            // Element currently being populated
    private XmlNode parentElement = null;             // Parent of element currently being populated
    /**elmt 的堆栈*/
    private Vector elementStack;               // The stack of un-closed elements

    private StringBuffer textBuffer;           // Buffer for holding element text and CDATA text
    private StringBuffer entityBuffer;     // Buffer for holding entity name
    private String tagName;                // Name of element currently being populated
    private Hashtable attributes;          // Name, value pair list for attributes of current element
    private String attributeName;          // Name of next attribute to be stored
    private String attributeValue;          // Value of next attribute to be stored
    private int quoteChar;                     // Character used to quote attribute value
    private int depth;                         // Depth of un-closed elements
    private int skipLimit;                       // Element count after which parsing stops, -1 for no limit
    private int skippedCount;                    // Number of elements counted towards the limit

    private final static int STATE_ELEMENT = 1;       // Reading element
    private final static int STATE_ENTITY = 2;       // Reading entity
    private final static int STATE_TAG = 3;       // Reading opening tag
    private final static int STATE_CLOSE_TAG = 4;       // Reading closing tag
    private final static int STATE_NEWTAG = 5;       // Reading start of new tag
    private final static int STATE_ATTRIBUTE_NAME =6;   // Reading attribute name
    private final static int STATE_ATTRIBUTE_EQUALS = 7;  // Reading equals
    private final static int STATE_ATTRIBUTE_QUOTE = 8;  // Reading open quote for value
    private final static int STATE_ATTRIBUTE_VALUE = 9;  // Reading attribute value
    private final static int STATE_BETWEEN_ATTRIBUTES = 10; // Reading spaces between attributes
    private final static int STATE_CLOSE_EMPTY_ELEMENT = 11; // Wait for ">" in "/>"
    private final static int STATE_COMMENT = 12;         // Reading comment
    private final static int STATE_FINISHED = 13;        // Finished parsing
    private final static int STATE_PROCESSING_INSTRUCTION = 14; // Parsing Processing Instruction
    private final static int STATE_INIT = 15;        // Initial state
    private final static int STATE_CDATA = 16;        // Reading CDATA section

    /**
     * The "saved" state, used to return from reading entities
     */
    private TextWrapper stateStack;               // The "saved" state, used to return from reading entities
    /**
     * Current state of state machine
     */
    private int state;                           // Current state of state machine

    /**
     * Set after '\r' so that the '\n' of a "\r\n" pair is swallowed instead of counting a second
     * line.
     */
    private boolean skipNewline;

    private static volatile XmlParser instance = null;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static XmlParser getInstance() {
        if (instance == null) {
            instance = new XmlParser();
        }
        return instance;
    }

    /**
     * Returns the root element, or null if the stream holds no element. If the input ends before
     * the root closes, the innermost open element is returned instead. ProtocolException is thrown
     * only when UTF-8 decoding is unavailable.
     */
    public final XmlNode parse(InputStream is) throws IOException, ProtocolException {
        return parseStream(is);
    }

    // The parser is an XML state machine. It uses simple state stack
    // to keep track of what the current context.
    private XmlNode parseStream(final InputStream input) throws IOException, ProtocolException {
        // Reset on every call because the instance is reused: no element limit, no open element,
        // line 1, column 0, and ignore input until the first '<'.
        this.skipLimit = -1;
        this.depth = 0;
        this.lineNumber = 1;
        this.columnNumber = 0;
        this.state = STATE_INIT;
        this.quoteChar = '"';

        try {
            this.reader = new InputStreamReader(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException("UTF-8 encoding is not supported.");
        }

        this.textBuffer = new StringBuffer(512);
        this.entityBuffer = new StringBuffer(64);
        this.stateStack = new TextWrapper((byte) 0);
        this.elementStack = new Vector();

        parseAll();

        // After a complete document currentElement is back at the root, because each closing tag
        // moved it up to its parent. Both fields are then cleared so the shared instance holds no
        // tree.
        final XmlNode node = this.currentElement;
        this.currentElement = null;
        this.parentElement = null;

        return node;
    }

    private void parseAll() throws IOException {
        this.skippedCount = 0;

        while (parseNext()) {
        }
        // Reached only when parseNext returns normally; an IOException from the reader skips this,
        // and the next parse builds new buffers anyway.
        releaseResources();
    }

    // Returns true if more of the document needs to be parsed, false otherwise.
    private boolean parseNext() throws IOException {
        // i is reused below as the index of the text-buffer whitespace scan.
        int i, ch;

        while (true) { // Until result is found
            // The inner loop is left either by a return or by the break that swallows a '\n'; the
            // outer loop then simply resumes reading.
            for (i = 0; ; i++) {

                ch = this.reader.read();
                if (ch == -1) {
                    // End of input stops the parse wherever it is, even inside an unclosed
                    // element.
                    return false;
                }
                // Entity names are read as lowercase letters, digits and '#' (for numeric references
                // such as &#39; and &#x27;). Any other character except ';' ends the entity early:
                // '&' and the name so far go into the text as typed, and the restored state then
                // handles this character. E.g. "a & b" keeps "& " as text.
                if ( // Check for working inside entity
                        (this.state == STATE_ENTITY)
                                // Avoid messing up end of entity
                                && (ch != ';')
                                // Simulate end of entity if not valid character
                                && ((ch < 'a') || (ch > 'z'))
                                && (ch != '#') && ((ch < '0') || (ch > '9'))) {
                    this.textBuffer.append('&');
                    this.textBuffer.append(this.entityBuffer.toString());
                    // entityBuffer is not cleared here; it is cleared when the next '&' starts an
                    // entity.
                    this.state = this.stateStack.pop();
                }

                // Normalize newlines
                if (ch == '\n') {
                    if (this.skipNewline) // Swallow it
                    {
                        this.skipNewline = false;
                        break;
                    } else // Track line number
                    {
                        this.lineNumber++;
                        this.columnNumber = 0;
                    }
                } else if (this.skipNewline) {
                    this.skipNewline = false;
                } else if (ch == '\r') {
                    // Example: "a\r\nb" counts one new line, because '\r' becomes '\n' and sets
                    // the flag, and the following '\n' is then swallowed.
                    this.skipNewline = true;
                    ch = '\n';   // Translate to Unix newline
                    this.lineNumber++;
                    this.columnNumber = 0;
                } else {
                    this.columnNumber++;
                }

                switch (this.state) {
                    // Everything up to the first '>' is discarded, so a DOCTYPE whose internal
                    // subset contains '>' leaves this state early.
                    case STATE_PROCESSING_INSTRUCTION:
                        if (ch == '>') {
                            this.state = this.stateStack.pop();
                            // Outside any element, wait for the next tag
                            if (this.state == STATE_ELEMENT) {
                                this.state = STATE_INIT;
                            }
                        }
                        break;
                    case STATE_INIT:

                        // Characters before the first '<', such as whitespace, are ignored.
                        // ELEMENT is saved so that the parser returns to text reading once the
                        // first tag ends.
                        if (ch == '<') {
                            this.state = STATE_ELEMENT;
                            this.stateStack.push(this.state);
                            this.state = STATE_NEWTAG;
                        }
                        break;
                    case STATE_ENTITY:
                        if (ch == ';') {
                            this.state = this.stateStack.pop();

                            // Interned so that == can compare it with the literals below; a named
                            // entity outside this list adds nothing to the text.
                            final String entity = this.entityBuffer.toString().intern();
                            this.entityBuffer.setLength(0);

                            if (entity == "lt") {
                                this.textBuffer.append('<');
                            } else if (entity == "gt") {
                                this.textBuffer.append('>');
                            } else if (entity == "amp") {
                                this.textBuffer.append('&');
                            } else if (entity == "quot") {
                                this.textBuffer.append('"');
                            } else if (entity == "apos") {
                                this.textBuffer.append('\'');
                            } else if (entity == "trade") {
                                this.textBuffer.append('\u2122');        // Trade mark
                            } else if (entity == "ordf") {
                                this.textBuffer.append((char) 170);        // Feminine ordinal indicator
                            } else if (entity.startsWith("#")) {
                                try {
                                    // Example: "#x41" is parsed in base 16 and "#65" in base 10,
                                    // and both give 'A'. The cast to char keeps only the low 16
                                    // bits of larger values.
                                    this.textBuffer.append((char) (entity.startsWith("#x")
                                            ? Integer.parseInt(entity.substring(2), 16)
                                            : Integer.parseInt(entity.substring(1))));
                                } catch (NumberFormatException e) {
                                    // Not a number, such as "&#;": kept as typed
                                    this.textBuffer.append('&').append(entity).append(';');
                                }
                            } else {
                                new StringBuffer().append("Unknown entity: &").append(entity).append(";").toString();
                            }
                        } else {
                            this.entityBuffer.append((char) ch);
                        }
                        break;
                    case STATE_ELEMENT:
                        // Text between tags builds up in textBuffer and is settled only when the
                        // next '<' arrives.
                        if (ch == '<') {
                            this.stateStack.push(this.state);
                            this.state = STATE_NEWTAG;

                            if (this.textBuffer.length() > 0) {
                                // Check to see if all text in buffer is whitespace
                                // If so, don't append it to the element
                                for (i = 0; i < this.textBuffer.length(); i++) {
                                    // Runs made only of whitespace are dropped. Any other run is
                                    // handed over whole, spaces included, so " hi " is set as " hi
                                    // ", and parseNext returns so parseAll loops again.
                                    if (!isWhitespace(this.textBuffer.charAt(i))) {
                                        if (this.currentElement != null) {
                                            this.currentElement.setText(this.textBuffer.toString());
                                        }
                                        this.textBuffer.setLength(0);
                                        return true;
                                    }
                                }
                                this.textBuffer.setLength(0);
                            }
                        } else if (ch == '&') {
                            // The entity decodes into textBuffer, so it joins the surrounding
                            // text.
                            this.stateStack.push(this.state);
                            this.state = STATE_ENTITY;
                            this.entityBuffer.setLength(0);
                        } else {
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_TAG:
                        // Check for end of tag
                        if (ch == '>') {
                            // tagName is still null when '>' follows the name directly, as in
                            // "<a>"; it is already set when whitespace ended the name.
                            if (this.tagName == null) {
                                this.tagName = this.textBuffer.toString();
                            }
                            this.textBuffer.setLength(0);

                            this.elementStack.addElement(this.tagName);
                            this.parentElement = this.currentElement;
                            // The new node knows its parent through the constructor, but it is
                            // added to the parent's children only when it closes.
                            this.currentElement = new XmlNode(this.tagName, this.parentElement);
                            this.currentElement.setAttributes(this.attributes);
                            this.depth++;

                            // Pops the ELEMENT state that NEWTAG pushed back, so text reading
                            // resumes inside the new element.
                            this.state = this.stateStack.pop();
                            // A new table is needed because the previous one now belongs to the
                            // node just created.
                            this.attributes = new Hashtable();
                            this.tagName = null;
                            return true;
                        } else if (ch == '/') {
                            this.state = STATE_CLOSE_EMPTY_ELEMENT;
                        } else if ((ch == '-') && this.textBuffer.toString().equals("!-")) {
                            this.state = STATE_COMMENT;
                        } else if ((ch == '[') && this.textBuffer.toString().equals("![CDATA")) {
                            this.state = STATE_CDATA;
                            // Discard seen text
                            this.textBuffer.setLength(0);
                        } else if ((ch == 'E') && this.textBuffer.toString().equals("!DOCTYP")) {
                            this.textBuffer.setLength(0);
                            this.state = STATE_PROCESSING_INSTRUCTION;
                        } else if (isWhitespace(ch)) {
                            // Whitespace ends the tag name, and attributes may follow.
                            this.tagName = this.textBuffer.toString();
                            this.textBuffer.setLength(0);
                            this.state = STATE_BETWEEN_ATTRIBUTES;
                        } else {
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_CLOSE_TAG:

                        // Check for end of tag
                        if (ch == '>') {
                            this.state = this.stateStack.pop();
                            this.tagName = this.textBuffer.toString();

                            this.textBuffer.setLength(0);
                            this.depth--;

                            // Closing the element opened at depth 1 ends the document; nothing
                            // after it is read.
                            if (this.depth == 0) {
                                this.state = STATE_FINISHED;
                            }

                            // The closing name is not compared with the open element, so any
                            // closing tag closes the innermost open element.
                            this.elementStack.removeElementAt(this.elementStack.size() - 1);
                            // parentElement is null only for the root, which stays as
                            // currentElement for parseStream to return; any other node is attached
                            // to its parent and the walk moves one level up.
                            if (this.parentElement != null) {
                                this.parentElement.addChild(this.currentElement);
                                this.currentElement = this.parentElement;
                                this.parentElement = this.parentElement.getParent();
                                if ((this.skipLimit >= 0) && this.tagName.equals(null)) {
                                    this.skippedCount++;
                                    if (this.skippedCount >= this.skipLimit) {
                                        while (this.parentElement != null) {
                                            this.currentElement = this.parentElement;
                                            this.parentElement = this.parentElement.getParent();
                                            this.depth--;
                                        }
                                        this.state = STATE_FINISHED;
                                    }
                                }
                            }
                            // Returns false once the root has closed, which stops parseAll.
                            return this.state != STATE_FINISHED;
                        } else {
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_COMMENT:
                        // Scan comment for comment end
                        if ((ch == '>') && this.textBuffer.toString().endsWith("--")) {
                            this.textBuffer.setLength(0);
                            this.state = this.stateStack.pop();
                        } else {
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_NEWTAG:
                        // The saved state is popped and pushed back for closing and opening tags,
                        // so one return state stays on the stack; after '?' it is not pushed back.
                        this.state = this.stateStack.pop();
                        if (ch == '/') {
                            this.stateStack.push(this.state);
                            this.state = STATE_CLOSE_TAG;
                        } else if (ch == '?') {
                            this.state = STATE_PROCESSING_INSTRUCTION;
                        } else {
                            this.stateStack.push(this.state);
                            this.state = STATE_TAG;
                            this.tagName = null;
                            this.attributes = new Hashtable();
                            // The first character of the tag name.
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_BETWEEN_ATTRIBUTES:
                        // These steps are the same as the element opening in STATE_TAG; both
                        // places must stay in step.
                        if (ch == '>') {
                            this.state = this.stateStack.pop();
                            this.elementStack.addElement(this.tagName);
                            this.parentElement = this.currentElement;
                            this.currentElement = new XmlNode(this.tagName, this.parentElement);
                            this.currentElement.setAttributes(this.attributes);
                            this.depth++;
                            this.tagName = null;
                            this.attributes = new Hashtable();
                            return true;
                        } else if (ch == '/') {
                            this.state = STATE_CLOSE_EMPTY_ELEMENT;
                        } else if (isWhitespace(ch)) {
                            // Remain in current state
                        } else {
                            // The first character of an attribute name.
                            this.state = STATE_ATTRIBUTE_NAME;
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_ATTRIBUTE_NAME:
                        if (isWhitespace(ch)) {
                            this.attributeName = this.textBuffer.toString();
                            this.textBuffer.setLength(0);
                            this.state = STATE_ATTRIBUTE_EQUALS;
                        } else if (ch == '=') {
                            this.attributeName = this.textBuffer.toString();
                            this.textBuffer.setLength(0);
                            this.state = STATE_ATTRIBUTE_QUOTE;
                        } else {
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_ATTRIBUTE_EQUALS:
                        // Every character other than '=' is ignored while the parser waits for it.
                        if (ch == '=') {
                            this.state = STATE_ATTRIBUTE_QUOTE;
                        }
                        break;
                    case STATE_ATTRIBUTE_QUOTE:
                        // Either quote kind opens a value; the other kind is then literal inside
                        // it, as in a='say "hi"'.
                        if ((ch == '"') || (ch == '\'')) {
                            this.quoteChar = ch;
                            this.state = STATE_ATTRIBUTE_VALUE;
                        } else if (isWhitespace(ch)) {
                            // Stay in current state
                        }
                        break;
                    case STATE_ATTRIBUTE_VALUE:
                        if (ch == this.quoteChar) {
                            this.attributeValue = this.textBuffer.toString();
                            this.textBuffer.setLength(0);

                            // A repeated attribute name replaces the earlier value, so a="1" a="2"
                            // keeps "2".
                            this.attributes.put(this.attributeName, this.attributeValue);

                            this.state = STATE_BETWEEN_ATTRIBUTES;
                        } else if (" \r\n\t".indexOf(ch) >= 0) {
                            this.textBuffer.append(' ');
                        } else if (ch == '&') {
                            // The decoded character goes into textBuffer, so it becomes part of
                            // the attribute value.
                            this.stateStack.push(this.state);
                            this.state = STATE_ENTITY;
                            this.entityBuffer.setLength(0);
                        } else {
                            this.textBuffer.append((char) ch);
                        }
                        break;
                    case STATE_CLOSE_EMPTY_ELEMENT:
                        // tagName is null when '/' follows the name directly, as in "<br/>".
                        if (this.tagName == null) {
                            this.tagName = this.textBuffer.toString();
                        }
                        if (ch != '>') {
                            new StringBuffer().append("Expected > for tag: <").append(this.tagName).append("/>").toString();
                        }

                        this.elementStack.addElement(this.tagName);
                        this.parentElement = this.currentElement;
                        this.currentElement = new XmlNode(this.tagName, this.parentElement);
                        this.currentElement.setAttributes(this.attributes);

                        // The name is added to elementStack and at once removed, because an empty
                        // element never stays open; depth is left unchanged.
                        this.elementStack.removeElementAt(this.elementStack.size() - 1);
                        if (this.parentElement != null) {
                            this.parentElement.addChild(this.currentElement);
                            this.currentElement = this.parentElement;
                            this.parentElement = this.parentElement.getParent();
                            if ((this.skipLimit >= 0) && this.tagName.equals(null)) {
                                this.skippedCount++;
                                if (this.skippedCount >= this.skipLimit) {
                                    while (this.parentElement != null) {
                                        this.currentElement = this.parentElement;
                                        this.parentElement = this.parentElement.getParent();
                                        this.depth--;
                                    }
                                    this.state = STATE_FINISHED;
                                }
                            }
                        }

                        // A self-closing root such as "<a/>" leaves depth at 0 here, which ends
                        // the parse with that node as the result.
                        if (this.depth == 0) {
                            return false;
                        }

                        this.textBuffer.setLength(0);
                        this.attributes = new Hashtable();
                        this.tagName = null;
                        // Pops the state saved by NEWTAG, back to text reading.
                        this.state = this.stateStack.pop();
                        return true;
                    case STATE_CDATA:
                        // Example: "<![CDATA[x<y]]>" sets the text "x<y", since the buffer "x<y]]"
                        // is cut by two at '>'. Markup and entities inside are not interpreted.
                        if ((ch == '>') && this.textBuffer.toString().endsWith("]]")) {
                            int len = this.textBuffer.length();

                            this.textBuffer.setLength(len - 2);
                            if (this.currentElement != null) {
                                this.currentElement.setText(this.textBuffer.toString());
                            }
                            this.textBuffer.setLength(0);
                            this.state = this.stateStack.pop();
                            return true;
                        } else {
                            this.textBuffer.append((char) ch);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Drops the per-parse reader and buffers; parseStream creates new ones on the next call.
     */
    private synchronized void releaseResources() {
        reader = null;
        textBuffer = null;
        entityBuffer = null;
        stateStack = null;
        elementStack = null;
    }

    // Treats space and every control character as whitespace
    private static boolean isWhitespace(final int c) {
        if (c <= ' ')
        {
            return true;
        }
        return false;
    }
}
