/*
 * Node of a parsed XML tree, holding a name, text, attributes and children, with its parent link
 * set at construction. Children are kept both in insertion order for access by index and in a
 * table by name for lookup.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode {

  private Hashtable attributes = null;
  private Hashtable childrenByName = null;
  private Vector children = null;
  private String name = null;
  private String text = null;
  private XmlNode parent = null;

  public XmlNode() {
  }

  public XmlNode(String name, XmlNode parent) {
    this.name = name;
    this.parent = parent;
  }

  public final XmlNode getParent() {
    return this.parent;
  }

  public final String getName() {
    // A null name or null text reads as an empty string, so callers can compare it without
    // checking for null.
    if (this.name == null) {
      return "";
    }
    return this.name;
  }

  public final String getText() {
    if (this.text == null) {
      return "";
    }
    return this.text;
  }

  public final void setText(String text) {
    this.text = text;
  }

  public final void setAttributes(Hashtable attributes) {
    this.attributes = attributes;
  }

  public final String getAttribute(String key) {
    if (this.attributes == null) {
      return null;
    }
    return (String) this.attributes.get(key);
  }

  public final void addChild(XmlNode child) {
    if (this.childrenByName == null) {
      this.childrenByName = new Hashtable();
    }
    // A later child with the same name replaces the earlier one in the table, so getChild returns
    // the one added last, while the ordered list keeps them all.
    this.childrenByName.put(child.getName(), child);
    if (this.children == null) {
      this.children = new Vector();
    }
    this.children.addElement(child);
  }

  public final XmlNode getChild(String childName) {
    if (this.childrenByName == null) {
      return null;
    }
    return (XmlNode) this.childrenByName.get(childName);
  }

  public final XmlNode getChildAt(int index) {
    if (this.children == null) {
      return null;
    }
    // With no children it returns null for any index; otherwise an index out of range throws from
    // Vector.elementAt.
    return (XmlNode) this.children.elementAt(index);
  }

  public final int getChildCount() {
    if (this.children == null) {
      return 0;
    }
    return this.children.size();
  }
}
