/*
 * Stand-in for the phone's M3G (JSR-184) Object3D, written from the game's
 * calls: user ID and user object, find over the object and all it refers to.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable
{
	int userID = 0;
	private Object userObject = null;

	public void setUserObject(Object userObject)
	{
		this.userObject = userObject;
	}

	public Object getUserObject()
	{
		return userObject;
	}

	/** Adds the objects this one refers to; each class adds its own. */
	void addReferences(Vector references)
	{
	}

	public final int getReferences(Object3D[] references)
	{
		Vector found = new Vector();
		addReferences(found);
		if (references != null)
		{
			found.copyInto(references);
		}
		return found.size();
	}

	public final Object3D find(int userID)
	{
		if (this.userID == userID)
		{
			return this;
		}
		Vector references = new Vector();
		addReferences(references);
		for (int i = 0; i < references.size(); i++)
		{
			Object3D found = ((Object3D)references.elementAt(i)).find(userID);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** A copy that shares the component objects, as M3G's duplicate does. */
	public Object3D duplicate()
	{
		try
		{
			return (Object3D)clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error(e.toString());
		}
	}

	/** The stand-in's objects carry no animation tracks: nothing moves. */
	public final int animate(int worldTime)
	{
		return 0;
	}
}
