/*
 * Stand-in for the phone's M3G (JSR-184) Group: a node holding child nodes.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
	private Vector children = new Vector();

	public void addChild(Node child)
	{
		// Reparents a child held by another group; M3G's addChild throws IllegalArgumentException
		// here instead.
		if (child.parent != null && child.parent != this)
		{
			((Group)child.parent).removeChild(child);
		}
		child.parent = this;
		if (!children.contains(child))
		{
			children.addElement(child);
		}
	}

	public void removeChild(Node child)
	{
		if (children.removeElement(child))
		{
			child.parent = null;
		}
	}

	public int getChildCount()
	{
		return children.size();
	}

	public Node getChild(int index)
	{
		return (Node)children.elementAt(index);
	}

	void addReferences(Vector references)
	{
		for (int i = 0; i < children.size(); i++)
		{
			references.addElement(children.elementAt(i));
		}
	}
}
